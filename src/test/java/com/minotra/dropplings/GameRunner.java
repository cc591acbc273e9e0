/*
 * Runs the app in Robolectric as a scripted session instead of a normal assertion test. It reads
 * system properties for configuration qualifiers, an optional MIDlet-1 value and extra suite
 * properties, registers those properties, then sets up the activity and performs the
 * space-separated steps in order. Steps send key and touch events, pause or resume the activity,
 * or save screenshots, and time advances through run, which sleeps for real while moving the main
 * looper forward by the same amount. The loop stops early once the activity is finishing, and the
 * last screen is always saved.
 */
package com.minotra.dropplings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.lannonia.droidbridge.app.DroidBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Properties;

/**
 * Runs the program in Robolectric (the host), outside the normal test run: mvn test -Prun.
 * System properties: run.qualifiers (e.g. "de" or "w480dp-h854dp"), run.midlet (a MIDlet-1 value
 * to run instead of the game), run.props ("key=value;key=value" suite properties), run.out (the
 * folder for PNGs) and run.steps, a space-separated list of:
 * wait:MS, key:NAME (press and release, NAME as in KeyEvent.KEYCODE_NAME), down:NAME, up:NAME,
 * tap:X:Y, drag:X1:Y1:X2:Y2 (content view pixels), shot:NAME (writes NAME.png), pause, resume.
 * The screen is written to final.png at the end.
 */
@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameRunner {

    /**
     * Set once the activity is built; the step methods use them, so they are only called after
     * setup.
     */
    private ActivityController<DropplingsActivity> controller;
    private Activity activity;
    private File out;

    @Test
    public void run() throws Exception {
        // Sends Android log output to standard output so the script's trace and the app's logs
        // appear together.
        ShadowLog.stream = System.out;
        // Every data source is given a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        String qualifiers = System.getProperty("run.qualifiers", "");
        if (!qualifiers.isEmpty())
            RuntimeEnvironment.setQualifiers(qualifiers);
        String midlet = System.getProperty("run.midlet", "");
        Properties props = new Properties();
        if (!midlet.isEmpty())
            props.setProperty("MIDlet-1", midlet);
        // Splits on the first '=', so "a=b;c=d=e" sets a to "b" and c to "d=e"; pieces without '='
        // are skipped, including the single empty piece when run.props is unset.
        for (String pair : System.getProperty("run.props", "").split(";")) {
            if (pair.contains("="))
                props.setProperty(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
        // Registered before setup so the bridge sees them when the activity starts.
        DroidBridge.registerPropertiesBefore(props);
        out = new File(System.getProperty("run.out", "target/run"));
        out.mkdirs();

        controller = Robolectric.buildActivity(DropplingsActivity.class).setup();
        activity = controller.get();
        // Trimming and skipping empty pieces make an unset or blank run.steps perform no steps.
        for (String step : System.getProperty("run.steps", "").trim().split("\\s+")) {
            if (step.isEmpty())
                continue;
            // Stops when the activity is finishing, for example after the MIDlet exits, since
            // events would go to a closing activity.
            if (activity.isFinishing()) {
                System.out.println("runner: the activity has finished");
                break;
            }
            System.out.println("runner: " + step);
            // "tap:120:300" becomes ["tap", "120", "300"]; missing or non-numeric parts throw and
            // end the run.
            perform(step.split(":"));
        }
        shot("final");
        if (activity.isFinishing())
            controller.pause(); // as Android does for a finishing activity
        System.out.println("runner: finishing=" + activity.isFinishing() + " process ended="
                + ShadowProcess.wasKilled(Process.myPid()));
    }

    private void perform(String[] s) throws Exception {
        switch (s[0]) {
            case "wait":
                run(Long.parseLong(s[1]));
                break;
            case "key":
                // Holds the key for 50 ms before releasing it, then waits 100 ms so the press can
                // be handled.
                key(KeyEvent.ACTION_DOWN, s[1]);
                run(50);
                key(KeyEvent.ACTION_UP, s[1]);
                run(100);
                break;
            case "down":
                key(KeyEvent.ACTION_DOWN, s[1]);
                run(50);
                break;
            case "up":
                key(KeyEvent.ACTION_UP, s[1]);
                run(50);
                break;
            case "tap":
                touch(MotionEvent.ACTION_DOWN, s[1], s[2]);
                run(50);
                touch(MotionEvent.ACTION_UP, s[1], s[2]);
                run(100);
                break;
            case "drag":
                float x1 = Float.parseFloat(s[1]), y1 = Float.parseFloat(s[2]);
                float x2 = Float.parseFloat(s[3]), y2 = Float.parseFloat(s[4]);
                touch(MotionEvent.ACTION_DOWN, s[1], s[2]);
                // Ten moves 20 ms apart along a straight line: from 0:0 to 100:50, the third move
                // is at (30, 15).
                for (int i = 1; i <= 10; i++) {
                    run(20);
                    touch(MotionEvent.ACTION_MOVE, "" + (x1 + (x2 - x1) * i / 10), "" + (y1 + (y2 - y1) * i / 10));
                }
                touch(MotionEvent.ACTION_UP, s[3], s[4]);
                run(100);
                break;
            case "shot":
                shot(s[1]);
                break;
            case "pause":
                controller.pause();
                run(100);
                break;
            case "resume":
                controller.resume();
                run(100);
                break;
            default:
                throw new IllegalArgumentException("unknown step " + s[0]);
        }
    }

    /** Lets the game's threads work in real time while the main looper and its clock follow. */
    private void run(long millis) throws InterruptedException {
        // Works in 10 ms ticks, so the time is rounded up to a multiple of 10: 25 gives three
        // ticks and 0 gives none.
        for (long done = 0; done < millis; done += 10) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    private void key(int action, String name) {
        // NAME is the part after KEYCODE_, for example "DPAD_CENTER".
        int code = KeyEvent.keyCodeFromString("KEYCODE_" + name);
        activity.dispatchKeyEvent(new KeyEvent(action, code));
    }

    private void touch(int action, String x, String y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same, and meta state is 0; x and y are relative to the
        // content view.
        MotionEvent event = MotionEvent.obtain(now, now, action, Float.parseFloat(x), Float.parseFloat(y), 0);
        content().dispatchTouchEvent(event);
        // Returns the event to MotionEvent's pool once the view has handled it.
        event.recycle();
    }

    private View content() {
        return activity.findViewById(android.R.id.content);
    }

    private void shot(String name) throws Exception {
        // Gives pending drawing 50 ms before the capture.
        run(50);
        View view = activity.getWindow().getDecorView();
        // Captures the whole decor view, so the PNG is the size of the full window.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(bitmap));
        File file = new File(out, name + ".png");
        try (FileOutputStream fos = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("runner: wrote " + file);
    }
}
