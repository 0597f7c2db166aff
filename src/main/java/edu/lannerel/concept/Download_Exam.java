/*
 * Downloads one subject's exam database to the path URLString gives for its SID, while a progress
 * dialog that cannot be dismissed shows the percentage. onCreate reads the source URL and SID from
 * the intent and starts DownloadExamDBAsync through callDownloadExam. The task's background step
 * deletes any old copy, creates the folder, streams the reply into a RandomAccessFile and
 * publishes percent strings, which onProgressUpdate shows. onPostExecute judges success only by
 * whether the file exists, shows a toast, then moves to Home and finishes this screen. onDestroy
 * cancels the task when the activity goes away.
 */
package edu.lannerel.concept;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import edu.lannerel.utils.ConnectionDetector;
import edu.lannerel.utils.MyAsync;
import edu.lannerel.utils.MyIntent;
import edu.lannerel.utils.SetStatusBar;
import edu.lannerel.utils.ToastMsg;
import edu.lannerel.utils.URLString;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class Download_Exam extends AppCompatActivity {

	/**
	 * Source URL from the "DBPATH" extra; if it is empty or contains "path not set" in any letter
	 * case, the task downloads nothing.
	 */
	String DBFileURL = "";
	ConnectionDetector cn;
	DownloadExamDBAsync downloadExamDBAsync;
	/**
	 * Subject id from the "SID" extra, used to build the local database path.
	 */
	String SID = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_db);
		SetStatusBar.set(Download_Exam.this, R.color.colorPrimaryDark);
		Window window = this.getWindow();
		try {
			window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		} catch (Exception e) {
			e.printStackTrace();
		}

		DBFileURL = getIntent().getStringExtra("DBPATH");
		SID = getIntent().getStringExtra("SID");

		// Adds this activity to the shared list held by TempData.
		TempData.Activity_Array.add(this);

		cn = new ConnectionDetector(getApplicationContext());
		// A placeholder task, so callDownloadExam and onDestroy have an instance to check;
		// callDownloadExam replaces it before anything runs.
		downloadExamDBAsync = new DownloadExamDBAsync();
		callDownloadExam();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// cancel(true) also asks to interrupt the background thread; a task that is already
		// cancelled is left alone.
		if (!downloadExamDBAsync.isCancelled()) {
			downloadExamDBAsync.cancel(true);
		}
	}

	/**
	 * Cancels the task it holds and builds a fresh one, because an AsyncTask instance can run only
	 * once, then passes it to MyAsync.callAsync2.
	 */
	public void callDownloadExam() {
		if (!downloadExamDBAsync.isCancelled()) {
			downloadExamDBAsync.cancel(true);
		}
		downloadExamDBAsync = new DownloadExamDBAsync();
		MyAsync.callAsync2(downloadExamDBAsync);
	}

	private class DownloadExamDBAsync extends AsyncTask<String, String, String> {

		/**
		 * Created in onPreExecute and dismissed in onPostExecute; back and outside touches cannot
		 * close it, so the user waits on this screen.
		 */
		ProgressDialog pd;
		URL urlExam;
		int download = 0;
		/**
		 * Local target path; it stays empty when the URL guard skips the download.
		 */
		String FileNameExam = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(Download_Exam.this);
			pd.setTitle("Please Do Not Close App While Updating.");
			pd.setMessage("MCQ Updating...");
			pd.setCancelable(false);
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		}

		@Override
		protected String doInBackground(String... params) {
			if (!DBFileURL.equals("")
					&& !(DBFileURL.toLowerCase().contains("path not set"))) {
				try {
					// Spaces are encoded as %20. On a malformed URL, urlExam stays null, so the
					// later openConnection throws and the catch below deletes the file and reports
					// failure.
					urlExam = new URL(DBFileURL.replaceAll(" ", "%20"));
					Log.e("Url", "-" + urlExam);
				} catch (MalformedURLException e) {
					Log.e("Url Error", e.toString());
				}

				// Any earlier copy is removed first, so a file found in onPostExecute comes from
				// this run.
				FileNameExam = URLString.getSubjectExamDBPath(
						getApplicationContext(), SID);
				try {
					File file = new File(FileNameExam);
					if (file.exists())
						file.delete();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					String sDestFilePath = FileNameExam;
					// The parent folder is the path up to the last '/'; with no '/', substring
					// throws and the catch only logs it.
					sDestFilePath = sDestFilePath.substring(0,
							sDestFilePath.lastIndexOf("/"));
					File Path = new File(sDestFilePath);
					if (!Path.exists()) {
						Path.mkdirs();
					}
				} catch (Exception e) {
					Log.e("File Error", e.toString());
				}

				// Without a connection nothing is written, and because the old file was already
				// deleted, onPostExecute reports failure.
				if (cn.isConnectingToInternet()) {

					Log.e("FileNameExam", "" + FileNameExam);
					Log.e("URLExam", "" + urlExam);
					try {
						/*
						 * Open a connection to that URL.
						 */
						HttpURLConnection ucon = (HttpURLConnection) urlExam
								.openConnection();

						long downloaded = 0;
						long totalSize;

						File file = new File(FileNameExam);
						if (file.exists()) {
							file.delete();
						}

						// Disable caches
						ucon.setUseCaches(false);
						ucon.setDefaultUseCaches(false);

						// Timeouts
						ucon.setConnectTimeout(14000);
						ucon.setReadTimeout(20000);

						// Make connection
						ucon.connect();

						// A Content-Range such as "bytes 500-999/1000" becomes "500-999/1000"
						// after substring(6), giving a start offset of 500; a non-numeric start is
						// parsed again from its digits only.
						String range = ucon.getHeaderField("content-range");

						if (range != null) {
							String[] rangeParts = range.substring(6)
									.split("-");
							try {
								downloaded = Long.valueOf(rangeParts[0]);
							} catch (NumberFormatException e) {
								Log.e("Download Error 1", e.toString());
								downloaded = Long.valueOf(rangeParts[0]
										.replaceAll("[^0-9]", ""));
							}
						}

						// With no range, downloaded stays 0 and any existing file is cleared, so
						// writing starts fresh.
						if (range == null) {
							if (file.exists()) {
								file.delete();
							}
						}

						InputStream is = null;

						if (ucon.getResponseCode() >= 400) {
							// An error page is no database: nothing is stored
							ucon.disconnect();
							return null;
						} else {
							// Get InputStream
							is = ucon.getInputStream();
						}

						// The total is the length of this reply plus the offset, for example 1500
						// + 500 = 2000.
						totalSize = ucon.getContentLength() + downloaded;

						/*
						 * Read bytes to the Buffer until there is nothing
						 * more to read(-1).
						 */
						BufferedInputStream inBuffer = new BufferedInputStream(
								is);

						RandomAccessFile f = new RandomAccessFile(file, "rw");
						// Writing begins at the offset, so the new bytes follow any bytes already
						// in the file.
						f.seek(downloaded);

						byte[] buffer = new byte[1024];
						int bufferLength = 0;
						int percent = 0;

						// The loop ends at end of stream or once percent reaches 100; with
						// totalSize 2048, the first 1024-byte read gives 50 and the second gives
						// 100.
						while ((bufferLength = inBuffer.read(buffer, 0, 1024)) != -1
								&& percent != 100) {
							downloaded += bufferLength;
							f.write(buffer, 0, bufferLength);
							percent = (int) ((downloaded * 100) / totalSize);
							publishProgress("" + percent);
						}
						f.close();
						inBuffer.close();

					} catch (Exception e) {
						Log.e("Download Error 2", e.toString());
						new File(FileNameExam).delete();
						return null;
					}

				}

			}

			return null;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			try {
				// A non-numeric value is shown as 0%.
				download = Integer.parseInt(values[0]);
			} catch (NumberFormatException e) {
				download = 0;
				e.printStackTrace();
			}
			pd.setMessage(download + "% MCQ Updating...");
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (pd.isShowing()) {
					pd.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Success is judged only by whether the file exists, not by its size or content.
			File examFile = new File(FileNameExam);
			boolean isExists = false;
			try {
				isExists = examFile.exists();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (isExists) {
				ToastMsg.mToastMsg(getApplicationContext(),
						"MCQ Data Update Successfully",
						1);
			} else {
				ToastMsg.mToastMsg(getApplicationContext(),
						"!Oops Something Went Wrong Please Try again.", 1);
			}

			// Whatever the outcome, goes to Home with no transition animation and finishes this
			// screen.
			try {
				MyIntent.Goto(Download_Exam.this, Home.class);
				finish();
				overridePendingTransition(0, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
}
