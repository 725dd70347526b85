package com.rendanex.android.equipmentlocator.ui.photo;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.rendanex.android.equipmentlocator.BaseActivity;
import com.rendanex.android.equipmentlocator.R;
import com.rendanex.android.equipmentlocator.data.EL_DataSource;
import com.rendanex.android.equipmentlocator.model.File;

/**
 * Shows the photo whose local id comes as the String extra "fileId", and deletes it.
 */
public class DetailsActivity extends BaseActivity {

    EL_DataSource dataSource;
    File file;

    @Override
    protected int getLayoutResource() {
        return R.layout.details_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataSource = new EL_DataSource(this);
        dataSource.open();
        file = dataSource.getFileByID(Integer.parseInt(getIntent().getStringExtra("fileId")));
        if (file.location != null) {
            ((ImageView) findViewById(R.id.image)).setImageBitmap(BitmapFactory.decodeFile(file.location));
        }
    }

    @Override
    protected void onDestroy() {
        dataSource.close();
        super.onDestroy();
    }

    /**
     * Marks the photo deleted (status 49) for the next sync and tells the grid to drop it.
     */
    public void deleteClick(View view) {
        file.setNumStatus(49L);
        file.doSync = true;
        dataSource.updateFile(file);
        setResult(PhotoActivity.RESULT_CODE_IMAGE_DELETED);
        finish();
    }
}
