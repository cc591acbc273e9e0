/*
 * Holds a MIDlet's display and behaviour settings, read either from the activity's private
 * SharedPreferences or from a caller-supplied Properties object. A load method must run after the
 * constructor: it copies every setting once into cached fields, and the getters only return those
 * copies, so before loading they return false or 0. All lookups go through three typed helpers.
 * Each helper reads from prefs when that is set, otherwise from props, and throws
 * IllegalStateException when neither is set. The SharedPreferences store is versioned, and
 * initMIDletPreferences resets it to defaults when the version is missing or below
 * DB_PREFS_VERSION.
 */
package com.lannonia.droidbridge.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.lannonia.droidbridge.common.util.Utils;

import java.util.Properties;

public class MIDletPreferences {
	/**
	 * Default MIDlet size, used as the fallback for both the display size and the original size in
	 * cacheMIDletPreferences, and written as strings by initDefaultMIDletPreferences.
	 */
	public static final int DEFAULT_MIDLET_WIDTH = 240;
	public static final int DEFAULT_MIDLET_HEIGHT = 320;
	/**
	 * Stored under VERSION_KEY; a store whose version is 0 or below this value is cleared and
	 * rewritten with defaults by initMIDletPreferences.
	 */
	public static final int DB_PREFS_VERSION = 3;
	
	/**
	 * Values stored under ORIENTATION_KEY; cacheMIDletPreferences matches them case-sensitively,
	 * so any other string, including "portrait" in lower case, means phone orientation.
	 */
	public static final String ORIENTATION_PHONE = "USE_PHONE";
	public static final String ORIENTATION_PORTRAIT = "PORTRAIT";
	public static final String ORIENTATION_LANDSCAPE = "LANDSCAPE";
	
	/**
	 * Keys shared by the SharedPreferences and Properties sources; integer settings are kept as
	 * strings under them, not as ints.
	 */
	public static final String VERSION_KEY = "prefs_version";
	public static final String USE_MAX_SIZE_KEY = "use_max_display_size";
	public static final String WIDTH_KEY = "display_width";
	public static final String HEIGHT_KEY = "display_height";
	public static final String ORIENTATION_KEY = "display_orientation";
	public static final String SHOW_ON_SCREEN_CONTROLS_KEY = "show_on_screen_controls";
	public static final String CANVAS_RIGHT_TO_LEFT_SUPPORT_KEY = "canvas_rtl_support";
	public static final String DISABLE_CRASH_REPORTER_KEY = "disable_crash_reporter"; 
	public static final String EXIT_AFTER_MIDLET_DESTROY_KEY = "full_exit_after_midlet_destroy";
	public static final String USE_16_BIT_BITMAPS_KEY = "use_16_bit_bitmaps";
	public static final String SCALE_TO_FIT_KEY = "scale_to_fit";
	public static final String ORG_WIDTH_KEY = "midlet_org_width";
	public static final String ORG_HEIGHT_KEY = "midlet_org_height";
	public static final String REMOVE_TITLE_BAR_KEY = "remove_android_title_bar";
	public static final String KEEP_SCREEN_ON_KEY = "keep_screen_on";
	public static final String LCDUI_SMALL_FONT_SIZE_KEY = "lcdui_small_font_size";
	public static final String LCDUI_MEDIUM_FONT_SIZE_KEY = "lcdui_medium_font_size";
	public static final String LCDUI_LARGE_FONT_SIZE_KEY = "lcdui_large_font_size";
	public static final String METHOD_TRACING_SUPPORT_KEY = "method_tracing_support";
	public static final String CANVAS_FULL_SCREEN_HIDE_CONTROL_AREA_KEY = "canvas_full_screen_hide_control_area";
	public static final String CANVAS_FULL_SCREEN_HIDE_TITLE_KEY = "canvas_full_screen_hide_title";
	public static final String ANDROID_FULL_SCREEN_MODE_KEY = "android_full_screen";
	public static final String VIRTUAL_NUM_KEYPAD_KEY = "virtual_num_keypad";
	public static final String HTTP_CONTENT_LENGTH_HACK = "http_content_length_hack";
	public static final String MIDLET_KILL_SWITCH = "midlet_kill_switch";
	public static final String CONTROL_AREA_DYNAMIC_SOFT_BUTTONS = "control_area_dynamic_soft_buttons";
	public static final String SOFT_INPUT_MODE_RESIZE = "soft_input_mode_resize";
	public static final String TEXT_BOX_AUTO_SOFT_INPUT = "text_box_auto_soft_input";
	public static final String IDEN_LOCATION_PROVIDER_HACK = "iden_location_provider_hack";
	public static final String SCALE_TO_FIT_FILTER_KEY = "scale_to_fit_filter";
	public static final String SCALE_TO_FIT_KEEP_ASPECT = "scale_to_fit_keep_aspect";
	public static final String FORCE_LOCATION_PROVIDER = "force_location_provider";
	public static final String NO_SUPPRESS_SOFT_KEY_EVENTS_HACK = "no_suppress_soft_key_events_hack";
	public static final String SOFT_ARROWS_KEY = "soft_arrows_key";
	public static final String A_KEY = "a_key";
	public static final String STICKY_TRACKBALL_KEY = "sticky_trackball";
	public static final String VIRTUAL_NUM_KEYPAD_USE_ANDROID = "virtual_num_keypad_use_android";
	public static final String CANVAS_PAINT_FILL_RECT_HACK = "canvas_paint_fill_rect_hack";
	public static final String CANVAS_PAINT_FILL_RECT_COLOR = "canvas_paint_fill_rect_color";
	public static final String FORCE_16_BIT_IMMUTABLE_BITMAPS = "force_16_bit_immutable_bitmaps";
	public static final String JUMPING_LAYOUT_HACK = "jumping_layout_hack";
	public static final String EXIT_KEY = "exit_key";
	
