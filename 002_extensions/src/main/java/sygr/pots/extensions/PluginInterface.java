package sygr.pots.extensions;

import java.util.ArrayList;

/**
* PluginInterface - Interface for plugins.
* 
* This interface allows running custom plug-ins
*
*/

public interface PluginInterface {
    /**
     * Nothing is returned, so a plug-in reports back through plugindata or utils.
     */
    public abstract void execute(PluginData plugindata, PluginUtilInterface utils);

    /**
     * Called when business parameters or pot types changed (changes holds
     * CONFIGCHANGEBUSINESSPARAM and/or CONFIGCHANGEPOTTYPE). Does nothing unless the plug-in
     * overrides it.
     */
    public default void reloadConfig(ArrayList<String> changes, PluginUtilInterface utils) {
    }
}
