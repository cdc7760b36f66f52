/*
 * A single instance becomes the default uncaught-exception handler once init runs. For each crash
 * it logs the thread name and stack trace, writes them to a file if a context is set, and then
 * forwards the exception to the handler it replaced.
 */
package com.belnolia.LoudSpeakerKaraoke.module;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.content.Context;

/**
 * Writes every uncaught exception to crash-<time>.log in the app's files directory, then hands
 * it on to the handler that was the default before init.
 */
public class MKCrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "MKCrashHandler";
	private static MKCrashHandler m_Instance = new MKCrashHandler();
	private Thread.UncaughtExceptionHandler m_DefaultHandler;
	private Context m_Context;

	private MKCrashHandler() {
	}

	public static MKCrashHandler getInstance() {
		return m_Instance;
	}

	public void init(Context context) {
		m_Context = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Without this check, a second init would save this handler as its own default and forward
		// to itself without end.
		if (current != this) {
			m_DefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			pw.println("thread: " + thread.getName());
			ex.printStackTrace(pw);
			pw.flush();
			MyLog.e(TAG, sw.toString());
			// Before init there is no context, so the trace is only logged.
			if (m_Context != null) {
				// The name has one-second resolution, so two crashes in the same second write to
				// the same file and the later overwrites the earlier.
				String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
				FileWriter fw = new FileWriter(new File(m_Context.getFilesDir(), "crash-" + time + ".log"));
				fw.write(sw.toString());
				fw.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Forwarding also happens when writing the log failed.
		if (m_DefaultHandler != null) {
			m_DefaultHandler.uncaughtException(thread, ex);
		}
	}
}
