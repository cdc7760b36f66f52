/*
 * Downloads one fixed HTTP file in an AsyncTask, writing it to the file that the UploadProgressBar
 * supplies and showing percent progress on that bar. Each button click resets the shared state
 * flag and starts a new task. onStop sets the flag to PAUSE, and the background loop checks it
 * after every chunk and stops when it sees PAUSE.
 */
package com.belnolia.LoudSpeakerKaraoke;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.belnolia.LoudSpeakerKaraoke.customview.dzh.UploadProgressBar;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ActivityTest extends Activity {

	protected static final String TAG = "ActivityTest";
	private final int INIT = 1;
	private final int PAUSE = 2;
	private UploadProgressBar progressBar;
	private Button button;
	/**
	 * Shared between the UI thread and every running download task. It is reset to INIT on each
	 * click and set to PAUSE by onStop.
	 */
	private int state = INIT;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actiity_dock);
		initViews();
	}

	private void initViews() {
		progressBar = (UploadProgressBar) findViewById(R.id.progressBar);
		button = (Button) findViewById(R.id.load);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reset before starting, so a stop that happened earlier does not end the new
				// download at its first chunk.
				state = INIT;
				new DownloadFileAsync().execute();
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
		pauseDownload();
	}

	public void pauseDownload() {
		state = PAUSE;
	}

	class DownloadFileAsync extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected String doInBackground(String... aurl) {
			int count;
			HttpURLConnection connection = null;
			InputStream input = null;
			FileOutputStream fos = null;
			try {
				URL url = new URL(
						"http://down.360safe.com/yunpan/360wangpan_setup_6.0.1.1060.exe");
				connection = (HttpURLConnection) url
						.openConnection();
				connection.setRequestMethod("GET");
				connection.setRequestProperty("Charset", "UTF-8");
				connection.connect();
				// getContentLength gives -1 when the server sends no length, and then no progress
				// is published at all.
				int lenghtOfFile = connection.getContentLength();
				fos = new FileOutputStream(
						progressBar.getWritedFile());
				input = connection.getInputStream();
				Log.i(TAG, "lenghtOfFile：" + lenghtOfFile);
				byte data[] = new byte[1024];
				long total = 0;
				// Reads up to 1024 bytes per pass until read returns -1. The pause check comes
				// before the write, so the chunk read just then is discarded. Progress uses the
				// long total to avoid int overflow: 512000 of 1024000 bytes gives 50.
				while ((count = input.read(data)) > 0) {
					total += count;
					if (state == PAUSE) {
						fos.close();
						// The finally block still runs after this return, closing the stream again
						// and releasing the input and the connection.
						return null;
					}
					if (lenghtOfFile > 0) {
						publishProgress("" + (int) ((total * 100) / lenghtOfFile));
					}
					fos.write(data, 0, count);
				}
				fos.close();
			} catch (Exception e) {
				// Failures are only printed, and any bytes already written stay in the file.
				e.printStackTrace();
			} finally {
				if (input != null) {
					try {
						input.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (fos != null) {
					try {
						fos.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (connection != null) {
					connection.disconnect();
				}
			}
			return null;
		}

		protected void onProgressUpdate(String... progress) {
			super.onProgressUpdate(progress);
			Log.i(TAG, "onProgressUpdate：" + progress[0]);
			// Runs on the UI thread and turns the published percentage string back into an int for
			// the bar.
			progressBar.setProgress(Integer.parseInt(progress[0]));
		}

		@Override
		protected void onPostExecute(String unused) {
		}
	}
}
