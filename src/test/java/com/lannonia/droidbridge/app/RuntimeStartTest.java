/*
 * Tests the runtime's start path as building DropplingsActivity triggers it: asset lookup order,
 * property precedence, preferences from SharedPreferences or from Properties, a MIDlet class that
 * cannot load, and the crash report dialog. Each test resets the runtime and sets DroidBridge's
 * static configuration before start builds the activity, then queries MIDLetManager and the
 * activity.
 */
package com.lannonia.droidbridge.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.lannonia.droidbridge.crashreporter.CrashReporter;
import com.minotra.dropplings.DropplingsActivity;
import com.minotra.dropplings.MidpTestRunner;
import com.minotra.dropplings.TestReset;

import java.io.InputStream;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The runtime's start path: descriptor and registered properties, preferences, resource lookup,
 * a start that fails, and crash reports.
 */
@RunWith(MidpTestRunner.class)
public class RuntimeStartTest {

    @Before
    public void setUp() throws Exception {
        TestReset.reset();
    }

    /**
     * Runs the full activity lifecycle through setup, which is what starts the MIDlet suite.
     */
    private Activity start() {
        return Robolectric.buildActivity(DropplingsActivity.class).setup().get();
    }

    /**
     * Closes the stream even when reading fails.
     */
    private static byte[] read(InputStream in) throws Exception {
        try {
            return in.readAllBytes();
        } finally {
            in.close();
        }
    }

    @Test
    public void resourcesComeFromPathsBeforeThenResThenAfter() throws Exception {
        Activity activity = start();
        // A path added after the res folder does not hide res, so g.csr still comes from res.
        DroidBridge.addResourcesAssetsPathAfter("languages/fr");
        assertArrayEquals(read(activity.getAssets().open("res/g.csr")),
                read(DroidBridge.getResourceAsStream(getClass(), "/g.csr")));
        // A path added before res takes priority for any file it holds.
        DroidBridge.addResourcesAssetsPathBefore("languages/de");
        assertArrayEquals(read(activity.getAssets().open("languages/de/g.csr")),
                read(DroidBridge.getResourceAsStream(getClass(), "/g.csr")));
        // not in languages/de: found under res
        assertArrayEquals(read(activity.getAssets().open("res/l.png")),
                read(MIDLetManager.getResourceAsStream(getClass(), "l.png")));
        // A missing resource gives null rather than an exception.
        assertNull(MIDLetManager.getResourceAsStream(getClass(), "/missing.png"));
    }

    @Test
    public void registeredPropertiesComeBeforeAndAfterTheDescriptor() {
        Properties before = new Properties();
        before.setProperty("MIDlet-Name", "Before");
        Properties after = new Properties();
        after.setProperty("MIDlet-Name", "After");
        after.setProperty("MIDlet-Vendor", "After");
        after.setProperty("Only-After", "yes");
        DroidBridge.registerPropertiesBefore(before);
        DroidBridge.registerPropertiesAfter(after);
        start();
        MIDLetManager manager = MIDLetManager.getInstance();
        // The before set wins over the descriptor for MIDlet-Name.
        assertEquals("Before", manager.getMIDlet().getAppProperty("MIDlet-Name"));
        // The descriptor's value wins over the after set, which also defines MIDlet-Vendor.
        assertEquals("Minotra", manager.getMIDlet().getAppProperty("MIDlet-Vendor"));
        // A key found only in the after set is still visible, and a key found nowhere gives null.
        assertEquals("yes", manager.getMIDlet().getAppProperty("Only-After"));
        assertNull(manager.getMIDlet().getAppProperty("Nowhere"));
    }

    @Test
    public void preferencesComeFromSharedPreferencesByDefault() {
        Activity activity = start();
        MIDletPreferences prefs = MIDLetManager.getInstance().getMIDletPreferences();
        // With no preferences given, the defaults apply: 240 wide, 320 high, on-screen controls
        // shown. The version key is also written to the activity's shared preferences.
        assertEquals(240, prefs.getDisplayWidth());
        assertTrue(prefs.getShowOnScreenControls());
        assertEquals(MIDletPreferences.DB_PREFS_VERSION,
                activity.getPreferences(Context.MODE_PRIVATE).getInt(MIDletPreferences.VERSION_KEY, 0));
        assertEquals(320, MIDLetManager.getInstance().getMIDletScreen().getHeight());
    }

    @Test
    public void preferencesFromPropertiesReplaceSharedPreferences() {
        Properties props = new Properties();
        props.setProperty(MIDletPreferences.WIDTH_KEY, "176");
        // A value that does not parse as a number falls back to the default height, as checked
        // below.
        props.setProperty(MIDletPreferences.HEIGHT_KEY, "x");
        props.setProperty(MIDletPreferences.SHOW_ON_SCREEN_CONTROLS_KEY, "false");
        DroidBridge.setMIDletPreferences(props);
        Activity activity = start();
        MIDletPreferences prefs = MIDLetManager.getInstance().getMIDletPreferences();
        assertEquals(176, MIDLetManager.getInstance().getMIDletScreen().getWidth());
        // malformed: the default
        assertEquals(MIDletPreferences.DEFAULT_MIDLET_HEIGHT, prefs.getDisplayHeight());
        assertFalse(prefs.getShowOnScreenControls());
        // No version key is written, which shows shared preferences were not used at all.
        assertFalse(activity.getPreferences(Context.MODE_PRIVATE).contains(MIDletPreferences.VERSION_KEY));
    }

    @Test
    public void useMaxDisplaySizeTakesTheMIDletArea() {
        Properties props = new Properties();
        props.setProperty(MIDletPreferences.USE_MAX_SIZE_KEY, "true");
        DroidBridge.setMIDletPreferences(props);
        Activity activity = start();
        int contentWidth = activity.findViewById(android.R.id.content).getWidth();
        // With maximum size on, the MIDlet screen is exactly as wide as the activity's content
        // view.
        assertEquals(contentWidth, MIDLetManager.getInstance().getMIDletScreen().getWidth());
    }

    @Test
    public void aStartThatFailsFinishesTheActivity() {
        Properties props = new Properties();
        // The class named here cannot be loaded, so the suite fails to start and the activity
        // finishes itself.
        props.setProperty("MIDlet-1", "Nothing, , NoSuchMIDlet");
        DroidBridge.registerPropertiesBefore(props);
        Activity activity = start();
        assertFalse(DroidBridge.isMIDletSuiteStarted());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void crashReportsTellTheUserUnlessDisabled() {
        start();
        CrashReporter.crashReport(new IllegalStateException("boom"));
        // The dialog appears only after the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Clears the recorded dialog so that the null check below sees only what the second start
        // produces.
        ShadowDialog.reset();
        Properties props = new Properties();
        props.setProperty(MIDletPreferences.DISABLE_CRASH_REPORTER_KEY, "true");
        DroidBridge.setMIDletPreferences(props);
        // A second activity is started with the crash reporter disabled, and no reset happens in
        // between.
        start();
        CrashReporter.crashReport(new IllegalStateException("boom"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
