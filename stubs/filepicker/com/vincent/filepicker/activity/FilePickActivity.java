/*
 * Stand-in for the file picker library com.vincent.filepicker (MultiType-FilePicker, not served by the
 * registries this build reaches): what its two pick screens share. The screen lists the files on external
 * storage that match the suffixes asked for, lets at most "MaxNumber" of them be checked, and "Done"
 * returns them with RESULT_OK under the screen's result key.
 */
package com.vincent.filepicker.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

abstract class FilePickActivity extends Activity {
    ListView listView;
    ArrayList<File> files = new ArrayList<>();
    int maxNumber;

    // The suffixes (without dot) of the files to list
    abstract String[] getSuffixes();

    // The extra under which the picked files go back
    abstract String getResultKey();

    abstract Parcelable toResult(String path);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        maxNumber = getIntent().getIntExtra("MaxNumber", 9);

        File root = Environment.getExternalStorageDirectory();
        collect(root, getSuffixes());
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        ArrayList<String> names = new ArrayList<>();
        for (File f : files) {
            names.add(f.getPath().substring(root.getPath().length() + 1));
        }

        listView = new ListView(this);
        listView.setChoiceMode(maxNumber == 1 ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<String>(this, maxNumber == 1
                ? android.R.layout.simple_list_item_single_choice
                : android.R.layout.simple_list_item_multiple_choice, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (maxNumber > 1 && listView.getCheckedItemCount() > maxNumber) {
                    listView.setItemChecked(position, false);
                    Toast.makeText(getApplicationContext(), "At most " + maxNumber + " files", Toast.LENGTH_SHORT).show();
                }
            }
        });

        Button done = new Button(this);
        done.setText("Done");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(done, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);
    }

    void collect(File dir, String[] suffixes) {
        File[] list = dir.listFiles();
        if (list == null) {
            return;
        }
        for (File f : list) {
            if (f.isDirectory()) {
                collect(f, suffixes);
            } else {
                String name = f.getName().toLowerCase(Locale.ROOT);
                for (String suffix : suffixes) {
                    if (name.endsWith("." + suffix.toLowerCase(Locale.ROOT))) {
                        files.add(f);
                        break;
                    }
                }
            }
        }
    }

    void done() {
        ArrayList<Parcelable> result = new ArrayList<>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < files.size(); i++) {
            if (checked.get(i)) {
                result.add(toResult(files.get(i).getPath()));
            }
        }
        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(getResultKey(), result));
        finish();
    }
}
