/*
 * Turns loosely formatted text into numbers, and at class load builds a lookup from HTML entity
 * names to the characters they stand for. parseNumber removes every character except digits, dots
 * and signs, then parses what is left as a double. It gives 0 for empty input or for anything
 * Double.parseDouble rejects. The entity table pairs each character with its name, and the static
 * block inverts it into entityMap keyed by name.
 */
package app.util2;

import android.text.TextUtils;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.log4.Logger2;

import java.util.HashMap;

public class StringUtils2 {
    
    private static transient IpChange $ipChange;
    
	/**
	 * Each row is {character, entity name}; the rows cover the quote, ampersand and angle
	 * brackets, plus every character from U+00A0 to U+00FF.
	 */
	private static final String[][] entities = { { "\"", "quot" }, { "&", "amp" }, { "<", "lt" }, { ">", "gt" },
			{ "\u00a0", "nbsp" }, { "\u00a1", "iexcl" }, { "\u00a2", "cent" }, { "\u00a3", "pound" },
			{ "\u00a4", "curren" }, { "\u00a5", "yen" }, { "\u00a6", "brvbar" }, { "\u00a7", "sect" },
			{ "\u00a8", "uml" }, { "\u00a9", "copy" }, { "\u00aa", "ordf" }, { "\u00ab", "laquo" },
			{ "\u00ac", "not" }, { "\u00ad", "shy" }, { "\u00ae", "reg" }, { "\u00af", "macr" }, { "\u00b0", "deg" },
			{ "\u00b1", "plusmn" }, { "\u00b2", "sup2" }, { "\u00b3", "sup3" }, { "\u00b4", "acute" },
			{ "\u00b5", "micro" }, { "\u00b6", "para" }, { "\u00b7", "middot" }, { "\u00b8", "cedil" },
			{ "\u00b9", "sup1" }, { "\u00ba", "ordm" }, { "\u00bb", "raquo" }, { "\u00bc", "frac14" },
			{ "\u00bd", "frac12" }, { "\u00be", "frac34" }, { "\u00bf", "iquest" }, { "\u00c0", "Agrave" },
			{ "\u00c1", "Aacute" }, { "\u00c2", "Acirc" }, { "\u00c3", "Atilde" }, { "\u00c4", "Auml" },
			{ "\u00c5", "Aring" }, { "\u00c6", "AElig" }, { "\u00c7", "Ccedil" }, { "\u00c8", "Egrave" },
			{ "\u00c9", "Eacute" }, { "\u00ca", "Ecirc" }, { "\u00cb", "Euml" }, { "\u00cc", "Igrave" },
			{ "\u00cd", "Iacute" }, { "\u00ce", "Icirc" }, { "\u00cf", "Iuml" }, { "\u00d0", "ETH" },
			{ "\u00d1", "Ntilde" }, { "\u00d2", "Ograve" }, { "\u00d3", "Oacute" }, { "\u00d4", "Ocirc" },
			{ "\u00d5", "Otilde" }, { "\u00d6", "Ouml" }, { "\u00d7", "times" }, { "\u00d8", "Oslash" },
			{ "\u00d9", "Ugrave" }, { "\u00da", "Uacute" }, { "\u00db", "Ucirc" }, { "\u00dc", "Uuml" },
			{ "\u00dd", "Yacute" }, { "\u00de", "THORN" }, { "\u00df", "szlig" }, { "\u00e0", "agrave" },
			{ "\u00e1", "aacute" }, { "\u00e2", "acirc" }, { "\u00e3", "atilde" }, { "\u00e4", "auml" },
			{ "\u00e5", "aring" }, { "\u00e6", "aelig" }, { "\u00e7", "ccedil" }, { "\u00e8", "egrave" },
			{ "\u00e9", "eacute" }, { "\u00ea", "ecirc" }, { "\u00eb", "euml" }, { "\u00ec", "igrave" },
			{ "\u00ed", "iacute" }, { "\u00ee", "icirc" }, { "\u00ef", "iuml" }, { "\u00f0", "eth" },
			{ "\u00f1", "ntilde" }, { "\u00f2", "ograve" }, { "\u00f3", "oacute" }, { "\u00f4", "ocirc" },
			{ "\u00f5", "otilde" }, { "\u00f6", "ouml" }, { "\u00f7", "divide" }, { "\u00f8", "oslash" },
			{ "\u00f9", "ugrave" }, { "\u00fa", "uacute" }, { "\u00fb", "ucirc" }, { "\u00fc", "uuml" },
			{ "\u00fd", "yacute" }, { "\u00fe", "thorn" }, { "\u00ff", "yuml" } };
    
    private static final HashMap<String, CharSequence> entityMap;

    static {
        entityMap = new HashMap<String, CharSequence>();
        for (int i = 0, length = entities.length; i < length; i++) {
            String[] aEntity = entities[i];
            // Index 1 becomes the key and index 0 the value; the names are unique when case counts
            // (Agrave and agrave differ), so no entry overwrites another.
            entityMap.put(aEntity[1].toString(), aEntity[0]);
        }
    }

	/**
	 * 解析字符串转换成数字
	 */
	public static double parseNumber(String src) {
		if (AndroidInstantRuntime.support($ipChange, "165541840")) {
			return (Double) $ipChange.ipc$dispatch("165541840", new Object[] { src });
		}
		// Null and empty strings both return 0 without parsing.
		if (TextUtils.isEmpty(src)) {
			return 0;
		}

		StringBuilder builder = new StringBuilder();
		for (int i = 0, size = src.length(); i < size; i++) {
			char ch = src.charAt(i);
			// Only characters a plain decimal literal uses survive, so "¥1,234.50" becomes
			// "1234.50" and parses to 1234.5. Commas never act as decimal points, and exponents
			// are lost, so "1e3" becomes "13".
			if (ch == '.' || ch == '-' || ch == '+' || (ch >= '0' && ch <= '9')) {
				builder.append(ch);
			}
		}

		double number = 0;
		try {
			// Leftovers that are not a valid number throw here and are logged, and 0 is returned;
			// examples are "1.2.3", a lone "-", or the empty string left from "abc".
			number = Double.parseDouble(builder.toString());
		} catch (Throwable t) {
			Logger2.errorWithThrowable("StringUtils", t);
		}
		return number;
	}
}
