/*
 * Binds each event map to a recycled row view, showing an image layout or a video layout depending
 * on whether the row has a YouTube link. Image rows are coloured by the row's colour index and
 * load their picture with Picasso from the service URL plus the row's image path. Video rows show
 * only the date and title. View lookups are cached in a holder stored as the row's tag.
 */
package edu.lannerel.concept;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import edu.lannerel.utils.URLString;

import java.util.ArrayList;
import java.util.HashMap;

public class Events_Gallery_Adapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    /**
     * Static, so each new adapter replaces the inflater shared by all instances.
     */
    private static LayoutInflater inflater = null;

    public Events_Gallery_Adapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data = d;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        // Returns the position itself rather than the row's map.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View vi = view;
        HashMap<String, String> data_MC = new HashMap<String, String>();
        MyHolderView myHolderView;
        // A new row is inflated only when there is no view to recycle; a recycled view already
        // carries its holder as its tag.
        if (vi == null) {
            vi = inflater.inflate(R.layout.events_gallery_adapter, null);
            myHolderView = new MyHolderView(vi);
            vi.setTag(myHolderView);
        } else {
            myHolderView = (MyHolderView) vi.getTag();
        }

        data_MC = data.get(position);

        // The same null-to-"null" check as the activity's click handler, so the layout chosen here
        // matches what a tap opens.
        String Vlink =""+data_MC.get(Event_Gallery.Key_YouTubeLink);

        if (Vlink.equals("") || Vlink.equals("null")) {

            myHolderView.layImage.setVisibility(View.VISIBLE);
            myHolderView.layVideo.setVisibility(View.GONE);

            String ColorId = data_MC.get(Event_Gallery.Key_Color);
            // The activity only writes indexes 1 to 4, so exactly one branch sets both the strip
            // colour and its background colour.
            if (ColorId.equals("1")) {
                myHolderView.layColor.setBackgroundColor(activity.getResources().getColor(R.color.clr_Events_1));
                myHolderView.layTempBG.setBackgroundColor(activity.getResources().getColor(R.color.clr_Events_1_BG));
            } else if (ColorId.equals("2")) {
                myHolderView.layColor.setBackgroundColor(activity.getResources().getColor(R.color.clr_Events_2));
                myHolderView.layTempBG.setBackgroundColor(activity.getResources().getColor(R.color.clr_Events_2_BG));
            } else if (ColorId.equals("3")) {
                myHolderView.layColor.setBackgroundColor(activity.getResources().getColor(R.color.clr_Events_3));
                myHolderView.layTempBG.setBackgroundColor(activity.getResources().getColor(R.color.clr_Events_3_BG));
            } else if (ColorId.equals("4")) {
                myHolderView.layColor.setBackgroundColor(activity.getResources().getColor(R.color.clr_Events_4));
                myHolderView.layTempBG.setBackgroundColor(activity.getResources().getColor(R.color.clr_Events_4_BG));
            }

            myHolderView.txtDay.setText(data_MC.get(Event_Gallery.Key_theDay));
            myHolderView.txtYear.setText(data_MC.get(Event_Gallery.Key_theYear));

            myHolderView.txtCount.setText(data_MC.get(Event_Gallery.Key_TotalImg));
            myHolderView.txtMonth.setText(data_MC.get(Event_Gallery.Key_theMonth));
            myHolderView.txtTitle.setText(data_MC.get(Event_Gallery.Key_DisplayText));

            // Spaces in the path are encoded, so "a b.jpg" becomes "a%20b.jpg" before loading.
            String imgPath = URLString.sServiceUrl + data_MC.get(Event_Gallery.Key_ImagePath);
            imgPath = imgPath.replaceAll(" ", "%20");
            // Picasso loads asynchronously into the holder's ImageView, which a recycled row
            // reuses.
            Picasso.get().load(imgPath).into(myHolderView.img);
        }
        else{

            // Video rows hide the image layout and fill only the day, month, year and title views
            // of the video layout.
            myHolderView.layImage.setVisibility(View.GONE);
            myHolderView.layVideo.setVisibility(View.VISIBLE);

            myHolderView.txtDayV.setText(data_MC.get(Event_Gallery.Key_theDay));
            myHolderView.txtMonthV.setText(data_MC.get(Event_Gallery.Key_theMonth));
            myHolderView.txtYearV.setText(data_MC.get(Event_Gallery.Key_theYear));

            myHolderView.txtMonthV.setText(data_MC.get(Event_Gallery.Key_theMonth));

            myHolderView.txtTitleV.setText(data_MC.get(Event_Gallery.Key_DisplayText));

        }
        return vi;
    }

    /**
     * Holds every view a row needs for both layouts, so getView looks them up once per inflated
     * row.
     */
    class MyHolderView {
        View layColor, layTempBG;
        TextView txtDay, txtMonth, txtYear, txtTitle, txtCount, txtTitleV,txtDayV,txtMonthV,txtYearV;
        ImageView img;

        RelativeLayout layImage, layVideo;

        MyHolderView(View row) {
            txtDay = (TextView) row.findViewById(R.id.txtDay);
            txtMonth = (TextView) row.findViewById(R.id.txtMonth);
            txtYear = (TextView) row.findViewById(R.id.txtYear);
            txtTitle = (TextView) row.findViewById(R.id.txtTitle);

            txtDayV = (TextView) row.findViewById(R.id.txtDayV);
            txtMonthV = (TextView) row.findViewById(R.id.txtMonthV);
            txtYearV = (TextView) row.findViewById(R.id.txtYearV);
            txtTitleV = (TextView) row.findViewById(R.id.txtTitleV);

            txtCount = (TextView) row.findViewById(R.id.txtCount);

            layImage = (RelativeLayout) row.findViewById(R.id.layImage);
            layVideo = (RelativeLayout) row.findViewById(R.id.layVideo);

            layColor = (View) row.findViewById(R.id.layColor);
            layTempBG = (View) row.findViewById(R.id.layTempBG);
            img = (ImageView) row.findViewById(R.id.img);
        }
    }

}
