package com.belnolia.LoudSpeakerKaraoke.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileUtil {

	/** The whole file as UTF-8 text. */
	public static String m_ReadInstallationFile(File file) throws IOException {
		RandomAccessFile f = new RandomAccessFile(file, "r");
		try {
			byte[] bytes = new byte[(int) f.length()];
			f.readFully(bytes);
			return new String(bytes, "UTF-8");
		} finally {
			f.close();
		}
	}

	/** Replaces the file's content with the text (UTF-8). */
	public static void m_WriteInstallationFile(File file, String content) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(content.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	/** Deletes a file, or everything in a directory; the directory itself stays for new files. */
	public static void DeleteFile(File file) {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					DeleteFile(child);
					child.delete();
				}
			}
		} else {
			file.delete();
		}
	}

	/** Total size in bytes of the files under a directory (or of one file). */
	public static long getFolderSize(File file) {
		if (!file.isDirectory())
			return file.length();
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getFolderSize(child);
			}
		}
		return size;
	}

	/** Deletes the files under a directory that were last modified more than time ms ago. */
	public static void delCacheFile(File dir, long time) {
		File[] children = dir.listFiles();
		if (children == null)
			return;
		long now = System.currentTimeMillis();
		for (File child : children) {
			if (child.isDirectory()) {
				delCacheFile(child, time);
			} else if (now - child.lastModified() > time) {
				child.delete();
			}
		}
	}
}
