package edu.jalnevan.view_lib.custom_view.line_anime_view;

/**
 * One animated bar of LineAnimeView. Width and distance are set in dip when the line is added with
 * AddLine. Color 0 means the view's background colour.
 */
public class Line {
    private int width = 3;
    private int dis = 4;
    private int duration = 600;
    private int delay = 0;
    private boolean round = true;
    private int color = 0;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getDis() {
        return dis;
    }

    public void setDis(int dis) {
        this.dis = dis;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * Must not be 0: the animation divides by it.
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public boolean isRound() {
        return round;
    }

    public void setRound(boolean round) {
        this.round = round;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
