package com.rendanex.android.equipmentlocator.ui.photo;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendanex.android.equipmentlocator.R;
import com.rendanex.android.equipmentlocator.utility.PhotoHelper;

import java.util.ArrayList;

/**
 * Shows each photo of data in the given grid item layout. Callers add and remove items in data
 * directly, then notify.
 */
public class GridViewAdapter extends ArrayAdapter<ImageItem> {

    private final int layoutResourceId;
    public ArrayList<ImageItem> data;

    public GridViewAdapter(Context context, int layoutResourceId, ArrayList<ImageItem> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layoutResourceId, parent, false);
        ImageItem item = data.get(position);
        ((TextView) row.findViewById(R.id.text)).setText(item.getTitle());
        ((ImageView) row.findViewById(R.id.image)).setImageBitmap(thumbnail(item.getLocation()));
        return row;
    }

    /**
     * The image decoded at a size fit for a grid cell; null when it can't be read.
     */
    static android.graphics.Bitmap thumbnail(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = PhotoHelper.calculateInSampleSize(options, 200, 200);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
