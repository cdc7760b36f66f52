package com.belnolia.LoudSpeakerKaraoke.module;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

/**
 * Chinese text to pinyin initials, e.g. "你好ab" gives "NHab". The initials are upper case, like
 * the letters of the search keyboard; other characters are kept as they are.
 */
public class Cn2Spell {

	public static String converterToFirstSpell(String chines) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		StringBuilder ret = new StringBuilder();
		for (char c : chines.toCharArray()) {
			String[] pinyin = null;
			if (c > 128) {
				try {
					pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (pinyin != null && pinyin.length > 0 && pinyin[0].length() > 0) {
				ret.append(pinyin[0].charAt(0));
			} else {
				ret.append(c);
			}
		}
		return ret.toString();
	}
}
