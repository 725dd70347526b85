/*
 * Shows the photos linked to one project, equipment item or equipment service record in a grid. It
 * lets the user add photos with the camera or from the gallery, or open one in DetailsActivity.
 * The owner's type and its local and remote IDs arrive as string extras in onCreate. getFiles
 * queries the open EL_DataSource for the owner's files with numStatus 1, and getData turns them
 * into grid items. To add a photo, the options menu starts the camera or picker, mCurrentPhotoPath
 * is set, and onActivityResult calls addPhoto, which saves a record and appends it to the grid.
 * photoCount follows the grid size and blocks adding at freePhotoLimit unless the stored IAP value
 * is 1.
 */
package com.rendanex.android.equipmentlocator.ui.photo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.rendanex.android.equipmentlocator.BaseActivity;
import com.rendanex.android.equipmentlocator.R;
import com.rendanex.android.equipmentlocator.data.EL_DataSource;
import com.rendanex.android.equipmentlocator.model.File;
import com.rendanex.android.equipmentlocator.utility.PhotoHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PhotoActivity extends BaseActivity {

    public Menu menu;

    int objectId;

    /**
     * Selects the owner column: 0 is the project, 1 the equipment and 2 the equipment service.
     */
    int objectTypeId;

    //These IDs are only used for creating saving new photos
    int objectRemoteId;


    EL_DataSource dataSource;

    String mCurrentPhotoPath;

    private GridViewAdapter gridAdapter;

    /**
     * Request codes are matched in onActivityResult. RESULT_LOAD_IMAGE is used as a request code,
     * while RESULT_CODE_IMAGE_DELETED is compared with the result code that DetailsActivity sends
     * back.
     */
    static final int REQUEST_TAKE_PHOTO = 1;
    static final int REQUEST_IMAGE_DISPLAY = 2;

    static final int RESULT_LOAD_IMAGE = 4;
    static final int RESULT_CODE_IMAGE_DELETED = 3;

    /**
     * Adding is refused once photoCount reaches this value, for example with 2 photos shown,
     * unless the IAP preference is 1.
     */
    static final int freePhotoLimit = 2;


    List<com.rendanex.android.equipmentlocator.model.File> files;

    /**
     * The grid position last opened in DetailsActivity; a deletion result removes the grid item at
     * this index.
     */
    int imagePosition;

    /**
     * Tracks the number of grid items: getFiles sets it, addPhoto raises it and a deletion lowers
     * it.
     */
    int photoCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dataSource = new EL_DataSource(getApplicationContext());
        dataSource.open();

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Each extra must be a numeric string; a missing or non-numeric value makes this throw
        // before the grid is built.
        objectTypeId = Integer.parseInt(extras.getString("objectTypeId"));
        objectId = Integer.parseInt(extras.getString("objectId"));
        objectRemoteId = Integer.parseInt(extras.getString("objectRemoteId"));

        GridView gridView = (GridView) findViewById(R.id.gridView);
        if (gridView != null) {

            gridAdapter = new GridViewAdapter(this, R.layout.grid_item_layout, getData());
            gridView.setAdapter(gridAdapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    showDetailsActivityFromPosition(position);
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        dataSource.close();
        super.onDestroy();
    }

    public void showDetailsActivityFromPosition(int position) {

        File file = null;

        // Reloads files so the position is looked up in a fresh query result rather than a stale
        // list.
        getFiles();

        imagePosition = position;
        file = files.get(position);

        Intent intent = new Intent(this, DetailsActivity.class);
        intent.putExtra("fileId", String.valueOf(file.id));
        // The result returns to onActivityResult under REQUEST_IMAGE_DISPLAY.
        startActivityForResult(intent, REQUEST_IMAGE_DISPLAY);
    }

    /**
     * Builds the grid items from the object's photo files
     */
    private ArrayList<ImageItem> getData() {
        final ArrayList<ImageItem> imageItems = new ArrayList<>();

        File file = null;

        // Also sets files and photoCount, which the click handler and the photo limit check rely
        // on.
        getFiles();

        for (int x = 0; x < files.size(); x++) {
            file = files.get(x);
            imageItems.add(new ImageItem(file.location, ""));
        }
        return imageItems;
    }

    public void getFiles() {

        // For objectTypeId 1 and objectId 42 this builds "( numStatus = 1) AND (
        // fkEquipment_Id_Local = 42 )".
        String filter = "( numStatus = 1) AND ( ";

        if (objectTypeId == 0)
            filter += "fkProject_Id_Local";
        else if (objectTypeId == 1)
            filter += "fkEquipment_Id_Local";
        else if (objectTypeId == 2)
            filter += "fkEquipment_Service_Id_Local";

        filter += " = " + objectId + " )";

        files = dataSource.findFilteredFiles(filter, null);

        photoCount = files.size();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        getMenuInflater().inflate(R.menu.menu_photos, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        int itemId = menuItem.getItemId();

        // This runs before the item is identified, so at the limit every item of this menu shows
        // the message and nothing starts.
        if (photoCount >= freePhotoLimit) {
            if(sp.getInt("IAP", 0) != 1) {
                Toast.makeText(getApplicationContext(), "You are currently limited to " + freePhotoLimit + " photos per object. To allow unlimited photos, go to the Settings Form for an In-App Purchase", Toast.LENGTH_LONG).show();
                return super.onOptionsItemSelected(menuItem);
            }
        }
        if (itemId == R.id.menu_option_take_photo) {
            dispatchTakePictureIntent();
        } else if (itemId == R.id.menu_option_choose_existing) {

            Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(i, RESULT_LOAD_IMAGE);
        }

        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * The camera app writes the full image into the file from createImageFile, passed as
     * EXTRA_OUTPUT. If no camera app resolves, or the file cannot be made, nothing starts and the
     * user gets no message.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            java.io.File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                Log.d("EL_LOG", String.format("Photo File Error: %s \n", ex.getMessage()));
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(photoFile));
                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
            }
        }
    }

    private java.io.File createImageFile() throws IOException {
        // Create an image file name
        String imageFileName = UUID.randomUUID().toString() + "_image";
        // createTempFile puts a random part between the prefix and the suffix and creates the
        // empty file, so the camera has a target that exists.
        java.io.File image = java.io.File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                PhotoHelper.getPictureDirectory()      /* directory */
        );

        // Save a file: path for use with ACTION_VIEW intents
        mCurrentPhotoPath = image.getAbsolutePath();

        return image;
    }

    /**
     * Reads mCurrentPhotoPath, so it must run after createImageFile or the picker branch has set
     * it.
     */
    private void addPhoto() {

        java.io.File tempFile = new java.io.File(mCurrentPhotoPath);

        com.rendanex.android.equipmentlocator.model.File newFile = new com.rendanex.android.equipmentlocator.model.File();
        newFile.savePhotoFile(tempFile);
        // Status 1 matches the getFiles filter, so the new photo also appears when the list is
        // reloaded.
        newFile.setNumStatus(1L);
        newFile.fileId = -1;
        newFile.setFileType("jpg");
        newFile.doSync = true;

        // Any objectTypeId other than 0 or 1 falls to the equipment service branch.
        if(objectTypeId == 0) {
            newFile.fkProject_Id_Local = objectId;
            newFile.setFkProject_Id(objectRemoteId);
        }
        else if(objectTypeId == 1) {
            newFile.fkEquipment_Id_Local = objectId;
            newFile.setFkEquipment_id(objectRemoteId);
        }
        else {
            newFile.fkEquipment_Service_Id_Local = objectId;
            newFile.setFkEquipment_Service_Id(objectRemoteId);
        }

        dataSource.createFile(newFile);
        // The grid is updated in place instead of being re-queried, and the new item is added
        // last.
        gridAdapter.data.add(new ImageItem(newFile.location, ""));
        gridAdapter.notifyDataSetChanged();
        photoCount++;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == REQUEST_TAKE_PHOTO && resultCode == RESULT_OK) {

                addPhoto();

            } else if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && data != null) {
                // The picked photo is read from its file, like a camera photo.
                mCurrentPhotoPath = PhotoHelper.getPickedPhotoPath(getContentResolver(), data.getData());
                if (mCurrentPhotoPath != null) {
                    addPhoto();
                } else {
                    Toast.makeText(this, "Could not open the chosen photo", Toast.LENGTH_SHORT).show();
                }

            } else if (requestCode == REQUEST_IMAGE_DISPLAY && resultCode == RESULT_CODE_IMAGE_DELETED) {
                // imagePosition was set when the photo was opened, so the grid item removed is the
                // one that was shown in DetailsActivity.
                gridAdapter.data.remove(imagePosition);
                gridAdapter.notifyDataSetChanged();
                photoCount--;
            }

    }

    @Override
    protected int getLayoutResource() {
        return R.layout.photo_layout;
    }
}
