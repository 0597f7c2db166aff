/*
 * Binds exam result rows, keyed by the Teacher_Exam_Result constants, to list rows that show the
 * student's name, the total exam count and the average. Each value is placed after a fixed label.
 * Views are recycled through a holder kept in each row view's tag.
 */
package edu.lannerel.concept;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class Teacher_Exam_Result_List_Adapter extends BaseAdapter
{
    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    /**
     * This static field is shared by every instance and is replaced by each constructor.
     */
    private static LayoutInflater inflater = null;

    public Teacher_Exam_Result_List_Adapter(Activity a, ArrayList<HashMap<String, String>> list) {
        activity = a;
        data = list;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        // getItem returns the position index rather than the row map.
        return position;
    }

    public long getItemId(int position)
    {
        return position;
    }

    public View getView(int position,View convertView,ViewGroup parent)
    {
        MyHolderView h;

        // A row view is inflated only when none is offered for reuse. Otherwise its holder comes
        // back from the tag.
        if(convertView==null)
        {
            convertView=inflater.inflate(R.layout.teacher_exam_result_list_adapter, null);
            h=new MyHolderView(convertView);
            convertView.setTag(h);
        }
        else
            h=(MyHolderView)convertView.getTag();

        HashMap<String,String> dt=new HashMap<String, String>();
        dt=data.get(position);

        h.txtName.setText(dt.get(Teacher_Exam_Result.Key_StudentName));
        // String concatenation turns a missing value into "null". For example, a row without
        // TotalExam shows "TotalExam : null".
        h.txtExam.setText("TotalExam : "+dt.get(Teacher_Exam_Result.Key_TotalExam));
        h.txtAverage.setText("Average : "+dt.get(Teacher_Exam_Result.Key_AveragePer));
        return convertView;
    }

    class MyHolderView
    {
        TextView txtName,txtExam,txtAverage;

        MyHolderView(View v)
        {
            txtName=(TextView) v.findViewById(R.id.txtName);
            txtExam=(TextView) v.findViewById(R.id.txtExam);
            txtAverage=(TextView) v.findViewById(R.id.txtAverage);
        }
    }

}
