/*
 * Edits the logged-in student's profile: the form is filled from stored login data, and the
 * student can change name, father's name, address, gender, birth date and photo, then save through
 * the web service. Picking a photo shrinks, JPEG-encodes and uploads it at once. The server path
 * returned by that upload is kept in strImagePathWeb, and a later save sends it as ImagePath. A
 * successful save logs in again with the stored credentials to refresh the session, then closes
 * all activities and opens Home. A nested dialog changes the password after checking the old one
 * against the stored copy. The upload and save tasks are held in fields, replaced on each call and
 * cancelled in onDestroy.
 */
package edu.lannerel.concept;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;

import com.squareup.picasso.Picasso;

import edu.lannerel.utils.Base64;
import edu.lannerel.utils.ConvertDate;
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

public class EditProfile extends AppCompatActivity {
    TextView txtTitle;
    AppCompatEditText edStudentname, edFathername, edAddress;
    RelativeLayout layDate;
    TextView txtDate, txtDevice;
    Spinner spnGender;
    LinearLayout laySave, layChangePassword;
    ImageView imgUser;
    /**
     * strDate holds the birth date in the form sent to the server. It comes from the session's
     * BirthDate or from the picker through ConvertDate.ddTOyy2, and callSave rejects an empty
     * value.
     */
    String strDate = "", strStudentName = "", strFatherName = "", strAddress = "", strGender = "";
    /**
     * strEncodedImage first holds the picked file's path and then its Base64 JPEG text.
     * strImagePathWeb starts as the session's ImagePath and is replaced by the path the upload
     * returns.
     */
    String strEncodedImage = "", strImagePathWeb = "";
    /**
     * Request code passed to the gallery intent and matched again in onActivityResult.
     */
    int RESULT_LOAD_IMG = 7;
    /**
     * Index 0 is a placeholder, so a spinner position maps straight to an entry here, and position
     * 0 means no gender chosen.
     */
    ArrayList<String> Gender_Array = new ArrayList<>();
    UploadImageAsync uploadImageAsync;
    SaveAsync saveAsync;
    /**
     * Set true while an upload task runs, from onPreExecute until onPostExecute.
     */
    boolean isImageUploading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_profile);
        SetStatusBar.set(EditProfile.this, R.color.colorPrimaryDark);
        TempData.Activity_Array.add(this);

        txtTitle = findViewById(R.id.txtTitle);
        txtTitle.setText("Profile");

        edStudentname = findViewById(R.id.edStudentname);
        edFathername = findViewById(R.id.edFathername);
        edAddress = findViewById(R.id.edAddress);
        layDate = findViewById(R.id.layDate);
        txtDate = findViewById(R.id.txtDate);
        spnGender = findViewById(R.id.spnGender);
        laySave = findViewById(R.id.laySave);
        layChangePassword = findViewById(R.id.layChangePassword);
        imgUser = findViewById(R.id.imgUser);
        txtDevice = findViewById(R.id.txtDevice);

        // Both task fields are created up front so that callSaveAsync, callUploadImage and
        // onDestroy can call isCancelled on them without a null check.
        saveAsync = new SaveAsync();

        layDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDatePicker();
            }
        });
        Gender_Array.add("Select Gender");
        Gender_Array.add("Male");
        Gender_Array.add("Female");
        // The adapter reads Gender_Array, so the three entries must be added before it is built.
        ArrayAdapter dataAdapter = new ArrayAdapter(this, R.layout.spinner_text, Gender_Array);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnGender.setAdapter(dataAdapter);
        layChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangeDialog dialog = new ChangeDialog(EditProfile.this);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setCanceledOnTouchOutside(true);
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                dialog.show();
            }
        });
        imgUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent galleryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // The result comes back in onActivityResult under RESULT_LOAD_IMG.
                startActivityForResult(galleryIntent, RESULT_LOAD_IMG);
            }
        });
        laySave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callSave();
            }
        });
        uploadImageAsync = new UploadImageAsync();
        setData();
    }

    @Override
    public void onStart() {
        super.onStart();
        DrawerAction.Config(getWindow().getDecorView(), EditProfile.this);
    }

    @Override
    public void onBackPressed() {
        // The press is passed on only when DrawerAction.isBack returns true; otherwise it is
        // consumed and the activity stays.
        if (DrawerAction.isBack())
            super.onBackPressed();
    }

    /**
     * Fills every form field from the stored login data. Any value the student does not edit is
     * sent back unchanged on save.
     */
    public void setData() {
        edStudentname.setText(MySession.getLoginData(getApplicationContext(), "StudentName"));
        edFathername.setText(MySession.getLoginData(getApplicationContext(), "FatherName"));
        edAddress.setText(MySession.getLoginData(getApplicationContext(), "Address"));
        String sex = MySession.getLoginData(getApplicationContext(), "Gender");
        strDate = MySession.getLoginData(getApplicationContext(), "BirthDate");
        txtDate.setText(ConvertDate.yyTOdd2(strDate));
        // Prefixing "" turns a null into the text "null", which is why that text is checked. A
        // missing count shows as "Your Device: 1/20".
        String device = "" + MySession.getLoginData(getApplicationContext(), "ProfileCount");
        if (device.equals("") || device.equals("null"))
            device = "1";
        txtDevice.setText("Your Device: " + device + "/20");
        // Gender is matched without regard to case, so "MALE" selects position 1. A value that is
        // neither empty, male nor female leaves the spinner at its default position 0.
        if (sex.equals(""))
            spnGender.setSelection(0, true);
        else if (sex.toLowerCase().equals("male"))
            spnGender.setSelection(1, true);
        else if (sex.toLowerCase().equals("female"))
            spnGender.setSelection(2, true);
        strImagePathWeb = "" + MySession.getLoginData(getApplicationContext(), "ImagePath");

        String ImageUrl = URLString.sServiceUrl + "/" + strImagePathWeb;
        // Spaces in the stored path are escaped for the URL, so "img/a b.jpg" loads as
        // "img/a%20b.jpg".
        ImageUrl = ImageUrl.replaceAll(" ", "%20");
        Log.e("Image Path", "-" + ImageUrl);

        // A failed load, or one still in progress, shows the default user icon.
        Picasso.get()
                .load(ImageUrl)
                .centerCrop().transform(new RoundedTransformation(100, 0)).fit()
                .placeholder(R.drawable.usericon)
                .error(R.drawable.usericon)
                .into(imgUser);
    }

    ////////////////UPLOAD IMAGE ASYNC//////////////////////
    private class UploadImageAsync extends AsyncTask<Void, Void, Void> {
        ProgressDialog proggressDialog;
        boolean isUploaded = false;

        @Override
        protected void onPreExecute() {
            isImageUploading = true;
            // Relaxes the thread policy to permit all operations for the thread running
            // onPreExecute.
            if (android.os.Build.VERSION.SDK_INT > 9) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
            proggressDialog = new ProgressDialog(EditProfile.this);
            proggressDialog.setMessage("Image Uploading...");
            proggressDialog.setCanceledOnTouchOutside(false);
            // The dialog cannot be dismissed by the user, so it stays up until onPostExecute runs.
            proggressDialog.setCancelable(false);
            proggressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The returned path replaces strImagePathWeb, and a later SaveAsync sends it as
                // ImagePath. If the upload throws, the previous path is kept.
                strImagePathWeb = GetDataFromSVC.UploadImage(strEncodedImage);
                Log.e("Result UploadImage", " " + strImagePathWeb);
                isUploaded = true;
            } catch (Exception e) {
                e.printStackTrace();
                isUploaded = false;
            }
            try {
                // An empty path, or the text "null", skips the download. A path kept from before a
                // failed upload is still downloaded.
                if (!strImagePathWeb.equals("") && !strImagePathWeb.equals("null")) {
                    Bitmap bitmap = DownloadImage.DownloagImg(getApplicationContext(), strImagePathWeb.replaceAll(" ", "%20"));
                    if (StoreImageFromBitmap1.storeImage(getApplicationContext(), bitmap, strImagePathWeb)) {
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
            // Clears the flag set in onPreExecute and closes the progress dialog.
            isImageUploading = false;
            if (proggressDialog.isShowing()) {
                proggressDialog.dismiss();
            }
        }
    }

    /**
     * Starts a new upload and cancels the previous task unless it is already cancelled. Cancelling
     * a finished task has no visible effect here.
     */
    public void callUploadImage() {
        if (!uploadImageAsync.isCancelled()) {
            uploadImageAsync.cancel(true);
        }
        // An AsyncTask instance can execute only once, so each upload needs a fresh object.
        uploadImageAsync = new UploadImageAsync();
        MyAsync.callAsync(uploadImageAsync);
    }

    ////////////////SAVE ASYNC//////////////////////
    private class SaveAsync extends AsyncTask<Void, Void, Void> {
        ProgressDialog proggressDialog;
        /**
         * Result stays "" if the request throws, and onPostExecute then takes the failure branch.
         */
        String Result = "";
        boolean isUser = true;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (android.os.Build.VERSION.SDK_INT > 9) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
            proggressDialog = new ProgressDialog(EditProfile.this);
            proggressDialog.setMessage("Please Wait...");
            proggressDialog.setCanceledOnTouchOutside(false);
            proggressDialog.setCancelable(false);
            proggressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Ocupation and BloodGroup are always sent empty. The other fields come from the
                // values copied by callSave, plus the upload path and the session's StudentId.
                List colList = new ArrayList<>();
                colList.add(OB.SetData("StudentId", MySession.getLoginData(getApplicationContext(), "StudentId")));
                colList.add(OB.SetData("Address", strAddress));
                colList.add(OB.SetData("StudentName", strStudentName));
                colList.add(OB.SetData("FatherName", strFatherName));
                colList.add(OB.SetData("Ocupation", ""));
                colList.add(OB.SetData("BloodGroup", ""));
                colList.add(OB.SetData("BirthDate", strDate));
                colList.add(OB.SetData("Gender", strGender));
                colList.add(OB.SetData("ImagePath", strImagePathWeb));

                Log.e("StudentUpdate Para", "-" + colList.toString());
                // Prefixing "" turns a null reply into "null", which does not contain "success".
                Result = "" + GetDataFromSVC.GetData("ED",colList.toString(), "storeApp_StudentUpdateProfile");
                Log.e("StudentUpdate Result", "-" + Result);

            } catch (Exception e) {
                e.printStackTrace();
            }
            // The login call uses the stored user name, the stored password and the school code.
            // Its reply replaces the stored login data only when it contains "StudentId", so the
            // next setData shows the saved values.
            if (Result.toLowerCase().contains("success")) {
                List nameValuePairs = new ArrayList<>();
                nameValuePairs.add(OB.SetData("UserName", MySession.getLoginData(getApplicationContext(), "UserName")));
                nameValuePairs.add(OB.SetData("Password", MySession.getPassword(getApplicationContext())));
                nameValuePairs.add(OB.SetData("SchoolCode", URLString.sSchoolCode));
                String res1 = GetDataFromSVC.GetData("ED",nameValuePairs.toString(), "storeApp_StudentLogin");
                Log.e("Result Login", "==" + res1);
                if (res1.contains("StudentId")) {
                    MySession.setLoginResult(getApplicationContext(), res1);
                    MySession.setisStudent(getApplicationContext(), "1");
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (proggressDialog.isShowing()) {
                proggressDialog.dismiss();
            }
            // On success the old activity stack is closed, Home is opened and this screen
            // finishes. Any other reply, including an empty one, shows an error toast and keeps
            // the form as it is.
            if (Result.toLowerCase().contains("success")) {
                ToastMsg.mToastMsg(getApplicationContext(), "Successfully Update.", 1);
                try {
                    BoomMenu.closeAllActivity();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                MyIntent.Goto(EditProfile.this, Home.class);
                try {
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                ToastMsg.mToastMsg(getApplicationContext(), "!Oops something went wrong please try again.", 1);
            }
        }
    }

    /**
     * Same replace-and-start pattern as callUploadImage: each save needs a fresh SaveAsync because
     * a task instance runs only once.
     */
    public void callSaveAsync() {
        if (!saveAsync.isCancelled()) {
            saveAsync.cancel(true);
        }
        saveAsync = new SaveAsync();
        MyAsync.callAsync(saveAsync);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels both tasks when the activity is destroyed. A dialog or toast in onPostExecute
        // then does not run against a dead activity.
        if (!uploadImageAsync.isCancelled()) {
            uploadImageAsync.cancel(true);
        }
        if (!saveAsync.isCancelled()) {
            saveAsync.cancel(true);
        }
    }

    /**
     * Copies the form into the fields SaveAsync reads, then checks them in a fixed order: name,
     * then gender, then birth date. Only the first failing check is reported. With the spinner at
     * position 2, strGender becomes "Female". The birth date is not read from the form here; it
     * comes from strDate, which setData or the picker set.
     */
    public void callSave() {
        strStudentName = edStudentname.getText().toString();
        strFatherName = edFathername.getText().toString();
        strAddress = edAddress.getText().toString();

        // Reset on every call, so choosing "Select Gender" again after a gender clears the earlier
        // choice.
        strGender = "";
        if (spnGender.getSelectedItemPosition() != 0) {
            strGender = Gender_Array.get(spnGender.getSelectedItemPosition());
        }

        if (strStudentName.equals("")) {
            edStudentname.setError("Please Enter Student Name");
            edStudentname.requestFocus();
        } else if (strGender.equals("")) {
            ToastMsg.mToastMsg(getApplicationContext(), "Please Select Gender", 1);
        } else if (strDate.equals("")) {
            ToastMsg.mToastMsg(getApplicationContext(), "Please Select Birth Date", 1);
        } else {
            callSaveAsync();
        }
    }

    /**
     * Shows a DatePicker in an alert. Only the Ok button writes the chosen date; dismissing the
     * alert leaves strDate unchanged.
     */
    public void myDatePicker() {
        AlertDialog.Builder alert = new AlertDialog.Builder(EditProfile.this);
        final DatePicker picker = new DatePicker(EditProfile.this);
        alert.setTitle("Set Date");
        alert.setView(picker);
        alert.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        int year = picker.getYear();
                        int month = picker.getMonth();
                        int day = picker.getDayOfMonth();
                        // DatePicker months start at 0. Picking 5 March 2001 gives month 2, which
                        // becomes 3 and builds "5-3-2001", with no zero padding.
                        month = month + 1;
                        String m = day + "-" + month + "-" + year;
                        // The text view gets the display form, while strDate gets the form sent by
                        // SaveAsync.
                        txtDate.setText(ConvertDate.sameDMY(m));
                        strDate = ConvertDate.ddTOyy2(m);
                    }
                });
        alert.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Runs only for the gallery request, a RESULT_OK result and a non-null intent. Any
            // exception in this block, including a null cursor, ends in the outer catch and is
            // only logged.
            if (requestCode == RESULT_LOAD_IMG && resultCode == RESULT_OK && null != data) {
                Uri selectedImage = data.getData();
                // Asks MediaStore for the DATA column to get a file path, because both the preview
                // and ShrinkBitmap load the image from a path.
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                String strImagePath;
                try {
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    strImagePath = cursor.getString(columnIndex);
                    strEncodedImage = strImagePath;
                } finally {
                    // The cursor is closed in finally, so it is released even when reading the
                    // path fails.
                    cursor.close();
                }
                Log.e("strImagePath", " " + strEncodedImage);
                try {
                    // The preview is loaded from the local file before the upload starts, so the
                    // new photo shows at once.
                    Picasso.get()
                            .load(new File(strImagePath))
                            .centerCrop().transform(new RoundedTransformation(100, 0)).fit()
                            .placeholder(R.drawable.usericon)
                            .error(R.drawable.usericon)
                            .into(imgUser);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // strEncodedImage is overwritten here, changing from the file path to the Base64
                // JPEG text. An empty result, which EncodeImage returns when every attempt fails,
                // starts no upload.
                strEncodedImage = EncodeImage(strEncodedImage);
                if (!strEncodedImage.equals(""))
                    callUploadImage();
            }
        } catch (Exception e) {
            Log.e("Error Image Pick", "" + e.toString());
        }
    }

    /**
     * Decodes the file at about 300x300 and compresses it to JPEG at quality 70. On an exception
     * it tries again at 70, then 60, then 50. If all of these fail, it shows a toast and returns
     * "".
     */
    public String EncodeImage(String ImagePath) {
        String strEncodedImage = "";
        Bitmap bitmap = ShrinkBitmap(ImagePath, 300, 300);
        // each retry writes into the same stream
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        try {
            // The JPEG bytes are Base64 encoded so the image can travel as text to
            // GetDataFromSVC.UploadImage.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, bao);
            byte[] ba = bao.toByteArray();
            strEncodedImage = Base64.encodeBytes(ba);
        } catch (Exception e) {
            Log.e("Error 1 ", e.toString());
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, bao);
                byte[] ba = bao.toByteArray();
                strEncodedImage = Base64.encodeBytes(ba);
            } catch (Exception d) {
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 60, bao);
                    byte[] ba = bao.toByteArray();
                    strEncodedImage = Base64.encodeBytes(ba);
                } catch (Exception e1) {
                    try {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bao);
                        byte[] ba = bao.toByteArray();
                        strEncodedImage = Base64.encodeBytes(ba);
                    } catch (Exception e11) {
                        ToastMsg.mToastMsg(getApplicationContext(), "Oops! Image Too Large", 1);
                        strEncodedImage = "";
                    }
                }
            }

        }
        return strEncodedImage;
    }

    /**
     * Decodes the file twice. The first pass, with inJustDecodeBounds, reads only the image size.
     * The second pass decodes the pixels, subsampled by a ratio taken from that size.
     */
    public static Bitmap ShrinkBitmap(String file, int width, int height) {
        BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
        bmpFactoryOptions.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(file, bmpFactoryOptions);
        // Each ratio is rounded up. A 1200x900 image with a 300x300 bound gives widthRatio 4 and
        // heightRatio 3, so inSampleSize becomes 4, the larger of the two.
        int heightRatio = (int) Math.ceil(bmpFactoryOptions.outHeight / (float) height);
        int widthRatio = (int) Math.ceil(bmpFactoryOptions.outWidth / (float) width);
        // When both ratios are 1 or less, as for a 200x250 image, inSampleSize is left at its
        // default and the file is decoded at full size.
        if (heightRatio > 1 || widthRatio > 1) {
            if (heightRatio > widthRatio) {
                bmpFactoryOptions.inSampleSize = heightRatio;
            } else {
                bmpFactoryOptions.inSampleSize = widthRatio;
            }
        }
        // Must be reset, or the second decodeFile would again return only bounds and no bitmap.
        bmpFactoryOptions.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(file, bmpFactoryOptions);
        return bitmap;
    }

    //change Password
    public class ChangeDialog extends Dialog {
        public Context c;
        LinearLayout layCancel, layChange;
        AppCompatEditText edOldPassword, edNewPassword, edMatchPassword;
        String sNewPassword = "", sOldPassword = "", sMatchPassword = "";

        public ChangeDialog(Activity a) {
            // c keeps the activity that opened the dialog.
            super(a, R.style.MYDIALOG);
            this.c = a;
        }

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
                public void onClick(View v) {
                    dismiss();
                }
            });
            layChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sOldPassword = edOldPassword.getText().toString();
                    sNewPassword = edNewPassword.getText().toString();
                    sMatchPassword = edMatchPassword.getText().toString();

                    // Checks run in order: old password present, old password equal to the stored
                    // one, new password present, confirmation present, confirmation equal to the
                    // new password. The first failure sets an error on its field and moves focus
                    // there.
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
                        // A new task is created for each press because an AsyncTask runs only
                        // once.
                        new ChangeAsync().execute();
                    }
                }
            });
        }

        /**
         * Sends the school id, the student id and the new password to the change-password service.
         * It runs on EditProfile's context, so its progress dialog belongs to the activity and not
         * to this dialog.
         */
        private class ChangeAsync extends AsyncTask<Void, Void, Void> {
            ProgressDialog pd;
            String Result = "";

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (android.os.Build.VERSION.SDK_INT > 9) {
                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                    StrictMode.setThreadPolicy(policy);
                }
                pd = new ProgressDialog(EditProfile.this);
                pd.setMessage("Please Wait...");
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(false);
                pd.show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    List colList = new ArrayList<>();
                    colList.add(OB.SetData("SchoolId", MySession.getLoginData(getApplicationContext(), "SchoolId")));
                    colList.add(OB.SetData("StudentId", MySession.getLoginData(getApplicationContext(), "StudentId")));
                    colList.add(OB.SetData("Password", sNewPassword));

                    // Prefixing "" turns a null reply into "null", so a failed request takes the
                    // no-success path.
                    Result = "" + GetDataFromSVC.GetData("ED",colList.toString(), "storeApp_ChangePassword");
                    Log.e("Change Result", "-" + Result);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Dismissing is wrapped in a try so that an error while closing the progress
                // dialog does not stop the result check that follows.
                try {
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Only a reply containing "success" stores the new password under the stored user
                // name and closes the dialog. On any other reply the dialog stays open with no
                // message.
                if (Result.toLowerCase().contains("success")) {
                    ToastMsg.mToastMsg(getApplicationContext(), "Successfully changed password", 1);
                    MySession.setUserPassword(getApplicationContext(), MySession.getUserName(getApplicationContext()), sNewPassword);
                    dismiss();
                }
            }
        }
    }
}
