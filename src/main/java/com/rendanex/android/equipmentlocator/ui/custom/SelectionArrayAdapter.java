/*
 * Turns a list of drop-down option objects into list rows, showing each option's "text" value as
 * the row title with the icon hidden.
 */
package com.rendanex.android.equipmentlocator.ui.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendanex.android.equipmentlocator.R;

import java.util.List;

import org.json.JSONObject;

/**
 * Used to hold selection options and populate listviews 
 */

public class SelectionArrayAdapter extends ArrayAdapter<JSONObject> {
	private List<JSONObject> objects;
	private Context context;
	
	public SelectionArrayAdapter(Context context, int resourceId, List<JSONObject> objects){
		
		super(context, resourceId, objects);
		this.context = context;
		this.objects = objects;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		
		// objects is the list given to the constructor, so edits the owner makes to it appear
		// after notifyDataSetChanged.
		JSONObject rowItem = objects.get(position);
		
		LayoutInflater inflater = (LayoutInflater) 
								context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
		View rowView = inflater.inflate(R.layout.list_item_with_icon, null);
		
		ImageView image = (ImageView)rowView.findViewById(R.id.ivBuildingImage);
		image.setVisibility(View.GONE); //no image for custom schema
		
		// An option without a "text" string throws here and is caught, leaving the title as the
		// layout sets it.
		try {					
			TextView label = (TextView)rowView.findViewById(R.id.tvTitle);
			label.setText(rowItem.getString("text"));
		} catch(Exception e) {
		}

		return rowView;
	}
}
