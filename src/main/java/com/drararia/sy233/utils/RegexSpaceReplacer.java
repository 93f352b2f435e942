package com.drararia.sy233.utils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replaces each regex match in the trimmed text with a few spaces or line breaks, chosen from the
 * kinds of whitespace at the match's start and end.
 */
public class RegexSpaceReplacer {

	private String text;
	private Matcher matcher;
	private int offset;
	private int textLength;

	public RegexSpaceReplacer(String text) {
		// Trimming happens once here, and offset and textLength refer to the trimmed text.
		this.text = trimWhitespace(text);
		this.textLength = this.text.length();
	}

	public String trimWhitespace(String source) {
		// Any char up to ' ' counts as whitespace, which already covers '\n' and '\r'.
		int st = 0;
		int len = source.length();
		// Whitespace is defined as characters <= 32 (technically,
		// !Character.isLetterOrDigit(int) would be more broad, but more
		// expensive)
		while ((st < len) && (source.charAt(st) <= ' ' || source.charAt(st) <= '\n' || source.charAt(st) <= '\r')) {
			st++;
		}
		while ((st < len) && (source.charAt(len - 1) <= ' ' || source.charAt(len - 1) <= '\n'
				|| source.charAt(len - 1) <= '\r')) {
			len--;
		}
		return ((st > 0) || (len < source.length())) ? source.substring(st, len) : source;
	}

	public String replaceMatches(String regex, String memo) {
		// offset is never reset, so each instance supports one replaceMatches call.
		this.matcher = Pattern.compile(regex).matcher(text);
		StringBuffer sb = new StringBuffer(text.length());
		while (this.matcher.find()) {
			appendReplacement(sb, memo);
		}
		return appendTail(sb).toString();
	}

	/**
	 * Invoked to render the replacement content of each encountered regular
	 * expression match, appending it to the supplied {@link StringBuffer}.
	 * 
	 * @param sb
	 *            the buffer to hold the replacement as well as text that lies
	 *            between matches
	 */
	public void appendReplacement(StringBuffer sb, String memo) {
		sb.append(text.substring(this.offset, matcher.start()));
		appendSpacing(sb, memo);
		// offset marks the end of the last match, and the text between matches is copied
		// unchanged.
		this.offset= matcher.end();
	}

	/**
	 * Each match becomes a single space. Unlike replaceMatches, this keeps no state.
	 */
	public static String replaceWithSpace(String text, String regex, String memo) {
		String result= text.replaceAll(regex, " ");
		return result;
	}

	/**
	 * Replace the current match with spaces or line breaks, depending on the
	 * whitespace found at its start, its end and right after its start
	 */
	private void appendSpacing(StringBuffer stringBuffer, String memo) {
		ArrayList arr= new ArrayList();
		String s= matcher.group();
		for (int i = 0; i < s.length(); i++) {
			// '/' is in both sets but is tested here first, so it counts as a space. Other
			// characters add nothing.
			if ("/\f/\t  ".indexOf(s.charAt(i)) >= 0) {
				arr.add(1);  //  	1：空格键     /t   01
			} else if ("/\n/\r".indexOf(s.charAt(i)) >= 0) {
				arr.add(2);  //  	2: 换行        \n		 10
			}
		}
		int newCount= 0, spaceCount= 0, char1Count= 0, char2Count= 0;
		int skip= 0; // 标识起始 规约位置2
		int type= 0; // 标识 规约字段 0 没有分析  1 表示空格     2 表示换行
		// Counts the leading run of one kind. skip ends one past it.
		for (int i = 0; i < arr.size(); i++) {

			// 分析一位
			if (i == 0)
				type= (Integer) arr.get(i);
			// 规约 一位
			if (type != (Integer) arr.get(i)) {
				skip= i;
				break;
			} else {
				if ((Integer) arr.get(i) == 1) {  // 1空格
					spaceCount++;
				} else {                          // 2换行
					newCount++;
				}
				skip= i + 1;
			}
		}

		int skip2= 0; // 标识结束规约位置1
		type= 0; // 标识 规约字段 0 没有分析  1 表示空格   2 表示换行
		// Counts the trailing run, stopping at skip so the two runs never overlap.
		for (int i = arr.size() - 1; i >= skip; i--) {

			// 新开始分析，取最后一个
			if (i == arr.size() - 1)
				type= (Integer) arr.get(i);

			// 规约 一位
			if (type != (Integer) arr.get(i)) {
				break;
			} else {
				if ((Integer) arr.get(i) == 1) {  //空格
					char1Count++;
				} else {
					char2Count++;
				}
				skip2= i + 1;
			}
		}
		int charCount= 0;
		int midSpaceCount= 0;

		// 只分析起始规约位置的一位
		if (skip <= skip2 && skip < arr.size()) {
			if (skip == arr.size() - 1)
				type= (Integer) arr.get(skip);

			// 规约 一位
			if (type == (Integer) arr.get(skip)) {
				if ((Integer) arr.get(skip) == 1) {  //空格
					midSpaceCount++;
				} else {
					charCount++;
				}
			}
		}

		//头部有空格
		if (spaceCount > 0) {
			// Each run adds a fixed two spaces or two newlines, whatever its length. " \n\n "
			// gives four spaces, and "\n" alone gives "\n\n".
			stringBuffer.append("  ");
		}
		if (newCount > 0) {
			stringBuffer.append("\n\n");
		}
		if (char2Count > 0) {
			stringBuffer.append("\n\n");
		}

		if (charCount > 0 && char2Count == 0) {    // 尾部无换行 && 中间有\n
			stringBuffer.append("\n\n");
		}

		//尾部有空格
		if (char1Count > 0) {
			stringBuffer.append("  ");
		}
		if (midSpaceCount > 0 && char1Count == 0) {  //中间有空格
			stringBuffer.append("  ");
		}
	}

	/**
	 * Invoked to append the remainder of the text following the last regular
	 * expression match to the supplied {@link StringBuffer}.
	 * 
	 * @param sb
	 *            the StringBuffer to append to
	 */
	public StringBuffer appendTail(StringBuffer sb) {
		// Copies what follows the last match. With no match, that is the whole trimmed text.
		if (this.offset < this.textLength) {
			sb.append(text.substring(this.offset, this.textLength));
		}
		return sb;
	}

}
