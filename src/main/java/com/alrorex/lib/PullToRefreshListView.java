package com.alrorex.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.dorvonia.suishenshang.R;

/**
 * 可下拉刷新的ListView，底部另有一行“加载更多”，点击即加载下一页；没有更多数据时由调用者隐藏
 */
public class PullToRefreshListView extends PullToRefreshListView1 {

	private final View footer;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		footer = LayoutInflater.from(context).inflate(R.layout.list_foot_load, this, false);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		addView(footer);
	}

	public void showFooter() {
		footer.setVisibility(View.VISIBLE);
	}

	public void hideFooter() {
		footer.setVisibility(View.GONE);
	}
}
