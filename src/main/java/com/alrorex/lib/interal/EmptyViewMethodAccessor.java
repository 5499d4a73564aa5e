package com.alrorex.lib.interal;

import android.view.View;

/**
 * Simple Interface which allows {@link com.alrorex.lib.PullToRefreshBase PullToRefreshBase} to make some method calls on
 * the {@link android.widget.AdapterView AdapterView} superclass without the need to override each method.
 */
public interface EmptyViewMethodAccessor {

	/**
	 * A proxy call to AdapterView.setEmptyView or ExpandableListView.setEmptyView.
	 * 
	 * @param emptyView - View to set
	 * @see android.widget.AdapterView#setEmptyView(android.view.View)
	 * @see android.widget.ExpandableListView#setEmptyView(android.view.View)
	 */
	public void setEmptyView(View emptyView);

	/**
	 * Calls the package-protected internal method within AdapterView or
	 * ExpandableListView.
	 * 
	 * @param emptyView - View to set
	 */
	public void setEmptyViewInternal(View emptyView);
}
