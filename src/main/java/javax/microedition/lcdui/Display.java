/*
 * Keeps the current displayable under the Display's lock and leaves Android view work to the UI
 * thread through UIUtils.post. setCurrent swaps the displayable at once, remembers the screen
 * before an alert, and posts the attach, show and hide calls, the menu refresh and the title. The
 * inner Access object routes key, pointer and command events from the Android side to the current
 * canvas or listener. It also paints canvases into one shared off-screen image and picks the
 * displayable that follows a dismissed alert. The visible flag gates showNotify and hideNotify, so
 * a canvas is not told it is shown while the activity is hidden.
 */
package javax.microedition.lcdui;

import android.app.Activity;

import com.lannonia.droidbridge.app.MIDLetManager;
import com.lannonia.droidbridge.common.util.UIUtils;
import com.lannonia.droidbridge.device.android.AndroidDisplayGraphics;
import com.lannonia.droidbridge.device.interfaces.DisplayAccess;

import java.util.Vector;

import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet's display: which displayable is shown, and the way in for the Android side's
 * events, repaints and commands (DisplayAccess).
 */
public class Display {

    private MIDLetManager manager;
    private Displayable current;
    /**
     * The displayable an alert replaced; a dismissal returns to it when no next displayable was
     * given.
     */
    private Displayable beforeAlert;
    /**
     * Set by setCurrent(Alert, Displayable) and cleared on dismissal; it takes precedence over
     * beforeAlert.
     */
    private Displayable alertNext;
    /**
     * Starts true and changes only through notifyVisibilityChanged.
     */
    private boolean visible = true;
    /**
     * Shared by every canvas and made lazily, always together with offScreenGraphics.
     */
    private Image offScreenImage;
    private AndroidDisplayGraphics offScreenGraphics;
    private final Access access = new Access();

    public Display(MIDLetManager manager) {
        this.manager = manager;
    }

    public static Display getDisplay(MIDlet m) {
        return getInstance();
    }

    public static Display getInstance() {
        MIDLetManager manager = MIDLetManager.getInstance();
        // Null when no MIDLetManager exists yet, so callers such as Displayable check for null.
        return manager == null ? null : manager.getDisplay();
    }

    public DisplayAccess getDisplayAccess() {
        return access;
    }

    public Displayable getCurrent() {
        return current;
    }

    /**
     * Shows next: on the UI thread the old canvas is told it is hidden, next's peer view becomes
     * the MIDlet's content and a canvas is told it is shown.
     */
    public void setCurrent(final Displayable next) {
        // A null argument is ignored; this is also how a dismissal ends when neither a next nor a
        // previous displayable is known.
        if (next == null)
            return;
        final Displayable prev;
        synchronized (this) {
            prev = current;
            // Showing the same displayable again does nothing, so a canvas gets no hide and show
            // pair.
            if (prev == next)
                return;
            if (next instanceof Alert) {
                // Read by notifyAlertDismissed; an alert shown over another alert records the
                // first alert here.
                beforeAlert = prev;
            }
            current = next;
        }
        UIUtils.post(new Runnable() {
            public void run() {
                // If another setCurrent ran before this task, that call's own task handles the
                // newer displayable, so this one stops.
                if (current != next)
                    return;
                // Gated on visible; a hidden activity's canvas gets showNotify later from
                // notifyVisibilityChanged instead.
                if (prev instanceof Canvas && visible)
                    ((Canvas) prev).hideNotify();
                next.getUi().attachToAndroidUI();
                if (next instanceof Canvas && visible)
                    ((Canvas) next).showNotify();
                // Done after attaching, because the command list also reads the new peer's
                // selected item.
                refreshCommands();
                access.notifyTitleChanged(next, next.getTitle());
            }
        });
    }

    /**
     * Shows the alert; when it is dismissed, nextDisplayable follows.
     */
    public void setCurrent(Alert alert, Displayable nextDisplayable) {
        // Stored before setCurrent; it is updated even when the alert is already current and
        // setCurrent returns early.
        alertNext = nextDisplayable;
        setCurrent(alert);
    }

