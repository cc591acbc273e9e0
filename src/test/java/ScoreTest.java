import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lannonia.droidbridge.app.DroidBridge;
import com.minotra.dropplings.DropplingsActivity;
import com.minotra.dropplings.MidpTestRunner;
import com.minotra.dropplings.TestReset;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.Properties;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import scoreservice.ScoreServiceStandIn;

/** The score screen, its record stores and the sync with the score service. */
@RunWith(MidpTestRunner.class)
public class ScoreTest {
    private static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = '5', UP = -1, LEFT = -3, RIGHT = -4;
    private ScoreServiceStandIn service;
    private ActivityController<DropplingsActivity> activity;

    @After
    public void tearDown() throws Exception {
        if (GameMidlet.gameScreen != null) {
            ScoreCanvas.requestState(GameMidlet.gameScreen, 2); // ends the screen's worker thread
        }
        if (service != null) {
            service.stop();
        }
        endGameLoop();
    }

    /** Ends the menu's game loop; the last paints of all threads run now, not in the next test. */
    private static void endGameLoop() throws Exception {
        Field loop = GameCanvas.class.getDeclaredField("gameThread");
        loop.setAccessible(true);
        Thread t = (Thread) loop.get(GameMidlet.menu);
        loop.set(GameMidlet.menu, null);
        for (int i = 0; i < 300 && (i < 30 || t != null && t.isAlive()); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the program as a new process would and opens the score table as TOP SCORE does. */
    private ScoreCanvas start(int port) throws Exception {
        if (activity != null) { // back to the menu, then the activity ends
            GameMidlet.gameScreen.keyPressed(LEFT_SOFT);
            activity.pause().stop().destroy();
            endGameLoop();
        }
        TestReset.reset();
        Properties p = new Properties();
        p.setProperty("Score-Service-URL", "http://127.0.0.1:" + port + "/scoreservice.php?a=");
        DroidBridge.registerPropertiesBefore(p);
        activity = Robolectric.buildActivity(DropplingsActivity.class).setup();
        idle();
        GameMidlet.instance.startGame();
        idle();
        return GameMidlet.gameScreen;
    }

    private static void await(ScoreCanvas sc, int state) throws InterruptedException {
        for (int i = 0; i < 1000 && sc.state != state; i++) {
            idle();
            Thread.sleep(10);
        }
        assertEquals(state, sc.state);
    }

    /** Row i of table t as saved: name:points:number from the service. */
    private static String row(int t, int i) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(
                RecordStore.openRecordStore("HS" + t, false).getRecord(1)));
        for (int r = 0; ; r++) {
            int number = in.readInt();
            in.readInt();
            String name = in.readUTF();
            in.readUTF();
            int points = in.readInt();
            in.readBoolean();
            in.readBoolean();
            if (r == i) {
                return name + ":" + points + ":" + number;
            }
        }
    }

    /** A game ends with points: the name entry opens, FIRE types a letter, the left soft key saves. */
    private ScoreCanvas enterScore(int port, int points) throws Exception {
        ScoreCanvas sc = start(port);
        assertTrue(sc.qualifies(points));
        sc.addScore(points);
        GameMidlet.instance.startGame();
        sc.keyPressed(FIRE);
        sc.keyPressed(LEFT_SOFT);
        assertEquals(2, sc.state);
        return sc;
    }

    /** SYNCH, then the prompt's right soft key, a password letter and the left soft key. */
    private static void sync(ScoreCanvas sc) {
        sc.keyPressed(RIGHT_SOFT);
        assertEquals(4, sc.state);
        sc.keyPressed(RIGHT_SOFT);
        assertEquals(1, sc.state);
        sc.keyPressed(FIRE);
        sc.keyPressed(LEFT_SOFT);
    }

    private static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    @Test
    public void recordStoreRules() throws Exception {
        start(1);
        try {
            RecordStore.openRecordStore("T", false);
            fail("a missing store opens only with create");
        } catch (IOException expected) {
        }
        RecordStore rs = RecordStore.openRecordStore("T", true);
        assertEquals(1, rs.addRecord(new byte[] {9, 1, 2}, 1, 2));
        assertEquals(2, rs.addRecord(new byte[] {3}, 0, 1));
        rs.setRecord(1, new byte[] {4, 5, 6}, 0, 3);
        rs.closeRecordStore();
        assertEquals(1, RecordStore.openRecordStore("U", true).addRecord(new byte[0], 0, 0));

        start(1); // a new activity and manager
        rs = RecordStore.openRecordStore("T", false);
        RecordEnumeration e = rs.enumerateRecords(null, null, false);
        assertEquals(1, e.nextRecordId());
        assertEquals(2, e.nextRecordId());
        assertArrayEquals(new byte[] {4, 5, 6}, rs.getRecord(1));
        assertArrayEquals(new byte[] {3}, rs.getRecord(2));
        assertEquals(3, rs.addRecord(new byte[] {7}, 0, 1));
    }

