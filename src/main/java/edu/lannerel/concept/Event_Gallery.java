/*
 * Shows a list of school events fetched from a remote service, opening either a photo album screen
 * or an external video link when a row is tapped. A background task builds one map per event in
 * the shared static EventsArray, then hands that list to Events_Gallery_Adapter on the UI thread.
 * The item click handler reads the same list by position, so row positions and list indexes stay
 * aligned. Loading starts in onCreate, is cancelled in onStop, and is restarted in onStart only
 * when no adapter was ever set.
 */
package edu.lannerel.concept;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import edu.lannerel.utils.ConvertDate;
import edu.lannerel.utils.GetDataFromSVC;
import edu.lannerel.utils.MySession;
import edu.lannerel.utils.OB;
import edu.lannerel.utils.SetStatusBar;
import edu.lannerel.utils.ToastMsg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Event_Gallery extends AppCompatActivity {

    TextView txtTitle;
    EventsAsync eventsAsync;
    /**
     * Rows shown by the adapter and read by the click handler; each doInBackground run replaces it
     * with a new list.
     */
    public static ArrayList<HashMap<String, String>> EventsArray;
    ListView ListEvents;
    Events_Gallery_Adapter events_gallery_adapter;

    public static final String Key_EventId = "EventId";
    public static final String Key_EventDate = "EventDate";
    public static final String Key_EventTime = "EventTime";
    public static final String Key_DisplayText = "DisplayText";
    public static final String Key_ImagePath = "ImagePath";
    public static final String Key_YouTubeLink = "YouTubeLink";
    public static final String Key_PostDate = "PostDate";
    public static final String Key_TotalImg = "TotalImg";
    public static final String Key_theDay = "theDay";
    public static final String Key_theMonth = "theMonth";
    public static final String Key_theYear = "theYear";
    public static final String Key_Color = "Color";

    /**
     * Indexed by month number minus one, so month 1 maps to January and month 12 to December.
     */
    String months[] = {"January","February","March","April","May","June","July","August","September","October","November","December"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event__gallery);

        SetStatusBar.set(Event_Gallery.this,R.color.colorPrimaryDark);

        // Adds this activity to the shared TempData.Activity_Array list.
        TempData.Activity_Array.add(Event_Gallery.this);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        ListEvents = (ListView) findViewById(R.id.ListEvents);

        txtTitle.setText("Event Gallery");
        eventsAsync = new EventsAsync();
        eventsAsync.execute();

        ListEvents.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Concatenating with "" turns a null link into the text "null", so one check
                // covers both a missing key and an empty value.
                String Vlink = "" + EventsArray.get(position).get(Key_YouTubeLink);
                if(Vlink.equals("") || Vlink.equals("null")){
                    Intent i = new Intent(Event_Gallery.this, Events_Gallery_Images.class);
                    Bundle bundleAlbum = new Bundle();
                    // Passes the row's id, day, month name, year, text, image path and colour
                    // index to the album screen under short keys.
                    bundleAlbum.putString("EID",EventsArray.get(position).get(Key_EventId));
                    bundleAlbum.putString("D",EventsArray.get(position).get(Key_theDay));
                    bundleAlbum.putString("M",EventsArray.get(position).get(Key_theMonth));
                    bundleAlbum.putString("Y",EventsArray.get(position).get(Key_theYear));
                    bundleAlbum.putString("T",EventsArray.get(position).get(Key_DisplayText));
                    bundleAlbum.putString("I",EventsArray.get(position).get(Key_ImagePath));
                    bundleAlbum.putString("C",EventsArray.get(position).get(Key_Color));
                    i.putExtras(bundleAlbum);
                    startActivity(i);
                }
                else {
                    // A non-empty link is handed to whatever app handles ACTION_VIEW for that URI.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(Vlink));
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, with the window's decor view, before the reload check.
        DrawerAction.Config(getWindow().getDecorView(),Event_Gallery.this);
        // onStop cancelled the loading before the events were shown: load them again
        if (eventsAsync.isCancelled() && events_gallery_adapter == null) {
            eventsAsync = new EventsAsync();
            eventsAsync.execute();
        }
    }

    @Override
    public void onBackPressed() {
        // Back navigation only proceeds when DrawerAction.isBack() returns true; otherwise the
        // press is ignored.
        if(DrawerAction.isBack()){
            super.onBackPressed();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (!eventsAsync.isCancelled()) {
            // Cancelling the task means onPostExecute is skipped, so the adapter stays null, which
            // is the condition onStart uses to reload.
            eventsAsync.cancel(true);
        }
    }

    private class EventsAsync extends AsyncTask<Void, Void, Void> {
        String Result = "";
        boolean isError = false;

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the UI thread, so on API levels above 9 this sets that thread's
            // StrictMode policy to permit all operations.
            if (Build.VERSION.SDK_INT > 9) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A fresh list on each run, so a reload never appends to rows from an earlier run.
            EventsArray = new ArrayList<>();
            List<String> Json = new ArrayList<String>();
            // The StudentId and SchoolId parameters come from the student login data or from the
            // teacher login data, depending on the session type.
            if(MySession.getisStudent(Event_Gallery.this.getApplicationContext())) {
                Json.add(OB.SetData("StudentId", MySession.getLoginData(Event_Gallery.this.getApplicationContext(), "StudentId")));
                Json.add(OB.SetData("SchoolId", MySession.getLoginData(Event_Gallery.this.getApplicationContext(), "SchoolId")));
            }else{
                Json.add(OB.SetData("StudentId", MySession.getLoginTeacherData(Event_Gallery.this.getApplicationContext(), "StudentId")));
                Json.add(OB.SetData("SchoolId", MySession.getLoginTeacherData(Event_Gallery.this.getApplicationContext(), "SchoolId")));
            }

            Log.e("Para EventsGallery", " " + Json.toString());
            // If the reply is not valid JSON, the JSONObject constructor throws and the catch
            // marks the run as failed.
            Result = GetDataFromSVC.GetData("ED", Json.toString(), "storeApp_GetEvents");
            Log.e("Result EventsGallery", " " + Result);

            try {
                JSONObject jsonObject = new JSONObject(Result);
                // A reply without "ECOUNT" leaves the list empty and does not set isError, so no
                // error message is shown.
                if (jsonObject.has("ECOUNT")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("ECOUNT");

                    // Starts at 0 so the first row gets 1; rows 0 to 5 get colours 1, 2, 3, 4, 1,
                    // 2.
                    int j=0;

                    for (int i = 0; i < jsonArray.length(); i++) {

                        // cycle the colour index through 1..4
                        if(j==4){
                            j=1;
                        }else{
                            j++;
                        }

                        JSONObject c = jsonArray.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<String, String>();

                        map.put(Key_DisplayText, c.getString(Key_DisplayText));
                        // The converted date is used only for splitting below; the raw date is
                        // stored unchanged under Key_EventDate.
                        String EDate = ConvertDate.DTToDD(c.getString(Key_EventDate));
                        map.put(Key_EventDate, c.getString(Key_EventDate));
                        map.put(Key_EventId, c.getString(Key_EventId));
                        map.put(Key_EventTime, c.getString(Key_EventTime));
                        map.put(Key_ImagePath, c.getString(Key_ImagePath));
                        map.put(Key_PostDate, c.getString(Key_PostDate));
                        map.put(Key_TotalImg, c.getString(Key_TotalImg));
                        map.put(Key_YouTubeLink, c.getString(Key_YouTubeLink));
                        map.put(Key_Color, ""+j);

                        // split the converted date (day-month-year) into its parts
                        int DInd = EDate.indexOf("-");
                        // Converted dates must contain two dashes; for "05-03-2021" the day is
                        // "05", the month number "03" and the year "2021".
                        String FDay = EDate.substring(0, DInd);
                        DInd = EDate.indexOf("-");
                        int DInd2 = EDate.lastIndexOf("-");
                        String FMonthNo = EDate.substring(DInd + 1, DInd2);
                        DInd2 = EDate.lastIndexOf("-");
                        String FYear = EDate.substring(DInd2 + 1, EDate.length());
                        // For "03" this gives index 2, "March"; a month outside 1 to 12 throws,
                        // which the catch turns into isError.
                        int i_mon = Integer.parseInt(FMonthNo) - 1;
                        String FMonth = months[i_mon];

                        map.put(Key_theDay, FDay);
                        map.put(Key_theMonth, FMonth);
                        map.put(Key_theYear, FYear);


                        EventsArray.add(map);
                    }
                }
            } catch (Exception e) {
                Log.e("Error", e.toString());
                isError = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The adapter is built even after an error, so the list shows whatever rows were
            // parsed, possibly none.
            events_gallery_adapter = new Events_Gallery_Adapter(Event_Gallery.this, EventsArray);
            events_gallery_adapter.notifyDataSetChanged();
            ListEvents.setAdapter(events_gallery_adapter);
            ListEvents.isFastScrollEnabled();
            if (isError)
                ToastMsg.mToastMsg(getApplicationContext(), "!Oops something went wrong please try again.", 1);
        }
    }
}
