package sygr.pots.extensions;

import java.util.ArrayList;

/**
* PluginData - Input and output of a plug-in run.
* 
* An instance of this class is handed to PluginInterface.execute. The
* input is the Pot, Ball, further Pots and the Pot type attributes the
* rule works on; the plug-in changes the Pots in place and returns new
* Pots, new Balls, update commands and extras in the lists.
*
*/
public class PluginData {

    // Plug-in usage of the run, e.g. PURULE or PUPOTINIT
    public String plugintype = "";

    // Id of the plug-in
    public String pluginid = "";

    // Processing type of the run
    public int proctype = 0;

    // Input: main Pot, Ball, multi and context Pots, fixed attributes of the Pot type
    public Pot mainpot = null;
    public Ball ball = null;
    public ArrayList<Pot> multipots = new ArrayList<>();
    public ArrayList<Pot> contextpots = new ArrayList<>();
    public Attr pottypefixed = new Attr();

    // Output: new Pots, new Balls, update commands and extras
    public ArrayList<Pot> newPots = new ArrayList<>();
    public ArrayList<NewBall> newBalls = new ArrayList<>();
    public ArrayList<UpdateCommand> commands = new ArrayList<>();
    public ArrayList<PluginExtra> extras = new ArrayList<>();
}
