/*
 * Stand-in for ImagePickActivity of the file picker library com.vincent.filepicker (MultiType-FilePicker, not
 * served by the registries this build reaches): picks up to "MaxNumber" images from external storage and
 * returns them as ImageFile under "ResultPickImage". No camera entry ("IsNeedCamera" is not read).
 */
package com.vincent.filepicker.activity;

import android.os.Parcelable;

import com.vincent.filepicker.filter.entity.ImageFile;

public class ImagePickActivity extends FilePickActivity {

    @Override
    String[] getSuffixes() {
        return new String[]{"jpg", "jpeg", "png", "gif", "bmp", "webp"};
    }

    @Override
    String getResultKey() {
        return "ResultPickImage";
    }

    @Override
    Parcelable toResult(String path) {
        return new ImageFile(path);
    }
}
