/*
 * Robolectric tests of the student and teacher profile screens reached right after a first login:
 * editing fields and photo, refused input, and password changes. Each save or change is checked by
 * logging in to the test service again through serviceLogin and looking for the stored values in
 * its raw answer, while homeAfterSave follows the screens from a save to Home. Gallery is a
 * content provider that answers the photo pick with a real image file on disk.
 */
package edu.lannerel.concept;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import edu.lannerel.utils.GetDataFromSVC;
import edu.lannerel.utils.OB;

public class ProfileTest extends AppTest {

    /** The phone's gallery: the file of the picture the user picks. */
    public static class Gallery extends ContentProvider {
        /**
         * Set by a test before the pick, since the provider instance is created by the framework
         * and cannot be handed values.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Answers any query with one row holding path under the caller's projection, whatever
            // the uri.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** What the service answers a login with. */
    static String serviceLogin(boolean student, String userName, String password) {
        // Builds the same parameters a login sends, with the school code fixed.
        List<String> params = new ArrayList<>();
        params.add(OB.SetData("UserName", userName));
        params.add(OB.SetData("Password", password));
        params.add(OB.SetData("SchoolCode", "BPS"));
        // Picks the student or teacher login service; the answer is raw text, which the tests
        // search with contains.
        return GetDataFromSVC.GetData("ED", params.toString(), student ? "storeApp_StudentLogin" : "storeApp_TeacherLogin");
    }

