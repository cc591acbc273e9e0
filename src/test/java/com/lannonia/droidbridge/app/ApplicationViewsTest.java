/*
 * Tests Android views that the application places beside or in place of the MIDlet screen through
 * DroidBridge. Each view is set before the activity is built. setUp resets the runtime, turns on
 * the maximum display size, and registers CanvasMIDlet as the suite's only MIDlet, so the current
 * displayable is a canvas whose height follows the MIDlet area. Tests then read heights and
 * parents from the view tree that results.
 */
package com.lannonia.droidbridge.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannonia.droidbridge.app.ui.MIDletScreen;
import com.minotra.dropplings.DropplingsActivity;
import com.minotra.dropplings.MidpTestRunner;
import com.minotra.dropplings.TestReset;

import java.util.Properties;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The application's own views beside the MIDlet: an external view, a splash view and a view set
 * as the MIDlet's displayable.
 */
@RunWith(MidpTestRunner.class)
public class ApplicationViewsTest {

    /** A MIDlet showing one canvas that fills the MIDlet's area. */
    public static class CanvasMIDlet extends MIDlet {
        /**
         * Shows an empty canvas as soon as the MIDlet starts, so the current displayable is a
         * Canvas sized by the runtime.
         */
        protected void startApp() {
            Display.getDisplay(this).setCurrent(new Canvas() {
                protected void paint(Graphics g) {
                }
            });
        }

        protected void pauseApp() {
        }

        protected void destroyApp(boolean unconditional) {
        }
    }

    @Before
    public void setUp() throws Exception {
        TestReset.reset();
        Properties props = new Properties();
        // With maximum size on, the canvas takes the full MIDlet area, which is what lets heights
        // be compared with the area's height.
        props.setProperty(MIDletPreferences.USE_MAX_SIZE_KEY, "true");
        DroidBridge.setMIDletPreferences(props);
        Properties suite = new Properties();
        // The MIDlet-1 value follows the MIDP form "name, icon, class", here with an empty icon.
        suite.setProperty("MIDlet-1", "Canvas, , " + CanvasMIDlet.class.getName());
        DroidBridge.registerPropertiesBefore(suite);
    }

    /**
     * Places a 50-pixel external view below the MIDlet area when bottom is true, and above it
     * otherwise, then builds the activity. The area is the root's other child: index 0 when the
     * external view is at the bottom, index 1 when it is on top. It checks that the area holds the
     * MIDlet screen and that the canvas is as tall as the area, and returns that height.
     */
    private int canvasHeightWithExternalView(boolean bottom) {
        View external = new View(RuntimeEnvironment.getApplication());
        DroidBridge.setExternalView(external, 50, bottom);
        Robolectric.buildActivity(DropplingsActivity.class).setup();
        ViewGroup root = (ViewGroup) external.getParent();
        View area = root.getChildAt(bottom ? 0 : 1);
        assertSame(area, MIDLetManager.getInstance().getMIDletScreen().getContentView().getParent());
        assertEquals(50, external.getHeight());
        assertEquals(area.getHeight(), Display.getInstance().getCurrent().getHeight());
        return area.getHeight();
    }

    @Test
    public void externalViewBelowOrAboveTakesItsHeightFromTheCanvas() throws Exception {
        // The full height is measured first with no external view. Each later build starts again
        // from reset and setUp, so only the external view differs, and both placements must give
        // fullHeight - 50.
        Robolectric.buildActivity(DropplingsActivity.class).setup();
        int fullHeight = Display.getInstance().getCurrent().getHeight();
        TestReset.reset();
        setUp();
        assertEquals(fullHeight - 50, canvasHeightWithExternalView(true));
        TestReset.reset();
        setUp();
        assertEquals(fullHeight - 50, canvasHeightWithExternalView(false));
    }

    @Test
    public void splashViewShowsUntilTheFirstDisplayable() {
        TextView splash = new TextView(RuntimeEnvironment.getApplication());
        DroidBridge.setSplashView(splash);
        // Only create is called, and the looper is not idled, so the first displayable has not
        // replaced the splash yet.
        ActivityController<DropplingsActivity> controller = Robolectric.buildActivity(DropplingsActivity.class).create();
        MIDletScreen screen = MIDLetManager.getInstance().getMIDletScreen();
        assertSame(splash, screen.getContentView());
        // Running the queued main-looper tasks shows the canvas, which takes the splash's place
        // and detaches it.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(Display.getInstance().getCurrent().getUi().getView(), screen.getContentView());
        assertNull(splash.getParent());
    }

    @Test
    public void anAndroidViewBecomesTheMIDletsContent() {
        Activity activity = Robolectric.buildActivity(DropplingsActivity.class).setup().get();
        TextView view = new TextView(activity);
        DroidBridge.setMIDletDisplayable(view);
        // The new content is in place only after the main looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(view, MIDLetManager.getInstance().getMIDletScreen().getContentView());
    }
}
