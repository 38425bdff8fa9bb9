/*
 * Runs the startup upgrade of a system and its databases, then writes the outcome back into the
 * configuration records. upgrade() turns on extra logging, records the new system version from
 * ident, and, for BUNCH and REGIO systems, runs the database steps in version order. Each step
 * reads the ConfigDatabases records, opens an EntityRepo per eligible database, applies that
 * step's changes and merges a per-database result into the shared UpgradeResult. Later steps read
 * that result to decide whether a database reached their minimum version. saveResults(...) takes
 * the same UpgradeResult afterwards and stores the new system and database versions, marking
 * databases left behind as OBSOLETE when more than one is active.
 */
package sygr.pots.app.util;

import java.util.ArrayList;

import sygr.pots.app.model.SysIdent;
import sygr.pots.app.model.UpgradeResult;
import sygr.pots.app.model.UpgradeResultDb;
import sygr.pots.app.model.config.ConfigDatabases;
import sygr.pots.app.model.config.ConfigDbParams;
import sygr.pots.app.model.config.ConfigSystems;
import sygr.pots.app.repository.EntityRepo;

/**
 * Holds one ident and one logger for its whole life; every database step and the final save reads
 * the connection helpers (dbutil, eru, configRepo) and the log switches (lf) from that ident.
 */
public class UpgradeUtil {
    /**
     * Source of the system version, system id and type, and the database helpers; it stays null
     * when the constructor rejects its argument.
     */
    Ident ident = null;
    /**
     * Logger shared by all methods; it is either the one already held by ident or a new one built
     * from ident.
     */
    LogUtil logg = null;
    /**
     * Set only by the constructor; once true, upgrade() reports a fatal error and the other
     * methods return early without using ident or logg, which are still null then.
     */
    boolean error = false;
    
    /**
     * Rejects a null ident, or one without dbutil or eru, because every database step needs both;
     * it sets error and leaves ident and logg null instead of throwing.
     */
    public UpgradeUtil(Ident i) {
        if (i == null || i.dbutil == null || i.eru == null) {
            error = true;
            return;
        }
        ident = i;
        // Reuses the logger held by ident when there is one, so upgrade messages go to the same
        // log as the rest of the system.
        logg = (ident.logg == null) ? new LogUtil(ident) : ident.logg;
    }
    
    /**
     * Returns a new UpgradeResult describing this run; the caller is expected to pass it to
     * saveResults afterwards, since nothing here writes versions back to the databases.
     */
    public UpgradeResult upgrade() {
        UpgradeResult ret = new UpgradeResult();
        if (error) {
            ret.fatalupgradeerror = true;
            return ret;
        }
        // The three log switches are turned on before the first message and turned off on each
        // exit path of this method, so the extra logging is limited to the upgrade itself.
        logsOn();
        
        logg.min("Starting upgrade...");
        
        // sysupgrade only fills in newsystemversion; the check after it stops before any database
        // work whenever the fatal flag is set on the result.
        sysupgrade(ret);
        if (ret.fatalupgradeerror) {
            logg.min("FATAL ERROR, no upgrade, no system...");
            logsOff();
            return ret;
        }
    
        // Database steps run only after the system version has been recorded, so saveResults later
        // sees both the system version and the per-database results in the same object.
        dbupgrade(ret);
        logg.min("Upgrade completed.");

        logsOff();
            
        return ret;
    }
    
    /**
     * Copies ident's version into the result, and only while no fatal error is flagged; it changes
     * no record and opens no connection.
     */
    public void sysupgrade(UpgradeResult ur) {
        // only the new system version is taken over from ident
        if (!ur.fatalupgradeerror) {
            logg.min("Setting new system version");
            ur.newsystemversion = ident.getVersion();
        }
    }
    
    //---------------------- Database upgrades ------------
    
    public void dbupgrade(UpgradeResult ur) {
        // config.json tells which kind of system this is; without it no database step is attempted
        // and the result keeps whatever sysupgrade put in it.
        SysIdent si = ident.dbutil.readConfigJson();
        if (si == null) {
            logg.min("ERROR: cannot read config.json");
            logsOff();
            return;
        }

        // Only BUNCH and REGIO systems own databases to upgrade; any other type leaves the
        // databases untouched and is not treated as a failure.
        if (!si.getSystype().equals("BUNCH") && !si.getSystype().equals("REGIO")) {
            // nothing to do if our system is not a BUNCH or REGIO
            ur.fatalupgradeerror = false;
            logg.min("System is not Regio or Bunch, do not upgrade databases");
            logsOff();
            return;
        }

        // The steps must stay in ascending order: the second step only accepts a database whose
        // version, as recorded in the result by the first step, is at least 230531, so swapping
        // them would make a 230302 database skip the second step on this startup.
        logg.min("Start database upgrade 230302 -> 230531");
        dbUpgrade230302to230531(ur);
        
        logg.min("Start database upgrade 230531 -> 230927");
        dbUpgrade230531to230927(ur);
        
    }
    
    /**
     * Step from 230531 to 230927; it follows the same skeleton as the earlier step but changes no
     * schema, so each eligible database is only recorded as having reached 230927.
     */
    private void dbUpgrade230531to230927(UpgradeResult ures) {
        if (error) {
            return;
        }
        boolean resultflag;
        
        int minVersion = 230531;
        int targetVersion = 230927;
        boolean upgradeHappened = false;
        // Gets the config repository and the list of database records; a null configer means no
        // working config connection, and the step is abandoned.
        DbUpgradePack pack = dbupgradeprep1(minVersion, targetVersion);
        
        if (pack.configer == null) {
            return;
        }

        // The list is never null after dbupgradeprep1, so an empty config table simply makes this
        // loop do nothing.
        for (ConfigDatabases cd : pack.cds) {
            // Returns null for databases already at the target, below the minimum, in a
            // non-upgradeable status or unreachable; those are skipped here and any unreachable
            // one is already recorded as failed.
            EntityRepo targeter = dbupgradeprep2(minVersion, targetVersion, cd, pack.configer, ures);
            if (targeter == null) {
                continue;
            }
            
            // no DB change for this target, only the version is updated
            logg.min("In this upgrade no DB change, only update version");
            // With no schema change the step cannot fail, so every database that passes the checks
            // is recorded at 230927.
            resultflag = true;

            logg.min("Result: " + resultflag);

            // Records the target version (or the failure) for this database in ures, which is what
            // later steps and saveResults read.
            if (dbupgradepost1(resultflag, cd, targetVersion, ures)) {
                upgradeHappened = true;
            }        

            // The per-database repository is released right after its database is processed, so
            // only one target connection is open at a time.
            targeter.destroy();
        }

        // Logs once per step whether any database actually moved to the target version.
        dbupgradepost2(minVersion, targetVersion, upgradeHappened);

        // The config repository is released only after the loop, because dbupgradeprep2 uses it to
        // open each target database.
        pack.configer.destroy();
        
    }
    
