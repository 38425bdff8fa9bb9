package sygr.pots.app.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
* UpgradeResult - The result of the upgrade run at startup.
* 
* An instance of this class holds the outcome of UpgradeUtil.upgrade(): a fatal error flag,
* the new system version and one entry per database touched. UpgradeUtil and Ident read
* and write the public fields directly.
*
*/
public class UpgradeResult implements Serializable {

    // The system must not start
    public boolean fatalupgradeerror = false;

    // Version the system record gets; 0 means not set
    public int newsystemversion = 0;

    // Results per database, at most one entry per dbid
    public ArrayList<UpgradeResultDb> databases = new ArrayList<UpgradeResultDb>();
}
