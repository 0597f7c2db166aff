/*
 * Backs a calendar grid where each cell is one day, built from string maps keyed "Date", "Day",
 * "DayType" and "Attandance". getView reuses cells through a holder whose constructor sizes the
 * day circle and text once per inflated view, using the isChangeSize flag read when the adapter is
 * built. Each bind resets the background, colours the day text from DayType, and for DayType 1 or
 * 2 lets the attendance value override that colour. A DayType -1 or -2 cell whose Date equals
 * today's date in getDateToYMD form gets the water_round background.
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
import java.util.Date;
import java.util.HashMap;

public class Attendence_Calendar_Adapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    private LayoutInflater inflater = null;
    /**
     * Set once in the constructor from CheckUtility.isChangeSize; MyHolderView reads it to pick
     * the larger cell, so it only affects views inflated afterwards.
     */
    boolean isChangeSize = false;

    public Attendence_Calendar_Adapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data = d;
        isChangeSize = CheckUtility.isChangeSize(a, false);
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        // One cell per map; the list is the caller's own reference, so changes to it need
        // notifyDataSetChanged to show.
        return data.size();
    }

    public Object getItem(int position) {
        // Returns the position itself rather than the map; callers wanting the day data must read
        // the list directly.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        MyHolderView holder;
        // A new view gets a new holder, which also applies the size rules; a recycled view reuses
        // the holder stored as its tag.
        if (convertView == null) {
            view = inflater.inflate(R.layout.attandencecalander_adapter, null);
            holder = new MyHolderView(view);
            view.setTag(holder);
        } else {
            holder = (MyHolderView) view.getTag();
        }
        HashMap<String, String> map = new HashMap<String, String>();
        map = data.get(position);
        String Date = "";
        try {
            // A missing key leaves Date null, and equals with null is false, so the today
            // highlight below is simply skipped.
            Date = map.get("Date");
        } catch (Exception e) {
        }
        String DayText = map.get("Day");
        // The empty-string prefix turns a missing value into the text "null", so the comparisons
        // below fall through with no colour change instead of throwing.
        String DayType = "" + map.get("DayType");
        String Attandance = "" + map.get("Attandance");

        // Reset first because a recycled cell may still carry the water_round background from an
        // earlier day.
        holder.layDay.setBackgroundResource(R.drawable.round_white);
        holder.txtDay.setText(DayText);
        if (DayType.equals("0")) {
            holder.txtDay.setTextColor(GetResources.getColor(activity, R.color.clr_water));
        } else if (DayType.equals("-1")) {
            holder.txtDay.setTextColor(GetResources.getColor(activity, R.color.clr_Gray));
            // Today is compared as a formatted string, so the Date value must use the exact format
            // getDateToYMD produces.
            if (ConvertDate.getDateToYMD(new Date()).equals(Date)) {
                holder.layDay.setBackgroundResource(R.drawable.water_round);
            }
        } else if (DayType.equals("-2")) {
            holder.txtDay.setTextColor(GetResources.getColor(activity, R.color.clr_Cerulean));
            if (ConvertDate.getDateToYMD(new Date()).equals(Date)) {
                holder.layDay.setBackgroundResource(R.drawable.water_round);
            }
        } else if (DayType.equals("1")) {
            holder.txtDay.setTextColor(GetResources.getColor(activity, R.color.clr_Black));
            // DayType 1 gets the highlighted background whatever its date.
            holder.layDay.setBackgroundResource(R.drawable.water_round);
        } else if (DayType.equals("2")) {
            holder.txtDay.setTextColor(GetResources.getColor(activity, R.color.clr_Black));
        } else if (DayType.equals("3")) {
            holder.txtDay.setTextColor(GetResources.getColor(activity, R.color.clr_water));
        }
        // For types 1 and 2 the attendance colour replaces the DayType colour: DayType 2 with
        // Attandance 0 ends up red, and any value other than 0 or 1 leaves it black.
        if (DayType.equals("1") || DayType.equals("2")) {
            if (Attandance.equals("1")) {//Attendence 1 means Present
                holder.txtDay.setTextColor(GetResources.getColor(activity, R.color.clr_Paid_Green));
            } else if (Attandance.equals("0")) {
                holder.txtDay.setTextColor(GetResources.getColor(activity, R.color.clr_UnPaid_Red));
            } else {
                holder.txtDay.setTextColor(GetResources.getColor(activity, R.color.clr_Black));
            }
        }
        return view;
    }

    /**
     * Caches the cell's two child views and fixes their size when created: text size 25 and a 55
     * square through PIXtoDPI when isChangeSize is set, otherwise 16 and 40.
     */
    class MyHolderView {
        TextView txtDay;
        RelativeLayout layDay;

        MyHolderView(View v) {
            txtDay = (TextView) v.findViewById(R.id.txtDay);
            layDay = (RelativeLayout) v.findViewById(R.id.layDay);
            if(isChangeSize){
                txtDay.setTextSize(25);
                android.widget.RelativeLayout.LayoutParams parms = new android.widget.RelativeLayout.LayoutParams(ConverPIXtoDPI.PIXtoDPI(activity, 55), ConverPIXtoDPI.PIXtoDPI(activity, 55));
                // Keeps the resized circle centred in its parent, since new LayoutParams start
                // with no rules.
                parms.addRule(RelativeLayout.CENTER_IN_PARENT);
                layDay.setLayoutParams(parms);
            } else{
                txtDay.setTextSize(16);
                android.widget.RelativeLayout.LayoutParams parms = new android.widget.RelativeLayout.LayoutParams(ConverPIXtoDPI.PIXtoDPI(activity, 40), ConverPIXtoDPI.PIXtoDPI(activity, 40));
                parms.addRule(RelativeLayout.CENTER_IN_PARENT);
                layDay.setLayoutParams(parms);
            }
        }
    }
}
