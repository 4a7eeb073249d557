package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

/**
 * Stand-in for the one call the app makes on JPush's push SDK (cn.jpush.android.api, a binary SDK
 * that no registry serves). There is no push service here: it records the alias and tags the app
 * gives, so a run or a test can see who would receive pushes ("" or "0" = nobody).
 */
public class JPushInterface {

	public static String alias;
	public static Set<String> tags;

	public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
		JPushInterface.alias = alias;
		JPushInterface.tags = tags;
	}
}
