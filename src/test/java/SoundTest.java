/*
 * Tests sound playback through the game's SoundPlayer and through the MIDP Player API, both backed
 * by Robolectric's shadowed MediaPlayer. setUp records every MediaPlayer as it is created. It also
 * answers each media-info request by finding the track whose resource bytes match the cache file
 * behind that data source, and gives every source a 1000 ms duration. Tests then play sounds,
 * advance the main looper by set amounts with idle, and check player state, volume, track name and
 * the player log. The timings in the tests are measured against that one-second length.
 */
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import com.lannonia.droidbridge.app.MIDLetManager;
import com.minotra.dropplings.DropplingsActivity;
import com.minotra.dropplings.MidpTestRunner;
import com.minotra.dropplings.TestReset;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

/**
 * Sound as GameCanvas drives SoundPlayer, and the MIDP player states. Every sound lasts 1 s; the
 * track a MediaPlayer plays is the resource whose bytes its cache file holds.
 */
@RunWith(MidpTestRunner.class)
public class SoundTest {
    /**
     * Entries line up with the sound indexes the tests pass to play: 0 is the menu music, 1 the
     * win sound, 2 the lost sound, 3 the countdown beep and 4 the countdown end.
     */
    private static final String[] TRACKS = {"/menu1.mid", "/win1.mid", "/lost1.mid", "/countdown1.mid", "/countdown-end1.mid"};
    /**
     * Filled in creation order by the create listener, so the newest player is always the last
     * element.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    /**
     * Filled only when the shadow asks the provider for media info, so a player whose source was
     * never looked up has no entry here.
     */
    private final Map<DataSource, String> tracks = new HashMap<>();
    private SoundPlayer sound;

