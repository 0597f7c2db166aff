/*
 * Builds a three-level expandable list of boards, their mediums and their standards for
 * Board_Standard_Activity. The outer adapter gives each board one child row: a new
 * SecondLevelListView whose Medium_Adapter covers that board's mediums from Medium_Map. The inner
 * adapter finds each medium's standards in Standard_Map by its BoardId and MediumId. Tapping a
 * standard passes that standard's map to the activity's select method, so the activity must be a
 * Board_Standard_Activity. The three collections are kept by reference, not copied.
 */
package edu.lannerel.threelevel;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import edu.lannerel.concept.Board_Standard_Activity;
import edu.lannerel.concept.R;

import java.util.ArrayList;
import java.util.HashMap;

// Board > Medium > Standard. A board's one child is a nested list of its mediums (Medium_Map, by BoardId),
// each medium's children are its standards (Standard_Map, by BoardId_MediumId). A standard's tap selects it.
public class Board_Main_Adapter extends BaseExpandableListAdapter {

    Activity activity;
    ArrayList<HashMap<String, String>> Board_Array;
    /**
     * Mediums are keyed by a board's BoardId value.
     */
    HashMap<String, ArrayList<HashMap<String, String>>> Medium_Map;
    /**
     * Standards are keyed by BoardId + "_" + MediumId; for example, board "3" and medium "1" give
     * "3_1".
     */
    HashMap<String, ArrayList<HashMap<String, String>>> Standard_Map;

    public Board_Main_Adapter(Activity activity, ArrayList<HashMap<String, String>> Board_Array,
                              HashMap<String, ArrayList<HashMap<String, String>>> Medium_Map,
                              HashMap<String, ArrayList<HashMap<String, String>>> Standard_Map) {
        this.activity = activity;
        this.Board_Array = Board_Array;
        this.Medium_Map = Medium_Map;
        this.Standard_Map = Standard_Map;
    }

    @Override
    public int getGroupCount() {
        return Board_Array.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each board has exactly one child, the nested list that holds all of its mediums.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return Board_Array.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // childPosition is not used; HashMap.get returns null when the board has no entry in
        // Medium_Map.
        return Medium_Map.get(Board_Array.get(groupPosition).get(Board_Standard_Activity.Key_BoardId));
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, so they shift whenever the lists change.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.board_group, parent, false);
        }
        TextView txtBoardName = (TextView) convertView.findViewById(R.id.txtBoardName);
        txtBoardName.setText(Board_Array.get(groupPosition).get(Board_Standard_Activity.Key_BoardName));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // A new nested list is built on each call and convertView is not reused, so which mediums
        // are expanded is not kept when the row is rebuilt.
        SecondLevelListView listView = new SecondLevelListView(activity);
        listView.setAdapter(new Medium_Adapter((ArrayList<HashMap<String, String>>) getChild(groupPosition, childPosition)));
        return listView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    // shows all its rows inside the board's row
    static class SecondLevelListView extends ExpandableListView {

        public SecondLevelListView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can carry. With AT_MOST the
            // nested list measures to the full height of its rows, so it does not scroll itself
            // and the board row grows to fit it.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
        }
    }

    /**
     * An inner, non-static class, so it can read the outer adapter's activity and Standard_Map.
     */
    class Medium_Adapter extends BaseExpandableListAdapter {

        ArrayList<HashMap<String, String>> Medium_Array;

        Medium_Adapter(ArrayList<HashMap<String, String>> Medium_Array) {
            this.Medium_Array = Medium_Array;
        }

        ArrayList<HashMap<String, String>> getStandards(int groupPosition) {
            HashMap<String, String> map = Medium_Array.get(groupPosition);
            // The key is built from the medium row's own BoardId and MediumId, so every medium map
            // must carry both.
            return Standard_Map.get(map.get(Board_Standard_Activity.Key_BoardId) + "_" + map.get(Board_Standard_Activity.Key_MediumId));
        }

        @Override
        public int getGroupCount() {
            return Medium_Array.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Standard_Map must hold a list for every medium, because its size is taken directly.
            return getStandards(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return Medium_Array.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return getStandards(groupPosition).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.board_medium, parent, false);
            }
            TextView txtMediumName = (TextView) convertView.findViewById(R.id.txtMediumName);
            txtMediumName.setText(Medium_Array.get(groupPosition).get(Board_Standard_Activity.Key_MediumName));
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.board_standard, parent, false);
            }
            // The map is final so the click listener captures this row's standard. The listener is
            // set again on each bind, so a recycled view selects its new standard.
            final HashMap<String, String> map = getStandards(groupPosition).get(childPosition);
            TextView txtStandardName = (TextView) convertView.findViewById(R.id.txtStandardName);
            txtStandardName.setText(map.get(Board_Standard_Activity.Key_StandardName));
            // The cast inside requires the adapter's activity to be a Board_Standard_Activity.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((Board_Standard_Activity) activity).select(map);
                }
            });
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }
}
