/*
 * Converts Chinese characters in a string to lowercase pinyin without tone marks and leaves every
 * other character as it is.
 */
package com.evvevia.sdk.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinUtil {
	
	public static String toPinyin(String hanzi) {
		String pinyin = "";
		char[] charArray = null;
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes the ü vowel as the letter v.
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		// Null, empty or the literal text "null" returns "*". Other input is trimmed first.
		if(hanzi!=null&&hanzi.length()>0&&!"null".equals(hanzi)) {
			String hz = hanzi.trim();
			charArray = hz.toCharArray();
			try {
				for(int i=0;i<charArray.length;i++) {
					// Only characters in U+4E00–U+9FA5 are converted, using the first reading
					// listed. For example, "中a" gives "zhonga".
					if(Character.toString(charArray[i]).matches("[\\u4E00-\\u9FA5]+")) {
						String[] arrs = PinyinHelper.toHanyuPinyinStringArray(charArray[i], format);
						pinyin += arrs[0];
					}else {
						pinyin += Character.toString(charArray[i]);
					}
				}
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				// On a format error the loop stops, and the pinyin built so far is returned.
				e.printStackTrace();
			}
			return pinyin;
		}
		return "*";
		
	}

}
