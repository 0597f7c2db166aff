/*
 * Shows a brief message, either as a toast near the top centre of the screen or as a snackbar on
 * the given view, with an integer choosing the duration.
 */
package edu.lannerel.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;

public class ToastMsg {

    /**
     * mLength 1 selects LENGTH_SHORT; any other value, including 0, selects LENGTH_LONG. The toast
     * sits 50 pixels below the top edge.
     */
    public static void mToastMsg(Context context, String mMsg, int mLength){
        if(mLength == 1){
            Toast toast = Toast.makeText(context, mMsg, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 50);
            toast.show();
        } else {
            Toast toast = Toast.makeText(context, mMsg, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 50);
            toast.show();
        }
    }

    /**
     * Uses the same duration rule as mToastMsg: 1 is short and anything else is long.
     */
    public static void mSnakMsg(View view, String mMsg, int mLength){
        // a null action hides the button: "Ok" only closes the message
        View.OnClickListener ok = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };
        if(mLength == 1){
            Snackbar.make(view, mMsg, Snackbar.LENGTH_SHORT)
                    .setAction("Ok", ok).show();
        } else {
            Snackbar.make(view, mMsg, Snackbar.LENGTH_LONG)
                    .setAction("Ok", ok).show();
        }
    }

}
