// Stands in for the native side's pinyin-initials step used when local songs are imported (uses the app's pinyin4j dependency).
package com.belnolia.LoudSpeakerKaraoke.jni.engine;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.util.Locale;

/** Upper-case first letters: a Chinese character by its first pinyin reading, a Latin word by its first letter, digits as they are. */
final class Pinyin {
    private Pinyin() {
    }

    static String initials(String text) {
        StringBuilder sb = new StringBuilder();
        boolean inWord = false;
        for (char c : text.toCharArray()) {
            String[] py = c >= 0x4e00 && c <= 0x9fff ? PinyinHelper.toHanyuPinyinStringArray(c) : null;
            boolean latin = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
            if (py != null && py.length > 0) sb.append(py[0].charAt(0));
            else if ((latin && !inWord) || Character.isDigit(c)) sb.append(c);
            inWord = latin;
        }
        return sb.toString().toUpperCase(Locale.ROOT);
    }
}
