package sygr.pots.extensions;

import java.io.Serializable;

/**
* UpdateCommand - An update command gathered while rules run.
* 
* Rule processing collects instances of this class in its command list
* (also handed to plug-ins in PluginData). Nothing in the program reads
* a member of a command yet, so the class carries no data.
*
*/
public class UpdateCommand implements Serializable {

    private static final long serialVersionUID = 1L;
}
