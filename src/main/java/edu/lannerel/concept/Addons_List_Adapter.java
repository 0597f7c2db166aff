/*
 * Binds each add-on row to a recycled view: title, formatted date, an optional video link, an
 * optional attachment with image preview and download, and edit and delete buttons. It keeps the
 * caller's list by reference, so rows the activity removes disappear after notifyDataSetChanged.
 * Every click is sent back by casting the activity to Addons_List, so the adapter works only
 * inside that activity. The edit and delete buttons are shown only when the session is not a
 * student session.
 */
package edu.lannerel.concept;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import edu.lannerel.utils.ConvertDate;
import edu.lannerel.utils.MySession;
import edu.lannerel.utils.URLString;

import java.util.ArrayList;
import java.util.HashMap;

public class Addons_List_Adapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    /**
     * Static, so each new adapter replaces the inflater for all instances.
     */
    private static LayoutInflater inflater = null;
    boolean isTeacher = false;

    public Addons_List_Adapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data = d;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        // Any session not flagged as student counts as teacher here.
        if (MySession.getisStudent(activity))
            isTeacher = false;
        else
            isTeacher = true;
    }

    public int getCount() {
        return data.size();
    }

    /**
     * Returns the position, not the row map.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        MyHolderView holder = null;
        // The holder is stored in the view's tag, so a recycled view skips the findViewById
        // lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.addons_list_adapter, null);
            holder = new MyHolderView(convertView);
            convertView.setTag(holder);
        } else
            holder = (MyHolderView) convertView.getTag();

        final HashMap<String, String> item = data.get(position);

        // Concatenating with "" turns a missing value into the text "null", which the checks below
        // treat as empty.
        String sTitle = "" + item.get(Addons_List.Key_Title);
        final String sVideoLink = "" + item.get(Addons_List.Key_VideoLink);
        final String sAttachment = "" + item.get(Addons_List.Key_Attachment);
        String sCreatedDate = "" + item.get(Addons_List.Key_CreatedDate);


        holder.txtTitle.setText(sTitle);
        holder.txtDate.setText(ConvertDate.yyTOdd2(sCreatedDate));

        // Example: a row with no VideoLink gives "null", so the link view is hidden; any other
        // value is shown and opens through ACTION_VIEW.
        if (sVideoLink.equals("") || sVideoLink.toLowerCase().equals("null"))
            holder.txtYoutube.setVisibility(View.GONE);
        else {
            holder.txtYoutube.setVisibility(View.VISIBLE);
            holder.txtYoutube.setText(sVideoLink);

            // Listeners are set on every bind because a recycled view still holds the previous
            // row's listener.
            holder.txtYoutube.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(item.get(Addons_List.Key_VideoLink))));
                }
            });
        }

        // Empty or "null" attachments hide both the preview and the download area.
        if (sAttachment.equals("") || sAttachment.toLowerCase().equals("null")) {
            holder.img.setVisibility(View.GONE);
            holder.layDownload.setVisibility(View.GONE);
        } else {
            holder.layDownload.setVisibility(View.VISIBLE);
            holder.layDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Addons_List) activity).callDownload(sAttachment);
                }
            });

            // Spaces become %20; for example an attachment "docs/my pic.jpg" becomes sServiceUrl +
            // "docs/my%20pic.jpg".
            String sImg = (URLString.sServiceUrl + sAttachment).replaceAll(" ", "%20");
            // A preview shows only when the URL contains .png, .jpg or .jpeg anywhere, in any
            // case; other files get only the download area.
            if (sImg.toLowerCase().contains(".png") || sImg.toLowerCase().contains(".jpg") || sImg.toLowerCase().contains(".jpeg")){
                holder.img.setVisibility(View.VISIBLE);

                // temp_image is shown while loading and stays if the load fails.
                Picasso.get().load(sImg)
                        .error(R.drawable.temp_image)
                        .placeholder(R.drawable.temp_image)
                        .into(holder.img);

                holder.img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((Addons_List) activity).callZoom(item);
                    }
                });
            }else{
                holder.img.setVisibility(View.GONE);
            }
        }

        // Listeners are always set; for student sessions the buttons are hidden by the holder.
        holder.imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Addons_List) activity).callDelete(position);
            }
        });

        holder.imgEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Addons_List) activity).callEdit(position);
            }
        });


        return convertView;
    }


    class MyHolderView {
        TextView txtTitle, txtDate, txtYoutube;
        LinearLayout layDownload;
        ImageView img, imgEdit, imgDelete;

        MyHolderView(View view) {
            txtTitle = (TextView) view.findViewById(R.id.txtTitle);
            txtYoutube = (TextView) view.findViewById(R.id.txtYoutube);
            layDownload = (LinearLayout) view.findViewById(R.id.layDownload);
            txtDate = (TextView) view.findViewById(R.id.txtDate);
            img = (ImageView) view.findViewById(R.id.img);
            imgEdit = (ImageView) view.findViewById(R.id.imgEdit);
            imgDelete = (ImageView) view.findViewById(R.id.imgDelete);

            // Visibility is fixed once per inflated view, using the isTeacher value set in the
            // constructor.
            if (isTeacher) {
                imgEdit.setVisibility(View.VISIBLE);
                imgDelete.setVisibility(View.VISIBLE);
            } else {
                imgEdit.setVisibility(View.GONE);
                imgDelete.setVisibility(View.GONE);
            }
        }
    }
}
