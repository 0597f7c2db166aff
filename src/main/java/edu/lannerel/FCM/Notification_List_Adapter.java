/*
 * Binds a list of string-keyed maps to notification rows in an Android list. getView reuses
 * recycled row views, keeping each row's child views in a MyHolderView stored as the view's tag.
 * It then fills the title, detail, time and image from the map at that position, hiding each part
 * whose value is missing. Images load through Picasso.
 */
package edu.lannerel.FCM;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import edu.lannerel.bps.R;
import edu.lannerel.utils.ConvertDate;

import java.util.ArrayList;
import java.util.HashMap;

public class Notification_List_Adapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater = null;
    private ArrayList<HashMap<String, String>> data;

    public Notification_List_Adapter(Activity activity, ArrayList<HashMap<String, String>> data) {
        this.activity = activity;
        this.data = data;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        // Returns the position itself rather than the map, so callers needing the record must
        // index the data list directly.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }


    public View getView(int position, View convertView, ViewGroup parent) {
        MyHolderView holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.notification_list_adapter, null);
            holder = new MyHolderView(convertView);
            // Caching the holder in the tag lets recycled rows skip repeated findViewById lookups.
            convertView.setTag(holder);
        } else {

            holder = (MyHolderView) convertView.getTag();
        }

        HashMap<String, String> hmRecord = new HashMap<>();
        hmRecord = data.get(position);

        // Prefixing with "" turns an absent key or a null value into the text "null", which is why
        // the checks below test for both "" and "null".
        String title = "" + hmRecord.get("NotificationTitle");
        String detail = "" + hmRecord.get("Notification");
        String img = "" + hmRecord.get("NotificationImage");
        String time = "" + hmRecord.get("Time");

        holder.txtTitle.setText(title);
        holder.txtDetails.setText(detail);
        // Visibility is set in both branches because a recycled row can still carry the state of
        // an earlier position.
        if (time.equals("") || time.toLowerCase().equals("null")) {
            holder.txtTime.setVisibility(View.GONE);
        } else {
            holder.txtTime.setVisibility(View.VISIBLE);
            holder.txtTime.setText("On: " + ConvertDate.MiliToDT(time));
        }

        if (title.equals("") || title.toLowerCase().equals("null")) {
            holder.layTitle.setVisibility(View.GONE);
        } else {
            holder.layTitle.setVisibility(View.VISIBLE);
        }

        if (img.equals("") || img.toLowerCase().equals("null")) {
            holder.img.setVisibility(View.GONE);
        } else {

            // Picasso loads the image off the main thread, showing temp_image until the download
            // completes.
            Picasso.get().load(img)
                    .placeholder(R.drawable.temp_image)
                    .into(holder.img);

            holder.img.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    class MyHolderView {
        TextView txtTitle, txtDetails, txtTime;
        LinearLayout layTitle;
        ImageView img;

        MyHolderView(View v) {
            txtTitle = v.findViewById(R.id.txtTitle);
            txtDetails = v.findViewById(R.id.txtDetails);
            txtTime = v.findViewById(R.id.txtTime);
            layTitle = v.findViewById(R.id.layTitle);
            img = v.findViewById(R.id.img);
        }
    }
}
