package sygr.pots.app.model;

import java.io.Serializable;
import java.util.TreeMap;

/**
* LogFlags - the switches of the log channels.
* 
* Each log channel of LogUtil is written only while its flag is on. The flags are kept by channel
* name, so a flag list can be read from and written to a message string.
*
*/
public class LogFlags implements Serializable {

    // Channel name -> on/off; a channel that was never switched is off
    private TreeMap<String, Boolean> flags = new TreeMap<String, Boolean>();

    public synchronized boolean get(String channel) {
        Boolean b = flags.get(channel);
        if (b == null) return false; else return b;
    }
    public synchronized void set(String channel, boolean b) {
        flags.put(channel, b);
    }
    public synchronized TreeMap<String, Boolean> getFlags() {
        return new TreeMap<String, Boolean>(flags);
    }

    // Switches, one per channel that the code switches by name

    public void switchIdent(boolean b) { set("ident", b); }
    public void switchMin(boolean b) { set("min", b); }
    public void switchInit(boolean b) { set("init", b); }
    public void switchTmp(boolean b) { set("tmp", b); }
    public void switchPrcrunner(boolean b) { set("prcrunner", b); }
    public void switchPrcrunnerw(boolean b) { set("prcrunnerw", b); }
    public void switchMsgcnvconf(boolean b) { set("msgcnvconf", b); }
    public void switchMsgcnvdebugc(boolean b) { set("msgcnvdebugc", b); }
    public void switchBallrtrconf(boolean b) { set("ballrtrconf", b); }
    public void switchBallrtrdebugc(boolean b) { set("ballrtrdebugc", b); }
    public void switchExtpotrtrconf(boolean b) { set("extpotrtrconf", b); }
    public void switchExtpotrtrdebugc(boolean b) { set("extpotrtrdebugc", b); }
    public void switchPotcvtconf(boolean b) { set("potcvtconf", b); }
    public void switchPotcvtdebugc(boolean b) { set("potcvtdebugc", b); }
    public void switchStamperconf(boolean b) { set("stamperconf", b); }
    public void switchStamperdebugc(boolean b) { set("stamperdebugc", b); }
    public void switchWorkerconf(boolean b) { set("workerconf", b); }
    public void switchWorkerdebugc(boolean b) { set("workerdebugc", b); }
    public void switchImsgsnd(boolean b) { set("imsgsnd", b); }
    public void switchImsgrcv(boolean b) { set("imsgrcv", b); }
    public void switchScheduler(boolean b) { set("scheduler", b); }
    public void switchRepair(boolean b) { set("repair", b); }
    public void switchWatchconf(boolean b) { set("watchconf", b); }
    public void switchErconf(boolean b) { set("erconf", b); }
    public void switchErdebug(boolean b) { set("erdebug", b); }
    public void switchErdb(boolean b) { set("erdb", b); }
    public void switchQueueconf(boolean b) { set("queueconf", b); }
}
