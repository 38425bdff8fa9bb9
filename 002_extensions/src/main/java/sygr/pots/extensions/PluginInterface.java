package sygr.pots.extensions;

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
}
