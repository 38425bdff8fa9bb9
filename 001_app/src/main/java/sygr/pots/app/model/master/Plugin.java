package sygr.pots.app.model.master;

import java.io.Serializable;
import java.time.Instant;
import java.util.Objects;

/**
* Plugin - Introduces a plug-in
*
* An instance of this class holds the registration of one plug-in (table
* plugin, key pluginid): the class that implements PluginInterface, the
* jar it is loaded from and its usage.
*/
public class Plugin implements Serializable {

    // Id of the plug-in (key)
    private String pluginid = "";
    // Fully qualified name of the plug-in class
    private String fqcn = "";
    // Name of the jar file that holds the class
    private String jar = "";
    // Usage of the plug-in, e.g. PURULE, PUMSGCONV, PUOUTSYNC
    private String pluginusage = "";
    // Version column of the table (added by the upgrade after pluginusage)
    private int version = 0;
    // Logical delete flag (column deleted)
    private boolean deleted = false;
    // Time of the last change of the row (column lastmod)
    private Instant lastmod = Instant.ofEpochMilli(0L);

    // Getters and setters

    public String getPluginid() {
        if (pluginid == null) return ""; else return pluginid;
    }
    public void setPluginid(String s) {
        if (s == null) pluginid = ""; else pluginid = s;
    }

    public String getFqcn() {
        if (fqcn == null) return ""; else return fqcn;
    }
    public void setFqcn(String s) {
        if (s == null) fqcn = ""; else fqcn = s;
    }

    public String getJar() {
        if (jar == null) return ""; else return jar;
    }
    public void setJar(String s) {
        if (s == null) jar = ""; else jar = s;
    }

    public String getPluginusage() {
        if (pluginusage == null) return ""; else return pluginusage;
    }
    public void setPluginusage(String s) {
        if (s == null) pluginusage = ""; else pluginusage = s;
    }

    public int getVersion() {
        return version;
    }
    public void setVersion(int i) {
        version = i;
    }

    public boolean getDeleted() {
        return deleted;
    }
    public void setDeleted(boolean b) {
        deleted = b;
    }

    public Instant getLastmod() {
        if (lastmod == null) return Instant.ofEpochMilli(0L); else return lastmod;
    }
    public void setLastmod(Instant s) {
        if (s == null) lastmod = Instant.ofEpochMilli(0L); else lastmod = s;
    }

    // Value equality over the stored fields except lastmod, the technical time stamp of the
    // row: DiagUtil matches the configuration buffer against the database by the key and then
    // compares the records with equals.
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Plugin other = (Plugin) o;
        return getPluginid().equals(other.getPluginid())
            && getFqcn().equals(other.getFqcn())
            && getJar().equals(other.getJar())
            && getPluginusage().equals(other.getPluginusage())
            && getVersion() == other.getVersion()
            && getDeleted() == other.getDeleted();
    }

    @Override
    public int hashCode() {
        return Objects.hash(getPluginid(), getFqcn(), getJar(), getPluginusage(), getVersion(), getDeleted());
    }
}
