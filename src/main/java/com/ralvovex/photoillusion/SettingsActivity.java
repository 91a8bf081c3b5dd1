/*
 * Shows preferences from R.layout.settings and copies changes to the remember, statusbar, ascii
 * and qualityquestion keys into AppConfig static fields. onCreate fills in the version summary,
 * the chosen quality label and a feedback click handler. The change listener is registered in
 * onResume and removed in onPause, so only edits made while the screen is visible are copied.
 */
package com.ralvovex.photoillusion;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.util.Log;

import com.ralvovex.photoillusion.config.AppConfig;

public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	String versionName;
    ListPreference qualityPreference;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.layout.settings);

		// Get version name
		
		PackageManager pm = this.getPackageManager();
		
		try {
			// Read from this package's PackageInfo; on NameNotFoundException versionName stays
			// null.
			versionName = pm.getPackageInfo("com.ralvovex.photoillusion", 0).versionName;
			
			Log.i(AppConfig.photoFolderName, "Version " + versionName);
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Map UI
        qualityPreference = (ListPreference)getPreferenceScreen().getPreferenceManager().findPreference("qualityquestion");

        // The summary shows the label of the selected entry, not its stored value, and is
        // refreshed on each change.
        qualityPreference.setSummary(qualityPreference.getEntry());
        
		getPreferenceScreen().getPreferenceManager().findPreference("feedback").setOnPreferenceClickListener(new FeedbackPreferenceClickListener(SettingsActivity.this)); 
		getPreferenceScreen().getPreferenceManager().findPreference("version").setSummary(getString(R.string.app_name) + " " + versionName);
    }

	@Override
	protected void onPause() {
		
		super.onPause();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this); 
	}

	@Override
	protected void onResume() {
		
		super.onResume(); 
		
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this); 
	}
	
	@Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		
		Log.i(AppConfig.photoFolderName, "Key " + key);
		
		if(key.equals("remember")) {
			AppConfig.rememberChoices = sharedPreferences.getBoolean("remember", false);
			} else if(key.equals("statusbar")) {
				AppConfig.hideStatusBar = sharedPreferences.getBoolean("statusbar", false);
			} else if(key.equals("ascii")) {
				AppConfig.saveAscii = sharedPreferences.getBoolean("ascii", false);
			} else if(key.equals("qualityquestion")) {
				qualityPreference.setSummary(qualityPreference.getEntry());
				// The stored value defaults to "ask" when unset.
				AppConfig.saveQuality = sharedPreferences.getString("qualityquestion", "ask");
			}
	}
	
} // SettingsActivity
