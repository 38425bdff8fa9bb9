package sygr.pots.app.model.master;

import java.io.Serializable;
import java.util.ArrayList;

/**
* Rule - Introduces a complete rule
*
* An instance of this class holds one rule with all its parts: the main
* part and the lists of variables, external calls, alerts and steps. It is
* no table of its own; its parts are stored in rulemain, rulevariables,
* ruleexterns, rulealerts and rulesteps, and it travels as JSON in the
* download file.
*/
public class Rule implements Serializable {

    // Main part
    private RuleMain main = new RuleMain();
    // Variables
    private ArrayList<RuleVariable> variables = new ArrayList<RuleVariable>();
    // External calls
    private ArrayList<RuleExtern> externs = new ArrayList<RuleExtern>();
    // Alerts
    private ArrayList<RuleAlert> alerts = new ArrayList<RuleAlert>();
    // Steps
    private ArrayList<RuleStep> steps = new ArrayList<RuleStep>();

    // Getters and setters

    public RuleMain getMain() {
        if (main == null) main = new RuleMain();
        return main;
    }
    public void setMain(RuleMain o) {
        if (o == null) main = new RuleMain(); else main = o;
    }

    public ArrayList<RuleVariable> getVariables() {
        if (variables == null) variables = new ArrayList<RuleVariable>();
        return variables;
    }
    public void setVariables(ArrayList<RuleVariable> l) {
        if (l == null) variables = new ArrayList<RuleVariable>(); else variables = l;
    }

    public ArrayList<RuleExtern> getExterns() {
        if (externs == null) externs = new ArrayList<RuleExtern>();
        return externs;
    }
    public void setExterns(ArrayList<RuleExtern> l) {
        if (l == null) externs = new ArrayList<RuleExtern>(); else externs = l;
    }

    public ArrayList<RuleAlert> getAlerts() {
        if (alerts == null) alerts = new ArrayList<RuleAlert>();
        return alerts;
    }
    public void setAlerts(ArrayList<RuleAlert> l) {
        if (l == null) alerts = new ArrayList<RuleAlert>(); else alerts = l;
    }

    public ArrayList<RuleStep> getSteps() {
        if (steps == null) steps = new ArrayList<RuleStep>();
        return steps;
    }
    public void setSteps(ArrayList<RuleStep> l) {
        if (l == null) steps = new ArrayList<RuleStep>(); else steps = l;
    }

    // Add one part

    public void addVariable(RuleVariable o) {
        getVariables().add(o);
    }

    public void addExtern(RuleExtern o) {
        getExterns().add(o);
    }

    public void addAlert(RuleAlert o) {
        getAlerts().add(o);
    }

    public void addStep(RuleStep o) {
        getSteps().add(o);
    }
}
