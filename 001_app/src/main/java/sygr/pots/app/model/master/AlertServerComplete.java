package sygr.pots.app.model.master;

import java.io.Serializable;
import java.util.ArrayList;

import sygr.pots.app.model.config.ConfigGeneral;

/**
* AlertServerComplete - Introduces an alert server with its parameters
*
* An instance of this class holds one alert server: its header and its
* parameters (HOSTNAME, PORT, USER, PASSWORD, SENDER, CHARSET, SUBJECT).
* It is no table of its own.
*/
public class AlertServerComplete implements Serializable {

    // Header of the server
    private AlertServer header = new AlertServer();
    // Parameters of the server
    private ArrayList<ConfigGeneral> parameters = new ArrayList<ConfigGeneral>();

    // Getters and setters

    public AlertServer getHeader() {
        if (header == null) header = new AlertServer();
        return header;
    }
    public void setHeader(AlertServer o) {
        if (o == null) header = new AlertServer(); else header = o;
    }

    public ArrayList<ConfigGeneral> getParameters() {
        if (parameters == null) parameters = new ArrayList<ConfigGeneral>();
        return parameters;
    }
    public void setParameters(ArrayList<ConfigGeneral> l) {
        if (l == null) parameters = new ArrayList<ConfigGeneral>(); else parameters = l;
    }
}
