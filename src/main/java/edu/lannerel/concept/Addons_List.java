/*
 * Shows the add-on items for one subject and lets a teacher session edit or delete them. onCreate
 * builds the three tasks, wires the subject spinner and starts SubjectAsync, which fills the
 * spinner with the subjects for the logged-in school and standard. Choosing a subject stores its
 * id and starts DataAsync, which loads that subject's rows into Data_Array and binds them through
 * Addons_List_Adapter. The adapter's row buttons call back into callZoom, callDownload, callEdit
 * and callDelete; a confirmed delete runs DeleteAsync against selectedMap and selectedPoss. All
 * tasks share one progress dialog through showProgress and dismissProgress.
 */
package edu.lannerel.concept;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import edu.lannerel.utils.GetDataFromSVC;
import edu.lannerel.utils.ImageZoom_Dialog;
import edu.lannerel.utils.MyAsync;
import edu.lannerel.utils.MyIntent;
import edu.lannerel.utils.MySession;
import edu.lannerel.utils.OB;
import edu.lannerel.utils.SetStatusBar;
import edu.lannerel.utils.ToastMsg;
import edu.lannerel.utils.URLString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Addons_List extends AppCompatActivity {
    /**
     * Subject rows holding Key_SubjectId and Key_SubjectName, kept index-aligned with
     * Subject_Name_Array so a spinner position selects the matching id.
     */
    ArrayList<HashMap<String, String>> Subject_Array = new ArrayList<>();
    /**
     * The list the add-on adapter shows; each DataAsync swaps in its own row list, and DeleteAsync
     * removes from it.
     */
    ArrayList<HashMap<String, String>> Data_Array = new ArrayList<>();
    ArrayList<String> Subject_Name_Array = new ArrayList<>();
    /**
     * Task fields always hold an instance, so onDestroy and the call methods can test isCancelled
     * without a null check.
     */
    DataAsync dataAsync;
    SubjectAsync subjectAsync;
    DeleteAsync deleteAsync;
    /**
     * At most one dialog is held here; showProgress closes the earlier one before making a new
     * one.
     */
    ProgressDialog pd;
    TextView txtTitle, txtAddonsInfo;
    ListView listView;
    Addons_List_Adapter addons_list_adapter;
    Spinner spnSubject;
    /**
     * Set by the spinner listener before callData; DataAsync reads sSubjectID on its background
     * thread.
     */
    String sSubjectID = "", sSubjectName="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addons_list);
        SetStatusBar.set(this, R.color.colorPrimaryDark);
        TempData.Activity_Array.add(this);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtAddonsInfo = (TextView) findViewById(R.id.txtAddonsInfo);
        listView = (ListView) findViewById(R.id.listView);

        txtTitle.setText("LMS");

        spnSubject = (Spinner) findViewById(R.id.spnSubject);


        // Stays hidden until a data load or delete leaves the list empty.
        txtAddonsInfo.setVisibility(View.GONE);

        // Unstarted tasks created up front; cancelling one that never ran only marks it cancelled.
        subjectAsync = new SubjectAsync();
        dataAsync = new DataAsync();
        deleteAsync = new DeleteAsync();


        spnSubject.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner adapter is built from Subject_Name_Array, which SubjectAsync fills
                // in the same loop as Subject_Array, so position indexes both lists alike.
                sSubjectID = Subject_Array.get(position).get(Key_SubjectId);
                sSubjectName = Subject_Array.get(position).get(Key_SubjectName);
                // When the subject list is not empty, setting the spinner adapter selects the
                // first entry and fires this listener, so the first subject's add-ons load without
                // a tap.
                callData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        callSubject();
    }

    @Override
    public void onStart() {
        super.onStart();
        DrawerAction.Config(getWindow().getDecorView(), Addons_List.this);
    }

    @Override
    public void onBackPressed() {
        // Back closes the activity only when DrawerAction.isBack returns true.
        if (DrawerAction.isBack())
            super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) also interrupts a task whose doInBackground is still running.
        if (!subjectAsync.isCancelled())
            subjectAsync.cancel(true);
        if (!dataAsync.isCancelled())
            dataAsync.cancel(true);
        if (!deleteAsync.isCancelled())
            deleteAsync.cancel(true);
    }


    /**
     * Loads the subject list for the spinner; it runs first and has to succeed before any add-on
     * data is requested.
     */
    private class SubjectAsync extends AsyncTask<Void, Void, Void> {
        String Result = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread, so this policy lifts StrictMode checks for the
            // main thread.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            // New lists rather than cleared ones, so a repeat load starts empty while the old
            // spinner adapter keeps its previous list until onPostExecute replaces it.
            Subject_Array = new ArrayList<>();
            Subject_Name_Array = new ArrayList<>();
            showProgress();
        }

        @Override
        protected Void doInBackground(Void... strings) {
            List ePara = new ArrayList<>();
            // A student session takes school and standard from the student login data; any other
            // session uses the teacher login data and teacher standard id.
            if (MySession.getisStudent(getApplicationContext())) {
                ePara.add(OB.SetData("SchoolId", MySession.getLoginData(getApplicationContext(), "SchoolId")));
                ePara.add(OB.SetData(Key_StandardId, MySession.getLoginData(getApplicationContext(), Key_StandardId)));
            } else {
                ePara.add(OB.SetData("SchoolId", MySession.getLoginTeacherData(getApplicationContext(), "SchoolId")));
                ePara.add(OB.SetData(Key_StandardId, MySession.getTeacherStandardID(getApplicationContext())));
            }
            Result = GetDataFromSVC.GetData("ED", ePara.toString(), "storeA_GetSubject");
            Log.e("Result Subject", " " + Result);

            try {
                JSONObject jsonObject = new JSONObject(Result);
                // A reply without ECOUNT leaves both lists empty, so the spinner has no entries
                // and no add-on load is triggered.
                if (jsonObject.has("ECOUNT")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("ECOUNT");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json = jsonArray.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<>();
                        // Both keys are read before either list is appended, so a row missing one
                        // throws without unbalancing the two lists.
                        map.put(Key_SubjectId, json.getString(Key_SubjectId));
                        map.put(Key_SubjectName, json.getString(Key_SubjectName));
                        Subject_Name_Array.add(json.getString(Key_SubjectName));
                        Subject_Array.add(map);
                    }
                }
            } catch (Exception e) {
                Log.e("Error", e.toString());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            dismissProgress();

            // The closed spinner uses R.layout.spinner_text; the open drop-down uses the platform
            // layout.
            ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<>(Addons_List.this, R.layout.spinner_text, Subject_Name_Array);
            dataAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnSubject.setAdapter(dataAdapter1);
        }
    }

    private class DataAsync extends AsyncTask<Void, Void, Void> {
        String Result = "";
        // this load's own rows: a cancelled load still running adds nothing to the next one's list
        ArrayList<HashMap<String, String>> Rows = new ArrayList<>();
        /**
         * Set only when the reply fails to parse, including a reply that is not JSON at all.
         */
        boolean isError = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            // Data_Array points at this load's rows before the request, so the adapter made in
            // onPostExecute reads exactly these rows.
            Data_Array = Rows;
            showProgress();
        }

        @Override
        protected Void doInBackground(Void... strings) {
            List ePara = new ArrayList<>();
            // The request is keyed by StudentId for a student session, otherwise by TeacherId,
            // plus the selected subject.
            if (MySession.getisStudent(getApplicationContext())) {
                ePara.add(OB.SetData("StudentId", MySession.getLoginData(getApplicationContext(), "StudentId")));
            } else {
                ePara.add(OB.SetData("TeacherId", MySession.getLoginTeacherData(getApplicationContext(), "TeacherId")));
            }
            ePara.add(OB.SetData(Key_SubjectId, sSubjectID));

            Log.e("Addons Para", "=" + ePara.toString());
            Result = GetDataFromSVC.GetData("ED", ePara.toString(), "storeA_GetAddOn");
            Log.e("Result Addons", "=" + Result);


            try {
                JSONObject jsonObject = new JSONObject(Result);
                // A reply with no ECOUNT gives an empty list: the info text shows and no error
                // toast appears.
                if (jsonObject.has("ECOUNT")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("ECOUNT");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json = jsonArray.getJSONObject(i);

                        HashMap<String, String> map = new HashMap<>();
                        map.put(Key_AID, json.getString(Key_AID));
                        map.put(Key_Title, json.getString(Key_Title));
                        map.put(Key_SubjectId, json.getString(Key_SubjectId));
                        map.put(Key_VideoLink, json.getString(Key_VideoLink));
                        map.put(Key_Attachment, json.getString(Key_Attachment));
                        map.put(Key_CreatedDate, json.getString(Key_CreatedDate));

                        Rows.add(map);
                    }
                }
            } catch (Exception e) {
                Log.e("Error", e.toString());
                isError = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            dismissProgress();

            // A new adapter for each load, bound to the same list object the activity later edits
            // on delete.
            addons_list_adapter = new Addons_List_Adapter(Addons_List.this, Data_Array);
            addons_list_adapter.notifyDataSetChanged();
            listView.setAdapter(addons_list_adapter);

            if (Data_Array.size() > 0)
                txtAddonsInfo.setVisibility(View.GONE);
            else
                txtAddonsInfo.setVisibility(View.VISIBLE);
            // On a parse failure, rows parsed before the bad one still show, together with the
            // toast.
            if (isError)
                ToastMsg.mToastMsg(getApplicationContext(), "!Oops something went wrong please try again.", 1);

        }
    }

    private class DeleteAsync extends AsyncTask<Void, Void, Void> {
        String Result = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            showProgress();
        }

        @Override
        protected Void doInBackground(Void... strings) {
            List ePara = new ArrayList<>();
            // selectedMap was set by callDelete(int) before the confirmation dialog opened.
            ePara.add(OB.SetData("Id", selectedMap.get(Key_AID)));

            Log.e("DeleteAddOn Para", "=" + ePara.toString());
            Result = GetDataFromSVC.GetData("ED", ePara.toString(), "storeA_DeleteAddOn");
            Log.e("DeleteAddOn Addons", "=" + Result);


            // The reply is not parsed; onPostExecute only searches its text.
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            dismissProgress();
            // Case-insensitive substring test: a reply of "Success" or "SUCCESS" counts; anything
            // else changes nothing and shows no message.
            if (Result.toLowerCase().contains("success")) {
                // remove(int) drops the row at the index saved in callDelete(int), then the
                // existing adapter redraws from the same list.
                Data_Array.remove(selectedPoss);
                addons_list_adapter.notifyDataSetChanged();

                if (Data_Array.size() > 0)
                    txtAddonsInfo.setVisibility(View.GONE);
                else
                    txtAddonsInfo.setVisibility(View.VISIBLE);

                ToastMsg.mToastMsg(getApplicationContext(), "Successfully deleted", 1);
            }
        }
    }

    public void callSubject() {
        // Each call cancels the running task of its kind and starts a fresh instance, since an
        // AsyncTask can be executed only once.
        if (!subjectAsync.isCancelled())
            subjectAsync.cancel(true);
        MyAsync.callAsync(subjectAsync = new SubjectAsync());
    }

    public void callData() {
        if (!dataAsync.isCancelled())
            dataAsync.cancel(true);
        MyAsync.callAsync(dataAsync = new DataAsync());
    }

    public void callDelete() {
        if (!deleteAsync.isCancelled())
            deleteAsync.cancel(true);
        MyAsync.callAsync(deleteAsync = new DeleteAsync());
    }

    /**
     * Non-cancelable so the user waits for the request; because the dialog is shared, whichever
     * task finishes first closes it.
     */
    public void showProgress() {
        dismissProgress();
        pd = new ProgressDialog(this);
        pd.setMessage("Please Wait...");
        pd.setCancelable(false);
        pd.setCanceledOnTouchOutside(false);
        pd.show();
    }

    /**
     * pd is cleared even when it was not showing; an exception from dismiss is printed, not
     * thrown.
     */
    public void dismissProgress() {
        try {
            if (pd != null) {
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            }
            pd = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    public void callZoom(HashMap<String, String> map) {
        // The full image address is the service base URL followed by the row's attachment path.
        String sAttachment = URLString.sServiceUrl + map.get(Key_Attachment);
        new ImageZoom_Dialog(this, sAttachment).show();
    }

    public void callDownload(String sAttachment) {
        new Downloading_Dialog(this, sAttachment, new Downloading_Dialog.onSelectListener() {
            @Override
            public void onOpen(String Paths) {

            }

            @Override
            public void onCancel() {

            }
        }).show();
    }

    /**
     * Static, so the selected row stays reachable after this activity finishes; callEdit and
     * callDelete(int) both set it.
     */
    public static HashMap<String, String> selectedMap = new HashMap<>();

    public void callEdit(int possition) {
        // Stores the tapped row, opens AddAdons and finishes this activity.
        selectedMap = Data_Array.get(possition);
        MyIntent.Goto(Addons_List.this, AddAdons.class);
        finish();
    }

    /**
     * Index of the row chosen for deletion; DeleteAsync removes the row at this index on success.
     */
    int selectedPoss = 0;

    /**
     * Records the row first, then asks; Yes starts DeleteAsync, No only closes the dialog.
     */
    public void callDelete(int possition) {
        selectedPoss = possition;
        selectedMap = Data_Array.get(possition);

        AlertDialog.Builder adb = new AlertDialog.Builder(Addons_List.this);
        adb.setTitle("Delete");
        adb.setMessage("Are you sure do you want to delete this?");

        adb.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        callDelete();
                    }
                });
        adb.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        adb.show();
    }

    /**
     * Each key names both the JSON field in the service reply and the map key the adapter reads.
     */
    public static final String Key_AID = "AID";
    public static final String Key_Title = "Title";
    public static final String Key_SubjectId = "SubjectId";
    public static final String Key_VideoLink = "VideoLink";
    public static final String Key_Attachment = "Attachment";
    public static final String Key_CreatedDate = "CreatedDate";
    public static final String Key_StandardId = "StandardId";
    public static final String Key_StandardName = "StandardName";
    public static final String Key_SubjectName = "SubjectName";
}
