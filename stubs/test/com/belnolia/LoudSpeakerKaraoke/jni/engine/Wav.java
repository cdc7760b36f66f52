// Stands in for the native audio file writer/reader: plain PCM WAV files written by the recorder and encoder stand-ins.
package com.belnolia.LoudSpeakerKaraoke.jni.engine;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/** PCM WAV: 8-bit unsigned or 16-bit signed little-endian. The signal is a 440 Hz tone at level percent (0: silence). */
final class Wav {
    private Wav() {
    }

    static boolean write(File f, int rate, int channels, int bits, long ms, int level) {
        return write(f, rate, channels, bits, ms, level, ms);
    }

    /** The tone lasts toneMs, the rest is silence. */
    static boolean write(File f, int rate, int channels, int bits, long ms, int level, long toneMs) {
        if (f == null || rate <= 0 || channels <= 0 || (bits != 8 && bits != 16)) return false;
        File parent = f.getAbsoluteFile().getParentFile();
        if (parent != null) parent.mkdirs();
        long frames = Math.max(0, ms) * rate / 1000, toneFrames = Math.max(0, toneMs) * rate / 1000;
        int frameBytes = channels * bits / 8;
        long data = frames * frameBytes;
        try (OutputStream o = new BufferedOutputStream(new FileOutputStream(f))) {
            o.write(header(rate, channels, bits, data));
            double amp = Math.max(0, Math.min(100, level)) / 100.0;
            for (long i = 0; i < frames; i++) {
                double v = i < toneFrames ? amp * Math.sin(2 * Math.PI * 440 * i / rate) : 0;
                for (int c = 0; c < channels; c++) {
                    if (bits == 8) {
                        o.write((int) Math.round(128 + 127 * v));
                    } else {
                        int s = (int) Math.round(32767 * v);
                        o.write(s & 0xff);
                        o.write((s >> 8) & 0xff);
                    }
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Copies a WAV's format and samples to another file; false when the source is no WAV. */
    static boolean copy(File from, File to) {
        int[] fmt = format(from);
        if (fmt == null) return false;
        try (RandomAccessFile in = new RandomAccessFile(from, "r")) {
            byte[] d = new byte[fmt[4]];
            in.seek(fmt[3]);
            in.readFully(d);
            File parent = to.getAbsoluteFile().getParentFile();
            if (parent != null) parent.mkdirs();
            try (OutputStream o = new BufferedOutputStream(new FileOutputStream(to))) {
                o.write(header(fmt[0], fmt[1], fmt[2], d.length));
                o.write(d);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Length in milliseconds, or -1 when the file is no readable PCM WAV. */
    static long durationMs(File f) {
        int[] fmt = format(f);
        if (fmt == null) return -1;
        long byteRate = (long) fmt[0] * fmt[1] * fmt[2] / 8;
        return byteRate == 0 ? -1 : fmt[4] * 1000L / byteRate;
    }

    /** {rate, channels, bits, data offset, data length} or null. */
    static int[] format(File f) {
        if (f == null || !f.isFile()) return null;
        try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
            byte[] h = new byte[12];
            in.readFully(h);
            if (!new String(h, 0, 4, "US-ASCII").equals("RIFF") || !new String(h, 8, 4, "US-ASCII").equals("WAVE")) return null;
            int rate = 0, channels = 0, bits = 0;
            while (in.getFilePointer() + 8 <= in.length()) {
                byte[] ch = new byte[8];
                in.readFully(ch);
                String id = new String(ch, 0, 4, "US-ASCII");
                long size = le(ch, 4) & 0xffffffffL;
                long start = in.getFilePointer();
                if (id.equals("fmt ")) {
                    byte[] b = new byte[16];
                    in.readFully(b);
                    channels = (b[2] & 0xff) | (b[3] & 0xff) << 8;
                    rate = le(b, 4);
                    bits = (b[14] & 0xff) | (b[15] & 0xff) << 8;
                } else if (id.equals("data")) {
                    if (rate == 0) return null;
                    long len = Math.min(size, in.length() - start);
                    return new int[] {rate, channels, bits, (int) start, (int) len};
                }
                in.seek(start + size + (size & 1));
            }
            return null;
        } catch (IOException e) {
            return null;
        }
    }

    static byte[] header(int rate, int channels, int bits, long data) {
        byte[] h = new byte[44];
        put(h, 0, "RIFF");
        le(h, 4, (int) (36 + data));
        put(h, 8, "WAVE");
        put(h, 12, "fmt ");
        le(h, 16, 16);
        h[20] = 1;
        h[22] = (byte) channels;
        le(h, 24, rate);
        le(h, 28, rate * channels * bits / 8);
        h[32] = (byte) (channels * bits / 8);
        h[34] = (byte) bits;
        put(h, 36, "data");
        le(h, 40, (int) data);
        return h;
    }

    private static void put(byte[] b, int off, String s) {
        for (int i = 0; i < 4; i++) b[off + i] = (byte) s.charAt(i);
    }

    private static void le(byte[] b, int off, int v) {
        for (int i = 0; i < 4; i++) b[off + i] = (byte) (v >> (8 * i));
    }

    private static int le(byte[] b, int off) {
        return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16 | (b[off + 3] & 0xff) << 24;
    }
}