    @Test
    public void tableKeysMoveRowSwitchTableAndLeave() throws Exception {
        ScoreCanvas sc = start(1);
        sc.keyPressed(UP);
        assertEquals(0, sc.selectedRow);
        for (int i = 0; i < 10; i++) {
            sc.keyPressed('8');
        }
        assertEquals(8, sc.selectedRow);
        sc.pointerPressed(ScreenSize.width / 2, ScreenSize.height / 2 - 5); // upper half
        assertEquals(7, sc.selectedRow);
        sc.pointerPressed(ScreenSize.width / 2, ScreenSize.height / 2 + 5);
        assertEquals(8, sc.selectedRow);
        sc.keyPressed(LEFT);
        assertEquals(0, sc.tableIndex);
        for (int i = 0; i < 5; i++) {
            sc.keyPressed(RIGHT);
        }
        assertEquals(4, sc.tableIndex);
        sc.keyPressed(LEFT_SOFT);
        idle();
        assertNull(GameMidlet.gameScreen);
        assertEquals(GameMidlet.menu, javax.microedition.lcdui.Display.getDisplay(GameMidlet.instance).getCurrent());
    }

    @Test
    public void nameEntrySavesAndIsShownAfterRestart() throws Exception {
        ScoreCanvas sc = start(1);
        sc.addScore(300);
        assertEquals(0, sc.state);
        for (int n = ScoreCanvas.getFirstInput(sc).length(); n > 0; n--) {
            sc.keyPressed(RIGHT_SOFT); // the right soft key deletes (the name from the last save)
        }
        // hold RIGHT until the wheel turns, then type: the letter under the frame has changed
        String before = LetterWheel.currentLetter();
        sc.keyPressed('6');
        for (int i = 0; i < 500 && LetterWheel.currentLetter().equals(before); i++) {
            idle();
            Thread.sleep(10);
        }
        sc.keyReleased('6');
        sc.keyPressed(FIRE);
        sc.keyPressed(FIRE);
        sc.keyPressed(RIGHT_SOFT); // deletes the last letter
        String name = ScoreCanvas.getFirstInput(sc).toString();
        assertEquals(1, name.length());
        assertNotEquals(before, name);
        sc.keyPressed(LEFT_SOFT);
        assertEquals(2, sc.state);

        sc = start(1);
        assertEquals(name, ScoreCanvas.getNames(sc)[0][0]);
        assertEquals(name + ":300:-1", row(0, 0));
    }

    @Test
    public void qualifiesAndInsertAtTheTableEdges() throws Exception {
        ScoreCanvas sc = start(1);
        assertFalse(sc.qualifies(0));
        assertTrue(sc.qualifies(1));
        for (int p = 10; p <= 90; p += 10) {
            sc.addScore(p);
            assertEquals(0, sc.selectedRow);
        }
        assertFalse(sc.qualifies(10)); // equal to the last row
        assertTrue(sc.qualifies(11));
        sc.addScore(11);
        assertEquals(8, sc.selectedRow);
        sc.addScore(90); // equal to the first row: after it
        assertEquals(1, sc.selectedRow);
        sc.saveRecords();
        String name = ScoreCanvas.getNames(sc)[0][0];
        assertEquals(name + ":90:-1", row(0, 1));
        assertEquals(name + ":20:-1", row(0, 8)); // 10 and 11 fell off the end
    }

    @Test
    public void syncSendsTheRowAndStoresTheAnsweredNumber() throws Exception {
        service = ScoreServiceStandIn.start(0);
        ScoreCanvas sc = enterScore(service.getPort(), 300);
        String name = ScoreCanvas.getNames(sc)[0][0];
        sync(sc);
        await(sc, 2);
        assertEquals(Collections.singletonList(name + ",300"), service.rows("dropplings"));
        assertEquals(name + ":300:1", row(0, 0));
    }

    @Test
    public void syncWithAnotherPasswordShowsWrongPasswordThenThePrompt() throws Exception {
        service = ScoreServiceStandIn.start(0);
        ScoreCanvas sc = enterScore(service.getPort(), 300);
        // the name's account already has another password
        assertEquals(0, ScoreCanvas.submitScore(sc, ScoreCanvas.getNames(sc)[0][0], "OTHER"));
        sync(sc);
        await(sc, 7);
        sc.keyPressed(RIGHT_SOFT);
        assertEquals(4, sc.state);
        assertTrue(service.rows("dropplings").isEmpty());
    }

    @Test
    public void syncWithoutServiceShowsConnectionErrorThenTheTable() throws Exception {
        ScoreCanvas sc = enterScore(freePort(), 300);
        sync(sc);
        await(sc, 6);
        sc.keyPressed(RIGHT_SOFT);
        assertEquals(2, sc.state);
    }
}
