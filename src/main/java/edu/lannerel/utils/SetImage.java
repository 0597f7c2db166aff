/*
 * Loads an image into an ImageView with Picasso, either plain or rounded. A placeholder resource
 * is used for empty paths, a local file under URLString.getImageHidePath when that file exists,
 * and otherwise a URL built from URLString.sServiceUrl plus the path.
 */
package edu.lannerel.utils;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;

public class SetImage
{
    public static void setRoundImage(Context Ctx, String ImgPath, ImageView ImgView, int PlaceHolder)
    {
        // ImgPath must not be null, since equals is called on it; the literal text "null" is
        // treated like an empty path.
        if(ImgPath.equals("") || ImgPath.equals("null")){
            // Radius 100 becomes 300 inside RoundedTransformation; fit() waits until the ImageView
            // has a size, and centerCrop fills it.
            Picasso.get().load(PlaceHolder).transform(new RoundedTransformation(100, 0))
                    .centerCrop()
                    .fit()
                    .into(ImgView);
        }else {
            // Prefer a locally stored copy, else load from the server
            File file = new File(URLString.getImageHidePath(Ctx) + ImgPath);
            if (file.exists()){
                setRoundImage(Ctx, file, ImgView);
            } else {
                String URLPath = URLString.sServiceUrl + ImgPath;
                // Only spaces are escaped. Example: "img/my pic.jpg" becomes sServiceUrl +
                // "img/my%20pic.jpg".
                URLPath = URLPath.replaceAll(" ","%20");

                Picasso.get().load(URLPath).transform(new RoundedTransformation(100, 0))
                        .centerCrop()
                        .fit()
                        .into(ImgView);
            }
        }
    }

    public static void setImage(Context Ctx, String ImgPath, ImageView ImgView, int PlaceHolder)
    {
        if(ImgPath.equals("") || ImgPath.equals("null")){
            // Plain variant: no transformation, crop or fit, so Picasso does not resize the image.
            Picasso.get().load(PlaceHolder).into(ImgView);
        }else {
            File file = new File(URLString.getImageHidePath(Ctx) + ImgPath);
            if (file.exists()){
                setImage(Ctx, file, ImgView);
            } else {
                String URLPath = URLString.sServiceUrl + ImgPath;
                URLPath = URLPath.replaceAll(" ","%20");
                Picasso.get().load(URLPath).into(ImgView);
            }
        }


    }

    public static void setRoundImage(Context Ctx, File file, ImageView ImgView)
    {
        Picasso.get().load(file).transform(new RoundedTransformation(100, 0))
                .centerCrop()
                .fit()
                .into(ImgView);
    }

    public static void setImage(Context Ctx, File file, ImageView ImgView)
    {
        Picasso.get().load(file).into(ImgView);
    }

}
