/*
 * Screen that lists notifications by merging server notifications with records stored on the
 * device. onCreate starts a load through setData, and seReadData runs a fresh ReadAsync each time.
 * ReadAsync shows a progress dialog, sends school and standard ids (student) or teacher and school
 * ids (teacher) to the remote service, and turns each "Content" entry of the "ECOUNT" array into a
 * row. It then appends the stored records from Notification_Data and binds the list to a
 * Notification_List_Adapter. isBack decides whether leaving the screen opens MainActivity first.
 */
package edu.lannerel.FCM;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import edu.lannerel.bps.R;
import edu.lannerel.concept.MainActivity;
import edu.lannerel.utils.GetDataFromSVC;
import edu.lannerel.utils.MyAsync;
import edu.lannerel.utils.MySession;
import edu.lannerel.utils.OB;
import edu.lannerel.utils.ToastMsg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Notification_List extends AppCompatActivity {
    ListView listView;
    /**
     * Replaced at the start of every load and filled on the background thread, then read in
     * onPostExecute, so a reload never duplicates rows.
     */
    ArrayList<HashMap<String, String>> Noti_Array = new ArrayList<>();
    ImageView imgLeft, imgRight;
    TextView txtTitle, txtNoti;
    /**
     * True when the screen was opened with extras, such as from a notification tap, whose intent
     * carries a bundle.
     */
    boolean isBack = false;
    /**
     * Must be non-null before seReadData or onDestroy, because both call isCancelled on it.
     */
    ReadAsync readAsync;

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_list);
        imgLeft = findViewById(R.id.imgLeft);
        imgRight = findViewById(R.id.imgRight);
        txtTitle = findViewById(R.id.txtTitle);
        txtNoti = findViewById(R.id.txtNoti);
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();

            }
        });
        listView = findViewById(R.id.listView);


        // The clear button is hidden, so its click handler below cannot be reached while it stays
        // hidden.
        imgRight.setVisibility(View.GONE);

        // This first instance is never executed; it only gives seReadData an object to check and
        // cancel.
        readAsync = new ReadAsync();
        setData();

        if (getIntent().getExtras() != null) {
            isBack = true;
        }

        imgRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Notification_Data.clearNoti(getApplicationContext());
                setData();
                ToastMsg.mToastMsg(getApplicationContext(), "Cleared all notifications", 1);
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) may interrupt a running doInBackground and keeps onPostExecute from running
        // after the screen is gone.
        if (!readAsync.isCancelled()) {
            readAsync.cancel(true);
        }
    }

    /**
     * An AsyncTask instance can run only once, so each reload cancels the previous task and starts
     * a new one.
     */
    public void seReadData() {
        if (!readAsync.isCancelled()) {
            readAsync.cancel(true);
        }
        readAsync = new ReadAsync();
        MyAsync.callAsync(readAsync);
    }

    public void setData() {
        seReadData();
    }


    /**
     * When opened with extras, the screen starts MainActivity before finishing, so the user is not
     * left without a screen behind it.
     */
    public void back() {
        if (isBack) {
            startActivity(new Intent(Notification_List.this, MainActivity.class));
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        back();
    }

    private class ReadAsync extends
            AsyncTask<Void, Void, Void> {

        ProgressDialog proggressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try{
                // onPreExecute runs on the UI thread, so this permissive policy is set for the UI
                // thread.
                if (Build.VERSION.SDK_INT > 9) {
                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                    StrictMode.setThreadPolicy(policy);

                }
            }catch (Exception e){
                e.printStackTrace();
            }
            proggressDialog = new ProgressDialog(Notification_List.this);
            proggressDialog.setMessage("Please Wait...");
            proggressDialog.setCanceledOnTouchOutside(false);

            proggressDialog.show();
            Noti_Array = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... param) {
            String sResult = "";
            // The raw list's toString() output is what gets sent to the service as the parameter
            // string.
            List nameValuePairs = new ArrayList<>();
            try {


                if (MySession.getisStudent(getApplicationContext())) {
                    nameValuePairs.add(OB.SetData("SchoolId", MySession.getLoginData(getApplicationContext(), "SchoolId")));
                    nameValuePairs.add(OB.SetData("StandardId", MySession.getLoginData(getApplicationContext(), "StandardId")));
                } else {
                    nameValuePairs.add(OB.SetData("TeacherId", MySession.getLoginTeacherData(getApplicationContext(), "TeacherId")));
                    nameValuePairs.add(OB.SetData("SchoolId", MySession.getLoginTeacherData(getApplicationContext(), "SchoolId")));
                }
                Log.e("Noti Para", "==" + nameValuePairs.toString());
                sResult = GetDataFromSVC.GetData("ED", nameValuePairs.toString(), "storeA_GetSchoolNotification");

                Log.e("Noti Result", "==" + sResult);
            } catch (Exception e) {
                e.printStackTrace();
                Noti_Array.addAll(Notification_Data.readNotiArray(getApplicationContext()));
                return null;
            }
            try {
                JSONObject jsonObject = new JSONObject(sResult);
                // Server rows carry only "Content", with empty title, image and time, and come
                // before the stored rows. Example: two server items and three stored records give
                // five rows with the server items first. A parse error is ignored, keeping any
                // rows already added.
                if (jsonObject.has("ECOUNT")) {
                    JSONArray array = jsonObject.getJSONArray("ECOUNT");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<>();
                        map.put("NotificationTitle", "");
                        map.put("Notification", object.getString("Content"));
                        map.put("NotificationImage", "");
                        map.put("Time", "");
                        Noti_Array.add(map);
                    }
                }
            } catch (Exception e) {

            }
            Noti_Array.addAll(Notification_Data.readNotiArray(getApplicationContext()));
            return null;

        }

        @Override
        protected void onPostExecute(Void v) {

            // Dismissing can throw if the activity's window is already gone, so the error is
            // caught and only logged.
            try {
                if (proggressDialog.isShowing()) {
                    proggressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            // The "no notifications" text appears only when both sources gave zero rows.
            if (Noti_Array.size() == 0) {
                txtNoti.setVisibility(View.VISIBLE);
            } else {
                txtNoti.setVisibility(View.GONE);
            }
            Notification_List_Adapter adapter = new Notification_List_Adapter(Notification_List.this, Noti_Array);
            adapter.notifyDataSetChanged();
            listView.setAdapter(adapter);

        }

    }

}
