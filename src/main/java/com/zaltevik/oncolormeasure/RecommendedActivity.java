package com.zaltevik.oncolormeasure;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

public class RecommendedActivity extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Display display = getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		
		setContentView(R.layout.recommended_layout);	
		// Takes 95% of the display each way, e.g. 720x1280 gives 684x1216 after the int cast
		// truncates.
		getWindow().setLayout((int)(screenWidth*0.95), (int)(screenHeight*0.95));
		
		// This is the only listener set in code. The store handlers are public methods taking a
		// View, which is the signature Android requires for onClick attributes in a layout.
		Button btn_ok = (Button)findViewById(R.id.btn_welcome_ok);
		btn_ok.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v) 
			{
				finish();
			}		
		});
		
	}
	
	public void onClickMyEmoticons(View view)
	{ 
	    Uri uri = Uri.parse("market://details?id=com.zaltevik.myemoticons");  
	    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);  
	    try
		{
	    	startActivity(goToMarket); 
		}
		catch(ActivityNotFoundException e)
		{
			// A failure affects only this click, and the activity stays open so another entry can
			// be tried.
			Toast.makeText(this, getString(R.string.launch_market_fail_string), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Same steps as the first handler, differing only in the package id.
	 */
	public void onClickONRuler(View view)
	{ 
	    Uri uri = Uri.parse("market://details?id=com.zaltevik.onruler");  
	    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);  
	    try
		{
	    	startActivity(goToMarket); 
		}
		catch(ActivityNotFoundException e)
		{
			Toast.makeText(this, getString(R.string.launch_market_fail_string), Toast.LENGTH_LONG).show();
		}
	}
	
	public void onClickONProtractor(View view)
	{ 
	    Uri uri = Uri.parse("market://details?id=com.zaltevik.onprotractor");  
	    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);  
	    try
		{
	    	startActivity(goToMarket); 
		}
		catch(ActivityNotFoundException e)
		{
			Toast.makeText(this, getString(R.string.launch_market_fail_string), Toast.LENGTH_LONG).show();
		}
	}
	
	public void onClickONMeasureTape(View view)
	{ 
	    Uri uri = Uri.parse("market://details?id=com.zaltevik.onmeasuretape");  
	    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);  
	    try
		{
	    	startActivity(goToMarket); 
		}
		catch(ActivityNotFoundException e)
		{
			Toast.makeText(this, getString(R.string.launch_market_fail_string), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Same steps again. A mistyped package id here would open a store page for a missing app
	 * rather than throw, since the error is raised only when no app handles the link.
	 */
	public void onClickONDiameter(View view)
	{ 
	    Uri uri = Uri.parse("market://details?id=com.zaltevik.ondiameter");  
	    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);  
	    try
		{
	    	startActivity(goToMarket); 
		}
		catch(ActivityNotFoundException e)
		{
			Toast.makeText(this, getString(R.string.launch_market_fail_string), Toast.LENGTH_LONG).show();
		}
	}
	
	public void onClickONCompass(View view)
	{ 
	    Uri uri = Uri.parse("market://details?id=com.zaltevik.oncompass");  
	    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);  
	    try
		{
	    	startActivity(goToMarket); 
		}
		catch(ActivityNotFoundException e)
		{
			Toast.makeText(this, getString(R.string.launch_market_fail_string), Toast.LENGTH_LONG).show();
		}
	}
	
	public void onClickONDistance(View view)
	{ 
	    Uri uri = Uri.parse("market://details?id=com.zaltevik.ondistance");  
	    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);  
	    try
		{
	    	startActivity(goToMarket); 
		}
		catch(ActivityNotFoundException e)
		{
			Toast.makeText(this, getString(R.string.launch_market_fail_string), Toast.LENGTH_LONG).show();
		}
	}
	
	public void onClickONLevel(View view)
	{ 
	    Uri uri = Uri.parse("market://details?id=com.zaltevik.onlevel");  
	    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);  
	    try
		{
	    	startActivity(goToMarket); 
		}
		catch(ActivityNotFoundException e)
		{
			Toast.makeText(this, getString(R.string.launch_market_fail_string), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Same steps again with a different package id.
	 */
	public void onClickON2D(View view)
	{ 
	    Uri uri = Uri.parse("market://details?id=com.zaltevik.on2dcamerameasure");  
	    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);  
	    try
		{
	    	startActivity(goToMarket); 
		}
		catch(ActivityNotFoundException e)
		{
			Toast.makeText(this, getString(R.string.launch_market_fail_string), Toast.LENGTH_LONG).show();
		}
	}
	
	public void onClickON3D(View view)
	{ 
	    Uri uri = Uri.parse("market://details?id=com.zaltevik.on3dcamerameasure");  
	    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);  
	    try
		{
	    	startActivity(goToMarket); 
		}
		catch(ActivityNotFoundException e)
		{
			Toast.makeText(this, getString(R.string.launch_market_fail_string), Toast.LENGTH_LONG).show();
		}
	}
	
	public void onClickONDimensionStore(View view)
	{ 
	    Uri uri = Uri.parse("market://details?id=com.zaltevik.ondimensionstore");  
	    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);  
	    try
		{
	    	startActivity(goToMarket); 
		}
		catch(ActivityNotFoundException e)
		{
			Toast.makeText(this, getString(R.string.launch_market_fail_string), Toast.LENGTH_LONG).show();
		}
	}
	
	public void onClickONTimer(View view)
	{ 
	    Uri uri = Uri.parse("market://details?id=com.zaltevik.ontimer");  
	    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);  
	    try
		{
	    	startActivity(goToMarket); 
		}
		catch(ActivityNotFoundException e)
		{
			Toast.makeText(this, getString(R.string.launch_market_fail_string), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * The package id here equals this app's own package, so this entry opens this app's own store
	 * page.
	 */
	public void onClickONColorMeasure(View view)
	{ 
	    Uri uri = Uri.parse("market://details?id=com.zaltevik.oncolormeasure");  
	    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);  
	    try
		{
	    	startActivity(goToMarket); 
		}
		catch(ActivityNotFoundException e)
		{
			Toast.makeText(this, getString(R.string.launch_market_fail_string), Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
	
}
