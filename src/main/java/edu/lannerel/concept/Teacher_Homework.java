/*
 * Lets a teacher write a homework entry, pick its subject, class and date, attach up to five
 * documents or images, and post it to the server. Subject and class choices each live in a pair of
 * parallel lists, one of maps and one of display names, so a spinner position indexes both. On
 * save, every attachment without a web path is uploaded first, and its returned path is written
 * back into the attachment list before the homework record is sent with up to five path slots.
 * Class data is shown at once from the session cache while a background request refreshes that
 * cache. The subject list is always fetched from the server.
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
import edu.lannerel.utils.ExpandableHeightListView;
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
import org.json.JSONException;
import org.json.JSONObject;

public class Teacher_Homework extends AppCompatActivity {

    TextView txtTitle;
    Spinner spnStandard, spnSubject, spnClass;
    AppCompatEditText edHomework, edSubject;

    RelativeLayout layDate;
    TextView txtDate;

    LinearLayout laySave, layShow, laySubject;

    //Subject
    SubjecctAsync subjecctAsync;
    /**
     * Parallel to Subject_Name_Array: position 0 is the "Select Subject" placeholder, the server
     * rows follow, and the last entry is "Other" with SubjectId "0".
     */
    ArrayList<HashMap<String, String>> Subject_Array = new ArrayList<>();
    ArrayList<String> Subject_Name_Array = new ArrayList<>();
    String sSubjectID = "", sSubjectName = "";

    //Save Homework
    SaveAsync saveAsync;
    String sHomework = "", strCurrentDate = "";

    ClassAsync classAsync;
    //Class
    ArrayList<String> ClassName_Array = new ArrayList<>();
    /**
     * Parallel to ClassName_Array: index 0 is always "All" with DivisionId "0", so spnClass
     * positions map straight onto both lists.
     */
    ArrayList<HashMap<String, String>> Class_Array = new ArrayList<>();
    String sClass = "", sDivisionId = "";

    //Attachments
    LinearLayout layAttached;
    ImageView imgFileAttached, imgImageAttached;

    public static final String Key_Extension = "Extension";
    public static final String Key_LocalPath = "LocalPath";
    public static final String Key_WebPath = "WebPath";
    public static final String Key_Class = "Class";
    public static final String Key_DivisionId = "DivisionId";
    public static final String Key_StandardId = "StandardId";
    public static final String Key_StandardName = "StandardName";
    public static final String Key_SubjectId = "SubjectId";
    public static final String Key_SubjectName = "SubjectName";

    Attchment_List_Adapter attchment_list_adapter;
    /**
     * One map per attachment, keyed by Key_LocalPath, Key_Extension and Key_WebPath; the pick
     * handlers refuse new picks once it holds 5 entries.
     */
    ArrayList<HashMap<String, String>> File_Array = new ArrayList<>();
    ExpandableHeightListView listViewAttach;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.teacher_homework);
        SetStatusBar.set(this, R.color.colorPrimaryDark);

        // Registers this activity in the shared TempData list.
        TempData.Activity_Array.add(Teacher_Homework.this);

        txtTitle = findViewById(R.id.txtTitle);
        txtTitle.setText("Homework");

        spnStandard = findViewById(R.id.spnStandard);
        spnSubject = findViewById(R.id.spnSubject);
        spnClass = findViewById(R.id.spnClass);
        edHomework = findViewById(R.id.edHomework);
        edSubject = findViewById(R.id.edSubject);
        layDate = findViewById(R.id.layDate);
        laySubject = findViewById(R.id.laySubject);//hide other subject layout
        laySubject.setVisibility(View.GONE);//hide other subject layout
        txtDate = findViewById(R.id.txtDate);

        laySave = findViewById(R.id.laySave);

        layShow = findViewById(R.id.layShow);

        layAttached = findViewById(R.id.layAttached);
        imgFileAttached = findViewById(R.id.imgFileAttached);
        imgImageAttached = findViewById(R.id.imgImageAttached);
        listViewAttach = findViewById(R.id.listViewAttach);
        listViewAttach.setExpanded(true);

        // Instances are created but not run here, so onDestroy and the call methods can test
        // isCancelled without a null check; each call method then replaces the instance, because
        // an AsyncTask can execute only once.
        subjecctAsync = new SubjecctAsync();//Call Subject
        saveAsync = new SaveAsync();//Save Homework

        classAsync = new ClassAsync();

        // strCurrentDate keeps the server-side form sent on save, while txtDate shows it converted
        // for display.
        strCurrentDate = ConvertDate.getCurrendDateYMD2();
        txtDate.setText(ConvertDate.yyTOdd2(strCurrentDate));


        spnSubject.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the placeholder row, so it clears the selection and the save
                // handler then asks for a subject.
                if (position != 0) {
                    sSubjectID = Subject_Array.get(position).get("SubjectId");
                    sSubjectName = Subject_Array.get(position).get("SubjectName");
                    edSubject.setText(sSubjectName);

                    // The "Other" row carries SubjectId "0": it reveals the free-text field and
                    // empties it so the teacher types the name. For any real subject the hidden
                    // field still holds the chosen name, which is what the save handler reads
                    // back.
                    if (sSubjectID.equals("0")) {
                        laySubject.setVisibility(View.VISIBLE);
                        edSubject.setText("");
                    } else {
                        laySubject.setVisibility(View.GONE);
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
            public void onClick(View view) {
                myDatePicker();
            }
        });


        laySave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sHomework = edHomework.getText().toString();

                try {
                    // Spinner positions index both class lists directly; with no class data
                    // loaded, sClass and sDivisionId keep their earlier values, which start as
                    // empty strings.
                    if (Class_Array.size() != 0) {
                        try {
                            sClass = ClassName_Array.get(spnClass.getSelectedItemPosition());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            sDivisionId = Class_Array.get(spnClass.getSelectedItemPosition()).get("DivisionId");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // Checks run in order (subject chosen, subject name present, homework text
                // present) and stop at the first failure, so the error lands on the first missing
                // field.
                if (!sSubjectID.equals("")) {

                    //Other Subject Name
                    sSubjectName = edSubject.getText().toString();

                    if (!sSubjectName.equals("")) {
                        if (!sHomework.equals("")) {
                            callSave();
                        } else {
                            edHomework.setError("Please Enter Homework Details");
                            edHomework.requestFocus();
                        }

                    } else {
                        edSubject.setError("Please Enter Subject Name");
                        edSubject.requestFocus();
                    }

                } else {
                    ToastMsg.mToastMsg(getApplicationContext(), "Please Select Subject", 1);
                }

            }
        });


        layShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyIntent.Goto(Teacher_Homework.this, Student_Homework.class);
            }
        });

        imgFileAttached.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Caps attachments at 5 and passes only the remaining room to the picker, e.g.
                // with 3 files attached the picker gets MaxNumber 2.
                if (File_Array.size() < 5) {
                    Intent intent1 = new Intent(Teacher_Homework.this, NormalFilePickActivity.class);
                    intent1.putExtra("MaxNumber", 5 - File_Array.size());
                    intent1.putExtra("Suffix", new String[]{"xlsx",
                            "xls", "doc", "docx", "ppt", "pptx", "pdf", "txt"});
                    // Request code 1024 marks document picks and 256 marks image picks;
                    // onActivityResult tells the two apart by these codes.
                    startActivityForResult(intent1, 1024);
                } else {
                    ToastMsg.mToastMsg(getApplicationContext(), "Only 5 attachments allows", 1);
                }
            }
        });


        imgImageAttached.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                if (File_Array.size() < 5) {
                    Intent intent = new Intent(Teacher_Homework.this, ImagePickActivity.class);
                    intent.putExtra("IsNeedCamera", true);
                    intent.putExtra("MaxNumber", 5 - File_Array.size());
                    startActivityForResult(intent, 256);
                } else {
                    ToastMsg.mToastMsg(getApplicationContext(), "Only 5 attachments allows", 1);
                }

            }
        });


        // The adapter wraps File_Array itself, so getFile and the upload loop change what it
        // shows, and onActivityResult refreshes it afterwards.
        attchment_list_adapter = new Attchment_List_Adapter(Teacher_Homework.this, File_Array);
        attchment_list_adapter.notifyDataSetChanged();
        listViewAttach.setAdapter(attchment_list_adapter);


        // The class fetch starts first, but callClass immediately fills the spinner from the
        // cached list without waiting, and ClassAsync rebuilds the spinner later only if no cache
        // existed.
        callClassAsync();
        callClass();//call Class
        callSubject();//Call Subject
    }


    /**
     * Adds one picked path to File_Array after a size check and a duplicate check; any exception
     * inside is caught and printed, so a failing path is simply skipped.
     */
    public void getFile(String sFileName) {
        float fileSize = 0;

        try {
            //Reject files larger than 4 MB
            long size = new File(sFileName).length();
            // Bytes become megabytes by dividing twice by 1024, e.g. 5,242,880 bytes gives 5.0,
            // which is over 4 and rejected with a toast.
            fileSize = (float) size / 1024 / 1024;
            if (fileSize > 4) {
                ToastMsg.mToastMsg(getApplicationContext(), "File Size too large, only allow Maximum 4 MB.", 1);
                return;
            }

            //Check already exist in array
            boolean isAlready = false;
            // Duplicates are matched on the exact local path, so picking the same file twice keeps
            // one entry.
            for (int i = 0; i < File_Array.size(); i++) {
                HashMap<String, String> parameter_file_data = new HashMap<>();
                parameter_file_data = File_Array.get(i);
                String sLocalPath = parameter_file_data.get(Key_LocalPath);
                if (sFileName.equals(sLocalPath)) {
                    isAlready = true;

                    break;
                }
            }


            if (!isAlready) {
                // The stored extension includes the dot, e.g. "notes.pdf" gives ".pdf". A path
                // with no dot makes lastIndexOf return -1, substring throws, and the catch leaves
                // the file out.
                int nPosition = sFileName.lastIndexOf(".");
                String sFileExtension = sFileName.substring(nPosition);
                Log.e("sFileExtension", "-" + sFileExtension);

                // Web path starts empty, which marks the file as not yet uploaded for SaveAsync.
                HashMap<String, String> parameter_file_data = new HashMap<>();
                //Local Path
                parameter_file_data.put(Key_LocalPath, sFileName);
                //File Extension
                parameter_file_data.put(Key_Extension, sFileExtension);
                //Web Path
                parameter_file_data.put(Key_WebPath, "");
                //Adapter Add Value
                File_Array.add(parameter_file_data);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both branches require RESULT_OK, so a cancelled picker adds nothing; each returned path
        // goes through getFile one by one.
        if (requestCode == 1024 && resultCode == RESULT_OK) {
            // Get the files
            ArrayList<NormalFile> docPaths = data.getParcelableArrayListExtra("ResultPickFILE");

            if (docPaths != null) {
                for (int i = 0; i < docPaths.size(); i++) {
                    //Select more than one files add
                    getFile(docPaths.get(i).getPath());
                }
            }

        } else if (requestCode == 256 && resultCode == RESULT_OK) {
            // Get the files
            ArrayList<ImageFile> ImageFile_Array = data.getParcelableArrayListExtra("ResultPickImage");

            if (ImageFile_Array != null) {
                for (int i = 0; i < ImageFile_Array.size(); i++) {
                    ImageFile imageFile = ImageFile_Array.get(i);

                    //Select more than one files add
                    getFile(imageFile.getPath());
                }

            }

        }
        // Runs for every result, including cancelled picks, so the list always reflects
        // File_Array.
        attchment_list_adapter.notifyDataSetChanged();
    }


    @Override
    public void onStart() {
        super.onStart();

        // Configures the drawer on the window's root view every time the activity starts.
        DrawerAction.Config(getWindow().getDecorView(), Teacher_Homework.this);

    }


    @Override
    public void onBackPressed() {
        // The back press only closes the screen when DrawerAction.isBack() returns true; otherwise
        // the press is consumed.
        if (DrawerAction.isBack()) {
            super.onBackPressed();
        }

    }


    /**
     * Rebuilds the class spinner from the cached JSON string in the session. If the cache is empty
     * or unparseable, the JSON exception is logged and the spinner shows only "All".
     */
    public void callClass() {
        //Rebuild the lists so repeated calls do not duplicate entries
        Class_Array.clear();
        ClassName_Array.clear();
        try {
            HashMap<String, String> nameValuePair = new HashMap<>();

            nameValuePair.put(Key_Class, "All");
            nameValuePair.put(Key_DivisionId, "0");

            Class_Array.add(nameValuePair);
            ClassName_Array.add("All");

            String ClassListData = MySession.getClassList(getApplicationContext());

            Log.e("ClassList", "-" + ClassListData);
            // Expects an object whose "ECOUNT" array holds rows with Class and, optionally,
            // DivisionId; without an "ECOUNT" key nothing beyond "All" is added.
            JSONObject json = new JSONObject(ClassListData);

            if (json.has("ECOUNT")) {
                JSONArray jsonArray = json.getJSONArray("ECOUNT");

                for (int i = 0; i < jsonArray.length(); i++) {
                    //Get Data for ID and Name from ECOUNT Array
                    JSONObject jsonClass = jsonArray.getJSONObject(i);

                    ClassName_Array.add(jsonClass.getString(Key_Class));

                    nameValuePair = new HashMap<>();
                    nameValuePair.put(Key_Class, jsonClass.getString(Key_Class));
                    String sDivisionId = "";
                    try {
                        // A row with no DivisionId throws JSONException here, which is caught and
                        // leaves the id as an empty string.
                        sDivisionId = sDivisionId + jsonClass.getString(Key_DivisionId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // A JSON null comes back from getString as the text "null", which is stored as
                    // empty instead.
                    if (sDivisionId.equals("null")) {
                        sDivisionId = "";
                    }
                    nameValuePair.put(Key_DivisionId, sDivisionId);

                    Class_Array.add(nameValuePair);
                }
            }

        } catch (Exception e) {
            Log.e("Error", e.toString());

        }

        // The adapter is set even after a parse error, so the spinner always has at least the
        // "All" row.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(Teacher_Homework.this, R.layout.spinner_text, ClassName_Array);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnClass.setAdapter(adapter);

    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels each task on teardown, so a cancelled task's onPostExecute does not run and no
        // callback touches the finished activity's views.
        if (!subjecctAsync.isCancelled()) {
            subjecctAsync.cancel(true);
        }
        if (!saveAsync.isCancelled()) {
            saveAsync.cancel(true);
        }
        if (!classAsync.isCancelled()) {
            classAsync.cancel(true);
        }

    }


    //Call Subject
    public void callSubject() {
        // Cancels any earlier subject fetch before starting a fresh one.
        if (!subjecctAsync.isCancelled()) {
            subjecctAsync.cancel(true);
        }
        subjecctAsync = new SubjecctAsync();
        MyAsync.callAsync(subjecctAsync);
    }

    /**
     * Loads the subject list for the logged-in user and fills spnSubject, framing the server rows
     * with the placeholder first and "Other" last.
     */
    private class SubjecctAsync extends AsyncTask<Void, Void, Void> {
        String Result = "";

        @Override
        protected void onPreExecute() {
            // Lifts StrictMode thread restrictions for the thread running onPreExecute, the main
            // thread.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            super.onPreExecute();

            // Fresh list objects are assigned here rather than clearing the old ones, so a spinner
            // adapter built earlier keeps its own list.
            Subject_Array = new ArrayList<>();
            Subject_Name_Array = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... params) {


            try {
                HashMap<String, String> nameValuePair = new HashMap<>();
                //Set Default
                nameValuePair.put("SubjectId", "");
                nameValuePair.put("SubjectName", "");
                Subject_Name_Array.add("Select Subject");
                //Subject Add
                Subject_Array.add(nameValuePair);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Student logins send the school and standard from the student login data, and teacher
            // logins send them from the teacher data; both use the same service call.
            List parameter_GetSubject = new ArrayList<>();
            //Parameters depend on student or teacher login
            if (MySession.getisStudent(getApplicationContext())) {
                parameter_GetSubject.add(OB.SetData("SchoolId", MySession.getLoginData(getApplicationContext(), "SchoolId")));
                parameter_GetSubject.add(OB.SetData("StandardId", MySession.getLoginData(getApplicationContext(), "StandardId")));
            } else {
                parameter_GetSubject.add(OB.SetData("SchoolId", MySession.getLoginTeacherData(getApplicationContext(), "SchoolId")));
                parameter_GetSubject.add(OB.SetData("StandardId", MySession.getTeacherStandardID(getApplicationContext())));
            }
            Result = GetDataFromSVC.GetData("ED", parameter_GetSubject.toString(), "storeA_GetSubject");
            Log.e("Result Subject", " " + Result);

            try {
                JSONObject json = new JSONObject(Result);

                // A missing "ECOUNT" key or an unparseable result leaves only the placeholder and
                // "Other", so the teacher can still save under a typed subject.
                if (json.has("ECOUNT")) {
                    JSONArray jsonArray = json.getJSONArray("ECOUNT");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        //Get Data for ID and Name from ECOUNT Array
                        JSONObject jsonSubject = jsonArray.getJSONObject(i);

                        //Set Subject data pass in spinner
                        HashMap<String, String> nameValuePair = new HashMap<>();

                        nameValuePair.put("SubjectId", jsonSubject.getString("SubjectId"));
                        nameValuePair.put("SubjectName", jsonSubject.getString("SubjectName"));
                        //Get Subject name value
                        Subject_Name_Array.add(jsonSubject.getString("SubjectName"));
                        //Subject Add
                        Subject_Array.add(nameValuePair);

                    }
                }

            } catch (Exception e) {
                Log.e("Error", e.toString());

            }

            try {
                //Add Other Subject
                HashMap<String, String> nameValuePair = new HashMap<>();
                // SubjectId "0" is the marker the spinner listener checks to show the free-text
                // subject field.
                nameValuePair.put("SubjectId", "0");
                nameValuePair.put("SubjectName", "Other");
                Subject_Name_Array.add("Other");
                //Subject Add
                Subject_Array.add(nameValuePair);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {


            //Spinner
            ArrayAdapter<String> subjectAdapter = new ArrayAdapter<>(Teacher_Homework.this, R.layout.spinner_text, Subject_Name_Array);
            // Set on the main thread after doInBackground has filled both lists, so the spinner
            // positions line up with Subject_Array.
            subjectAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnSubject.setAdapter(subjectAdapter);

        }
    }


    //Call Save
    public void callSave() {
        if (!saveAsync.isCancelled()) {
            saveAsync.cancel(true);
        }
        saveAsync = new SaveAsync();
        MyAsync.callAsync(saveAsync);
    }

    /**
     * Uploads pending attachments, then posts the homework record, and on a success reply closes
     * the screen; the progress dialog blocks input for the whole run.
     */
    private class SaveAsync extends AsyncTask<Void, Void, Void> {

        ProgressDialog pd;
        String Result = "";

        @Override
        protected void onPreExecute() {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            super.onPreExecute();

            pd = new ProgressDialog(Teacher_Homework.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            HashMap<String, String> parameter_file_data = new HashMap<>();

            String sEncodedFile = "";
            String sWebPath = "";
            String sImagePath = "",sImagePath2 = "",sImagePath3 = "",sImagePath4 = "",sImagePath5 = "";
            // File_Array order decides the server slot: index 0 goes to ImagePath, index 1 to
            // ImagePath2 and so on up to ImagePath5.
            for (int i = 0; i < File_Array.size(); i++) {
                parameter_file_data = new HashMap<>();
                parameter_file_data = File_Array.get(i);

                sEncodedFile = "";
                sWebPath = "";
                try {
                    // Concatenating onto "" turns a null encoding into the text "null", which the
                    // check below treats like empty.
                    sEncodedFile = sEncodedFile + EncodeImage.encodeFile(parameter_file_data.get(Key_LocalPath));

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A missing web path likewise becomes "null" through concatenation, so both "" and
                // "null" mean not uploaded.
                sWebPath = sWebPath + parameter_file_data.get(Key_WebPath);


                //Upload only files that have no web path yet
                if (sWebPath.equals("") || sWebPath.equals("null")){
                    // Files with a stored web path skip upload; after a failed save, a retry
                    // re-uploads only the files that did not get a path last time.
                    if (!sEncodedFile.equals("") && !sEncodedFile.equals("null"))
                        try {
                            sWebPath = "" + GetDataFromSVC.UploadData(sEncodedFile, parameter_file_data.get(Key_Extension));
                            Log.e("Result sWebPath", " " + sWebPath);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                }
                // The returned path is written back into File_Array before moving on, so earlier
                // uploads survive an early return.
                if (!sWebPath.equals("") && !sWebPath.equals("null")) {
                    parameter_file_data.put(Key_WebPath, sWebPath);
                    File_Array.set(i, parameter_file_data);
                    // Only indexes 0 to 4 fill a slot, matching the five-attachment cap on
                    // picking.
                    if (i == 0)
                        sImagePath = sWebPath;
                    else if (i == 1)
                        sImagePath2 = sWebPath;
                    else if (i == 2)
                        sImagePath3 = sWebPath;
                    else if (i == 3)
                        sImagePath4 = sWebPath;
                    else if (i == 4)
                        sImagePath5 = sWebPath;
                } else {
                    //The file did not upload: the homework is not saved
                    return null;
                }
            }


            List parameter_SaveHomework = new ArrayList<>();
            // Hid "0" is sent with every save from this screen.
            parameter_SaveHomework.add(OB.SetData("Hid", "0"));
            parameter_SaveHomework.add(OB.SetData("TeacherId", MySession.getLoginTeacherData(getApplicationContext(), "TeacherId")));
            parameter_SaveHomework.add(OB.SetData("SchoolId", MySession.getLoginTeacherData(getApplicationContext(), "SchoolId")));
            parameter_SaveHomework.add(OB.SetData("StandardId", MySession.getTeacherStandardID(getApplicationContext())));
            parameter_SaveHomework.add(OB.SetData("SubjectId", sSubjectID));
            parameter_SaveHomework.add(OB.SetData("SubjectName", sSubjectName));

            parameter_SaveHomework.add(OB.SetData("Details", sHomework));
            parameter_SaveHomework.add(OB.SetData("Class", sClass));
            parameter_SaveHomework.add(OB.SetData("DivisionId", sDivisionId));
            // Sends the date in the form kept in strCurrentDate, either today's date from onCreate
            // or the one chosen in the date dialog.
            parameter_SaveHomework.add(OB.SetData("Date", strCurrentDate));
            parameter_SaveHomework.add(OB.SetData("ImagePath", sImagePath));
            //Add multi image
            parameter_SaveHomework.add(OB.SetData("ImagePath2", sImagePath2));
            parameter_SaveHomework.add(OB.SetData("ImagePath3", sImagePath3));
            parameter_SaveHomework.add(OB.SetData("ImagePath4", sImagePath4));
            parameter_SaveHomework.add(OB.SetData("ImagePath5", sImagePath5));

            Log.e("Save Homework P", " " + parameter_SaveHomework.toString());
            // When an upload fails the early return skips this call, Result stays "", and
            // onPostExecute shows the error toast.
            Result = GetDataFromSVC.GetData("ED", parameter_SaveHomework.toString(), "storeApp_HomeWork");

            Log.e("Save Homework", " " + Result);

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

            // Success is detected by the reply containing "successfully" in any letter case;
            // anything else, including an empty reply, keeps the screen open with its inputs for a
            // retry.
            if (Result.toLowerCase().contains("successfully")) {
                ToastMsg.mToastMsg(getApplicationContext(), "Successfully Saved", 1);

                // Closes the screen with no transition animation after a successful save.
                finish();
                overridePendingTransition(0, 0);
            } else {
                ToastMsg.mToastMsg(getApplicationContext(), "!Oops something went wrong please try again.", 1);
            }

        }
    }


    /**
     * Shows a date picker in a dialog; only the Ok button updates both the shown date and
     * strCurrentDate, and closing the dialog any other way leaves them as they were.
     */
    public void myDatePicker() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Teacher_Homework.this);
        final DatePicker datePicker = new DatePicker(Teacher_Homework.this);
        builder.setTitle("Set Date");
        builder.setView(datePicker);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                int year = datePicker.getYear();
                int month = datePicker.getMonth();
                int day = datePicker.getDayOfMonth();
                // DatePicker months start at 0, hence the +1, e.g. day 7, month index 2 and year Y
                // build "7-3-Y".
                String sDate = day + "-" + (month + 1) + "-" + year;
                txtDate.setText(ConvertDate.sameDMY(sDate));
                strCurrentDate = ConvertDate.ddTOyy2(sDate);

            }
        });
        builder.show();

    }


    //Call ClassName
    public void callClassAsync(){
        // Cancels any earlier class fetch before starting a fresh one.
        if (!classAsync.isCancelled()) {
            classAsync.cancel(true);
        }
        classAsync = new ClassAsync();
        MyAsync.callAsync(classAsync);
    }
    /**
     * Fetches the class list for the teacher's school and standard and stores it in the session as
     * the cache callClass reads.
     */
    private class ClassAsync extends AsyncTask<Void, Void, Void> {

        String Result = "";
        //progressdialog
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {

            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            super.onPreExecute();

            //If Data is not store to preference then included progressDialog
            //If is first time get data
            if (MySession.getClassList(getApplicationContext()).equals("")) {
                // The blocking dialog appears only when there is no cached class list, since with
                // a cache the spinner is already filled.
                pd = new ProgressDialog(Teacher_Homework.this);
                pd.setMessage("Please Wait...");
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(false);
                pd.show();
            }

        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                //Parameters for the class list request
                List parameter_GetClassList = new ArrayList<>();
                parameter_GetClassList.add(OB.SetData("SchoolId", MySession.getLoginTeacherData(getApplicationContext(), "SchoolId")));
                parameter_GetClassList.add(OB.SetData("StandardId", MySession.getTeacherStandardID(getApplicationContext())));

                Log.e("Para Class", " " + parameter_GetClassList.toString());
                //Get data from Server
                Result = GetDataFromSVC.GetData("ED", parameter_GetClassList.toString(), "storeApp_GetClassList");

                //Result getting
                Log.e("Result Class", " " + Result);

            } catch (Exception e) {
                e.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            try {
                //progressdialog Hide
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // With no cache, a reply containing "Class" is stored and the spinner is rebuilt;
            // callClass runs even when nothing was stored, leaving only "All".
            if (MySession.getClassList(getApplicationContext()).equals("")) {
                if (Result.contains("Class")) {
                    //Save data to preference
                    MySession.setClassList(getApplicationContext(), Result);
                }
                callClass();
            } else {
                // With a cache present the spinner is not rebuilt; the newer reply only replaces
                // the cache for the next time the screen opens.
                if (Result.contains("Class")) {
                    //Save data to preference
                    MySession.setClassList(getApplicationContext(), Result);
                }
            }

        }
    }


}
