/*
 * Owns one MIDlet suite's run inside an Android activity and hands its pieces to the rest of the
 * bridge. initMIDletSuite builds the preferences, descriptor, screen, device and display in that
 * order, then creates and starts the MIDlet. pause, resume and destroy pass the activity's life
 * cycle on to the MIDlet, while mStarted and mPaused keep each step from running twice or before a
 * start. The latest manager sits in a static field that MIDletScreen, UIUtils and CrashReporter
 * reach through getInstance.
 */
package com.lannonia.droidbridge.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.view.View;

import com.lannonia.droidbridge.app.ui.MIDletScreen;
import com.lannonia.droidbridge.common.JadPropertiesManager;
import com.lannonia.droidbridge.common.MIDletPreferencesPropertiesLoader;
import com.lannonia.droidbridge.common.MIDletResourcesManager;
import com.lannonia.droidbridge.device.DeviceDisplay;
import com.lannonia.droidbridge.device.android.AndroidDevice;
import com.lannonia.droidbridge.device.interfaces.DisplayAccess;
import com.lannonia.droidbridge.device.interfaces.DroidContext;
import com.lannonia.droidbridge.device.interfaces.FontManager;
import com.lannonia.droidbridge.device.ui.InputMethod;
import com.lannonia.droidbridge.util.log.Logger;

import java.io.InputStream;
import java.util.Properties;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Runs one MIDlet suite inside an activity: preferences, screen, device, display and the MIDlet
 * named by the descriptor's MIDlet-1 entry.
 */
public class MIDLetManager implements DroidContext {

    private static final String TAG = "MIDLetManager";

    /**
     * Replaced by every createMIDLetManager call. Until the first call, getInstance returns null
     * and getResourceAsStream returns null.
     */
    private static MIDLetManager sInstance;

    private Activity mActivity;
    private MIDletPreferences mPreferences;
    private MIDletScreen mScreen;
    private AndroidDevice mDevice;
    private Display mDisplay;
    private MIDlet mMIDlet;
    private boolean mStarted;
    private boolean mPaused;

    private MIDLetManager(Activity activity) {
        mActivity = activity;
    }

    public static MIDLetManager createMIDLetManager(Activity activity) {
        sInstance = new MIDLetManager(activity);
        return sInstance;
    }

    public static MIDLetManager getInstance() {
        return sInstance;
    }

    /**
     * obtainingClass is not used; the name is looked up only in the assets, through
     * MIDletResourcesManager.
     */
    public static InputStream getResourceAsStream(Class<?> obtainingClass, String name) {
        MIDLetManager manager = sInstance;
        if (manager == null)
            return null;
        return MIDletResourcesManager.getInstance().open(manager.mActivity.getAssets(), name);
    }

    /**
     * Loads the preferences and the descriptor, builds the screen and starts the MIDlet. Returns
     * false when the suite cannot start.
     */
    public boolean initMIDletSuite(Intent intent) {
        try {
            // The preferences come first because the MIDletScreen constructor reads them through
            // getMIDletPreferences.
            mPreferences = new MIDletPreferences(this);
            Properties external = MIDletPreferencesPropertiesLoader.getExternalProperties();
            if (external != null)
                mPreferences.loadFromProperties(external);
            else
                mPreferences.loadFromSharedPreferences();

            JadPropertiesManager jad = JadPropertiesManager.getInstance();
            // load reads the descriptor only once per process, so a second suite start in the same
            // process keeps the first descriptor.
            jad.load(mActivity);

            mScreen = new MIDletScreen(this);
            mDevice = new AndroidDevice(this);
            mDevice.init();
            mDisplay = new Display(this);

            // The class name is whatever follows the last comma, trimmed: "Game, /icon.png,
            // GameMidlet" gives GameMidlet, and a value without a comma is taken whole. A missing
            // entry throws inside the try and ends in false.
            String midlet1 = jad.getProperty("MIDlet-1");
            String className = midlet1.substring(midlet1.lastIndexOf(',') + 1).trim();
            Logger.info(TAG, "starting " + className);
            // The class needs a public no-argument constructor; any failure here is caught below
            // and logged.
            mMIDlet = (MIDlet) Class.forName(className).newInstance();
            mMIDlet.startAppInternal();
            mStarted = true;
            return true;
        } catch (Throwable t) {
            Logger.error(TAG, "cannot start the MIDlet suite", t);
            return false;
        }
    }

    public boolean isMIDletSuiteStarted() {
        return mStarted;
    }

    /**
     * Called by the launcher when the activity goes to the background.
     */
    public void pause() {
        // Nothing happens before a successful start or while already paused, so repeated calls
        // from the activity pause the MIDlet once.
        if (!mStarted || mPaused)
            return;
        mPaused = true;
        mDisplay.getDisplayAccess().notifyVisibilityChanged(false);
        mMIDlet.pauseAppInternal();
    }

    /**
     * Called by the launcher when the activity comes back after pause.
     */
    public void resume() {
        // Only a started, paused suite resumes. The MIDlet is restarted before the display is told
        // it is visible, the reverse of the order in pause.
        if (!mStarted || !mPaused)
            return;
        mPaused = false;
        mMIDlet.startAppInternal();
        mDisplay.getDisplayAccess().notifyVisibilityChanged(true);
    }

    /**
     * Called by the launcher when the activity finishes while the MIDlet runs: the MIDlet ends as
     * MIDP ends it.
     */
    public void destroy() {
        if (!mStarted)
            return;
        // true makes the destroy unconditional. notifyDestroyed then clears mStarted, so later
        // pause, resume or destroy calls do nothing.
        mMIDlet.destroyAppInternal(true);
        notifyDestroyed();
    }

    /**
     * The MIDlet has ended: unless the preferences keep them, finish the activity and end the
     * process, so the next start is a new process.
     */
    public void notifyDestroyed() {
        // Cleared first, so life-cycle calls after the MIDlet has ended do nothing, even when the
        // activity is kept.
        mStarted = false;
        if (mPreferences.getFullExitAfterMIDletDestroy()) {
            mActivity.finish();
            // Ending the process also drops all static state, such as sInstance and the
            // once-loaded descriptor, so the next launch starts from scratch.
            Process.killProcess(Process.myPid());
        }
    }

    public Activity getActivity() {
        return mActivity;
    }

    public Context getApplicationContext() {
        return mActivity.getApplicationContext();
    }

    public MIDletScreen getMIDletScreen() {
        return mScreen;
    }

    public void setMidletContentView(View view) {
        mScreen.setContentView(view);
    }

    public DisplayAccess getDisplayAccess() {
        return mDisplay.getDisplayAccess();
    }

    public Display getDisplay() {
        return mDisplay;
    }

    public DroidContext getDroidContext() {
        return this;
    }

    public AndroidDevice getDevice() {
        return mDevice;
    }

    public MIDletPreferences getMIDletPreferences() {
        return mPreferences;
    }

    public MIDlet getMIDlet() {
        return mMIDlet;
    }

    public DeviceDisplay getDeviceDisplay() {
        return mScreen;
    }

    public FontManager getDeviceFontManager() {
        return null;
    }

    public InputMethod getDeviceInputMethod() {
        return null;
    }
}
