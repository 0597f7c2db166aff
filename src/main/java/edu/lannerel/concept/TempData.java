/*
 * Plain static fields holding values shared across the app for as long as the process lives; each
 * starts empty, zero or "0", and any class can read or replace it.
 */
package edu.lannerel.concept;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;

public class TempData {
	
	
	/**
	 * Temp_Calander appends itself here each time its onCreate runs.
	 */
	public static ArrayList<Activity> Activity_Array = new ArrayList<Activity>();
	
	public static HashMap<String, String> SubjectMap = new HashMap<String, String>();
	public static HashMap<String, String> ChapterMap = new HashMap<String, String>();
	public static HashMap<String, String> TopicMap = new HashMap<String, String>();
	
	public static ArrayList<HashMap<String, String>> Chapter_Selected_Array = new ArrayList<HashMap<String, String>>();
	
	public static String TDownloadPer = "0";

	public static HashMap<String, String> Result_Map = new HashMap<String, String>();
	
	public static int PlayerDuration = 0;
	public static String PlayerVideoPath = "";
	
	
	public static String SubjectID = "";
	public static String SubjectName = "";
	public static String SubjectLanType = "";

}
