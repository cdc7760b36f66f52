/*
 * Extracts one folder of a zip archive. It scans every entry, keeps those whose names start with
 * the folder prefix, and streams each one to its path under the destination. An entry that
 * resolves outside the destination stops the extraction with ZipException, and files already
 * written stay.
 */
package com.belnolia.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * Zip解压类
 */
public class MKZipUtils {

    /**
     * 解压zip中的一个目录: every entry under subFolder (e.g. "assets") is written to
     * destDir/<entry name>, so the folder itself is kept (destDir/assets/...).
     */
    public static void unZipSelectedFile(File zipFile, String destDir, String subFolder) throws ZipException, IOException {
        // Normalises the prefix so that "assets" matches "assets/x" but not "assets2/x".
        String prefix = subFolder.endsWith("/") ? subFolder : subFolder + "/";
        File dest = new File(destDir);
        // The trailing separator keeps a sibling such as destDir2 from passing the startsWith
        // check below.
        String destPath = dest.getCanonicalPath() + File.separator;
        ZipFile zf = new ZipFile(zipFile);
        try {
            Enumeration<? extends ZipEntry> entries = zf.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();
                if (!name.startsWith(prefix)) {
                    continue;
                }
                File out = new File(dest, name);
                // Canonical paths resolve ".." parts, so a name like "assets/../../x" lands
                // outside destPath and is rejected before anything is written for it.
                if (!out.getCanonicalPath().startsWith(destPath)) {
                    throw new ZipException("bad entry " + name);
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Archives need not contain directory entries, so the parent folders are made for
                // each file.
                out.getParentFile().mkdirs();
                InputStream in = zf.getInputStream(entry);
                OutputStream os = new FileOutputStream(out);
                try {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) > 0) {
                        os.write(buffer, 0, len);
                    }
                } finally {
                    os.close();
                    in.close();
                }
            }
        } finally {
            zf.close();
        }
    }
}
