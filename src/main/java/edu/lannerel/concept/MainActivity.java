/*
 * Launch screen that routes the app on start. It makes sure the write-storage and phone-state
 * permissions are granted, asking the user once if they are not. It then opens Login when the
 * session holds neither a StandardId nor a TeacherId, or Home otherwise, and finishes itself.
 * onStart runs Check, and the permission callback sets isAsked and runs Check again, so routing
 * happens after the user answers.
 */
package edu.lannerel.concept;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import edu.lannerel.utils.MyIntent;
import edu.lannerel.utils.MySession;
import edu.lannerel.utils.SetStatusBar;
import edu.lannerel.utils.URLString;

public class MainActivity extends AppCompatActivity {
    
    LinearLayout layLogin;
    
    /**
     * Set to true when the permission answer arrives; from then on Check routes without looking at
     * permissions again.
     */
    boolean isAsked = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        SetStatusBar.set(this, R.color.clr_BG_Dark_Dash);
        TempData.Activity_Array.add(this);
        
        // Sets the shared static school code before any other screen is opened from here.
        URLString.sSchoolCode = "BPS";
        Log.e("sSchoolCode", "sSchoolCode-BPS-");
    }
    
    public void Check() {
        // Routing happens only when permissions are already granted or the user has answered the
        // request; otherwise checkPermission has just opened the request and Check waits for the
        // callback.
        if (isAsked || checkPermission()) {
            Log.e("Standerd", "-" + MySession.getLoginData(getApplicationContext(), "StandardId"));
            Log.e("Standerd 2", "-" + MySession.getLoginTeacherData(getApplicationContext(), "TeacherId"));
            // Both ids being empty means no student or teacher login is stored, so the user goes
            // to Login.
            if (MySession.getLoginData(getApplicationContext(), "StandardId").equals("") &&
                    MySession.getLoginTeacherData(getApplicationContext(), "TeacherId").equals("")) {
                MyIntent.Goto(this, Login.class);
            } else {
                MyIntent.Goto(this, Home.class);
            }
            // finish removes this screen from the back stack, and overridePendingTransition(0, 0)
            // turns off the switch animation.
            finish();
            overridePendingTransition(0, 0);
        }
    }
    
    @Override
    public void onStart() {
        super.onStart();
        Check();
    }
    
    public boolean checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int storage = 0, phone = 0;
            try {
                storage = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                        PackageManager.PERMISSION_GRANTED ? 1 : 0;
            } catch (Exception e) {
                // A check that throws counts as granted.
                storage = 1;
                e.printStackTrace();
            }
            try {
                phone = checkSelfPermission(Manifest.permission.READ_PHONE_STATE) ==
                        PackageManager.PERMISSION_GRANTED ? 1 : 0;
            } catch (Exception e) {
                phone = 1;
                e.printStackTrace();
            }
            
            // All four permissions are requested with code 7 if either checked permission is
            // missing. The method returns true only when both are granted, and always returns true
            // below Android M, where permissions are granted at install time.
            if (storage == 0 || phone == 0) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.MANAGE_DOCUMENTS,
                        Manifest.permission.READ_PHONE_STATE}, 7);
            }
            return (storage == 0 || phone == 0) ? false : true;
        } else {
            return true;
        }
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // asked once: the start goes on with what the user allowed
        isAsked = true;
        Check();
    }
    
}
