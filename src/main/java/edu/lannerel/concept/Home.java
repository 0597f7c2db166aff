/*
 * Home dashboard activity. It first makes sure the local database is current, then shows the
 * signed-in student's or teacher's name, photo and standard, and builds up to eight feature tiles
 * from menu flags held in MySession. The TempAsync background task is started from onCreate, and
 * again from onStart whenever isRefresh is set. It checks that the account still exists, refreshes
 * school, login, menu, database-version and app-version data from the service, and writes the
 * results into MySession. Its onPostExecute then logs out, reopens Download_DB or raises the
 * update dialog. Tile taps go through clickItem, which opens a screen or one of the two inner
 * option dialogs.
 */
package edu.lannerel.concept;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.squareup.picasso.Picasso;

import edu.lannerel.utils.ConnectionDetector;
import edu.lannerel.utils.GetDataFromSVC;
import edu.lannerel.utils.GetDataFromUrl;
import edu.lannerel.utils.GetDetails;
import edu.lannerel.utils.MyAsync;
import edu.lannerel.utils.MyIntent;
import edu.lannerel.utils.MySession;
import edu.lannerel.utils.OB;
import edu.lannerel.utils.RoundedTransformation;
import edu.lannerel.utils.SetStatusBar;
import edu.lannerel.utils.ToastMsg;
import edu.lannerel.utils.URLString;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Home extends AppCompatActivity {

    /**
     * Eight tile slots filled in order by addview: the first menu entry goes into lay1, the second
     * into lay2, and so on.
     */
    LinearLayout lay1, lay2, lay3, lay4, lay5, lay6, lay7, lay8;

    CardView crdAddons;

    /**
     * Teacher-only bar showing the chosen standard; tapping it opens Board_Standard_Activity so
     * the teacher can pick another one.
     */
    RelativeLayout layStandardSelect;
    TextView txtStandardSelect,txtUsetName,txtStandard;
    ImageView imgUserName;

    /**
     * Student-only box showing the student's standard, with the "Standard-" prefix and spaces
     * removed.
     */
    LinearLayout layStandard;

    /**
     * Row containers hidden in onCreate and shown by setMenu only when the menu holds enough
     * entries to reach them.
     */
    LinearLayout layMain1,layMain2,layMain3,layMain4;

    ConnectionDetector cn;

    /**
     * Labels of the enabled features in a fixed order; each label is also the view tag that
     * clickItem matches on.
     */
    ArrayList<String> Menu_Array = new ArrayList<>();

    /**
     * Set just before Board_Standard_Activity is opened, so the next onStart reruns callTemp with
     * the newly chosen standard and then clears the flag.
     */
    boolean isRefresh = false;
    /**
     * False when onCreate redirected to Download_DB, so onStart skips its refresh and standard
     * checks.
     */
    boolean isDBOk = false;

    /**
     * Set once the update dialog has been shown, so later checkUpdate calls (before and after
     * TempAsync) do not stack a second dialog.
     */
    boolean isUpdateDialog = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: the content view must be set before any findViewById below, and
        // tempAsync must exist before callTemp dereferences it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);

        SetStatusBar.set(this, R.color.colorPrimaryDark);

        TempData.Activity_Array.add(this);

        cn = new ConnectionDetector(getApplicationContext());

        lay1 = (LinearLayout) findViewById(R.id.lay1);
        lay2 = (LinearLayout) findViewById(R.id.lay2);
        lay3 = (LinearLayout) findViewById(R.id.lay3);
        lay4 = (LinearLayout) findViewById(R.id.lay4);
        lay5 = (LinearLayout) findViewById(R.id.lay5);
        lay6 = (LinearLayout) findViewById(R.id.lay6);
        lay7 = (LinearLayout) findViewById(R.id.lay7);
        lay8 = (LinearLayout) findViewById(R.id.lay8);

        layStandardSelect = (RelativeLayout) findViewById(R.id.layStandardSelect);
        txtStandardSelect = (TextView) findViewById(R.id.txtStandardSelect);

        txtUsetName = (TextView) findViewById(R.id.txtUsetName);
        txtStandard = (TextView) findViewById(R.id.txtStandard);
        imgUserName = (ImageView) findViewById(R.id.imgUserName);

        layStandard = (LinearLayout) findViewById(R.id.layStandard);

        layMain1 = (LinearLayout) findViewById(R.id.layMain1);
        layMain2 = (LinearLayout) findViewById(R.id.layMain2);
        layMain3 = (LinearLayout) findViewById(R.id.layMain3);
        layMain4 = (LinearLayout) findViewById(R.id.layMain4);

        // All four rows start hidden; setMenu reveals only those it needs.
        layMain1.setVisibility(View.GONE);
        layMain2.setVisibility(View.GONE);
        layMain3.setVisibility(View.GONE);
        layMain4.setVisibility(View.GONE);

        crdAddons = (CardView) findViewById(R.id.crdAddons);

        crdAddons.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the shared add-on selection before either add-on screen opens, so a new
                // visit starts with nothing selected.
                Addons_List.selectedMap = new HashMap<>();
                // Students browse the add-on list, while any other user goes to the screen for
                // adding add-ons.
                if (MySession.getisStudent(getApplicationContext())) {
                    MyIntent.Goto(Home.this, Addons_List.class);
                } else {
                    MyIntent.Goto(Home.this, AddAdons.class);
                }
            }
        });

        // Created but not started, so callTemp can safely ask it isCancelled() on the first call.
        tempAsync = new TempAsync();
        // A pending table update takes priority: the activity hands over to Download_DB and
        // returns at once, so nothing below runs and isDBOk stays false for onStart.
        if (MySession.getIsUpdateTable(getApplicationContext())) {
            isDBOk = false;
            MyIntent.Goto(Home.this, Download_DB.class);
            finish();
            return;
        } else {
            isDBOk = true;
            // One-time schema change. The flag is written as "1" only after addColumn and both
            // closes succeed, so if any step throws, the change is tried again on the next launch.
            if (MySession.getIsAddColumn(getApplicationContext())) {
                try {
                    MyDatabaseHelper myDatabaseHelper = new MyDatabaseHelper(getApplicationContext());
                    myDatabaseHelper.addColumn();
                    myDatabaseHelper.closeDB();
                    myDatabaseHelper.close();
                    MySession.setIsAddColumn(getApplicationContext(), "1");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // The student and teacher branches read different session maps (getLoginData and
        // getLoginTeacherData) and show different headers.
        if (MySession.getisStudent(getApplicationContext())) {

            layStandard.setVisibility(View.VISIBLE);
            layStandardSelect.setVisibility(View.GONE);

            txtUsetName.setText(MySession.getLoginData(getApplicationContext(), "StudentName"));

            // Prefixing "" turns a null session value into the text "null" instead of throwing.
            // Spaces are then encoded, so "img/a b.jpg" becomes sServiceUrl + "/img/a%20b.jpg".
            String sImg = "" + MySession.getLoginData(getApplicationContext(), "ImagePath");
            sImg = (URLString.sServiceUrl + "/" + sImg).replaceAll(" ", "%20");

            String sStandard = "" + MySession.getLoginData(getApplicationContext(), "StandardName");
            // For example "Standard-10 A" becomes "10A": the prefix is removed first, then every
            // space.
            sStandard = sStandard.replaceAll("Standard-", "");
            sStandard = sStandard.replaceAll(" ", "");
            txtStandard.setText(sStandard);

            Log.e("Image Path", "-" + sImg);
            // Loads the photo cropped to fit and rounded; usericon is shown while loading and when
            // the load fails.
            Picasso.get().load(sImg)
                    .centerCrop()
                    .transform(new RoundedTransformation(100, 0))
                    .fit()
                    .placeholder(R.drawable.usericon)
                    .error(R.drawable.usericon)
                    .into(imgUserName);


        } else {

            layStandard.setVisibility(View.GONE);
            layStandardSelect.setVisibility(View.VISIBLE);

            // Teachers have no fixed standard in their login data; the selected standard is shown
            // in txtStandardSelect by onStart instead.
            txtUsetName.setText(MySession.getLoginTeacherData(getApplicationContext(), "TeacherName"));

            String sImg = "" + MySession.getLoginTeacherData(getApplicationContext(), "ImagePath");
            sImg = (URLString.sServiceUrl + "/" + sImg).replaceAll(" ", "%20");

            Log.e("Image Path", "-" + sImg);
            Picasso.get().load(sImg)
                    .centerCrop()
                    .transform(new RoundedTransformation(100, 0))
                    .fit()
                    .placeholder(R.drawable.usericon)
                    .error(R.drawable.usericon)
                    .into(imgUserName);

        }

        layStandardSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isRefresh = true;
                MyIntent.Goto(Home.this, Board_Standard_Activity.class);
            }
        });

        // callTemp comes before setMenu, but the task runs in the background, so setMenu here uses
        // whatever menu flags the session already holds. Flags the task fetches show up the next
        // time the activity is created.
        callTemp();

        setMenu();

        // The Download service is started only when online and only if getRunningServices does not
        // already list it.
        if (cn.isConnectingToInternet()) {
            if (!isMyServiceRunning(Home.this)) {
                startService(new Intent(Home.this, Download.class));
            }
        }

    }

    /**
     * Scans every running service the system reports (no cap) and returns true as soon as one's
     * class name equals Download's; otherwise it returns false.
     */
    private boolean isMyServiceRunning(Context c) {
        ActivityManager manager = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (Download.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Wires the navigation drawer on every start, using the decor view so it can find the
        // drawer's views.
        DrawerAction.Config(getWindow().getDecorView(), this);

        if (isDBOk) {

            // Reloads server data after returning from Board_Standard_Activity; the flag is
            // cleared first, so one return causes one reload.
            if (isRefresh) {
                isRefresh = false;
                callTemp();
            }

            if (!MySession.getisStudent(getApplicationContext())) {
                // A teacher with no standard chosen is sent to pick one. Because of the "" prefix,
                // a null ID arrives as "null", which is why both "" and any case of "null" count
                // as missing. isRefresh makes the reload happen on the way back.
                String sStandardID = "" + MySession.getTeacherStandardID(getApplicationContext());
                if (sStandardID.equals("") || sStandardID.toLowerCase().equals("null")) {
                    isRefresh = true;
                    MyIntent.Goto(Home.this, Board_Standard_Activity.class);
                    ToastMsg.mToastMsg(getApplicationContext(), "Please select standard", 1);
                } else {
                    String sStandardName = "" + MySession.getTeacherStandardName(getApplicationContext());
                    txtStandardSelect.setText(sStandardName);
                }
            }

        }
    }

    @Override
    public void onBackPressed() {
        // The activity closes only when DrawerAction.isBack() allows it; otherwise the back press
        // is left entirely to DrawerAction.
        if (DrawerAction.isBack()) {
            super.onBackPressed();
        }
    }

    /**
     * Builds the feature list from session flags in a fixed order: Home Work, Animation, Exam/MCQ,
     * Attendance, Event/Gallery, Fees, Timetable, ProgressReport. Fees and ProgressReport need
     * both their flag and a student login, so teachers see at most six tiles.
     */
    public void setMenu() {

        // Starts from a new list so a second call does not add duplicate labels.
        Menu_Array = new ArrayList<>();

        if (MySession.getIsHomeWork(getApplicationContext())) {
            Menu_Array.add("Home Work");
        }

        if (MySession.getIsAnimation(getApplicationContext())) {
            Menu_Array.add("Animation");
        }

        if (MySession.getIsExam(getApplicationContext())) {
            Menu_Array.add("Exam/MCQ");
        }

        if (MySession.getIsAttendance(getApplicationContext())) {
            Menu_Array.add("Attendance");
        }

        if (MySession.getIsGallery(getApplicationContext())) {
            Menu_Array.add("Event/Gallery");
        }

        if (MySession.getIsFees(getApplicationContext()) && MySession.getisStudent(getApplicationContext())) {
            Menu_Array.add("Fees");
        }

        if (MySession.getIsTimeTable(getApplicationContext())) {
            Menu_Array.add("Timetable");
        }

        if (MySession.getIsProgressReport(getApplicationContext()) && MySession.getisStudent(getApplicationContext())) {
            Menu_Array.add("ProgressReport");
        }

        LayoutInflater inflater = LayoutInflater.from(Home.this);

        // Each row appears once the count reaches its even threshold. For example, with five
        // entries layMain1 and layMain2 are shown and layMain3 and layMain4 stay hidden, while the
        // fifth tile still goes into lay5.
        if (Menu_Array.size() >= 2) {
            layMain1.setVisibility(View.VISIBLE);
        }

        if (Menu_Array.size() >= 4) {
            layMain2.setVisibility(View.VISIBLE);
        }

        if (Menu_Array.size() >= 6) {
            layMain3.setVisibility(View.VISIBLE);
        }

        if (Menu_Array.size() >= 8) {
            layMain4.setVisibility(View.VISIBLE);
        }

        for (int i = 0; i < Menu_Array.size(); i++) {
            // Each tile inflates the same menu_item layout, which holds one section per feature;
            // only the section that matches the label is made visible.
            View view = inflater.inflate(R.layout.menu_item, null);
            // The tag carries the label that clickItem dispatches on, so the labels here and there
            // must match exactly.
            view.setTag(Menu_Array.get(i));

            if (Menu_Array.get(i).equals("Home Work")) {
                LinearLayout layHomeWork = (LinearLayout) view.findViewById(R.id.layHomeWork);
                layHomeWork.setVisibility(View.VISIBLE);
            } else if (Menu_Array.get(i).equals("Animation")) {
                LinearLayout layAnimation = (LinearLayout) view.findViewById(R.id.layAnimation);
                layAnimation.setVisibility(View.VISIBLE);
            } else if (Menu_Array.get(i).equals("Exam/MCQ")) {
                LinearLayout layExam = (LinearLayout) view.findViewById(R.id.layExam);
                layExam.setVisibility(View.VISIBLE);
            } else if (Menu_Array.get(i).equals("Attendance")) {
                LinearLayout layAttendance = (LinearLayout) view.findViewById(R.id.layAttendance);
                layAttendance.setVisibility(View.VISIBLE);
            } else if (Menu_Array.get(i).equals("Event/Gallery")) {
                LinearLayout layEventGallery = (LinearLayout) view.findViewById(R.id.layEventGallery);
                layEventGallery.setVisibility(View.VISIBLE);
            } else if (Menu_Array.get(i).equals("Fees")) {
                LinearLayout layFees = (LinearLayout) view.findViewById(R.id.layFees);
                layFees.setVisibility(View.VISIBLE);
            } else if (Menu_Array.get(i).equals("Timetable")) {
                LinearLayout layTimetable = (LinearLayout) view.findViewById(R.id.layTimetable);
                layTimetable.setVisibility(View.VISIBLE);
            } else if (Menu_Array.get(i).equals("ProgressReport")) {
                LinearLayout layProgressReport = (LinearLayout) view.findViewById(R.id.layProgressReport);
                layProgressReport.setVisibility(View.VISIBLE);
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickItem(view);
                }
            });

            // Positions are 1-based, so entry 0 goes to lay1; addview ignores any position above
            // 8.
            addview(i + 1, view);
        }

    }

    /**
     * Routes a tile tap by the label in its tag. Home Work and Attendance open different screens
     * for students and teachers, Exam/MCQ and ProgressReport open dialogs, and the rest open one
     * screen each. A tag that matches no label does nothing.
     */
    public void clickItem(View view) {

        if (view.getTag().toString().equals("Home Work")) {

            if (MySession.getisStudent(getApplicationContext())) {
                MyIntent.Goto(Home.this, Student_Homework.class);
            } else {
                MyIntent.Goto(Home.this, Teacher_Homework.class);
            }

        } else if (view.getTag().toString().equals("Animation")) {

            MyIntent.Goto(Home.this, Subject.class);

        } else if (view.getTag().toString().equals("Exam/MCQ")) {

            // The subject picker reports back in one of two ways: a subject whose database must be
            // fetched first goes to Download_Exam with its local path and subject ID, and an
            // already usable subject opens ExamOptionDialog. Cancelling does nothing.
            new Exam_Subject_Dialog(Home.this, false, new Exam_Subject_Dialog.onSelectListener() {

                @Override
                public void onDownload(String sLocalPath, String sSID) {
                    Intent intent = new Intent(Home.this, Download_Exam.class);
                    intent.putExtra("DBPATH", sLocalPath);
                    intent.putExtra("SID", sSID);
                    startActivity(intent);
                }

                @Override
                public void onSelect(String sSID) {
                    ExamOptionDialog examOptionDialog = new ExamOptionDialog(Home.this, sSID);

                    // The transparent window background lets the dialog's own layout supply the
                    // visible shape; hiding the soft keyboard keeps it from popping up when the
                    // dialog opens.
                    examOptionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    examOptionDialog.setCanceledOnTouchOutside(true);

                    examOptionDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    examOptionDialog.show();

                }

                @Override
                public void onCancel() {
                }

            }).show();

        } else if (view.getTag().toString().equals("Attendance")) {

            if (MySession.getisStudent(getApplicationContext())) {
                MyIntent.Goto(Home.this, Student_Attendence.class);
            } else {
                MyIntent.Goto(Home.this, Teacher_Attandance.class);
            }

        } else if (view.getTag().toString().equals("Event/Gallery")) {

            MyIntent.Goto(Home.this, Event_Gallery.class);

        } else if (view.getTag().toString().equals("Fees")) {

            MyIntent.Goto(Home.this, Fees_Activity.class);

        } else if (view.getTag().toString().equals("Timetable")) {

            MyIntent.Goto(Home.this, TimeTable.class);

        } else if (view.getTag().toString().equals("ProgressReport")) {

            ReportOptionDialog reportOptionDialog = new ReportOptionDialog(Home.this);

            reportOptionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            reportOptionDialog.setCanceledOnTouchOutside(true);
            reportOptionDialog.setCancelable(true);

            reportOptionDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            reportOptionDialog.show();

        }

    }

    /**
     * Maps a 1-based position to its slot: 1 to lay1 through 8 to lay8. Any other value is
     * silently dropped.
     */
    public void addview(int i, View view) {

        if (i == 1) {
            lay1.addView(view);
        } else if (i == 2) {
            lay2.addView(view);
        } else if (i == 3) {
            lay3.addView(view);
        } else if (i == 4) {
            lay4.addView(view);
        } else if (i == 5) {
            lay5.addView(view);
        } else if (i == 6) {
            lay6.addView(view);
        } else if (i == 7) {
            lay7.addView(view);
        } else if (i == 8) {
            lay8.addView(view);
        }

    }

    /**
     * Holds the task most recently started by callTemp, so the next call can cancel it before
     * starting another.
     */
    TempAsync tempAsync;

    /**
     * An AsyncTask instance runs only once, so each refresh cancels the current one, interrupting
     * it if it is running, and hands a new instance to MyAsync.callAsync.
     */
    public void callTemp() {
        if (!tempAsync.isCancelled()) {
            tempAsync.cancel(true);
        }
        tempAsync = new TempAsync();
        MyAsync.callAsync(tempAsync);
    }

    /**
     * Every server exchange runs in doInBackground, each wrapped so that one failed call does not
     * stop the ones after it. isUser and isUpdateDB carry the outcome to onPostExecute.
     */
    private class TempAsync extends AsyncTask<Void, Void, Void> {
        /**
         * Defaults to true, so a failed call or an unreadable reply leaves the user logged in;
         * only an explicit IsExist answer can turn it false.
         */
        boolean isUser = true;
        boolean isUpdateDB = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Lifts StrictMode limits for the thread running onPreExecute, which is the UI thread.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            // Runs the update check early, using the app version stored by a previous run, before
            // this run fetches a new one.
            checkUpdate();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            try {
                // Creates the result database from its bundled copy when it is not present yet; a
                // copy failure is only logged, and the helper is closed either way.
                MyDatabaseHelper_Result myDatabaseHelper_result = new MyDatabaseHelper_Result(getApplicationContext());

                if (!myDatabaseHelper_result.isAvailableDB()) {
                    try {
                        myDatabaseHelper_result.createDataBase();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                myDatabaseHelper_result.closeDB();
                myDatabaseHelper_result.close();

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {

                // Existence check: sends the user's IDs plus the registration token, IMEI and
                // device info. The student or teacher branch picks which IDs go out, and for a
                // teacher the standard comes from the current selection.
                List Data = new ArrayList<>();
                if (MySession.getisStudent(getApplicationContext())) {
                    Data.add(OB.SetData("StudentId", MySession.getLoginData(getApplicationContext(), "StudentId")));
                    Data.add(OB.SetData("SchoolId", MySession.getLoginData(getApplicationContext(), "SchoolId")));
                    Data.add(OB.SetData("StandardId", MySession.getLoginData(getApplicationContext(), "StandardId")));
                } else {
                    Data.add(OB.SetData("TeacherId", MySession.getLoginTeacherData(getApplicationContext(), "TeacherId")));
                    Data.add(OB.SetData("SchoolId", MySession.getLoginTeacherData(getApplicationContext(), "SchoolId")));
                    Data.add(OB.SetData("StandardId", MySession.getTeacherStandardID(getApplicationContext())));
                }
                Data.add(OB.SetData("Registration", MySession.getAccessToken(getApplicationContext())));
                Data.add(OB.SetData("IMEI", GetDetails.getIMEI(getApplicationContext())));
                Data.add(OB.SetData("DeviceInfo", GetDetails.getDEVICE()));

                Log.e("UserExis Para", "-" + Data.toString());
                String sData = "";
                try {
                    // If the call throws, sData stays "" and the JSON parse below fails, leaving
                    // isUser at true.
                    sData = "" + GetDataFromSVC.GetData("ED", Data.toString(), "storeApp_UserExistance");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.e("UserExis Result", "-" + sData);

                try {
                    JSONObject mData = new JSONObject(sData);

                    if (mData.has("ECOUNT")) {
                        JSONArray jArray = mData.getJSONArray("ECOUNT");
                        // Each entry overwrites isUser, so the last entry decides. An IsExist
                        // value counts as existing if, ignoring case, it contains "true" or "1";
                        // "False" or "0" sets it to false.
                        for (int i = 0; i < jArray.length(); i++) {

                            String isExs = jArray.getJSONObject(i).getString("IsExist");

                            if (isExs.toLowerCase().contains("true") || isExs.toLowerCase().contains("1")) {
                                isUser = true;
                            } else {
                                isUser = false;
                            }

                        }
                    }

                } catch (Exception e) {
                    Log.e("Error", e.toString());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // The school, login and class data are refreshed only for a user who still exists.
            if (isUser) {

                try {

                    List Data = new ArrayList<>();
                    Data.add(OB.SetData("SchoolCode", URLString.sSchoolCode));
                    String sData = "" + GetDataFromSVC.GetData("ED", Data.toString(), "storeApp_GetSchool");

                    Log.e("School Result", "-" + sData);

                    // The school reply is saved only if it contains AppBgImagePath, so an error
                    // reply does not replace the stored theme.
                    if (sData.contains("AppBgImagePath")) {
                        MySession.setSchoolTheme(getApplicationContext(), sData);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    List Data = new ArrayList<>();
                    Data.add(OB.SetData("SchoolCode", URLString.sSchoolCode));
                    String sData = "" + GetDataFromSVC.GetData("ED", Data.toString(), "storeApp_GetHiddenChapter");

                    Log.e("HiddenChapter Result", "-" + sData);

                    // Hidden-chapter data is kept only when the reply has an ECOUNT key; otherwise
                    // the stored copy stays.
                    if (sData.contains("ECOUNT")) {
                        MySession.setHiddenChapter(getApplicationContext(), sData);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Logs in again with the stored user name and password. The saved login data and
                // the student flag are replaced only when the reply contains StudentId (or
                // TeacherId for a teacher), so a failed login keeps the old session.
                if (MySession.getisStudent(getApplicationContext())) {
                    List Data = new ArrayList<>();
                    Data.add(OB.SetData("UserName", MySession.getLoginData(getApplicationContext(), "UserName")));
                    Data.add(OB.SetData("Password", MySession.getPassword(getApplicationContext())));
                    Data.add(OB.SetData("SchoolCode", URLString.sSchoolCode));

                    String sData = GetDataFromSVC.GetData("ED", Data.toString(), "storeApp_StudentLogin");
                    Log.e("Result Login", "==" + sData);
                    if (sData.contains("StudentId")) {
                        MySession.setLoginResult(getApplicationContext(), sData);
                        MySession.setisStudent(getApplicationContext(), "1");
                    }

                } else {

                    try {

                        List Data = new ArrayList<>();
                        Data.add(OB.SetData("UserName", MySession.getLoginTeacherData(getApplicationContext(), "UserName")));
                        Data.add(OB.SetData("Password", MySession.getPassword(getApplicationContext())));
                        Data.add(OB.SetData("SchoolCode", URLString.sSchoolCode));

                        String sData = GetDataFromSVC.GetData("ED", Data.toString(), "storeApp_TeacherLogin");
                        Log.e("login Teacher", "==" + sData);
                        if (sData.contains("TeacherId")) {
                            MySession.setLoginTeacherResult(getApplicationContext(), sData);
                            MySession.setisStudent(getApplicationContext(), "0");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {

                        // Fetches the class list for the teacher's selected standard and stores
                        // the reply as it is, without checking its content.
                        List Param = new ArrayList<>();
                        Param.add(OB.SetData("SchoolId", MySession.getLoginTeacherData(getApplicationContext(), "SchoolId")));
                        Param.add(OB.SetData("StandardId", MySession.getTeacherStandardID(getApplicationContext())));

                        Log.e("Para Student", " " + Param.toString());
                        String sData = GetDataFromSVC.GetData(
                                "ED"
                                , Param.toString()
                                , "storeApp_GetClassList");
                        Log.e("Result Student", " " + sData);

                        MySession.setClassList(getApplicationContext(), sData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

            try {
                // Fetches which features the school enables. setMenu reads these flags, and Chat
                // is stored too although setMenu has no Chat tile.
                List Data = new ArrayList<>();
                if (MySession.getisStudent(getApplicationContext())) {
                    Data.add(OB.SetData("SchoolId", MySession.getLoginData(getApplicationContext(), "SchoolId")));
                } else {
                    Data.add(OB.SetData("SchoolId", MySession.getLoginTeacherData(getApplicationContext(), "SchoolId")));
                }

                Log.e("Result Menu Para", "==" + Data.toString());
                String sMenuData = GetDataFromSVC.GetData("ED", Data.toString(), "storeApp_GetSchoolMenu");
                Log.e("Result Menu", "Menu=" + sMenuData);

                try {
                    JSONObject mData = new JSONObject(sMenuData);
                    if (mData.has("ECOUNT")) {
                        JSONArray jArray = mData.getJSONArray("ECOUNT");
                        // When ECOUNT has several entries, each one calls setMenu in turn, so the
                        // last entry's flags are the ones left in the session.
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jsonObject = jArray.getJSONObject(i);

                            String sHomeWork = jsonObject.getString("HomeWork");

                            String sAnimation = jsonObject.getString("Animation");

                            String sExam = jsonObject.getString("Exam");

                            String sAttendance = jsonObject.getString("Attendance");

                            String sGallery = jsonObject.getString("Gallery");

                            String sFees = jsonObject.getString("Fees");

                            String sTimeTable = jsonObject.getString("TimeTable");

                            String sChat = jsonObject.getString("Chat");

                            String sProgressReport = jsonObject.getString("ProgressReport");

                            MySession.setMenu(getApplicationContext(), sHomeWork, sAnimation, sExam, sAttendance, sGallery, sFees, sTimeTable, sChat, sProgressReport);

                        }
                    }
                } catch (Exception e) {
                    Log.e("Error", e.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Sends the same identity fields as the existence check, without device info. The
            // reply is only logged.
            try {
                List Data = new ArrayList<>();
                if (MySession.getisStudent(getApplicationContext())) {
                    Data.add(OB.SetData("StudentId", MySession.getLoginData(getApplicationContext(), "StudentId")));
                    Data.add(OB.SetData("SchoolId", MySession.getLoginData(getApplicationContext(), "SchoolId")));
                    Data.add(OB.SetData("StandardId", MySession.getLoginData(getApplicationContext(), "StandardId")));
                } else {
                    Data.add(OB.SetData("TeacherId", MySession.getLoginTeacherData(getApplicationContext(), "TeacherId")));
                    Data.add(OB.SetData("SchoolId", MySession.getLoginTeacherData(getApplicationContext(), "SchoolId")));
                    Data.add(OB.SetData("StandardId", MySession.getTeacherStandardID(getApplicationContext())));
                }
                Data.add(OB.SetData("Registration", MySession.getAccessToken(getApplicationContext())));
                Data.add(OB.SetData("IMEI", GetDetails.getIMEI(getApplicationContext())));
                Log.e("Result Reg Para", "==" + Data.toString());
                String sRegData = GetDataFromSVC.GetData("ED", Data.toString(), "storeApp_StudentRegNew");
                Log.e("Result Reg", "==" + sRegData);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // The version request sends no parameters.
                String sVer = GetDataFromSVC.GetData(
                        "ED"
                        , null
                        , "storeApp_GetVersion");
                Log.e("Result Ver", "==" + sVer);

                try {
                    JSONObject mData = new JSONObject(sVer);
                    if (mData.has("ECOUNT")) {
                        JSONArray jArray = mData.getJSONArray("ECOUNT");
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jsonObject = jArray.getJSONObject(i);

                            // An unreadable version falls back to 0, which can never be above the
                            // stored version, so no update starts. For example, stored 3 and
                            // server "4" sets isUpdateDB and stores 4, while a second run then
                            // sees 4 and does nothing.
                            String sDBVer = jsonObject.getString("Ver");
                            int iOldVer = MySession.getDBVersion(getApplicationContext());
                            int iDBVer = 0;
                            try {
                                iDBVer = Integer.parseInt(sDBVer);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }

                            if (iOldVer < iDBVer) {
                                isUpdateDB = true;
                                MySession.setDBVersion(getApplicationContext(), "" + iDBVer);
                            }

                        }
                    }
                } catch (Exception e) {
                    Log.e("Error", e.toString());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Reads the published app version as plain text; all whitespace is removed before
                // storing, so "12\r\n" is saved as "12".
                String AppVer = GetDataFromUrl.GetData(
                        URLString.sServiceUrl + "/ver.txt"
                );

                try {
                    AppVer = AppVer.replaceAll("\\s+", ""); //Remove NewLine After Version
                    AppVer = AppVer.replaceAll("[\n\r]", ""); // New Line
                    AppVer = AppVer.replaceAll(" ", "");
                    AppVer = AppVer.replaceAll("\r", "");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                MySession.setAppVersionCode(getApplicationContext(), AppVer);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // A user the server no longer recognises is logged out through BoomMenu.
            if (!isUser) {
                BoomMenu.callLogout(Home.this);
            }

            // A newer database version takes over: Download_DB opens and this activity finishes
            // without a transition animation.
            if (isUpdateDB) {
                MyIntent.Goto(Home.this, Download_DB.class);
                finish();
                overridePendingTransition(0, 0);
            }

            // Checks again, now that the task may have stored a newer app version; isUpdateDialog
            // keeps this from showing a second dialog.
            checkUpdate();
            VideoLog.checkVideoLog(getApplicationContext());
        }
    }

    /**
     * Compares the server version stored in the session with the installed versionCode. If the
     * lookup fails, the installed version counts as 0. For example, a stored 12 against an
     * installed 11 shows the dialog, while 11 against 11 does not.
     */
    public void checkUpdate() {

        if (!isUpdateDialog) {
            int sVersion = MySession.getAppVersionCode(getApplicationContext());
            int mVersion = 0;
            try {
                PackageInfo pInfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
                mVersion = pInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            Log.e("sVersion", "-" + sVersion);
            Log.e("mVersion", "-" + mVersion);

            if (sVersion > mVersion) {
                isUpdateDialog = true;

                AlertDialog.Builder builder1 = new AlertDialog.Builder(Home.this);
                builder1.setTitle("Do you want to Update App?");
                builder1.setMessage("You have installed older version of app, Please update app from play store.");

                // The dialog cannot be dismissed by back or outside taps, and both buttons finish
                // this activity, so an outdated install cannot stay on Home.
                builder1.setCancelable(false);
                builder1.setPositiveButton(
                        "Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int id) {
                                final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                                try {
                                    // Opens the Play Store app first; when no app handles market:
                                    // links, ActivityNotFoundException is caught and the same page
                                    // opens through its web address.
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                } catch (ActivityNotFoundException anfe) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                                finish();
                                dialog.dismiss();
                            }
                        });
                builder1.setNegativeButton(
                        "No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                                dialog.dismiss();
                            }
                        });
                AlertDialog alert11 = builder1.create();
                alert11.show();
            }
        }

    }

    public static final String Key_Class = "Class";

    /**
     * Asks whether to practise or take a test for the subject chosen in the exam picker; either
     * choice passes that subject ID as "SID" to the matching screen and closes the dialog.
     */
    public class ExamOptionDialog extends Dialog {
        public Context c;

        LinearLayout layPractice, layTest;
        TextView txtSize;

        /**
         * Subject ID from the exam picker's onSelect; both buttons forward it unchanged.
         */
        String sSID = "";

        public ExamOptionDialog(Activity a, String sSID) {
            super(a, R.style.MYDIALOG);
            this.c = a;
            this.sSID = sSID;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.exam_option_dialog);

            layPractice = (LinearLayout) findViewById(R.id.layPractice);
            layTest = (LinearLayout) findViewById(R.id.layTest);
            txtSize = (TextView) findViewById(R.id.txtSize);

            /// PRACTICE
            layPractice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(Home.this, Exam_Practice.class);
                    intent.putExtra("SID", sSID);
                    startActivity(intent);
                    dismiss();

                }
            });

            /// TEST
            layTest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(Home.this, Exam_Test.class);
                    intent.putExtra("SID", sSID);
                    startActivity(intent);
                    dismiss();

                }
            });

        }
    }

    /**
     * Lets the student choose between the progress report and the mark sheet; each choice opens
     * its screen and closes the dialog.
     */
    public class ReportOptionDialog extends Dialog {
        public Context c;

        RelativeLayout layMain;
        LinearLayout layProgressReport, layMarkSheet;

        public ReportOptionDialog(Activity a) {
            super(a, R.style.MYDIALOG);
            this.c = a;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.report_option_dialog);

            layMain = (RelativeLayout) findViewById(R.id.layMain);
            layProgressReport = (LinearLayout) findViewById(R.id.layProgressReport);
            layMarkSheet = (LinearLayout) findViewById(R.id.layMarkSheet);

            layProgressReport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyIntent.Goto(Home.this, ProgressReport.class);
                    dismiss();
                }
            });

            layMarkSheet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyIntent.Goto(Home.this, MarkSheet.class);
                    dismiss();
                }
            });

            // A tap on the dialog's root layout also closes it, alongside the outside-tap cancel
            // set in clickItem.
            layMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });


        }
    }

}
