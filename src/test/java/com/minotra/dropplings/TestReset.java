package com.minotra.dropplings;

import com.lannonia.droidbridge.app.MIDLetManager;
import com.lannonia.droidbridge.app.ui.MIDletScreen;
import com.lannonia.droidbridge.common.JadPropertiesManager;
import com.lannonia.droidbridge.common.MIDletPreferencesPropertiesLoader;
import com.lannonia.droidbridge.common.MIDletResourcesManager;

import java.lang.reflect.Field;

/**
 * Robolectric keeps the app's static state from one test to the next in the same sandbox: tests
 * call reset() first, so each starts as a new process would (no manager, registered properties, resource
 * paths, external preferences or views). It also stops, and waits for, the game loop of the menu
 * canvas an earlier test left running.
 */
public final class TestReset {

    public static void reset() throws Exception {
        set(MIDLetManager.class, null, "sInstance", null);
        set(JadPropertiesManager.class, null, "sInstance", null);
        set(MIDletResourcesManager.class, null, "sInstance", null);
        MIDletPreferencesPropertiesLoader.setExternalProperties(null);
        set(MIDletScreen.class, null, "sExternalView", null);
        set(MIDletScreen.class, null, "sSplashView", null);
        Class<?> midlet = Class.forName("GameMidlet");
        Object menu = get(midlet, "menu");
        if (menu != null) {
            Field f = menu.getClass().getDeclaredField("gameThread");
            f.setAccessible(true);
            Thread loop = (Thread) f.get(menu);
            f.set(menu, null);
            if (loop != null)
                loop.join(5000);
        }
        set(midlet, null, "menu", null);
        set(midlet, null, "gameScreen", null);
        Class<?> game = Class.forName("GameCanvas");
        set(game, null, "soundOn", false);
        java.lang.reflect.Constructor<?> strings = Class.forName("StringTable").getDeclaredConstructor();
        strings.setAccessible(true);
        set(game, null, "strings", strings.newInstance());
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
