/*
 * Static helpers for app-wide menu actions, with string keys naming the menu pages. callLogout
 * clears all session data through MySession, finishes each activity held in
 * TempData.Activity_Array, then opens the Login screen from the given activity.
 */
package edu.lannerel.concept;

import android.app.Activity;

import edu.lannerel.utils.FindView;
import edu.lannerel.utils.MyIntent;
import edu.lannerel.utils.MySession;

public class BoomMenu {
    public static FindView v;
    public static String Key_Page_Profile = "Profile";
    public static String Key_Page_Contact_Us = "Contact Us";
    public static String Key_Page_Rate_Us = "Rate Us";
    public static String Key_Page_Share_Us = "Share Us";
    public static String Key_Page_LogOut = "LogOut";
    public static String Key_Page_Update_MCQ = "Update MCQ";
    public static String Key_Page_Update_Animation = "Update Animation";


    public static Activity mActivity;

    public static void callLogout(Activity activity) {
        MySession.setClearAll(activity);
        closeAllActivity();
        MyIntent.Goto(activity, Login.class);
    }

    /**
     * An exception from one activity is printed and the loop goes on to finish the rest.
     */
    public static void closeAllActivity() {
        for (int i = 0; i < TempData.Activity_Array.size(); i++) {
            try {
                TempData.Activity_Array.get(i).finish();
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }
}
