/*
 * Shows a sized help panel as a scrolling list of guide images, followed by a last row holding an
 * OK button that closes the activity. The list is a fixed set of four ManualItem entries. For each
 * row, the adapter uses the row's position to decide whether it shows an image or the button.
 */
package com.zaltevik.oncolormeasure;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

public class UserGuideActivity extends Activity {
	
private ArrayList<ManualItem> itemList;
private ListView listView;
private ManualAdapter adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.user_guide_layout);
		Display display = getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		// Takes 95% of the display each way, e.g. 1080x1920 gives 1026x1824.
		getWindow().setLayout((int)(screenWidth*0.95), (int)(screenHeight*0.95));
		
		itemList = new ArrayList<ManualItem>();
		itemList.add(new ManualItem(R.drawable.manual_split_1));
		itemList.add(new ManualItem(R.drawable.manual_split_2));
		itemList.add(new ManualItem(R.drawable.manual_split_3));
		// This fourth entry fills the last row, which getView replaces with the OK button, so this
		// drawable is not drawn.
		itemList.add(new ManualItem(R.drawable.btn_ok));
		
		// The base context is used only for inflating rows. finish in the button still closes this
		// activity because ManualAdapter is an inner class.
		adapter = new ManualAdapter(getBaseContext(), R.layout.manual_item_layout, itemList);
		listView = (ListView)findViewById(R.id.app_list);
		listView.setAdapter(adapter);
		listView.setDividerHeight(0);
	}
	
	
	/**
	 * Holds one drawable resource id for a guide row.
	 */
	public class ManualItem
	{
		private int imageId;

		public ManualItem(int i)
		{
			imageId = i;
		}
		
		public int getImage()
		{
			return imageId;
		}
	}
	
	public class ManualAdapter extends ArrayAdapter<ManualItem>
	{
		private ArrayList<ManualItem> itemList=new ArrayList<ManualItem>();
		private Context context;
		private int resource;
		
		public ManualAdapter(Context c, int r, ArrayList<ManualItem> items)
		{
			super(c, r, items);
			context = c;
			resource = r;
			itemList = items;
		}
		
		/**
		 * Each call inflates into a new LinearLayout. The row type is chosen by comparing the
		 * position with the list size, so adding entries before the last keeps the button at the
		 * end.
		 */
		public View getView(int position, View convertView, ViewGroup parent)
		{
			LinearLayout layout = new LinearLayout(context);
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// the last entry shows the OK button instead of a guide image
			if(position == itemList.size()-1)
			{
				inflater.inflate(R.layout.manual_ok_layout, layout, true);
				Button btn_ok = (Button)layout.findViewById(R.id.btn_guide_ok);
				btn_ok.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View arg0) 
					{
						finish();			
					}
				});
			}
			else
			{
				inflater.inflate(R.layout.manual_item_layout, layout, true);
				ManualItem item = itemList.get(position);
				ImageView iv = (ImageView)layout.findViewById(R.id.iv_manual_item);
				// Shows the drawable whose id was stored when the item was created.
				iv.setImageResource(item.getImage());
			}
			return layout;
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

}