    public void notifyCommandsChanged(Displayable d) {
        // A null d always refreshes; a displayable that is not shown needs no menu update.
        if (d != null && d != current)
            return;
        UIUtils.post(new Runnable() {
            public void run() {
                refreshCommands();
            }
        });
    }

    private void refreshCommands() {
        // Makes Android build the activity's options menu again, so it lists the current commands.
        manager.getActivity().invalidateOptionsMenu();
    }

    public boolean vibrate(int duration) {
        // Negative durations throw; any other duration goes to the device, whose result is
        // returned.
        if (duration < 0)
            throw new IllegalArgumentException();
        return manager.getDevice().vibrate(duration);
    }

    private Canvas currentCanvas() {
        // Read once into a local, so the instanceof check and the cast see the same object.
        Displayable d = current;
        return d instanceof Canvas ? (Canvas) d : null;
    }

    private class Access implements DisplayAccess {

        /**
         * Paints the current canvas into the off-screen image and shows it.
         */
        public void dispatchRepaint() {
            Canvas canvas = currentCanvas();
            if (canvas == null)
                return;
            AndroidDisplayGraphics g = getCanvasOffScreenImageGraphics();
            // Drawing runs on the calling thread, holding g's lock so that two repaints on
            // different threads do not interleave reset and paint. invalidate then has Android
            // redraw the view.
            synchronized (g) {
                g.reset();
                canvas.paint(g);
            }
            if (canvas.getUi().getView() != null)
                canvas.getUi().getView().invalidate();
        }

        /** Index into getCommands(), as the options and context menus number them. */
        public void dispatchCommand(int commandIndex) {
            // Example: with displayable commands [Back, Exit] and selected item command [Open],
            // index 2 is Open, which goes to the item's listener.
            dispatchCommand(getCommands().get(commandIndex));
        }

        public void dispatchCommand(Command command, Displayable displayable) {
            CommandListener listener = displayable.getCommandListener();
            if (listener != null)
                listener.commandAction(command, displayable);
        }

        /**
         * A command of the selected item goes to the item's listener, any other to the current
         * displayable's.
         */
        public void dispatchCommand(Command command) {
            Displayable d = current;
            if (d == null)
                return;
            Item item = d.getUi().getSelectedItem();
            // An item command reaches the displayable's listener when the item has no listener.
            if (item != null && item.getCommands().contains(command)
                    && item.getItemCommandListener() != null) {
                item.getItemCommandListener().commandAction(command, item);
                return;
            }
            dispatchCommand(command, d);
        }

        public void dispatchDefaultItemCommand(Item item) {
            Command command = item.getDefaultCommand();
            ItemCommandListener listener = item.getItemCommandListener();
            // Nothing happens unless the item has both a default command and a listener.
            if (command != null && listener != null)
                listener.commandAction(command, item);
        }

        public void notifyDisplaySizeAndOrientation(int width, int height, boolean isLandscape) {
            Canvas canvas = currentCanvas();
            // Only the current canvas hears of size changes.
            if (canvas != null)
                canvas.sizeChanged(width, height);
        }

        public void notifyVisibilityChanged(boolean nowVisible) {
            // Repeated reports of the same state are ignored, so a canvas gets no duplicate
            // showNotify or hideNotify.
            if (visible == nowVisible)
                return;
            visible = nowVisible;
            Canvas canvas = currentCanvas();
            if (canvas != null) {
                if (nowVisible)
                    canvas.showNotify();
                else
                    canvas.hideNotify();
            }
        }

        public void notifyLayoutPass() {
        }

        public Displayable getCurrent() {
            return current;
        }

        public Display getDisplay() {
            return Display.this;
        }

        public void pointerPressed(int x, int y) {
            Canvas canvas = currentCanvas();
            if (canvas != null)
                canvas.pointerPressed(x, y);
        }

