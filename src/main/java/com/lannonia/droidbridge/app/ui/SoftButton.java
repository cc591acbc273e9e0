/*
 * A Button that cannot take focus and reports presses and releases to an optional listener from
 * its touch events. mPressedState pairs the calls: a second ACTION_DOWN without a release reports
 * nothing, and ACTION_UP or ACTION_CANCEL reports a release only after a press.
 */
package com.lannonia.droidbridge.app.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

public class SoftButton extends Button
{
    public interface OnPressListener {
        void buttonPressed(View v);
        void buttonReleased(View v);
    }

    private OnPressListener mOnPressListener;
    private boolean         mPressedState = false;

    public SoftButton(Context context) {
        super(context);
        setFocusable(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!mPressedState) {
                    mPressedState = true;
                    if (mOnPressListener != null) {
                        mOnPressListener.buttonPressed(this);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (mPressedState) {
                    mPressedState = false;
                    if (mOnPressListener != null) {
                        mOnPressListener.buttonReleased(this);
                    }
                }
                break;
        }
        // Every event still reaches Button's own handler, so the listener adds to normal
        // pressed-state and click behaviour rather than replacing it.
        return super.onTouchEvent(event);
    }

    public void setOnPressedListener(OnPressListener listener) {
        mOnPressListener = listener;
    }
}
