/*
 * Builds and manages the activity's view tree for the MIDlet: a vertical root that holds the
 * MIDlet area, which takes whatever height is left, an optional strip of two soft buttons and an
 * optional external view. The external and splash views are static, so they can be given before
 * any screen exists, and each new screen picks them up in its constructor; later changes are
 * posted to the UI thread. setContentView swaps what the MIDlet area shows, and getWidth and
 * getHeight report the size the MIDlet draws at.
 */
package com.lannonia.droidbridge.app.ui;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.lannonia.droidbridge.app.MIDLetManager;
import com.lannonia.droidbridge.app.MIDletPreferences;
import com.lannonia.droidbridge.common.util.UIUtils;
import com.lannonia.droidbridge.device.DeviceDisplay;

/**
 * The activity's content: the MIDlet's area, an optional external view of the application above
 * or below it, and the control area with the two soft buttons.
 */
public class MIDletScreen implements DeviceDisplay {

    /** Guards the lcdui models that MIDlet threads and the UI thread share. */
    public static final Object LOCK = new Object();

    /**
     * These are the codes that toMIDPKeyCode in AndroidCanvasUI gives for the hardware soft keys,
     * so on-screen and hardware soft keys reach the MIDlet alike.
     */
    private static final int LEFT_SOFT_KEY = -6;
    private static final int RIGHT_SOFT_KEY = -7;
    private static final int CONTROL_AREA_DP = 40;

    /**
     * Static so they outlive a screen; when they are set, the constructor adds them to the new
     * root.
     */
    private static View sExternalView;
    private static int sExternalHeight;
    private static boolean sExternalBottom;
    private static View sSplashView;

    private MIDLetManager mManager;
    private Activity mActivity;
    private MIDletPreferences mPrefs;
    private LinearLayout mRoot;
    private FrameLayout mMIDletArea;
    private LinearLayout mControlArea;
    private View mContent;