	private Activity activity;
	private MIDLetManager manager;
	
	/**
	 * Only one source is read per lookup, and prefs wins whenever it is non-null, so calling
	 * loadFromProperties after loadFromSharedPreferences still reads the stored preferences.
	 */
	private SharedPreferences prefs;
	private Properties props;
	
	// cached properties
	private boolean useMaxDisplaySize;
	/**
	 * Cached copies written only by cacheMIDletPreferences; changes to the source after loading
	 * are not seen until a load method runs again.
	 */
	private int displayWidth;
	private int displayHeight;
	private int displayOrientation;
	private boolean showOnScreenControls;
	private boolean canvasRtlSupport;
	private boolean disableCrashReporter;
	private boolean fullExitAfterMIDletDestroy;
	private boolean use16bitBitmaps;
	private boolean scaleToFit;
	private int midletOrgWidth;
	private int midletOrgHeight;
	private boolean globalRemoveAndroidTitleBar;
	private boolean keepScreenOn;
	private int lcduiSmallFontSize;
	private int lcduiMediumFontSize;
	private int lcduiLargeFontSize;
	private boolean methodTracingSupport;
	private boolean canvasFullScreenHideControlArea;
	private boolean canvasFullScreenHideTitle;
	private boolean androidFullScreenMode;
	private boolean virtualNumKeypad;
	private boolean httpContentLengthHack;
	private boolean midletKillSwitch;
	private boolean controlAreaDynamicSoftButtons;
	private boolean softInputModeResize;
	private boolean textBoxAutoSoftInput;
	private boolean idenLocationProviderHack;
	private boolean scaleToFitFilter;
	private boolean forceLocationProvider;
	private boolean scaleToFitKeepAspect;
	private boolean noSuppressSoftKeyEventsHack;
	private boolean softArrowsKey;
	private boolean a_key;
	private boolean exit_key;
	private boolean stickyTrackball;
	private boolean virtualNumKeypadUseAndroid;
	private boolean canvasPaintFillRectHack;
	private int canvasPaintFillRectColor;
	private boolean force16bitImmutableBitmaps;
	private boolean jumpingLayoutHack;
	
