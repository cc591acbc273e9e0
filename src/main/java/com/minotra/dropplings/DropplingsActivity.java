package com.minotra.dropplings;

import android.content.Intent;
import android.os.Bundle;
import android.view.Display;

import com.lannonia.droidbridge.app.DroidBridge;
import com.lannonia.droidbridge.app.MIDletPreferences;
import com.lannonia.droidbridge.launcher.MIDletLauncher;

import java.util.Locale;
import java.util.Properties;

/**
 * Launcher for this suite. Language and resolution settings are registered before the suite is
 * started.
 */
public class DropplingsActivity extends MIDletLauncher {
	
	/** Called when the activity is first created. */
	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	 
	@Override 
	protected void runMIDletSuite(Intent intent) {
		// register the localized resources for the current language, if any
		initLanguageResources();
		
		// on 480 wide displays taller than 800, run at 480x800 with scale-to-fit
		checkResolutionPreferences();
		
		// Runs last, so the assets path and display preferences registered above are in place when
		// the suite is initialized.
		DroidBridge.runMIDletSuite(this, intent);
	}
	
	private void checkResolutionPreferences() {
		Display disp = getWindowManager().getDefaultDisplay();
		int w = disp.getWidth();
		int h = disp.getHeight();
		// 	setup for high resolution display
		if (w == 480 && h > 800) {
			Properties prefs = new Properties();
			prefs.setProperty(MIDletPreferences.WIDTH_KEY, "480");
			prefs.setProperty(MIDletPreferences.HEIGHT_KEY, "800");
			prefs.setProperty(MIDletPreferences.SCALE_TO_FIT_KEY, "true");
		   	prefs.setProperty(MIDletPreferences.SCALE_TO_FIT_FILTER_KEY, "true");
		   	DroidBridge.setMIDletPreferences(prefs);
		}		
	}
	
	private void initLanguageResources() {
		String[] languages = { "de", "es", "fr", "it" };
		Locale locale = Locale.getDefault();
		// Only the four codes above add a path, e.g. "de" gives "languages/de". Any other language
		// adds nothing and resources load from the default paths.
		String lang = locale.getLanguage().toLowerCase();
		
		boolean supported = false;
		for (int i = 0; i < languages.length; ++i) {
			if (lang.equals(languages[i])) {
				supported = true;
				break;
			}
		}
		// if the language is supported then search its assets path first
		if (supported)  {
			String path = "languages/" + lang;
			DroidBridge.addResourcesAssetsPathBefore(path);
		}
	}
}
