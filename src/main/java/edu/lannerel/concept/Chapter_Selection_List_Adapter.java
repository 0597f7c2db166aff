/*
 * Binds a list of string maps to list rows, each showing a chapter name and a checked or unchecked
 * image chosen by the row's selected flag. Rows are recycled through a holder kept in each view's
 * tag, so child lookups happen once per inflated view. A tap on a row's clickable layout passes
 * the row position back to the hosting activity's click method, which owns the data and the
 * selection state.
 */
package edu.lannerel.concept;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class Chapter_Selection_List_Adapter extends BaseAdapter {

    private Activity activity;
    /**
     * Stored as the caller's own list, so getCount and getView see any later changes the caller
     * makes to it.
     */
    private ArrayList<HashMap<String, String>> data;
    private static LayoutInflater inflater = null;


    public Chapter_Selection_List_Adapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data = d;
        // The inflater is static, so each new adapter replaces the one every instance uses.
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself rather than the row's map; callers that need the row data
        // must index the list.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        MyHolderView mholder;

        // A null view means no row is available to recycle, so a new one is inflated and its
        // holder attached as the tag; otherwise the cached holder is reused.
        if (v == null) {
            v = inflater.inflate(R.layout.chapter_select_list_adapter, null);
            mholder = new MyHolderView(v);
            v.setTag(mholder);

        } else {
            mholder = (MyHolderView) v.getTag();
        }
        HashMap<String, String> result = new HashMap<>();
        result = data.get(position);
        // The empty-string concatenation turns a missing key into the text "null" instead of
        // throwing.
        String ChapterName = "" + result.get(DBClass.C_C_ChapterName);
        String IsSelected = "" + result.get(Chapter_Selection.Key_IsSelected);

        mholder.txt.setText(ChapterName);
        // Only the exact string "1" counts as selected; any other value, including a missing key,
        // shows the unselected image.
        if (IsSelected.equals("1")) {
            mholder.img.setImageResource(R.drawable.check_select);
        } else {
            mholder.img.setImageResource(R.drawable.check_unselect);
        }

        // The listener is reset on every bind so a recycled row reports its current position, not
        // the one it was first built for.
        mholder.layClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Chapter_Selection) activity).click(position);
            }
        });

        return v;
    }

    class MyHolderView {

        TextView txt;
        ImageView img;
        LinearLayout layClick;


        MyHolderView(View v) {

            txt = (TextView) v.findViewById(R.id.txt);
            img = (ImageView) v.findViewById(R.id.img);
            layClick = (LinearLayout) v.findViewById(R.id.layClick);
        }
    }
}
