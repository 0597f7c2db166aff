/*
 * Lists attachments as numbered "Image Attachment" or "File Attachment" rows, recycling views
 * through a holder. The delete icon removes the row directly from the list passed in, which is the
 * caller's own list, so the caller sees the removal. getItem returns the position, not the row.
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

import edu.lannerel.utils.MySession;

import java.util.ArrayList;
import java.util.HashMap;

public class Attchment_List_Adapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    private static LayoutInflater inflater = null;
    boolean isTeacher = false;

    public Attchment_List_Adapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data = d;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        if (MySession.getisStudent(activity))
            isTeacher = false;
        else
            isTeacher = true;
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

    public View getView(final int position, View convertView, ViewGroup parent) {
        MyHolderView holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.attachment_list_adapter, null);
            holder = new MyHolderView(convertView);
            convertView.setTag(holder);
        } else
            holder = (MyHolderView) convertView.getTag();

        // A missing Extension becomes "null" and is labelled as a file.
        String sExtension = "" + data.get(position).get("Extension");

        // Substring test on the lowercased value: "JPG" or ".jpeg" count as images. Labels use
        // position + 1, so after a delete the remaining rows renumber from 1.
        if (sExtension.toLowerCase().contains("jpg") || sExtension.toLowerCase().contains("jpeg") || sExtension.toLowerCase().contains("png"))
            holder.txt.setText("Image Attachment "+(position+1));
        else
            holder.txt.setText("File Attachment "+(position+1));

        holder.imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes by the position captured at bind; notifyDataSetChanged rebinds every
                // row, giving later rows their new positions.
                data.remove(position);
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    class MyHolderView {
        TextView txt;
        ImageView imgDelete;

        MyHolderView(View view) {
            imgDelete = (ImageView) view.findViewById(R.id.imgDelete);
            txt = (TextView) view.findViewById(R.id.txt);
        }
    }
}