    /**
     * Step from 230302 to 230531: adds the attachments and auditlog tables and a version column on
     * plugin, per database, using the shared prep and post helpers.
     */
    private void dbUpgrade230302to230531(UpgradeResult ures) {
        if (error) {
            return;
        }
        boolean resultflag;
        
        int minVersion = 230302;
        int targetVersion = 230531;
        boolean upgradeHappened = false;
        DbUpgradePack pack = dbupgradeprep1(minVersion, targetVersion);
        
        if (pack.configer == null) {
            return;
        }

        for (ConfigDatabases cd : pack.cds) {
            EntityRepo targeter = dbupgradeprep2(minVersion, targetVersion, cd, pack.configer, ures);
            if (targeter == null) {
                continue;
            }
            
            logg.min("Changes in this upgrade:");
            logg.min(" - add version field to table plugin");
            logg.min(" - create new tables attachments and auditlog");
            // The outcome of the schema change decides whether the database is recorded at 230531
            // or flagged with an upgrade error.
            resultflag = ChangesFor230531(cd, pack.configer, targeter, ures);

            logg.min("Result: " + resultflag);

            if (dbupgradepost1(resultflag, cd, targetVersion, ures)) {
                upgradeHappened = true;
            }        

            targeter.destroy();
        }

        dbupgradepost2(minVersion, targetVersion, upgradeHappened);

        pack.configer.destroy();
        
    }

    public static String dum() {
        String dum22 = "pmqomwmpf";
        return dum22;
    }
            
    /**
     * Applies the 230531 changes to one database in a fixed order: create attachments if missing,
     * create auditlog if missing, then add plugin.version on SQLM databases; it returns false at
     * the first failure, leaving later changes undone.
     */
    private boolean ChangesFor230531(ConfigDatabases cd, EntityRepo configer, EntityRepo targeter, UpgradeResult ures) {
        if (error) {
            return false;
        }
        // A repository without connections cannot run any statement, so the step reports failure
        // instead of trying.
        if (targeter == null || targeter.noConnections()) {
            return false;
        }

        // A negative count is taken as "table does not exist"; a count of zero or more means the
        // table exists, even when it is empty, and it is left alone.
        if (targeter.count("ATTACHMENTS") < 0) {
            logg.min("Table attachments doe not exist, attempt to create");
            // The drop runs before create, so create is issued only after any table of that name
            // has been dropped; a failing create then ends the whole step with false.
            targeter.drop("attachments");
            boolean success = targeter.create("attachments");
            if (!success) {
                logg.min("Error creating table attachments");
                return false;
            }
        } else {
            logg.min("According to count(), table attachments exist already");
        }

        if (targeter.count("AUDITLOG") < 0) {
            logg.min("Table auditlog doe not exist, attempt to create");
            targeter.drop("auditlog");
            boolean success = targeter.create("auditlog");
            if (!success) {
                logg.min("Error creating table auditlog");
                return false;
            }
        } else {
            logg.min("According to count(), table auditlog exist already");
        }
        
        // Only the SQLM database type gets the column change; for any other type the switch does
        // nothing and the method still returns true once both tables exist.
        switch (cd.getDbtype()) {
            case "SQLM":
                ArrayList<String> sqlmcommands = new ArrayList<String>();
                // If plugin already has a version column, this ALTER fails and the step is
                // reported as failed, so rerunning it on an upgraded schema ends with false.
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`plugin` ADD COLUMN `version` int(11) NULL DEFAULT 0 AFTER `pluginusage`;");
                boolean success = targeter.executeCommand(cd.getDbtype(), sqlmcommands);
                if (!success) {
                    logg.min("Error adding version field to table plugin");
                    return false;
                }
                break;
        }
        // Reached only when both tables exist or were created and, on SQLM, the column was added.
        return true;
    }
    
    /**
     * Creates syslog only when count reports it missing and returns the create result; an existing
     * table counts as success, as does any database type, since no SQL is type specific here.
     */
    private boolean CreateTableSyslog(ConfigDatabases cd, EntityRepo configer, EntityRepo targeter, UpgradeResult ures) {
        if (error) {
            return false;
        }
        if (targeter == null || targeter.noConnections()) {
            return false;
        }

        // The table name is passed in upper case to count and in lower case to create, as in the
        // other table helpers.
        if (targeter.count("SYSLOG") < 0) {
            return targeter.create("syslog");
        }
        
        return true;
    }

    /**
     * Same pattern as the syslog helper: businessparam is created only when count returns a
     * negative value, otherwise true.
     */
    private boolean CreateTableBusinessParam(ConfigDatabases cd, EntityRepo configer, EntityRepo targeter, UpgradeResult ures) {
        if (error) {
            return false;
        }
        if (targeter == null || targeter.noConnections()) {
            return false;
        }

        if (targeter.count("BUSINESSPARAM") < 0) {
            return targeter.create("businessparam");
        }
        
        return true;
    }
    
    /**
     * Same pattern for matchcodes: true if the table is already there, otherwise the result of
     * create.
     */
    private boolean CreateTableMatchCodes(ConfigDatabases cd, EntityRepo configer, EntityRepo targeter, UpgradeResult ures) {
        if (error) {
            return false;
        }
        if (targeter == null || targeter.noConnections()) {
            return false;
        }

        if (targeter.count("MATCHCODES") < 0) {
            return targeter.create("matchcodes");
        }
        
        return true;
    }
    
