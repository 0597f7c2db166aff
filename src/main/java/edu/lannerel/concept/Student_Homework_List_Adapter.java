/*
 * Renders each homework map built by Student_Homework as a row with subject, details, teacher name
 * and up to five attachment links. getView reuses rows through MyHolderView, hides all five
 * attachment views, collects the non-empty paths in order with addPath, and shows one view per
 * path, whose tap calls Student_Homework.callDownload. The Activity given to the constructor must
 * therefore be a Student_Homework, or a tap fails on the cast.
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

public class Student_Homework_List_Adapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    private static LayoutInflater inflater = null;

    public Student_Homework_List_Adapter(Activity a, ArrayList<HashMap<String, String>> d) {

        activity = a;
        data = d;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    /**
     * Returns the position itself, not the map; callers index data themselves.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }


    public View getView(final int pos, View convertView, ViewGroup parent) {

        View vi = convertView;
        final MyHolderView holder;

        // A new row is inflated only when there is none to reuse; a reused row carries its holder
        // in its tag, so the lookups are done once per row.
        if (convertView == null) {

            vi = inflater.inflate(R.layout.student_homework_adapter, null);

            holder = new MyHolderView(vi);

            vi.setTag(holder);

        } else {
            holder = (MyHolderView) vi.getTag();
        }

        HashMap<String, String> filteredData = new HashMap<String, String>();
        filteredData = data.get(pos);

        // The "" prefix turns a missing key into the text "null" rather than throwing.
        final String sSubject = "" + filteredData.get(Student_Homework.Key_SubjectName);
        final String sHomeWork = "" + filteredData.get(Student_Homework.Key_Details);
        String sTeacherName = "" + filteredData.get(Student_Homework.Key_TeacherName);
        String sImagePath = "" + filteredData.get(Student_Homework.Key_ImagePath);
        String sImagePath2 = "" + filteredData.get(Student_Homework.Key_ImagePath2);
        String sImagePath3 = "" + filteredData.get(Student_Homework.Key_ImagePath3);
        String sImagePath4 = "" + filteredData.get(Student_Homework.Key_ImagePath4);
        String sImagePath5 = "" + filteredData.get(Student_Homework.Key_ImagePath5);


        holder.txtSubject.setText(sSubject);
        holder.txtHomework.setText(sHomeWork);
        holder.txtTeacherName.setText(sTeacherName);

        // All five are hidden first because a recycled row may still show links and listeners from
        // the item it last displayed.
        holder.txtAttachment1.setVisibility(View.GONE);
        holder.txtAttachment2.setVisibility(View.GONE);
        holder.txtAttachment3.setVisibility(View.GONE);
        holder.txtAttachment4.setVisibility(View.GONE);
        holder.txtAttachment5.setVisibility(View.GONE);


        // Paths are compacted: if only ImagePath3 is set, it appears on txtAttachment1. At most
        // five paths are added, so indices 0 to 4 cover every case.
        ArrayList<String> mImage_Array = new ArrayList<String>();

        addPath(sImagePath, mImage_Array);
        addPath(sImagePath2, mImage_Array);
        addPath(sImagePath3, mImage_Array);
        addPath(sImagePath4, mImage_Array);
        addPath(sImagePath5, mImage_Array);

        for (int a = 0; a < mImage_Array.size(); a++) {

            // Final per iteration, so each listener captures its own path.
            final String sPath = mImage_Array.get(a);

            if (a == 0) {

                holder.txtAttachment1.setVisibility(View.VISIBLE);
                holder.txtAttachment1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        ((Student_Homework) activity).callDownload(sPath);
                    }
                });

            } else if (a == 1) {

                holder.txtAttachment2.setVisibility(View.VISIBLE);
                holder.txtAttachment2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((Student_Homework) activity).callDownload(sPath);
                    }
                });


            } else if (a == 2) {


                holder.txtAttachment3.setVisibility(View.VISIBLE);
                holder.txtAttachment3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        ((Student_Homework) activity).callDownload(sPath);
                    }
                });

            } else if (a == 3) {


                holder.txtAttachment4.setVisibility(View.VISIBLE);
                holder.txtAttachment4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        ((Student_Homework) activity).callDownload(sPath);
                    }
                });


            } else if (a == 4) {


                holder.txtAttachment5.setVisibility(View.VISIBLE);
                holder.txtAttachment5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        ((Student_Homework) activity).callDownload(sPath);
                    }
                });


            }

        }

        return vi;

    }

    /**
     * Skips empty strings and "null" in any letter case, which is what the "" prefix in getView
     * yields for a missing key.
     */
    public void addPath(String sPath, ArrayList<String> mList) {


        if (!sPath.equals("") && !sPath.toLowerCase().equals("null")) {
            mList.add(sPath);
        }
    }

    /**
     * Holds the eight views found once per inflated row, stored in the row's tag.
     */
    class MyHolderView {

        TextView txtSubject, txtHomework, txtTeacherName;
        TextView txtAttachment1, txtAttachment2, txtAttachment3, txtAttachment4, txtAttachment5;


        MyHolderView(View v) {

            txtSubject = (TextView) v.findViewById(R.id.txtSubject);
            txtHomework = (TextView) v.findViewById(R.id.txtHomework);
            txtTeacherName = (TextView) v.findViewById(R.id.txtTeacherName);
            txtAttachment1 = (TextView) v.findViewById(R.id.txtAttachment1);
            txtAttachment2 = (TextView) v.findViewById(R.id.txtAttachment2);
            txtAttachment3 = (TextView) v.findViewById(R.id.txtAttachment3);
            txtAttachment4 = (TextView) v.findViewById(R.id.txtAttachment4);
            txtAttachment5 = (TextView) v.findViewById(R.id.txtAttachment5);

        }
    }


}//End-List-Adapter
