/*
 * SampleConverter - the message-converter part of the sample plug-in, outside code of the application.
 *
 * It is packed into sampleplugin.jar beside SamplePlugin, registered on the plug-in pages (class
 * sygr.pots.sample.SampleConverter, jar sampleplugin.jar, usage message converter) and as message
 * converter of a catcher. The catcher hands it the message as the extra MESSAGE (value0 the body,
 * value2 the message id). Each line of the body "type;matchkey;matchval;status" becomes a ball of
 * that type and match with the ball attribute "status" (the one the rule part copies onto the pot);
 * a line "POT;pottype;matchkey;matchval" becomes a new pot of that type and first match. Other
 * lines are logged and skipped.
 */
package sygr.pots.sample;

import sygr.pots.extensions.Attr;
import sygr.pots.extensions.NewBall;
import sygr.pots.extensions.PluginData;
import sygr.pots.extensions.PluginExtra;
import sygr.pots.extensions.PluginInterface;
import sygr.pots.extensions.PluginUtilInterface;
import sygr.pots.extensions.Pot;

public class SampleConverter implements PluginInterface {

    // The ball attribute that is set
    public static final String BALLNODE = "status";

    public void execute(PluginData plugindata, PluginUtilInterface utils) {
        if (plugindata == null || utils == null) return;
        for (PluginExtra extra : plugindata.extras) {
            if (!extra.getExtra().equals("MESSAGE")) continue;
            for (String line : extra.getValue0().split("\\R")) {
                String[] f = line.trim().split(";", -1);
                if (f.length == 4 && f[0].equals("POT")) {
                    Pot pot = new Pot();
                    pot.setType(f[1]);
                    pot.setMatchkey0(f[2]);
                    pot.setMatchval0(f[3]);
                    plugindata.newPots.add(pot);
                } else if (f.length == 4) {
                    NewBall nb = new NewBall();
                    nb.getBall().setType(f[0]);
                    nb.getBall().setMatchkey(f[1]);
                    nb.getBall().setMatchval(f[2]);
                    Attr status = new Attr();
                    status.setValue(f[3]);
                    nb.getBall().getAttr().getNodes().put(BALLNODE, status);
                    plugindata.newBalls.add(nb);
                } else if (!line.trim().equals("")) {
                    utils.log("SampleConverter: message " + extra.getValue2() + ": line not understood: " + line);
                }
            }
        }
    }
}
