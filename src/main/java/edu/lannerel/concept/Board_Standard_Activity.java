/*
 * Lets a teacher pick a standard, grouped by board and then by medium, in an expandable list.
 * onCreate starts StanderdAsync, which sends the session's school and teacher ids to the
 * storeApp_GetStandard service and parses each ECOUNT record into a flat string map in Main_Array.
 * It then builds three groupings: Board_Array with the first record per BoardId, Medium_Map from
 * BoardId to the first record per MediumId, and Standard_Map from a "BoardId_MediumId" key to
 * every matching record. onPostExecute hands all three to Board_Main_Adapter, and select saves the
 * chosen standard in the session and closes the screen.
 */
package edu.lannerel.concept;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import edu.lannerel.threelevel.Board_Main_Adapter;
import edu.lannerel.utils.ConnectionDetector;
import edu.lannerel.utils.GetDataFromSVC;
import edu.lannerel.utils.GetResources;
import edu.lannerel.utils.MyAsync;
import edu.lannerel.utils.MySession;
import edu.lannerel.utils.OB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Board_Standard_Activity extends AppCompatActivity {

    ExpandableListView expandableListView;
    StanderdAsync standerdAsync;

    /**
     * Flat list of every parsed record, replaced with an empty list in onPreExecute and filled on
     * the background thread.
     */
    ArrayList<HashMap<String, String>> Main_Array = new ArrayList<>();
    /**
     * First record seen for each BoardId, in order of first appearance; these map objects are the
     * same ones held in Main_Array.
     */
    ArrayList<HashMap<String, String>> Board_Array = new ArrayList<>();
    /**
     * BoardId to a list holding the first record of each distinct MediumId under that board.
     */
    HashMap<String, ArrayList<HashMap<String, String>>> Medium_Map = new HashMap<>();
    /**
     * Key "BoardId_MediumId", for example "3_1", to every record with that board and medium.
     */
    HashMap<String, ArrayList<HashMap<String, String>>> Standard_Map = new HashMap<>();
    /**
     * These names serve both as field names in the JSON response and as keys in the record maps
     * read by the adapter.
     */
    public static final String Key_StandardId = "StandardId";
    public static final String Key_StandardName = "StandardName";
    public static final String Key_Rate = "Rate";
    public static final String Key_RateName = "RateName";
    public static final String Key_RateId = "RateId";

    public static final String Key_BoardId = "BoardId";
    public static final String Key_BoardName = "BoardName";

    public static final String Key_MediumId = "MediumId";
    public static final String Key_MediumName = "MediumName";
    public static final String Key_IsEnglish = "IsEnglish";

    ConnectionDetector cn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.board_standard_activity);
        ImageView imgLeft = (ImageView) findViewById(R.id.imgLeft);
        ImageView imgRight = (ImageView) findViewById(R.id.imgRight);
        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
        txtTitle.setText("Select Standard");
        imgLeft.setImageDrawable(GetResources.getDrawable(getApplicationContext(), R.drawable.back_icon));
        imgRight.setVisibility(View.GONE);

        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();
            }
        });


        cn = new ConnectionDetector(getApplicationContext());
        // Kept in a field so onDestroy can cancel it.
        standerdAsync = new StanderdAsync();
        MyAsync.callAsync(standerdAsync);


    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Stores the record's StandardId and StandardName through MySession, then finishes with no
     * exit animation.
     */
    public void select(HashMap<String, String> map) {
        MySession.setTeacherStandardID(getApplicationContext(), map.get("StandardId"), map.get("StandardName"));
        finish();
        overridePendingTransition(0, 0);
    }

    private class StanderdAsync extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;
        String Result = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            // A new list per run, so a second run does not append to records from an earlier one.
            Main_Array = new ArrayList<HashMap<String, String>>();
            pd = new ProgressDialog(Board_Standard_Activity.this);
            pd.setMessage("Please Wait...");
            // The non-cancelable dialog blocks input until onPostExecute dismisses it.
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // With no connection nothing is fetched, Main_Array stays empty and the grouping loops
            // below produce empty structures, so the list shows no groups.
            if (cn.isConnectingToInternet()) {
                List param = new ArrayList<>();
                param.add(OB.SetData("SchoolId", MySession.getLoginTeacherData(getApplicationContext(), "SchoolId")));
                param.add(OB.SetData("TeacherId", MySession.getLoginTeacherData(getApplicationContext(), "TeacherId")));
                Log.e("Standard Para", "-" + param.toString());
                // The empty-string prefix turns a null reply into "null", which fails JSON
                // parsing; the catch below only logs it.
                Result = "" + GetDataFromSVC.GetData("ED", param.toString(), "storeApp_GetStandard");
                Log.e("Standard Result", "-" + Result);
                try {
                    JSONObject obj = new JSONObject(Result);
                    // A response without ECOUNT yields no records.
                    if (obj.has("ECOUNT")) {
                        JSONArray ECOUNT = obj.getJSONArray("ECOUNT");
                        for (int i = 0; i < ECOUNT.length(); i++) {
                            JSONObject innerObj = ECOUNT.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<>();
                            map.put(Key_StandardId, innerObj.getString(Key_StandardId));
                            map.put(Key_StandardName, innerObj.getString(Key_StandardName));
                            // The rate fields are optional: if any of the three is missing, all
                            // three are set to empty, overwriting any already put.
                            try {
                                map.put(Key_Rate, innerObj.getString(Key_Rate));
                                map.put(Key_RateName, innerObj.getString(Key_RateName));
                                map.put(Key_RateId, innerObj.getString(Key_RateId));
                            } catch (JSONException e) {
                                map.put(Key_Rate, "");
                                map.put(Key_RateName, "");
                                map.put(Key_RateId, "");
                                e.printStackTrace();
                            }

                            // These fields are required; a missing one throws to the outer catch,
                            // which drops this record and every later one but keeps those already
                            // added.
                            map.put(Key_BoardId, innerObj.getString(Key_BoardId));
                            map.put(Key_BoardName, innerObj.getString(Key_BoardName));
                            map.put(Key_MediumId, innerObj.getString(Key_MediumId));
                            map.put(Key_MediumName, innerObj.getString(Key_MediumName));

                            String isEnglish = "";
                            try {
                                isEnglish = "" + innerObj.getString(Key_IsEnglish);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Normalises the flag: "true" in any case or "1" becomes "1", anything
                            // else, including a missing field, becomes "0".
                            if (isEnglish.toLowerCase().equals("true") || isEnglish.equals("1"))
                                map.put(Key_IsEnglish, "1");
                            else
                                map.put(Key_IsEnglish, "0");

                            Main_Array.add(map);


                        }
                    }

                } catch (Exception e) {
                    Log.e("Error", "=" + e.getMessage());
                }

            }

            // Keeps the first record for each BoardId, so records with boards 5, 7, 5 give
            // Board_Array entries for 5 and 7; the nested scan grows with the square of the record
            // count.
            for (int i = 0; i < Main_Array.size(); i++) {

                HashMap<String, String> tempMap = Main_Array.get(i);
                boolean isAdd = true;
                for (int j = 0; j < Board_Array.size(); j++) {
                    HashMap<String, String> tempSubject_map = Board_Array.get(j);
                    if (tempMap.get(Key_BoardId).equals(tempSubject_map.get(Key_BoardId))) {
                        isAdd = false;
                        break;
                    }
                }
                if (isAdd)
                    Board_Array.add(tempMap);

            }

            // For each board, collects the first record of each distinct MediumId among that
            // board's records.
            for (int i = 0; i < Board_Array.size(); i++) {
                final HashMap<String, String> tempSubject_map = Board_Array.get(i);
                ArrayList<HashMap<String, String>> Medium_Array = new ArrayList<>();

                for (int k = 0; k < Main_Array.size(); k++) {
                    HashMap<String, String> tempSub_Get_map = Main_Array.get(k);

                    if (tempSubject_map.get(Key_BoardId).equals(tempSub_Get_map.get(Key_BoardId))) {
                        boolean isAddNew = true;
                        for (int n = 0; n < Medium_Array.size(); n++) {

                            HashMap<String, String> tempSub_Get_MediumArray = Medium_Array.get(n);

                            if (tempSub_Get_MediumArray.get(Key_MediumId).equals(tempSub_Get_map.get(Key_MediumId))) {
                                isAddNew = false;
                                break;
                            }
                        }

                        if (isAddNew) {
                            Medium_Array.add(tempSub_Get_map);
                        }
                    }
                }
                Medium_Map.put(tempSubject_map.get(Key_BoardId), Medium_Array);
            }

            // Joins BoardId and MediumId with an underscore, so board 2 and medium 1 give "2_1",
            // and gathers every record with that pair.
            for (String key : Medium_Map.keySet()) {
                ArrayList<HashMap<String, String>> tempArray = Medium_Map.get(key);
                for (int i = 0; i < tempArray.size(); i++) {
                    HashMap<String, String> tempSubject_map = tempArray.get(i);
                    String Found_Key = "" + tempSubject_map.get(Key_BoardId) + "_" + tempSubject_map.get(Key_MediumId);
                    String Key_Header = "" + tempSubject_map.get(Key_BoardName) + "_" + tempSubject_map.get(Key_MediumName);
                    ArrayList<HashMap<String, String>> Standard_Array = new ArrayList<>();

                    for (int k = 0; k < Main_Array.size(); k++) {
                        HashMap<String, String> tempSub_Get_map = Main_Array.get(k);
                        String Key = "" + tempSub_Get_map.get(Key_BoardId) + "_" + tempSub_Get_map.get(Key_MediumId);
                        if (Found_Key.equals(Key)) {
                            Standard_Array.add(tempSub_Get_map);
                        }
                    }
                    // Standard_Map gets one entry per board and medium pair found in Medium_Map.
                    Standard_Map.put(Found_Key, Standard_Array);
                }
            }
            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                // Any exception from dismissing is printed and ignored, so the adapter is still
                // set.
                if (pd.isShowing())
                    pd.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs on the UI thread after doInBackground returns, so the structures built there
            // are complete when passed in.
            Board_Main_Adapter Adapter2 = new Board_Main_Adapter(Board_Standard_Activity.this, Board_Array, Medium_Map, Standard_Map);
            expandableListView.setAdapter(Adapter2);
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels with interruption unless already cancelled; cancelling a task that has finished
        // has no effect.
        if (!standerdAsync.isCancelled())
            standerdAsync.cancel(true);

    }
}
