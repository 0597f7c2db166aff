/*
 * Shows a weekly timetable as a list, one row per time slot with a text value for each weekday.
 * onCreate starts a background load through callData. DataAsync sends either the student's or the
 * teacher's ids from MySession to GetDataFromSVC, parses the ECOUNT array into dataArray, and
 * gives each distinct day value a colour in colormap. onPostExecute then hands dataArray and
 * colormap to Timetable_List_Adapter. The counter myColor and colormap belong to the activity and
 * are not cleared between loads, so a value keeps its colour across reloads.
 */
package edu.lannerel.concept;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import edu.lannerel.utils.GetDataFromSVC;
import edu.lannerel.utils.GetResources;
import edu.lannerel.utils.MyAsync;
import edu.lannerel.utils.MySession;
import edu.lannerel.utils.OB;
import edu.lannerel.utils.SetStatusBar;
import edu.lannerel.utils.ToastMsg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TimeTable extends AppCompatActivity {

    ArrayList<HashMap<String, String>> dataArray = new ArrayList<HashMap<String, String>>();
    ListView listView;
    DataAsync dataAsync;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.time_table);

        SetStatusBar.set(TimeTable.this,R.color.colorPrimaryDark);

        TempData.Activity_Array.add(TimeTable.this);

        TextView txtTitle = (TextView)findViewById(R.id.txtTitle);

        txtTitle.setText("Time Table");

        listView = (ListView)findViewById(R.id.listView);

        // Created here so that callData and onDestroy can call isCancelled on a non-null task.
        // This instance is never executed, because callData replaces it.
        dataAsync = new DataAsync();

        callData();

    }

    /**
     * Keys shared by the JSON rows and the row maps; Timetable_List_Adapter reads the same literal
     * names.
     */
    public static final String Key_SrNo = "SrNo";
    public static final String Key_SlotTime = "SlotTime";
    public static final String Key_Monday = "Monday";
    public static final String Key_Tuesday = "Tuesday";
    public static final String Key_Wednesday = "Wednesday";
    public static final String Key_Thursday = "Thursday";
    public static final String Key_Friday = "Friday";
    public static final String Key_Saturday = "Saturday";
    public static final String Key_Sunday = "Sunday";

    private class DataAsync extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;
        String Result = "";
        boolean isError = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = new ProgressDialog(TimeTable.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();

            // A fresh list is made on each run on the UI thread, before doInBackground fills it,
            // so a reload does not append to the old rows.
            dataArray = new ArrayList<HashMap<String, String>>();

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {

                List<String> listData = new ArrayList<String>();

                // Students send only StudentId to storeA_GetTimeTableForS, while anyone else sends
                // SchoolId and TeacherId to storeGetTimeTable. In both cases the parameters are
                // passed as the list's toString.
                if (MySession.getisStudent(getApplicationContext())) {

                    listData.add(OB.SetData("StudentId ", MySession.getLoginData(getApplicationContext(), "StudentId")));

                    Log.e("TimeTable Para", "-" + listData.toString());
                    // The "" + concatenation turns a null reply into the text "null". That text
                    // fails JSON parsing below and sets isError.
                    Result = "" + GetDataFromSVC.GetData("ED", listData.toString(), "storeA_GetTimeTableForS");
                    Log.e("TimeTable Result", "-" + Result);


                } else {

                    listData.add(OB.SetData("SchoolId", MySession.getLoginTeacherData(getApplicationContext(), "SchoolId")));
                    listData.add(OB.SetData("TeacherId ", MySession.getLoginTeacherData(getApplicationContext(), "TeacherId")));

                    Log.e("TimeTable Para", "-" + listData.toString());
                    Result = "" + GetDataFromSVC.GetData("ED", listData.toString(), "storeGetTimeTable");
                    Log.e("TimeTable Result", "-" + Result);
                }

                // Any parse failure stops the loop and sets isError, including a row that lacks
                // one of the nine keys, since getString throws. Rows already added stay in
                // dataArray and are still shown.
                try {

                    JSONObject object = new JSONObject(Result);

                    // A reply without ECOUNT is not treated as an error: the list ends up empty
                    // and no message is shown.
                    if (object.has("ECOUNT")) {
                        JSONArray locData = object.getJSONArray("ECOUNT");

                        for (int l = 0; l < locData.length(); l++) {

                            JSONObject obj = locData.getJSONObject(l);
                            HashMap<String, String> datamap = new HashMap<>();
                            datamap.put(Key_SrNo, obj.getString(Key_SrNo));
                            datamap.put(Key_SlotTime, obj.getString(Key_SlotTime));

                            datamap.put(Key_Monday, obj.getString(Key_Monday));
                            datamap.put(Key_Tuesday, obj.getString(Key_Tuesday));
                            datamap.put(Key_Wednesday, obj.getString(Key_Wednesday));
                            datamap.put(Key_Thursday, obj.getString(Key_Thursday));
                            datamap.put(Key_Friday, obj.getString(Key_Friday));
                            datamap.put(Key_Saturday, obj.getString(Key_Saturday));
                            datamap.put(Key_Sunday, obj.getString(Key_Sunday));

                            dataArray.add(datamap);

                            // Each of the seven day values is registered here so it has an entry
                            // in colormap before the adapter looks it up. SrNo and SlotTime get no
                            // colour.
                            getColor(obj.getString(Key_Monday));
                            getColor(obj.getString(Key_Tuesday));
                            getColor(obj.getString(Key_Wednesday));
                            getColor(obj.getString(Key_Thursday));
                            getColor(obj.getString(Key_Friday));
                            getColor(obj.getString(Key_Saturday));
                            getColor(obj.getString(Key_Sunday));

                        }
                    }
                } catch (Exception e) {
                    Log.e("Error",e.toString());
                    isError = true;
                }
            } catch (Exception e) {
                // Failures while building the parameters or calling the service land here and are
                // only printed. isError stays false, so an empty list is shown without the toast.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The dialog was made non-cancelable in onPreExecute, so this is where it closes.
            if (pd.isShowing()) {
                pd.dismiss();
            }
            // A new adapter is built on each load over the current dataArray and colormap.
            Timetable_List_Adapter adapter = new Timetable_List_Adapter(TimeTable.this, dataArray,colormap);
            adapter.notifyDataSetChanged();
            listView.setAdapter(adapter);
            if (isError)
                ToastMsg.mToastMsg(getApplicationContext(), "!Oops something went wrong please try again.", 1);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        DrawerAction.Config(this.getWindow().getDecorView(), this);
    }

    @Override
    public void onBackPressed() {
        // When DrawerAction.isBack returns false, the back press is consumed and the activity
        // stays open.
        if(DrawerAction.isBack()){
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
    }

    public void callData() {

        // Asks any earlier task to stop before starting a new one. cancel(true) may interrupt its
        // worker thread.
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }

        dataAsync = new DataAsync();
        MyAsync.callAsync(dataAsync);
    }

    /**
     * Maps each cell text to its colour, stored as the decimal string of an ARGB int.
     * Timetable_List_Adapter parses it back.
     */
    HashMap<String,String> colormap = new HashMap<String, String>();
    int myColor = 0;

    /**
     * myColor selects one of fourteen colours, c_m_1 to c_m_14. Values at or below 0 become 1, and
     * 15 or more wraps to 1. Example: after fourteen distinct values myColor is 14, so the next
     * increment gives 15, which wraps to 1 and the fifteenth value reuses c_m_1.
     */
    public int randomColor(){

        int c = 0;

        if(myColor <=0){
            myColor  = 1;
        }

        if(myColor >= 15){
            myColor = 1;
        }

        if(myColor  == 1){
            c = GetResources.getColor(getApplicationContext(), R.color.c_m_1);
        }else if(myColor  == 2){
            c = GetResources.getColor(getApplicationContext(), R.color.c_m_2);
        }else if(myColor  == 3){
            c = GetResources.getColor(getApplicationContext(), R.color.c_m_3);
        }else if(myColor  == 4){
            c = GetResources.getColor(getApplicationContext(), R.color.c_m_4);
        }else if(myColor  == 5){
            c = GetResources.getColor(getApplicationContext(), R.color.c_m_5);
        }else if(myColor  == 6){
            c = GetResources.getColor(getApplicationContext(), R.color.c_m_6);
        }else if(myColor  == 7){
            c = GetResources.getColor(getApplicationContext(), R.color.c_m_7);
        }else if(myColor  == 8){
            c = GetResources.getColor(getApplicationContext(), R.color.c_m_8);
        }else if(myColor  == 9){
            c = GetResources.getColor(getApplicationContext(), R.color.c_m_9);
        }else if(myColor  == 10){
            c = GetResources.getColor(getApplicationContext(), R.color.c_m_10);
        }else if(myColor  == 11){
            c = GetResources.getColor(getApplicationContext(), R.color.c_m_11);
        }else if(myColor  == 12){
            c = GetResources.getColor(getApplicationContext(), R.color.c_m_12);
        }else if(myColor  == 13){
            c = GetResources.getColor(getApplicationContext(), R.color.c_m_13);
        }else if(myColor  == 14){
            c = GetResources.getColor(getApplicationContext(), R.color.c_m_14);
        }

        return c;

    }

    /**
     * Adds value only if it is not yet a key, bumping myColor first. Distinct values therefore get
     * consecutive colours in the order first met, reading each row Monday to Sunday. Repeats,
     * including repeated empty strings, keep their first colour.
     */
    public void getColor(String value){

        boolean isfound = false;

        Iterator it = colormap.keySet().iterator();
        while (it.hasNext()){
            if(value.equals((String)it.next())){
                isfound = true;
                break;
            }
        }

        if(!isfound){
            myColor++;
            colormap.put(value,""+randomColor());
        }

    }
}
