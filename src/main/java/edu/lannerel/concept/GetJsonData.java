package edu.lannerel.concept;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class GetJsonData {

    // The rows of the array under key in the object json, each row as a map of its values as text;
    // an empty list when json is not such an object
    public static ArrayList<HashMap<String, String>> getData(String json, String key) {
        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        try {
            JSONArray array = new JSONObject(json).getJSONArray(key);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                HashMap<String, String> map = new HashMap<String, String>();
                Iterator<String> keys = object.keys();
                while (keys.hasNext()) {
                    String k = keys.next();
                    map.put(k, object.getString(k));
                }
                list.add(map);
            }
        } catch (Exception e) {
            e.printStackTrace();
            list.clear();
        }
        return list;
    }
}
