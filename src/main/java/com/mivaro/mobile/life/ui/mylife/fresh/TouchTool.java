package com.mivaro.mobile.life.ui.mylife.fresh;

/**
 * Maps a vertical drag onto the header background's new bottom edge, damped so the background
 * stretches slower than the finger moves, and no further than endY.
 */
public class TouchTool {
    /** The background moves 1 px for every 2.5 px of drag. */
    private static final float DAMPING = 2.5f;

    private int startY;
    private int endY;

    /**
     * Only the y values are used: the drag is vertical.
     */
    public TouchTool(int startX, int startY, int endX, int endY) {
        this.startY = startY;
        this.endY = endY;
    }

    public int getScrollY(float dy) {
        return Math.min((int) (startY + dy / DAMPING), endY);
    }
}
