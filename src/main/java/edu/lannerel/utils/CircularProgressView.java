package edu.lannerel.utils;

import android.content.Context;
import android.util.AttributeSet;

// The app's name for the library's circular progress view (cpv_* attributes apply)
public class CircularProgressView extends com.github.rahatarmanahmed.cpv.CircularProgressView {
    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
