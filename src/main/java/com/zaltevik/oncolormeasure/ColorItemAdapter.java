/*
 * Builds one list row per saved colour reading, showing the colour swatch, the picture, the RGB
 * and HSV text, the hex code with the colour name, and a delete icon. Tapping the delete icon
 * stores the row position on the hosting RecordsActivity and opens its delete-confirmation dialog,
 * so the context must be a RecordsActivity.
 */
package com.zaltevik.oncolormeasure;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ColorItemAdapter extends ArrayAdapter<ColorItem>
{
    private Context context;
    private int resource;
    
    private ArrayList<ColorItem> itemList = new ArrayList<ColorItem>();

    public ColorItemAdapter(Context context, int resource, ArrayList<ColorItem> items) 
    {
        super(context, resource, items);
        
        this.context = context;
        this.resource = resource;
        // The same list object is passed to super, so getView reads rows from the list the adapter
        // was built with.
        this.itemList = items;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) 
    {
        // A fresh row is inflated on every call and convertView is never reused.
        LinearLayout layout = new LinearLayout(context);
        LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.list_row_layout, layout, true);
        
        ColorItem appItem = itemList.get(position);
        
        ImageView iv_color_icon = (ImageView)layout.findViewById(R.id.iv_color_icon);
        ImageView iv_picture = (ImageView)layout.findViewById(R.id.iv_picture);
        ImageView iv_delete = (ImageView)layout.findViewById(R.id.iv_delete);
        TextView tv_rgb = (TextView)layout.findViewById(R.id.tv_rgb);
        TextView tv_hsv = (TextView)layout.findViewById(R.id.tv_hsv);
        TextView tv_color_name = (TextView)layout.findViewById(R.id.tv_color_name);
        
        int color = appItem.color;
        String rgbName = appItem.rgbName;
        String hsvName = appItem.hsvName;
        String colorName = appItem.colorName;
        String hexName = appItem.hexName;
        Bitmap tempBit = appItem.bitPicture;
        
        iv_color_icon.setBackgroundColor(color);
        iv_picture.setImageBitmap(tempBit);
        tv_rgb.setText(rgbName);
        tv_hsv.setText(hsvName);
        // Hex code and colour name share one text view, separated by four spaces.
        tv_color_name.setText(hexName + "    " + colorName);
        iv_delete.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				((RecordsActivity)context).tempDeletePosition = position;
				((RecordsActivity)context).showDialog(ONColorMeasureActivity.DELETE_CONFIRMATION_DIALOG);
				
			}});
        return layout;    
    }
}
