package com.lannonia.droidbridge.common.util;

import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;

import com.lannonia.droidbridge.app.MIDLetManager;

/**
 * Helpers for work on the UI thread and for theme values of the running activity.
 */
public class UIUtils {

    private static Handler sHandler;

    /**
     * Posts r to the main looper; it runs later on the UI thread, also when called from it.
     */
    public static void post(Runnable r) {
        synchronized (UIUtils.class) {
            if (sHandler == null || sHandler.getLooper() != Looper.getMainLooper())
                sHandler = new Handler(Looper.getMainLooper());
        }
        sHandler.post(r);
    }

    public static boolean isUIThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * The theme's list item height in pixels, or 48 dp when the theme has none.
     */
    public static int getListPreferredItemHeight() {
        TypedValue value = new TypedValue();
        android.app.Activity activity = MIDLetManager.getInstance().getActivity();
        float density = activity.getResources().getDisplayMetrics().density;
        if (activity.getTheme().resolveAttribute(android.R.attr.listPreferredItemHeight, value, true))
            return (int) value.getDimension(activity.getResources().getDisplayMetrics());
        return (int) (48 * density);
    }

    /**
     * The resource id that the activity's theme gives for attr, or 0.
     */
    public static int getResourceIdForAttr(int attr) {
        TypedValue value = new TypedValue();
        if (MIDLetManager.getInstance().getActivity().getTheme().resolveAttribute(attr, value, true))
            return value.resourceId;
        return 0;
    }
}
