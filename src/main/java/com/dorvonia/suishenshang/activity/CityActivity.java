/*
 * City picker: loads cities from the local database or, if that is empty, from the network, groups
 * them by the first letter of their pinyin and lists them under a pinned letter header, with a
 * side alphabet bar and a floating letter overlay. The top line shows the GPS city and refreshes
 * it on tap. Picking a city saves it through BaiduMapAddressUtils and returns it to the caller
 * with result code 10. list feeds the adapter, indexlist marks group boundaries for the pinned
 * header, and the overlay window is added in onCreate and removed in onDestroy.
 */
package com.dorvonia.suishenshang.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alrorex.lib.PullToRefreshBase;
import com.alrorex.lib.PullToRefreshListView;
import com.dorvonia.suishenshang.R;
import com.dorvonia.suishenshang.adapter.CityAdapter;
import com.dorvonia.suishenshang.http.HttpMethod;
import com.dorvonia.suishenshang.pojo.City;
import com.dorvonia.suishenshang.util.BaiduMapAddressUtils;
import com.dorvonia.suishenshang.util.DButils;
import com.dorvonia.suishenshang.util.PublicUtil;
import com.dorvonia.suishenshang.util.SharedPreferUtils;
import com.dorvonia.suishenshang.view.AlphaView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 类功能说明：城市列表
 */
public class CityActivity extends Activity implements AlphaView.OnAlphaChangedListener {

	private ListView listView;

	private PullToRefreshListView plistView;

	private WindowManager windowManager;

	private TextView overlay;// 中心字母
	private List<City> list;

	private CityAdapter adapter;
	private AlphaView alphaView;

