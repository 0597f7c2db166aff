/*
 * Binds a list of download entries, each a map of strings, to rows that show a topic name, a
 * status label, a progress bar and a cancel icon. Row views are recycled through a holder kept in
 * the view's tag, and each row's cancel icon calls cancel(position) on the owning activity, which
 * must be a Download_Display.
 */
package edu.lannerel.concept;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import edu.lannerel.utils.SetFont;

import java.util.ArrayList;
import java.util.HashMap;

public class Download_list_Adapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<HashMap<String,String>> data;
	/**
	 * Static, so all instances share it and each constructor replaces it.
	 */
	private static LayoutInflater inflater = null;

	public Download_list_Adapter(Activity a,ArrayList<HashMap<String, String>> d) {
		activity = a;
		data = d;
		inflater =  (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	public int getCount() {
		return data.size();
	}

	/**
	 * Returns the position itself rather than the row's map.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	class MyHolderView {
		TextView txtName, txtPer;
		ProgressBar progress;
		ImageView imgCancel;

		MyHolderView(View v) {
			txtName = (TextView) v.findViewById(R.id.txtName);
			txtPer = (TextView) v.findViewById(R.id.txtPer);
			progress = (ProgressBar) v.findViewById(R.id.progress);
			imgCancel = (ImageView) v.findViewById(R.id.imgCancel);
		}
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final MyHolderView holderView;
		if (convertView==null)
		{
			
			convertView = inflater.inflate(R.layout.download_list_adapter, null);
			holderView = new MyHolderView(convertView);
			convertView.setTag(holderView);
		}
		else 
		{
			holderView=(MyHolderView)convertView.getTag();
		}

		// The new map is discarded at once; the row's own map from data is what gets read.
		HashMap<String, String> DModel = new HashMap<String, String>();
		DModel = data.get(position);

		holderView.txtName.setText(DModel.get("TopicName"));

		// Concatenating with "" turns a missing key into the text "null"; for Per that fails to
		// parse and counts as 0.
		String LangType = ""+DModel.get("LanType");
		String Per = ""+DModel.get("Per");

		// Rows whose language is "guj" in any letter case use the bundled font at size 21; all
		// other rows use serif at 16.
		if (LangType.toLowerCase().equals("guj"))
		{
			holderView.txtName.setTypeface(SetFont.myFont(activity, "fonts/guj.ttf"));
			holderView.txtName.setTextSize(21);
		} else
		{
			holderView.txtName.setTypeface(Typeface.SERIF);
			holderView.txtName.setTextSize(16);
		}

		int perInt=0;
		try {
			perInt=Integer.parseInt(Per);
		} catch (NumberFormatException e) {
			perInt=0;
			e.printStackTrace();
		}

		// There are three states: 0 or unparsable shows "Queuing" with an indeterminate bar; 1 to
		// 99 shows text such as "40 %" with the bar at 40 and cancel visible; 100 or more shows
		// "Completed" and hides cancel.
		if (perInt>0) {

			if (perInt>=100) {
				holderView.txtPer.setText("Completed");
				holderView.imgCancel.setVisibility(View.GONE);
			} else {
				holderView.txtPer.setText(perInt + " %");
				holderView.imgCancel.setVisibility(View.VISIBLE);
			}
			holderView.progress.setIndeterminate(false);
			holderView.progress.setProgress(perInt);

		 } else {
			holderView.txtPer.setText("Queuing");
			holderView.progress.setIndeterminate(true);
			holderView.imgCancel.setVisibility(View.VISIBLE);
		}

		// Set on every bind, because a recycled view would otherwise keep the listener for its old
		// position.
		holderView.imgCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((Download_Display) activity).cancel(position);
			}
		});
		return convertView;
	}
}
