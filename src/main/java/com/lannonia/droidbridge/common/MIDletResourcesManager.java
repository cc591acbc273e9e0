package com.lannonia.droidbridge.common;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Finds MIDlet resources in the assets: under the prefixes added before, then under "res", then
 * under the prefixes added after.
 */
public class MIDletResourcesManager {

    public static final String RES_PATH = "res";

    private static MIDletResourcesManager sInstance;

    private ArrayList<String> mPathsBefore = new ArrayList<String>();
    private ArrayList<String> mPathsAfter = new ArrayList<String>();

    public static synchronized MIDletResourcesManager getInstance() {
        if (sInstance == null)
            sInstance = new MIDletResourcesManager();
        return sInstance;
    }

    public synchronized void addAssetsPathBefore(String prefix) {
        if (!mPathsBefore.contains(prefix))
            mPathsBefore.add(prefix);
    }

    public synchronized void addAssetsPathAfter(String prefix) {
        if (!mPathsAfter.contains(prefix))
            mPathsAfter.add(prefix);
    }

    /**
     * Opens name (a leading '/' is dropped) under the first path that holds it, or returns null.
     */
    public synchronized InputStream open(AssetManager assets, String name) {
        while (name.startsWith("/"))
            name = name.substring(1);
        ArrayList<String> paths = new ArrayList<String>(mPathsBefore);
        paths.add(RES_PATH);
        paths.addAll(mPathsAfter);
        for (String path : paths) {
            try {
                return assets.open(path + "/" + name);
            } catch (IOException e) {
                // not under this path, try the next one
            }
        }
        return null;
    }
}