	/**
	 * Takes the activity from the manager, so the manager must be non-null and already hold its
	 * activity.
	 */
	public MIDletPreferences(MIDLetManager manager)
	{
		this.manager = manager;
		this.activity = this.manager.getActivity();
	}
	
	/**
	 * Reads the activity-scoped preferences file. The version check and reset run before caching
	 * so that an empty or outdated store is filled with defaults before its values are read.
	 */
	public void loadFromSharedPreferences()
	{
		prefs = activity.getPreferences(Context.MODE_PRIVATE);
		initMIDletPreferences(prefs);
		cacheMIDletPreferences();
	}
	
	/**
	 * Keeps the Properties by reference and caches from it; keys missing from it fall back to the
	 * defaults given in cacheMIDletPreferences.
	 */
	public void loadFromProperties(Properties props)
	{
		this.props = props;
		cacheMIDletPreferences();
	}
	
	/**
	 * Defaults differ per key: showOnScreenControls, fullExitAfterMIDletDestroy and
	 * scaleToFitKeepAspect default to true, the font sizes to 12, 16 and 20, the fill colour to 0,
	 * and every other flag to false.
	 */
	private void cacheMIDletPreferences() 
	{
		useMaxDisplaySize = getBooleanPreference(USE_MAX_SIZE_KEY, false);
		displayWidth = getIntegerPreference(WIDTH_KEY, DEFAULT_MIDLET_WIDTH);
		displayHeight = getIntegerPreference(HEIGHT_KEY, DEFAULT_MIDLET_HEIGHT);
		// For example, a stored "LANDSCAPE" gives displayOrientation 2, while a missing key
		// returns "USE_PHONE" and leaves it at 0.
		String orientationStr = getStringPreference(ORIENTATION_KEY, ORIENTATION_PHONE);
		// 0 = phone orientation, 1 = portrait, 2 = landscape
		displayOrientation = 0;
		if (orientationStr.equals(ORIENTATION_PORTRAIT))
			displayOrientation = 1;
		else if (orientationStr.equals(ORIENTATION_LANDSCAPE))
			displayOrientation = 2;
		showOnScreenControls = getBooleanPreference(SHOW_ON_SCREEN_CONTROLS_KEY, true);
		canvasRtlSupport = getBooleanPreference(CANVAS_RIGHT_TO_LEFT_SUPPORT_KEY, false);
		disableCrashReporter = getBooleanPreference(DISABLE_CRASH_REPORTER_KEY, false);
		fullExitAfterMIDletDestroy = getBooleanPreference(EXIT_AFTER_MIDLET_DESTROY_KEY, true);
		use16bitBitmaps = getBooleanPreference(USE_16_BIT_BITMAPS_KEY, false);
		scaleToFit = getBooleanPreference(SCALE_TO_FIT_KEY, false);
		midletOrgWidth = getIntegerPreference(ORG_WIDTH_KEY, DEFAULT_MIDLET_WIDTH);
		midletOrgHeight = getIntegerPreference(ORG_HEIGHT_KEY, DEFAULT_MIDLET_HEIGHT);
		globalRemoveAndroidTitleBar = getBooleanPreference(REMOVE_TITLE_BAR_KEY, false);
		keepScreenOn = getBooleanPreference(KEEP_SCREEN_ON_KEY, false);
		lcduiSmallFontSize = getIntegerPreference(LCDUI_SMALL_FONT_SIZE_KEY, 12);
		lcduiMediumFontSize = getIntegerPreference(LCDUI_MEDIUM_FONT_SIZE_KEY, 16);
		lcduiLargeFontSize = getIntegerPreference(LCDUI_LARGE_FONT_SIZE_KEY, 20);
		methodTracingSupport = getBooleanPreference(METHOD_TRACING_SUPPORT_KEY, false);
		canvasFullScreenHideControlArea = getBooleanPreference(CANVAS_FULL_SCREEN_HIDE_CONTROL_AREA_KEY, false);
		canvasFullScreenHideTitle = getBooleanPreference(CANVAS_FULL_SCREEN_HIDE_TITLE_KEY, false);
		androidFullScreenMode = getBooleanPreference(ANDROID_FULL_SCREEN_MODE_KEY, false);
		virtualNumKeypad = getBooleanPreference(VIRTUAL_NUM_KEYPAD_KEY, false);
		httpContentLengthHack = getBooleanPreference(HTTP_CONTENT_LENGTH_HACK, false);
		midletKillSwitch = getBooleanPreference(MIDLET_KILL_SWITCH, false);
		controlAreaDynamicSoftButtons = getBooleanPreference(CONTROL_AREA_DYNAMIC_SOFT_BUTTONS, false);
		softInputModeResize = getBooleanPreference(SOFT_INPUT_MODE_RESIZE, false);
		textBoxAutoSoftInput = getBooleanPreference(TEXT_BOX_AUTO_SOFT_INPUT, false);
		idenLocationProviderHack = getBooleanPreference(IDEN_LOCATION_PROVIDER_HACK, false);
		scaleToFitFilter = getBooleanPreference(SCALE_TO_FIT_FILTER_KEY, false);
		forceLocationProvider = getBooleanPreference(FORCE_LOCATION_PROVIDER, false);
		scaleToFitKeepAspect = getBooleanPreference(SCALE_TO_FIT_KEEP_ASPECT, true);
		noSuppressSoftKeyEventsHack = getBooleanPreference(NO_SUPPRESS_SOFT_KEY_EVENTS_HACK, false);
		softArrowsKey = getBooleanPreference(SOFT_ARROWS_KEY, false);
		a_key = getBooleanPreference(A_KEY, false);
		stickyTrackball = getBooleanPreference(STICKY_TRACKBALL_KEY, false);
		canvasPaintFillRectHack = getBooleanPreference(CANVAS_PAINT_FILL_RECT_HACK, false);
		canvasPaintFillRectColor = getIntegerPreference(CANVAS_PAINT_FILL_RECT_COLOR, 0);
		virtualNumKeypadUseAndroid = getBooleanPreference(VIRTUAL_NUM_KEYPAD_USE_ANDROID, false);
		force16bitImmutableBitmaps = getBooleanPreference(FORCE_16_BIT_IMMUTABLE_BITMAPS, false);
		jumpingLayoutHack = getBooleanPreference(JUMPING_LAYOUT_HACK, false);
		exit_key = getBooleanPreference(EXIT_KEY, false);
	}
	
