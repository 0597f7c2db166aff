/*
 * Keeps a persistent list of video download entries in the private SharedPreferences file
 * "Download", stored under the key "Download" as JSON text of the form {"ECOUNT": [{VideoPath,
 * TopicName, LanType}, ...]}. Every method reopens the preferences, reads that string and parses
 * it into a list of maps. The writers then rebuild the whole JSON text by string concatenation and
 * commit it synchronously. addVideo appends at the end, removeVideo(Context) drops the first entry
 * and removeVideo(Context, String) drops entries by path, while getArray only reads.
 */
package edu.lannerel.concept;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TempDownload {

	/**
	 * Reassigned from the given Context on every call, so it holds whichever preferences object
	 * the last call opened.
	 */
	public static SharedPreferences sharedpreferences_Download;

    public static final String PREFERENCES_Download = "Download";
    /**
     * Same text as the file name, but used as the key inside that file under which the whole JSON
     * string is kept.
     */
    public static final String Share_Download = "Download";

    public static final String Key_VideoPath = "VideoPath";
    public static final String Key_TopicName = "TopicName";
    public static final String Key_LanType = "LanType";
    public static final String Key_Per = "Per";
	
	
	/**
	 * Appends one entry for videoPath and topicname with an empty LanType; existing entries keep
	 * their order and no duplicate check is made, so adding the same path twice stores two
	 * entries.
	 */
	public static void addVideo(Context context,String videoPath,String topicname){
		
		sharedpreferences_Download = context.getSharedPreferences(PREFERENCES_Download, Context.MODE_PRIVATE);

		// Stays empty when nothing is stored yet; new JSONObject("") then throws, the catch
		// swallows it and the list starts empty.
		String ECount = "";
		if (sharedpreferences_Download.contains(Share_Download)) {
			ECount = sharedpreferences_Download.getString(Share_Download, "");
		}

		ArrayList<HashMap<String, String>> Array = new ArrayList<HashMap<String, String>>();

		try {

			JSONObject jsonObject = new JSONObject(ECount);
			if (jsonObject.has("ECOUNT")) {
				JSONArray jsonArray = jsonObject.getJSONArray("ECOUNT");
				// Each entry must have all three keys; if one lacks a key, getString throws, the
				// loop stops, and only the entries read before it are kept and written back.
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject c = jsonArray.getJSONObject(i);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put(Key_TopicName, c.getString(Key_TopicName));
					map.put(Key_VideoPath, c.getString(Key_VideoPath));
					map.put(Key_LanType, c.getString(Key_LanType));
					Array.add(map);
				}
			}
		} catch (Exception e) {
		}

		String Data = "";
		for (int k = 0; k < Array.size(); k++) {
			if (k == 0) {
				// JSONObject.quote escapes each value so the hand-built text stays valid JSON;
				// every entry after the first is prefixed with a comma.
				Data = "{\"" + Key_VideoPath + "\":" + JSONObject.quote(Array.get(k).get(Key_VideoPath)) + ","
						+ "\"" + Key_TopicName + "\":" + JSONObject.quote(Array.get(k).get(Key_TopicName)) + ","
						+ "\"" + Key_LanType + "\":" + JSONObject.quote(Array.get(k).get(Key_LanType)) + "}";
			} else {
				Data += ",{\"" + Key_VideoPath + "\":" + JSONObject.quote(Array.get(k).get(Key_VideoPath)) + ","
						+ "\"" + Key_TopicName + "\":" + JSONObject.quote(Array.get(k).get(Key_TopicName)) + ","
						+ "\"" + Key_LanType + "\":" + JSONObject.quote(Array.get(k).get(Key_LanType)) + "}";
			}
		}

		// Empty Data means there were no prior entries, so the new entry is written without a
		// leading comma; with two stored entries Data is "{…},{…}" and the new entry becomes the
		// third.
		if (Data.equals("")) {
			Data = "{\"" + Key_VideoPath + "\":" + JSONObject.quote(videoPath) + ","
					+ "\"" + Key_TopicName + "\":" + JSONObject.quote(topicname) + ","
					+ "\"" + Key_LanType + "\":\"\"}";
		} else {
			Data += ",{\"" + Key_VideoPath + "\":" + JSONObject.quote(videoPath) + ","
					+ "\"" + Key_TopicName + "\":" + JSONObject.quote(topicname) + ","
					+ "\"" + Key_LanType + "\":\"\"}";
		}

		String ECOUNT = "{\"ECOUNT\": [" + Data + "]}";
		SharedPreferences.Editor editor = sharedpreferences_Download.edit();
		editor.putString(Share_Download, ECOUNT);
		// commit writes synchronously, so a getArray call right afterwards already sees the
		// change.
		editor.commit();
		
	}
	/**
	 * Returns the stored entries in order, each with Per added; an empty or unparsable store gives
	 * an empty list, never null.
	 */
	public static ArrayList<HashMap<String, String>> getArray(Context context) {

		ArrayList<HashMap<String, String>> Array = new ArrayList<HashMap<String, String>>();
		
		sharedpreferences_Download = context.getSharedPreferences(PREFERENCES_Download, Context.MODE_PRIVATE);

		String ECount = "";
		if (sharedpreferences_Download.contains(Share_Download)) {
			ECount = sharedpreferences_Download.getString(Share_Download, "");
		}

		try {

			JSONObject jsonObject = new JSONObject(ECount);
			if (jsonObject.has("ECOUNT")) {
				JSONArray jsonArray = jsonObject.getJSONArray("ECOUNT");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject c = jsonArray.getJSONObject(i);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put(Key_TopicName, c.getString(Key_TopicName));
					map.put(Key_VideoPath, c.getString(Key_VideoPath));
					map.put(Key_LanType, c.getString(Key_LanType));
					// Per is not part of the stored JSON, so every read starts it at "0".
					map.put(Key_Per, "0");
					Array.add(map);
				}
			}
		} catch (Exception e) {
		}
		
		return Array;
	
	}
	/**
	 * Removes only the entry at index 0 and rewrites the rest; with zero or one stored entries the
	 * result is {"ECOUNT": []}.
	 */
	public static void removeVideo(Context context) {
		
		sharedpreferences_Download = context.getSharedPreferences(PREFERENCES_Download, Context.MODE_PRIVATE);

		String ECount = "";
		if (sharedpreferences_Download.contains(Share_Download)) {
			ECount = sharedpreferences_Download.getString(Share_Download, "");
		}

		ArrayList<HashMap<String, String>> Array = new ArrayList<HashMap<String, String>>();

		try {

			JSONObject jsonObject = new JSONObject(ECount);
			if (jsonObject.has("ECOUNT")) {
				JSONArray jsonArray = jsonObject.getJSONArray("ECOUNT");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject c = jsonArray.getJSONObject(i);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put(Key_TopicName, c.getString(Key_TopicName));
					map.put(Key_VideoPath, c.getString(Key_VideoPath));
					map.put(Key_LanType, c.getString(Key_LanType));
					Array.add(map);
				}
			}
		} catch (Exception e) {
		}

		// The first entry is dropped
		String Data = "";
		for (int k = 0; k < Array.size(); k++) {
			// Index 0 is skipped, index 1 opens Data without a comma, and later indices append
			// with one; stored entries A, B, C are saved back as [B, C].
			if(k==0){
			}else if(k==1){
				Data = "{\"" + Key_VideoPath + "\":" + JSONObject.quote(Array.get(k).get(Key_VideoPath)) + ","
						+ "\"" + Key_TopicName + "\":" + JSONObject.quote(Array.get(k).get(Key_TopicName)) + ","
						+ "\"" + Key_LanType + "\":" + JSONObject.quote(Array.get(k).get(Key_LanType)) + "}";
			}else{
				Data += ",{\"" + Key_VideoPath + "\":" + JSONObject.quote(Array.get(k).get(Key_VideoPath)) + ","
						+ "\"" + Key_TopicName + "\":" + JSONObject.quote(Array.get(k).get(Key_TopicName)) + ","
						+ "\"" + Key_LanType + "\":" + JSONObject.quote(Array.get(k).get(Key_LanType)) + "}";
			}
			
			
		}

		

		String ECOUNT = "{\"ECOUNT\": [" + Data + "]}";
		SharedPreferences.Editor editor = sharedpreferences_Download.edit();
		editor.putString(Share_Download, ECOUNT);
		editor.commit();
		
	}

	/**
	 * Removes every entry whose VideoPath equals videoPath exactly and keeps the others in order;
	 * if none match, the same list is written back unchanged.
	 */
	public static void removeVideo(Context context,String videoPath) {
		

		sharedpreferences_Download = context.getSharedPreferences(PREFERENCES_Download, Context.MODE_PRIVATE);

		String ECount = "";
		if (sharedpreferences_Download.contains(Share_Download)) {
			ECount = sharedpreferences_Download.getString(Share_Download, "");
		}

		ArrayList<HashMap<String, String>> Array = new ArrayList<HashMap<String, String>>();

		try {

			JSONObject jsonObject = new JSONObject(ECount);
			if (jsonObject.has("ECOUNT")) {
				JSONArray jsonArray = jsonObject.getJSONArray("ECOUNT");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject c = jsonArray.getJSONObject(i);
					
					// Matching entries are simply not copied; a null videoPath never equals a
					// string, so nothing is removed then.
					if((""+c.getString(Key_VideoPath)).equals(videoPath)){
						
					}else{
						
						HashMap<String, String> map = new HashMap<String, String>();
						map.put(Key_TopicName, c.getString(Key_TopicName));
						map.put(Key_VideoPath, c.getString(Key_VideoPath));
						map.put(Key_LanType, c.getString(Key_LanType));
						Array.add(map);
						
					}
					
				}
			}
		} catch (Exception e) {
		}

		String Data = "";
		for (int k = 0; k < Array.size(); k++) {
			if(k==0){
				Data = "{\"" + Key_VideoPath + "\":" + JSONObject.quote(Array.get(k).get(Key_VideoPath)) + ","
						+ "\"" + Key_TopicName + "\":" + JSONObject.quote(Array.get(k).get(Key_TopicName)) + ","
						+ "\"" + Key_LanType + "\":" + JSONObject.quote(Array.get(k).get(Key_LanType)) + "}";
			}else{
				Data += ",{\"" + Key_VideoPath + "\":" + JSONObject.quote(Array.get(k).get(Key_VideoPath)) + ","
						+ "\"" + Key_TopicName + "\":" + JSONObject.quote(Array.get(k).get(Key_TopicName)) + ","
						+ "\"" + Key_LanType + "\":" + JSONObject.quote(Array.get(k).get(Key_LanType)) + "}";
			}
			
			
		}

		

		String ECOUNT = "{\"ECOUNT\": [" + Data + "]}";
		SharedPreferences.Editor editor = sharedpreferences_Download.edit();
		editor.putString(Share_Download, ECOUNT);
		editor.commit();
		
	}
	
}
