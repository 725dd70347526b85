/*
 * Provides the photo grid as a page of a MaintenancePager. It lists one owner's photo files, adds
 * new ones from the camera or gallery, and opens one in DetailsActivity. newInstance stores the
 * owner type and IDs in fields and arguments. onCreateView reads them back from the arguments,
 * opens the EL_DataSource, loads the files with populateFiles and builds the grid from them. A
 * floating button opens a popup of the photo menu, limited by freePhotoLimit and the IAP
 * preference. Every change to the count goes through setPhotoCount, which also passes the count to
 * the pager so its tab can show it.
 */
package com.rendanex.android.equipmentlocator.ui.photo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.rendanex.android.equipmentlocator.R;
import com.rendanex.android.equipmentlocator.data.EL_DataSource;
import com.rendanex.android.equipmentlocator.model.File;
import com.rendanex.android.equipmentlocator.ui.main.MaintenancePager;
import com.rendanex.android.equipmentlocator.utility.PhotoHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PhotoFragment extends Fragment {

    //This fragment is attached to a MaintenancePager object
    MaintenancePager parent;

    public Menu menu;
    private GridViewAdapter gridAdapter;
    private GridView gridView;


    /**
     * The local ID of the owner record, matched against the owner column in populateFiles.
     */
    long objectId;
    /**
     * 0 selects the project column, 1 the equipment column and 2 the equipment service column.
     */
    int objectTypeId;

    //These IDs are only used for creating saving new photos
    long objectRemoteId;


    EL_DataSource dataSource;

    String mCurrentPhotoPath;

    /**
     * Request codes are matched in onActivityResult. RESULT_LOAD_IMAGE is used as a request code,
     * and RESULT_CODE_IMAGE_DELETED is the result code expected from DetailsActivity.
     */
    static final int REQUEST_TAKE_PHOTO = 1;
    static final int REQUEST_IMAGE_DISPLAY = 2;

    static final int RESULT_LOAD_IMAGE = 4;
    static final int RESULT_CODE_IMAGE_DELETED = 3;

    /**
     * When photoCount is at or above this value, adding a photo is refused unless the IAP
     * preference is 1.
     */
    static final int freePhotoLimit = 2;

    /**
     * Loaded from the "preferences" file in onCreateView; the popup and the menu read its IAP
     * entry.
     */
    SharedPreferences sp;

    List<File> files;

    /**
     * The position opened in DetailsActivity, used to remove the grid item when the result reports
     * a deletion.
     */
    int imagePosition;

    /**
     * Changed only through setPhotoCount, so the pager always receives the same value.
     */
    int photoCount = 0;

    /**
     * The owner IDs and parent are held in plain fields. The IDs also go into the arguments
     * bundle, which survives the fragment being recreated.
     */
    public static PhotoFragment newInstance(int pageType, int objectTypeId, long objectId, long objectRemoteId, MaintenancePager parent) {

        PhotoFragment f = new PhotoFragment();
        f.objectTypeId = objectTypeId;
        f.objectId = objectId;
        f.objectRemoteId = objectRemoteId;
        // The parent is kept informed of the photo count
        f.parent = parent;

        // Fields are lost when the system recreates a fragment, but these arguments are kept, and
        // onCreateView reads the IDs back from them.
        Bundle args = new Bundle();
        args.putInt("", pageType);
        args.putInt("objectTypeId", objectTypeId);
        args.putLong("objectId", objectId);
        args.putLong("objectRemoteId", objectRemoteId);

        f.setArguments(args);

        return f;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

            // Results from this fragment's own startActivityForResult calls arrive here through
            // the host activity.
            if (requestCode == REQUEST_TAKE_PHOTO && resultCode == Activity.RESULT_OK) {

                addPhoto();

            } else if (requestCode == RESULT_LOAD_IMAGE && resultCode == Activity.RESULT_OK && data != null) {
                // The picked photo is stored the same way as a camera photo.
                mCurrentPhotoPath = PhotoHelper.getPickedPhotoPath(getActivity().getContentResolver(), data.getData());
                if (mCurrentPhotoPath != null) {
                    addPhoto();
                } else {
                    Toast.makeText(getActivity(), "Could not open the chosen photo", Toast.LENGTH_SHORT).show();
                }

            } else if (requestCode == REQUEST_IMAGE_DISPLAY && resultCode == RESULT_CODE_IMAGE_DELETED) {
                // imagePosition came from showDetailsActivityFromPosition, so the grid item
                // removed matches the file opened there.
                gridAdapter.data.remove(imagePosition);
                gridAdapter.notifyDataSetChanged();
                // Going through setPhotoCount updates the pager's count as well as the local one.
                setPhotoCount(photoCount - 1);
            }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_photo, container, false);

        // Opened on each view creation and closed in onDestroy; every query and insert in this
        // fragment uses it.
        dataSource = new EL_DataSource(getActivity().getApplicationContext());
        dataSource.open();

        sp = getActivity().getSharedPreferences("preferences", Context.MODE_PRIVATE);

        // A fragment the system recreated has only its arguments; its parent is the host's pager.
        objectTypeId = getArguments().getInt("objectTypeId");
        objectId = getArguments().getLong("objectId");
        objectRemoteId = getArguments().getLong("objectRemoteId");
        // The cast needs the activity's R.id.pager adapter to be a MaintenancePager; any other
        // adapter throws ClassCastException here.
        if (parent == null) {
            parent = (MaintenancePager) ((ViewPager) getActivity().findViewById(R.id.pager)).getAdapter();
        }


        //Popuate files
        populateFiles();


        gridView = (GridView) rootView.findViewById(R.id.gridView);

        // getData reads files, so populateFiles must run first, as it does just above.
        gridAdapter = new GridViewAdapter(getActivity(), R.layout.grid_item_layout, getData());
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                showDetailsActivityFromPosition(position);
            }
        });

        // The button opens the photo popup anchored on itself.
        FloatingActionButton fabAddPhoto = (FloatingActionButton) rootView.findViewById(R.id.addButton);
        fabAddPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addPhotoClick(view);
            }
        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        dataSource.close();
        super.onDestroy();
    }

    public void showDetailsActivityFromPosition(int position) {

        // Reload so photos added or deleted since the grid was built are indexed correctly
        populateFiles();

        imagePosition = position;
        // files was just reloaded, so position indexes the current query result.
        File file = files.get(position);

        Intent intent = new Intent(getActivity(), DetailsActivity.class);
        intent.putExtra("fileId", String.valueOf(file.id));
        // Starting the activity from the fragment routes its result back to this fragment's
        // onActivityResult.
        startActivityForResult(intent, REQUEST_IMAGE_DISPLAY);
    }


    /**
     * Builds the grid items from the object's photo files
     */
    private ArrayList<ImageItem> getData() {
        // Unlike the activity version, this method does not query. It maps the current files list
        // one to one, so grid item x shows files.get(x).location.
        final ArrayList<ImageItem> imageItems = new ArrayList<>();

        File file = null;
        for (int x = 0; x < files.size(); x++) {
            file = files.get(x);
            imageItems.add(new ImageItem(file.location, ""));
        }
        return imageItems;
    }

    public void populateFiles() {

        // For objectTypeId 0 and objectId 7 this builds "(numStatus = 1) AND (fkProject_Id_Local =
        // 7)".
        String filter = "(numStatus = 1) AND (";

        if (objectTypeId == 0)
            filter += "fkProject_Id_Local";
        else if (objectTypeId == 1)
            filter += "fkEquipment_Id_Local";
        else if (objectTypeId == 2)
            filter += "fkEquipment_Service_Id_Local";

        filter += " = " + objectId + ")";


        // Replaces the list, so later position lookups use this result.
        files = dataSource.findFilteredFiles(filter, null);

        // Trigger update and display for the MaintenancePager File Tab
        setPhotoCount(files.size());

    }

    /**
     * parent must be set before this runs; onCreateView resolves it before its first call to
     * populateFiles.
     */
    public void setPhotoCount(int count) {
        this.photoCount = count;
        parent.setPhotoCount(count);
    }

    public void addPhotoClick(View popupAnchor) {

        // The popup inflates the same menu resource as the options menu, so the same item IDs are
        // handled below.
        PopupMenu photoMenu = new PopupMenu(getActivity(), popupAnchor);

        photoMenu.getMenuInflater().inflate(R.menu.menu_photos, photoMenu.getMenu());

        photoMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                                public boolean onMenuItemClick(MenuItem item) {

                                                    int itemId = item.getItemId();

                                                    // For example, with photoCount 2 and IAP 0 a message
                                                    // is shown and neither the camera nor the picker
                                                    // starts.
                                                    if (photoCount >= freePhotoLimit) {
                                                        if(sp.getInt("IAP", 0) != 1) {
                                                            Toast.makeText(getActivity().getApplicationContext(), "You are currently limited to " + freePhotoLimit + " photos per object. To allow unlimited photos, go to the Settings Form for an In-App Purchase", Toast.LENGTH_LONG).show();
                                                            // Returning true marks the click as handled even
                                                            // though nothing was started.
                                                            return true;
                                                        }
                                                    }
                                                    if (itemId == R.id.menu_option_take_photo) {
                                                        dispatchTakePictureIntent();
                                                    } else if (itemId == R.id.menu_option_choose_existing) {

                                                        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                                        startActivityForResult(i, RESULT_LOAD_IMAGE);
                                                    }

                                                    return true;

                                                }
                                            }
        );
        photoMenu.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        int itemId = menuItem.getItemId();

        // This is the same limit rule as the popup, but here the result comes from the superclass
        // instead of true.
        if (photoCount >= freePhotoLimit) {
            if(sp.getInt("IAP", 0) != 1) {
                Toast.makeText(getActivity().getApplicationContext(), "You are currently limited to " + freePhotoLimit + " photos per object. To allow unlimited photos, go to the Settings Form for an In-App Purchase", Toast.LENGTH_LONG).show();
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
     * The camera writes into the file made by createImageFile. If no camera app resolves or the
     * file cannot be created, the failure is only logged and no request starts.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            // Create the File where the photo should go
            java.io.File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                Log.e("FILE", "Error creating photo file.");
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
        // createTempFile adds a random part between the prefix and the suffix and creates the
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
     * Depends on mCurrentPhotoPath, set either by createImageFile before the camera starts or from
     * the picker result.
     */
    private void addPhoto() {

        java.io.File tempFile = new java.io.File(mCurrentPhotoPath);

        File newFile = new File();
        newFile.savePhotoFile(tempFile);
        // Status 1 matches the populateFiles filter, so this record is included in later reloads.
        newFile.setNumStatus(1L);
        newFile.fileId = -1;
        newFile.setFileType("jpg");
        newFile.doSync = true;

        // Any objectTypeId other than 0 or 1 is saved against the equipment service columns.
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
        // The grid gets the new item at the end without a reload, so it stays in line with the
        // count passed to setPhotoCount below.
        gridAdapter.data.add(new ImageItem(newFile.location, ""));
        gridAdapter.notifyDataSetChanged();
        setPhotoCount(photoCount + 1);
    }
}
