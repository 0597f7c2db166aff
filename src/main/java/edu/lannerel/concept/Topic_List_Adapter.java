/*
 * Binds topic rows to list items, showing name, duration and status text, with either a download
 * button or delete and arrow icons depending on whether the video is on disk. Button clicks call
 * back into the owning Topic_List, so the adapter works only inside that activity. It reads the
 * same row maps that Topic_List changes in place, so notifyDataSetChanged is enough to show new
 * status text.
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

import edu.lannerel.utils.SetFont;

import java.util.ArrayList;
import java.util.HashMap;

public class Topic_List_Adapter extends BaseAdapter{

    private Activity activity;
    /**
     * The activity's row list itself; changes Topic_List makes to its maps show up on the next
     * redraw.
     */
    private ArrayList<HashMap<String, String>> data;
    /**
     * Static, so it is shared by all instances and set again by each constructor.
     */
    private static LayoutInflater inflater = null;

    public Topic_List_Adapter(Activity a, ArrayList<HashMap<String, String>> b) {
        activity = a;
        data=b;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public int getCount() {
        return data.size();
    }


    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the row map.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        MyHolderView holder;
        // A recycled view keeps its holder in the tag; the font and text size are set only when
        // the view is first inflated.
        if(convertView==null){
            vi = inflater.inflate(R.layout.topic_list_adapter, null);
            holder = new MyHolderView();
            holder.txtTopicName = (TextView)vi.findViewById(R.id.txtTopicName);
            holder.txtTopicDuration = (TextView)vi.findViewById(R.id.txtTopicDuration);
            holder.txtTopicSize = (TextView)vi.findViewById(R.id.txtTopicSize);
            holder.layDownload = (LinearLayout) vi.findViewById(R.id.layDownload);
            holder.imgLock = (ImageView) vi.findViewById(R.id.imgLock);
            holder.imgDelete = (ImageView) vi.findViewById(R.id.imgDelete);
            holder.txtTopicName.setTypeface(SetFont.myFont(activity,"fonts/lato_regular.ttf"));
            holder.txtTopicName.setTextSize(15);
            vi.setTag(holder);
        } else {
            holder = (MyHolderView) vi.getTag();
        }
        HashMap<String, String> map = new HashMap<String, String>();
        map=data.get(position);

        String TopicName = ""+map.get(DBClass.C_T_TopicName);
        String TopicDuration = ""+map.get(DBClass.C_T_Duration);
        // The size column shows the status text, so it reads "Downloading", "Queuing" or a percent
        // while a download is in progress.
        String TopicSize = ""+map.get(Topic_List.Key_VideoStatus);
        String VideoPath = ""+map.get(DBClass.C_T_VideoPath);
        String IsDownloaded = ""+map.get(Topic_List.Key_IsDownloaded);

        holder.txtTopicName.setText(TopicName);
        // The duration line is hidden when the value is missing, because a missing value turns
        // into the text "null".
        if (!TopicDuration.equals("") && !TopicDuration.equals("null")) {
            holder.txtTopicDuration.setVisibility(View.VISIBLE);
            holder.txtTopicDuration.setText("Duration: " + TopicDuration);
        }else {
            holder.txtTopicDuration.setVisibility(View.GONE);
        }
        holder.txtTopicSize.setText(TopicSize);
        // The listener is set again on each bind so it uses this row's position even when the view
        // is recycled.
        holder.layDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Topic_List) activity).setDownload(position);
                notifyDataSetChanged();
            }
        });
        // The delete listener is set only on this path. Rows that are not downloaded hide the
        // delete icon, so a recycled view's old listener cannot be reached.
        if (IsDownloaded.equals("1")){
            holder.imgDelete.setVisibility(View.VISIBLE);
            holder.imgLock.setVisibility(View.VISIBLE);
            holder.layDownload.setVisibility(View.GONE);
            holder.imgLock.setImageResource(R.drawable.arrowicon);
            holder.imgDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Topic_List) activity).deleteVideo(position);
                }
            });
        } else {
            holder.imgLock.setVisibility(View.GONE);
            holder.imgDelete.setVisibility(View.GONE);
            holder.layDownload.setVisibility(View.VISIBLE);
        }
        return vi;
    }
    class MyHolderView {
        TextView txtTopicName , txtTopicDuration , txtTopicSize;
        LinearLayout layDownload;
        ImageView imgLock, imgDelete;
    }
}
