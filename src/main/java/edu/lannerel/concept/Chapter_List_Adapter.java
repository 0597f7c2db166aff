/*
 * Binds each chapter map to a row showing its name and "<count> Topics", reusing recycled rows
 * through a view holder stored in the row's tag.
 */
package edu.lannerel.concept;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import edu.lannerel.utils.GetResources;
import edu.lannerel.utils.SetFont;

import java.util.ArrayList;
import java.util.HashMap;

public class Chapter_List_Adapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    /**
     * Static and reassigned by every constructor, so all adapters share the inflater from the
     * latest activity.
     */
    private static LayoutInflater inflater = null;

    public Chapter_List_Adapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data = d;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    /**
     * Returns the position rather than the map; Chapter_Activity reads the row's map from
     * Chapter_Array itself.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, final ViewGroup parent) {
        View vi = convertView;
        MyHolderView holderView;

        // Inflates only when no recycled row is offered; a recycled row brings its holder in the
        // tag, skipping findViewById.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.chapter_list_adapter, null);

            holderView = new MyHolderView(vi);
            vi.setTag(holderView);
        } else {
            holderView = (MyHolderView) vi.getTag();
        }

        HashMap<String, String> map = new HashMap<>();
        map = data.get(position);

        // Concatenating with "" shows a missing value as the text "null" instead of throwing.
        String ChapterName = "" + map.get(DBClass.C_C_ChapterName);
        String TopicCount = "" + map.get(DBClass.C_C_TopicCount);

        holderView.txt.setText(ChapterName);
        holderView.txtTopic.setText(TopicCount+" Topics");

        // Font and colours are set on every bind, so recycled rows always get them again.
        holderView.txt.setTypeface(SetFont.myFont(activity, "fonts/lato_regular.ttf"));
        holderView.txt.setTextSize(16f);

        holderView.txt.setTextColor(GetResources.getColor(activity, R.color.clr_Dark_Gray));
        holderView.txtTopic.setTextColor(GetResources.getColor(activity, R.color.clr_Dark_Gray));
        return vi;
    }

    class MyHolderView {
        TextView txt,txtTopic;

        MyHolderView(View v) {
            txt = (TextView) v.findViewById(R.id.txt);
            txtTopic = (TextView) v.findViewById(R.id.txtTopic);
        }
    }
}
