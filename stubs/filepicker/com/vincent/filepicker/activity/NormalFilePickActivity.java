/*
 * Stand-in for NormalFilePickActivity of the file picker library com.vincent.filepicker (MultiType-FilePicker,
 * not served by the registries this build reaches): picks up to "MaxNumber" files with the extensions of the
 * "Suffix" extra from external storage and returns them as NormalFile under "ResultPickFILE".
 */
package com.vincent.filepicker.activity;

import android.os.Parcelable;

import com.vincent.filepicker.filter.entity.NormalFile;

public class NormalFilePickActivity extends FilePickActivity {

    @Override
    String[] getSuffixes() {
        return getIntent().getStringArrayExtra("Suffix");
    }

    @Override
    String getResultKey() {
        return "ResultPickFILE";
    }

    @Override
    Parcelable toResult(String path) {
        return new NormalFile(path);
    }
}
