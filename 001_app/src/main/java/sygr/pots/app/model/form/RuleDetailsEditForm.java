package sygr.pots.app.model.form;

import java.io.Serializable;
import java.util.ArrayList;

/**
* RuleDetailsEditForm - Details form of a rule.
* 
* An instance of this class holds the main data of the rule being edited and the rows
* of its variables, externs, alerts and steps.
*
*/
public class RuleDetailsEditForm implements Serializable {

    private RuleMainEditForm main = new RuleMainEditForm();
    private ArrayList<RuleVariablesListForm> variables = new ArrayList<>();
    private ArrayList<RuleExternsListForm> externs = new ArrayList<>();
    private ArrayList<RuleAlertsListForm> alerts = new ArrayList<>();
    private ArrayList<RuleStepsListForm> steps = new ArrayList<>();

    // Getters and setters

    public RuleMainEditForm getMain() {
        if (main == null) main = new RuleMainEditForm();
        return main;
    }
    public void setMain(RuleMainEditForm o) {
        if (o == null) main = new RuleMainEditForm(); else main = o;
    }

    public ArrayList<RuleVariablesListForm> getVariables() {
        // The live list is returned, so the callers (and Spring's list binding) change it in place.
        if (variables == null) variables = new ArrayList<>();
        return variables;
    }
    public void setVariables(ArrayList<RuleVariablesListForm> l) {
        if (l == null) variables = new ArrayList<>(); else variables = l;
    }

    public ArrayList<RuleExternsListForm> getExterns() {
        // The live list is returned, so the callers (and Spring's list binding) change it in place.
        if (externs == null) externs = new ArrayList<>();
        return externs;
    }
    public void setExterns(ArrayList<RuleExternsListForm> l) {
        if (l == null) externs = new ArrayList<>(); else externs = l;
    }

    public ArrayList<RuleAlertsListForm> getAlerts() {
        // The live list is returned, so the callers (and Spring's list binding) change it in place.
        if (alerts == null) alerts = new ArrayList<>();
        return alerts;
    }
    public void setAlerts(ArrayList<RuleAlertsListForm> l) {
        if (l == null) alerts = new ArrayList<>(); else alerts = l;
    }

    public ArrayList<RuleStepsListForm> getSteps() {
        // The live list is returned, so the callers (and Spring's list binding) change it in place.
        if (steps == null) steps = new ArrayList<>();
        return steps;
    }
    public void setSteps(ArrayList<RuleStepsListForm> l) {
        if (l == null) steps = new ArrayList<>(); else steps = l;
    }
}
