/*
 * An interface for driving an MIDP display from the Android side. It declares calls that push
 * events in (repaints, commands, pointer and key input, size, orientation, visibility, layout
 * passes, title changes and alert dismissal), calls that read state (the current displayable, the
 * display, its commands, full-screen mode and an off-screen canvas image with its graphics), and
 * `setCurrent` and `clean`. It has no code of its own, so call order and threading are set by its
 * implementations.
 */
package com.lannonia.droidbridge.device.interfaces;

import com.lannonia.droidbridge.device.android.AndroidDisplayGraphics;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;

public interface DisplayAccess
{
    void dispatchRepaint();
    void dispatchCommand(int commandIndex);
    void dispatchCommand(Command command, Displayable displayable);
    void dispatchCommand(Command command);
    void dispatchDefaultItemCommand(Item item);
    void notifyDisplaySizeAndOrientation(int width, int height, boolean isLandscape);
    void notifyVisibilityChanged(boolean visible);
    void notifyLayoutPass();
    Displayable getCurrent();
    Display getDisplay();
    void pointerPressed(int x, int y);
    void pointerDragged(int x, int y);
    void pointerReleased(int x, int y);
    Image getCanvasOffScreenImage();
    AndroidDisplayGraphics getCanvasOffScreenImageGraphics();
    public void keyPressed(int keyCode);
    public void keyRepeated(int keyCode);
    public void keyReleased(int keyCode);
    public void repaint();
    public void serviceRepaints();
    Vector<Command> getCommands();
    void notifyTitleChanged(Displayable displayable, String title);
    void setCurrent(Displayable nextDisplayable);
    void notifyAlertDismissed(final Alert alert);
    boolean isFullScreenMode();
    void clean();
}
