/*
 * Downloads one server file into a hidden temp folder, copies it into the app's download folder,
 * then opens it in a viewer chosen by file extension. The constructor derives the web URL, temp
 * path and final path from the given path and creates their folders. onCreate either shows Open,
 * when the final file already exists, or starts DownloadAsync. The task resumes a partial temp
 * file with an HTTP Range request and reports rising percentages. On reaching 100 it copies and
 * opens the file and calls onOpen; otherwise it dismisses and calls onCancel. The temp file is
 * deleted at the end of every run that reaches onPostExecute.
 */
package edu.lannerel.concept;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import edu.lannerel.utils.StoregePath2;
import edu.lannerel.utils.ToastMsg;
import edu.lannerel.utils.URLString;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class Downloading_Dialog extends Dialog {
	DownloadAsync downloadAsync;
	public Activity mActivity;
	String FileWebPath = "";
	String sTempFilePath = "";
	String sfileInternalPath = "";
	LinearLayout layProgress;
	CardView crdCancel, crdOpen;
	TextView txtFilePath, txtProgress;

	/**
	 * Receives the outcome: onCancel for a cancel or failure, onOpen with the final path for a
	 * success or an explicit open.
	 */
	private onSelectListener onSelectListener;

	public Downloading_Dialog(Activity a, String Path,
			onSelectListener onSelectListener) {
		super(a, R.style.MYDIALOG);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		mActivity = a;
		this.onSelectListener = onSelectListener;
		// Removes the service URL prefix wherever it occurs, so a full URL and a relative path
		// give the same sPath; for example, sServiceUrl + "/a/b.pdf" becomes "/a/b.pdf".
		String sPath = Path.replace(URLString.sServiceUrl, "");

		FileWebPath = URLString.sServiceUrl + sPath;

		// The temp copy sits under the hidden .Temp folder of the internal root and keeps the same
		// relative path.
		sTempFilePath = URLString.getRootPathInternal(mActivity)
				+ "/ConceptSchool/.Temp" + sPath;

		sfileInternalPath = URLString.getDownload(mActivity) + sPath;

		try {

			// Creates the parent folder of the final path; a path with no '/' makes substring
			// throw, and that is only logged.
			String sDestFilePath = sfileInternalPath;
			sDestFilePath = sDestFilePath.substring(0,
					sDestFilePath.lastIndexOf("/"));
			File Path1 = new File(sDestFilePath);
			if (!Path1.exists()) {
				Path1.mkdirs();
			}
		} catch (Exception e) {
			Log.e("error", "" + e.toString());
		}

		try {

			String sDestFilePath = sTempFilePath;
			sDestFilePath = sDestFilePath.substring(0,
					sDestFilePath.lastIndexOf("/"));
			File Path1 = new File(sDestFilePath);
			if (!Path1.exists()) {
				Path1.mkdirs();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.downloading_dialog);
		layProgress = (LinearLayout) findViewById(R.id.layProgress);
		txtFilePath = (TextView) findViewById(R.id.txtFilePath);
		crdCancel = (CardView) findViewById(R.id.crdCancel);
		crdOpen = (CardView) findViewById(R.id.crdOpen);
		txtProgress = (TextView) findViewById(R.id.txtProgress);

		downloadAsync = new DownloadAsync();

		// If the final file already exists, the download is skipped and the dialog only offers
		// Open.
		File savedFile = new File(sfileInternalPath);

		if (savedFile.exists()) {
			txtFilePath.setText("Saved To: " + sfileInternalPath);
			crdOpen.setVisibility(View.VISIBLE);
			layProgress.setVisibility(View.GONE);
		} else {
			txtFilePath.setText("Save To: " + sfileInternalPath);
			crdOpen.setVisibility(View.GONE);
			layProgress.setVisibility(View.VISIBLE);
			callDownload();
		}

		crdCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancels the task before dismissing, then notifies the listener.
				cancelDialog();
				dismiss();
				Downloading_Dialog.this.onSelectListener.onCancel();
			}
		});

		crdOpen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openFile();
				dismiss();
				Downloading_Dialog.this.onSelectListener.onOpen(sfileInternalPath);
			}
		});

	}

	public void cancelDialog() {
		if (!downloadAsync.isCancelled()) {
			downloadAsync.cancel(true);
		}
	}

	/**
	 * Cancels the task it holds and starts a new one, because an AsyncTask instance can execute
	 * only once; execute() runs tasks one at a time on the default serial executor.
	 */
	public void callDownload() {
		if (!downloadAsync.isCancelled()) {
			downloadAsync.cancel(true);
		}
		downloadAsync = new DownloadAsync();
		downloadAsync.execute();
	}

	public void openFile() {
		try {
			// Installs a fresh VmPolicy with no detections, replacing any current VM policy, so
			// passing a file path to another app is not flagged.
			StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
			StrictMode.setVmPolicy(builder.build());
			// Scans the final file so the media store knows about it, and the callback receives a
			// content Uri for the view intent.
			MediaScannerConnection.scanFile(mActivity,
					new String[] { sfileInternalPath }, null,
					new MediaScannerConnection.OnScanCompletedListener() {
						public void onScanCompleted(String path, Uri uri) {
							try {
								String sfilePath = sfileInternalPath;

								Intent sIntent = new Intent();
								sIntent.setAction(Intent.ACTION_VIEW);
								if (sfilePath.toString().contains(".doc")
										|| sfilePath.toString().contains(
												".docx")) {
									// Word document
									sIntent.setDataAndType(uri,
											"application/msword");
								} else if (sfilePath.toString().contains(".pdf")) {
									// PDF file
									sIntent.setDataAndType(uri,
											"application/pdf");
								} else if (sfilePath.toString().contains(".ppt")
										|| sfilePath.toString().contains(".pptx")) {
									// Powerpoint file
									sIntent.setDataAndType(uri,
											"application/vnd.ms-powerpoint");
								} else if (sfilePath.toString().contains(".xls")
										|| sfilePath.toString().contains(
												".xlsx")) {
									// Excel file
									sIntent.setDataAndType(uri,
											"application/vnd.ms-excel");
								} else if (sfilePath.toString().contains(".zip")
										|| sfilePath.toString()
												.contains(".rar")) {
									// Archive file
									sIntent.setDataAndType(uri,
											"application/x-wav");
								} else if (sfilePath.toString().contains(".rtf")) {
									// RTF file
									sIntent.setDataAndType(uri,
											"application/rtf");
								} else if (sfilePath.toString().contains(".wav")
										|| sfilePath.toString()
												.contains(".mp3")) {
									// Audio file
									sIntent.setDataAndType(uri,
											"audio/x-wav");
								} else if (sfilePath.toString().contains(".gif")) {
									// GIF file
									sIntent.setDataAndType(uri, "image/gif");
								} else if (sfilePath.toString().contains(".jpg")
										|| sfilePath.toString()
												.contains(".jpeg")
										|| sfilePath.toString()
												.contains(".png")) {
									// JPG or PNG file
									sIntent.setDataAndType(uri, "image/jpeg");
								} else if (sfilePath.toString().contains(".txt")) {
									// Text file
									sIntent.setDataAndType(uri, "text/plain");
								} else if (sfilePath.toString().contains(".3gp")
										|| sfilePath.toString()
												.contains(".mpg")
										|| sfilePath.toString().contains(
												".mpeg")
										|| sfilePath.toString().contains(".mpe")
										|| sfilePath.toString().contains(".mp4")
										|| sfilePath.toString()
												.contains(".avi")) {
									// Video files
									sIntent.setDataAndType(uri, "video/*");
								} else {
									sIntent.setDataAndType(uri, "*/*");
								}

								try {
									// Lets the receiving viewer read and write through the Uri.
									sIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
											| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
								} catch (Exception e) {
									e.printStackTrace();
								}

								// If no app handles the intent, the catch below shows a toast
								// asking the user to open the file manually.
								mActivity.startActivity(sIntent);

							} catch (Exception e) {
								ToastMsg.mToastMsg(
										mActivity,
										"!Oops something went wrong, please open file manually",
										2);

							}

						}
					});
		} catch (Exception e) {
			ToastMsg
					.mToastMsg(
							mActivity,
							"!Oops something went wrong, please open file manually",
							2);
		}
	}

	public interface onSelectListener {
		void onCancel();

		void onOpen(String Path);
	}

	private class DownloadAsync extends AsyncTask<String, String, String> {
		/**
		 * The highest percentage shown so far; onPostExecute treats the run as a success only when
		 * this is exactly 100.
		 */
		int DownaloadPercentage = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			txtProgress.setText("Downloading...");
		}

		@Override
		protected String doInBackground(String... params) {
			try {

				URL sUrl = new URL(FileWebPath.replaceAll(" ", "%20"));

				/*
				 * Open a connection to that URL.
				 */
				HttpURLConnection ucon = (HttpURLConnection) sUrl
						.openConnection();

				long downloaded = 0;
				long totalSize = 0;

				// A leftover temp file from an earlier attempt is resumed by requesting bytes from
				// its current length; for example, 4096 bytes on disk sends "Range: bytes=4096-".
				File file = new File(sTempFilePath);
				if (file.exists()) {
					// Resume a partial download from where it stopped.
					ucon.setAllowUserInteraction(true);
					ucon.setRequestProperty("Range", "bytes="
							+ file.length() + "-");
				}

				// Timeouts
				ucon.setConnectTimeout(14000);
				ucon.setReadTimeout(20000);

				// Make connection
				ucon.connect();

				// The start offset comes from Content-Range, so "bytes 4096-9999/10000" gives
				// 4096; if no Content-Range comes back, the old temp file is deleted and writing
				// restarts at 0.
				String range = ucon.getHeaderField("content-range");

				if (range != null) {
					String[] rangeParts = range.substring(6).split("-");
					try {
						downloaded = Long.valueOf(rangeParts[0]);
					} catch (NumberFormatException e) {
						Log.e("Download Error 1", e.toString());
						downloaded = Long.valueOf(rangeParts[0].replaceAll(
								"[^0-9]", ""));
					}
				}

				if (range == null) {
					if (file.exists()) {
						file.delete();
					}
				}

				InputStream is = null;

				if (ucon.getResponseCode() >= 400) {
					// An error status carries no file: the download fails
					return null;
				} else {
					// Get InputStream
					is = ucon.getInputStream();
				}

				// The total is this reply's length plus the offset, for example 5904 + 4096 =
				// 10000. With no length (-1) and offset 0 it is -1, so percent goes negative,
				// never ends the loop early, and onProgressUpdate ignores it.
				totalSize = ucon.getContentLength() + downloaded;

				/*
				 * Read bytes to the Buffer until there is nothing more to read
				 * (-1).
				 */
				BufferedInputStream inBuffer = new BufferedInputStream(is);

				RandomAccessFile f = new RandomAccessFile(file, "rw");
				// Writing starts at the offset, so resumed bytes follow the ones already saved.
				f.seek(downloaded);

				byte[] buffer = new byte[1024];
				int bufferLength = 0;
				int percent = 0;

				while ((bufferLength = inBuffer.read(buffer, 0, 1024)) != -1
						&& percent != 100) {
					// A cancel only stops the download while it is at most 95% done.
					if (isCancelled() && percent <= 95) {
						break;
					}

					downloaded = downloaded + bufferLength;
					f.write(buffer, 0, bufferLength);

					// An integer percentage; for example, 5000 of 10000 bytes gives 50.
					percent = (int) ((downloaded * 100) / totalSize);

					publishProgress("" + percent);
				}
				// no content length (a chunked reply): the file ends with the stream
				if (ucon.getContentLength() < 0 && !isCancelled()) {
					publishProgress("100");
				}
				f.close();
				inBuffer.close();

			} catch (MalformedURLException e) {
				Log.e("Url Error", e.toString());
			} catch (Exception e) {
				Log.e("Download Error 2", e.toString());
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(String... values) {

			int mPer = 0;
			try {
				// An unparsable value becomes 0, which never raises the shown percentage.
				mPer = Integer.parseInt(values[0]);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

			// Only increases are shown, so a repeated or negative value leaves the text unchanged.
			if (mPer > DownaloadPercentage) {
				DownaloadPercentage = mPer;
				txtProgress.setText(DownaloadPercentage + "% Downloading...");
			}

		}

		@Override
		protected void onPostExecute(final String success) {

			// Exactly 100 means success: the temp file is copied to the final path by
			// StoregePath2.copyFormFile, then opened and reported through onOpen.
			if (DownaloadPercentage == 100) {
				txtProgress.setText("100% Downloading...");

				try {
					File tempFile = new File(sTempFilePath);
					// A failed copy is only printed; the dialog still tries to open the final
					// path.
					StoregePath2.copyFormFile(mActivity, tempFile,
							sfileInternalPath);
				} catch (Exception e) {
					try {
						e.printStackTrace();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

				layProgress.setVisibility(View.GONE);
				crdOpen.setVisibility(View.VISIBLE);
				openFile();
				dismiss();
				Downloading_Dialog.this.onSelectListener.onOpen(sfileInternalPath);
			} else {
				// Any other percentage counts as failure: the listener gets onCancel, and a toast
				// is shown unless the task was cancelled.
				dismiss();
				Downloading_Dialog.this.onSelectListener.onCancel();
				if (!isCancelled()) {
					ToastMsg.mToastMsg(mActivity,
							"!Oops something went wrong, please try again.", 1);
				}
			}
			// The temp file is removed after either outcome, so the next run starts with no
			// partial file to resume.
			deleteFiles(sTempFilePath);
		}
	}

	/**
	 * Tries progressively broader deletes: a plain delete, then the canonical path, then
	 * Context.deleteFile by bare name, which looks in the app's private files folder, and finally
	 * deleteOnExit if the file still exists.
	 */
	public void deleteFiles(String path) {
		try {
			File photo = new File(path);
			photo.delete();
			if (photo.exists()) {
				try {
					photo.getCanonicalFile().delete();
					if (photo.exists()) {
						mActivity.deleteFile(photo.getName());
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (photo.exists()) {
				photo.deleteOnExit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
