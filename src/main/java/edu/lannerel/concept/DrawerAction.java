/*
 * Sets up each screen's top bar and an in-window menu panel. A screen calls Config (ShowResult
 * does so in onStart) to close any open panel, record the activity in BoomMenu.mActivity, and wire
 * the back and menu icons. openMenu inflates drawer_menu over the window's content and holds it in
 * the static menuView, which closeMenu and isBack check. A tap on a menu entry closes the panel
 * and passes the entry's label to openPage. openPage then starts an activity, shows a dialog,
 * opens the store or a share chooser, or logs out.
 */
package edu.lannerel.concept;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import edu.lannerel.utils.MyIntent;
import edu.lannerel.utils.MySession;

// The top bar of every screen: back arrow and the menu of BoomMenu's pages.
// The menu is the panel of drawer_menu.xml laid over the screen's content.
public class DrawerAction {

    /**
     * These keys are also the entry labels: setPage shows the key as text, and openPage matches on
     * the same string.
     */
    static final String Key_Page_Exam_Result = "Exam Result";
    static final String Key_Page_Class_Result = "Class Result";

    /**
     * Static, so it outlives the activity that opened it; null means no panel is shown.
     */
    static View menuView;

    public static void Config(final View decorView, final Activity activity) {
        // Drops a panel left by a previous screen, so isBack on this screen does not see it.
        closeMenu();
        BoomMenu.mActivity = activity;

        View imgBack = decorView.findViewById(R.id.imgBack);
        // A layout without this icon is allowed: findViewById returns null and no listener is set.
        if (imgBack != null) {
            imgBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onBackPressed();
                }
            });
        }

        View imgMenu = decorView.findViewById(R.id.imgMenu);
        if (imgMenu != null) {
            imgMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openMenu(decorView, activity);
                }
            });
        }
    }

    // false when the back press only closed the menu
    public static boolean isBack() {
        // Back while the panel is open only closes it; the caller then skips super.onBackPressed,
        // as ShowResult does.
        if (menuView != null) {
            closeMenu();
            return false;
        }
        return true;
    }

    static void closeMenu() {
        if (menuView != null) {
            // If the panel has no parent, removeView is called on null and throws; the catch
            // covers that, and menuView is reset either way.
            try {
                ((ViewGroup) menuView.getParent()).removeView(menuView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            menuView = null;
        }
    }

    static void openMenu(View decorView, final Activity activity) {
        // Only one panel exists at a time: tapping the menu icon again replaces the current panel.
        closeMenu();
        // android.R.id.content is the frame that holds the activity's layout; the decor view
        // itself is used if that frame is not found.
        ViewGroup parent = (ViewGroup) decorView.findViewById(android.R.id.content);
        if (parent == null) {
            parent = (ViewGroup) decorView;
        }
        // attachToRoot is false, so the panel gets the parent's layout params but is added only
        // after all entries are set up.
        menuView = LayoutInflater.from(activity).inflate(R.layout.drawer_menu, parent, false);

        // Class Result is shown only to non-students; for students it is GONE.
        boolean isStudent = MySession.getisStudent(activity);
        setPage(activity, R.id.txtMenuProfile, BoomMenu.Key_Page_Profile);
        setPage(activity, R.id.txtMenuContactUs, BoomMenu.Key_Page_Contact_Us);
        setPage(activity, R.id.txtMenuExamResult, Key_Page_Exam_Result);
        setPage(activity, R.id.txtMenuClassResult, Key_Page_Class_Result);
        setPage(activity, R.id.txtMenuUpdateMCQ, BoomMenu.Key_Page_Update_MCQ);
        setPage(activity, R.id.txtMenuUpdateAnimation, BoomMenu.Key_Page_Update_Animation);
        setPage(activity, R.id.txtMenuRateUs, BoomMenu.Key_Page_Rate_Us);
        setPage(activity, R.id.txtMenuShareUs, BoomMenu.Key_Page_Share_Us);
        setPage(activity, R.id.txtMenuLogOut, BoomMenu.Key_Page_LogOut);
        menuView.findViewById(R.id.txtMenuClassResult).setVisibility(isStudent ? View.GONE : View.VISIBLE);

        // a tap beside the panel closes the menu
        menuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMenu();
            }
        });
        parent.addView(menuView);
    }

    /**
     * Requires menuView to be inflated already; the same page string is shown as the label and
     * captured for openPage.
     */
    static void setPage(final Activity activity, int id, final String page) {
        TextView txtPage = (TextView) menuView.findViewById(id);
        txtPage.setText(page);
        txtPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel is closed before the page opens, so it is not still covering this
                // screen on return.
                closeMenu();
                openPage(activity, page);
            }
        });
    }

    static void openPage(final Activity activity, String page) {
        // The web store link is the fallback for Rate Us and the text sent by Share Us.
        String sStoreLink = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();

        // Matching is by exact string; a page with no match does nothing.
        if (page.equals(BoomMenu.Key_Page_Profile)) {
            // The profile editor is chosen by the session's student flag.
            if (MySession.getisStudent(activity)) {
                MyIntent.Goto(activity, EditProfile.class);
            } else {
                MyIntent.Goto(activity, EditProfile_Teacher.class);
            }
        } else if (page.equals(BoomMenu.Key_Page_Contact_Us)) {
            MyIntent.Goto(activity, ContactUs.class);
        } else if (page.equals(Key_Page_Exam_Result)) {
            MyIntent.Goto(activity, Exam_Result_List.class);
        } else if (page.equals(Key_Page_Class_Result)) {
            MyIntent.Goto(activity, Teacher_Exam_Result.class);
        } else if (page.equals(BoomMenu.Key_Page_Update_MCQ)) {
            // Only onDownload acts: it starts Download_Exam with the chosen local path as DBPATH
            // and the subject id as SID.
            new Exam_Subject_Dialog(activity, true, new Exam_Subject_Dialog.onSelectListener() {
                @Override
                public void onDownload(String sLocalPath, String sSID) {
                    Intent intent = new Intent(activity, Download_Exam.class);
                    intent.putExtra("DBPATH", sLocalPath);
                    intent.putExtra("SID", sSID);
                    activity.startActivity(intent);
                }

                @Override
                public void onSelect(String sSID) {
                    // not reached: an update always offers the download
                }

                @Override
                public void onCancel() {
                }
            }).show();
        } else if (page.equals(BoomMenu.Key_Page_Update_Animation)) {
            MyIntent.Goto(activity, Download_DB.class);
        } else if (page.equals(BoomMenu.Key_Page_Rate_Us)) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
            } catch (ActivityNotFoundException e) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sStoreLink)));
            }
        } else if (page.equals(BoomMenu.Key_Page_Share_Us)) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
            intent.putExtra(Intent.EXTRA_TEXT, sStoreLink);
            // If no app accepts ACTION_SEND, the share is dropped and only the stack trace is
            // printed.
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        } else if (page.equals(BoomMenu.Key_Page_LogOut)) {
            BoomMenu.callLogout(activity);
        }
    }
}
