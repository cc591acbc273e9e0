package com.minotra.dropplings;

import com.lannonia.droidbridge.common.JadPropertiesManager;
import com.lannonia.droidbridge.common.MIDletPreferencesPropertiesLoader;
import com.lannonia.droidbridge.common.MIDletResourcesManager;

import java.lang.reflect.Field;

/**
 * Robolectric keeps the app's static state from one test to the next in the same sandbox: tests
 * call reset() first, so each starts as a new process would. It also stops the game loop of the
 * menu canvas an earlier test left running.
 */
public final class TestReset {

    public static void reset() throws Exception {
        set(JadPropertiesManager.class, null, "sInstance", null);
        set(MIDletResourcesManager.class, null, "sInstance", null);
        MIDletPreferencesPropertiesLoader.setExternalProperties(null);
        Class<?> midlet = Class.forName("GameMidlet");
        Object menu = get(midlet, "menu");
        if (menu != null)
            set(menu.getClass(), menu, "gameThread", null);
        set(midlet, null, "menu", null);
        set(midlet, null, "gameScreen", null);
        set(Class.forName("GameCanvas"), null, "soundOn", false);
    }

    private static Object get(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    private static void set(Class<?> c, Object target, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }
}
