/*
 * Wraps a column name and value into a JSON object string with keys "ColumnName" and "ColumnData",
 * returning "" if building it throws.
 */
package edu.lannerel.utils;

import org.json.JSONObject;

public class OB
{
	public static String SetData(String ColumnName, String ColumnData)
	{
		JSONObject json = new JSONObject();
		String res="";
		try {
			json.put("ColumnName", ColumnName);
			json.put("ColumnData", ColumnData);
			res=json.toString();
		} catch (Exception e) {
			
		}
		return res;
	}
}
