/*
 * Keeps the suite's properties as a lookup chain: sets registered before the descriptor, then the
 * descriptor read from the asset midlet.jad, then sets registered after it. getProperty walks the
 * chain in that order and returns the first value it finds, so an earlier set overrides later ones
 * for the same key. All methods synchronize on the single instance.
 */
package com.lannonia.droidbridge.common;

import android.content.Context;

import com.lannonia.droidbridge.util.log.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Serves the MIDlet suite's properties: those registered before the descriptor, then the
 * descriptor's own (the asset midlet.jad), then those registered after it.
 */
public class JadPropertiesManager {

    public static final String JAD_ASSET = "midlet.jad";

    private static JadPropertiesManager sInstance;

    private ArrayList<Properties> mBefore = new ArrayList<Properties>();
    private ArrayList<Properties> mAfter = new ArrayList<Properties>();
    private Properties mJad;

    public static synchronized JadPropertiesManager getInstance() {
        if (sInstance == null)
            sInstance = new JadPropertiesManager();
        return sInstance;
    }

    public synchronized void registerPropertiesBefore(Properties p) {
        mBefore.add(p);
    }

    public synchronized void registerPropertiesAfter(Properties p) {
        mAfter.add(p);
    }

    /**
     * Reads the descriptor once: "Key: value" lines, the value trimmed.
     */
    public synchronized void load(Context context) {
        // Later calls return at once, so the descriptor is read once per process, from the first
        // context given.
        if (mJad != null)
            return;
        mJad = new Properties();
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(context.getAssets().open(JAD_ASSET), "UTF-8"));
            String line;
            while ((line = in.readLine()) != null) {
                int colon = line.indexOf(':');
                // Each line is split at its first colon only: "Key: a:b" stores a:b under Key.
                // Lines with no colon, or with a colon as their first character, are skipped.
                if (colon > 0)
                    mJad.setProperty(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
            }
            in.close();
        } catch (IOException e) {
            Logger.error("JadPropertiesManager", "cannot read " + JAD_ASSET, e);
        }
    }

    public synchronized String getProperty(String key) {
        for (Properties p : mBefore) {
            if (p.getProperty(key) != null)
                return p.getProperty(key);
        }
        if (mJad != null && mJad.getProperty(key) != null)
            return mJad.getProperty(key);
        for (Properties p : mAfter) {
            if (p.getProperty(key) != null)
                return p.getProperty(key);
        }
        return null;
    }
}
