/*
 * A pull-to-refresh header or footer view that inflates a layout holding a text label, an arrow
 * image and a progress spinner, and switches them between pull, release and refreshing states. The
 * owner drives the transitions. pullToRefresh and releaseToRefresh rotate the arrow by 180 degrees
 * one way or the other, refreshing swaps the arrow for the spinner, and reset goes back to the
 * pull state. hideHeader and showHeader set the isVisible flag, and every state method except the
 * setters does nothing while that flag is false. Optionally, refreshUpdateTime saves the time of
 * the last refresh to shared preferences under a key the caller supplies.
 */
package com.alrorex.lib.interal;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alrorex.lib.PullToRefreshBase;
import com.dorvonia.suishenshang.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LoadingLayout extends FrameLayout {
	/**
	 * Duration in milliseconds of each arrow flip, used by both rotations.
	 */
	static final int DEFAULT_ROTATION_ANIMATION_DURATION = 150;
	private String defaultDateFormat = "MM-dd HH:mm";
	/**
	 * Built from the default pattern and replaced only when setRefreshDataUpdateKey gets a valid
	 * pattern.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(defaultDateFormat);
	/**
	 * While this is null, refreshUpdateTime writes nothing.
	 */
	private String dateKey = null;
	/**
	 * Used as the name of the private shared preferences file, not as a key inside it.
	 */
	private static final String PREFRENCES_DATA_UPDATETIME_KEY = "pull_to_refresh_header_updatetime_data";
	private static final String PREFRENCES_UPDATAETIME_KEY = "pull_to_refresh_header_updatetime";

	private final ImageView headerImage;
	private final ProgressBar headerProgress;
	private final TextView headerText;

	private final Animation rotateAnimation, resetRotateAnimation;
	private Context context;
	private SharedPreferences spf;

	private String pullLabel, refreshingLabel, releaseLabel;

	public LoadingLayout(Context context, final int mode, String releaseLabel, String pullLabel,
						 String refreshingLabel) {
		super(context);
		this.context = context;
		spf = context.getSharedPreferences(PREFRENCES_DATA_UPDATETIME_KEY, Context.MODE_PRIVATE);
		// Inflating with this view as the root attaches the layout to this frame and returns the
		// frame itself, so the lookups below search those attached children.
		ViewGroup header = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this);
		headerText = (TextView) header.findViewById(R.id.pull_to_refresh_text);
		headerImage = (ImageView) header.findViewById(R.id.pull_to_refresh_image);
		headerProgress = (ProgressBar) header.findViewById(R.id.pull_to_refresh_progress);

		final Interpolator interpolator = new LinearInterpolator();
		// Turns from 0 to -180 degrees around the image centre; fillAfter keeps the arrow flipped
		// after the animation ends instead of snapping back.
		rotateAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setInterpolator(interpolator);
		rotateAnimation.setDuration(DEFAULT_ROTATION_ANIMATION_DURATION);
		rotateAnimation.setFillAfter(true);

		// Runs the opposite way, from -180 to 0, so the arrow returns smoothly from the flipped
		// position left by rotateAnimation.
		resetRotateAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		resetRotateAnimation.setInterpolator(interpolator);
		resetRotateAnimation.setDuration(DEFAULT_ROTATION_ANIMATION_DURATION);
		resetRotateAnimation.setFillAfter(true);

		this.releaseLabel = releaseLabel;
		this.pullLabel = pullLabel;
		this.refreshingLabel = refreshingLabel;

		headerText.setText(pullLabel);

		// a pull-up footer shows the up arrow, everything else pulls down
		switch (mode) {
		case PullToRefreshBase.MODE_PULL_UP_TO_REFRESH:
			headerImage.setImageResource(R.drawable.pulltorefresh_up_arrow);
			break;
		default:
			headerImage.setImageResource(R.drawable.pulltorefresh_down_arrow);
			break;
		}
	}

	/**
	 * Restores the pull label, shows the arrow and hides the spinner, but only while the header is
	 * visible.
	 */
	public void reset() {
		if (isVisible) {
			headerText.setText(pullLabel);
			headerImage.setVisibility(View.VISIBLE);
			headerProgress.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置刷新时间的格式和保存用的key，key为空时不记录刷新时间。
	 * 
	 * @param dateFormat
	 *            SimpleDateFormat 格式，例如 ‘yyyy-MMMM-dd HH:mm’
	 * @param key
	 *            保存刷新时间用的key
	 */
	public void setRefreshDataUpdateKey(String dateFormat, String key) {
		// The field is updated even when dateFormat is null, but the formatter below is then left
		// unchanged.
		defaultDateFormat = dateFormat;
		dateKey = key;
		if (dateFormat != null) {
			try {
				// An invalid pattern makes SimpleDateFormat throw; the exception is caught and the
				// previous formatter stays in use.
				sdf = new SimpleDateFormat(dateFormat);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void refreshUpdateTime() {
		if (dateKey != null) {
			// commit writes the current time synchronously, formatted with whichever formatter is
			// current.
			spf.edit().putString(dateKey, sdf.format(new Date())).commit();
		}
	}

	public void releaseToRefresh() {
		if (isVisible) {
			headerText.setText(releaseLabel);
			headerText.setVisibility(View.VISIBLE);
			headerImage.clearAnimation();
			headerImage.startAnimation(rotateAnimation);
		}
	}

	public void hideHeader() {
		// Clearing the flag first makes later pull, release, refreshing and reset calls do nothing
		// until showHeader runs.
		isVisible = false;
		headerText.setVisibility(View.INVISIBLE);
		headerImage.setVisibility(View.INVISIBLE);
		headerProgress.setVisibility(View.GONE);
	}

	public void setPullLabel(String pullLabel) {
		this.pullLabel = pullLabel;
		// If the release prompt is showing, it is left alone and the new pull label appears at the
		// next pullToRefresh or reset.
		if (!headerText.getText().toString().equals(releaseLabel))
			headerText.setText(pullLabel);
	}

	public void refreshing() {
		if (isVisible) {
			headerText.setText(refreshingLabel);
			// Clearing the animation removes the kept rotation before the arrow is hidden and the
			// spinner is shown.
			headerImage.clearAnimation();
			headerImage.setVisibility(View.INVISIBLE);
			headerProgress.setVisibility(View.VISIBLE);
		}
	}

	public void setRefreshingLabel(String refreshingLabel) {
		// Only stored here; the new text appears at the next refreshing call.
		this.refreshingLabel = refreshingLabel;
	}

	public void setReleaseLabel(String releaseLabel) {
		this.releaseLabel = releaseLabel;
	}

	public void pullToRefresh() {
		if (isVisible) {
			headerText.setText(pullLabel);
			headerText.setVisibility(View.VISIBLE);
			headerImage.clearAnimation();
			headerImage.startAnimation(resetRotateAnimation);

		}
	}

	public void setTextColor(int color) {
		headerText.setTextColor(color);
	}

	/**
	 * Starts true and is package-visible.
	 */
	boolean isVisible = true;

	/**
	 * Shows the label and arrow but leaves the spinner as it is; the next state call sets the rest
	 * of the views.
	 */
	public void showHeader() {
		isVisible = true;
		headerText.setVisibility(View.VISIBLE);
		headerImage.setVisibility(View.VISIBLE);
	}

}
