/*
 * Binds a list of student maps to rows that show the roll number, the name and a check or uncheck
 * icon. The icon comes from the map's "IsSelected" value, and only the exact string "1" shows the
 * check. Views are recycled through a holder stored as each row view's tag.
 */
package edu.lannerel.concept;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class Teacher_Attendance_Adapter extends BaseAdapter
{

    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    /**
     * The inflater is static, so it is shared by every instance, and each constructor overwrites
     * it with the latest activity's inflater.
     */
    private static LayoutInflater inflater = null;

    public Teacher_Attendance_Adapter(Activity a, ArrayList<HashMap<String, String>> list) {
        activity = a;
        data = list;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    /**
     * getItem returns the position itself, not the row map, so callers must index the list
     * themselves.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position)
    {
        return position;
    }

    public View getView(int position,View convertView,ViewGroup parent)
    {
        MyHolderView h;

        // A new row view is inflated only when there is none to reuse. A reused view brings back
        // its holder from the tag.
        if(convertView==null)
        {
            convertView=inflater.inflate(R.layout.teacher_attandence_adapter, null);
            h=new MyHolderView(convertView);
            convertView.setTag(h);
        }
        else
            h=(MyHolderView)convertView.getTag();

        HashMap<String,String> dt=new HashMap<String, String>();
        dt=data.get(position);

        String StudentName="",IsSelected="",RollNo="";
        StudentName=""+dt.get(Teacher_Attandance_View.Key_StudentName);
        // Concatenating with "" turns a missing key into the text "null". A row without
        // "IsSelected" therefore shows the unchecked icon, and one without a roll number shows
        // "null".
        IsSelected=""+dt.get("IsSelected");
        RollNo=""+dt.get(Teacher_Attandance_View.Key_RollNo);

        h.txtName.setText(StudentName);
        h.txtNo.setText(RollNo);
        if(IsSelected.equals("1"))
        {
            h.imgCHK.setImageResource(R.drawable.check);
        }
        else
        {
            h.imgCHK.setImageResource(R.drawable.uncheck);
        }
        return convertView;
    }

    class MyHolderView
    {
        TextView txtNo,txtName;
        ImageView imgCHK;

        MyHolderView(View v)
        {
            txtNo=(TextView) v.findViewById(R.id.txtNo);
            imgCHK=(ImageView) v.findViewById(R.id.imgCHK);
            txtName=(TextView) v.findViewById(R.id.txtName);
        }
    }
}
