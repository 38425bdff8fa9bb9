package sygr.pots.extensions;

import java.io.Serializable;

/**
* NewBall - A Ball created by a plug-in.
* 
* An instance of this class holds a new Ball and how to handle it:
* savetodb saves it, register saves it marked as instant ball, neither
* keeps it in memory only; delay (milliseconds) postpones its processing,
* doinjob schedules it as a job instead of a waiting thread.
*
*/
public class NewBall implements Serializable {

    private static final long serialVersionUID = 1L;

    private Ball ball = new Ball();
    private boolean savetodb = false;
    private boolean register = false;
    // Delay in milliseconds
    private int delay = 0;
    private boolean doinjob = false;

    // Getters and setters

    public Ball getBall() {
        if (ball == null) ball = new Ball();
        return ball;
    }
    public void setBall(Ball s) {
        if (s == null) ball = new Ball(); else ball = s;
    }

    public boolean getSavetodb() {
        return savetodb;
    }
    public void setSavetodb(boolean b) {
        savetodb = b;
    }

    public boolean getRegister() {
        return register;
    }
    public void setRegister(boolean b) {
        register = b;
    }

    public int getDelay() {
        return delay;
    }
    public void setDelay(int i) {
        delay = i;
    }

    public boolean getDoinjob() {
        return doinjob;
    }
    public void setDoinjob(boolean b) {
        doinjob = b;
    }
}
