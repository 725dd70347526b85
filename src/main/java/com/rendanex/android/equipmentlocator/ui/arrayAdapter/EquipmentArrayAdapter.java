/*
 * Turns a list of Equipment records into rows showing a gauge icon, a name and, for rows that pass
 * the status and owner test, a second line picked by the sort code. Rows that fail the test get an
 * italic title in the error colour and no second line. A position-keyed selection set is edited by
 * toggleSelection, selectView and clearSelections, each of which redraws the list, and
 * getSelectedIds converts the selected positions into equipment ids. The selection therefore stays
 * correct only while the list order does not change.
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
import com.rendanex.android.equipmentlocator.model.Equipment;
import com.rendanex.android.equipmentlocator.model.User;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class EquipmentArrayAdapter extends ArrayAdapter<Equipment> {
    private Context context;
    /**
     * Shared with the superclass; getView reads it directly while getSelectedIds goes through
     * getItem.
     */
    public List<Equipment> objects;
    private SparseBooleanArray selectedItems;
    /**
     * 2 or 3 show the modified time, 4 or 5 the distance, and other values the description.
     */
    private int sortId;

    public EquipmentArrayAdapter(Context context, int resource, List<Equipment> objects, int sortId) {
        super(context, resource, objects);
        this.context = context;
        this.objects = objects;
        this.sortId = sortId;
        this.selectedItems = new SparseBooleanArray();
    }
    /* Provides the View for each Equipment in the list */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Equipment equipment = objects.get(position);

        View view;
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each call inflates a new row without reusing convertView, so styling from a previous row
        // never leaks in.
        view = layoutInflater.inflate(R.layout.list_item_with_icon, null);

        // Set the equipment icon
        ImageView bImage = (ImageView)view.findViewById(R.id.ivBuildingImage);
        bImage.setImageResource(R.drawable.ic_gauge);

        // give TextView a title
        final TextView tVtitle = (TextView) view.findViewById(R.id.tvTitle);
        String eName = equipment.getEquipmentName();
        // A null or empty name becomes "No Name", so a row never has a blank title.
        String newNameValue = (eName == null || eName.isEmpty())? "No Name":eName;
        tVtitle.setText(newNameValue);

        // Only status 49 is excluded here, not 50. Rows that fail the check, or belong to
        // another user, keep an empty second line and an italic title in the error colour.
        if(equipment.getStatus() != 49 && equipment.getOwner_id() == User.currentUserId(context)) {
            TextView tVtitle2 = (TextView) view.findViewById(R.id.tvTextDescription);

            // These codes are the modified-date orders the list fragments use, so the second line
            // shows the value the rows are sorted by.
            if(sortId == 2 || sortId == 3) {
                String dateTimeString1 = equipment.getModifiedDateString();
                if(dateTimeString1 != null) {
                    // Parsed as UTC and formatted in the device zone, e.g. 08:15:00.000 UTC shows
                    // as 04:15 AM on a device set to UTC-4.
                    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
                    sdf1.setTimeZone(TimeZone.getTimeZone("UTC"));
                    SimpleDateFormat sdf2 = new SimpleDateFormat("MM-dd-yyyy hh:mm a");
                    sdf2.setTimeZone(TimeZone.getDefault());
                    try {
                        Date dt1 = sdf1.parse(equipment.getModifiedDateString().toString());
                        tVtitle2.setText(sdf2.format(dt1));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }else if(sortId == 4 || sortId == 5) {
                // For example, a distance of 0.5 is shown as "0.50 Miles", formatted in the
                // default locale.
                tVtitle2.setText(String.format("%.2f", equipment.getDistanceFromCL()) + " Miles");
            }else {
                String desc = equipment.getDescription();
                // A missing or empty description is shown as "No Description", matching the title
                // fallback.
                String newDesc = (desc == null || desc.isEmpty())? "No Description":desc;
                tVtitle2.setText(newDesc);
            }

        }else {
            tVtitle.setTextColor(ContextCompat.getColor(context, R.color.error_color));
            tVtitle.setTypeface(null, Typeface.ITALIC);
        }

        return view;
    }

    public void toggleSelection(int position) {
        // An absent key reads as false, so the first toggle of a position selects it.
        selectView(position, !selectedItems.get(position));
    }

    public void selectView(int position, boolean value) {
        // Removing deselected keys keeps size() equal to the count of selected rows.
        if (value)
            selectedItems.put(position, value);
        else
            selectedItems.delete(position);

        notifyDataSetChanged();

    }
    public void clearSelections() {
        // Replaces the set with an empty one and redraws.
        selectedItems = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    public int getSelectedItemCount() {
        return selectedItems.size();
    }

    /**
     * Iterates keys in ascending order, so ids follow list order; each selected position must
     * still be inside the list.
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
