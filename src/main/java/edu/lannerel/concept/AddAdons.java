/*
 * Activity screen for creating or editing one LMS add-on: a subject, title, optional YouTube link,
 * date and optional attached file. On create it wires the views, sets the date to today and starts
 * SubjecctAsync. That task fills the subject lists, with a "Select Subject" placeholder at index
 * 0, and then calls edit(), so a record held in Addons_List.selectedMap can prefill the form once
 * the spinner has its entries. A picked file or image reaches getFile through onActivityResult,
 * which stores an encoded copy. Save runs checkSave and then SaveAsync, which uploads any pending
 * file first, posts the fields, and closes the screen when the reply contains "success".
 */
package edu.lannerel.concept;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;

import com.vincent.filepicker.activity.ImagePickActivity;
import com.vincent.filepicker.activity.NormalFilePickActivity;
import com.vincent.filepicker.filter.entity.ImageFile;
import com.vincent.filepicker.filter.entity.NormalFile;

import edu.lannerel.utils.ConvertDate;
import edu.lannerel.utils.EncodeImage;
import edu.lannerel.utils.GetDataFromSVC;
import edu.lannerel.utils.MyAsync;
import edu.lannerel.utils.MyIntent;
import edu.lannerel.utils.MySession;
import edu.lannerel.utils.OB;
import edu.lannerel.utils.SetStatusBar;
import edu.lannerel.utils.ToastMsg;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddAdons extends AppCompatActivity {
    public static final String Key_SubjectId="SubjectId";
    public static final String Key_SubjectName="SubjectName";
    public static final String Key_StandardId="StandardId";
    public static final String Key_StandardName="StandardName";
    ListView listView;
    TextView txtTitle;
    Spinner spnSubject;
    TextView txtAttached,txtDate;
    AppCompatEditText edTitle, edYoutubeLink;
    LinearLayout laySave, layShow, layAttached;
    RelativeLayout layDate;
    ImageView imgFileAttached, imgImageAttached;

    SubjecctAsync subjecctAsync;
    /**
     * Parallel lists: entry i of Subject_Array holds the id and name shown at spinner position i
     * of Subject_Name_Array, and SubjecctAsync rebuilds both together.
     */
    ArrayList<HashMap<String, String>> Subject_Array = new ArrayList<>();
    ArrayList<String> Subject_Name_Array = new ArrayList<>();
    /**
     * An empty sSubjectID means no subject is chosen, and checkSave refuses to save in that case.
     */
    String sSubjectID = "", sSubjectName = "";
    String sTitle = "", sYoutubeLink = "";

    SaveAsync saveAsync;
    /**
     * Holds the date in the form sent to the service, while txtDate shows it day-first through the
     * ConvertDate helpers.
     */
    String strCurrentDate="";
    /**
     * Briefly holds the picked path and then the file's encoded content; an empty value means
     * there is no new file to upload.
     */
    String sFileEncoded = "";
    String sFileExtension = "";
    /**
     * Record id sent with the save: "0" for a new add-on, otherwise the id that edit() reads from
     * Addons_List.selectedMap.
     */
    String AID="0";
    /**
     * Server path of the attachment: loaded from an existing record, cleared when a new file is
     * picked, and set by the upload in SaveAsync.
     */
    String sWebPathAttachPath = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_adons);
        SetStatusBar.set(this,R.color.colorPrimaryDark);
        // Adds this activity to the shared TempData list of open activities.
        TempData.Activity_Array.add(AddAdons.this);
        txtTitle=(TextView)findViewById(R.id.txtTitle);
        listView=(ListView) findViewById(R.id.listView);
        txtTitle.setText("Add LMS");

        spnSubject=(Spinner)findViewById(R.id.spnSubject);
        edTitle=(AppCompatEditText)findViewById(R.id.edTitle);
        edYoutubeLink=(AppCompatEditText)findViewById(R.id.edYoutubeLink);
        layDate=(RelativeLayout) findViewById(R.id.layDate);
        txtDate=(TextView)findViewById(R.id.txtDate);
        laySave=(LinearLayout)findViewById(R.id.laySave);
        layShow=(LinearLayout)findViewById(R.id.layShow);
        layAttached= (LinearLayout) findViewById(R.id.layAttached);
        txtAttached=findViewById(R.id.txtAttached);
        imgFileAttached=findViewById(R.id.imgFileAttached);
        imgImageAttached=findViewById(R.id.imgImageAttached);

        // These first instances let onDestroy and the call methods test isCancelled without null
        // checks before any task has run.
        subjecctAsync=new SubjecctAsync();
        saveAsync=new SaveAsync();
        // Today's date is kept in the send form and shown day-first.
        strCurrentDate= ConvertDate.getCurrendDateYMD2();
        txtDate.setText(ConvertDate.yyTOdd2(strCurrentDate));
        spnSubject.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the placeholder entry, so choosing it clears the subject and
                // checkSave will then refuse to save.
                if (position != 0) {
                    sSubjectID = Subject_Array.get(position).get(Key_SubjectId);
                    sSubjectName = Subject_Array.get(position).get(Key_SubjectName);
                    if (!sSubjectID.equals("0")) {

                    }
                } else {
                    sSubjectID = "";
                    sSubjectName = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        layDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDatePicker();
            }
        });
        laySave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkSave();
            }
        });
        layShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replaces the selection with an empty map before leaving, so edit() later reads a
                // null AID and treats the next visit as a new record.
                Addons_List.selectedMap=new HashMap<>();
                MyIntent.Goto(AddAdons.this, Addons_List.class);
                finish();
            }
        });


        // Opens the file picker for one document of the listed types; the result comes back to
        // onActivityResult with request code 1024.
        imgFileAttached.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddAdons.this, NormalFilePickActivity.class);
                intent.putExtra("MaxNumber", 1);
                intent.putExtra("Suffix",
                        new String[]{"xlsx", "xls", "doc", "docx", "ppt", "pptx", "pdf", "txt", "rar", "zip"});
                startActivityForResult(intent, 1024);
            }
        });
        // Opens the image picker, with the camera allowed, for one image; the result comes back
        // with request code 256.
        imgImageAttached.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent2 = new Intent(AddAdons.this, ImagePickActivity.class);
                intent2.putExtra("IsNeedCamera", true);
                intent2.putExtra("MaxNumber", 1);
                startActivityForResult(intent2, 256);
            }
        });

        callSubject();
    }

    /**
     * Prefills the form when an existing record is selected. Joining "" with a missing AID gives
     * "null", which is reset to "0"; if selectedMap is null, the exception is caught and AID keeps
     * its value, so the form stays in new-record mode.
     */
    public void edit(){
        try {
            AID = "" + Addons_List.selectedMap.get("AID");
        }catch (Exception e){
            e.printStackTrace();
        }
        if (AID.equals("") || AID.equals("null")) {
            AID = "0";
        }
        if (!AID.equals("0")) {
            edTitle.setText(Addons_List.selectedMap.get("Title"));
            edYoutubeLink.setText(Addons_List.selectedMap.get("VideoLink"));
            edTitle.setText(Addons_List.selectedMap.get("Title"));
            // CreatedDate is converted to day-first for txtDate and then back with ddTOyy2, so
            // strCurrentDate ends up in the send form.
            strCurrentDate = ConvertDate.yyTOdd2(Addons_List.selectedMap.get("CreatedDate"));
            sSubjectID=Addons_List.selectedMap.get("SubjectId");
            sWebPathAttachPath=Addons_List.selectedMap.get("Attachment");
            txtAttached.setText(sWebPathAttachPath);
            txtDate.setText(strCurrentDate);
            strCurrentDate = ConvertDate.ddTOyy2(strCurrentDate);
            // Finds the spinner entry whose id matches; this depends on edit running after
            // SubjecctAsync has filled Subject_Array.
            for(int i=0;i<Subject_Array.size();i++) {
                if (sSubjectID.equals(Subject_Array.get(i).get(Key_SubjectId))) {
                    spnSubject.setSelection(i, true);
                    break;
                }
            }
        }
    }
    /**
     * Checks in this order: subject, then title, then the link, but only when a link is typed. The
     * first failure is shown and stops the save, so callSave runs only when all checks pass.
     */
    public void checkSave(){
        sTitle=edTitle.getText().toString();
        sYoutubeLink=edYoutubeLink.getText().toString();
        if(sSubjectID.equals("")){
            ToastMsg.mToastMsg(getApplicationContext(),"Please Select Subject",1);
        }else if(sTitle.equals("")){
            edTitle.setError("Please Enter Title");
            edTitle.requestFocus();
        }
        else if(!sYoutubeLink.equals("") && !isValidYoutube(sYoutubeLink)){
            edYoutubeLink.setError("Please enter valid youtube link");
            edYoutubeLink.requestFocus();
        }
        else{
            callSave();
        }
    }
    /**
     * Accepts files up to 4 * 1024 * 1024 = 4194304 bytes; a larger pick only shows the toast and
     * keeps any earlier attachment. The extension is taken from the last dot and includes it, so
     * "notes.pdf" gives ".pdf".
     */
    public void getFile(String mediaPath) {
        try {
            long length = new File(mediaPath).length();
            if (length <= 4 * 1024 * 1024) {
                // A new pick clears the old server path so that SaveAsync uploads this file in its
                // place.
                sWebPathAttachPath="";
                sFileEncoded = mediaPath;
                txtAttached.setText("" + mediaPath);
                sFileExtension = mediaPath.substring(mediaPath.lastIndexOf("."));
                Log.e("sFileExtension", "-" + sFileExtension);
                sFileEncoded = EncodeImage.encodeFile(sFileEncoded);
            } else {
                ToastMsg.mToastMsg(getApplicationContext(), "File Size too large, only allow Maximum 4 MB.", 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both pickers were asked for at most one item, so only the first entry of the returned
        // list is used.
        if (requestCode == 1024 && resultCode == RESULT_OK) {
            ArrayList<NormalFile> list = data.getParcelableArrayListExtra("ResultPickFILE");
            if (list != null && list.size() > 0) {
                getFile(list.get(0).getPath());
            }
        } else if (requestCode == 256 && resultCode == RESULT_OK) {
            ArrayList<ImageFile> list = data.getParcelableArrayListExtra("ResultPickImage");
            if (list != null && list.size() > 0) {
                getFile(list.get(0).getPath());
            }
        }
    }
    @Override
    public void onStart(){
        super.onStart();
        // Hands the root view to DrawerAction each time the screen starts.
        DrawerAction.Config(getWindow().getDecorView(), AddAdons.this);
    }
    @Override
    public void  onBackPressed(){
        // Back closes the screen only when DrawerAction.isBack() returns true.
        if(DrawerAction.isBack()){
            super.onBackPressed();
        }
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        // Cancelling a running task means onCancelled runs instead of onPostExecute, so the task
        // does not update this destroyed screen.
        if(!subjecctAsync.isCancelled()){
            subjecctAsync.cancel(true);
        }
        if(!saveAsync.isCancelled()){
            saveAsync.cancel(true);
        }
    }

    /**
     * Any earlier run is cancelled and a fresh task is made, because an AsyncTask instance can be
     * executed only once.
     */
    public void callSubject() {
        if (!subjecctAsync.isCancelled()) {
            subjecctAsync.cancel(true);
        }
        subjecctAsync = new SubjecctAsync();
        MyAsync.callAsync(subjecctAsync);
    }
    public void callSave(){
        if (!saveAsync.isCancelled()) {
            saveAsync.cancel(true);
        }
        saveAsync = new SaveAsync();
        MyAsync.callAsync(saveAsync);
    }

    /**
     * Shows a date picker in a dialog; only the Ok button changes the stored date.
     */
    public void myDatePicker() {
        AlertDialog.Builder builder = new AlertDialog.Builder(AddAdons.this);

        final DatePicker datePicker = new DatePicker(AddAdons.this);
        builder.setTitle("Set Date");
        builder.setView(datePicker);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                //here you will get the day month and year
                int day = datePicker.getDayOfMonth();
                int month = datePicker.getMonth();
                int year = datePicker.getYear();

                // DatePicker months count from 0, so one is added: day 5 with month index 2 builds
                // "5-3-" followed by the year.
                String choosedDate = day + "-" + (month + 1) + "-" + year;
                txtDate.setText(ConvertDate.sameDMY(choosedDate));
                // The picked date is shown through sameDMY and stored in send form through
                // ddTOyy2.
                strCurrentDate = ConvertDate.ddTOyy2(choosedDate);
            }
        });
        builder.show();
    }

    /**
     * matches() tests the whole string, so the .* on each side let any text surround "youtube" or
     * "youtu" plus one more character and "be", because the dot there is not escaped.
     */
    public boolean isValidYoutube(String url) {
        if(url.matches(".*(youtube|youtu.be).*")) {
            return true;
        }else{
            return false;
        }
    }





    // Save AsyncTask
    private class SaveAsync extends AsyncTask<Void, Void, Void> {
        String Result = "";
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Turns off the thread policy checks for the current thread.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            pd = new ProgressDialog(AddAdons.this);
            pd.setMessage("Please Wait...");
            // The dialog cannot be dismissed by the user, so it stays open until onPostExecute
            // closes it.
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // A new file is uploaded before the record is saved. If the upload throws or returns
            // nothing, sWebPathAttachPath stays empty and the task returns early, so Result stays
            // "" and onPostExecute shows the error toast.
            if (!sFileEncoded.equals("")) {
                try {
                    sWebPathAttachPath = GetDataFromSVC.UploadData(sFileEncoded, sFileExtension);
                    Log.e("Result sFilePath", " " + sWebPathAttachPath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (sWebPathAttachPath.equals("")) {
                    //The file did not upload: the add-on is not saved
                    return null;
                }
            }

            // Each field is wrapped by OB.SetData, and the toString text of this list is what the
            // service receives.
            List list = new ArrayList<>();


            list.add(OB.SetData("AID", AID));
            list.add(OB.SetData("Title", sTitle));
            list.add(OB.SetData("VideoLink", sYoutubeLink));
            list.add(OB.SetData("CreatedDate", strCurrentDate));

            // The teacher, school and standard ids come from the logged-in teacher's session, not
            // from the form.
            list.add(OB.SetData("TeacherId", MySession.getLoginTeacherData(getApplicationContext(), "TeacherId")));
            list.add(OB.SetData("SchoolId", MySession.getLoginTeacherData(getApplicationContext(), "SchoolId")));
            list.add(OB.SetData("StandardId", MySession.getTeacherStandardID(getApplicationContext())));
            list.add(OB.SetData("SubjectId", sSubjectID));
            list.add(OB.SetData("Attachment", sWebPathAttachPath));


            Log.e("Save AddOn P", " " + list.toString());
            // The reply is stored in Result for onPostExecute to check.
            Result = GetDataFromSVC.GetData("ED", list.toString(), "storeA_SaveAddOn");
            Log.e("Save AddOn", " " + Result);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any reply that contains "success", in any letter case, counts as saved; the screen
            // then closes with no transition animation.
            if (Result.toLowerCase().contains("success")) {
                ToastMsg.mToastMsg(getApplicationContext(), "Successfully Saved", 1);
                finish();
                overridePendingTransition(0,0);
            } else {
                ToastMsg.mToastMsg(getApplicationContext(), "!Oops something went wrong please try again.", 1);
            }

        }

    }

    // Subject AsyncTask
    private class SubjecctAsync extends AsyncTask<Void, Void, Void> {

        String Result = "";

        @Override
        protected void onPreExecute() {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            super.onPreExecute();
            // Both lists are replaced with new ones before loading, so a repeat run does not add
            // to the old entries.
            Subject_Array= new ArrayList<>();
            Subject_Name_Array= new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try{
                HashMap<String,String> map=new HashMap<>();
                // The placeholder has an empty id, matching the empty sSubjectID that
                // onItemSelected sets for position 0.
                map.put(Key_SubjectId, "");
                map.put(Key_SubjectName, "");
                Subject_Name_Array.add("Select Subject");
                Subject_Array.add(map);
            }catch (Exception e){
                e.printStackTrace();
            }

            List list = new ArrayList<>();
            // Students and teachers read the school and standard ids from different session
            // stores.
            if(MySession.getisStudent(getApplicationContext())){
                list.add(OB.SetData("SchoolId", MySession.getLoginData(getApplicationContext(), "SchoolId")));
                list.add(OB.SetData("StandardId", MySession.getLoginData(getApplicationContext(), "StandardId")));
            }else{
                list.add(OB.SetData("SchoolId", MySession.getLoginTeacherData(getApplicationContext(), "SchoolId")));
                list.add(OB.SetData("StandardId", MySession.getTeacherStandardID(getApplicationContext())));
            }

            Result = GetDataFromSVC.GetData("ED",list.toString(),"storeA_GetSubject");
            Log.e("Result Subject", " " + Result);
            try{
                JSONObject jsonObject=new JSONObject(Result);
                // Subjects are read only from the ECOUNT array; if the reply lacks it or fails to
                // parse, only the placeholder remains.
                if(jsonObject.has("ECOUNT")){
                    JSONArray jsonArray=jsonObject.getJSONArray("ECOUNT");
                    for(int i=0;i<jsonArray.length();i++){
                        JSONObject json=jsonArray.getJSONObject(i);
                        HashMap<String,String> map=new HashMap<>();
                        map.put(Key_SubjectId, json.getString(Key_SubjectId));
                        map.put(Key_SubjectName, json.getString(Key_SubjectName));
                        Subject_Name_Array.add(json.getString(Key_SubjectName));
                        Subject_Array.add(map);
                    }
                }
            }catch (Exception e){Log.e("Error",e.toString());}
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {

            // The adapter shows Subject_Name_Array, whose positions line up with Subject_Array for
            // onItemSelected and edit().
            ArrayAdapter<String> subjectAdapter = new ArrayAdapter<String>(AddAdons.this, R.layout.spinner_text, Subject_Name_Array);
            subjectAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnSubject.setAdapter(subjectAdapter);
            // edit runs here, after the subjects are in place, so that it can select the matching
            // spinner entry for an existing record.
            edit();
        }

    }
}
