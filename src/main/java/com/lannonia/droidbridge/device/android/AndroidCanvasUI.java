/*
 * The Android peer of a MIDP Canvas: its view draws the display's off-screen image and feeds keys
 * and touches back to the display access. Repaints are merged: repaint marks one paint pending and
 * posts paintRunnable to the UI thread, and paintNow runs dispatchRepaint. serviceRepaints either
 * paints at once or waits until paintPending and painting, both guarded by paintLock, are clear.
 * Drawing and touch mapping share computeDestination, so a touch lands on the canvas pixel drawn
 * under it.
 */
package com.lannonia.droidbridge.device.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.lannonia.droidbridge.app.MIDLetManager;
import com.lannonia.droidbridge.app.MIDletPreferences;
import com.lannonia.droidbridge.common.util.UIUtils;
import com.lannonia.droidbridge.device.CanvasUI;
import com.lannonia.droidbridge.device.interfaces.DisplayAccess;
import com.lannonia.droidbridge.device.ui.AndroidDisplayableUI;

import javax.microedition.lcdui.Canvas;

/**
 * Shows the display's off-screen image, centred in the view or scaled to fit it, and turns the
 * view's keys and touches into the canvas's MIDP events.
 */
public class AndroidCanvasUI extends AndroidDisplayableUI implements CanvasUI {

    /**
     * paintPending holds from repaint until the UI thread takes the paint; painting covers
     * dispatchRepaint itself. Waiters need both false to know the paint is done.
     */
    private final Object paintLock = new Object();
    private boolean paintPending;
    private boolean painting;

    private final Runnable paintRunnable = new Runnable() {
        public void run() {
            synchronized (paintLock) {
                // serviceRepaints on the UI thread may already have taken the paint, which leaves
                // this posted run with nothing to do.
                if (!paintPending)
                    return;
                paintPending = false;
                painting = true;
            }
            paintNow();
        }
    };

    public AndroidCanvasUI(MIDLetManager manager, Canvas canvas) {
        super(manager, canvas);
    }

    @Override
    protected void createAndroidView() {
        view = new CanvasView(activity);
    }

    /**
     * Asks for one paint on the UI thread; repaints asked for before it runs are merged into it.
     * A canvas that is not shown is not painted.
     */
    public void repaint() {
        // Compared by identity with the display's current displayable.
        if (manager.getDisplayAccess().getCurrent() != displayable)
            return;
        synchronized (paintLock) {
            // A paint already queued covers this request too, so at most one run is posted at a
            // time.
            if (paintPending)
                return;
            paintPending = true;
        }
        UIUtils.post(paintRunnable);
    }

