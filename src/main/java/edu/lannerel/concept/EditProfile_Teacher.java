/*
 * Lets a logged-in teacher edit the profile fields held in the session, replace the profile photo
 * and change the password. onCreate binds the views and fills them from the session through
 * setData. Picking a photo leads to onActivityResult, which shrinks and Base64-encodes the image
 * and starts UploadImageAsync; that task puts the server's returned path into strImagePathWeb.
 * Saving runs callSave's checks and then SaveAsync, which sends the fields plus strImagePathWeb,
 * logs in again to refresh the session, and returns to Home. The str* fields are written on the UI
 * thread before a task starts and are read by that task in the background.
 */
package edu.lannerel.concept;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;

import com.squareup.picasso.Picasso;

import edu.lannerel.utils.Base64;
import edu.lannerel.utils.DownloadImage;
import edu.lannerel.utils.GetDataFromSVC;
import edu.lannerel.utils.MyAsync;
import edu.lannerel.utils.MyIntent;
import edu.lannerel.utils.MySession;
import edu.lannerel.utils.OB;
import edu.lannerel.utils.RoundedTransformation;
import edu.lannerel.utils.SetStatusBar;
import edu.lannerel.utils.StoreImageFromBitmap1;
import edu.lannerel.utils.ToastMsg;
import edu.lannerel.utils.URLString;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EditProfile_Teacher extends AppCompatActivity {

    AppCompatEditText edTeachername, edEducation, edExperience, edContact, edEmail;
    LinearLayout laySave, layChangePassword;
    SaveAsync saveAsync;
    UploadImageAsync uploadImageAsync;
    ImageView imgUser;
    TextView txtDevice;

    /**
     * Snapshot of the form that the background tasks read. strEncodedImage first holds the picked
     * file's path and then its Base64 JPEG. strImagePathWeb starts as the session's image path and
     * is replaced by each upload's result, so a save without a new photo resends the old path.
     */
    String strEmail = "", strTeachername = "", strEducation = "", strExperience = "",
            strContact = "", strEncodedImage = "", strImagePathWeb = "";

    TextView txtTitle;

    /**
     * Request code handed to startActivityForResult and checked again in onActivityResult.
     */
    int RESULT_LOAD_IMG = 7;
    /**
     * True from UploadImageAsync.onPreExecute until its onPostExecute.
     */
    boolean isImageUploading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_profile_teacher);
        SetStatusBar.set(this, R.color.colorPrimaryDark); //theme

        TempData.Activity_Array.add(this);
        txtTitle = findViewById(R.id.txtTitle);
        txtTitle.setText("Profile");

        edTeachername = findViewById(R.id.edTeachername);
        edEducation = findViewById(R.id.edEducation);
        edExperience = findViewById(R.id.edExperience);
        edContact = findViewById(R.id.edContact);
        edEmail = findViewById(R.id.edEmail);
        laySave = findViewById(R.id.laySave);
        layChangePassword = findViewById(R.id.layChangePassword);
        imgUser = findViewById(R.id.imgUser);
        txtDevice = findViewById(R.id.txtDevice);

        // Creating the task up front means callSaveAsync and onDestroy can call isCancelled on a
        // real instance before any save has run.
        saveAsync = new SaveAsync();

        imgUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(i, RESULT_LOAD_IMG);
            }
        });

        layChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditProfile_Teacher.ChangeDialog c = new EditProfile_Teacher.ChangeDialog(EditProfile_Teacher.this);
                c.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                c.setCanceledOnTouchOutside(true);
                c.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                c.show();
            }
        });

        laySave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callSave();
            }
        });

        // Same reason as for saveAsync: callUploadImage and onDestroy expect a non-null instance.
        uploadImageAsync = new UploadImageAsync();
        setData();
    }

    @Override
    public void onStart() {
        super.onStart();
        View rootView = getWindow().getDecorView();
        DrawerAction.Config(rootView, this);
    }

    @Override
    public void onBackPressed() {
        // The back press is handled only when DrawerAction.isBack returns true; otherwise it is
        // consumed and nothing happens.
        if (DrawerAction.isBack()) {
            super.onBackPressed();
        }
    }


    public void setData() {
        // Each field is filled from the session value under the given key; SaveAsync refreshes
        // these values after a successful save by storing a new login result.
        edTeachername.setText(MySession.getLoginTeacherData(getApplicationContext(), "TeacherName"));
        edEducation.setText(MySession.getLoginTeacherData(getApplicationContext(), "Education"));
        edExperience.setText(MySession.getLoginTeacherData(getApplicationContext(), "Experience"));
        edContact.setText(MySession.getLoginTeacherData(getApplicationContext(), "Contact"));
        edEmail.setText(MySession.getLoginTeacherData(getApplicationContext(), "EmailId"));
        // The "" + prefix turns a null session value into the text "null", so ImagePath and
        // ProfileCount are never null and can be compared directly.
        String ImagePath = "" + MySession.getLoginTeacherData(getApplicationContext(), "ImagePath");


        String ProfileCount = "" + MySession.getLoginTeacherData(getApplicationContext(), "ProfileCount");

        // A missing count is shown as 1, giving "Your Device: 1/20".
        if (ProfileCount.equals("") || ProfileCount.equals("null")) {
            ProfileCount = "1";
        }

        txtDevice.setText("Your Device: " + ProfileCount + "/20");

        // The raw relative path is kept before the base URL is added, because SaveAsync sends it
        // back as ImagePath.
        strImagePathWeb = ImagePath;
        ImagePath = URLString.sServiceUrl + "/" + ImagePath;
        // Only spaces are encoded; for example "img/my pic.jpg" becomes sServiceUrl +
        // "/img/my%20pic.jpg".
        ImagePath = ImagePath.replaceAll(" ", "%20");
        Log.e("Image Path","-"+ImagePath);

        // Picasso center-crops and rounds the image into imgUser and shows usericon while it loads
        // or if it fails.
        Picasso.get().load(ImagePath).centerCrop().transform(new RoundedTransformation(100, 0)).fit()
                .placeholder(R.drawable.usericon).
                error(R.drawable.usericon).into(imgUser);
    }


    public void callUploadImage() {
        // An AsyncTask can run only once, so any earlier task is cancelled and a fresh instance is
        // handed to MyAsync.callAsync.
        if (!uploadImageAsync.isCancelled()) {
            uploadImageAsync.cancel(true);
        }
        uploadImageAsync = new UploadImageAsync();
        MyAsync.callAsync(uploadImageAsync);
    }

    public void callSaveAsync() {
        // Same pattern as callUploadImage: cancel the previous save and run a new task, so only
        // one save request is in flight from this screen.
        if (!saveAsync.isCancelled()) {
            saveAsync.cancel(true);
        }
        saveAsync = new SaveAsync();
        MyAsync.callAsync(saveAsync);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // A cancelled AsyncTask skips onPostExecute, so neither task's success path (toast,
        // navigation, finish) runs after the screen is destroyed.
        if (!uploadImageAsync.isCancelled()) {
            uploadImageAsync.cancel(true);
        }
        if (!saveAsync.isCancelled()) {
            saveAsync.cancel(true);
        }
    }

    boolean isEmailValid(CharSequence email) {
        // The whole string must match the platform's EMAIL_ADDRESS pattern, not just part of it.
        return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public void callSave() {
        // All fields are copied before validation so that SaveAsync sends the values as they were
        // at this click.
        strTeachername = edTeachername.getText().toString();
        strExperience = edExperience.getText().toString();
        strEducation = edEducation.getText().toString();
        strContact = edContact.getText().toString();
        strEmail = edEmail.getText().toString();


        // The teacher name is the only required field, and each check stops at the first error.
        if (strTeachername.equals("")) {
            edTeachername.setError("Please Enter Teacher Name");
            edTeachername.requestFocus();
            return;
        }


        // Contact is checked only when it is non-empty and only for length: "98765" is rejected,
        // while any 10 or more characters pass.
        if (!strContact.equals("")) {
            if (strContact.length() < 10) {
                edContact.setError("Please Enter Valid Mobile Number");
                edContact.requestFocus();
                return;
            }
        }

        // Email is optional; when it is present it must match the pattern in isEmailValid.
        if (!strEmail.equals("")) {
            if (!isEmailValid(strEmail)) {
                edEmail.setError("Please Enter Valid Email Address");
                edEmail.requestFocus();
                return;
            }
        }


        callSaveAsync();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            // A cancelled pick (not RESULT_OK) or a missing intent leaves the current photo and
            // path unchanged.
            if (requestCode == RESULT_LOAD_IMG && resultCode == RESULT_OK && null != data) {
                Uri selectedImage = data.getData();
                // The content URI is resolved to a file path through the MediaStore DATA column,
                // because both Picasso's File load and BitmapFactory.decodeFile need a path.
                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                try {
                    cursor.moveToFirst();

                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    strEncodedImage = cursor.getString(columnIndex);
                } finally {
                    // The cursor is closed even if reading the column throws; the outer catch then
                    // logs the error and no upload starts.
                    cursor.close();
                }

                Log.e("strImagePath", " " + strEncodedImage);


                try {
                    // The local file is previewed before uploading, and a failure in the preview
                    // does not stop the encode and upload.
                    Picasso.get().load(new File(strEncodedImage)).centerCrop().transform(new RoundedTransformation(100, 0)).fit()
                            .placeholder(R.drawable.usericon).
                            error(R.drawable.usericon).into(imgUser);
                } catch (Exception t) {
                    t.printStackTrace();
                }

                // The path is overwritten with the Base64 JPEG; an empty result means encoding
                // failed and a toast was shown, so the upload is skipped.
                strEncodedImage = EncodeImage(strEncodedImage);
                if (!strEncodedImage.equals(""))
                    callUploadImage();
            }
        } catch (Exception e) {
            Log.e("Error Image Pick", e.toString());
        }
    }


    /**
     * Shrinks the file through ShrinkBitmap and compresses it to JPEG at quality 70, then
     * Base64-encodes the bytes. If that throws, it tries 70, 60 and 50 in turn, each in its own
     * catch. When all attempts fail it shows "Image Too Large" and returns "".
     */
    public String EncodeImage(String strUrl) {
        Bitmap bm = null;
        String strEncodeImg = "";
        bm = ShrinkBitmap(strUrl, 300, 300);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            bm.compress(Bitmap.CompressFormat.JPEG, 70, baos);
            byte[] b = baos.toByteArray();
            strEncodeImg = Base64.encodeBytes(b);
        } catch (Exception e) {
            Log.e("Error 1 ", e.toString());
            try {
                bm.compress(Bitmap.CompressFormat.JPEG, 70, baos);
                byte[] b = baos.toByteArray();
                strEncodeImg = Base64.encodeBytes(b);
            } catch (Exception e1) {
                try {
                    bm.compress(Bitmap.CompressFormat.JPEG, 60, baos);
                    byte[] b = baos.toByteArray();
                    strEncodeImg = Base64.encodeBytes(b);
                } catch (Exception e2) {
                    try {
                        bm.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                        byte[] b = baos.toByteArray();
                        strEncodeImg = Base64.encodeBytes(b);
                    } catch (Exception e3) {
                        ToastMsg.mToastMsg(getApplicationContext(), "Oops! Image Too Large", 1);
                        return "";
                    }
                }
            }
        }

        return strEncodeImg;
    }


    /**
     * Decodes in two passes: the first pass reads only the dimensions, and the second decodes with
     * a sample size that brings the larger side ratio close to the bounds. For a 4000x3000 file
     * and 300x300 bounds, widthRatio = ceil(13.3) = 14 and heightRatio = 10, so inSampleSize is
     * 14; BitmapFactory rounds that down to a power of two, 8, giving 500x375. A file within the
     * bounds keeps the default sample size of 1.
     */
    public static Bitmap ShrinkBitmap(String file, int width, int height) {

        BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
        bmpFactoryOptions.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and returns no
        // bitmap.
        Bitmap bitmap = BitmapFactory.decodeFile(file, bmpFactoryOptions);
        int heightRatio = (int) Math.ceil(bmpFactoryOptions.outHeight / (float) height);
        int widthRatio = (int) Math.ceil(bmpFactoryOptions.outWidth / (float) width);
        if (heightRatio > 1 || widthRatio > 1) {
            if (heightRatio > widthRatio) {
                bmpFactoryOptions.inSampleSize = heightRatio;
            } else {
                bmpFactoryOptions.inSampleSize = widthRatio;
            }
        }

        bmpFactoryOptions.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(file, bmpFactoryOptions);
        return bitmap;
    }


    private class UploadImageAsync extends AsyncTask<Void, Void, Void> {
        boolean isUploaded = false;
        ProgressDialog proggressDialog;

        @Override
        protected void onPreExecute() {
            isImageUploading = true;
            // Sets a permit-all StrictMode thread policy on the thread running onPreExecute, which
            // is the UI thread.
            if (Build.VERSION.SDK_INT > 9) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
            // The non-cancelable dialog blocks the screen until onPostExecute dismisses it.
            proggressDialog = new ProgressDialog(EditProfile_Teacher.this);
            proggressDialog.setMessage("Image Uploading...");
            proggressDialog.setCanceledOnTouchOutside(false);
            proggressDialog.setCancelable(false);
            proggressDialog.show();

            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... voids) {

            try {
                // The server's returned path replaces strImagePathWeb, so the next save sends the
                // new image. If the call throws, the previous path stays.
                strImagePathWeb = GetDataFromSVC.UploadImage(strEncodedImage);
                Log.e("Result UploadImage", " " + strImagePathWeb);
                isUploaded = true;
            } catch (Exception e) {
                e.printStackTrace();
                isUploaded = false;
            }

            try {
                // When the upload returned a usable path, the image is downloaded again from that
                // path and stored locally under the path's name; the outcome is only logged and
                // does not change the upload result.
                if (!strImagePathWeb.equals("") && !strImagePathWeb.equals("null")) {
                    String strUrl = strImagePathWeb;
                    strUrl = strUrl.replaceAll(" ", "%20");

                    Bitmap bmpImg = DownloadImage.DownloagImg(getApplicationContext(), strUrl);
                    boolean isImg = StoreImageFromBitmap1.storeImage(getApplicationContext(), bmpImg, strImagePathWeb);
                    if (isImg) {
                        Log.e("Image Download", "True");
                    } else {
                        Log.e("Image Download", "False");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            isImageUploading = false;

            if (proggressDialog.isShowing()) {
                proggressDialog.dismiss();
            }
        }
    }


    private class SaveAsync extends AsyncTask<Void, Void, Void> {

        ProgressDialog proggressDialog;
        boolean isUser = true;
        /**
         * Stays "" when the update call throws, so onPostExecute treats the save as failed.
         */
        String Result = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (Build.VERSION.SDK_INT > 9) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
            proggressDialog = new ProgressDialog(EditProfile_Teacher.this);
            proggressDialog.setMessage("Please Wait...");
            proggressDialog.setCanceledOnTouchOutside(false);
            proggressDialog.setCancelable(false);
            proggressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Achievement is always sent empty. ImagePath is either the session's original
                // path or the result of the last upload.
                List arrParam = new ArrayList<>();
                arrParam.add(OB.SetData("TeacherId", MySession.getLoginTeacherData(getApplicationContext(), "TeacherId")));
                arrParam.add(OB.SetData("TeacherName", strTeachername));
                arrParam.add(OB.SetData("Contact", strContact));
                arrParam.add(OB.SetData("Education", strEducation));
                arrParam.add(OB.SetData("Experience", strExperience));
                arrParam.add(OB.SetData("Achievement", ""));
                arrParam.add(OB.SetData("EmailId", strEmail));
                arrParam.add(OB.SetData("ImagePath", strImagePathWeb));
                Log.e("TeacherUpdate Para", "-" + arrParam.toString());
                // The "" + prefix turns a null reply into "null". Success is a case-insensitive
                // substring test, so a reply containing "Success" or "SUCCESS" counts.
                Result = "" + GetDataFromSVC.GetData("ED", arrParam.toString(), "storeApp_TeacherUpdateProfile");
                Log.e("TeacherUpdate Result", "-" + Result);
            } catch (Exception ex) {
                ex.printStackTrace();
            }


            if (Result.toLowerCase().contains("success")) {
                // Log in again so the session holds the updated profile
                try {
                    List arrParam = new ArrayList<>();
                    // Uses the stored user name and password with URLString.sSchoolCode. The
                    // session is replaced only if the reply contains "TeacherId"; otherwise the
                    // old values remain, but onPostExecute still reports success because it checks
                    // only the update's Result.
                    arrParam.add(OB.SetData("UserName", MySession.getLoginTeacherData(getApplicationContext(), "UserName")));
                    arrParam.add(OB.SetData("Password", MySession.getPassword(getApplicationContext())));
                    arrParam.add(OB.SetData("SchoolCode", URLString.sSchoolCode));
                    String ResultLogin = GetDataFromSVC.GetData("ED", arrParam.toString(), "storeApp_TeacherLogin");

                    Log.e("login Teacher", "==" + ResultLogin);

                    if (ResultLogin.contains("TeacherId")) {
                        MySession.setLoginTeacherResult(getApplicationContext(), ResultLogin);
                        MySession.setisStudent(getApplicationContext(), "0");
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // On success it shows a toast, runs BoomMenu.closeAllActivity, opens Home and finishes
            // this screen. The closing and finishing steps are each wrapped so that an exception
            // is logged and does not stop the rest.
            if (proggressDialog.isShowing()) {
                proggressDialog.dismiss();
            }
            if (Result.toLowerCase().contains("success")) {
                ToastMsg.mToastMsg(getApplicationContext(), "Successfully Update.", 1);
                try {
                    BoomMenu.closeAllActivity();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                MyIntent.Goto(EditProfile_Teacher.this, Home.class);

                try {
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                // On failure the screen and the typed values stay as they are, so the user can tap
                // save again.
                ToastMsg.mToastMsg(getApplicationContext(), "!Oops something went wrong please try again.", 1);
            }
        }


    }


    public class ChangeDialog extends Dialog {

        public Context c;
        LinearLayout layCancel, layChange;
        AppCompatEditText edOldPassword, edNewPassword, edMatchPassword;

        /**
         * Opens with the MYDIALOG theme; the hosting activity is kept in c.
         */
        public ChangeDialog(Activity act) {
            super(act, R.style.MYDIALOG);
            this.c = act;
        }

        String sNewPassword = "", sOldPassword = "", sMatchPassword = "";

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.change_password_dialog);

            layCancel = findViewById(R.id.layCancel);
            layChange = findViewById(R.id.layChange);
            edOldPassword = findViewById(R.id.edOldPassword);
            edNewPassword = findViewById(R.id.edNewPassword);
            edMatchPassword = findViewById(R.id.edMatchPassword);

            layCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });

            layChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Checks run in a fixed order and stop at the first failure. The old password
                    // is compared locally with the session password, so a wrong value never
                    // reaches the server.
                    sOldPassword = edOldPassword.getText().toString();
                    sNewPassword = edNewPassword.getText().toString();
                    sMatchPassword = edMatchPassword.getText().toString();

                    if (sOldPassword.equals("")) {

                        edOldPassword.setError("Please Enter Old Password");
                        edOldPassword.requestFocus();
                    } else if (!sOldPassword.equals(MySession.getPassword(getApplicationContext()))) {
                        edOldPassword.setError("Please Enter Correct Old Password");
                        edOldPassword.requestFocus();
                    } else if (sNewPassword.equals("")) {

                        edNewPassword.setError("Please Enter New Password");
                        edNewPassword.requestFocus();
                    } else if (sMatchPassword.equals("")) {

                        edMatchPassword.setError("Please Enter Confirm Password");
                        edMatchPassword.requestFocus();
                    } else if (!sMatchPassword.equals(sNewPassword)) {

                        edMatchPassword.setError("New and Confirm Password Not Match");
                        edMatchPassword.requestFocus();
                    } else {
                        // A new task is created on every valid click because an AsyncTask instance
                        // can execute only once.
                        new ChangeAsync().execute();
                    }
                }
            });
        }

        private class ChangeAsync extends AsyncTask<Void, Void, Void> {
            String Result = "";
            ProgressDialog pd;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (Build.VERSION.SDK_INT > 9) {
                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                    StrictMode.setThreadPolicy(policy);
                }
                pd = new ProgressDialog(EditProfile_Teacher.this);
                pd.setMessage("Please Wait...");
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(false);
                pd.show();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    List arrParam = new ArrayList<>();
                    // Only TeacherId and SchoolId from the session and the new password are sent;
                    // the old password is checked on the device only.
                    arrParam.add(OB.SetData("TeacherId", MySession.getLoginTeacherData(getApplicationContext(), "TeacherId")));
                    arrParam.add(OB.SetData("SchoolId", MySession.getLoginTeacherData(getApplicationContext(), "SchoolId")));
                    arrParam.add(OB.SetData("Password", sNewPassword));

                    Result = "" + GetDataFromSVC.GetData("ED", arrParam.toString(), "storeApp_ChangePassword");
                    Log.e("Change Result", "-" + Result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // The dismiss is wrapped so that an exception from a dialog whose window is gone
                // is logged instead of thrown.
                try {
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // On success the stored password for the current user name is updated, so the next
                // old-password check and SaveAsync's re-login use the new one. On any other reply
                // nothing is shown and the dialog stays open.
                if (Result.toLowerCase().contains("success")) {
                    ToastMsg.mToastMsg(getApplicationContext(), "Successfully changed password", 1);

                    MySession.setUserPassword(getApplicationContext(), MySession.getUserName(getApplicationContext()), sNewPassword);
                    dismiss();
                }

            }
        }
    }


}
