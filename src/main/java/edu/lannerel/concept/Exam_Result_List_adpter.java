/*
 * Binds exam-result rows to a list: each entry in the supplied list of string maps fills one row
 * showing exam name, time and marks. getView recycles row views and keeps their TextViews in a
 * holder stored as the view's tag, so lookups happen once per inflated row. startAnim is a
 * separate helper that puts a blinking fade on any given view.
 */
package edu.lannerel.concept;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class Exam_Result_List_adpter extends BaseAdapter {

    private Activity activity;
    private static LayoutInflater inflater = null;
    private ArrayList<HashMap<String, String>> data;

    public Exam_Result_List_adpter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data = d;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The row count is the size of the list passed to the constructor, so later changes to that
     * same list show up here.
     */
    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }
    /**
     * Caches the three TextViews of one row so a recycled row is filled without searching its view
     * tree again.
     */
    class MyHolderView {

        TextView txtExamName;
        TextView txtTime,txtMarks;

        public MyHolderView(View base) {
            txtExamName = (TextView) base.findViewById(R.id.txtExamName);
            txtTime= (TextView) base.findViewById(R.id.txtTime);
            txtMarks= (TextView) base.findViewById(R.id.txtMarks);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyHolderView holder;
        View view;
        // A new row is inflated only when the list has no view to recycle; its holder is saved as
        // the tag so the else branch can read it back.
        if (convertView==null){
            view = inflater.inflate(R.layout.exam_result_list_adapter, null);
            holder = new MyHolderView(view);
            view.setTag(holder);
        }
        else {
            view =convertView;
            holder = (MyHolderView)view.getTag();
        }
        HashMap<String, String> map = new HashMap<String, String>();
        map = data.get(position);


        // Prefixing "" turns a missing key into the text "null", which the checks below then
        // reduce to an empty string.
        String ExamName = "" +map.get(MyDatabaseHelper_Result.C_E_ExamName),
                Marks = "" +map.get(MyDatabaseHelper_Result.C_E_CorrectMarks),
                Time = "" +map.get(MyDatabaseHelper_Result.C_E_Time);


        if (ExamName.equals("")||ExamName.toLowerCase().equals("null")){
            ExamName = "";
        }
        if (Marks.equals("")||Marks.toLowerCase().equals("null")){
            Marks = "";
        }
        if (Time.equals("")||Time.toLowerCase().equals("null")){
            Time = "";
        }
        holder.txtExamName.setText(ExamName);
        // For example, a Time of "30" shows "Exam Time: 30 Minutes"; an empty Time still shows the
        // label and unit.
        holder.txtTime.setText("Exam Time: "+Time+" Minutes");
        holder.txtMarks.setText("Marks: "+Marks);

        return view;
    }
    /**
     * The view fades from fully opaque to transparent over one second, then back, and repeats with
     * no end.
     */
    public void startAnim(View view) {
        final Animation animation = new AlphaAnimation((float) 1.0, (float) 0.0);
        animation.setDuration(1000); // duration - one second
        animation.setInterpolator(new LinearInterpolator()); // do not alter animation rate
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE); // Reverse animation at the end so the view will fade back in
        view.startAnimation(animation);
    }
}
