/*
 * Binds fee rows to list items with three text fields: name, payment cycle and total, read from
 * each row map by the keys "FeeName", "PaymentCycle" and "Total". It follows the same
 * view-recycling pattern as Topic_List_Adapter and has no click handling.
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

public class Total_Fees_List_Adapter extends BaseAdapter{

    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    private static LayoutInflater inflater = null;

    public Total_Fees_List_Adapter(Activity a, ArrayList<HashMap<String, String>> b) {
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
        // Returns the position, not the row map.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        MyHolderView holder;
        // A new view is inflated only when there is none to recycle; a recycled view gets its
        // holder back from its tag.
        if(convertView==null){
            vi = inflater.inflate(R.layout.total_fees_list_adapter, null);
            holder = new MyHolderView();
            holder.txtName = (TextView)vi.findViewById(R.id.txtName);
            holder.txtCycle = (TextView)vi.findViewById(R.id.txtCycle);
            holder.txtTotal = (TextView)vi.findViewById(R.id.txtTotal);
            vi.setTag(holder);
        } else {
            holder = (MyHolderView) vi.getTag();
        }
        HashMap<String, String> map = new HashMap<String, String>();
        map=data.get(position);

        // A missing key is shown as the text "null" because of the "" concatenation.
        String Name = ""+map.get("FeeName");
        String Cycle = ""+map.get("PaymentCycle");
        String Total = ""+map.get("Total");

        holder.txtName.setText(Name);
        holder.txtCycle.setText(Cycle);
        holder.txtTotal.setText(Total);
        return vi;
    }
    class MyHolderView {
        TextView txtName , txtCycle , txtTotal;
    }
}
