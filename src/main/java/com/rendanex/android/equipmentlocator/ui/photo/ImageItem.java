package com.rendanex.android.equipmentlocator.ui.photo;

/**
 * One photo of a grid: the path of its image file and a title.
 */
public class ImageItem {

    private final String location;
    private final String title;

    public ImageItem(String location, String title) {
        this.location = location;
        this.title = title;
    }

    public String getLocation() {
        return location;
    }

    public String getTitle() {
        return title;
    }
}
