/*
 * Binds subject maps to rows of the subject_spinner_adapter layout, each with an image and a name.
 * It follows the same holder-and-tag reuse and null-to-empty handling as Subject_List_Adapter.
 * Here, though, the font is set once when a row's holder is created, so recycled rows keep it.
 * getDropDownView is not overridden, so BaseAdapter draws the drop-down rows with getView as well.
 */
package edu.lannerel.concept;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import edu.lannerel.utils.SetFont;
import edu.lannerel.utils.SetImage;

import java.util.ArrayList;
import java.util.HashMap;

public class Subject_Spinner_Adapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    /**
     * Static, so it is shared across instances, and each constructor overwrites it with the newest
     * activity's inflater.
     */
    private static LayoutInflater inflater = null;

    public Subject_Spinner_Adapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data = d;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        // Returns the position rather than the map, so a caller must index its own list to get the
        // selected subject.
        return position;
    }

    public long getItemId (int position) {
        return position;
    }

    class MyHolderView  {
        ImageView img;
        TextView txt;

        MyHolderView (View row) {
            img     = (ImageView) row.findViewById(R.id.img);
            txt     = (TextView) row.findViewById(R.id.txt);

            // Set only once per inflated row, because recycled rows come back with the holder and
            // font already in place.
            Typeface myFont;
            myFont= SetFont.myFont(activity,"fonts/lato_regular.ttf");
            txt.setTypeface(myFont);
            txt.setTextSize(16);
        }
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        MyHolderView holder;

        if (convertView == null) {
            vi   = inflater.inflate(R.layout.subject_spinner_adapter, null);
            holder=new MyHolderView(vi);
            vi.setTag(holder);
        }
        else {
            holder = (MyHolderView) vi.getTag();
        }

        HashMap<String, String> map=new HashMap<String, String>();
        map = data.get(position);

        // A missing key makes the text "null", which the checks below turn into an empty string.
        String SubjectImagePath   =""+map.get(DBClass.C_S_ImagePath);
        String SubjectName       =""+map.get(DBClass.C_S_SubjectName);

        if (SubjectImagePath.toLowerCase().equals("null"))
            SubjectImagePath   = "";
        if (SubjectName.toLowerCase().equals("null"))
            SubjectName       = "";

        SetImage.setImage(activity, SubjectImagePath, holder.img, R.drawable.tmpimg);
        holder.txt.setText(SubjectName);
        return vi;
    }
}
