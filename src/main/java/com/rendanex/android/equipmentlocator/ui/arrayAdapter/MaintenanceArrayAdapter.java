/*
 * Turns a list of Maintenance records into rows whose title is the service date and time and whose
 * second line depends on the sort code. Rows with status 49 get a fixed title. Whether the second
 * line is filled depends on the status and, when the public equipment field is set, on whether
 * that equipment belongs to the current user. That single owner check applies to every row at
 * once. Like the other adapters, it keeps a position-keyed selection set that the toggle and clear
 * methods edit and getSelectedIds maps back to record ids.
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
import com.rendanex.android.equipmentlocator.model.Maintenance;
import com.rendanex.android.equipmentlocator.model.User;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class MaintenanceArrayAdapter extends ArrayAdapter<Maintenance> {

        private Context context;
        public List<Maintenance> objects;
        private SparseBooleanArray selectedItems;
        /**
         * Only 2 and 3 are handled specially (modified time); every other code, including 4 and 5,
         * shows the description.
         */
        private int sortId;
        /**
         * When this is null, the ownership test is skipped and every record with a status other
         * than 49 gets a second line.
         */
        public Equipment equipment;

        public MaintenanceArrayAdapter(Context context, int resource, List<Maintenance> objects, int sortId) {
        super(context, resource, objects);
        this.context = context;
        this.objects = objects;
        this.sortId = sortId;
        this.selectedItems = new SparseBooleanArray();
        }


/* Provides the View for each Maintenance in the list */
@Override
public View getView(int position, View convertView, ViewGroup parent) {
final Maintenance maintenance = objects.get(position);

View view;
        LayoutInflater layoutInflater = (LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on each call without reusing convertView.
        view = layoutInflater.inflate(R.layout.list_item_with_icon, null);

        // Set the maintenance icon
        ImageView bImage = (ImageView)view.findViewById(R.id.ivBuildingImage);
        bImage.setImageResource(R.drawable.ic_clipboard);

        // give TextView a title
        final TextView tVtitle = (TextView) view.findViewById(R.id.tvTitle);
        // Neither format sets a time zone, so parsing and formatting both use the device zone and
        // the clock time is unchanged, e.g. 14:30:00 shows as 02:30 PM.
        SimpleDateFormat toDateTimeFormat = new SimpleDateFormat("MM-dd-yyyy hh:mm a");

        try {
            if(maintenance.getDateTimeServiced() != null) {
                // A value of exactly 25 characters goes to the millisecond pattern and any other
                // length to the seconds-only one; SimpleDateFormat.parse may stop before the end
                // of the text, so trailing characters after the match do not cause a failure.
                if(maintenance.getDateTimeServiced().length() == 25) {
                    SimpleDateFormat fromDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
                    Date dt1 = fromDateTimeFormat.parse(maintenance.getDateTimeServiced());
                    tVtitle.setText(toDateTimeFormat.format(dt1));
                }
                else {
                    SimpleDateFormat fromDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                    Date dt1 = fromDateTimeFormat.parse(maintenance.getDateTimeServiced());
                    tVtitle.setText(toDateTimeFormat.format(dt1));
                }
            }
        } catch (ParseException e) {
            // On a parse failure the title is left as the layout supplied it.
            e.printStackTrace();
        }

        // Runs after the date parsing, so for status 49 this fixed text replaces any date just
        // set.
        if(maintenance.getStatus() == 49)
        {
        tVtitle.setText("_Default Maintenance");
        }

        // The owner test uses the adapter's single equipment, so either every non-49 row gets a
        // second line or none does.
        if(maintenance.getStatus() != 49 && (equipment == null || equipment.getOwner_id() == User.currentUserId(context))) {
        TextView tVtitle2 = (TextView) view.findViewById(R.id.tvTextDescription);

        if(sortId == 2 || sortId == 3) { // Sort By MOST or LEAST Recent Change
        // The raw string is set first and kept if parsing fails below, so an unparseable modified
        // date still shows as text.
        tVtitle2.setText(maintenance.getModifiedDateString());
        String dateTimeString1 = maintenance.getModifiedDateString();
         if (dateTimeString1 != null) {
                    // Read as UTC and shown in the device zone, e.g. 20:00:00.000 UTC shows as
                    // 10:00 PM in a UTC+2 zone.
                    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
                    sdf1.setTimeZone(TimeZone.getTimeZone("UTC"));
                    SimpleDateFormat sdf2 = new SimpleDateFormat("MM-dd-yyyy hh:mm a");
                    sdf2.setTimeZone(TimeZone.getDefault());
                    try {
                            Date dt1 = sdf1.parse(maintenance.getModifiedDateString().toString());

                            tVtitle2.setText(sdf2.format(dt1));
                        } catch (ParseException e) {
                        e.printStackTrace();
                        }
                    }
            }  else {
            // There is no distance branch here, so codes 4 and 5 also reach this line.
            tVtitle2.setText(maintenance.getDescription());
        }


        }else {
        tVtitle.setTextColor(ContextCompat.getColor(context, R.color.error_color));
        tVtitle.setTypeface(null, Typeface.ITALIC);
        }

        return view;
        }

        public void toggleSelection(int position) {
        // SparseBooleanArray.get returns false for a missing key, so toggling an unselected
        // position selects it.
        selectView(position, !selectedItems.get(position));
        }

        public void selectView(int position, boolean value) {
        // Deselecting deletes the key, which keeps getSelectedItemCount equal to the number of
        // selected rows.
        if (value)
            selectedItems.put(position, value);
        else
            selectedItems.delete(position);

        notifyDataSetChanged();

        }
        public void clearSelections() {
        // Swaps in an empty set and redraws the list.
        selectedItems = new SparseBooleanArray();
        notifyDataSetChanged();
        }

        public int getSelectedItemCount() {
        return selectedItems.size();
        }

        /**
         * Ascending key order means ids come back in list order; every stored position must still
         * be within the list.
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
