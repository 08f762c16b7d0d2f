package com.app.free.studio.customer;

import android.view.View;

/**
 * Adapter of the vertical PageSwitcher: hands out the pages and takes them back.
 */
public abstract class PagerAdapterBase {

    public abstract int getCount();

    /** Adds the page for position to the container and returns the object standing for it. */
    public abstract Object instantiateItem(View container, int position);

    /**
     * Called for each position of the old adapter when setAdapter replaces it.
     */
    public abstract void destroyItem(View container, int position);

    /**
     * PageSwitcher.onLayout uses this to find which page a child is.
     */
    public abstract boolean isViewFromObject(View view, Object object);
}