    /**
     * Widens configgeneral.value to VARCHAR(255) with utf8 on SQLM databases; for any other type
     * it returns false, since no statement exists for that type.
     */
    private boolean ChangeSizeConfigGeneralValue(ConfigDatabases cd, EntityRepo configer, EntityRepo targeter, UpgradeResult ures) {
        if (error) {
            return false;
        }
        if (targeter == null || targeter.noConnections()) {
            return false;
        }
        
        switch (cd.getDbtype()) {
            case "SQLM":
                ArrayList<String> sqlmcommands = new ArrayList<String>();
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`configgeneral`"+
                    "CHANGE COLUMN `value` `value` VARCHAR(255) CHARACTER SET 'utf8' COLLATE 'utf8_unicode_ci' NULL DEFAULT '' ;");
                return targeter.executeCommand(cd.getDbtype(), sqlmcommands);
        }
        return false;
    }
    
    /**
     * Adds a soft-delete flag (deleted, BOOLEAN default 0) and a lastmod BIGINT default 0, each
     * with its own index, to most tables, as one command list run in a single executeCommand call
     * on SQLM databases.
     */
    private boolean AddFieldDelLmAll(ConfigDatabases cd, EntityRepo configer, EntityRepo targeter, UpgradeResult ures) {
        if (error) {
            return false;
        }

        if (targeter == null || targeter.noConnections()) {
            return false;
        }
        
        switch (cd.getDbtype()) {
            case "SQLM":
                ArrayList<String> sqlmcommands = new ArrayList<String>();
                // FIRST PART
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`pottype` ADD INDEX `deleted` (`deleted`) VISIBLE;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`pottype` ADD INDEX `lastmod` (`lastmod`) VISIBLE;");
                // For each table deleted is added before lastmod, because lastmod is placed AFTER
                // deleted and that position needs deleted to exist already.
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`ball`"+
                    "ADD COLUMN `deleted` BOOLEAN NULL DEFAULT 0 AFTER `flags`;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`ball`"+
                    "ADD COLUMN `lastmod` BIGINT(20) NULL DEFAULT 0 AFTER `deleted`;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`ball` ADD INDEX `deleted` (`deleted`) VISIBLE;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`ball` ADD INDEX `lastmod` (`lastmod`) VISIBLE;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`attrtemplate`"+
                    "ADD COLUMN `deleted` BOOLEAN NULL DEFAULT 0 AFTER `created`;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`attrtemplate`"+
                    "ADD COLUMN `lastmod` BIGINT(20) NULL DEFAULT 0 AFTER `deleted`;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`attrtemplate` ADD INDEX `deleted` (`deleted`) VISIBLE;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`attrtemplate` ADD INDEX `lastmod` (`lastmod`) VISIBLE;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`ballpotrulelink`"+
                    "ADD COLUMN `deleted` BOOLEAN NULL DEFAULT 0 AFTER `ruleid`;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`ballpotrulelink`"+
                    "ADD COLUMN `lastmod` BIGINT(20) NULL DEFAULT 0 AFTER `deleted`;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`ballpotrulelink` ADD INDEX `deleted` (`deleted`) VISIBLE;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`ballpotrulelink` ADD INDEX `lastmod` (`lastmod`) VISIBLE;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`balltype`"+
                    "ADD COLUMN `deleted` BOOLEAN NULL DEFAULT 0 AFTER `modified`;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`balltype`"+
                    "ADD COLUMN `lastmod` BIGINT(20) NULL DEFAULT 0 AFTER `deleted`;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`balltype` ADD INDEX `deleted` (`deleted`) VISIBLE;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`balltype` ADD INDEX `lastmod` (`lastmod`) VISIBLE;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`balltypepottypelink`"+
                    "ADD COLUMN `deleted` BOOLEAN NULL DEFAULT 0 AFTER `pottype`;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`balltypepottypelink`"+
                    "ADD COLUMN `lastmod` BIGINT(20) NULL DEFAULT 0 AFTER `deleted`;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`balltypepottypelink` ADD INDEX `deleted` (`deleted`) VISIBLE;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`balltypepottypelink` ADD INDEX `lastmod` (`lastmod`) VISIBLE;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`configarinsttypes`"+
                    "ADD COLUMN `deleted` BOOLEAN NULL DEFAULT 0 AFTER `insttype`;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`configarinsttypes`"+
                    "ADD COLUMN `lastmod` BIGINT(20) NULL DEFAULT 0 AFTER `deleted`;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`configarinsttypes` ADD INDEX `deleted` (`deleted`) VISIBLE;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`configarinsttypes` ADD INDEX `lastmod` (`lastmod`) VISIBLE;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`configarlink`"+
                    "ADD COLUMN `deleted` BOOLEAN NULL DEFAULT 0 AFTER `artype`;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`configarlink`"+
                    "ADD COLUMN `lastmod` BIGINT(20) NULL DEFAULT 0 AFTER `deleted`;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`configarlink` ADD INDEX `deleted` (`deleted`) VISIBLE;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`configarlink` ADD INDEX `lastmod` (`lastmod`) VISIBLE;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`configarparams`"+
                    "ADD COLUMN `deleted` BOOLEAN NULL DEFAULT 0 AFTER `value`;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`configarparams`"+
                    "ADD COLUMN `lastmod` BIGINT(20) NULL DEFAULT 0 AFTER `deleted`;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`configarparams` ADD INDEX `deleted` (`deleted`) VISIBLE;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`configarparams` ADD INDEX `lastmod` (`lastmod`) VISIBLE;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`configartypes`"+
                    "ADD COLUMN `deleted` BOOLEAN NULL DEFAULT 0 AFTER `instances`;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`configartypes`"+
                    "ADD COLUMN `lastmod` BIGINT(20) NULL DEFAULT 0 AFTER `deleted`;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`configartypes` ADD INDEX `deleted` (`deleted`) VISIBLE;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`configartypes` ADD INDEX `lastmod` (`lastmod`) VISIBLE;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`configcatcherdblink`"+
                    "ADD COLUMN `deleted` BOOLEAN NULL DEFAULT 0 AFTER `dbid`;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`configcatcherdblink`"+
                    "ADD COLUMN `lastmod` BIGINT(20) NULL DEFAULT 0 AFTER `deleted`;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`configcatcherdblink` ADD INDEX `deleted` (`deleted`) VISIBLE;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`configcatcherdblink` ADD INDEX `lastmod` (`lastmod`) VISIBLE;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`configdatabases`"+
                    "ADD COLUMN `deleted` BOOLEAN NULL DEFAULT 0 AFTER `version`;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`configdatabases`"+
                    "ADD COLUMN `lastmod` BIGINT(20) NULL DEFAULT 0 AFTER `deleted`;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`configdatabases` ADD INDEX `deleted` (`deleted`) VISIBLE;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`configdatabases` ADD INDEX `lastmod` (`lastmod`) VISIBLE;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`configdbparams`"+
                    "ADD COLUMN `deleted` BOOLEAN NULL DEFAULT 0 AFTER `value`;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`configdbparams`"+
                    "ADD COLUMN `lastmod` BIGINT(20) NULL DEFAULT 0 AFTER `deleted`;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`configdbparams` ADD INDEX `deleted` (`deleted`) VISIBLE;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`configdbparams` ADD INDEX `lastmod` (`lastmod`) VISIBLE;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`configgeneral`"+
                    "ADD COLUMN `deleted` BOOLEAN NULL DEFAULT 0 AFTER `value`;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`configgeneral`"+
                    "ADD COLUMN `lastmod` BIGINT(20) NULL DEFAULT 0 AFTER `deleted`;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`configgeneral` ADD INDEX `deleted` (`deleted`) VISIBLE;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`configgeneral` ADD INDEX `lastmod` (`lastmod`) VISIBLE;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`configstoretypedblink`"+
                    "ADD COLUMN `deleted` BOOLEAN NULL DEFAULT 0 AFTER `dbid`;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`configstoretypedblink`"+
                    "ADD COLUMN `lastmod` BIGINT(20) NULL DEFAULT 0 AFTER `deleted`;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`configstoretypedblink` ADD INDEX `deleted` (`deleted`) VISIBLE;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`configstoretypedblink` ADD INDEX `lastmod` (`lastmod`) VISIBLE;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`configstoretypes`"+
                    "ADD COLUMN `deleted` BOOLEAN NULL DEFAULT 0 AFTER `description`;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`configstoretypes`"+
                    "ADD COLUMN `lastmod` BIGINT(20) NULL DEFAULT 0 AFTER `deleted`;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`configstoretypes` ADD INDEX `deleted` (`deleted`) VISIBLE;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`configstoretypes` ADD INDEX `lastmod` (`lastmod`) VISIBLE;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`configsysparams`"+
                    "ADD COLUMN `deleted` BOOLEAN NULL DEFAULT 0 AFTER `adminpassword`;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`configsysparams`"+
                    "ADD COLUMN `lastmod` BIGINT(20) NULL DEFAULT 0 AFTER `deleted`;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`configsysparams` ADD INDEX `deleted` (`deleted`) VISIBLE;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`configsysparams` ADD INDEX `lastmod` (`lastmod`) VISIBLE;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`configsystems`"+
                    "ADD COLUMN `deleted` BOOLEAN NULL DEFAULT 0 AFTER `version`;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`configsystems`"+
                    "ADD COLUMN `lastmod` BIGINT(20) NULL DEFAULT 0 AFTER `deleted`;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`configsystems` ADD INDEX `deleted` (`deleted`) VISIBLE;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`configsystems` ADD INDEX `lastmod` (`lastmod`) VISIBLE;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`externalpot`"+
                    "ADD COLUMN `deleted` BOOLEAN NULL DEFAULT 0 AFTER `flags`;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`externalpot`"+
                    "ADD COLUMN `lastmod` BIGINT(20) NULL DEFAULT 0 AFTER `deleted`;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`externalpot` ADD INDEX `deleted` (`deleted`) VISIBLE;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`externalpot` ADD INDEX `lastmod` (`lastmod`) VISIBLE;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`messageerror`"+
                    "ADD COLUMN `deleted` BOOLEAN NULL DEFAULT 0 AFTER `content`;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`messageerror`"+
                    "ADD COLUMN `lastmod` BIGINT(20) NULL DEFAULT 0 AFTER `deleted`;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`messageerror` ADD INDEX `deleted` (`deleted`) VISIBLE;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`messageerror` ADD INDEX `lastmod` (`lastmod`) VISIBLE;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`messagehistory`"+
                    "ADD COLUMN `deleted` BOOLEAN NULL DEFAULT 0 AFTER `content`;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`messagehistory`"+
                    "ADD COLUMN `lastmod` BIGINT(20) NULL DEFAULT 0 AFTER `deleted`;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`messagehistory` ADD INDEX `deleted` (`deleted`) VISIBLE;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`messagehistory` ADD INDEX `lastmod` (`lastmod`) VISIBLE;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`momenthistory`"+
                    "ADD COLUMN `deleted` BOOLEAN NULL DEFAULT 0 AFTER `content`;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`momenthistory`"+
                    "ADD COLUMN `lastmod` BIGINT(20) NULL DEFAULT 0 AFTER `deleted`;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`momenthistory` ADD INDEX `deleted` (`deleted`) VISIBLE;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`momenthistory` ADD INDEX `lastmod` (`lastmod`) VISIBLE;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`pot`"+
                    "ADD COLUMN `deleted` BOOLEAN NULL DEFAULT 0 AFTER `flags`;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`pot`"+
                    "ADD COLUMN `lastmod` BIGINT(20) NULL DEFAULT 0 AFTER `deleted`;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`pot` ADD INDEX `deleted` (`deleted`) VISIBLE;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`pot` ADD INDEX `lastmod` (`lastmod`) VISIBLE;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`potballink`"+
                    "ADD COLUMN `deleted` BOOLEAN NULL DEFAULT 0 AFTER `ballid`;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`potballink`"+
                    "ADD COLUMN `lastmod` BIGINT(20) NULL DEFAULT 0 AFTER `deleted`;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`potballink` ADD INDEX `deleted` (`deleted`) VISIBLE;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`potballink` ADD INDEX `lastmod` (`lastmod`) VISIBLE;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`potlock`"+
                    "ADD COLUMN `deleted` BOOLEAN NULL DEFAULT 0 AFTER `sysid`;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`potlock`"+
                    "ADD COLUMN `lastmod` BIGINT(20) NULL DEFAULT 0 AFTER `deleted`;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`potlock` ADD INDEX `deleted` (`deleted`) VISIBLE;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`potlock` ADD INDEX `lastmod` (`lastmod`) VISIBLE;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`pottypestoretypelink`"+
                    "ADD COLUMN `deleted` BOOLEAN NULL DEFAULT 0 AFTER `storetype`;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`pottypestoretypelink`"+
                    "ADD COLUMN `lastmod` BIGINT(20) NULL DEFAULT 0 AFTER `deleted`;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`pottypestoretypelink` ADD INDEX `deleted` (`deleted`) VISIBLE;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`pottypestoretypelink` ADD INDEX `lastmod` (`lastmod`) VISIBLE;");
                // SECOND PART
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`rulemain`"+
                    "ADD COLUMN `deleted` BOOLEAN NULL DEFAULT 0 AFTER `modified`;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`rulemain`"+
                    "ADD COLUMN `lastmod` BIGINT(20) NULL DEFAULT 0 AFTER `deleted`;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`rulemain` ADD INDEX `deleted` (`deleted`) VISIBLE;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`rulemain` ADD INDEX `lastmod` (`lastmod`) VISIBLE;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`rulevariables`"+
                    "ADD COLUMN `deleted` BOOLEAN NULL DEFAULT 0 AFTER `path`;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`rulevariables`"+
                    "ADD COLUMN `lastmod` BIGINT(20) NULL DEFAULT 0 AFTER `deleted`;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`rulevariables` ADD INDEX `deleted` (`deleted`) VISIBLE;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`rulevariables` ADD INDEX `lastmod` (`lastmod`) VISIBLE;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`ruleexterns`"+
                    "ADD COLUMN `deleted` BOOLEAN NULL DEFAULT 0 AFTER `exttext`;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`ruleexterns`"+
                    "ADD COLUMN `lastmod` BIGINT(20) NULL DEFAULT 0 AFTER `deleted`;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`ruleexterns` ADD INDEX `deleted` (`deleted`) VISIBLE;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`ruleexterns` ADD INDEX `lastmod` (`lastmod`) VISIBLE;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`rulealerts`"+
                    "ADD COLUMN `deleted` BOOLEAN NULL DEFAULT 0 AFTER `alerttarget`;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`rulealerts`"+
                    "ADD COLUMN `lastmod` BIGINT(20) NULL DEFAULT 0 AFTER `deleted`;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`rulealerts` ADD INDEX `deleted` (`deleted`) VISIBLE;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`rulealerts` ADD INDEX `lastmod` (`lastmod`) VISIBLE;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`rulesteps`"+
                    "ADD COLUMN `deleted` BOOLEAN NULL DEFAULT 0 AFTER `nextfalselabel`;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`rulesteps`"+
                    "ADD COLUMN `lastmod` BIGINT(20) NULL DEFAULT 0 AFTER `deleted`;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`rulesteps` ADD INDEX `deleted` (`deleted`) VISIBLE;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`rulesteps` ADD INDEX `lastmod` (`lastmod`) VISIBLE;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`eventsexpected`"+
                    "ADD COLUMN `deleted` BOOLEAN NULL DEFAULT 0 AFTER `alerttarget`;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`eventsexpected`"+
                    "ADD COLUMN `lastmod` BIGINT(20) NULL DEFAULT 0 AFTER `deleted`;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`eventsexpected` ADD INDEX `deleted` (`deleted`) VISIBLE;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`eventsexpected` ADD INDEX `lastmod` (`lastmod`) VISIBLE;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`eventsactual`"+
                    "ADD COLUMN `deleted` BOOLEAN NULL DEFAULT 0 AFTER `ballid`;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`eventsactual`"+
                    "ADD COLUMN `lastmod` BIGINT(20) NULL DEFAULT 0 AFTER `deleted`;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`eventsactual` ADD INDEX `deleted` (`deleted`) VISIBLE;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`eventsactual` ADD INDEX `lastmod` (`lastmod`) VISIBLE;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`oripot`"+
                    "ADD COLUMN `deleted` BOOLEAN NULL DEFAULT 0 AFTER `flags`;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`oripot`"+
                    "ADD COLUMN `lastmod` BIGINT(20) NULL DEFAULT 0 AFTER `deleted`;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`oripot` ADD INDEX `deleted` (`deleted`) VISIBLE;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`oripot` ADD INDEX `lastmod` (`lastmod`) VISIBLE;");
                // THIRD PART
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`plugin`"+
                    "ADD COLUMN `deleted` BOOLEAN NULL DEFAULT 0 AFTER `pluginusage`;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`plugin`"+
                    "ADD COLUMN `lastmod` BIGINT(20) NULL DEFAULT 0 AFTER `deleted`;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`plugin` ADD INDEX `deleted` (`deleted`) VISIBLE;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`plugin` ADD INDEX `lastmod` (`lastmod`) VISIBLE;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`pluginparam`"+
                    "ADD COLUMN `deleted` BOOLEAN NULL DEFAULT 0 AFTER `value`;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`pluginparam`"+
                    "ADD COLUMN `lastmod` BIGINT(20) NULL DEFAULT 0 AFTER `deleted`;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`pluginparam` ADD INDEX `deleted` (`deleted`) VISIBLE;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`pluginparam` ADD INDEX `lastmod` (`lastmod`) VISIBLE;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`msgconv`"+
                    "ADD COLUMN `deleted` BOOLEAN NULL DEFAULT 0 AFTER `pluginid`;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`msgconv`"+
                    "ADD COLUMN `lastmod` BIGINT(20) NULL DEFAULT 0 AFTER `deleted`;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`msgconv` ADD INDEX `deleted` (`deleted`) VISIBLE;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`msgconv` ADD INDEX `lastmod` (`lastmod`) VISIBLE;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`role`"+
                    "ADD COLUMN `deleted` BOOLEAN NULL DEFAULT 0 AFTER `user`;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`role`"+
                    "ADD COLUMN `lastmod` BIGINT(20) NULL DEFAULT 0 AFTER `deleted`;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`role` ADD INDEX `deleted` (`deleted`) VISIBLE;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`role` ADD INDEX `lastmod` (`lastmod`) VISIBLE;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`user`"+
                    "ADD COLUMN `deleted` BOOLEAN NULL DEFAULT 0 AFTER `modified`;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`user`"+
                    "ADD COLUMN `lastmod` BIGINT(20) NULL DEFAULT 0 AFTER `deleted`;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`user` ADD INDEX `deleted` (`deleted`) VISIBLE;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`user` ADD INDEX `lastmod` (`lastmod`) VISIBLE;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`userrole`"+
                    "ADD COLUMN `deleted` BOOLEAN NULL DEFAULT 0 AFTER `rolename`;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`userrole`"+
                    "ADD COLUMN `lastmod` BIGINT(20) NULL DEFAULT 0 AFTER `deleted`;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`userrole` ADD INDEX `deleted` (`deleted`) VISIBLE;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`userrole` ADD INDEX `lastmod` (`lastmod`) VISIBLE;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`alertserver`"+
                    "ADD COLUMN `deleted` BOOLEAN NULL DEFAULT 0 AFTER `description`;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`alertserver`"+
                    "ADD COLUMN `lastmod` BIGINT(20) NULL DEFAULT 0 AFTER `deleted`;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`alertserver` ADD INDEX `deleted` (`deleted`) VISIBLE;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`alertserver` ADD INDEX `lastmod` (`lastmod`) VISIBLE;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`alerttarget`"+
                    "ADD COLUMN `deleted` BOOLEAN NULL DEFAULT 0 AFTER `description`;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`alerttarget`"+
                    "ADD COLUMN `lastmod` BIGINT(20) NULL DEFAULT 0 AFTER `deleted`;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`alerttarget` ADD INDEX `deleted` (`deleted`) VISIBLE;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`alerttarget` ADD INDEX `lastmod` (`lastmod`) VISIBLE;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`alerttgtitem`"+
                    "ADD COLUMN `deleted` BOOLEAN NULL DEFAULT 0 AFTER `value`;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`alerttgtitem`"+
                    "ADD COLUMN `lastmod` BIGINT(20) NULL DEFAULT 0 AFTER `deleted`;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`alerttgtitem` ADD INDEX `deleted` (`deleted`) VISIBLE;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`alerttgtitem` ADD INDEX `lastmod` (`lastmod`) VISIBLE;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`syslog`"+
                    "ADD COLUMN `deleted` BOOLEAN NULL DEFAULT 0 AFTER `vtext`;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`syslog`"+
                    "ADD COLUMN `lastmod` BIGINT(20) NULL DEFAULT 0 AFTER `deleted`;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`syslog` ADD INDEX `deleted` (`deleted`) VISIBLE;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`syslog` ADD INDEX `lastmod` (`lastmod`) VISIBLE;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`matchcodes`"+
                    "ADD COLUMN `deleted` BOOLEAN NULL DEFAULT 0 AFTER `id`;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`matchcodes`"+
                    "ADD COLUMN `lastmod` BIGINT(20) NULL DEFAULT 0 AFTER `deleted`;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`matchcodes` ADD INDEX `deleted` (`deleted`) VISIBLE;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`matchcodes` ADD INDEX `lastmod` (`lastmod`) VISIBLE;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`businessparam`"+
                    "ADD COLUMN `deleted` BOOLEAN NULL DEFAULT 0 AFTER `value5`;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`businessparam`"+
                    "ADD COLUMN `lastmod` BIGINT(20) NULL DEFAULT 0 AFTER `deleted`;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`businessparam` ADD INDEX `deleted` (`deleted`) VISIBLE;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`businessparam` ADD INDEX `lastmod` (`lastmod`) VISIBLE;");
                // The whole list goes to executeCommand at once and only its single boolean comes
                // back, so this method cannot tell which table failed.
                return targeter.executeCommand(cd.getDbtype(), sqlmcommands);
        }
        return false;
    }
    
    /**
     * Adds deleted and lastmod to pottype after its modified column on SQLM databases; other types
     * return false.
     */
    private boolean AddFieldDelLmPottype(ConfigDatabases cd, EntityRepo configer, EntityRepo targeter, UpgradeResult ures) {
        if (error) {
            return false;
        }
        
        if (targeter == null || targeter.noConnections()) {
            return false;
        }
        
        switch (cd.getDbtype()) {
            case "SQLM":
                ArrayList<String> sqlmcommands = new ArrayList<String>();
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`pottype`"+
                    "ADD COLUMN `deleted` BOOLEAN NULL DEFAULT 0 AFTER `modified`;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`pottype`"+
                    "ADD COLUMN `lastmod` BIGINT(20) NULL DEFAULT 0 AFTER `deleted`;");
                return targeter.executeCommand(cd.getDbtype(), sqlmcommands);
        }
        return false;
    }
    
    /**
     * Adds a flags VARCHAR(45) utf8 column, default empty string, to pot, externalpot, oripot and
     * ball, each after a different existing column, on SQLM only.
     */
    private boolean AddFieldFlags(ConfigDatabases cd, EntityRepo configer, EntityRepo targeter, UpgradeResult ures) {
        if (error) {
            return false;
        }
        
        if (targeter == null || targeter.noConnections()) {
            return false;
        }
        
        switch (cd.getDbtype()) {
            case "SQLM":
                ArrayList<String> sqlmcommands = new ArrayList<String>();
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`pot`"+
                    "ADD COLUMN `flags` VARCHAR(45) CHARACTER SET 'utf8' COLLATE 'utf8_unicode_ci' NULL DEFAULT '' AFTER `potstatus`;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`externalpot`"+
                    "ADD COLUMN `flags` VARCHAR(45) CHARACTER SET 'utf8' COLLATE 'utf8_unicode_ci' NULL DEFAULT '' AFTER `initplugin`;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`oripot`"+
                    "ADD COLUMN `flags` VARCHAR(45) CHARACTER SET 'utf8' COLLATE 'utf8_unicode_ci' NULL DEFAULT '' AFTER `potstatus`;");
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`ball`"+
                    "ADD COLUMN `flags` VARCHAR(45) CHARACTER SET 'utf8' COLLATE 'utf8_unicode_ci' NULL DEFAULT '' AFTER `multimatch`;");
                return targeter.executeCommand(cd.getDbtype(), sqlmcommands);
        }
        return false;
    }

    /**
     * Adds rulemain.proctype as a NOT NULL integer with default 0, so existing rows get 0;
     * non-SQLM types return false.
     */
    private boolean AddFieldProctypeToRulemain(ConfigDatabases cd, EntityRepo configer, EntityRepo targeter, UpgradeResult ures) {
        if (error) {
            return false;
        }
        
        if (targeter == null || targeter.noConnections()) {
            return false;
        }
        
        switch (cd.getDbtype()) {
            case "SQLM":
                ArrayList<String> sqlmcommands = new ArrayList<String>();
                sqlmcommands.add("ALTER TABLE `XSCHEMAX`.`rulemain` "+
                    "ADD COLUMN `proctype` INT NOT NULL DEFAULT 0 AFTER `modified`;");
                return targeter.executeCommand(cd.getDbtype(), sqlmcommands);
        }
        return false;
    }

    /**
     * Merges one database result into ures.databases, keyed by dbid, so each database keeps one
     * entry across all steps of a startup.
     */
    private void updateDbResults(UpgradeResult ures, UpgradeResultDb urdb) {
        if (error) {
            return;
        }
        if (ures == null || urdb == null) {
            return;
        }
        boolean found = false;
        UpgradeResultDb urdbfound = null;
        // The loop runs to the end, so if several entries share a dbid the last one is the one
        // updated.
        for (UpgradeResultDb uu : ures.databases) {
            if (uu.dbid.equals(urdb.dbid)) {
                found = true;
                urdbfound = uu;
            }
        }
        
        if (found) {
            // The error flag only moves from false to true: a later successful step never clears
            // an error recorded by an earlier one.
            if (urdb.dbupgradeerror) {
                urdbfound.dbupgradeerror = urdb.dbupgradeerror;
            }
            // The version only rises; for example an entry at 230531 merged with a failed result
            // carrying no version keeps 230531 and gains the error flag.
            if (urdb.newdbversion > urdbfound.newdbversion) {
                urdbfound.newdbversion = urdb.newdbversion;
            }
        } else {
            // The first result for a database is stored as given, the same object the caller
            // built.
            ures.databases.add(urdb);
        }
    }

    /**
     * Writes the outcome of upgrade() into the configuration: the system record's version, then
     * for BUNCH and REGIO systems each database's version and possibly an OBSOLETE status.
     */
    public void saveResults(UpgradeResult ur) {
        if (error) {
            return;
        }
        // Without configRepo the system record cannot be read, so nothing at all is saved.
        if (ident.configRepo == null) {
            return;
        }
        if (ur == null) {
            return;
        }
        
        logg.min("Saving upgrade results into all databases...");
        // One config repository is used for every save below and is destroyed on the paths that go
        // through the database list.
        EntityRepo er = ident.eru.getErConfig(Constants2.DBDEFAULTCONNECT);
        if (er.noConnections()) {
            logg.min("ERROR: not a sigle DB found to save the upgrade results");
            return;
        }
        
        ConfigSystems cs = ident.configRepo.getSystemRecord(ident.getSysId());
        // The system record is updated only when it was found and its sysid matches ident's,
        // guarding against saving onto another system's record.
        if (cs != null && cs.getSysid().equals(ident.getSysId())) {
            if (ident.getSysType().equals("BUNCH") || ident.getSysType().equals("REGIO")) {
                // save the new system version only if the upgrade went OK
                if (ur.newsystemversion > 0 && !ur.fatalupgradeerror) {
                    // The stored version never goes down; for example a record at 230927 is left
                    // alone when newsystemversion is 230531.
                    if (cs.getVersion() < ur.newsystemversion) {
                        cs.setVersion(ur.newsystemversion);
                        logg.min("Setting version of system " + ident.getSysName() + " to " + ur.newsystemversion);
                        er.save(cs, true);
                    }
                }
            } else {
                // other system types: set the systems record version from ident.
                cs.setVersion(ident.getVersion());
                logg.min("Setting version of system " + ident.getSysName() + " to " + ident.getVersion());
                er.save(cs, true);
            }
        }
        
        // Database versions are only maintained for BUNCH and REGIO systems, matching the check in
        // dbupgrade.
        if (!ident.getSysType().equals("BUNCH") && !ident.getSysType().equals("REGIO")) {
            return;
        }
        
        // Empty strings as key and value are passed to get the full list of database records, the
        // same call dbupgradeprep1 uses.
        ArrayList<ConfigDatabases> cdl = er.readConfigDatabasesBy("", "");
        if (cdl == null || cdl.size() == 0) {
            logg.min("No databases at all...");
            er.destroy();
            return;
        }
        
        // Counts databases that dbutil reports as ACTIVE; the count decides below whether a
        // lagging database may be set to OBSOLETE.
        int activedbs = 0;
        for (ConfigDatabases cd : cdl) {
            if (ident.dbutil.getActualDbStatus(cd.getDbid()).equals("ACTIVE")) {
                activedbs++;
            }
        }
        
        for (ConfigDatabases cd : cdl) {
            logg.min("Processing database " + cd.getDbid());
            // A database already at or above the system version needs no write, whatever the
            // upgrade steps recorded.
            if (cd.getVersion() >= ident.getVersion()) {
                logg.min("Database is in the latest version, OK");
                continue;
            }
            String realstatus = ident.dbutil.getActualDbStatus(cd.getDbid());
            // The same statuses that dbupgradeprep2 refuses to upgrade are skipped here, so their
            // records keep version and status.
            if (realstatus.equals("OFFLINE") || realstatus.equals("ALIEN") || realstatus.equals("RAW")) {
                logg.min("Database is not in an upgradeable status");
                continue;
            }
            // determine the latest version of the database, except when error happened in one step
            int newversion = getNewDbVersion(ur, cd.getDbid());
            logg.min("The version of the database after upgrade is: " + newversion);
            boolean saveneeded = false;
            // Trace with system version 230927: a database at 230302 whose two steps succeeded
            // gets 230927 and is saved; if the first step failed, its entry has an error and no
            // higher version, so the stored 230302 stays.
            if (newversion > cd.getVersion()) {
                logg.min("Changing the version in the databases");
                saveneeded = true;
                cd.setVersion(newversion);
            }
            // a database left behind the system version is only set to obsolete
            // when more than one database is active
            if (newversion < ident.getVersion() && activedbs > 1) {
                // In that failed case, with two ACTIVE databases the lagging one becomes OBSOLETE;
                // with only one active database the status is kept.
                logg.min("ERROR: the new DB version is < current system version, set the status to OBSOLETE");
                saveneeded = true;
                cd.setDbstatus("OBSOLETE");
            }
            // One save covers both a version change and a status change, and a database that needs
            // neither is not written.
            if (saveneeded) {
                er.save(cd, true);
            }
        }
        er.destroy();
    }
    
    /**
     * Looks up the version this database reached during this startup; the caller compares it with
     * the stored version and the system version.
     */
    private int getNewDbVersion(UpgradeResult ur, String dbid) {
        // With no per-database results at all the answer is -1, which is below any stored version,
        // so saveResults changes no version and may set OBSOLETE.
        if (ur == null || ur.databases == null || ur.databases.size() == 0) { 
            return -1;
        }
        if (dbid == null || dbid.equals("")) {
            return -1;
        }
        boolean found = false;
        UpgradeResultDb foundrec = null;
        logg.min("Determining final version of database " + dbid);
        for (UpgradeResultDb urd : ur.databases) {
            if (urd.dbid.equals(dbid)) {
                found = true;
                foundrec = urd;
            }
        }
        // A recorded entry is returned as is, error or not, so a failed database reports the
        // highest version it reached before failing.
        if (found && foundrec != null) {
            return foundrec.newdbversion;
        }
        // no upgrade result for this database: the final version is the current system version.
        logg.min("No upgrade was necessary, the DB version = system version = " + ident.getVersion());
        // When other databases have results but this one has none, it is taken to be at the system
        // version and saveResults raises its stored version to that.
        return ident.getVersion();
    }
    
    // in case no upgrade happened for this db with this systemstartup, return the previous version.
    // If an upgrade happened before in this system startup, return it.
    // If the upgrade happened, but was not successful, return -1
    private int getIntermediateDbVersion(UpgradeResult ur, String dbid, int oriversion) {
        // A missing results list or dbid means no step has run for it yet, so the version stored
        // in the database is used.
        if (ur == null || ur.databases == null) { 
            return oriversion;
        }
        if (dbid == null || dbid.equals("")) { 
            return oriversion;
        }
        boolean found = false;
        UpgradeResultDb foundrec = null;
        logg.min("Determining intermadiate version of database " + dbid);
        for (UpgradeResultDb urd : ur.databases) {
            if (urd.dbid.equals(dbid)) {
                found = true;
                foundrec = urd;
            }
        }
        if (found && foundrec != null) {
            // -1 is below every minimum version, so dbupgradeprep2 turns away any database with an
            // earlier failed step for the rest of this startup.
            if (foundrec.dbupgradeerror) {
                logg.min("There was an upgrade error in a previous step, return -1");
                return -1;
            }
            logg.min("The intermediate version is " + foundrec.newdbversion);
            return foundrec.newdbversion;
        }
        logg.min("No upgrade happened in this system startup yet, so the version is the original, " + oriversion);
        // Covers the first step for each database, before any entry exists for it in ures.
        return oriversion;
    }
    
    /**
     * Opens a repository on one target database: reads its ConfigDatabases record and parameters
     * through the config repository, builds a connection object with dbutil and wraps it for eru;
     * any missing piece gives null.
     */
    private EntityRepo getErFromErForId(EntityRepo configer, String dbid) {
        if (configer == null || configer.noConnections()) {
            return null;
        }
        if (dbid == null || dbid.equals("")) {
            return null;
        }
        // Database records are looked up by dbid; only the first match is used.
        ArrayList<ConfigDatabases> cds = configer.readConfigDatabasesBy("dbid", dbid);
        if (cds == null || cds.size() == 0) {
            return null;
        }
        ConfigDatabases cd = null;
        // Any exception while taking the first element is swallowed, leaving cd null and the
        // method returning null.
        try {
            cd = cds.get(0);
        } catch (Exception e) {};
        if (cd == null) {
            return null;
        }
        ArrayList<ConfigDbParams> cdps = configer.readConfigDbParamsBy("dbid", dbid);
        if (cdps == null || cdps.size() == 0) {
            return null;
        }
        // A database with a record but no parameter rows never reaches this call, since both are
        // needed to build the connection.
        Object conn = ident.dbutil.getConnObject(cd, cdps, true);
        if (conn == null) {
            return null;
        }
        ArrayList<Object> conns = new ArrayList<Object>();
        conns.add(conn);
        // The repository is built from just this one connection, so statements run through it
        // touch only the target database.
        return ident.eru.getErObsoletePlusFromConns(conns, Constants2.DBDEFAULTCONNECT);
    }
    
    /**
     * Turns on three log switches held by ident.lf; upgrade() pairs this with logsOff on each path
     * out of upgrade().
     */
    private void logsOn() {
        if (error) {
            return;
        }
        ident.lf.switchErdebug(true);
        ident.lf.switchErdb(true);
        ident.lf.switchErconf(true);
    }
    
    /**
     * Reverses logsOn; dbupgrade also calls it on its early returns, before upgrade() calls it
     * again.
     */
    private void logsOff() {
        if (error) {
            return;
        }
        ident.lf.switchErdebug(false);
        ident.lf.switchErdb(false);
        ident.lf.switchErconf(false);
    }
    
    /**
     * Carries what dbupgradeprep1 prepares for one step: the config repository and the database
     * records read through it.
     */
    private class DbUpgradePack {
        /**
         * Null means the step cannot run; the step methods check this before touching cds.
         */
        EntityRepo configer = null;
        /**
         * Starts as an empty list and is replaced only by a non-empty read, so callers can loop
         * over it without a null check.
         */
        ArrayList<ConfigDatabases> cds = new ArrayList<ConfigDatabases>();
    }
    
    /**
     * Opens the config repository for one step and reads every database record through it;
     * failures are reported by a null configer, not by an exception.
     */
    private DbUpgradePack dbupgradeprep1(int minversion, int targetversion) {
        DbUpgradePack ret = new DbUpgradePack();
        if (ident == null || ident.eru == null) {
            return ret;
        }
        logg.min("Starting database upgrade version " + minversion + " to " + targetversion + ".");
            
        // Any working connection is accepted for reading the configuration, while saveResults uses
        // getErConfig for writing.
        ret.configer = ident.eru.getErAnyWorking(Constants2.DBDEFAULTCONNECT);
        // The result of getErAnyWorking is used without a null check, and a repository without
        // connections is treated as unusable.
        if (ret.configer.noConnections()) {
            logg.min("ERROR: could not get ER for config DB (corrupt db.json file)");
            ret.configer = null;
            return ret;
        }
        // Records are read again at the start of each step, so their stored versions are the ones
        // from before this startup; progress between steps comes only from ures.
        ret.cds = ret.configer.readConfigDatabasesBy("", "");
        if (ret.cds == null || ret.cds.size() == 0) {
            logg.min("ERROR: no ConfigDatabases records found");
            // empty list, so the callers' loop over the databases does nothing
            ret.cds = new ArrayList<ConfigDatabases>();
            return ret;
        }
        return ret;
    }
    
    /**
     * Decides whether one database takes part in a step, in this order: target not yet reached,
     * minimum reached, status upgradeable, repository openable; it returns the open repository or
     * null.
     */
    private EntityRepo dbupgradeprep2(int minversion, int targetversion, ConfigDatabases cd, EntityRepo configer, UpgradeResult ures) {
        if (cd == null || configer == null || ures == null) {
            return null;
        }

        logg.min("Processing database " + cd.getDbid());
        // For example a database stored at 230927 is skipped by both steps; one stored at 230531
        // is skipped by the first step only.
        if (cd.getVersion() >= targetversion) { 
            logg.min(cd.getDbid() + " is already at version " + cd.getVersion() + ", no upgrade in this step.");
            return null;
        }
        // detected earlier issues in this startup: don't do it! For example, if the upgrade step before
        // was unsuccessful
        if (getIntermediateDbVersion(ures, cd.getDbid(), cd.getVersion()) < minversion) {
            // Reached when the version carried through ures is below the step's minimum, for
            // example -1 after a failed earlier step, or 230302 when the first step could not open
            // it.
            logg.min(cd.getDbid() + " version is too low (unsuccessful upgrades?), cannot upgrade now");
            logg.min("version from database: " + cd.getVersion());
            logg.min("version during current upgrade: " + getIntermediateDbVersion(ures, cd.getDbid(), cd.getVersion()));
            logg.min("minimum required version: " + minversion);
            return null;
        }
        
        // Status comes from dbutil's live check, not from the record, so a database marked active
        // in the config but now offline is still skipped.
        String dbstatus = ident.dbutil.getActualDbStatus(cd.getDbid());
        if (dbstatus.equals("OFFLINE") || dbstatus.equals("RAW") || dbstatus.equals("ALIEN")) {
            logg.min(cd.getDbid() + " is status " + dbstatus + ", no upgrade possible.");
            return null;
        }
        
        // Only from this point is a failure recorded in ures; the skips above leave no entry for
        // the database.
        EntityRepo targeter = getErFromErForId(configer, cd.getDbid());
            
        if (targeter == null || targeter.noConnections()) {
            UpgradeResultDb urdb = new UpgradeResultDb();
            urdb.dbid = cd.getDbid();
            // The failed entry keeps the stored version, so getIntermediateDbVersion sees the
            // error and the later steps skip this database.
            urdb.newdbversion = cd.getVersion();
            urdb.dbupgradeerror = true;
            updateDbResults(ures, urdb);
            logg.min("ERROR: cannot create EntityRepo for database " + cd.getDbid());
            return null;
        }
        
        return targeter;
    }

    // returns whether the upgrade happened
    private boolean dbupgradepost1(boolean success, ConfigDatabases cd, int targetVersion, UpgradeResult ures) {
        // Without a database record or a results object nothing is recorded and the step counts as
        // not having happened.
        if (cd == null || ures == null) {
            return false;
        }
        boolean upgradeHappened = false;
        
        UpgradeResultDb urdb = new UpgradeResultDb();
        urdb.dbid = cd.getDbid();
        if (success) {
            // Success records the step's target version, which the next step reads as this
            // database's intermediate version.
            urdb.newdbversion = targetVersion;
            upgradeHappened = true;
        } else {
            // new version = 0 means we don't touch the versions
            urdb.dbupgradeerror = true;
        }
        // The merge keeps any earlier error and the highest version seen, so one entry per
        // database holds the whole startup.
        updateDbResults(ures, urdb);
        logg.min("Finished processing database " + cd.getDbid());
        
        return upgradeHappened;
    }
    
    /**
     * Only writes a summary log line per step; it changes no result or record.
     */
    private void dbupgradepost2(int minVersion, int targetVersion, boolean upgradeHappened) {
        String text = "Completed database upgrade version " + minVersion + " to " + targetVersion;
        if (upgradeHappened) {
            text += ". Upgrade was necessary.";
        } else {
            text += ". Upgrade was not necessary.";
        }
        logg.min(text);
    }
    
}
