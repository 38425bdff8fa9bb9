package sygr.pots.app.model.trans;

import java.io.Serializable;

/**
* RuleAtomicExpressionCut - An atomic rule expression cut in three
*
* An instance of this class holds the part left of the operator, the operator
* and the part right of it, e.g. "x", ">" and "3" for "x > 3".
*
*/
public class RuleAtomicExpressionCut implements Serializable {

    // Part left of the operator
    private String left = "";
    // The operator
    private String middle = "";
    // Part right of the operator
    private String right = "";

    // Getters and setters

    public String getLeft() {
        if (left == null) return ""; else return left;
    }
    public void setLeft(String s) {
        if (s == null) left = ""; else left = s;
    }

    public String getMiddle() {
        if (middle == null) return ""; else return middle;
    }
    public void setMiddle(String s) {
        if (s == null) middle = ""; else middle = s;
    }

    public String getRight() {
        if (right == null) return ""; else return right;
    }
    public void setRight(String s) {
        if (s == null) right = ""; else right = s;
    }
}