    /**
     * Returns once the pending paint is done: on the UI thread it paints at once, elsewhere it
     * waits for the UI thread.
     */
    public void serviceRepaints() {
        // The UI thread must not wait, since the posted paint needs that very thread, so it takes
        // the pending paint itself.
        if (UIUtils.isUIThread()) {
            synchronized (paintLock) {
                if (!paintPending)
                    return;
                paintPending = false;
                painting = true;
            }
            paintNow();
            return;
        }
        synchronized (paintLock) {
            // Waking every 100 ms rechecks the flags even without a notify. An interrupt returns
            // before the paint has finished.
            while (paintPending || painting) {
                try {
                    paintLock.wait(100);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    private void paintNow() {
        try {
            manager.getDisplayAccess().dispatchRepaint();
        } finally {
            synchronized (paintLock) {
                painting = false;
                paintLock.notifyAll();
            }
        }
    }

    /**
     * Where the off-screen image goes in a view of the given size: centred, or scaled to fit
     * (keeping its aspect unless told otherwise).
     */
    Rect computeDestination(int viewWidth, int viewHeight, int imageWidth, int imageHeight) {
        MIDletPreferences prefs = manager.getMIDletPreferences();
        int w = imageWidth;
        int h = imageHeight;
        if (prefs.getScaleToFit()) {
            if (prefs.getScaleToFitKeepAspect()) {
                // Example: a 480x800 view and a 240x320 image give scale min(2, 2.5) = 2, so the
                // image is drawn 480x640 at left 0, top 80. Without scale-to-fit it stays 240x320
                // at left 120, top 240; when the aspect is not kept, it fills the view.
                float scale = Math.min((float) viewWidth / imageWidth, (float) viewHeight / imageHeight);
                w = Math.round(imageWidth * scale);
                h = Math.round(imageHeight * scale);
            } else {
                w = viewWidth;
                h = viewHeight;
            }
        }
        // Centring applies in all three cases; integer division drops a leftover odd pixel, so
        // that pixel ends up on the right or bottom side.
        int left = (viewWidth - w) / 2;
        int top = (viewHeight - h) / 2;
        return new Rect(left, top, left + w, top + h);
    }

    /**
     * A view point in the canvas's coordinates, undoing the centring or scaling.
     */
    int[] toCanvasPoint(float x, float y) {
        Bitmap image = manager.getDisplayAccess().getCanvasOffScreenImage().getBitmap();
        Rect dest = computeDestination(view.getWidth(), view.getHeight(), image.getWidth(), image.getHeight());
        // The inverse of computeDestination. With the destination above, a touch at (240, 400)
        // gives ((240 - 0) * 240 / 480, (400 - 80) * 320 / 640) = (120, 160). Points outside the
        // drawn image give values outside the canvas and are passed on as they are.
        int cx = (int) ((x - dest.left) * image.getWidth() / dest.width());
        int cy = (int) ((y - dest.top) * image.getHeight() / dest.height());
        return new int[] { cx, cy };
    }

    /**
     * The MIDP key code of an Android key, or 0 for keys the canvas does not get.
     */
    static int toMIDPKeyCode(int keyCode) {
        // Digits map to their character codes: KEYCODE_5 gives '5', which is 53.
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9)
            return '0' + keyCode - KeyEvent.KEYCODE_0;
        switch (keyCode) {
            case KeyEvent.KEYCODE_STAR:
                return '*';
            case KeyEvent.KEYCODE_POUND:
                return '#';
            case KeyEvent.KEYCODE_DPAD_UP:
                // The negative codes cover the directions, select and the soft keys; -6 and -7
                // match MIDletScreen's soft buttons.
                return -1;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return -2;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return -3;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return -4;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                return -5;
            case KeyEvent.KEYCODE_SOFT_LEFT:
                return -6;
            case KeyEvent.KEYCODE_SOFT_RIGHT:
                return -7;
            default:
                // The view's key handlers read 0 as "not ours" and pass the event on to the
                // default handling.
                return 0;
        }
    }

    private class CanvasView extends View {

        private final Paint bitmapPaint = new Paint();

        CanvasView(Context context) {
            super(context);
            // Focus in touch mode lets key events still reach this view after the user has touched
            // the screen.
            setFocusable(true);
            setFocusableInTouchMode(true);
            // Filtering smooths the bitmap when it is drawn at a size other than its own. The
            // preference is read once, when the view is created.
            bitmapPaint.setFilterBitmap(manager.getMIDletPreferences().getScaleToFitFilter());
        }

        @Override
        protected void onDraw(android.graphics.Canvas canvas) {
            // The bitmap and the destination are looked up on every draw, so a new off-screen
            // image or view size takes effect on the next frame.
            Bitmap image = manager.getDisplayAccess().getCanvasOffScreenImage().getBitmap();
            Rect dest = computeDestination(getWidth(), getHeight(), image.getWidth(), image.getHeight());
            // Drawing holds the lock object that the display access gives for the off-screen
            // graphics, so the copy is not made while another holder of that lock runs.
            synchronized (manager.getDisplayAccess().getCanvasOffScreenImageGraphics()) {
                canvas.drawBitmap(image, null, dest, bitmapPaint);
            }
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            DisplayAccess access = manager.getDisplayAccess();
            // The size reported is the MIDlet screen's, which is the preferences' size unless
            // use_max_display_size is set. Orientation counts as landscape when the view is wider
            // than tall.
            access.notifyDisplaySizeAndOrientation(manager.getMIDletScreen().getWidth(),
                    manager.getMIDletScreen().getHeight(), w > h);
            // Only the canvas on show is repainted; repaint would drop the request for any other
            // canvas anyway.
            if (access.getCurrent() == displayable)
                ((Canvas) displayable).repaint();
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            int midpCode = toMIDPKeyCode(keyCode);
            if (midpCode == 0 || access().getCurrent() != displayable)
                return super.onKeyDown(keyCode, event);
            // Android gives a positive repeat count for auto-repeated key downs, and MIDP receives
            // those as keyRepeated.
            if (event.getRepeatCount() > 0)
                access().keyRepeated(midpCode);
            else
                access().keyPressed(midpCode);
            return true;
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {
            int midpCode = toMIDPKeyCode(keyCode);
            if (midpCode == 0 || access().getCurrent() != displayable)
                return super.onKeyUp(keyCode, event);
            access().keyReleased(midpCode);
            return true;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Returning false leaves the touch unconsumed while another displayable is current.
            if (access().getCurrent() != displayable)
                return false;
            int[] p = toCanvasPoint(event.getX(), event.getY());
            // Other actions, such as cancel or further pointers going down, are consumed without
            // any event.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    access().pointerPressed(p[0], p[1]);
                    break;
                case MotionEvent.ACTION_MOVE:
                    access().pointerDragged(p[0], p[1]);
                    break;
                case MotionEvent.ACTION_UP:
                    access().pointerReleased(p[0], p[1]);
                    break;
            }
            return true;
        }

        private DisplayAccess access() {
            return manager.getDisplayAccess();
        }
    }
}
