/*
 * Adapter that shows the subject rows built by MarkSheet, one list item per map. Each item shows a
 * serial number from 1, the subject name, and "obtained/maximum" for each of the four tests and
 * the total. The map values are already formatted by MarkSheet. Row views are reused through a
 * holder kept in the view tag.
 */
package edu.lannerel.concept;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import edu.lannerel.utils.CheckUtility;

import java.util.ArrayList;
import java.util.HashMap;

public class MarkSheet_Adapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    /**
     * Static and set again by every constructor call from the given activity.
     */
    private static LayoutInflater inflater = null;
    boolean isChangeSize = false;
    
    public MarkSheet_Adapter(Activity activity, ArrayList<HashMap<String, String>> d) {
        this.activity = activity;
        data = d;
        isChangeSize = CheckUtility.isChangeSize(activity, false);
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    public int getCount() {
        return data.size();
    }
    
    public Object getItem(int position) {
        // Returns the position itself, not the row map; code that needs the row data has to index
        // the list passed to the constructor.
        return position;
    }
    
    public long getItemId(int position) {
        return position;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        MyHolderView holder;
        // A layout is inflated and its views looked up only when no recycled view is offered; a
        // recycled view brings its holder back through the tag.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.marksheet_adapter, null);
            holder = new MyHolderView(vi);
            vi.setTag(holder);
        } else {
            holder = (MyHolderView) vi.getTag();
        }
        HashMap<String, String> map = new HashMap<>();
        map = data.get(position);
        
        // Serial numbers start at 1, so position 0 shows "1".
        holder.txtSr.setText("" + (position + 1));
        String sSubName = map.get(MarkSheet.Key_SubjectName);
        holder.txtSubject.setText(sSubName);
        
        String sFTM = map.get(MarkSheet.Key_FistTestMark);
        String sFTO = map.get(MarkSheet.Key_FistTestOutOfMarkes);
        // MarkSheet sets every key for every row, so marks 18 and 20 show as "18/20".
        holder.txtFirst.setText(sFTM + "/" + sFTO);
        
        String sSTM = map.get(MarkSheet.Key_SecodeTestMark);
        String sSTO = map.get(MarkSheet.Key_SecodeTestOutOfMarkes);
        holder.txtSecond.setText(sSTM + "/" + sSTO);
        
        String sITM = map.get(MarkSheet.Key_InternalTestMark);
        String sITO = map.get(MarkSheet.Key_InternalTestOutOfMarkes);
        holder.txtInternal.setText(sITM + "/" + sITO);
        
        String sFnTM = map.get(MarkSheet.Key_FinalTestMark);
        String sFnTO = map.get(MarkSheet.Key_FinalTestOutOfMarkes);
        holder.txtFinal.setText(sFnTM + "/" + sFnTO);
        
        // total
        String sTotalM = map.get(MarkSheet.Key_Total);
        String sTotalOut = map.get(MarkSheet.Key_TotalOutOf);
        // The total is the sum of the four obtained marks over the sum of the four maximum marks,
        // e.g. "82/100".
        holder.txtTotal.setText(sTotalM + "/" + sTotalOut);
        return vi;
    }
    
    /**
     * Holds the row's text views so each recycled view needs findViewById only once.
     */
    class MyHolderView {
        TextView txtSr, txtSubject, txtFirst, txtSecond, txtInternal, txtFinal, txtTotal;
        
        MyHolderView(View v) {
            txtSr = v.findViewById(R.id.txtSr);
            txtSubject = v.findViewById(R.id.txtSubject);
            txtFirst = v.findViewById(R.id.txtFirst);
            txtSecond = v.findViewById(R.id.txtSecond);
            txtInternal = v.findViewById(R.id.txtInternal);
            txtFinal = v.findViewById(R.id.txtFinal);
            txtTotal = v.findViewById(R.id.txtTotal);
        }
    }
    
}
