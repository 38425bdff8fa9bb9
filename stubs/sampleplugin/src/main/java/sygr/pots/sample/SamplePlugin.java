/*
 * SamplePlugin - a sample plug-in, outside code of the application.
 *
 * It is built on its own against the plug-in API (002_extensions) into sampleplugin.jar, registered
 * on the plug-in pages (class sygr.pots.sample.SamplePlugin, jar sampleplugin.jar, usage Rule) and
 * loaded by the application like any plug-in. As a rule plug-in it copies the value of the ball
 * attribute "status" into the attribute "laststatus" of the fixed attributes of the pot, and logs
 * what it did through the helper of the application.
 */
package sygr.pots.sample;

import sygr.pots.extensions.PluginData;
import sygr.pots.extensions.PluginInterface;
import sygr.pots.extensions.PluginUtilInterface;

public class SamplePlugin implements PluginInterface {

    // The ball attribute that is read and the pot attribute that is set
    public static final String BALLNODE = "status";
    public static final String POTNODE = "laststatus";

    public void execute(PluginData plugindata, PluginUtilInterface utils) {
        if (plugindata == null || utils == null) return;
        if (plugindata.mainpot == null || plugindata.ball == null) {
            utils.log("SamplePlugin: no pot or no ball, nothing to do");
            return;
        }
        String value = utils.getNodeValue(plugindata.ball.getAttr(), BALLNODE);
        if (value.equals("ERROR")) {
            utils.log("SamplePlugin: ball " + plugindata.ball.getId() + " has no attribute " + BALLNODE);
            return;
        }
        if (utils.setNodeValue(plugindata.mainpot.getFixed(), POTNODE, value))
            utils.log("SamplePlugin: pot " + plugindata.mainpot.getId() + " " + POTNODE + " = " + value + " from ball " + plugindata.ball.getId());
        else
            utils.log("SamplePlugin: pot " + plugindata.mainpot.getId() + " has no attribute " + POTNODE);
    }
}