    /** Home after a profile's save, through the first content download. */
    static Home homeAfterSave(Activity profile) {
        // Lets the save request finish before its toast is read.
        settle();
        assertEquals("Successfully Update.", ShadowToast.getTextOfLatestToast());
        Home first = next(profile, Home.class);
        // A Home that finishes at once passes through Download_DB first, so the Home reached after
        // that download is returned instead.
        return first.isFinishing() ? next(next(first, Download_DB.class), Home.class) : first;
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void studentEditsTheProfileWithANewPhotoAndHomeShowsIt() throws Exception {
        EditProfile profile = loginStudent();
        assertTrue(text(profile).contains("Nilesh Shah"));
        type(profile, R.id.edStudentname, "Riya N. Shah");
        type(profile, R.id.edFathername, "Nilesh K. Shah");
        type(profile, R.id.edAddress, "9 Race Course, Vadodara");
        ((Spinner) profile.findViewById(R.id.spnGender)).setSelection(2);
        tap(profile, R.id.layDate);
        // The date tap shows a date picker inside an alert dialog.
        AlertDialog date = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) shadowOf(date).getView()).updateDate(2012, 5, 20);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // a large photo from the gallery
        File photo = File.createTempFile("photo", ".jpg");
        // A 1200 × 900 image, wider than the 300 pixels the upload must be shrunk to.
        ImageIO.write(new BufferedImage(1200, 900, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        Gallery.path = photo.getPath();
        // Registers Gallery under the "media" authority, so the content uri below is answered by
        // it.
        Robolectric.setupContentProvider(Gallery.class, "media");
        tap(profile, R.id.imgUser);
        Intent pick = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The number at the end of the uri is ignored by Gallery, which always returns path.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // settle lets the photo upload finish before the stored file is read back.
        settle();
        try (InputStream uploaded = new URL(service.url() + "/Uploads/1.jpg").openStream()) {
            // The copy on the service, not the local file, is measured.
            assertTrue("shrunk", ImageIO.read(uploaded).getWidth() <= 300);
        }

        tap(profile, R.id.laySave);
        Home home = homeAfterSave(profile);
        assertEquals("Riya N. Shah", ((TextView) home.findViewById(R.id.txtUsetName)).getText().toString());
        // Home shows the new photo as well as the new name.
        LoginTest.waitForPicture(home.findViewById(R.id.imgUserName));
        String stored = serviceLogin(true, "riya", "riya123");
        // Gender position 2 is stored as "Female".
        for (String field : new String[]{"\"FatherName\":\"Nilesh K. Shah\"", "\"Address\":\"9 Race Course, Vadodara\"",
                "\"Gender\":\"Female\"", "\"BirthDate\":\"2012-06-20\"", "\"ImagePath\":\"/Uploads/1.jpg\""}) {
            assertTrue(field, stored.contains(field));
        }
    }

    @Test
    public void studentProfileRefusesAnEmptyNameOrGender() {
        EditProfile profile = loginStudent();
        // Counts dialogs so far, so the end can check that no request was shown.
        int dialogs = ShadowDialog.getShownDialogs().size();
        type(profile, R.id.edStudentname, "");
        tap(profile, R.id.laySave);
        assertNotNull(((EditText) profile.findViewById(R.id.edStudentname)).getError());
        type(profile, R.id.edStudentname, "Riya");
        ((Spinner) profile.findViewById(R.id.spnGender)).setSelection(0);
        tap(profile, R.id.laySave);
        assertEquals("Please Select Gender", ShadowToast.getTextOfLatestToast());
        assertEquals("nothing sent", dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void teacherEditsTheProfileOnceContactAndEmailAreValid() {
        EditProfile_Teacher profile = loginTeacher();
        type(profile, R.id.edTeachername, "Anil K. Mehta");
        type(profile, R.id.edEducation, "M.Sc., B.Ed., M.Phil.");
        type(profile, R.id.edExperience, "13 years");
        // Five digits are refused; the ten digits below pass.
        type(profile, R.id.edContact, "98980");
        tap(profile, R.id.laySave);
        assertNotNull(((EditText) profile.findViewById(R.id.edContact)).getError());
        type(profile, R.id.edContact, "9898011111");
        // An address with nothing after "@" is refused.
        type(profile, R.id.edEmail, "anil.mehta@");
        tap(profile, R.id.laySave);
        assertNotNull(((EditText) profile.findViewById(R.id.edEmail)).getError());
        type(profile, R.id.edEmail, "anil@brightpath.school");
        tap(profile, R.id.laySave);

        Home home = homeAfterSave(profile);
        assertEquals("Anil K. Mehta", ((TextView) home.findViewById(R.id.txtUsetName)).getText().toString());
        String stored = serviceLogin(false, "mehta", "mehta123");
        for (String field : new String[]{"\"Education\":\"M.Sc., B.Ed., M.Phil.\"", "\"Experience\":\"13 years\"",
                "\"Contact\":\"9898011111\"", "\"EmailId\":\"anil@brightpath.school\""}) {
            assertTrue(field, stored.contains(field));
        }
    }

    /** Opens the profile's password dialog and fills it in. */
    static Dialog changePassword(Activity profile, String old, String now, String again) {
        // Each call taps again, so a fresh dialog opens and is read as the latest.
        tap(profile, R.id.layChangePassword);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edOldPassword)).setText(old);
        ((EditText) dialog.findViewById(R.id.edNewPassword)).setText(now);
        ((EditText) dialog.findViewById(R.id.edMatchPassword)).setText(again);
        dialog.findViewById(R.id.layChange).performClick();
        // Returned so the caller can read the errors on its fields.
        return dialog;
    }

    @Test
    public void studentChangesThePasswordOnceTheOldOneMatchesAndTheNewOneIsConfirmed() {
        EditProfile profile = loginStudent();
        // The old password is one character short, so the old field is marked.
        Dialog dialog = changePassword(profile, "riya12", "riya456", "riya456");
        assertNotNull(((EditText) dialog.findViewById(R.id.edOldPassword)).getError());
        // An empty new password is refused even with the right old one.
        dialog = changePassword(profile, "riya123", "", "");
        assertNotNull(((EditText) dialog.findViewById(R.id.edNewPassword)).getError());
        // The confirmation differs from the new password by one character.
        dialog = changePassword(profile, "riya123", "riya456", "riya457");
        assertNotNull(((EditText) dialog.findViewById(R.id.edMatchPassword)).getError());

        dialog = changePassword(profile, "riya123", "riya456", "riya456");
        settle();
        assertEquals("Successfully changed password", ShadowToast.getTextOfLatestToast());
        // A successful change closes the dialog.
        assertFalse(dialog.isShowing());
        // The service now accepts only the new password.
        assertTrue(serviceLogin(true, "riya", "riya456").contains("\"StudentId\":\"1001\""));
        assertFalse(serviceLogin(true, "riya", "riya123").contains("StudentId"));

        // A profile save still works after the password change.
        type(profile, R.id.edStudentname, "Riya N. Shah");
        tap(profile, R.id.laySave);
        assertEquals("Riya N. Shah", ((TextView) homeAfterSave(profile).findViewById(R.id.txtUsetName)).getText().toString());
    }

    @Test
    public void teacherChangesThePassword() {
        EditProfile_Teacher profile = loginTeacher();
        changePassword(profile, "mehta123", "mehta456", "mehta456");
        settle();
        assertEquals("Successfully changed password", ShadowToast.getTextOfLatestToast());
        // Only the new password gets the teacher in.
        assertTrue(serviceLogin(false, "mehta", "mehta456").contains("\"TeacherId\":\"501\""));
        assertFalse(serviceLogin(false, "mehta", "mehta123").contains("TeacherId"));

        type(profile, R.id.edTeachername, "Anil K. Mehta");
        tap(profile, R.id.laySave);
        assertEquals("Anil K. Mehta", ((TextView) homeAfterSave(profile).findViewById(R.id.txtUsetName)).getText().toString());
    }
}
