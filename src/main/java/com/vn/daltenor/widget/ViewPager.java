/*
 * Holds a list of items and builds one page per item. setItems replaces the data, and refreshView
 * installs a fresh adapter and attaches the page indicator. Page views are cached by position and
 * kept across refreshes. The adapter creates a view once through getItemView and updates it
 * through setupView each time it is shown. Call setItems before refreshView, because setItems
 * alone does not update the pages.
 */
package com.vn.daltenor.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * A pager of one page per item, with its tabs in a page indicator. Each page's view is made once
 * by getItemView and then set up by setupView.
 */
public abstract class ViewPager<T> extends android.support.v4.view.ViewPager {
    private List<T> items = new ArrayList<T>();
    /**
     * Views are cached by position and never cleared, so after new items a position reuses its old
     * view, refreshed by setupView.
     */
    private final SparseArray<View> views = new SparseArray<View>();

    public ViewPager(Context context) {
        super(context);
    }

    protected abstract View getItemView(int index, T data);

    protected abstract void setupView(int index, T data, View view);

    protected abstract String getPageTitle(int index);

    protected abstract PageIndicator getPageIndicator();

    public T getItemAt(int index) {
        // An out-of-range index gives null instead of throwing.
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    public void setItems(List<T> items) {
        // The list is copied, and the pages keep showing the old items until refreshView is
        // called.
        this.items = new ArrayList<T>(items);
    }

    /**
     * The view of the page shown, or null before it is made.
     */
    public View getCurrentView() {
        // Looks up the cache by the current position, so it returns null until that page has been
        // created.
        return views.get(getCurrentItem());
    }

    /**
     * Shows the items as pages and ties the indicator to them.
     */
    public void refreshView() {
        // A new adapter is installed on each call, so the pager rebuilds its pages from the
        // current list.
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the view itself as the page key, so identity is the
                // right test.
                return view == object;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return ViewPager.this.getPageTitle(position);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A view is built once per position; later instantiations reuse the cached one.
                View view = views.get(position);
                if (view == null) {
                    view = getItemView(position, items.get(position));
                    views.put(position, view);
                }
                // setupView runs on every instantiation, so a reused view shows the data now at
                // its position.
                setupView(position, items.get(position), view);
                // destroyItem removed the view from the container earlier, so it can be added
                // again.
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // The indicator is attached after setAdapter, so it finds the pager's adapter. A null
        // indicator is skipped.
        PageIndicator indicator = getPageIndicator();
        if (indicator != null) {
            indicator.setViewPager(this);
        }
    }
}
