package com.lannonia.droidbridge.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.lannonia.droidbridge.app.ui.MIDletScreen;
import com.lannonia.droidbridge.common.JadPropertiesManager;
import com.lannonia.droidbridge.common.MIDletPreferencesPropertiesLoader;
import com.lannonia.droidbridge.common.MIDletResourcesManager;
import com.lannonia.droidbridge.common.util.UIUtils;
import com.lannonia.droidbridge.device.android.AndroidDevice;
import com.lannonia.droidbridge.pushregistry.PushRegistryManager;
import com.lannonia.droidbridge.wma.AndroidSMSReceiver;

import java.io.InputStream;
import java.util.Properties;

/**
 * The central control point for the DroidBridge system.
 *
 */
public class DroidBridge {
	/**
	 * Initializes the MIDlet suite according to the Intent content.
	 * Finishes the activity if initialization fails.
	 */

	public static void runMIDletSuite(Activity activity, Intent intent)
	{
		MIDLetManager manager = MIDLetManager.createMIDLetManager(activity);
		boolean res = manager.initMIDletSuite(intent);
		if (!res) {
			// fatal error during startup, terminate the activity
			activity.finish();
		}
	}
	
	/**
	 * Starts the push registry handling for the given intent.
	 * 
	 * @see PushRegistryManager 
	 */
	public static void startPushRegistryService(Context context, Intent intent, int startId)
	{
		PushRegistryManager prManager = PushRegistryManager.getInstance();
		prManager.start(context, intent);
	}
	
	/**
	 * Sets the PushRegistry service class, e.g.
	 * setPushRegistryServiceClass(MyPushRegistryService.class);
	 */
	public static void setPushRegistryServiceClass(Class<?> cls)
	{
		PushRegistryManager.setPushRegistryServiceClass(cls);
	}
	
	/**
	 * Register custom set of MIDlet properties placed before the MIDlet properties.
	 * @param p MIDlet properties to register
	 */
	public static void registerPropertiesBefore(Properties p)
	{
		JadPropertiesManager jpm = JadPropertiesManager.getInstance();
		jpm.registerPropertiesBefore(p);
	}

	/**
	 * Register custom set of MIDlet properties placed after the MIDlet properties.
	 * @param p MIDlet properties to register
	 */
	public static void registerPropertiesAfter(Properties p)
	{
		JadPropertiesManager jpm = JadPropertiesManager.getInstance();
		jpm.registerPropertiesAfter(p);
	}

	/**
	 * Installs an External Android View next to the MIDlet Canvas.
	 *
	 *	@param view the Android View that will be used as an external view
	 *	@param height height of the external view
	 *	@param bottomTop placement flag of the external view
	 */
	public static void setExternalView(final View view, final int height, 
			final boolean bottomTop)
	{
		MIDletScreen.setExternalView(view, height, bottomTop, true);
	}
	
	/**
	 * Set splash screen.
	 * 
	 * @param view splash screen view that should be placed in Canvas
	 */
	
	public static void setSplashView(View view)
	{
		MIDletScreen.setSplashView(view);
	}
	
	/**
	 * Sets displayable for MIDlet on the UI thread.
	 * 	
	 * @param view view to display
	 */
	public static void setMIDletDisplayable(final View view)
	{
		// getInstance returns null before any manager exists. The view is then dropped without
		// error.
		final MIDLetManager manager = MIDLetManager.getInstance();
		// do not switch to another thread if instance is null
		if (manager != null) {
			UIUtils.post(new Runnable() {
				@Override
				public void run() {
					// The screen is read when the runnable runs, not when it is posted. If there
					// is still no screen then, the view is dropped.
					MIDletScreen ms = manager.getMIDletScreen();
					if (ms != null) {
						ms.setMIDletDisplayable(view);
					}
				} 
			});
		}
	}
	
	/**
	 * Gives a chance for 3rd party developers to set custom preferences for MIDlet.
	 * @param prefs User preferences properties.
	 */
	public static void setMIDletPreferences(Properties prefs) 
	{
		// The launcher calls this before runMIDletSuite, so the properties are set before the
		// suite is initialized.
		MIDletPreferencesPropertiesLoader.setExternalProperties(prefs);	
	}
	
	/**
	 * Allows client application to register custom Android Assets prefixes that will
	 * be taken into account before /res directory while loading resources.
	 *  
	 * @param prefix prefix that should be checked before /res directory
	 */
	public static void addResourcesAssetsPathBefore(String prefix)
	{
		// DropplingsActivity uses this for "languages/<lang>" so localized assets are searched
		// before /res.
		MIDletResourcesManager rm = MIDletResourcesManager.getInstance();
		rm.addAssetsPathBefore(prefix);
	}

	/**
	 * Allows client application to register custom Android Assets prefixes that will
	 * be taken into account after /res directory while loading resources.
	 *  
	 * @param prefix prefix that should be checked after /res directory
	 */
	public static void addResourcesAssetsPathAfter(String prefix)
	{
		MIDletResourcesManager rm = MIDletResourcesManager.getInstance();
		rm.addAssetsPathAfter(prefix);
	}

	/**
	 * Returns an InputStream for a resource through MIDLetManager.
	 * @param obtainingClass the class from which resource is accessed
	 * @param name the relative path to resource
	 * @return the input stream of resource
	 */
	public static InputStream getResourceAsStream(Class<?> obtainingClass, String name)
	{
		InputStream result = MIDLetManager.getResourceAsStream(obtainingClass, name);
		return result;
	}
	
	/**
	 * Set the style of the label in MIDLet Item. 
	 * 
	 * @param resid
	 * 	style of typeface assigned to label
	 */
	public static void setItemLabelStyle(int resid)
	{
		// Stored in a static field, so every item created afterwards uses this style, not just
		// those of one screen.
		AndroidDevice.sItemLabelStyle = resid;
	}

	/**
	 * Register the external SMS receiver for the given port.
	 * 
	 * @param context
	 *            context
	 * @param port
	 *            port number.
	 */
	public static void registerExternalSMSReceiver(Context context, short port) {
		AndroidSMSReceiver receiver = AndroidSMSReceiver.getInstance(context);
		// Both SMS calls fetch the receiver through getInstance with the given context, so the
		// port registration and the reports go to the same object getInstance returns.
		receiver.registerExternalSMSReceiver(port);
	}
	
	/**
	 * Report a SMS message receipt to this implementation.
	 * 
	 * @param context
	 * 			context
	 * @param intent
	 * 			Intent object
	 */
	public static void reportSMSReceived(Context context, Intent intent)
	{
		AndroidSMSReceiver receiver = AndroidSMSReceiver.getInstance(context);
		receiver.reportSMSReceived(intent);
	}	

	/**
	 * @return true if the MIDlet suite is started, false otherwise
	 */
	public static boolean isMIDletSuiteStarted()
	{
		MIDLetManager manager = MIDLetManager.getInstance();
		// Returns false when no manager has been created yet, so this is safe to call before
		// runMIDletSuite.
		return manager == null ? false : manager.isMIDletSuiteStarted();
	}
}
