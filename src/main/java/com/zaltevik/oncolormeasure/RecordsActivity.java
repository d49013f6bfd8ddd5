/*
 * Builds a list of saved color measurements from record folders on external storage, sorted by
 * folder number with the largest first. Each folder holds serialized Java objects for the color,
 * its name and the picked point, plus a full image and a thumbnail. Folders with any unreadable
 * value are left out. Picking a row returns the image path and point to the caller as result
 * extras. A confirmation dialog deletes a record's folder and removes the row at
 * tempDeletePosition.
 */
package com.zaltevik.oncolormeasure;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class RecordsActivity extends Activity {
	
	private ArrayList<ColorItem> itemList;
    private ListView listView;
    private ColorItemAdapter adapter;
    /**
     * Nothing in this class writes it, so whoever shows the delete dialog must set it first. The
     * Yes handler reads it at click time, not when the dialog is built.
     */
    public int tempDeletePosition = 0;
    
    //sort helper
    private Comparator<File> comparator = new Comparator<File>() {
        public int compare(File f1, File f2) {
        	// Folder names are read as a number once _record is removed, e.g. 12_record and
        	// 7_record compare as 12 and 7, and 12 sorts first. A name with other text left over
        	// makes parseInt throw NumberFormatException during the sort.
        	int lm_1 = Integer.parseInt(f1.getName().replace("_record",""));
        	int lm_2 = Integer.parseInt(f2.getName().replace("_record",""));
            return lm_1 >= lm_2 ? -100 : +100;
        }
    };
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Display display = getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		
		setContentView(R.layout.records_layout);	
		getWindow().setLayout((int)(screenWidth*0.95), (int)(screenHeight*0.95));
		
		itemList = new ArrayList<ColorItem>();
		
		//get data from existing files
		File sdcard = Environment.getExternalStorageDirectory();
		File directory = new File(sdcard.getAbsolutePath(), "/ON-ColorMeasure");
		// mkdirs creates the folder on first run, so listFiles then sees an empty directory.
		// listFiles can still return null, e.g. when storage is not available, hence the fallback
		// to an empty array.
		directory.mkdirs();
        File[] files = directory.listFiles();
        if(files == null) files = new File[0];
        Arrays.sort(files, comparator);
        for(int i=0;i<files.length;i++)
        {
        	ColorItem item = new ColorItem(this);
        	File folder = files[i];           	
        	
        	File color_value_file = new File(folder, "color_value.txt");
        	File color_name_file = new File(folder, "color_name.txt");
    		File point_x_file = new File(folder, "point_x.txt");
    		File point_y_file = new File(folder, "point_y.txt");
    		File picture_file = new File(folder, "ScreenImage.jpg");
    		File thumbnail_file = new File(folder, "ThumbImage.jpg");
    		
    		Integer color_value = (Integer)deserializationProcess(color_value_file);
    		Integer point_x = (Integer)deserializationProcess(point_x_file);
    		Integer point_y = (Integer)deserializationProcess(point_y_file);
    		String color_name = (String)deserializationProcess(color_name_file);
    		// Each missing or unreadable file makes deserializationProcess return null, which
    		// drops the whole record. The thumbnail is not checked, and decodeFile returns null
    		// for a missing image.
    		if(color_value == null || point_x == null || point_y == null || color_name == null) continue;
    		Bitmap bit_thumbnail = BitmapFactory.decodeFile(thumbnail_file.getAbsolutePath());            		
    		
    		//RGB components
			int red = Color.red(color_value);
			int green = Color.green(color_value);
			int blue = Color.blue(color_value);
			//HSV components
			float[] hsv = new float[3];
			Color.colorToHSV(color_value, hsv);
			int hue = (int)hsv[0];
			// Saturation and value arrive in 0..1 and are scaled to whole percent, truncated. Hue
			// is already in degrees 0..360. E.g. pure red gives HSV:(0°,100%,100%).
			int saturation = (int)(hsv[1] * 100.0f);
			int value = (int)(hsv[2] * 100.0f);
			
			item.color = color_value;
			item.colorName = color_name;
			item.rgbName = "RGB:("+red+","+green+","+blue+")";
			item.hsvName = "HSV:("+hue+"\u00b0"+","+saturation+"%"+","+value+"%"+")";
			// Color.rgb sets alpha to 255, so the text always has eight digits led by ff, e.g.
			// pure red gives #ffff0000. A zero channel still keeps its two digits because the
			// leading ff fixes the length.
			item.hexName = "#"+Integer.toHexString(Color.rgb(red, green, blue));
			item.bitPicture = bit_thumbnail;
    		item.imagePath = picture_file.getAbsolutePath();
    		item.filePath = folder.getAbsolutePath();
    		item.point_x = point_x;
    		item.point_y = point_y;
    		
    		itemList.add(item);
        }
		
		adapter = new ColorItemAdapter(this, R.layout.list_row_layout, itemList);
		listView = (ListView)findViewById(R.id.app_list);
		listView.setAdapter(adapter);
		listView.setClickable(true);
		listView.setDividerHeight(1);		
		listView.setDivider(getResources().getDrawable(R.drawable.divider));

		//set ListView's OnItemClickListener
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view,
            int position, long id) {
            	
            	// The position indexes itemList directly. This matches the rows because the
            	// adapter was built on this same list.
            	ColorItem item = itemList.get(position);
            	
            	Intent resultIntent=new Intent();
            	
            	// The caller receives these values under these exact keys with RESULT_OK.
            	resultIntent.putExtra("Image Path", item.imagePath);
            	resultIntent.putExtra("Point X", item.point_x);
            	resultIntent.putExtra("Point Y", item.point_y);
            	setResult(Activity.RESULT_OK, resultIntent);
            	
            	finish();
        	}
        });
	}
	
	public Object deserializationProcess(File src)
	{
		Object o = null;
		FileInputStream fileInputStream = null;
		try {
		     fileInputStream = new FileInputStream(src);  
		     ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);
		     // Each file holds one serialized object. Any failure, including a missing file, a bad
		     // stream or an unknown class, leaves null.
		     o = objectInputStream.readObject();
		     objectInputStream.close();
		} catch (Exception e)
		{  
			o = null;
		}
		finally
		{
			// Closing the file stream here covers the case where building the ObjectInputStream
			// failed before it could be closed.
			try { if(fileInputStream != null) fileInputStream.close(); } catch (Exception e) {}
		}
		return o; 
	}
	
	public void deleteAndUpdateListView(int position)
	{
		// Removing from the shared list and then notifying the adapter redraws the rows without
		// rereading the folders.
		if(adapter != null)
		{
			itemList.remove(position);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		if(id == ONColorMeasureActivity.DELETE_CONFIRMATION_DIALOG)
    	{
    		AlertDialog.Builder dialog_builder = new AlertDialog.Builder(this);
    		dialog_builder.setMessage(getString(R.string.delete_record_confirmation));
    		dialog_builder.setPositiveButton(getString(R.string.yes_string), 
    				new DialogInterface.OnClickListener() 
			{
            @Override
            public void onClick(DialogInterface arg0, int arg1) 
            {
            	//delete files
            	ColorItem item = itemList.get(tempDeletePosition);
            	try
            	{
            		File folder = new File(item.filePath);
            		File[] files = folder.listFiles();
            		// listFiles returns null for a missing folder, which throws here and ends in
            		// the failure toast. Files are deleted before the folder because delete
            		// removes only empty directories.
            		for(File f: files)
            		{
            			f.delete();
            		}
            		folder.delete();
    		     	deleteAndUpdateListView(tempDeletePosition);
            	}
            	catch(Exception e)
            	{
            		Toast.makeText(getBaseContext(), getString(R.string.fail_to_delete_file), Toast.LENGTH_SHORT).show();
            	}
            	
            }
			});
			dialog_builder.setNegativeButton(getString(R.string.no_string), 
				new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface arg0, int arg1) 
				{ 
					
				}
			});
			dialog = dialog_builder.create();
    	}
		return dialog;
	}

}
