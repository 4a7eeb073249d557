/*
 * Turns emoticon codes in text into images. Each regex match is looked up as a field name in
 * R.drawable, and the matched text is overlaid with that drawable.
 */
package com.example.wk.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.example.wk.activity.R;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 显示表情：文本中的表情代码换成同名的表情图片
 */
public class ExpressionUtil {

	/**
	 * 文本中每处与regex匹配的代码（如f001）显示为R.drawable中同名的图片
	 */
	public static SpannableString getExpressionString(Context context, String text, String regex) {
		SpannableString spannableString = new SpannableString(text);
		Matcher matcher = Pattern.compile(regex).matcher(spannableString);
		while (matcher.find()) {
			try {
				// A match with no drawable of that name throws NoSuchFieldException, and that
				// match stays plain text.
				Field field = R.drawable.class.getDeclaredField(matcher.group());
				// The static field's value is the int resource id.
				int resId = Integer.parseInt(field.get(null).toString());
				spannableString.setSpan(new ImageSpan(context, resId), matcher.start(), matcher.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return spannableString;
	}
}
