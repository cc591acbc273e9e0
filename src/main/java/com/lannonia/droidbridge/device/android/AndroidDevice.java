/*
 * Implements IDevice for Android on top of a MIDLetManager: display, font manager and input method
 * are fetched from its DroidContext on every call, and the activity it holds serves the vibrator
 * lookup. The uiFactory field turns each LCDUI displayable or item into its Android peer and
 * passes the manager to every one. Pointer, motion and repeat events are always reported as
 * supported. The vibrator is looked up lazily and cached, and a SecurityException marks it
 * unavailable so later calls stop asking the system.
 */
package com.lannonia.droidbridge.device.android;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;
import android.util.Log;

import com.lannonia.droidbridge.app.MIDLetManager;
import com.lannonia.droidbridge.device.CanvasUI;
import com.lannonia.droidbridge.device.DeviceDisplay;
import com.lannonia.droidbridge.device.android.media.AndroidMediaItem;
import com.lannonia.droidbridge.device.android.media.AndroidMediaItemUI;
import com.lannonia.droidbridge.device.interfaces.AlertUI;
import com.lannonia.droidbridge.device.interfaces.DisplayableUI;
import com.lannonia.droidbridge.device.interfaces.DroidContext;
import com.lannonia.droidbridge.device.interfaces.FontManager;
import com.lannonia.droidbridge.device.interfaces.FormUI;
import com.lannonia.droidbridge.device.interfaces.IChoiceGroupAccessor;
import com.lannonia.droidbridge.device.interfaces.ICustomItemAccessor;
import com.lannonia.droidbridge.device.interfaces.IDevice;
import com.lannonia.droidbridge.device.interfaces.IItemAccessor;
import com.lannonia.droidbridge.device.interfaces.ItemUI;
import com.lannonia.droidbridge.device.interfaces.ListUI;
import com.lannonia.droidbridge.device.interfaces.TextBoxUI;
import com.lannonia.droidbridge.device.interfaces.UIFactory;
import com.lannonia.droidbridge.device.ui.AndroidAlertUI;
import com.lannonia.droidbridge.device.ui.AndroidCommandUI;
import com.lannonia.droidbridge.device.ui.CommandUI;
import com.lannonia.droidbridge.device.ui.InputMethod;

