/*
 * Binds timetable rows to a list. Each row shows a SlotTime label and seven day cells, Monday
 * through Sunday, each with its text and a card background taken from the colour map passed in.
 * The map holds colours as decimal strings keyed by cell text, and getColor parses them back to
 * ints. Row views are recycled through a holder kept in the view tag.
 */
package edu.lannerel.concept;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import edu.lannerel.utils.GetResources;

import java.util.ArrayList;
import java.util.HashMap;

public class Timetable_List_Adapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    /**
     * Static, so it is shared by all instances and replaced by each new adapter's constructor.
     */
    private static LayoutInflater inflater = null;
    public Timetable_List_Adapter(Activity a, ArrayList<HashMap<String, String>> d,HashMap<String, String> colorMap) {
        activity = a;
        data=d;
        this.colorMap = colorMap;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The initializer runs first, but the constructor then overwrites it with the caller's map.
     * Lookups therefore see later changes the caller makes to that map.
     */
    HashMap<String,String> colorMap = new HashMap<String, String>();

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the row map.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View vi, ViewGroup parent) {
        final Timetable_List_Adapter.MyHolderView holder;

        if (vi == null) {
            vi = inflater.inflate(R.layout.timetable_adapter, null);
            holder = new Timetable_List_Adapter.MyHolderView(vi);
            vi.setTag(holder);
        } else {
            holder = (Timetable_List_Adapter.MyHolderView) vi.getTag();
        }

        HashMap<String,String> ItemDta = new HashMap<String, String>();
        ItemDta = data.get(position);

        // Missing keys become empty strings, which are then looked up in colorMap like any other
        // text.
        String SlotTime = ( ItemDta.get("SlotTime") !=null ? ItemDta.get("SlotTime") : "");

        String Monday = ( ItemDta.get("Monday") !=null ? ItemDta.get("Monday") : "");
        String Tuesday = ( ItemDta.get("Tuesday") !=null ? ItemDta.get("Tuesday") : "");
        String Wednesday = ( ItemDta.get("Wednesday") !=null ? ItemDta.get("Wednesday") : "");
        String Thursday = ( ItemDta.get("Thursday") !=null ? ItemDta.get("Thursday") : "");
        String Friday = ( ItemDta.get("Friday") !=null ? ItemDta.get("Friday") : "");
        String Saturday = ( ItemDta.get("Saturday") !=null ? ItemDta.get("Saturday") : "");
        String Sunday = ( ItemDta.get("Sunday") !=null ? ItemDta.get("Sunday") : "");

        holder.txtS.setText(SlotTime);

        holder.txt1.setText(Monday);
        // Colour is set on every bind, so a recycled card does not keep the colour of an earlier
        // row.
        holder.c1.setCardBackgroundColor(getColor(Monday));

        holder.txt2.setText(Tuesday);
        holder.c2.setCardBackgroundColor(getColor(Tuesday));

        holder.txt3.setText(Wednesday);
        holder.c3.setCardBackgroundColor(getColor(Wednesday));

        holder.txt4.setText(Thursday);
        holder.c4.setCardBackgroundColor(getColor(Thursday));

        holder.txt5.setText(Friday);
        holder.c5.setCardBackgroundColor(getColor(Friday));

        holder.txt6.setText(Saturday);
        holder.c6.setCardBackgroundColor(getColor(Saturday));

        holder.txt7.setText(Sunday);
        holder.c7.setCardBackgroundColor(getColor(Sunday));

        return vi;
    }

    /**
     * Returns 0 when value has no entry, because colorMap.get gives null and
     * Integer.parseInt(null) throws NumberFormatException; a non-numeric string does the same. 0
     * as an ARGB int is fully transparent. A stored string such as "-1" parses straight back to
     * the int -1.
     */
    public int getColor(String value){

        int color = 0;

        String c = colorMap.get(value);

        try {
            color = Integer.parseInt(c);
        } catch(NumberFormatException e) {
            color = 0;
            e.printStackTrace();
        }

        return  color;
    }

    class MyHolderView {
        LinearLayout layS,lay1,lay2,lay3,lay4,lay5,lay6,lay7;
        TextView txtS,txt1,txt2,txt3,txt4,txt5,txt6,txt7;
        CardView  cS,c1,c2,c3,c4,c5,c6,c7;

        /**
         * Runs once per inflated row. The slot card cS gets a fixed white background here, because
         * getView only colours the seven day cards.
         */
        MyHolderView(View view){
            cS = (CardView)view.findViewById(R.id.cS);
            c1 = (CardView)view.findViewById(R.id.c1);
            c2 = (CardView)view.findViewById(R.id.c2);
            c3 = (CardView)view.findViewById(R.id.c3);
            c4 = (CardView)view.findViewById(R.id.c4);
            c5 = (CardView)view.findViewById(R.id.c5);
            c6 = (CardView)view.findViewById(R.id.c6);
            c7 = (CardView)view.findViewById(R.id.c7);

            txtS = (TextView)view.findViewById(R.id.txtS);
            txt1 = (TextView)view.findViewById(R.id.txt1);
            txt2 = (TextView)view.findViewById(R.id.txt2);
            txt3 = (TextView)view.findViewById(R.id.txt3);
            txt4 = (TextView)view.findViewById(R.id.txt4);
            txt5 = (TextView)view.findViewById(R.id.txt5);
            txt6 = (TextView)view.findViewById(R.id.txt6);
            txt7 = (TextView)view.findViewById(R.id.txt7);

            layS  = (LinearLayout)view.findViewById(R.id.layS);
            lay1  = (LinearLayout)view.findViewById(R.id.lay1);
            lay2  = (LinearLayout)view.findViewById(R.id.lay2);
            lay3  = (LinearLayout)view.findViewById(R.id.lay3);
            lay4  = (LinearLayout)view.findViewById(R.id.lay4);
            lay5  = (LinearLayout)view.findViewById(R.id.lay5);
            lay6  = (LinearLayout)view.findViewById(R.id.lay6);
            lay7  = (LinearLayout)view.findViewById(R.id.lay7);

            cS.setCardBackgroundColor(GetResources.getColor(activity,R.color.clr_White));
        }
    }
}
