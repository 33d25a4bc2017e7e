package com.eltetor.lovecity.pull.internal;

import android.view.View;

/**
 * Hackyyyy. Used to allow AdapterViews to call {@link android.widget.AdapterView#setEmptyView(android.view.View)}.
 */
 public  interface EmptyViewMethodAccessor {
    /**
     * Calls the {@link android.widget.AdapterView} superclass' setEmptyView() method
     * @param emptyView
     */
    public void setEmptyViewInternal(View emptyView);

    /**
     * This should call PullToRefreshAdapterViewBase's
     * setEmptyView() method.
     */
    public void setEmptyView(View emptyView);
}
