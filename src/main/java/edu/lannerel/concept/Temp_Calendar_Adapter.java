/*
 * Binds a list of day records, each a map with Date, Day, DayType and Attandance strings, to the
 * cells of a calendar grid. getView reuses inflated cells through a holder kept in the view tag.
 * It shows the Day text and picks the text colour and background drawable from DayType, and
 * Attandance then overrides the colour when DayType is 1 or 2. Cell size and font size are fixed
 * once per inflated cell from a flag read in the constructor.
 */
package edu.lannerel.concept;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import edu.lannerel.utils.CheckUtility;
import edu.lannerel.utils.ConverPIXtoDPI;
import edu.lannerel.utils.ConvertDate;
import edu.lannerel.utils.GetResources;

import java.util.ArrayList;
import java.util.HashMap;

public class Temp_Calendar_Adapter extends BaseAdapter {

    /**
     * Read once in the constructor. Every holder created afterwards uses it to choose large sizing
     * (text 25, box 55) or small sizing (text 16, box 40).
     */
    boolean isChangeSize = false;
    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    private LayoutInflater inflater =null;
    public Temp_Calendar_Adapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data=d;
        isChangeSize = CheckUtility.isChangeSize(activity,false);
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the day map, so callers that need the record must read
        // it from data.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View vi, ViewGroup parent) {
        final MyHolderView holder;

        if (vi == null) {
            // Only freshly inflated cells get a new holder, so the sizing in MyHolderView runs
            // once per cell view, not on each bind.
            vi = inflater.inflate(R.layout.attandencecalander_adapter,null);
            holder = new MyHolderView(vi);
            vi.setTag(holder);
        } else {
            holder = (MyHolderView) vi.getTag();
        }

        HashMap<String,String> ItemDta = new HashMap<String, String>();
        ItemDta = data.get(position);

        // Missing keys become empty strings so the equals checks below never see null. An empty or
        // unknown DayType matches no branch and leaves whatever text colour the cell had before.
        final String Date = ( ItemDta.get("Date") !=null ? ItemDta.get("Date") : "");
        final String Day = ( ItemDta.get("Day") !=null ? ItemDta.get("Day") : "");
        final String DayType = ( ItemDta.get("DayType") !=null ? ""+ItemDta.get("DayType") : "");
        final String Attandance = ( ItemDta.get("Attandance") !=null ? ""+ItemDta.get("Attandance") : "");

        // Reset on every bind because cells are recycled; without it, a water_round highlight set
        // for an earlier position would remain on this one.
        holder.layDay.setBackgroundResource(R.drawable.round_white);

        holder.txtDay.setText(Day);

        if(DayType.equals("0")){

            holder.txtDay.setTextColor(GetResources.getColor(activity,R.color.clr_water));

        }else if(DayType.equals("-1")){
            holder.txtDay.setTextColor(GetResources.getColor(activity,R.color.clr_Gray));

            // Today is formatted by ConvertDate.getDateToYMD and compared as text, so Date must
            // use that same format for the highlight to appear.
            if(ConvertDate.getDateToYMD(new java.util.Date()).equals(Date)){
                holder.layDay.setBackgroundResource(R.drawable.water_round);
            }
        }else if(DayType.equals("-2")){
            holder.txtDay.setTextColor(GetResources.getColor(activity,R.color.clr_Cerulean));

            if(ConvertDate.getDateToYMD(new java.util.Date()).equals(Date)){
                holder.layDay.setBackgroundResource(R.drawable.water_round);
            }
        }else if(DayType.equals("1")){

            holder.txtDay.setTextColor(GetResources.getColor(activity,R.color.clr_Black));
            // DayType 1 gets the highlight whatever the date.
            holder.layDay.setBackgroundResource(R.drawable.water_round);

        }else if(DayType.equals("2")){

            holder.txtDay.setTextColor(GetResources.getColor(activity,R.color.clr_Black));

        }else if(DayType.equals("3")){

            holder.txtDay.setTextColor(GetResources.getColor(activity,R.color.clr_water));

        }


        // Runs after the chain above, so for DayType 1 or 2 it replaces the black set there:
        // Attandance "1" gives green, "0" gives red, and anything else, including empty, gives
        // black.
        if(DayType.equals("1") || DayType.equals("2")){
            if(Attandance.equals("1")){

                holder.txtDay.setTextColor(GetResources.getColor(activity,R.color.clr_Paid_Green));

            }else if(Attandance.equals("0")){

                holder.txtDay.setTextColor(GetResources.getColor(activity,R.color.clr_UnPaid_Red));
            }else {
                holder.txtDay.setTextColor(GetResources.getColor(activity,R.color.clr_Black));
            }
        }

        return vi;
    }
    /**
     * Looks up the cell's views and sizes the day box as a square centred in its parent, replacing
     * the layout params from the XML.
     */
    class MyHolderView {

        RelativeLayout layDay;
        TextView txtDay;

        MyHolderView(View view){
            txtDay = (TextView)view.findViewById(R.id.txtDay);
            layDay  = (RelativeLayout)view.findViewById(R.id.layDay);

            if(isChangeSize) {
                // setTextSize(float) takes sp units.
                txtDay.setTextSize(25);

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ConverPIXtoDPI.PIXtoDPI(activity, 55), ConverPIXtoDPI.PIXtoDPI(activity, 55));
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                layDay.setLayoutParams(layoutParams);

            }else {
                txtDay.setTextSize(16);

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ConverPIXtoDPI.PIXtoDPI(activity, 40), ConverPIXtoDPI.PIXtoDPI(activity, 40));
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                layDay.setLayoutParams(layoutParams);
            }
        }
    }
}
