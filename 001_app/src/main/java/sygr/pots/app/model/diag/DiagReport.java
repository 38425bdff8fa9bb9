package sygr.pots.app.model.diag;

import java.io.Serializable;
import java.util.HashSet;

/**
* DiagReport - Diagnostics report of one system
*
* An instance of this class holds the overall status and the reload messages of
* one system and one section per test area (databases, configuration buffer,
* background processes, processors, miscellaneous, queues), each with a flag that
* says whether the section is shown. It travels as JSON between systems.
*
* The section getters never return null: a section set to null (a system type
* without queues, for one) is kept as an empty section with status "", which
* reads as "not tested".
*
*/
public class DiagReport implements Serializable, Comparable<DiagReport> {

    // System id
    private String sysid = "";
    // System name
    private String sysname = "";
    // System description
    private String sysdescription = "";
    // A_ERROR, B_WARNING, C_OK, D_NA, or "" when not tested
    private String status = "";
    // Reload messages (RELOADCONFIG parameter names) asked for by the tests
    private HashSet<String> messages = new HashSet<>();
    // Databases section
    private DiagDbs databases = new DiagDbs();
    // Show the databases section
    private boolean displaydatabases = false;
    // Configuration buffer section
    private DiagConfigRepo configrepo = new DiagConfigRepo();
    // Show the configuration buffer section
    private boolean displayconfigrepo = false;
    // Background processes section
    private DiagBgProcess bgprocess = new DiagBgProcess();
    // Show the background processes section
    private boolean displaybgprocess = false;
    // Processors section
    private DiagProcessors processors = new DiagProcessors();
    // Show the processors section
    private boolean displayprocessors = false;
    // Miscellaneous section (external classes)
    private DiagProcess misc = new DiagProcess();
    // Show the miscellaneous section
    private boolean displaymisc = false;
    // Queues section (REGIO and REPORTER systems have no queues)
    private DiagQueue queues = new DiagQueue();
    // Show the queues section
    private boolean displayqueues = false;

    // Getters and setters

    public String getSysid() {
        if (sysid == null) return ""; else return sysid;
    }
    public void setSysid(String s) {
        if (s == null) sysid = ""; else sysid = s;
    }

    public String getSysname() {
        if (sysname == null) return ""; else return sysname;
    }
    public void setSysname(String s) {
        if (s == null) sysname = ""; else sysname = s;
    }

    public String getSysdescription() {
        if (sysdescription == null) return ""; else return sysdescription;
    }
    public void setSysdescription(String s) {
        if (s == null) sysdescription = ""; else sysdescription = s;
    }

    public String getStatus() {
        if (status == null) return ""; else return status;
    }
    public void setStatus(String s) {
        if (s == null) status = ""; else status = s;
    }

    public HashSet<String> getMessages() {
        if (messages == null) messages = new HashSet<>();
        return messages;
    }
    public void setMessages(HashSet<String> l) {
        if (l == null) messages = new HashSet<>(); else messages = l;
    }

    public DiagDbs getDatabases() {
        if (databases == null) databases = new DiagDbs();
        return databases;
    }
    public void setDatabases(DiagDbs o) {
        if (o == null) databases = new DiagDbs(); else databases = o;
    }

    public boolean getDisplaydatabases() {
        return displaydatabases;
    }
    public void setDisplaydatabases(boolean b) {
        displaydatabases = b;
    }

    public DiagConfigRepo getConfigrepo() {
        if (configrepo == null) configrepo = new DiagConfigRepo();
        return configrepo;
    }
    public void setConfigrepo(DiagConfigRepo o) {
        if (o == null) configrepo = new DiagConfigRepo(); else configrepo = o;
    }

    public boolean getDisplayconfigrepo() {
        return displayconfigrepo;
    }
    public void setDisplayconfigrepo(boolean b) {
        displayconfigrepo = b;
    }

    public DiagBgProcess getBgprocess() {
        if (bgprocess == null) bgprocess = new DiagBgProcess();
        return bgprocess;
    }
    public void setBgprocess(DiagBgProcess o) {
        if (o == null) bgprocess = new DiagBgProcess(); else bgprocess = o;
    }

    public boolean getDisplaybgprocess() {
        return displaybgprocess;
    }
    public void setDisplaybgprocess(boolean b) {
        displaybgprocess = b;
    }

    public DiagProcessors getProcessors() {
        if (processors == null) processors = new DiagProcessors();
        return processors;
    }
    public void setProcessors(DiagProcessors o) {
        if (o == null) processors = new DiagProcessors(); else processors = o;
    }

    public boolean getDisplayprocessors() {
        return displayprocessors;
    }
    public void setDisplayprocessors(boolean b) {
        displayprocessors = b;
    }

    public DiagProcess getMisc() {
        if (misc == null) misc = new DiagProcess();
        return misc;
    }
    public void setMisc(DiagProcess o) {
        if (o == null) misc = new DiagProcess(); else misc = o;
    }

    public boolean getDisplaymisc() {
        return displaymisc;
    }
    public void setDisplaymisc(boolean b) {
        displaymisc = b;
    }

    public DiagQueue getQueues() {
        if (queues == null) queues = new DiagQueue();
        return queues;
    }
    public void setQueues(DiagQueue o) {
        if (o == null) queues = new DiagQueue(); else queues = o;
    }

    public boolean getDisplayqueues() {
        return displayqueues;
    }
    public void setDisplayqueues(boolean b) {
        displayqueues = b;
    }

    /**
     * Orders reports by sysid, then by status, so that Collections.sort lists them by sysid.
     */
    @Override
    public int compareTo(DiagReport o) {
        int c = getSysid().compareTo(o.getSysid());
        if (c != 0) return c;
        return getStatus().compareTo(o.getStatus());
    }
}
