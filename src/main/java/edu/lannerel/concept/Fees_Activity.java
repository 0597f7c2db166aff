/*
 * Shows a student's fee screen. A background task calls a remote service twice: first for fee
 * totals, then for each fee's paid and pending amounts. It parses each reply's ECOUNT array into
 * row maps and running sums, and then, on the UI thread, binds the rows to two list views and the
 * sums to three text fields. The task is held in a field so callData can replace it and onDestroy
 * can cancel it and close its progress dialog.
 */
package edu.lannerel.concept;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import edu.lannerel.utils.ExpandableHeightListView;
import edu.lannerel.utils.GetDataFromSVC;
import edu.lannerel.utils.MyAsync;
import edu.lannerel.utils.MySession;
import edu.lannerel.utils.OB;
import edu.lannerel.utils.SetStatusBar;
import edu.lannerel.utils.ToastMsg;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Fees_Activity extends AppCompatActivity {

	TextView txtTotalTotal, txtTotalPaid, txtTotalPending, txtTotalInfo, txtFeesInfo, txtTitle;
	ExpandableHeightListView listViewTotal, listViewFees;
	DataAsync dataAsync;
	ImageView imgRight;
	/**
	 * Keys used both to read the totals reply and to store and read its row maps.
	 */
	public static final String Key_FeeName = "FeeName";
	public static final String Key_PaymentCycle = "PaymentCycle";
	public static final String Key_Total = "Total";

	/**
	 * Row maps for the two lists. Each task run replaces them with new lists in onPreExecute and
	 * fills them from the background thread.
	 */
	ArrayList<HashMap<String, String>> FeeArray = new ArrayList<HashMap<String, String>>();
	ArrayList<HashMap<String, String>> TotalFeeArray = new ArrayList<HashMap<String, String>>();
	/**
	 * The pattern "00.00" pads to at least two integer digits and exactly two decimals, so 5.5
	 * shows as 05.50 and 1234.567 as 1234.57.
	 */
	DecimalFormat decimalFormat = new DecimalFormat("00.00");
	/**
	 * Keys for the per-fee reply and for the rows read by Fees_List_Adapter. Key_F_FeeName holds
	 * the same text as Key_FeeName.
	 */
	public static final String Key_F_Fee = "Fee";
	public static final String Key_F_ReceivedFee = "ReceivedFee";
	public static final String Key_F_FeeName = "FeeName";
	public static final String Key_F_Pending = "Pending";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fees_activity);
		SetStatusBar.set(Fees_Activity.this, R.color.colorPrimaryDark);
		TempData.Activity_Array.add(Fees_Activity.this);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText("Fees");
		listViewTotal = (ExpandableHeightListView) findViewById(R.id.listViewTotal);
		listViewFees = (ExpandableHeightListView) findViewById(R.id.listViewFees);
		txtTotalTotal = (TextView) findViewById(R.id.txtTotalTotal);
		txtTotalPaid = (TextView) findViewById(R.id.txtTotalPaid);
		txtTotalPending = (TextView) findViewById(R.id.txtTotalPending);
		txtFeesInfo = (TextView) findViewById(R.id.txtFeesInfo);
		txtTotalInfo = (TextView) findViewById(R.id.txtTotalInfo);
		listViewTotal.setExpanded(true);
		listViewFees.setExpanded(true);
		// A task exists before callData runs so its first isCancelled check has an object to
		// inspect. This unstarted task is then replaced.
		dataAsync = new DataAsync();
		callData();
	}

	public void onStart() {
		super.onStart();
		DrawerAction.Config(getWindow().getDecorView(), this);
	}

	@Override
	public void onBackPressed() {
		// Back only goes through when DrawerAction.isBack returns true.
		if (DrawerAction.isBack())
			super.onBackPressed();
	}

	public void onDestroy() {
		super.onDestroy();
		if (!dataAsync.isCancelled()) {
			dataAsync.cancel(true);
		}
		// a cancelled task never reaches onPostExecute, which dismisses its dialog
		if (dataAsync.pd != null && dataAsync.pd.isShowing()) {
			dataAsync.pd.dismiss();
		}
	}

	/**
	 * An AsyncTask instance can execute only once, so each load cancels the current task and
	 * passes a new one to MyAsync.callAsync.
	 */
	public void callData() {
		if (!dataAsync.isCancelled()) {
			dataAsync.cancel(true);
		}
		dataAsync = new DataAsync();
		MyAsync.callAsync(dataAsync);
	}

	/**
	 * Text that is not a number, such as "abc", yields 0 after printing the stack trace, so a bad
	 * amount adds nothing to a sum.
	 */
	public float getFloat(String str) {
		float FLOAT_VALUE = 0L;
		try {
			FLOAT_VALUE = Float.parseFloat(str);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return FLOAT_VALUE;
	}

	/**
	 * Returns 0 for text that does not parse as an int.
	 */
	public int getINT(String str) {
		int INT_VALUE = 0;
		try {
			INT_VALUE = Integer.parseInt(str);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return INT_VALUE;
	}

	/**
	 * Loads both fee lists off the UI thread. Its sums and error flag are task fields, so each run
	 * starts from zero.
	 */
	private class DataAsync extends AsyncTask<Void, Void, Void> {
		ProgressDialog pd;
		float fTotal = 0, fPaidTotal = 0, fPendingTotal = 0;
		boolean isError = false;

		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(Fees_Activity.this);
			pd.setMessage("Please Wait...");
			// The user cannot dismiss the dialog; it is closed only in onPostExecute or onDestroy.
			pd.setCancelable(false);
			pd.setCanceledOnTouchOutside(false);
			pd.show();
			// Fresh lists per run keep a repeated load from appending to the previous rows.
			FeeArray = new ArrayList<HashMap<String, String>>();
			TotalFeeArray = new ArrayList<HashMap<String, String>>();

		}

		protected Void doInBackground(Void... params) {
			try {
				List Para = new ArrayList();
				Para.add(OB.SetData("StudentId ", MySession.getLoginData(getApplicationContext(), "StudentId")));
				Log.e("Total Para", "-" + Para.toString());

				String strResult = "";
				strResult = strResult + GetDataFromSVC.GetData("ED", Para.toString(), "storeA_GetTotalFee");
				Log.e("Total Result", "-" + strResult);
				// A reply that is not valid JSON, or an entry missing any of the three keys, sets
				// isError. Entries already added stay, so the list may be partial.
				try {
					JSONObject obj = new JSONObject(strResult);
					String strD = "ECOUNT";

					// A reply without ECOUNT means no rows, not an error, and the empty-list
					// message will show.
					if (obj.has(strD)) {
						JSONArray ECOUNTS = obj.getJSONArray(strD);
						for (int i = 0; i < ECOUNTS.length(); i++) {
							JSONObject ECOUNT = ECOUNTS.getJSONObject(i);
							HashMap<String, String> map = new HashMap<String, String>();
							map.put(Key_FeeName, ECOUNT.getString(Key_FeeName));
							map.put(Key_PaymentCycle, ECOUNT.getString(Key_PaymentCycle));
							map.put(Key_Total, ECOUNT.getString(Key_Total));
							// Example: totals "1500" and "250.5" give fTotal 1750.5, shown as
							// 1750.50.
							fTotal += getFloat(ECOUNT.getString(Key_Total));
							TotalFeeArray.add(map);
						}
					}

				} catch (Exception e) {
					Log.e("Error", e.toString());
					isError = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The second request runs even if the first failed, so one list can load while the
			// other stays empty.
			try {
				List Para = new ArrayList();
				Para.add(OB.SetData("StudentId ", MySession.getLoginData(getApplicationContext(), "StudentId")));
				Log.e("Fee Para", "-" + Para.toString());

				String strResult = "";
				strResult = strResult + GetDataFromSVC.GetData("ED", Para.toString(), "storeA_GetStudentFee");
				Log.e("Fee Result", "-" + strResult);
				try {
					JSONObject obj = new JSONObject(strResult);
					String strD = "ECOUNT";
					if (obj.has(strD)) {
						JSONArray ECOUNTS = obj.getJSONArray(strD);
						for (int i = 0; i < ECOUNTS.length(); i++) {
							JSONObject ECOUNT = ECOUNTS.getJSONObject(i);
							HashMap<String, String> map = new HashMap<String, String>();
							map.put(Key_F_Fee, ECOUNT.getString(Key_F_Fee));
							map.put(Key_F_ReceivedFee, ECOUNT.getString(Key_F_ReceivedFee));
							map.put(Key_F_FeeName, ECOUNT.getString(Key_F_FeeName));
							map.put(Key_F_Pending, ECOUNT.getString(Key_F_Pending));
							// Fee is stored per row but not summed; only the received and pending
							// amounts feed the paid and pending totals.
							fPaidTotal += getFloat(ECOUNT.getString(Key_F_ReceivedFee));
							fPendingTotal += getFloat(ECOUNT.getString(Key_F_Pending));
							FeeArray.add(map);
						}
					}

				} catch (Exception e) {
					Log.e("Error", e.toString());
					isError = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(Void result) {
			if (pd.isShowing()) {
				pd.dismiss();
			}
			// onPostExecute runs on the UI thread after doInBackground returns, so the lists and
			// sums are complete when the adapters are built.
			Total_Fees_List_Adapter TotalFeesAdapter = new Total_Fees_List_Adapter(Fees_Activity.this, TotalFeeArray);
			TotalFeesAdapter.notifyDataSetChanged();
			listViewTotal.setAdapter(TotalFeesAdapter);
			txtTotalTotal.setText(decimalFormat.format(fTotal));
			Fees_List_Adapter adapterFee = new Fees_List_Adapter(Fees_Activity.this, FeeArray);
			adapterFee.notifyDataSetChanged();
			listViewFees.setAdapter(adapterFee);
			txtTotalPaid.setText(decimalFormat.format(fPaidTotal));
			txtTotalPending.setText(decimalFormat.format(fPendingTotal));

			// An empty list, whether from no rows or a failed request, shows its info text
			// instead.
			if (TotalFeeArray.size() == 0) {
				txtTotalInfo.setVisibility(View.VISIBLE);
			} else {
				txtTotalInfo.setVisibility(View.GONE);
			}
			if (FeeArray.size() == 0) {
				txtFeesInfo.setVisibility(View.VISIBLE);
			} else {
				txtFeesInfo.setVisibility(View.GONE);
			}
			// One toast covers a parse failure in either request.
			if (isError)
				ToastMsg.mToastMsg(getApplicationContext(), "!Oops something went wrong please try again.", 1);
		}
	}

}