    @Before
    public void setUp() throws Exception {
        // Must run before the listeners are registered and the activity is built, so that each
        // test starts from a reset runtime.
        TestReset.reset();
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(mp));
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            tracks.put(ds, trackOf(ds));
            // Duration 1000 ms and zero preparation delay, so prepare completes at once. For
            // example, a sound started at time 0 still plays at 900 ms and has stopped by 1100 ms.
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        // Building the activity starts the MIDlet, which is what sets GameMidlet.soundPlayer read
        // on the next line.
        Robolectric.buildActivity(DropplingsActivity.class).setup();
        sound = GameMidlet.soundPlayer;
        GameCanvas.soundOn = true;
    }

    /**
     * Looks for the cache file whose path converts to the same DataSource, then compares its bytes
     * with each track's resource in TRACKS order and returns the first match. It returns null when
     * no cache file matches the source or no track's bytes match the file. IOException is rethrown
     * unchecked because the media-info provider lambda cannot throw checked exceptions.
     */
    private static String trackOf(DataSource ds) {
        try {
            for (File f : MIDLetManager.getInstance().getApplicationContext().getCacheDir().listFiles()) {
                if (DataSource.toDataSource(f.getPath()).equals(ds)) {
                    for (String name : TRACKS) {
                        if (Arrays.equals(Files.readAllBytes(f.toPath()), bytes(name))) {
                            return name;
                        }
                    }
                }
            }
            return null;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static byte[] bytes(String name) throws IOException {
        return MIDLetManager.getResourceAsStream(SoundTest.class, name).readAllBytes();
    }

    /**
     * Throws IndexOutOfBoundsException if no MediaPlayer has been created yet.
     */
    private MediaPlayer last() {
        return players.get(players.size() - 1);
    }

    private String track(MediaPlayer mp) {
        return tracks.get(shadowOf(mp).getDataSource());
    }

    /**
     * Moves the main looper's clock forward by ms and runs the tasks that fall due, including the
     * shadow's playback completion.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void yesAtThePromptLoopsTheMenuMusic() {
        sound.setVolume(0);
        assertTrue(sound.play(0, -1));
        MediaPlayer menu = last();
        assertEquals("/menu1.mid", track(menu));
        assertEquals(0.5f, shadowOf(menu).getLeftVolume(), 0f);
        // 3.5 s is longer than the 1 s track, so the player still playing here shows that a loop
        // count of -1 repeats the track.
        idle(3500);
        assertTrue(menu.isPlaying());
        List<ShadowLog.LogItem> log = ShadowLog.getLogsForTag("AndroidPlayer");
        assertTrue(log.get(log.size() - 1).msg.endsWith("PREFETCHED -> STARTED, loop count -1"));
    }

    @Test
    public void soundsOffStopsTheMusicAndOnRestartsIt() {
        sound.setVolume(0);
        sound.play(0, -1);
        MediaPlayer menu = last();
        GameCanvas.soundOn = false;
        // With soundOn cleared, stopAll must release the player so that it reaches END, not just
        // pause it.
        sound.stopAll();
        assertEquals(State.END, shadowOf(menu).getState());
        GameCanvas.soundOn = true;
        sound.setVolume(0);
        sound.play(0, -1);
        // After a release a new MediaPlayer is created; the ended one is not reused.
        assertNotSame(menu, last());
        assertEquals("/menu1.mid", track(last()));
        assertTrue(last().isPlaying());
    }

    @Test
    public void countdownPlaysThreeBeepsAndTheStartSoundOnceEach() {
        List<String> played = new ArrayList<>();
        for (int index : new int[] {3, 3, 3, 4}) {
            // Stopping first makes each play start a fresh sound. At 900 ms the 1000 ms sound
            // still plays, and by 1100 ms it has finished, so each index plays exactly once.
            sound.stopAll();
            assertTrue(sound.play(index, 1));
            played.add(track(last()));
            idle(900);
            assertTrue(last().isPlaying());
            idle(200);
            assertFalse(last().isPlaying());
        }
        assertEquals(Arrays.asList("/countdown1.mid", "/countdown1.mid", "/countdown1.mid", "/countdown-end1.mid"), played);
    }

    @Test
    public void firstPlaceAndGameOverPlayTheirSounds() {
        sound.play(1, 1);
        assertEquals("/win1.mid", track(last()));
        assertTrue(last().isPlaying());
        // Lets the win sound finish, since 1100 ms is past its 1000 ms length, before the
        // game-over sound starts.
        idle(1100);
        sound.play(2, 1);
        assertEquals("/lost1.mid", track(last()));
        assertTrue(last().isPlaying());
    }

    @Test
    public void withSoundsOffNothingPlays() {
        GameCanvas.soundOn = false;
        sound.setVolume(0);
        for (int index = 0; index < 5; index++) {
            // play still reports success with sounds off, but no MediaPlayer is ever created.
            assertTrue(sound.play(index, index == 0 ? -1 : 1));
        }
        assertTrue(players.isEmpty());
    }

    @Test
    public void playerMovesThroughTheMidpStates() throws Exception {
        File cache = MIDLetManager.getInstance().getApplicationContext().getCacheDir();
        // The count is taken before the player writes its cache file, so the final check shows
        // close removed that file.
        int files = cache.listFiles().length;
        Player p = Manager.createPlayer(MIDLetManager.getResourceAsStream(getClass(), "/win1.mid"), "audio/midi");
        assertEquals(Player.UNREALIZED, p.getState());
        p.realize();
        assertEquals(Player.REALIZED, p.getState());
        p.prefetch();
        assertEquals(Player.PREFETCHED, p.getState());
        // A level above 100 is clamped to 100, and the clamped value is returned.
        assertEquals(100, ((VolumeControl) p.getControl("VolumeControl")).setLevel(150));
        assertEquals(20, ((VolumeControl) p.getControl("VolumeControl")).setLevel(20));
        // The player's level of 20 reaches the MediaPlayer as 20 / 100 = 0.2.
        assertEquals(0.2f, shadowOf(last()).getRightVolume(), 0f);
        p.start();
        assertEquals(Player.STARTED, p.getState());
        idle(600);
        p.stop();
        assertEquals(Player.PREFETCHED, p.getState());
        // Playback stopped at about 600 ms. Restarting resumes from there: after 300 ms more (900
        // ms in all) it is still STARTED, and after 200 ms more (1100 ms) it has ended. A rewind
        // to zero would still be playing at 500 ms.
        idle(2000);
        p.start();
        idle(300);
        assertEquals(Player.STARTED, p.getState());
        idle(200);
        assertEquals(Player.PREFETCHED, p.getState());
        p.close();
        assertEquals(Player.CLOSED, p.getState());
        assertEquals(State.END, shadowOf(last()).getState());
        assertEquals(files, cache.listFiles().length);
    }

    @Test
    public void loopCountPlaysTheMediaThatManyTimes() throws Exception {
        Player p = Manager.createPlayer(MIDLetManager.getResourceAsStream(getClass(), "/win1.mid"), "audio/midi");
        // Three plays of a 1000 ms track last 3000 ms. At 2900 ms the player is still STARTED, and
        // by 3100 ms it is back in PREFETCHED. start is called without realize or prefetch, so it
        // moves through those states itself.
        p.setLoopCount(3);
        p.start();
        idle(2900);
        assertEquals(Player.STARTED, p.getState());
        idle(200);
        assertEquals(Player.PREFETCHED, p.getState());
    }

    @Test
    public void replayingTheSameTrackRestartsItsPlayer() {
        sound.play(1, 1);
        idle(600);
        // Replaying the track that is already playing reuses its MediaPlayer, as the size of 1
        // shows, and rewinds it: 100 ms later the position is below 200 ms.
        sound.play(1, 1);
        idle(100);
        assertEquals(1, players.size());
        assertTrue(last().isPlaying());
        assertTrue(last().getCurrentPosition() < 200);
        // 1100 ms after the restart the 1000 ms track has ended, and the next play reuses that
        // finished player.
        idle(1000);
        assertFalse(last().isPlaying());
        sound.play(1, 1);
        assertEquals(1, players.size());
        assertTrue(last().isPlaying());
    }

    @Test
    public void switchingTracksClosesTheOldPlayer() {
        sound.play(0, -1);
        MediaPlayer menu = last();
        sound.play(1, 1);
        // Playing a different index ends the previous player before the new track starts.
        assertEquals(State.END, shadowOf(menu).getState());
        assertEquals("/win1.mid", track(last()));
        assertTrue(last().isPlaying());
    }
}
