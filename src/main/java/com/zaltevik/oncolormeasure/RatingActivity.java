/*
 * Shows a sized prompt asking the user to rate the app, with four click handlers for rating,
 * later, never and sending feedback by email. Rating, never and email each store true under the
 * boolean key defined in ONColorMeasureActivity, while later only closes the prompt. Every handler
 * ends by finishing the activity.
 */
package com.zaltevik.oncolormeasure;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

public class RatingActivity extends Activity {

	/**
	 * Created once in onCreate and reused by each handler, and each one calls commit, which writes
	 * the change before returning.
	 */
	private Editor pref_editor;
	private SharedPreferences pref;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		pref_editor = pref.edit();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Display display = getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		
		setContentView(R.layout.rating_layout);	
		// Takes 90% of the display each way, e.g. a 1080x1920 display gives 972x1728 after the int
		// cast truncates.
		getWindow().setLayout((int)(screenWidth*0.9), (int)(screenHeight*0.9));
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
	
	public void onRateItClick(View view)
	{
		try
		{
			Uri uri = Uri.parse("market://details?id=" + getPackageName());  
		    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);  
		    startActivity(goToMarket); 
		    pref_editor.putBoolean(ONColorMeasureActivity.NEVER_RATING_PREF, true);
		    pref_editor.commit();
		    Toast.makeText(this, getString(R.string.thank_you_string), Toast.LENGTH_LONG).show();	    
		}
		catch(ActivityNotFoundException e)
		{
			Toast.makeText(this, getString(R.string.launch_market_fail_string), Toast.LENGTH_LONG).show();
		}
		// Runs on both paths, so the prompt closes whether or not the store opened.
		finish();
	}
	
	public void onLaterClick(View view)
	{
		finish();
	}
	
	public void onNeverClick(View view)
	{
		// Stores the same flag as a successful rating, but without opening anything.
		pref_editor.putBoolean(ONColorMeasureActivity.NEVER_RATING_PREF, true);
		pref_editor.commit();
		finish();
	}
	
	public void onEmailUsClick(View view)
	{
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setData(Uri.parse("mailto:"));
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_string));
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {"feedback@app.example"});
		emailIntent.setType("text/plain");
		// The flag and thank-you toast follow startActivity, so they are recorded only once the
		// email intent has been handed off.
		startActivity(emailIntent);
		pref_editor.putBoolean(ONColorMeasureActivity.NEVER_RATING_PREF, true);
		pref_editor.commit();
		Toast.makeText(this, getString(R.string.thank_you_string), Toast.LENGTH_LONG).show();
		finish();
	}

}
