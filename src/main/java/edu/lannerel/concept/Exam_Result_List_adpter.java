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

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }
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
        MyHolderView myHoldeprViews;
        View View;
        if (convertView==null){
            View = inflater.inflate(R.layout.exam_result_list_adapter, null);
            myHoldeprViews = new MyHolderView(View);
            View.setTag(myHoldeprViews);
        }
        else {
            View =convertView;
            myHoldeprViews = (MyHolderView)View.getTag();
        }
        HashMap<String, String> song = new HashMap<String, String>();
        song = data.get(position);


        String ExamName = "" +song.get(MyDatabaseHelper_Result.C_E_ExamName),
                Marks = "" +song.get(MyDatabaseHelper_Result.C_E_CorrectMarks),
                Time = "" +song.get(MyDatabaseHelper_Result.C_E_Time);


        if (ExamName.equals("")||ExamName.toLowerCase().equals("null")){
            ExamName = "";
        }
        if (Marks.equals("")||Marks.toLowerCase().equals("null")){
            Marks = "";
        }
        if (Time.equals("")||Time.toLowerCase().equals("null")){
            Time = "";
        }
        myHoldeprViews.txtExamName.setText(ExamName);
        myHoldeprViews.txtTime.setText("Exam Time: "+Time+" Minutes");
        myHoldeprViews.txtMarks.setText("Marks: "+Marks);

        return View;
    }
    public void startAnim(View view) {
        final Animation animation = new AlphaAnimation((float) 1.0, (float) 0.0);
        animation.setDuration(1000); // duration - one second
        animation.setInterpolator(new LinearInterpolator()); // do not alter animation rate
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE); // Reverse animation at the end so the view will fade back in
        view.startAnimation(animation);
    }
}
