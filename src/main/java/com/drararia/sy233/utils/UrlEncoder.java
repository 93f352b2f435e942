/*
 * Percent-encodes URL strings while leaving URL syntax characters in place, and guesses a text
 * file's encoding from its byte-order mark. encodeUrl splits the URL at the first "?" and
 * normalizes the path's separators. It then sends the path and the query through appendEncoded
 * with different safe-character sets, and each unsafe character is encoded by urlEncode as UTF-8.
 */
package com.drararia.sy233.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlEncoder {

	public final static String SAFE_URL_CHARS = "$-_.!*'(),&/:;=?@[]~%+";
	public static final String SAFE_QUERY_CHARS = "$-_.!*'(),\\&/:;=?@[]{}|^`~%+";
	private static final String TAG = "StringCoder";

	public static String encodeUrl(String urlAsStr) {
		String str = "";
		try {
			if (!TextUtils.isEmpty(urlAsStr)) {
				StringBuffer sb = new StringBuffer();
				int i = urlAsStr.indexOf("?");
				String preUrlStr = i == -1 ? urlAsStr : urlAsStr.substring(0, i);
				// Backslashes and the lowercase escapes "%5c" and "%2f" become "/"; replaceAll is
				// case-sensitive, so "%5C" or "%2F" stay as they are.
				preUrlStr = preUrlStr.replaceAll("\\\\", "/")
						// 转成url端，后台传过来的路径都是用windows路径
						.replaceAll("%5c", "/").replaceAll("%2f", "/");

				appendEncoded(SAFE_URL_CHARS, sb, preUrlStr);
				if (-1 != i) {
					appendEncoded(SAFE_QUERY_CHARS, sb, urlAsStr.substring(i));
				}
				// Literal '+' signs copied through as safe characters become "%20" here, e.g.
				// "a+b" gives "a%20b". Empty or null input returns "".
				str = sb.toString().replaceAll("\\+", "%20");
			}
		} catch (UnsupportedEncodingException e) {
		} catch (Exception e) {
		}
		return str;
	}

	private static void appendEncoded(String SAFE, StringBuffer sb, String urlStr)
			throws UnsupportedEncodingException {
		for (int i = 0; i < urlStr.length(); i++) {
			char chr = urlStr.charAt(i);
			// Characters outside the safe set are percent-encoded one code point at a time as UTF-8.
			if (-1 != SAFE.indexOf(chr)) {
				sb.append(chr);
			} else {
				String str = String.valueOf(chr);
				// A surrogate pair is encoded as one code point, so a supplementary character
				// becomes four UTF-8 bytes instead of two separately encoded halves.
				if (Character.isHighSurrogate(chr) && i + 1 < urlStr.length()
						&& Character.isLowSurrogate(urlStr.charAt(i + 1))) {
					str = urlStr.substring(i, i + 2);
					i++;
				}
				sb.append(urlEncode(str));
			}
		}
	}

	public static String urlEncode(String paramString) {
		String str = null;
		try {
			if (paramString != null) {
				// URLEncoder produces form encoding, and these replacements switch it to percent
				// style: a space becomes "%20", "*" becomes "%2A" and "~" becomes "%7E", so "a b*"
				// gives "a%20b%2A".
				str = URLEncoder.encode(paramString, "UTF-8").replace("+", "%20").replace("*", "%2A")
						.replace("~", "%7E");
			}

		} catch (UnsupportedEncodingException localUnsupportedEncodingException) {
		}
		return str;
	}

	public static void warmUp(String testString) {
		try {
			URLEncoder.encode("acb d asd-_ ", "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
	}

	public static String detectCharset(FileInputStream f) throws IOException {
		String charset = "GBK";
		byte[] first3Bytes = new byte[3];
		// Consumes up to three bytes from the stream's current position, so the caller's stream is
		// left advanced. Bytes not read stay zero, so short files fall through to GBK.
		f.read(first3Bytes);
		if (first3Bytes[0] == (byte) 0xFF && first3Bytes[1] == (byte) 0xFE) {
			charset = "UTF-16";
		}

		if (first3Bytes[0] == (byte) 0xFE && first3Bytes[1] == (byte) 0xFF) {
			charset = "Unicode";
		}

		if (first3Bytes[0] == (byte) 0xEF && first3Bytes[1] == (byte) 0xBB && first3Bytes[2] == (byte) 0xBF) {
			charset = "UTF-8";
		}
		// The big-endian mark FE FF is first labelled "Unicode" and then reported as "UTF-16", as
		// is FF FE; EF BB BF gives "UTF-8" and anything else keeps the GBK default.
		if ("Unicode".equals(charset)) {
			charset = "UTF-16";
		}
		return charset;
	}

	/**
	 * 获取文件编码
	 * @param file
	 * @return
	 */
	public static String getFileCharset(File file){
		GroupItems files = new GroupItems();
		return files.charsetOf(file);
	}
}
