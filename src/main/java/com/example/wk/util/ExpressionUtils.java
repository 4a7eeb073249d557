/*
 * Converts emoticon codes f001 to f085 between bare and bracketed form by regex replacement, such
 * as "hi f012" to "hi [f012]" and back.
 */
package com.example.wk.util;

/**
 * 表情代码与发送文本的互转：输入框里的表情是代码f001～f085，发往服务器的文本写成[f001]
 */
public class ExpressionUtils {

	private static final String CODE = "(f00[1-9]|f0[1-7][0-9]|f08[0-5])";

	/**
	 * 输入框文本 → 发送文本
	 */
	public static String numToExpression(String text) {
		return text.replaceAll(CODE, "[$1]");
	}

	/**
	 * 服务器文本 → 显示用的代码文本
	 */
	public static String expressionToNum(String text) {
		return text.replaceAll("\\[" + CODE + "\\]", "$1");
	}
}
