package com.lannonia.droidbridge.device.android.media;

import android.media.MediaPlayer;

import com.lannonia.droidbridge.app.MIDLetManager;
import com.lannonia.droidbridge.util.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * A Player over android.media.MediaPlayer. The media is copied to a file in the app's cache
 * directory, which the MediaPlayer plays and close deletes. The MediaPlayer is created on realize,
 * prepared on prefetch, paused on stop and released on close. Every state change is logged.
 * Completion is reported on the looper of the thread that realized the player (the main looper
 * for threads without one).
 */
public class AndroidPlayer implements Player, MediaPlayer.OnCompletionListener {

    private static final String TAG = "AndroidPlayer";

    /** State names, indexed by state / 100. */
    private static final String[] STATE_NAMES = {
        "CLOSED", "UNREALIZED", "REALIZED", "PREFETCHED", "STARTED"
    };

    private static int playerCount;

    private final int id;
    private final String type;
    private final File file;
    private final AndroidVolumeControl volumeControl = new AndroidVolumeControl();
    private MediaPlayer mediaPlayer;
    private int state = UNREALIZED;
    private int loopCount = 1;
    /** The plays left before the player stops by itself, counting the current one. */
    private int playsLeft = 1;

    /**
     * Reads the stream to its end into a new cache file and closes it.
     */
    public AndroidPlayer(InputStream stream, String type) throws IOException {
        synchronized (AndroidPlayer.class) {
            id = ++playerCount;
        }
        this.type = type;
        File dir = MIDLetManager.getInstance().getApplicationContext().getCacheDir();
        file = File.createTempFile("player", null, dir);
        FileOutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = stream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            out.close();
            stream.close();
        }
        Logger.info(TAG, "player " + id + " (" + type + ", " + file.length() + " bytes): "
                + STATE_NAMES[state / 100]);
    }

    public synchronized void realize() throws MediaException {
        if (state != UNREALIZED) {
            return;
        }
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(file.getPath());
        } catch (IOException e) {
            throw new MediaException(e.toString());
        }
        mediaPlayer.setOnCompletionListener(this);
        volumeControl.apply();
        setState(REALIZED);
    }

    public synchronized void prefetch() throws MediaException {
        if (state == UNREALIZED) {
            realize();
        }
        if (state != REALIZED) {
            return;
        }
        try {
            mediaPlayer.prepare();
        } catch (IOException e) {
            throw new MediaException(e.toString());
        }
        setState(PREFETCHED);
    }

    public synchronized void start() throws MediaException {
        if (state == UNREALIZED || state == REALIZED) {
            prefetch();
        }
        if (state != PREFETCHED) {
            return;
        }
        mediaPlayer.setLooping(loopCount == -1);
        mediaPlayer.start();
        setState(STARTED);
    }

    public synchronized void stop() throws MediaException {
        if (state != STARTED) {
            return;
        }
        mediaPlayer.pause();
        setState(PREFETCHED);
    }

    public synchronized void close() {
        if (state == CLOSED) {
            return;
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        file.delete();
        setState(CLOSED);
    }

    public synchronized int getState() {
        return state;
    }

    /**
     * Takes effect at the next start. -1 loops the MediaPlayer; n plays the media n times in a
     * row, restarting it on each completion but the last.
     */
    public synchronized void setLoopCount(int count) {
        loopCount = count;
        playsLeft = count;
    }

    /**
     * Seeks the MediaPlayer when the player is PREFETCHED or STARTED; before that the media is
     * at its beginning and the time is not kept.
     */
    public synchronized long setMediaTime(long now) throws MediaException {
        if (now < 0) {
            now = 0;
        }
        if (state == PREFETCHED || state == STARTED) {
            mediaPlayer.seekTo((int) (now / 1000));
        }
        return now;
    }

    public Control getControl(String controlType) {
        if (controlType.equals("VolumeControl")
                || controlType.equals("javax.microedition.media.control.VolumeControl")) {
            return volumeControl;
        }
        return null;
    }

    /**
     * Plays the media again while plays are left, else the player is back to PREFETCHED, ready
     * for another start with the same loop count.
     */
    public synchronized void onCompletion(MediaPlayer mp) {
        if (state != STARTED) {
            return;
        }
        if (--playsLeft > 0) {
            mediaPlayer.start();
            return;
        }
        playsLeft = loopCount;
        setState(PREFETCHED);
    }

    private void setState(int newState) {
        Logger.info(TAG, "player " + id + " (" + type + "): " + STATE_NAMES[state / 100] + " -> "
                + STATE_NAMES[newState / 100]
                + (newState == STARTED ? ", loop count " + loopCount : ""));
        state = newState;
    }

    /**
     * The player's volume. The level is kept from the start and given to the MediaPlayer as a
     * volume of level / 100 on both channels whenever one exists.
     */
    private class AndroidVolumeControl implements VolumeControl {
        private int level = 100;

        public int setLevel(int level) {
            synchronized (AndroidPlayer.this) {
                this.level = Math.max(0, Math.min(100, level));
                apply();
                return this.level;
            }
        }

        void apply() {
            if (mediaPlayer != null) {
                mediaPlayer.setVolume(level / 100f, level / 100f);
            }
        }
    }
}
