package javax.microedition.midlet;

import com.lannonia.droidbridge.app.MIDLetManager;
import com.lannonia.droidbridge.common.JadPropertiesManager;

/**
 * A MIDP application. The runtime creates it from the descriptor's MIDlet-1 entry and calls its
 * life-cycle methods.
 */
public abstract class MIDlet {

    protected MIDlet() {
    }

    protected abstract void startApp();

    protected abstract void pauseApp();

    protected abstract void destroyApp(boolean unconditional);

    /**
     * The suite's property: registered-before properties, the descriptor, registered-after ones.
     */
    public final String getAppProperty(String key) {
        return JadPropertiesManager.getInstance().getProperty(key);
    }

    /**
     * The MIDlet has ended; the runtime finishes the activity and the process unless the
     * preferences keep them.
     */
    public final void notifyDestroyed() {
        MIDLetManager.getInstance().notifyDestroyed();
    }

    /** Called by the runtime when the suite starts or comes back from pause. */
    public final void startAppInternal() {
        startApp();
    }

    /** Called by the runtime when the activity goes to the background. */
    public final void pauseAppInternal() {
        pauseApp();
    }

    /** Called by the runtime when the activity finishes while the MIDlet runs. */
    public final void destroyAppInternal(boolean unconditional) {
        destroyApp(unconditional);
    }
}