	/**
	 * Returns the stored string from prefs, or the property from props with defValue as fallback.
	 */
	private String getStringPreference(String key, String defValue)
	{
		String string;
		if (prefs != null) {
			string = prefs.getString(key, defValue);
		} else if (props != null) {
			string = Utils.checkNull(props.getProperty(key), defValue);
		} else {
			throw new IllegalStateException("no preferences source");
		}
		return string;
	}
	
	/**
	 * Integers are stored as strings, as initDefaultMIDletPreferences writes them, so they are
	 * read with getString and parsed. A missing key or text that does not parse, such as "abc" or
	 * "12.5", yields defValue; " 240" with a space also fails Integer.parseInt and yields
	 * defValue. SharedPreferences.getString throws ClassCastException if the key holds a
	 * non-string value.
	 */
	private int getIntegerPreference(String key, int defValue)
	{
		int res;
		if (prefs != null) {
			String val = prefs.getString(key, null);
			if (val != null) {
				try {
					// Accepts a sign, so "-5" gives -5; values beyond the int range throw
					// NumberFormatException and fall back to defValue.
					res = Integer.parseInt(val);
				} catch (NumberFormatException e) {
					// use default value
					res = defValue;
				}
			} else {
				res = defValue;
			}
			
		} else if (props != null) {
			// The Properties path hands parsing and defaulting to Utils.getIntProperty.
			res = Utils.getIntProperty(props, key, defValue);
		} else {
			throw new IllegalStateException("no preferences source");
		}
		return res;
	}
	
