/*
 * Saves a Bitmap as a file under URLString.getImageHidePath, creating any missing folders, and
 * returns whether the write succeeded. The file name may contain subfolders, and its extension
 * decides between PNG and JPEG.
 */
package edu.lannerel.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class StoreImageFromBitmap1
{

	
	public static boolean storeImage(Context Ctx, Bitmap imageData, String filename)
	{
		FileOutputStream fileOutputStream = null;
		String strFile=URLString.getImageHidePath(Ctx) + filename;
		
		// Splits the full path at its last "/": for "gallery/a.png" the folder is the base path
		// plus "gallery" and the name is "a.png".
		String strFolder = strFile.substring(0, strFile.lastIndexOf("/"));
		filename = strFile.substring(strFile.lastIndexOf("/") + 1, strFile.length());
		// The extension keeps its dot and is compared case-sensitively, so "a.PNG" and "a" are
		// both written as JPEG.
		String fileExt = filename.contains(".") ? filename.substring(filename.lastIndexOf("."), filename.length()) : "";
		
		File mFolder = new File(strFolder);
		if (!mFolder.exists())
		{
			mFolder.mkdirs();
		}
		
		try
		{
			String strGPSFile= mFolder.toString() + "/" + filename;
			
			fileOutputStream = new FileOutputStream(strGPSFile);
			BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream);
			// PNG keeps its format, everything else is saved as JPEG
			if (!fileExt.equals(".png"))
			{
				imageData.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			} else {
				// Quality 100 only matters for JPEG, since PNG is lossless.
				imageData.compress(Bitmap.CompressFormat.PNG, 100, bos);
			}
			bos.flush();
			bos.close();
			// The finally block still runs after this return and closes the underlying stream.
			return true;
		} catch (FileNotFoundException e) {
			Log.e("Error", e.toString());
			return false;
		} catch (IOException e) {
			Log.e("Error", e.toString());
			return false;
		} finally {
			try {
				if (fileOutputStream != null) fileOutputStream.close();
			} catch (IOException e) {
				Log.e("Error", e.toString());
			}
		}
	}
}
