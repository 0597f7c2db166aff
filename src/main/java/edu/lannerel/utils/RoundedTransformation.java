/*
 * A Picasso transformation that redraws a bitmap into a new one of the same size. The image is
 * drawn as a rounded rectangle inset by margin on every side, with corners of the given radius.
 */
package edu.lannerel.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

public class RoundedTransformation implements Transformation
{
    /**
     * Corner radius in pixels, used as both the x and y radius in drawRoundRect.
     */
    private final int radius;
    private final int margin;

    public RoundedTransformation(final int radius, final int margin) {
        // A radius of 100 is widened to 300
        if(radius == 100)
        {
            this.radius = 300;
        }
        else
        {
            this.radius = radius;
        }
        this.margin = margin;
    }

    @Override
    public Bitmap transform(final Bitmap source)
    {
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(
                new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        // The output is the same size as the source; pixels in the margin and outside the rounded
        // corners stay transparent in ARGB_8888.
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        canvas.drawRoundRect(
                new RectF(margin, margin, source.getWidth() - margin, source.getHeight() - margin),
                radius, radius, paint);

        // Picasso expects a transformation that returns a different bitmap to recycle the source
        // itself.
        if (source != output) {
            source.recycle();
        }

        return output;
    }

    /**
     * Cache key for Picasso; it does not include radius or margin.
     */
    @Override
    public String key() {
        return "rounded";
    }
}
