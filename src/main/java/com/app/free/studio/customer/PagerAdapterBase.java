package com.app.free.studio.customer;

import android.view.View;

/**
 * Adapter of the vertical PageSwitcher: hands out the pages and takes them back.
 */
public abstract class PagerAdapterBase {

    public abstract int getCount2();

    /** Adds the page for position to the container and returns the object standing for it. */
    public abstract Object instantiateItem2(View container, int position);

    public abstract void destroyItem2(View container, int position);

    public abstract boolean isViewFromObject2(View view, Object object);
}
