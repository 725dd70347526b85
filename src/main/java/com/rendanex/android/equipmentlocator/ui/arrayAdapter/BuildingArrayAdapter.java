/*
 * Turns a list of Building records into rows showing an icon, the building name and, for some
 * rows, a second line picked by the sort code given at construction. getView decides per row
 * whether the building passes the status and owner test. If it fails, the title is styled as an
 * error and the second line stays blank. Separately, the adapter keeps a set of selected list
 * positions: toggleSelection, selectView and clearSelections edit it and each redraws the list,
 * and getSelectedIds maps those positions back to building ids. Because the set holds positions
 * rather than ids, it only matches the right buildings while the list order is unchanged.
 */
package com.rendanex.android.equipmentlocator.ui.arrayAdapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendanex.android.equipmentlocator.R;
import com.rendanex.android.equipmentlocator.model.Building;
import com.rendanex.android.equipmentlocator.model.User;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class BuildingArrayAdapter extends ArrayAdapter<Building> {

    private Context context;
    /**
     * The same list is handed to the superclass, so getView reading it directly and getSelectedIds
     * going through getItem see the same rows only while both refer to this one list.
     */
    public List<Building> objects;
    /**
     * Holds only positions that are selected, because selectView deletes a key instead of storing
     * false.
     */
    private SparseBooleanArray selectedItems;
    /**
     * Sort code: 2 or 3 show the modified time on the second line, 4 or 5 the distance, and any
     * other value the description.
     */
    private int sortId;

    public BuildingArrayAdapter(Context context, int resource, List<Building> objects, int sortId) {
        super(context, resource, objects);
        this.context = context;
        this.objects = objects;
        this.sortId = sortId;
        this.selectedItems = new SparseBooleanArray();
    }

    /* Provides the View for each Building in the list */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Building building = objects.get(position);

        View view;
        // A fresh row is inflated on every call and convertView is not reused, so nothing set on
        // an earlier row carries over, such as the error colour.
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Row layout holds an icon, a title and a description line
        view = layoutInflater.inflate(R.layout.list_item_with_icon, null);

        // Set the building icon
        ImageView bImage = (ImageView)view.findViewById(R.id.ivBuildingImage);
        bImage.setImageResource(R.drawable.ic_building);

        // give TextView a title
        final TextView tVtitle = (TextView) view.findViewById(R.id.tvTitle);
        tVtitle.setText(building.getBuildingName());

        // Only the current user's buildings whose status is neither 49 (the default building) nor 50
        // (unassigned equipment) get a second line. Every other row leaves it empty and shows its
        // title in the error colour, in italics.
        if(building.getStatus() != 49 && building.getStatus() != 50 && building.getOwnerId() == User.currentUserId(context)) {
            TextView tVtitle2 = (TextView) view.findViewById(R.id.tvTextDescription);

            // The stored time is read as UTC and shown in the device zone, so 14:30:00.000 UTC
            // appears as 09:30 AM on a device set to UTC-5.
            if(sortId == 2 || sortId == 3) { // Sort By MOST or LEAST Recent Change
                String dateTimeString1 = building.getModifiedDateString();
                if(dateTimeString1 != null) {
                    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
                    sdf1.setTimeZone(TimeZone.getTimeZone("UTC"));
                    SimpleDateFormat sdf2 = new SimpleDateFormat("MM-dd-yyyy hh:mm a");
                    sdf2.setTimeZone(TimeZone.getDefault());
                    try {
                        Date dt1 = sdf1.parse(building.getModifiedDateString().toString());
                        tVtitle2.setText(sdf2.format(dt1));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            } else if(sortId == 4 || sortId == 5) {
                // %.2f rounds in the default locale, so 1.236 shows as "1.24 Miles".
                tVtitle2.setText(String.format("%.2f", building.getDistanceFromCL()) + " Miles");
            } else {
                tVtitle2.setText(building.getDescription());
            }


        }else {
            tVtitle.setTextColor(ContextCompat.getColor(context, R.color.error_color));
            tVtitle.setTypeface(null, Typeface.ITALIC);
        }

        return view;
    }

    public void toggleSelection(int position) {
        // SparseBooleanArray.get gives false for an absent key, so an unselected position becomes
        // selected and a selected one is cleared.
        selectView(position, !selectedItems.get(position));
    }

    public void selectView(int position, boolean value) {
        // Removing the key rather than storing false keeps size() equal to the number of selected
        // rows.
        if (value)
            selectedItems.put(position, value);
        else
            selectedItems.delete(position);

        notifyDataSetChanged();

    }
    public void clearSelections() {
        // Starts a new empty set, so getSelectedItemCount returns 0 until something is selected
        // again.
        selectedItems = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    public int getSelectedItemCount() {
        return selectedItems.size();
    }

    /**
     * Keys come out in ascending order, so the ids follow list order, e.g. positions 3 and 0 give
     * the ids of rows 0 then 3; every stored position must still be within the list for getItem to
     * succeed.
     */
    public List<Long> getSelectedIds() {
        List<Long> itemids = new ArrayList<Long>();
        for(int i = 0; i < selectedItems.size(); i++) {
            if (selectedItems.valueAt(i) == true) {
                itemids.add(getItem(selectedItems.keyAt(i)).getId());
            }
        }
        return itemids;
    }

}