	/**
	 * Booleans are stored as real booleans in SharedPreferences, unlike integers, so getBoolean
	 * reads them directly; the Properties path parses text through Utils.getBooleanProperty.
	 */
	private boolean getBooleanPreference(String key, boolean defValue)
	{
		boolean res;
		if (prefs != null) {
			res = prefs.getBoolean(key, defValue);
		} else if (props != null) {
			res = Utils.getBooleanProperty(props, key, defValue);
		} else {
			throw new IllegalStateException("no preferences source");
		}
		return res;
	}
	
	public boolean getUseMaxDisplaySize()
	{
		return useMaxDisplaySize;
	}
	
	public int getDisplayWidth()
	{
		return displayWidth;
	}
	
	public int getDisplayHeight()
	{
		return displayHeight;
	}
	
	/**
	 * Returns 0 for phone orientation, 1 for portrait or 2 for landscape, as mapped in
	 * cacheMIDletPreferences.
	 */
	public int getDisplayOrientation()
	{
		return displayOrientation;
	}
	
	public boolean getShowOnScreenControls()
	{
		return showOnScreenControls;
	}
	
	public boolean getCanvasRtlSupport()
	{
		return canvasRtlSupport;
	}
	
	public boolean getDisableCrashReporter()
	{
		return disableCrashReporter;
	}
	
	public boolean getFullExitAfterMIDletDestroy()
	{
		return fullExitAfterMIDletDestroy;
	}
	
	public boolean getUse16bitBitmaps()
	{
		return use16bitBitmaps;
	}
	
	public boolean getScaleToFit()
	{
		return scaleToFit;
	}
	
	/**
	 * The original MIDlet size is cached separately from the display size and has the same 240 by
	 * 320 default.
	 */
	public int getMidletOrgWidth()
	{
		return midletOrgWidth;
	}
	
	public int getMidletOrgHeight()
	{
		return midletOrgHeight;
	}
	
	public boolean getGlobalRemoveAndroidTitleBar()
	{
		return globalRemoveAndroidTitleBar;
	}
	
	public boolean getKeepScreenOn()
	{
		return keepScreenOn;
	}

	/**
	 * Font sizes come from string values in the source, parsed by getIntegerPreference.
	 */
	public int getLCDUISmallFontSize()
	{
		return lcduiSmallFontSize;
	}
	
	public int getLCDUIMediumFontSize()
	{
		return lcduiMediumFontSize;
	}

	public int getLCDUILargeFontSize()
	{
		return lcduiLargeFontSize;
	}

	public boolean getMethodTracingSupport() {
		return methodTracingSupport;
	}
	
	public boolean getCanvasFullScreenHideControlArea()
	{
		return canvasFullScreenHideControlArea;
	}
	
	public boolean getCanvasFullScreenHideTitle()
	{
		return canvasFullScreenHideTitle;
	}
	
	public boolean getAndroidFullScreenMode()
	{
		return androidFullScreenMode;
	}

	public boolean getVirtualNumKeypad()
	{
		return virtualNumKeypad;
	}

	public boolean getHttpContentLengthHack() {
		return httpContentLengthHack;
	}

	public boolean getMIDletKillSwitch() {
		return midletKillSwitch;
	}
	
	public boolean getControlAreaDynamicSoftButtons()
	{
		return controlAreaDynamicSoftButtons;
	}

	public boolean getSoftInputModeResize()
	{
		return softInputModeResize;
	}
	
	public boolean getTextBoxAutoSoftInput()
	{
		return textBoxAutoSoftInput;
	}
	
	public boolean getIdenLocationProviderHack()
	{
		return idenLocationProviderHack;
	}
	
	public boolean getScaleToFitFilter()
	{
		return scaleToFitFilter;
	}
	
	public boolean getForceLocationProvider()
	{
		return forceLocationProvider;
	}
	
	public boolean getScaleToFitKeepAspect()
	{
		return scaleToFitKeepAspect; 
	}
	
	public boolean getNoSuppressSoftKeyEventsHack()
	{
		return noSuppressSoftKeyEventsHack;
	}

	public boolean getSoftArrowsKey()
	{
		return softArrowsKey;
	}

	public boolean getA_key()
	{
		return a_key;
	}
	
