/*
 * Renders each custom field definition of a schema as one list row, with the field's label as the
 * title and a small italic line naming its input kind. The adapter keeps the same list it was
 * given, so a caller that edits that list and then calls notifyDataSetChanged sees the change on
 * the next getView.
 */
package com.rendanex.android.equipmentlocator.ui.custom;

import android.content.Context;
import android.graphics.Typeface;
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
 * Used to hold custom schema fields in SchemaActivity fragments and populate listviews 
 */

public class SchemaArrayAdapter extends ArrayAdapter<JSONObject> {
	private List<JSONObject> objects;
	private Context context;
	
	
	public SchemaArrayAdapter(Context context, int resourceId, List<JSONObject> objects){
		
		super(context, resourceId, objects);
		this.context = context;
		this.objects = objects;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		
		JSONObject rowItem = objects.get(position);
		String attributeType;
		String text;
		
		LayoutInflater inflater = (LayoutInflater) 
								context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View rowView = inflater.inflate(R.layout.list_item_with_icon, null);
			
		ImageView image = (ImageView)rowView.findViewById(R.id.ivBuildingImage);
		image.setVisibility(View.GONE); //no image for custom schema
		TextView description = (TextView)rowView.findViewById(R.id.tvTextDescription);
		description.setPadding(0, 0, 0, 10);	
		description.setTypeface(null, Typeface.ITALIC);
		description.setTextSize(12);
		
		try {		
			attributeType = rowItem.getString("attributeType");
			text = rowItem.getString("label");
			// Labels are saved with a trailing ":", so "Serial No:" shows as "Serial No"; an empty
			// label makes substring throw, which is caught and leaves the title as the layout sets
			// it.
			text = text.substring(0, text.length() - 1); //drop the trailing ":" of the label
			TextView label = (TextView)rowView.findViewById(R.id.tvTitle);
			label.setText(text);
			if (attributeType.equals("string")){
				description.setText("Text Input");
			} else if (attributeType.equals("number")) {
				description.setText("Number Input");
			}
		} catch(Exception e) {
		}
		
		// Runs after the type check on purpose: drop-down fields are stored with attributeType
		// "number" plus a pickerOptions array, so this overrides "Number Input"; getJSONArray
		// throws when the key is missing, which is how plain fields skip this.
		try {
			if (rowItem.getJSONArray("pickerOptions") != null){	//drop down
				description.setText("Drop Down Input");
			}
		} catch (Exception e){
		}

		return rowView;
	}
}