        public void pointerDragged(int x, int y) {
            Canvas canvas = currentCanvas();
            if (canvas != null)
                canvas.pointerDragged(x, y);
        }

        public void pointerReleased(int x, int y) {
            Canvas canvas = currentCanvas();
            if (canvas != null)
                canvas.pointerReleased(x, y);
        }

        /**
         * The image canvases paint into, as large as the MIDlet display; made again when the
         * display's size changes.
         */
        public synchronized Image getCanvasOffScreenImage() {
            int w = manager.getMIDletScreen().getWidth();
            int h = manager.getMIDletScreen().getHeight();
            // Example: when the screen goes from 240x320 to 320x240 the width no longer matches,
            // so a new image and graphics bound to it are made.
            if (offScreenImage == null || offScreenImage.getWidth() != w || offScreenImage.getHeight() != h) {
                offScreenImage = Image.createImage(w, h);
                offScreenGraphics = new AndroidDisplayGraphics(offScreenImage);
            }
            return offScreenImage;
        }

        public synchronized AndroidDisplayGraphics getCanvasOffScreenImageGraphics() {
            // Called so that the image is made or resized first; the graphics returned then match
            // the current image.
            getCanvasOffScreenImage();
            return offScreenGraphics;
        }

        public void keyPressed(int keyCode) {
            Canvas canvas = currentCanvas();
            if (canvas != null)
                canvas.keyPressed(keyCode);
        }

        public void keyRepeated(int keyCode) {
            Canvas canvas = currentCanvas();
            if (canvas != null)
                canvas.keyRepeated(keyCode);
        }

        public void keyReleased(int keyCode) {
            Canvas canvas = currentCanvas();
            if (canvas != null)
                canvas.keyReleased(keyCode);
        }

        public void repaint() {
            Canvas canvas = currentCanvas();
            if (canvas != null)
                canvas.repaint();
        }

        public void serviceRepaints() {
            Canvas canvas = currentCanvas();
            if (canvas != null)
                canvas.serviceRepaints();
        }

        /**
         * The current displayable's commands, then those of its selected item.
         */
        public Vector<Command> getCommands() {
            Displayable d = current;
            Vector<Command> commands = new Vector<Command>();
            if (d == null)
                return commands;
            commands.addAll(d.getCommands());
            // The item's commands follow the displayable's, matching the indices
            // dispatchCommand(int) expects.
            Item item = d.getUi().getSelectedItem();
            if (item != null)
                commands.addAll(item.getCommands());
            return commands;
        }

        public void notifyTitleChanged(Displayable displayable, final String title) {
            // The activity is fetched on the calling thread, before the post.
            final Activity activity = manager.getActivity();
            UIUtils.post(new Runnable() {
                public void run() {
                    // A null title leaves the activity's title unchanged.
                    if (title != null)
                        activity.setTitle(title);
                }
            });
        }

        public void setCurrent(Displayable nextDisplayable) {
            Display.this.setCurrent(nextDisplayable);
        }

        /**
         * Moves on to the displayable given with the alert, or back to the one before it.
         */
        public void notifyAlertDismissed(final Alert alert) {
            Displayable next;
            synchronized (Display.this) {
                // Only the current alert may move on; a dismissal that arrives after another
                // screen was shown is ignored.
                if (current != alert)
                    return;
                next = alertNext != null ? alertNext : beforeAlert;
                // Both links are cleared, so the next alert starts without earlier state.
                alertNext = null;
                beforeAlert = null;
            }
            // Called outside the lock; setCurrent takes the lock itself.
            Display.this.setCurrent(next);
        }

        public boolean isFullScreenMode() {
            Canvas canvas = currentCanvas();
            return canvas != null && canvas.isFullScreenMode();
        }

        public void clean() {
            synchronized (Display.this) {
                // The image is made again on the next getCanvasOffScreenImage call.
                current = null;
                offScreenImage = null;
                offScreenGraphics = null;
            }
        }
    }
}
