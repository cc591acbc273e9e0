import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lannonia.droidbridge.app.DroidBridge;
import com.minotra.dropplings.DropplingsActivity;
import com.minotra.dropplings.MidpTestRunner;
import com.minotra.dropplings.TestReset;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * The start: DropplingsActivity runs the suite, the game loads its assets and reaches the sound
 * prompt, in English, in German and on a 480x854 screen.
 */
@RunWith(MidpTestRunner.class)
public class GameStartTest {

    @Before
    public void setUp() throws Exception {
        TestReset.reset();
        Robolectric.buildActivity(DropplingsActivity.class).setup();
    }

    /** Lets the game thread run in real time while the main looper follows. */
    static void runFor(long millis) throws InterruptedException {
        for (long done = 0; done < millis; done += 10) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    static void runUntilState(int state) throws InterruptedException {
        for (int i = 0; i < 1000 && GameMidlet.menu.gameState != state; i++)
            runFor(10);
        assertEquals(state, GameMidlet.menu.gameState);
    }

    @Test
    public void startShowsSplashThenSoundPrompt() throws Exception {
        assertTrue(DroidBridge.isMIDletSuiteStarted());
        runUntilState(2);
        runUntilState(3);
        assertEquals("Enable sounds?", GameCanvas.strings.getString("ENABLE_SOUNDS"));
        assertEquals(240, GameMidlet.menu.getWidth());
        assertEquals(320, GameMidlet.menu.getHeight());
        assertEquals(14, GameCanvas.font.getHeight());
    }

    @Test
    @Config(qualifiers = "de")
    public void germanLocaleReadsGermanStrings() throws Exception {
        assertEquals("Töne einschalten?", GameCanvas.strings.getString("ENABLE_SOUNDS"));
        assertEquals("JA", GameCanvas.strings.getString("YES"));
    }

    @Test
    public void missingStringIsNull() {
        assertNull(GameCanvas.strings.getString("NO_SUCH_KEY"));
        assertNull(GameCanvas.strings.getString("NO_SUCH_KEY"));
    }

    @Test
    @Config(qualifiers = "w480dp-h854dp")
    public void tallScreenRunsAt480x800WithLargeAssets() throws Exception {
        assertEquals(480, GameMidlet.menu.getWidth());
        assertEquals(800, GameMidlet.menu.getHeight());
        assertEquals(26, GameCanvas.font.getHeight());
        runUntilState(3);
    }
}
