/*
 * File helpers over java.io that delete, copy, rename, save, read and compare files or folders.
 * Each method catches its own failures and reports through a boolean, null or nothing, logging
 * some failures with MKLog and ignoring others. The shared close helper closes each opened stream
 * even when another one failed to open.
 */
package com.belnolia.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件操作类. Failures are logged and never thrown.
 */
public class MUtils {
    private static final String TAG = "MUtils";

    /**
     * 删除目录及其中所有文件
     */
    public static void deleteDir(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDir(child);
                } else {
                    child.delete();
                }
            }
        }
        // Children go first because delete fails on a non-empty directory; a path that is a plain
        // file has null children and is deleted here.
        dir.delete();
    }

    /**
     * 复制整个目录的内容到新目录 (created when missing)
     */
    public static void copyFolder(String oldPath, String newPath) {
        // Made first so the copied children have a parent; a missing source then leaves only the
        // empty target.
        new File(newPath).mkdirs();
        File[] children = new File(oldPath).listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // The recursion keeps the tree shape, so oldPath/a/b.txt is copied to newPath/a/b.txt.
            String target = newPath + "/" + child.getName();
            if (child.isDirectory()) {
                copyFolder(child.getPath(), target);
            } else {
                copyFile(child.getPath(), target);
            }
        }
    }

    public static void renameFile(String oldPath, String newPath) {
        // renameTo reports failure only through its result, so the failure is logged here.
        if (!new File(oldPath).renameTo(new File(newPath))) {
            MKLog.e(TAG, "renameFile failed " + oldPath);
        }
    }

    /**
     * 保存字符串到文件, replacing its content
     */
    public static boolean saveFile(File file, String content) {
        OutputStream out = null;
        try {
            // Opening the stream truncates the file, so a failed write leaves it empty or partly
            // written.
            out = new FileOutputStream(file);
            out.write(content.getBytes("UTF-8"));
            return true;
        } catch (Exception e) {
            MKLog.e(TAG, "saveFile " + e.toString());
            return false;
        } finally {
            close(out);
        }
    }

    /**
     * 读取文件内容, or null when it cannot be read
     */
    public static String readFile(String path) {
        InputStream in = null;
        try {
            File file = new File(path);
            in = new FileInputStream(file);
            byte[] bytes = new byte[(int) file.length()];
            int off = 0;
            int len;
            // One read may return fewer bytes than asked for, so the loop runs until the buffer is
            // full or the stream ends; if the file shrank after its length was taken, only the off
            // bytes actually read are decoded.
            while (off < bytes.length && (len = in.read(bytes, off, bytes.length - off)) > 0) {
                off += len;
            }
            return new String(bytes, 0, off, "UTF-8");
        } catch (Exception e) {
            MKLog.e(TAG, "readFile " + e.toString());
            return null;
        } finally {
            close(in);
        }
    }

    public static void copyFile(String oldPath, String newPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(oldPath);
            // A failure after this point can leave a partial target, and the error is only logged.
            out = new FileOutputStream(newPath);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
        } catch (Exception e) {
            MKLog.e(TAG, "copyFile " + e.toString());
        } finally {
            close(in);
            close(out);
        }
    }

    /**
     * 比较两个文件内容是否相同; false if either cannot be read
     */
    public static boolean isFileContentEqual(String path1, String path2) {
        File f1 = new File(path1);
        File f2 = new File(path2);
        // Equal lengths are checked first, so files of different sizes return false without either
        // being opened.
        if (!f1.isFile() || !f2.isFile() || f1.length() != f2.length()) {
            return false;
        }
        InputStream in1 = null;
        InputStream in2 = null;
        try {
            in1 = new FileInputStream(f1);
            in2 = new FileInputStream(f2);
            byte[] b1 = new byte[8192];
            byte[] b2 = new byte[8192];
            int len;
            while ((len = in1.read(b1)) > 0) {
                int off = 0;
                while (off < len) {
                    // Reads exactly the len bytes that in1 returned from the second file, into the
                    // same offsets, so b1 and b2 line up; for example, 8192 bytes from in1 may
                    // take 5000 and then 3192 from in2.
                    int n = in2.read(b2, off, len - off);
                    if (n <= 0) {
                        return false;
                    }
                    off += n;
                }
                for (int i = 0; i < len; i++) {
                    if (b1[i] != b2[i]) {
                        return false;
                    }
                }
            }
            return true;
        } catch (Exception e) {
            MKLog.e(TAG, "isFileContentEqual " + e.toString());
            return false;
        } finally {
            close(in1);
            close(in2);
        }
    }

    public static void deleteFile(String path) {
        new File(path).delete();
    }

    public static boolean isFileExist(String path) {
        return new File(path).exists();
    }

    /**
     * Closes quietly and skips null for a stream that never opened.
     */
    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception e) {
            }
        }
    }
}