	public boolean getStickyTrackball()
	{
		return stickyTrackball;
	}
	
	public boolean getCanvasPaintFillRectHack()
	{
		return canvasPaintFillRectHack;
	}
	
	/**
	 * Returns an int taken from a string parsed as decimal by Integer.parseInt in the
	 * SharedPreferences path, so a hexadecimal form such as "0xFF0000" falls back to 0 there.
	 */
	public int getCanvasPaintFillRectColor()
	{
		return canvasPaintFillRectColor;
	}
	
	public boolean getVirtualNumKeypadUseAndroid()
	{
		return virtualNumKeypadUseAndroid;
	}
 	
	public boolean getForce16bitImmutableBitmaps()
	{
		return force16bitImmutableBitmaps;
	}
	
	public boolean getJumpingLayoutHack()
	{
		return jumpingLayoutHack;
	}
	
	/**
	 * Backed by the exit_key field, read from EXIT_KEY with a default of false.
	 */
	public boolean getExitKey()
	{
		return exit_key;
	}
	
    /**
     * A missing VERSION_KEY reads as 0, so a new store gets defaults. For example, a stored
     * version 2 is below 3 and goes to upgradeMIDletPreferences; version 3, or any higher value,
     * is left untouched.
     */
    public static void initMIDletPreferences(SharedPreferences prefs)
    {
        int version = prefs.getInt(VERSION_KEY, 0);
    	if (version == 0) {
    		initDefaultMIDletPreferences(prefs);
    	} else if (version < DB_PREFS_VERSION) {
    		upgradeMIDletPreferences(prefs, version);
    	}
    }
    
	/**
	 * Only versions below 3 trigger a reset here; the current version and anything above it pass
	 * through unchanged.
	 */
	private static void upgradeMIDletPreferences(SharedPreferences prefs, int version)
	{
		// prefs saved with older versions are reset to the defaults
		if (version < 3) {
			initDefaultMIDletPreferences(prefs);
		}
	}

	/**
	 * Clears every key, including values the user set, then writes only the size, orientation,
	 * control, right-to-left, scale-to-fit and version keys; every other key stays absent and
	 * takes its default from cacheMIDletPreferences.
	 */
	private static void initDefaultMIDletPreferences(SharedPreferences prefs)
	{
		// set default values
		SharedPreferences.Editor editor = prefs.edit();
		
		// clear all existing keys
		editor.clear();
		
		// set keys
		editor.putBoolean(MIDletPreferences.USE_MAX_SIZE_KEY, false);
		// Written as strings because getIntegerPreference reads integers with getString and parses
		// them.
		editor.putString(MIDletPreferences.WIDTH_KEY, String.valueOf(MIDletPreferences.DEFAULT_MIDLET_WIDTH));
		editor.putString(MIDletPreferences.HEIGHT_KEY, String.valueOf(MIDletPreferences.DEFAULT_MIDLET_HEIGHT));
		editor.putString(MIDletPreferences.ORIENTATION_KEY, MIDletPreferences.ORIENTATION_PHONE);
		editor.putBoolean(MIDletPreferences.SHOW_ON_SCREEN_CONTROLS_KEY, true);
		editor.putBoolean(MIDletPreferences.CANVAS_RIGHT_TO_LEFT_SUPPORT_KEY, false);
		editor.putBoolean(MIDletPreferences.SCALE_TO_FIT_KEY, false);
		editor.putString(MIDletPreferences.ORG_WIDTH_KEY, String.valueOf(MIDletPreferences.DEFAULT_MIDLET_WIDTH));
		editor.putString(MIDletPreferences.ORG_HEIGHT_KEY, String.valueOf(MIDletPreferences.DEFAULT_MIDLET_HEIGHT));
		// Written in the same editor as the defaults, so the version and the default values are
		// committed together.
		editor.putInt(MIDletPreferences.VERSION_KEY, MIDletPreferences.DB_PREFS_VERSION);

		// commit writes synchronously before returning, so the cacheMIDletPreferences call that
		// follows in loadFromSharedPreferences reads the freshly written defaults.
		editor.commit();
	}

}
