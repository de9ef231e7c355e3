package com.torvovo.control;

/**
 * The keys a task wants held this tick; InputController pushes them onto the key bindings.
 */
public final class ControlState {
    public boolean forward;
    public boolean back;
    public boolean left;
    public boolean right;
    public boolean jump;
    public boolean sprint;
    public boolean sneak;
    public boolean attack;
    public boolean use;

    /**
     * Releases all nine keys. A key field added above must also be cleared here.
     */
    public void clear() {
        forward = false;
        back = false;
        left = false;
        right = false;
        jump = false;
        sprint = false;
        sneak = false;
        attack = false;
        use = false;
    }
}
