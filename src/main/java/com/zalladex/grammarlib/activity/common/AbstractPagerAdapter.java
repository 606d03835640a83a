/*
 * Turns an array of layout resource ids into ViewPager pages, one page per array entry.
 * instantiateItem inflates the layout at a position, lets the subclass fill it through buildPage,
 * and then attaches it. The inflated root view is itself the key object, so isViewFromObject
 * compares by identity and destroyItem removes that same view.
 */
package com.zalladex.grammarlib.activity.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

/**
 * Pages from layouts, one per position; each page's views are set up by buildPage on the page's
 * own root view.
 */
public abstract class AbstractPagerAdapter extends PagerAdapter {
    protected Context mContext;
    private final int[] pages;

    public AbstractPagerAdapter(Context context, int[] pages) {
        this.mContext = context;
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Each layout's root must be a ViewGroup or this cast fails. It is inflated without
        // attaching, so buildPage runs before the page is added.
        ViewGroup page = (ViewGroup) LayoutInflater.from(mContext).inflate(pages[position], container, false);
        buildPage(page, position);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Receives the page's root before it is attached. position matches the index in the pages
     * array.
     */
    protected abstract void buildPage(ViewGroup container, int position);
}
