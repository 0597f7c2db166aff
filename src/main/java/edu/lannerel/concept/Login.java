/*
 * Runs the sign-in screen. It shows the school's contact details from a stored theme, lets the
 * user pick the student or teacher role, and on submit logs in on a background thread. After a
 * successful login it also registers the device and fetches hidden chapters, the school menu and
 * the version. callBG paints any cached theme first, then BGAsync fetches the school record for
 * URLString.sSchoolCode, stores it and repaints through setBG. LoginAsync reads the shared
 * sUserName, sPassword and isStudent fields that the click handlers set, and stores whichever
 * reply carries a StudentId or TeacherId. onPostExecute reads those stored ids to pick the next
 * screen, or shows the server's message in a toast.
 */
package edu.lannerel.concept;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;

import com.squareup.picasso.Picasso;

import edu.lannerel.utils.ConnectionDetector;
import edu.lannerel.utils.GetDataFromSVC;
import edu.lannerel.utils.GetDetails;
import edu.lannerel.utils.MyAsync;
import edu.lannerel.utils.MyIntent;
import edu.lannerel.utils.MySession;
import edu.lannerel.utils.OB;
import edu.lannerel.utils.SetStatusBar;
import edu.lannerel.utils.ToastMsg;
import edu.lannerel.utils.URLString;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Login extends AppCompatActivity {
    /**
     * These keys serve as request parameter names and as lookup keys into stored theme and login
     * data. Several teacher keys have the same text as student keys: Key_T_UserName and
     * Key_UserName are both "UserName", and Key_T_SchoolId and Key_SchoolId are both "SchoolId",
     * so the two can be swapped.
     */
    public static final String Key_Address = "Address";
    public static final String Key_AppBgImagePath = "AppBgImagePath";
    public static final String Key_BirthDate = "BirthDate";
    public static final String Key_Class = "Class";
    public static final String Key_Email = "Email";
    public static final String Key_FatherName = "FatherName";
    public static final String Key_Gender = "Gender";
    public static final String Key_ImagePath = "ImagePath";
    public static final String Key_LoginLogo = "LoginLogo";
    public static final String Key_Password = "Password";
    public static final String Key_Phone = "Phone";
    public static final String Key_Phone2 = "Phone2";
    public static final String Key_ProfileCount = "ProfileCount";
    public static final String Key_RollNo = "RollNo";
    public static final String Key_SchoolAddress1 = "SchoolAddress1";
    public static final String Key_SchoolAddress2 = "SchoolAddress2";
    public static final String Key_SchoolCityName = "SchoolCityName";
    public static final String Key_SchoolCode = "SchoolCode";
    public static final String Key_SchoolCoverPath = "SchoolCoverPath";
    public static final String Key_SchoolEmail = "SchoolEmail";
    public static final String Key_SchoolEmail2 = "SchoolEmail2";
    public static final String Key_SchoolId = "SchoolId";
    public static final String Key_SchoolLogoPath = "SchoolLogoPath";
    public static final String Key_SchoolName = "SchoolName";
    public static final String Key_SchoolPhone = "SchoolPhone";
    public static final String Key_SchoolPhone2 = "SchoolPhone2";
    public static final String Key_StandardId = "StandardId";
    public static final String Key_StandardName = "StandardName";
    public static final String Key_StudentId = "StudentId";
    public static final String Key_StudentName = "StudentName";
    public static final String Key_T_Achievement = "Achievement";
    public static final String Key_T_Contact = "Contact";
    public static final String Key_T_Education = "Education";
    public static final String Key_T_EmailId = "EmailId";
    public static final String Key_T_Experience = "Experience";
    public static final String Key_T_ImagePath = "ImagePath";
    public static final String Key_T_IsActive = "IsActive";
    public static final String Key_T_LogoPath = "LogoPath";
    public static final String Key_T_Password = "Password";
    public static final String Key_T_Position = "Position";
    public static final String Key_T_ProfileCount = "ProfileCount";
    public static final String Key_T_RoleId = "RoleId";
    public static final String Key_T_SchoolId = "SchoolId";
    public static final String Key_T_SchoolName = "SchoolName";
    public static final String Key_T_TeacherId = "TeacherId";
    public static final String Key_T_TeacherName = "TeacherName";
    public static final String Key_T_UserName = "UserName";
    public static final String Key_T_city = "city";
    public static final String Key_UserName = "UserName";
    public static final String Key_WebSiteLink = "WebSiteLink";

	/**
	 * Holds the login task in use. callLogin replaces it on each attempt and onDestroy cancels it.
	 */
	LoginAsync loginAsync;

	AppCompatEditText edUsername,edPassword;
	LinearLayout layContact1,layContact2,layWebsite,layEmail,layStudent,layTeacher;
	ImageView imgSchoolLogo,imgStudent,imgTeacher;
	TextView txtSchool,txtEmail,txtWebsite,txtContact1,txtContact2;
	/**
	 * Holds the school-theme task in use. callBG replaces it and onDestroy cancels it.
	 */
	BGAsync bgAsync;
	
	/**
	 * The click handler copies these from the edit fields before each login. LoginAsync reads them
	 * on its worker thread, and onPostExecute saves them after a successful login.
	 */
	String sUserName = "",sPassword = "";

    ConnectionDetector cn;
    ImageView imgLogin;
    /**
     * Holds the selected role. It starts true, so the screen opens on student. It picks the login
     * service that LoginAsync calls.
     */
    boolean isStudent=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        SetStatusBar.set(this,R.color.clr_BG_Dark_Dash);
        // Adds this activity to the shared TempData.Activity_Array list.
        TempData.Activity_Array.add(this);
        this.cn = new ConnectionDetector(getApplicationContext());

        edUsername = findViewById(R.id.edUsername);
        edPassword = findViewById(R.id.edPassword);
        layStudent = findViewById(R.id.layStudent);
        layTeacher = findViewById(R.id.layTeacher);
        imgStudent = findViewById(R.id.imgStudent);
        imgTeacher = findViewById(R.id.imgTeacher);
        
        imgSchoolLogo = findViewById(R.id.imgSchoolLogo);
        imgLogin = findViewById(R.id.imgLogin);
        txtSchool = findViewById(R.id.txtSchool);
        txtEmail = findViewById(R.id.txtEmail);  
        txtContact1 = findViewById(R.id.txtContact1);
        txtContact2 = findViewById(R.id.txtContact2);
        txtWebsite = findViewById(R.id.txtWebsite);
        layEmail = findViewById(R.id.layEmail);
        layContact1 = findViewById(R.id.layContact1);
        layContact2 = findViewById(R.id.layContact2);
        layWebsite = findViewById(R.id.layWebsite);

        // Both tasks are built up front so onDestroy, callLogin and callBG can call isCancelled
        // without a null check, even before any task has run.
        loginAsync = new LoginAsync();
        bgAsync = new BGAsync();

        layStudent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isStudent=true;
                setUserType();
            }
        });

        layTeacher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isStudent=false;
                setUserType();
            }
        });
        
        imgLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sUserName = edUsername.getText().toString();
                sPassword = edPassword.getText().toString();
                // The checks run in order: user name, then password, then connectivity. Only the
                // first failure is reported, so the password error shows only once a user name is
                // entered. Text made only of spaces is not empty, so it passes these checks.
                if (!sUserName.equals("")) {
                    if (!sPassword.equals("")) {
                        if (cn.isConnectingToInternet()) {
                            callLogin();
                        } else {
                            ToastMsg.mToastMsg(getApplicationContext(), "Please Start Your Internet.", 1);
                        }
                    } else {
                        edPassword.setError("Please Enter Password");
                        edPassword.requestFocus();
                    }
                } else {
                    edUsername.setError("Please Enter UserName");
                    edUsername.requestFocus();
                }
            }
        });
        
        // Paints the role icons for the default student role. callBG then shows the cached theme
        // and starts a fresh fetch.
        this.setUserType();
        this.callBG();
        
        Log.e("AccessToken: ","-"+MySession.getAccessToken(getApplicationContext()));
    }

    /**
     * Shows the selected role in blue and the other role in black. Only the icons change here; the
     * click handlers set isStudent before calling this.
     */
    public void setUserType(){
        if (isStudent){
            imgStudent.setImageResource(R.drawable.student_blue);
            imgTeacher.setImageResource(R.drawable.teacher_black);
        }else {
            imgStudent.setImageResource(R.drawable.student_black);
            imgTeacher.setImageResource(R.drawable.teacher_blue);
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) asks the running task to stop. Under AsyncTask rules a cancelled task gets
        // onCancelled instead of onPostExecute.
        if (!this.loginAsync.isCancelled()) {
            this.loginAsync.cancel(true);
        }
       if (!this.bgAsync.isCancelled()) {
            this.bgAsync.cancel(true);
        }
    }

    /**
     * An AsyncTask instance can run only once, so each attempt cancels the previous task and
     * starts a new LoginAsync through MyAsync.callAsync.
     */
    public void callLogin() {
        if (!this.loginAsync.isCancelled()) {
            this.loginAsync.cancel(true);
        }
        this.loginAsync = new LoginAsync();
        MyAsync.callAsync(this.loginAsync);
    }
    
    public void setBG() {
        // The logo URL is the service URL followed by the stored LoginLogo path, with spaces
        // turned into %20. For example, the path "img/a b.png" becomes sServiceUrl +
        // "img/a%20b.png". Picasso shows schoolicon while loading and if the load fails.
        String ImagePath = MySession.getThemeData(this.getApplicationContext(), Key_LoginLogo);
        Log.e("ImagePath", "ImagePath-" + ImagePath);
        ImagePath = (URLString.sServiceUrl + ImagePath).replaceAll(" ", "%20");
        Log.e("ImagePath", "ImagePath-" + ImagePath);
        Picasso.get().load(ImagePath).placeholder(R.drawable.schoolicon).error(R.drawable.schoolicon).into(this.imgSchoolLogo);
        this.txtSchool.setText(MySession.getThemeData(getApplicationContext(), Key_SchoolName));

        // Adding "" turns a null value into the text "null", which the checks below treat as
        // missing, just like an empty value. The final locals let the anonymous listeners use the
        // values.
        final String sEmail = "" + MySession.getThemeData(getApplicationContext(), Key_Email);
        final String sPhone = "" + MySession.getThemeData(getApplicationContext(), Key_Phone);
        final String sPhone2 = "" + MySession.getThemeData(getApplicationContext(), Key_Phone2);
        final String sWebsite = "" + MySession.getThemeData(getApplicationContext(), Key_WebSiteLink);
        // Each contact row follows the same rule. It is hidden when its value is empty or "null"
        // in any letter case. Otherwise it is shown with the text set and a click handler
        // attached.
        if (sEmail.equals("") || sEmail.toLowerCase().equals("null")) {
            this.layEmail.setVisibility(View.GONE);
        } else {
            this.layEmail.setVisibility(View.VISIBLE);
            this.txtEmail.setText(sEmail);
            this.layEmail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Login.this.ClickEmail(sEmail);
                }
            });
        }

        if (sPhone.equals("") || sPhone.toLowerCase().equals("null")) {
            this.layContact1.setVisibility(View.GONE);
        } else {
            this.layContact1.setVisibility(View.VISIBLE);
            this.txtContact1.setText(sPhone);
            this.layContact1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Login.this.ClickCall(sPhone);
                }
            });
        }

        if (sPhone2.equals("") || sPhone2.toLowerCase().equals("null")) {
            this.layContact2.setVisibility(View.GONE);
        } else {
            this.layContact2.setVisibility(View.VISIBLE);
            this.txtContact2.setText(sPhone2);
            this.layContact2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Login.this.ClickCall(sPhone2);
                }
            });
        }

        // The website row is the last step, so this branch returns early instead of using an else.
        if (sWebsite.equals("") || sWebsite.toLowerCase().equals("null")) {
            this.layWebsite.setVisibility(View.GONE);
            return;
        }
        this.layWebsite.setVisibility(View.VISIBLE);
        this.txtWebsite.setText(sWebsite);
        this.layWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Login.this.ClickWbsite(sWebsite);
            }
        });
    }

    /**
     * Opens a send intent addressed to the school email. The subject is "From <app name> Android
     * Application" and the body is empty.
     */
    public void ClickEmail(String sEmail) {
        String subject = getApplicationContext().getString(R.string.app_name);
        Intent sendEmail = new Intent("android.intent.action.SEND");
        sendEmail.setType("plain/text");
        sendEmail.putExtra("android.intent.extra.EMAIL", new String[]{sEmail});
        sendEmail.putExtra("android.intent.extra.SUBJECT", "From " + subject + " Android Application");
        sendEmail.putExtra("android.intent.extra.TEXT", "");
        startActivity(sendEmail);
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and does not place the call. Any
     * exception from startActivity is printed and ignored.
     */
    public void ClickCall(String sPhone) {
        try {

            Intent intent=new Intent();
            intent.setAction(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:"+sPhone));
            startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void ClickWbsite(String sWebsite) {
        if (!sWebsite.startsWith("https://") && !sWebsite.startsWith("http://")) {
            sWebsite = "http://" + sWebsite;
        }
        startActivity(new Intent("android.intent.action.VIEW", Uri.parse(sWebsite)));
    }

    /**
     * Can paint the theme twice: once here from the cache, and again in BGAsync.onPostExecute
     * after the fetch.
     */
    public void callBG() {
        String Data = "" + MySession.getSchoolTheme(getApplicationContext());
        Log.e("Data", "-" + Data);

        // Paints only when a theme is cached. With nothing stored, the rows stay as the layout set
        // them until the fetch finishes.
        if (!(Data.equals("") || Data.equals("null"))) {
            this.setBG();
        }
        // Cancels any earlier theme task before starting a new one, because a task instance cannot
        // be run again.
        if (!this.bgAsync.isCancelled()) {
            this.bgAsync.cancel(true);
        }
        this.bgAsync = new BGAsync();
        MyAsync.callAsync(this.bgAsync);
    }

    /**
     * Fetches the school record in the background behind a blocking dialog, stores it as the theme
     * when it looks valid, then repaints.
     */
    private class BGAsync extends AsyncTask<Void, Void, Void> {
        String Result = "";
        ProgressDialog pd;

        private BGAsync() {
        }

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the UI thread, so this thread policy applies there.
            if (Build.VERSION.SDK_INT > 9) {
                StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
            }
            // The dialog cannot be cancelled by back or by an outside touch. Only onPostExecute
            // dismisses it.
            this.pd = new ProgressDialog(Login.this);
            this.pd.setMessage("Please Wait...");
            this.pd.setCancelable(false);
            this.pd.setCanceledOnTouchOutside(false);
            this.pd.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // The request has a single SchoolCode parameter built by OB.SetData. The list's
                // toString form is sent to the "storeApp_GetSchool" service.
                List propertyInfo = new ArrayList<>();
                propertyInfo.add(OB.SetData(Key_SchoolCode, URLString.sSchoolCode));
                Log.e("School Para", "-" + propertyInfo.toString());
                this.Result = "" + GetDataFromSVC.GetData("ED", propertyInfo.toString(), "storeApp_GetSchool");
                Log.e("SchoolBG Result", "School-" + this.Result);
                // A reply replaces the stored theme only when its text contains "AppBgImagePath".
                // An error reply or an exception keeps the earlier theme, and setBG shows that
                // again.
                if (this.Result.contains(Key_AppBgImagePath)) {
                    MySession.setSchoolTheme(Login.this.getApplicationContext(), this.Result);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (this.pd.isShowing()) {
                this.pd.dismiss();
            }
            // Repaints even after a failed fetch, so the cached values stay on screen.
            Login.this.setBG();
        }
    }

    /**
     * Logs in with the selected role. After a success it runs four follow-up service calls, each
     * with its own error handling. It reports through stored session data and the isNewDevice
     * flag.
     */
    private class LoginAsync extends AsyncTask<Void, Void, Void> {
        String Result = "";
        /**
         * Treated as a new device unless the registration reply contains "old". This decides
         * between the profile editing screens and Home.
         */
        boolean isNewDevice=true;
        ProgressDialog pd;

        private LoginAsync() {
        }

        @Override
        protected void onPreExecute() {
            if (Build.VERSION.SDK_INT > 9) {
                StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
            }
            this.pd = new ProgressDialog(Login.this);
            this.pd.setMessage("Please Wait...");
            this.pd.setCancelable(false);
            this.pd.setCanceledOnTouchOutside(false);
            this.pd.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Creates the directory given by URLString.getDBPathOnly if it does not exist yet,
            // before any login work.
            File dir = new File(URLString.getDBPathOnly(Login.this.getApplicationContext()));
            if (!dir.exists()) {
                dir.mkdirs();
            }
            try {
                // Clears both stored results first, so the success check below sees only data from
                // this attempt. Without this, an id from an earlier session would count as a
                // login.
                MySession.setLoginResult(Login.this.getApplicationContext(), "");
                MySession.setLoginTeacherResult(Login.this.getApplicationContext(), "");
                List propertyInfo = new ArrayList<>();
                // Both roles send the same three parameters. Only the service name changes.
                propertyInfo.add(OB.SetData(Key_UserName, sUserName));
                propertyInfo.add(OB.SetData(Key_Password, sPassword));
                propertyInfo.add(OB.SetData(Key_SchoolCode, URLString.sSchoolCode));

                if (isStudent){
                    this.Result = GetDataFromSVC.GetData("ED", propertyInfo.toString(), "storeApp_StudentLogin");
                    Log.e("Result Login", "==" + this.Result);
                    // Success is detected by the key name appearing anywhere in the raw reply. A
                    // matching reply is stored, and the role flag is set to "1" here and "0" for a
                    // teacher.
                    if (this.Result.contains(Key_StudentId)) {
                        MySession.setLoginResult(Login.this.getApplicationContext(), this.Result);
                        MySession.setisStudent(getApplicationContext(),"1");
                    }
                }else {
                    this.Result = GetDataFromSVC.GetData("ED", propertyInfo.toString(), "storeApp_TeacherLogin");
                    Log.e("login Teacher", "==" + this.Result);
                    if (this.Result.contains(Key_T_TeacherId)) {
                        MySession.setLoginTeacherResult(Login.this.getApplicationContext(), this.Result);
                        MySession.setisStudent(getApplicationContext(),"0");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            // The follow-up calls run only when a stored id is non-empty, which after the clearing
            // above means this attempt succeeded. Each call has its own try block, so one failure
            // does not skip the next.
            if (!MySession.getLoginData(Login.this.getApplicationContext(), Key_StudentId).equals("") || !MySession.getLoginTeacherData(Login.this.getApplicationContext(), Key_T_TeacherId).equals("") ) {
                try {
                    List propertyInfo = new ArrayList<>();
                    // The role is read back from the stored flag, not from the isStudent field.
                    // For a teacher, the standard id comes from MySession.getTeacherStandardID.
                    if (MySession.getisStudent(getApplicationContext())){
                        propertyInfo.add(OB.SetData(Key_StudentId, MySession.getLoginData(Login.this.getApplicationContext(), Key_StudentId)));
                        propertyInfo.add(OB.SetData(Key_SchoolId, MySession.getLoginData(Login.this.getApplicationContext(), Key_SchoolId)));
                        propertyInfo.add(OB.SetData(Key_StandardId, MySession.getLoginData(Login.this.getApplicationContext(), Key_StandardId)));
                    }else {
                        propertyInfo.add(OB.SetData(Key_T_TeacherId, MySession.getLoginTeacherData(Login.this.getApplicationContext(), Key_T_TeacherId)));
                        propertyInfo.add(OB.SetData(Key_SchoolId, MySession.getLoginTeacherData(Login.this.getApplicationContext(), Key_SchoolId)));
                        propertyInfo.add(OB.SetData(Key_StandardId, MySession.getTeacherStandardID(Login.this.getApplicationContext())));
                    }

                    // Adds the stored access token under "Registration" and the value from
                    // GetDetails.getIMEI under "IMEI".
                    propertyInfo.add(OB.SetData("Registration",MySession.getAccessToken(Login.this.getApplicationContext())));
                    propertyInfo.add(OB.SetData("IMEI",GetDetails.getIMEI(Login.this.getApplicationContext())));


                    Log.e("Result Reg Para", "==" + propertyInfo.toString());
                    String Result = GetDataFromSVC.GetData("ED", propertyInfo.toString(), "storeApp_StudentReg");
                    Log.e("Result Reg", "==" + Result);
                    // This is a case-insensitive substring test. Any reply containing "old", such
                    // as "Old Device", marks the device as already registered.
                    if (Result.toLowerCase().contains("old")){
                        isNewDevice=false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                try {
                    List propertyInfo = new ArrayList<>();
                    propertyInfo.add(OB.SetData(Key_SchoolCode,URLString.sSchoolCode));
                    // Stores the hidden chapter reply whatever it contains. A null reply is stored
                    // as the text "null" because of the "" prefix.
                    String Result = "" + GetDataFromSVC.GetData("ED", propertyInfo.toString(), "storeApp_GetHiddenChapter");
                    Log.e("HiddenChapter Result", "-" + Result);
                    MySession.setHiddenChapter(Login.this.getApplicationContext(),Result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                try {
                    List propertyInfo = new ArrayList<>();
                    if (MySession.getisStudent(getApplicationContext())) {
                        propertyInfo.add(OB.SetData(Key_SchoolId, MySession.getLoginData(Login.this.getApplicationContext(), Key_SchoolId)));
                    } else {
                        propertyInfo.add(OB.SetData(Key_SchoolId, MySession.getLoginTeacherData(Login.this.getApplicationContext(), Key_SchoolId)));
                    }
                    
                    Log.e("Result Menu Para", "==" + propertyInfo.toString());
                    
                    // The menu reply is expected to be a JSON object with an "ECOUNT" array.
                    // setMenu is called once per element, in array order, with nine flags in a
                    // fixed order. A missing field throws, the inner catch logs it, and later
                    // elements are skipped.
                    String Result = GetDataFromSVC.GetData("ED", propertyInfo.toString(), "storeApp_GetSchoolMenu");
                    Log.e("Result Menu", "Menu=" + Result);
                    
                    try {
                        JSONObject jsonObj = new JSONObject(Result);
                        if (jsonObj.has("ECOUNT")) {
                            JSONArray hdr = jsonObj.getJSONArray("ECOUNT");
                            for (int i = 0; i < hdr.length(); i++) {

                                JSONObject obj = hdr.getJSONObject(i);

                                String HomeWork = obj.getString("HomeWork");
                                String Animation = obj.getString("Animation");
                                String Exam = obj.getString("Exam");
                                String Attendance = obj.getString("Attendance");
                                String Gallery = obj.getString("Gallery");
                                String Fees = obj.getString("Fees");
                                String TimeTable = obj.getString("TimeTable");
                                String Chat = obj.getString("Chat");
                                String ProgressReport = obj.getString("ProgressReport");

                                MySession.setMenu(Login.this.getApplicationContext(),HomeWork,Animation,Exam,Attendance,Gallery,Fees,TimeTable,Chat,ProgressReport);
                            }
                        }
                    } catch (Exception e) {
                        Log.e("Error", e.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                try {
                    // The version request sends null as its parameters. Each "Ver" value in the
                    // "ECOUNT" array is passed to setDBVersion in turn.
                    String Result = GetDataFromSVC.GetData("ED", null, "storeApp_GetVersion");
                    Log.e("Result Ver", "==" + Result);
                    try {
                        JSONObject jsonObj = new JSONObject(Result);
                        if (jsonObj.has("ECOUNT")) {
                            JSONArray hdr = jsonObj.getJSONArray("ECOUNT");
                            for (int i = 0; i < hdr.length(); i++) {

                                JSONObject obj = hdr.getJSONObject(i);
                                String Ver = obj.getString("Ver");//DBVersion
                                Log.e("DB Ver", "==" + Ver);
                                MySession.setDBVersion(Login.this.getApplicationContext(),Ver);
                            }
                        }
                    } catch (Exception e) {
                        Log.e("Error", e.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the UI thread after the background work. The dialog is dismissed first, in
            // both the success and failure branches.
            if (this.pd.isShowing()) {
                this.pd.dismiss();
            }
            Log.e("Student","=="+MySession.getLoginData(Login.this.getApplicationContext(),Key_StudentId));
            Log.e("Teacher","=="+MySession.getLoginTeacherData(Login.this.getApplicationContext(),Key_T_TeacherId));
						
            // Uses the same stored-id test as doInBackground. On success it saves the credentials.
            // A new device goes to EditProfile or EditProfile_Teacher according to the stored
            // role, and a known device goes to Home. finish() removes this screen, so back does
            // not return to it.
            if (!MySession.getLoginData(Login.this.getApplicationContext(), Key_StudentId).equals("") || !MySession.getLoginTeacherData(Login.this.getApplicationContext(), Key_T_TeacherId).equals("")) {
                MySession.setUserPassword(Login.this.getApplicationContext(), sUserName,sPassword);
                if (isNewDevice){
                    if (MySession.getisStudent(getApplicationContext())){
                        MyIntent.Goto(Login.this, EditProfile.class);
                        finish();
                    }else {
                        MyIntent.Goto(Login.this, EditProfile_Teacher.class);
                        finish();
                    }
                }else {
                    MyIntent.Goto(Login.this, Home.class);
                    finish();
                }
            } else {
                // On failure, the default text is replaced by the "Result" field of each "ECOUNT"
                // element in the login reply, and the last element wins. For example,
                // {"ECOUNT":[{"Result":"Invalid password"}]} shows "Invalid password". A reply
                // that is not JSON is caught and the default text stays.
                String ErrMsg="!Oops something wrong please try again.";
                try {
                    JSONObject jsonObj = new JSONObject(this.Result);
                    if (jsonObj.has("ECOUNT")) {
                        JSONArray hdr = jsonObj.getJSONArray("ECOUNT");
                        for (int i = 0; i < hdr.length(); i++) {

                            JSONObject obj = hdr.getJSONObject(i);

                            ErrMsg = obj.getString("Result");
                        }
                    }
                } catch (Exception e) {
                    Log.e("Error", e.toString());

                }
                ToastMsg.mToastMsg(Login.this.getApplicationContext(), ErrMsg, 1);
            }
        }
    }
}