    public MIDletScreen(MIDLetManager manager) {
        mManager = manager;
        mActivity = manager.getActivity();
        mPrefs = manager.getMIDletPreferences();

        mRoot = new LinearLayout(mActivity);
        mRoot.setOrientation(LinearLayout.VERTICAL);
        mMIDletArea = new FrameLayout(mActivity);
        // A height of 0 with weight 1 lets the area take all the height that the fixed-height
        // children leave.
        mRoot.addView(mMIDletArea, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        if (mPrefs.getShowOnScreenControls()) {
            mControlArea = new LinearLayout(mActivity);
            // Each button sends press and release to the display access as separate events, so a
            // held button stays down for the MIDlet.
            mControlArea.addView(createSoftButton("Left", LEFT_SOFT_KEY),
                    new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            mControlArea.addView(createSoftButton("Right", RIGHT_SOFT_KEY),
                    new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            mRoot.addView(mControlArea, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, getControlAreaHeight()));
        }
        // Added after the control area. With the MIDlet area at index 0, bottom placement inserts
        // at 1, between the area and the buttons, and top placement inserts at 0.
        if (sExternalView != null)
            addExternalView();
        // The splash is placed before the root becomes the activity's content, so the area already
        // holds it when the root is attached.
        if (sSplashView != null)
            setContentView(sSplashView);
        mActivity.setContentView(mRoot);
    }

    private SoftButton createSoftButton(String text, final int keyCode) {
        SoftButton button = new SoftButton(mActivity);
        button.setText(text);
        button.setOnPressedListener(new SoftButton.OnPressListener() {
            public void buttonPressed(View v) {
                mManager.getDisplayAccess().keyPressed(keyCode);
            }
            public void buttonReleased(View v) {
                mManager.getDisplayAccess().keyReleased(keyCode);
            }
        });
        return button;
    }

    private int getControlAreaHeight() {
        // Example: density 1.5 gives 60 pixels; the cast drops fractions, so density 2.625 gives
        // 105.
        return (int) (CONTROL_AREA_DP * mActivity.getResources().getDisplayMetrics().density);
    }

    private void addExternalView() {
        // A view can have only one parent, and it may still sit in an earlier screen's root.
        detach(sExternalView);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, sExternalHeight);
        int areaIndex = mRoot.indexOfChild(mMIDletArea);
        mRoot.addView(sExternalView, sExternalBottom ? areaIndex + 1 : areaIndex, lp);
    }

    private static void detach(View view) {
        if (view.getParent() != null)
            ((ViewGroup) view.getParent()).removeView(view);
    }

    /**
     * Shows the application's own view height pixels high, below the MIDlet display when
     * bottomTop is true, above it otherwise; show false removes it.
     */
    public static void setExternalView(View view, int height, boolean bottomTop, boolean show) {
        if (sExternalView != null)
            detach(sExternalView);
        // sExternalHeight and sExternalBottom are stored even when the view is hidden; getHeight
        // uses the height only while a view is set.
        sExternalView = show ? view : null;
        sExternalHeight = height;
        sExternalBottom = bottomTop;
        final MIDLetManager manager = MIDLetManager.getInstance();
        // Without a screen there is nothing to attach to now, and the next screen's constructor
        // adds the view. The add is posted because it changes the view tree.
        if (sExternalView != null && manager != null && manager.getMIDletScreen() != null) {
            UIUtils.post(new Runnable() {
                public void run() {
                    manager.getMIDletScreen().addExternalView();
                }
            });
        }
    }

    /**
     * The view fills the MIDlet's area until the MIDlet shows its first displayable.
     */
    public static void setSplashView(final View view) {
        sSplashView = view;
        final MIDLetManager manager = MIDLetManager.getInstance();
        if (manager != null && manager.getMIDletScreen() != null) {
            UIUtils.post(new Runnable() {
                public void run() {
                    // Skipped once the MIDlet has shown content, so a late splash never covers it.
                    if (manager.getMIDletScreen().mContent == null)
                        manager.getMIDletScreen().setContentView(view);
                }
            });
        }
    }

    public void setMIDletDisplayable(View view) {
        setContentView(view);
    }

    /**
     * Replaces what the MIDlet's area shows. The splash view goes with the first content.
     */
    public void setContentView(View view) {
        // When the view is already shown, it is not removed and added again.
        if (view == mContent)
            return;
        // Dropping the static splash once it is replaced keeps a later screen's constructor from
        // showing it again.
        if (mContent == sSplashView)
            sSplashView = null;
        mMIDletArea.removeAllViews();
        // addView throws while the view still has a parent, for example one it was shown in by an
        // earlier screen.
        detach(view);
        mMIDletArea.addView(view, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mContent = view;
    }

    public View getContentView() {
        return mContent;
    }

    /**
     * The MIDlet display: the preferences' size, or the whole MIDlet area with
     * use_max_display_size.
     */
    public int getWidth() {
        if (!mPrefs.getUseMaxDisplaySize())
            return mPrefs.getDisplayWidth();
        // Before layout the area is 0 wide, so the full screen width is used.
        if (mMIDletArea.getWidth() > 0)
            return mMIDletArea.getWidth();
        return mActivity.getResources().getDisplayMetrics().widthPixels;
    }

    public int getHeight() {
        if (!mPrefs.getUseMaxDisplaySize())
            return mPrefs.getDisplayHeight();
        if (mMIDletArea.getHeight() > 0)
            return mMIDletArea.getHeight();
        // Before layout the height is estimated as the screen height less the button strip and the
        // external view. Example: 800 pixels, density 1.5 and a 50-pixel external view give 800 -
        // 60 - 50 = 690.
        DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
        int height = dm.heightPixels;
        if (mControlArea != null)
            height -= getControlAreaHeight();
        if (sExternalView != null)
            height -= sExternalHeight;
        return height;
    }
}
