/*
 * Holds commands in a vector guarded by its own lock and tells the Display only after a real
 * addition or removal, so menus refresh when something changed. Titles reach the activity only
 * while this displayable is current. Width and height come from the running manager's MIDlet
 * screen, and subclasses set ui in their constructors.
 */
package javax.microedition.lcdui;

import com.lannonia.droidbridge.app.MIDLetManager;
import com.lannonia.droidbridge.device.interfaces.DisplayableUI;

import java.util.Vector;

/**
 * An object that can be shown on the Display, with its commands, listener and title. Its
 * Android peer comes from the device's UIFactory.
 */
public abstract class Displayable {

    protected DisplayableUI ui;

    private Vector<Command> commands = new Vector<Command>();
    private CommandListener listener;
    private String title;

    protected Displayable() {
    }

    public DisplayableUI getUi() {
        return ui;
    }

    public void addCommand(Command cmd) {
        synchronized (commands) {
            // Adding a command that is already present changes nothing and sends no notification.
            if (commands.contains(cmd))
                return;
            commands.add(cmd);
        }
        // Sent after the lock is released, so the Display's work never runs while commands is
        // locked.
        notifyCommandsChanged();
    }

    public void removeCommand(Command cmd) {
        synchronized (commands) {
            if (!commands.remove(cmd))
                return;
        }
        notifyCommandsChanged();
    }

    private void notifyCommandsChanged() {
        Display display = Display.getInstance();
        // Before any Display exists, changes are only recorded.
        if (display != null)
            display.notifyCommandsChanged(this);
    }

    public Vector<Command> getCommands() {
        synchronized (commands) {
            // A copy, so callers can iterate while other threads change the commands.
            return new Vector<Command>(commands);
        }
    }

    public void setCommandListener(CommandListener l) {
        listener = l;
    }

    public CommandListener getCommandListener() {
        return listener;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String s) {
        title = s;
        Display display = Display.getInstance();
        // A displayable that is not yet current gets its title shown later, when setCurrent runs.
        if (display != null && display.getCurrent() == this)
            display.getDisplayAccess().notifyTitleChanged(this, s);
    }

    public int getWidth() {
        return MIDLetManager.getInstance().getMIDletScreen().getWidth();
    }

    public int getHeight() {
        return MIDLetManager.getInstance().getMIDletScreen().getHeight();
    }

    protected void sizeChanged(int w, int h) {
    }
}
