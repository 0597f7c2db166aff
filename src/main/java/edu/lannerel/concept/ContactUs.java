/*
 * Shows the school's contact details, read from session storage, with either student or teacher
 * login data chosen by MySession.getisStudent. callSetData runs once from onCreate, after all
 * views are found: it fills the text views, merges the address lines and city into one multi-line
 * address, and hides phone, email and website entries whose value is empty or "null". It then
 * loads the cover and logo images with Picasso from paths relative to URLString.sServiceUrl, and
 * wires taps to dial, email or open the website through intents.
 */
package edu.lannerel.concept;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

import edu.lannerel.utils.MySession;
import edu.lannerel.utils.SetStatusBar;
import edu.lannerel.utils.URLString;

public class ContactUs extends AppCompatActivity {

    ImageView imgSchoolBG, imgSchoolIcon;
    TextView txtTitle, txtSchoolName, txtAddress, txtPhone1, txtPhone2, txtEmail1, txtEmail2;
    /**
     * Every field starts as an empty string, and any field not yet read when an exception is
     * thrown in callSetData keeps that value.
     */
    String sSchoolName = "", sAddress1 = "", sAddress2 = "", sPhone = "", sPhone2 = "", sEmail1 = "", sWebSiteLink = "", sCoverPath = "", sLogoPath = "", sCityName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_us);
        SetStatusBar.set(ContactUs.this, R.color.colorPrimaryDark);
        TempData.Activity_Array.add(ContactUs.this);

        txtTitle = (TextView) findViewById(R.id.txtTitle);

        txtTitle.setText("Contact Us");

        imgSchoolBG = (ImageView) findViewById(R.id.imgSchoolBG);
        imgSchoolIcon = (ImageView) findViewById(R.id.imgSchoolIcon);
        txtSchoolName = (TextView) findViewById(R.id.txtSchoolName);
        txtAddress = (TextView) findViewById(R.id.txtAddress);
        txtPhone1 = (TextView) findViewById(R.id.txtPhone1);
        txtPhone2 = (TextView) findViewById(R.id.txtPhone2);
        txtEmail1 = (TextView) findViewById(R.id.txtEmail1);
        txtEmail2 = (TextView) findViewById(R.id.txtEmail2);

        callSetData();
    }

    @Override
    public void onStart() {
        super.onStart();
        DrawerAction.Config(getWindow().getDecorView(), ContactUs.this);
    }

    public void onBackPressed() {
        if (DrawerAction.isBack()) {
            super.onBackPressed();
        }
    }

    public void callSetData() {
        try {
            // Both branches read the same ten keys; only the session store differs.
            if (MySession.getisStudent(getApplicationContext())) {
                sSchoolName = MySession.getLoginData(getApplicationContext(), "SchoolName");
                sAddress1 = MySession.getLoginData(getApplicationContext(), "SchoolAddress1");
                sAddress2 = MySession.getLoginData(getApplicationContext(), "SchoolAddress2");
                sPhone = MySession.getLoginData(getApplicationContext(), "SchoolPhone");
                sPhone2 = MySession.getLoginData(getApplicationContext(), "SchoolPhone2");
                sEmail1 = MySession.getLoginData(getApplicationContext(), "SchoolEmail");
                sWebSiteLink = MySession.getLoginData(getApplicationContext(), "WebSiteLink");
                sCoverPath = MySession.getLoginData(getApplicationContext(), "SchoolCoverPath");
                sLogoPath = MySession.getLoginData(getApplicationContext(), "SchoolLogoPath");
                sCityName = MySession.getLoginData(getApplicationContext(), "SchoolCityName");
            } else {
                sSchoolName = MySession.getLoginTeacherData(getApplicationContext(), "SchoolName");
                sAddress1 = MySession.getLoginTeacherData(getApplicationContext(), "SchoolAddress1");
                sAddress2 = MySession.getLoginTeacherData(getApplicationContext(), "SchoolAddress2");
                sPhone = MySession.getLoginTeacherData(getApplicationContext(), "SchoolPhone");
                sPhone2 = MySession.getLoginTeacherData(getApplicationContext(), "SchoolPhone2");
                sEmail1 = MySession.getLoginTeacherData(getApplicationContext(), "SchoolEmail");
                sWebSiteLink = MySession.getLoginTeacherData(getApplicationContext(), "WebSiteLink");
                sCoverPath = MySession.getLoginTeacherData(getApplicationContext(), "SchoolCoverPath");
                sLogoPath = MySession.getLoginTeacherData(getApplicationContext(), "SchoolLogoPath");
                sCityName = MySession.getLoginTeacherData(getApplicationContext(), "SchoolCityName");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        txtSchoolName.setText(sSchoolName);
        txtPhone1.setText(sPhone);
        txtPhone2.setText(sPhone2);
        txtEmail1.setText(sEmail1);
        // The second "email" view shows the website link, and a tap on it opens a browser, not
        // mail.
        txtEmail2.setText(sWebSiteLink);

        // a missing line or city comes as "null", as the phones and emails below do: leave it out
        if (sAddress2.equals("null")) {
            sAddress2 = "";
        }
        if (sCityName.equals("null")) {
            sCityName = "";
        }
        // Lines are joined with newlines, skipping empty parts; for example first line "A", second
        // line "null" and city "C" become "A" then "A\nC", while an empty first line with second
        // line "B" becomes "B".
        if (sAddress1.equals("")) {
            sAddress1 = sAddress2;
        } else if (!sAddress2.equals("")) {
            sAddress1 = sAddress1 + "\n" + sAddress2;
        }
        if (sAddress1.equals("")) {
            sAddress1 = sCityName;
        } else if (!sCityName.equals("")) {
            sAddress1 = sAddress1 + "\n" + sCityName;
        }
        txtAddress.setText(sAddress1);

        // The text was already set above, so a hidden view may still hold "null"; hiding covers
        // both the empty and the "null" case.
        if (sPhone.equals("") || sPhone.equals("null")) {
            txtPhone1.setVisibility(View.GONE);
        } else {
            txtPhone1.setVisibility(View.VISIBLE);
        }

        if (sPhone2.equals("") || sPhone2.equals("null")) {
            txtPhone2.setVisibility(View.GONE);
        } else {
            txtPhone2.setVisibility(View.VISIBLE);
        }

        if (sEmail1.equals("") || sEmail1.equals("null")) {
            txtEmail1.setVisibility(View.GONE);
        } else {
            txtEmail1.setVisibility(View.VISIBLE);
        }

        if (sWebSiteLink.equals("") || sWebSiteLink.equals("null")) {
            txtEmail2.setVisibility(View.GONE);
        } else {
            txtEmail2.setVisibility(View.VISIBLE);
        }

        // Remote Image
        sCoverPath = URLString.sServiceUrl + "/" + sCoverPath;
        // Every space in the full URL becomes %20; for example "img/school cover.jpg" becomes base
        // + "/img/school%20cover.jpg". replaceAll takes a regex, but a single space matches
        // itself.
        sCoverPath = sCoverPath.replaceAll(" ", "%20");
        Log.e("sCoverPath", "-" + sCoverPath);
        // The placeholder shows while loading and the error drawable if the load fails; fit scales
        // to the view's bounds and centerCrop fills it, cropping the overflow.
        Picasso.get()
                .load(sCoverPath)
                .centerCrop()
                .fit()
                .error(R.drawable.contact_us_temp)
                .placeholder(R.drawable.contact_us_temp)
                .into(imgSchoolBG);

        // Remote Image
        sLogoPath = URLString.sServiceUrl + "/" + sLogoPath;
        sLogoPath = sLogoPath.replaceAll(" ", "%20");
        Log.e("sLogoPath", "-" + sLogoPath);
        // The logo is loaded without fit or crop, so the ImageView's own scaling applies.
        Picasso.get()
                .load(sLogoPath)
                .error(R.drawable.school_icon_temp)
                .placeholder(R.drawable.school_icon_temp)
                .into(imgSchoolIcon);

        Log.e("sWebSiteLink", "-" + sWebSiteLink);
        // Each listener reads its field at click time; these fields are not reassigned after
        // callSetData ends, so the tapped value is the one shown.
        txtEmail1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickEmail(sEmail1);
            }
        });

        txtEmail2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickWbsite(sWebSiteLink);
            }
        });

        txtPhone1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickCall(sPhone);
            }
        });

        txtPhone2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickCall(sPhone2);
            }
        });
    }

    public void ClickWbsite(String url) {
        if (!url.startsWith("https://") && !url.startsWith("http://")) {
            url = "http://" + url;
        }
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(i);
    }

    public void ClickEmail(String Email) {
        String appname = getApplicationContext().getString(R.string.app_name);
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        // The message/rfc822 type steers the chooser to email apps; EXTRA_EMAIL must be an array,
        // here holding one address, and a failure to start an app is only printed.
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{Email});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "From " + appname + " Android Application");
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
        try {
            startActivity(emailIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void ClickCall(String number) {
        try {
            Intent callIntent = new Intent();
            // ACTION_DIAL opens the dialer with the number filled in and needs no call permission;
            // the number is added after "tel:" as given, without encoding.
            callIntent.setAction(Intent.ACTION_DIAL);
            callIntent.setData(Uri.parse("tel:" + number));
            startActivity(callIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
