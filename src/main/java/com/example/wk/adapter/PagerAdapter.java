package com.example.wk.adapter;

/**
 * Adapter of view.ViewPager, with the View-based calls (instantiateItem(View, int) etc.) that the
 * support library's PagerAdapter still makes.
 */
public abstract class PagerAdapter extends android.support.v4.view.PagerAdapter {
}
