/*
 * Shows the settings screen from a preference resource and keeps the summaries of the update rate
 * and image quality list preferences showing a localized label for their stored value. Summaries
 * are set on every resume, and after that the change listener refreshes them. The listener is
 * attached only between onResume and onPause.
 */
package com.zaltevik.oncolormeasure;

import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class ONColorPreferenceActivity extends PreferenceActivity implements OnSharedPreferenceChangeListener {

	/**
	 * Both are looked up in onCreate, so they stay null until then, and every summary method
	 * relies on that order.
	 */
	private ListPreference updateRatePref, imageQualityPref;
	
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.layout.preference_layout);
		// With false, defaults from the resource are written only if defaults have never been
		// applied before, so a user's existing choices are kept.
		PreferenceManager.setDefaultValues(this, R.layout.preference_layout, false);
		updateRatePref = (ListPreference)getPreferenceScreen().findPreference("UpdateRatePref");
		imageQualityPref = (ListPreference)getPreferenceScreen().findPreference("ImageQualityPref");
	}
	
	public void onResume()
	{
		super.onResume();
		// Values can change while the screen is paused and no listener is attached, so both
		// summaries are rebuilt on each resume.
		updateRatePref.setSummary(getUpdateRateString());
		imageQualityPref.setSummary(getImageQualityString());
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this); 
	}
	
	public void onPause()
	{
		super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}
	
	public void onSharedPreferenceChanged(SharedPreferences sharedPreference, String key)
	{
		if(key.equals("UpdateRatePref"))
		{
			updateRatePref.setSummary(getUpdateRateString());
		}
		else if(key.equals("ImageQualityPref"))
		{
			imageQualityPref.setSummary(getImageQualityString());
		}
	}
	
	public String getUpdateRateString()
	{
		// If the key is absent, the label text itself is returned. A stored value other than Fast,
		// Normal or Slow is returned unchanged, e.g. a value of Medium shows as Medium.
		String s = updateRatePref.getSharedPreferences().getString("UpdateRatePref", "Update Rate");
		if(s.equals("Fast"))
		{
			s = getString(R.string.fast_string);
		}
		else if(s.equals("Normal"))
		{
			s = getString(R.string.normal_string);
		}
		else if(s.equals("Slow"))
		{
			s = getString(R.string.slow_string);
		}
		return s;
	}
	
	public String getImageQualityString()
	{
		// Same mapping as the update rate, here for Best, Good and Normal, with Image Quality as
		// the fallback text.
		String s = imageQualityPref.getSharedPreferences().getString("ImageQualityPref", "Image Quality");
		if(s.equals("Best"))
		{
			s = getString(R.string.best_string);
		}
		else if(s.equals("Good"))
		{
			s = getString(R.string.good_string);
		}
		else if(s.equals("Normal"))
		{
			s = getString(R.string.normal_string);
		}
		return s;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
	
	
}
