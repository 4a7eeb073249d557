package com.example.wk.activity;

public final class BuildConfig 
{
	public final static boolean DEBUG = true;
}
