/*
 * Renders each row as a vertical bar for one exam result, from maps keyed "ExamDate", "Markes",
 * "BarSIZE", "BarColor" and, with the background flag, "OutOfMarkes". getView sets the bar height
 * straight from BarSIZE, colours it through getMyColor, and on every bind plays a
 * grow-from-the-bottom scale animation on the bar plus the slide_up animation on a marks bubble.
 * The isBG flag decides whether a second view, sized from OutOfMarkes with the same width and
 * margins, is shown alongside the bar.
 */
package edu.lannerel.concept;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import edu.lannerel.utils.ConverPIXtoDPI;

import java.util.ArrayList;
import java.util.HashMap;

public class Bar_Adapter extends BaseAdapter {
	private Activity activity;

	private ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();

	private static LayoutInflater inflater = null;

	/**
	 * Defaults replaced in the constructor by PIXtoDPI results for 10 and 30, used as the bar's
	 * side margins and width.
	 */
	int mMargin = 10;
	int mWidth = 30;

	boolean isBG = false;
	boolean isExam = false;

	/**
	 * Reassigned from the row's tag on every getView call, so it only refers to the row most
	 * recently bound.
	 */
	ViewHolder holder;
	Animation Anim_Up;

	public Bar_Adapter(Activity a, ArrayList<HashMap<String, String>> d,
			boolean isBackGround, boolean isExam1) {
		activity = a;
		data = d;
		isBG = isBackGround;
		isExam = isExam1;
		Anim_Up = AnimationUtils.loadAnimation(a, R.anim.slide_up);


		mMargin = ConverPIXtoDPI.PIXtoDPI(activity, 10);
		mWidth = ConverPIXtoDPI.PIXtoDPI(activity, 30);

		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater mInflater = activity.getLayoutInflater();
			convertView = mInflater.inflate(R.layout.bar_adapter, null);
			ViewHolder holder = new ViewHolder();
			holder.t = (TextView) convertView.findViewById(R.id.t);
			holder.t2 = (TextView) convertView.findViewById(R.id.t2);
			holder.lay_Buble = (LinearLayout) convertView.findViewById(R.id.lay_Buble);

			holder.t2Up = (TextView) convertView.findViewById(R.id.t2Up);
			holder.lay_BubleUp = (LinearLayout) convertView.findViewById(R.id.lay_BubleUp);
			holder.v = (RelativeLayout) convertView.findViewById(R.id.v);
			holder.vMarkOut = convertView.findViewById(R.id.vMarkOut);

			// Scales Y from 0 to 1 with the pivot at the bottom edge (1f relative to self), so the
			// bar grows upward over 700 ms; fillAfter keeps the final full height.
			holder.anim = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f,
					Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
					1f);
			holder.anim.setFillAfter(true);
			holder.anim.setDuration(700);

			convertView.setTag(holder);
		}
		HashMap<String, String> map1 = new HashMap<String, String>();
		map1 = data.get(position);
		// Read from the tag for new and recycled rows alike, since a new row had its tag set just
		// above.
		holder = (ViewHolder) convertView.getTag();

		holder.t.setText(map1.get("ExamDate"));
		holder.t2.setText(map1.get("Markes"));
		holder.t2Up.setText(map1.get("Markes"));
		// BarSIZE and BarColor must be integer strings, or parseInt throws; BarSIZE is a raw pixel
		// height, so "120" gives a bar 120 pixels tall.
		int tempheight = Integer.parseInt(map1.get("BarSIZE"));
		int bubbleColor = Integer.parseInt(map1.get("BarColor"));
		if(isBG){
			// OutOfMarkes is likewise a raw pixel height, applied to vMarkOut with the bar's width
			// and margins.
			int OutOfMarkes = Integer.parseInt(map1.get("OutOfMarkes"));
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mWidth,OutOfMarkes);
			lp.setMargins(mMargin, 0, mMargin, 0);
			holder.vMarkOut.setLayoutParams(lp);
			holder.vMarkOut.setVisibility(View.VISIBLE);
			holder.lay_BubleUp.setVisibility(View.VISIBLE);
			holder.lay_Buble.setVisibility(View.GONE);
			holder.lay_BubleUp.setVisibility(View.GONE);
			holder.lay_Buble.setVisibility(View.VISIBLE);

		} else{
			holder.lay_Buble.setVisibility(View.VISIBLE);
			holder.lay_BubleUp.setVisibility(View.GONE);
			holder.vMarkOut.setVisibility(View.GONE);
		}
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mWidth,
				tempheight);
		lp.setMargins(mMargin, 0, mMargin, 0);
		holder.v.setLayoutParams(lp);
		holder.v.setBackgroundColor(getMyColor(bubbleColor));
		// Restarted on every bind, so rows scrolled back into view grow again.
		holder.v.startAnimation(holder.anim);

		if (isBG)
			holder.lay_BubleUp.startAnimation(Anim_Up);
		else
			holder.lay_Buble.startAnimation(Anim_Up);

		return convertView;

	}

	/**
	 * Maps 1 to clr_p_Red, 2 to clr_p_Orande, and any other value, including 0 or negatives, to
	 * clr_p_Green.
	 */
	public int getMyColor(int id){
		int clrResource = R.color.clr_p_Green;
		if(id == 1)
			clrResource = R.color.clr_p_Red;
		else if(id == 2)
			clrResource = R.color.clr_p_Orande;
		else
			clrResource = R.color.clr_p_Green;
		return activity.getResources().getColor(clrResource);
	}

	static class ViewHolder {
		public TextView t, t2;
		public LinearLayout lay_Buble;
		public TextView t2Up;
		public LinearLayout lay_BubleUp;
		public View vMarkOut;

		RelativeLayout v;
		public Animation anim;
	}

}
