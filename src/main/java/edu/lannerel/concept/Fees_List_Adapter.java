/*
 * Supplies the per-fee rows of the fees screen to a list view, showing each row map as a fee name
 * with its paid and pending amounts. Row views are reused through a holder kept in each view's
 * tag.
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

public class Fees_List_Adapter extends BaseAdapter {
	private Activity activity;
	/**
	 * Static, so all instances share it, and each constructor overwrites it.
	 */
	private static LayoutInflater inflater = null;
	private ArrayList<HashMap<String, String>> data;

	public Fees_List_Adapter(Activity a, ArrayList<HashMap<String, String>> list) {
		activity = a;
		data = list;
		inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return data.size();
	}

	/**
	 * Returns the position, not the row map.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		MyHolderView holder;
		// A new row is inflated only when there is no recycled view; otherwise the holder stored
		// in the tag is reused.
		if (convertView == null) {
			vi = inflater.inflate(R.layout.fees_list_adapter, null);
			holder = new MyHolderView(vi);
			vi.setTag(holder);
		} else {
			holder = (MyHolderView) vi.getTag();
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map = data.get(position);
		// Concatenating with "" turns a missing key into the text "null". The checks below catch
		// that, along with an empty string, and show 00.00 instead.
		String strFeeName = "" + map.get(Fees_Activity.Key_F_FeeName);
		String strReceivedFee = "" + map.get(Fees_Activity.Key_F_ReceivedFee);
		String strPending = "" + map.get(Fees_Activity.Key_F_Pending);

		if (strReceivedFee.equals("") || strReceivedFee.toLowerCase().equals("null")) {
			strReceivedFee = "00.00";
		}
		if (strPending.equals("") || strPending.toLowerCase().equals("null")) {
			strPending = "00.00";
		}
		holder.txtName.setText(strFeeName);
		holder.txtPaid.setText(strReceivedFee);
		holder.txtPending.setText(strPending);
		return vi;
	}

	class MyHolderView {
		TextView txtName, txtDate, txtPaid, txtPending;

		MyHolderView(View row) {
			txtName = (TextView) row.findViewById(R.id.txtName);
			txtDate = (TextView) row.findViewById(R.id.txtDate);
			txtPaid = (TextView) row.findViewById(R.id.txtPaid);
			txtPending = (TextView) row.findViewById(R.id.txtPending);
			// The row layout has a date field that this list hides.
			txtDate.setVisibility(View.GONE);
		}
	}
}