	private Handler handler;
	private OverlayThread overlayThread;
	private HashMap<String, Integer> alphaIndexer;
	private TextView alpha_text;
	private View alpha_lay;
	/**
	 * For each letter group, the position just before its first city; e.g. sorted letters A,A,B
	 * give [-1,1]. checkIndex compares the first visible row against these.
	 */
	List<Integer> indexlist = new ArrayList<Integer>();
	/**
	 * Copy of the last loaded cities, filled on the background thread.
	 */
	private List<City> beifenlist = new ArrayList<City>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.city_list);
		handler = new Handler();
		alpha_lay = findViewById(R.id.alpha_lay);
		list = new ArrayList<City>();
		alphaIndexer = new HashMap<String, Integer>();
		// One shared Runnable, so a pending hide can be cancelled and posted again.
		overlayThread = new OverlayThread();
		// initWidget must run before setAdapter, which uses the listView found there; the load's
		// onPostExecute runs later on the main thread, after the adapter exists.
		initWidget();
		initOverlay();
		setAdapter();
		findViewById(R.id.btn_right).setVisibility(View.GONE);
		((TextView) findViewById(R.id.text_head_title)).setText(R.string.city_list);
		txt_gps_area = (TextView) findViewById(R.id.txt_gps_area);
		final BaiduMapAddressUtils bu = BaiduMapAddressUtils.getInstance(this);
		// Starts with the cached or placeholder text; the callback below replaces it, and isSuc 0
		// is treated as failure.
		txt_gps_area.setText("GPS定位:"+bu.getCity(getResources().getString(R.string.gps_loc), getResources().getString(R.string.gps_loc_fail)));
		
		bu.setAddressCityInfo(new BaiduMapAddressUtils.CityInfo() {
			@Override
			public void getAddressCityInfo(String city, int isSuc) {
				if(isSuc == 0){
					txt_gps_area.setText("GPS定位:" + getResources().getString(R.string.gps_loc_fail));
				}else{
					txt_gps_area.setText("GPS定位:" + city);
				}
			}
		});
		
		txt_gps_area.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Asks for a new fix and shows the locating text until the callback answers.
				bu.refresh();
				
				txt_gps_area.setText("GPS定位:" + getResources().getString(R.string.gps_loc));
			}
		});

	}
	private TextView txt_gps_area;
	@Override
	protected void onResume() {
		super.onResume();
		
		
	}
	@Override
	protected void onDestroy() {
		try {
			// Any exception from removing the overlay window is printed and ignored, so onDestroy
			// still completes.
			windowManager.removeViewImmediate(overlay);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		super.onDestroy();
	}

	private void initWidget() {
		plistView = (PullToRefreshListView) findViewById(R.id.list_view);
		listView = plistView.getRefreshableView();
		plistView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh(View view, int scrollDirction) {
				PublicUtil.init();
				new AsyncTask<Void, Void, List<City>>() {
					@Override
					protected List<City> doInBackground(Void... params) {
						// The database comes first; the network is asked only when it returns null
						// or nothing.
						List<City> cities = DButils.getCitiesFromDB(getApplicationContext());
						if (cities == null || cities.isEmpty()) {
							HttpMethod hm = new HttpMethod(CityActivity.this);
							cities = hm.getCities(SharedPreferUtils.getProType());
						}
						if (cities == null) {
							return null;
						}
						else {
							if (cities != null && !cities.isEmpty()) {
								for (City city : cities) {
									// Letter is the upper-cased first pinyin character, e.g.
									// "beijing" gives "B"; an empty pinyin would throw here.
									city.setAlpha((city.getPinYin().charAt(0) + "").toUpperCase());
								}
								Collections.sort(cities, new Comparator<City>() {

									@Override
									public int compare(City o1, City o2) {
										return o1.getAlpha().compareTo(o2.getAlpha());
									}
								});
								// The sentinel never equals a single letter, so the first city
								// always opens a group.
								String alphaS = "zzz";
								List<Integer> index = new ArrayList<Integer>();
								for (int i = 0; i < cities.size(); i++) {
									if (!cities.get(i).getAlpha().equals(alphaS)) {
										// Records i-1, the last row of the previous group; for
										// letters A,A,B this adds -1 at i=0 and 1 at i=2.
										index.add((i - 1));
										alphaS = cities.get(i).getAlpha();
									}
								}
								indexlist = index;
							}
							beifenlist.clear();
							for (City city : cities) {
								beifenlist.add(city);
							}
						}
						return cities;
					}

					@Override
					protected void onPostExecute(List<City> result) {
						super.onPostExecute(result);
						if (result != null && result.size() > 0) {
							list.clear();
							list.addAll(result);
							listView.setOnScrollListener(new AbsListView.OnScrollListener() {
								boolean positionHasChanged = false;

								@Override
								public void onScrollStateChanged(AbsListView view, int scrollState) {

								}

								@Override
								public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

									// The pinned header shows the first visible city's letter.
									if (list.size() > 0 && !(alpha_text.getText() + "").equals(list.get(firstVisibleItem).getAlpha())) {
										alpha_text.setText(list.get(firstVisibleItem).getAlpha());
									}

									// When the first visible row ends a group, child 1 starts the
									// next one; as its top rises above the header height the
									// header is scrolled up by the difference, e.g. height 40 and
									// top 25 give scrollTo(0,15).
									if (checkIndex(firstVisibleItem) && listView.getChildAt(1) != null) {

										if (listView.getChildAt(1).getTop() <= alpha_lay.getHeight()) {
											alpha_lay.scrollTo(0, alpha_lay.getHeight() - listView.getChildAt(1).getTop());
											listView.invalidate();
											positionHasChanged = true;
										}
										else {
											positionHasChanged = false;
											alpha_lay.scrollTo(0, 0);
										}

									}
									else if (positionHasChanged == true) {
										positionHasChanged = false;
										alpha_lay.scrollTo(0, 0);
									}

								}
							});
							adapter.notifyDataSetChanged();
						}
						else {
							Toast.makeText(getApplicationContext(), "没有任何城市", Toast.LENGTH_SHORT).show();
						}
						plistView.onRefreshComplete();
					}
				}.execute();
			}
		});
		plistView.startLoad();

		alphaView = (AlphaView) findViewById(R.id.alphaView);
		alphaView.setOnAlphaChangedListener(this);
		alpha_text = (TextView) findViewById(R.id.alpha_text1);
	}

	private void initOverlay() {

		overlay = (TextView) LayoutInflater.from(this).inflate(R.layout.overlay, null);
		overlay.setVisibility(View.INVISIBLE);

		// The overlay is its own window that takes no touches or focus, so taps reach the list
		// beneath it.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
	}

	private void setAdapter() {
		if (adapter == null) {
			adapter = new CityAdapter(this, list, alphaIndexer);
			listView.setAdapter(adapter);
		}
		else {
			adapter.notifyDataSetChanged();
		}
		/**
		 * listItem点击监听
		 */
		adapter.setCityItemClickCall(new CityAdapter.CityItemClickCall() {
			@Override
			public void call(int itemIndex, String city) {
				BaiduMapAddressUtils bu = BaiduMapAddressUtils.getInstance(CityActivity.this);
				bu.setLastLocationCity(city); // 存储最新的城市信息
				Intent intent = new Intent();
				intent.putExtra("city", city);
				BaiduMapAddressUtils.getInstance(CityActivity.this).setInfo(city);
				setResult(10, intent);
				finish();
			}
		});
	}

	/**
	 * Linear scan; true only when i equals one of the stored boundary positions.
	 */
	private boolean checkIndex(int i) {
		if (0 != indexlist.size()) {
			Iterator<Integer> iter = indexlist.iterator();
			while (iter.hasNext()) {
				int index = iter.next();
				if (index == i) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void OnAlphaChanged(String s, int index) {
		if (s != null && s.trim().length() > 0) {
			overlay.setText(s);
			overlay.setVisibility(View.VISIBLE);
			handler.removeCallbacks(overlayThread);
			// Restarting the timer hides the overlay 700 ms after the last letter change, not the
			// first.
			handler.postDelayed(overlayThread, 700);
			// Letters with no entry in alphaIndexer leave the list where it is.
			if (alphaIndexer.get(s) != null) {
				int position = alphaIndexer.get(s);
				listView.setSelection(position);
			}
		}
	}

	private class OverlayThread implements Runnable {

		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}
	}

}
