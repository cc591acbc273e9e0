/*
 * Base class for screens the MIDlet draws itself. The constructor gets a canvas peer from the
 * device's UI factory, and repaint requests go to that peer. Display calls paint, the notify
 * methods and the key and pointer hooks, whose defaults do nothing; pointer and repeat
 * capabilities come from the device.
 */
package javax.microedition.lcdui;

import com.lannonia.droidbridge.app.MIDLetManager;
import com.lannonia.droidbridge.device.CanvasUI;

/**
 * A displayable the MIDlet paints itself and that gets key and pointer events.
 */
public abstract class Canvas extends Displayable {

    /**
     * Game action values; these are not key codes and can overlap with them.
     */
    public static final int UP = 1;
    public static final int DOWN = 6;
    public static final int LEFT = 2;
    public static final int RIGHT = 5;
    public static final int FIRE = 8;

    /**
     * Digit key codes are the characters' codes, so '2' is 50.
     */
    public static final int KEY_NUM2 = 50;
    public static final int KEY_NUM4 = 52;
    public static final int KEY_NUM5 = 53;
    public static final int KEY_NUM6 = 54;
    public static final int KEY_NUM8 = 56;

    /** The D-pad's codes, beside the soft keys -6 and -7. */
    private static final int KEY_UP = -1;
    private static final int KEY_DOWN = -2;
    private static final int KEY_LEFT = -3;
    private static final int KEY_RIGHT = -4;
    private static final int KEY_FIRE = -5;

    /**
     * Set by the MIDlet; Display's access reads it and reports false whenever the current
     * displayable is not a canvas.
     */
    private boolean fullScreenMode;

    protected Canvas() {
        ui = MIDLetManager.getInstance().getDevice().getUIFactory().createCanvasUI(this);
    }

    /**
     * The D-pad codes and the digits 2, 4, 5, 6, 8 give UP, LEFT, FIRE, RIGHT, DOWN; other keys
     * have no game action (0).
     */
    public int getGameAction(int keyCode) {
        // Example: keyCode 52 (digit 4) and -3 both give LEFT, which is 2; a soft key such as -6
        // reaches default and gives 0.
        switch (keyCode) {
            case KEY_UP:
            case KEY_NUM2:
                return UP;
            case KEY_DOWN:
            case KEY_NUM8:
                return DOWN;
            case KEY_LEFT:
            case KEY_NUM4:
                return LEFT;
            case KEY_RIGHT:
            case KEY_NUM6:
                return RIGHT;
            case KEY_FIRE:
            case KEY_NUM5:
                return FIRE;
            default:
                return 0;
        }
    }

    /**
     * The cast holds because the constructor installs a CanvasUI peer.
     */
    public final void repaint() {
        ((CanvasUI) ui).repaint();
    }

    public final void serviceRepaints() {
        ((CanvasUI) ui).serviceRepaints();
    }

    public void setFullScreenMode(boolean mode) {
        fullScreenMode = mode;
    }

    /**
     * Package-private, so only code in this package such as Display's access reads it.
     */
    boolean isFullScreenMode() {
        return fullScreenMode;
    }

    public boolean hasPointerEvents() {
        return MIDLetManager.getInstance().getDevice().hasPointerEvents();
    }

    public boolean hasPointerMotionEvents() {
        return MIDLetManager.getInstance().getDevice().hasPointerMotionEvents();
    }

    public boolean hasRepeatEvents() {
        return MIDLetManager.getInstance().getDevice().hasRepeatEvents();
    }

    protected abstract void paint(Graphics g);

    protected void showNotify() {
    }

    protected void hideNotify() {
    }

    protected void keyPressed(int keyCode) {
    }

    protected void keyRepeated(int keyCode) {
    }

    protected void keyReleased(int keyCode) {
    }

    protected void pointerPressed(int x, int y) {
    }

    protected void pointerReleased(int x, int y) {
    }

    protected void pointerDragged(int x, int y) {
    }
}