import java.util.HashMap;
import java.util.Map;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.ImageStringItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class AndroidDevice implements IDevice {

    private static final String TAG = "AndroidDevice";

    private MIDLetManager midletManager;
    private DroidContext droidContext;
    private Activity activity;
    private Vibrator mVibrator;
    /**
     * Set after a SecurityException from lookup or use; from then on getVibrator returns null at
     * once and vibrate returns false.
     */
    private boolean mNoVibratorAccess;
    
    /**
     * Style passed as the defStyle argument when AndroidItemUI builds label TextViews; 0 means the
     * plain TextView constructor is used instead.
     */
    public static int sItemLabelStyle = 0;

    public Activity getActivity() {
        return activity;
    }

    /**
     * Starts empty; getSystemProperties hands out this same map, so entries one caller puts in are
     * seen by every later caller.
     */
    private Map<String, String> systemProperties = new HashMap<String, String>();

    /**
     * The context and activity are read once here, so midletManager must already hold both when
     * the device is created.
     */
    public AndroidDevice(MIDLetManager midletManager) {
        super();
        this.midletManager = midletManager;
        this.droidContext = midletManager.getDroidContext();
        this.activity = midletManager.getActivity();

    }

    /**
     * Delegates to the DroidContext on each call rather than caching, so whatever display the
     * context holds at that moment is returned.
     */
    public DeviceDisplay getDeviceDisplay() {
        return droidContext.getDeviceDisplay();
    }

    public FontManager getFontManager() {
        return droidContext.getDeviceFontManager();
    }

    public InputMethod getInputMethod() {
        return droidContext.getDeviceInputMethod();
    }

    /**
     * One factory instance per device; each create method builds a new peer bound to
     * midletManager, and createGameCanvasUI gives game canvases their own peer type.
     */
    private UIFactory uiFactory = new UIFactory() {
        public AlertUI createAlertUI(Alert alert) {
            return new AndroidAlertUI(midletManager, alert);
        }
        public CanvasUI createCanvasUI(Canvas canvas) {
            return new AndroidCanvasUI(midletManager, canvas);
        }
        public CommandUI createCommandUI(Command command) {
            return new AndroidCommandUI(midletManager, command);
        }
        public FormUI createFormUI(Form form) {
            return new AndroidFormUI(midletManager, form);
        }
        public ListUI createListUI(List list) {
            return new AndroidListUI(midletManager, list);
        }
        public TextBoxUI createTextBoxUI(TextBox textBox) {
            return new AndroidTextBoxUI(midletManager, textBox);
        }
        @Override
        public ItemUI createItemUI(Item item, IItemAccessor itemAccessor) {
            // The instanceof tests run in order and the first match wins, so an item fitting
            // several types gets the earliest peer, and an item matching none yields null.
            // ChoiceGroup and CustomItem cast itemAccessor, so the caller must pass the matching
            // accessor subtype or a ClassCastException follows.
            AndroidItemUI itemUI = null;
            if (item instanceof StringItem) {
                itemUI = new AndroidStringItemUI(midletManager, (StringItem) item);
            } else if (item instanceof ChoiceGroup) {
                itemUI = new AndroidChoiceGroupUI(midletManager, (ChoiceGroup) item, (IChoiceGroupAccessor) itemAccessor);
            } else if (item instanceof Gauge) {
                itemUI = new AndroidGaugeUI(midletManager, (Gauge) item);
            } else if (item instanceof TextField) {
                itemUI = new AndroidTextFieldUI(midletManager, (TextField) item, itemAccessor);
            } else if (item instanceof DateField) {
                itemUI = new AndroidDateFieldUI(midletManager, (DateField) item);
            } else if (item instanceof AndroidMediaItem) {
                itemUI = new AndroidMediaItemUI(midletManager, (AndroidMediaItem) item);
            } else if (item instanceof CustomItem) {
                itemUI = new AndroidCustomItemUI(midletManager, (CustomItem) item, (ICustomItemAccessor) itemAccessor);
            } else if (item instanceof ImageItem) {
                itemUI = new AndroidImageItemUI(midletManager, (ImageItem) item);
            } else if (item instanceof ImageStringItem) {
                itemUI = new AndroidListItemUI(midletManager, (ImageStringItem) item);                
            } else if (item instanceof Spacer) {
                itemUI = new AndroidSpacerUI(midletManager, (Spacer) item);
            }
            return itemUI;
        }

        public DisplayableUI createGameCanvasUI(Canvas canvas) {
            return new AndroidGameCanvasUI(midletManager, canvas);
        }

    };

    public UIFactory getUIFactory() {
        return uiFactory;
    }

    /**
     * Each capability query returns true unconditionally.
     */
    public boolean hasPointerEvents() {
        return true;
    }

    public boolean hasPointerMotionEvents() {
        return true;
    }

    public boolean hasRepeatEvents() {
        return true;
    }

    /**
     * Positive millis vibrate for that long, 0 cancels, and a negative value does nothing. The
     * result is false only when no vibrator was available at the start; a SecurityException during
     * the call still returns true but disables later calls.
     */
    public boolean vibrate(int millis) {
        Vibrator vibe = getVibrator();
        if (vibe == null) return false;
        
        try {
            if (millis > 0) vibe.vibrate(millis);
            else if (millis == 0) vibe.cancel();
        } catch (SecurityException e) {
            e.printStackTrace();
            mVibrator = null;
            mNoVibratorAccess = true;
        }
        return true;
    }

    /**
     * requires {@link android.Manifest.permission#VIBRATE}
     */
    private Vibrator getVibrator() {
        // Three cases: a cached vibrator, a recorded denial, or a fresh lookup. If the lookup
        // returns null without throwing, neither field changes, so the next call looks again.
        if (mVibrator != null) {
            return mVibrator;
        } else if (mNoVibratorAccess) {
            return null;
        } else {
            try {
                mVibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            } catch (SecurityException e) {
                e.printStackTrace();
                Log.w(TAG, "cannot access the vibrator, check permissions");
                mNoVibratorAccess = true;
            }
            return mVibrator;
        }
    }

    public void init() {
    }

    public void destroy() {
    }

    public Map<String, String> getSystemProperties() {
        return systemProperties;
    }

}
