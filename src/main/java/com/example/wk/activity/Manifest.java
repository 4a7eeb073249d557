/*
 * Defines the custom JPush message permission name as a string constant.
 */
package com.example.wk.activity;

public final class Manifest { 
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.example.wk.activity.permission.JPUSH_MESSAGE";
    }
}
