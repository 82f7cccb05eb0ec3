/*
 * Holds the table of emoticon codes and turns matching codes in a text into image spans. The
 * static block fills an ordered map once, when the class loads. getSmiledText scans the text with
 * a bracket pattern and sets an ImageSpan only where the matched code is in the table.
 */
package com.fenvovan.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ImageSpan;

import com.fenvovan.R;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情：文本中的 [..] 代码（2～3 个字符）显示为 ee_1～ee_35 图片。
 */
public class SmileUtils {

	/**
	 * LinkedHashMap keeps insertion order, and the read-only view exposes that order.
	 */
	private static final Map<String, Integer> map = new LinkedHashMap<String, Integer>();
	/** 表情代码 -> 图片，按 ee_1～ee_35 的顺序，表情面板同用此表 */
	public static final Map<String, Integer> emoticons = Collections.unmodifiableMap(map);
	/**
	 * Matches '[' followed by any 2 or 3 characters and then ']', which covers every code in the
	 * table.
	 */
	private static final Pattern PATTERN = Pattern.compile("\\[.{2,3}\\]");

	static {
		addPattern("[):]", R.drawable.ee_1);
		addPattern("[:D]", R.drawable.ee_2);
		addPattern("[;)]", R.drawable.ee_3);
		addPattern("[:-o]", R.drawable.ee_4);
		addPattern("[:p]", R.drawable.ee_5);
		addPattern("[(H)]", R.drawable.ee_6);
		addPattern("[:@]", R.drawable.ee_7);
		addPattern("[:s]", R.drawable.ee_8);
		addPattern("[:$]", R.drawable.ee_9);
		addPattern("[:(]", R.drawable.ee_10);
		addPattern("[:'(]", R.drawable.ee_11);
		addPattern("[:|]", R.drawable.ee_12);
		addPattern("[(a)]", R.drawable.ee_13);
		addPattern("[8o|]", R.drawable.ee_14);
		addPattern("[8-|]", R.drawable.ee_15);
		addPattern("[+o(]", R.drawable.ee_16);
		addPattern("[<o)]", R.drawable.ee_17);
		addPattern("[|-)]", R.drawable.ee_18);
		addPattern("[*-)]", R.drawable.ee_19);
		addPattern("[:-#]", R.drawable.ee_20);
		addPattern("[:-*]", R.drawable.ee_21);
		addPattern("[^o)]", R.drawable.ee_22);
		addPattern("[8-)]", R.drawable.ee_23);
		addPattern("[(|)]", R.drawable.ee_24);
		addPattern("[(u)]", R.drawable.ee_25);
		addPattern("[(S)]", R.drawable.ee_26);
		addPattern("[(*)]", R.drawable.ee_27);
		addPattern("[(#)]", R.drawable.ee_28);
		addPattern("[(R)]", R.drawable.ee_29);
		addPattern("[({)]", R.drawable.ee_30);
		addPattern("[(})]", R.drawable.ee_31);
		addPattern("[(k)]", R.drawable.ee_32);
		addPattern("[(F)]", R.drawable.ee_33);
		addPattern("[(W)]", R.drawable.ee_34);
		addPattern("[(D)]", R.drawable.ee_35);
	}

	private static void addPattern(String code, int resId) {
		map.put(code, resId);
	}

	public static Spannable getSmiledText(Context context, CharSequence text) {
		Spannable spannable = Spannable.Factory.getInstance().newSpannable(text);
		Matcher matcher = PATTERN.matcher(text);
		int from = 0;
		// Stops once from reaches the end; find(from) resets the matcher and searches from that
		// index.
		while (from < text.length() && matcher.find(from)) {
			Integer resId = map.get(matcher.group());
			if (resId == null) {
				// An unknown match is retried one character later, so a code that follows a stray
				// '[' is still found: in "[[:D]" the first match "[[:D]" is unknown, and searching
				// again from index 1 finds "[:D]".
				from = matcher.start() + 1;
				continue;
			}
			// Exclusive flags keep text typed at either edge out of the span.
			spannable.setSpan(new ImageSpan(context, resId), matcher.start(), matcher.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// The search continues after the matched code, so spans never overlap.
			from = matcher.end();
		}
		return spannable;
	}
}
