/*
 * Shows a pull-to-refresh list of goods for the user's city, with an ad banner and two filter
 * popups, one for industry and one for price. onCreate finds the views, builds both popups and
 * then calls preparedDatas, which wires the refresh listener and starts the first load. Each
 * refresh fetches the type tree and one page of products on a background thread, then updates the
 * filter labels, the list and the list header on the UI thread. Popup callbacks, location results
 * and city changes set shared fields (the filter strings, isPopRefresh, isTypePopRefresh,
 * isPricePopRefresh, needToClearData) before calling plist.startLoad(), and onPostExecute reads
 * and resets them. The filter bar exists twice: once inside the list header (headView) and once as
 * a pinned copy (the p_ views) that is shown after the header scrolls away.
 */
package com.dorvonia.suishenshang.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.alrorex.lib.PullToRefreshBase;
import com.alrorex.lib.PullToRefreshListView1;
import com.dorvonia.suishenshang.R;
import com.dorvonia.suishenshang.adapter.GoodAdapter;
import com.dorvonia.suishenshang.adapter.IndustryDetailAdapter;
import com.dorvonia.suishenshang.adapter.IndustryTypePopAdapter;
import com.dorvonia.suishenshang.adapter.PricePopAdapter;
import com.dorvonia.suishenshang.http.HttpMethod;
import com.dorvonia.suishenshang.pojo.Ad;
import com.dorvonia.suishenshang.pojo.Goods;
import com.dorvonia.suishenshang.pojo.SubType;
import com.dorvonia.suishenshang.pojo.Type;
import com.dorvonia.suishenshang.util.BaiduMapAddressUtils;
import com.dorvonia.suishenshang.util.FileUtil;
import com.dorvonia.suishenshang.util.PublicUtil;
import com.dorvonia.suishenshang.util.SharedPreferUtils;
import com.dorvonia.suishenshang.util.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

public class GoodsActivity extends Activity implements View.OnClickListener {

	int page = 1, pageSize = 10;

	/**
	 * Filter values sent with every product request; an empty string means no filter on that
	 * field.
	 */
	private String firstType = "", secondType = "", priceType = "";

	TextView text_head_area;

	// listview
	PullToRefreshListView1 plist;

	ListView list; // 内部的listview

	// 断网情况view
	View exceptionView, headView;

	/**
	 * Header container of the list; onPostExecute swaps its single child between headView and an
	 * exception view.
	 */
	LinearLayout pheadView;

	GoodAdapter yadapter;

	/**
	 * This list is passed to GoodAdapter when the adapter is built and is only changed in place,
	 * followed by notifyDataSetChanged.
	 */
	ArrayList<Goods> datas;

	BaiduMapAddressUtils bu;

	boolean canMove;

	ImageView headImg;

	// 下载图片
	FinalBitmap fb;

	// 装banner的图片对象
	List<ImageView> imvs;

	// 装banner信息
	ArrayList<Ad> adList;

	String[] ind_type;

	/**
	 * Name of the synthetic entries that are inserted at index 0 of the type list and of every
	 * subtype list. The industry callback compares against it.
	 */
	public static final String ALL = "全部";

	// 选中筛选button
	int type;

	boolean isDestroy;

	// 行业，价格筛选的popupwindow

	View popView;

	/**
	 * Industry popup; pricePop below is the price popup. Only one of them is shown at a time.
	 */
	PopupWindow popup;

	PopupWindow pricePop;

	PricePopAdapter type_priceAdapter;

	TextView p_industry_text, p_price_text, industry_text, price_text;

	ImageView p_image1, p_image2, image1, image2;

	BMapManager mapManager;

	/**
	 * type_select is the filter bar inside headView; p_type_select is the pinned bar in the
	 * activity layout.
	 */
	View type_select, p_type_select;

	// 筛选弹窗引起的重新刷新标记
	boolean isPopRefresh = false;

	IndustryTypePopAdapter industryTypeAdapter;

	IndustryDetailAdapter industryDetailAdapter;

	/**
	 * Type tree from the last request, with the ALL entries added; city changes set it to null
	 * before reloading.
	 */
	ArrayList<Type> types;

	View iPopView;

	String selected_industry_key;

	String selected_price_key;

	// 行业POP点击重新上拉加载标记
	boolean isTypePopRefresh;
	// 重新加载时标记是否清空原有Goods商品信息
	boolean needToClearData;
	// 价格POP点击重新上拉加载标记
	boolean isPricePopRefresh;
	/**
	 * One third of the display height; used as the list height inside both popups.
	 */
	int popH;

	/**
	 * initIndustryPop replaces both lists with new instances, and those are the ones the industry
	 * adapters hold.
	 */
	ArrayList<Type> industry_type_datas = new ArrayList<Type>();
	ArrayList<SubType> industry_detail_datas = new ArrayList<SubType>();

	// 价格列表数据
	ArrayList<Map<String, Object>> pricePopData;

	/**
	 * Order matters: findViews must run first because later steps use headView and the filter
	 * views, and both popup adapters must exist before a load result reaches onPostExecute.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopping_main);
		// Set before the popups are built, because their list heights are taken from it.
		popH = getWindowManager().getDefaultDisplay().getHeight() / 3;

		findViews();

		initIndustryPop();

		initPricePop();

		preparedDatas();

		bindEvents();

	}

	/**
	 * Both filter bars and the city label send clicks to this activity's onClick, which tells them
	 * apart by view id.
	 */
	private void bindEvents() {
		headView.findViewById(R.id.industry_lay).setOnClickListener(this);
		headView.findViewById(R.id.price_lay).setOnClickListener(this);
		findViewById(R.id.p_industry_lay).setOnClickListener(this);
		findViewById(R.id.p_price_lay).setOnClickListener(this);
		text_head_area.setOnClickListener(this);
	}

	int adImageWidth;
	int adImageHeight;

	/**
	 * Sets up the banner, location, refresh listener, list header and scroll handling, then starts
	 * the first load.
	 */
	private void preparedDatas() {
		adImageWidth = getWindowManager().getDefaultDisplay().getWidth();
		// Banner height keeps a 25:8 ratio to the screen width, e.g. 1080 px wide gives 1080 * 8 /
		// 25 = 345 px with integer division.
		adImageHeight = adImageWidth * 8 / 25;

		viewPagerLabel = (TextView) headView.findViewById(R.id.vierpager_label);
		viewPagerNav = (LinearLayout) headView
				.findViewById(R.id.viewpager_nav);
		vp = (ViewPager) headView.findViewById(R.id.viewpager);
		LayoutParams lp = (LayoutParams) vp.getLayoutParams();
		lp.height = adImageHeight;
		vp.setLayoutParams(lp);

		vp.setOnTouchListener(new View.OnTouchListener() {
			// 记录手指按下时的横坐标。
			float downX;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				// 当手指按下的时候
				case MotionEvent.ACTION_DOWN:
					downX = event.getX();
					break;
				case MotionEvent.ACTION_CANCEL:
					break;
				case MotionEvent.ACTION_UP:
					// A tap is an up event within 3 px of the down position. Anything
					// longer is a swipe and opens nothing. Returning false below lets the pager
					// still handle the drag.
					if (Math.abs(event.getX() - downX) < 3) {
						// Before any ads load imvs is null, so a tap does nothing.
						if (imvs == null || imvs.isEmpty())
							break;
						Intent intent = new Intent(GoodsActivity.this,
								WebActivity.class);
						// The pager index is virtual, and the remainder by viewPagerSize maps it
						// to a real image. For example, with 4 ads, item 203 gives 203 % 4 = 3.
						// The image's tag holds its Ad.
						intent.putExtra("url", ((Ad) imvs.get(
								vp.getCurrentItem() % viewPagerSize).getTag())
								.getLink());
						intent.putExtra("title", "广告详情");
						startActivity(intent);
					}
					break;
				default:
					break;
				}

				return false;
			}
		});

		datas = new ArrayList<Goods>();
		bu = BaiduMapAddressUtils.getInstance(this);
		mapManager = bu.getBMapManager();
		String city = bu.getLastLocationCity();
		list = plist.getRefreshableView();

		// With no cached city, a location request is started and the label stays as it is until
		// the callback below runs.
		if (city == null || city.trim().length() == 0) {
			// 获取百度地图所在市区
			bu.refresh();

		} else
			text_head_area.setText(city.replace("市", ""));

		bu.setAddressCityInfo(new BaiduMapAddressUtils.CityInfo() {

			@Override
			public void getAddressCityInfo(String city, int isSuc) {
				// isSuc 0 shows the failure text. 1 shows the city, clears the old goods and
				// types, and reloads. Any other value only shows the city.
				if (isSuc == 0) {
					text_head_area.setText(R.string.gps_loc_fail);
				} else {
					text_head_area.setText(city.replace("市", ""));
					if (isSuc == 1) {
						Toast.makeText(getApplicationContext(),
								R.string.gps_loc_suc, Toast.LENGTH_SHORT).show();
						needToClearData = true;
						types = null;
						plist.startLoad();
					}
				}
			}
		});

		PublicUtil.init();

		// Hidden until the ad request returns; getHeaderView makes it visible again whether or not
		// ads were found.
		type_select.setVisibility(View.GONE);

		plist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh(final View view, final int scrollDirction) {

				// viewPagerSize stays 0 until at least one ad is shown, so every refresh retries
				// the banner request until one succeeds.
				if (viewPagerSize < 1) {
					getHeaderView();
				}

				new AsyncTask<Void, Void, ArrayList<Goods>>() {

					@Override
					protected ArrayList<Goods> doInBackground(Void... params) {
						HttpMethod hm = new HttpMethod(GoodsActivity.this);
						types = hm.getType(SharedPreferUtils.getProType(),
								bu.getLastLocationCity());
						if (types == null || types.isEmpty())
							return null;

						// Each type gets an ALL subtype at index 0 whose count is the sum of its
						// subtypes, e.g. counts 3, 5 and 2 give 10.
						for (Type type : types) {
							SubType sb = new SubType();
							sb.setName(ALL);
							int count = 0;
							for (SubType st : type.getTypes()) {
								count += st.getProductCount();
							}
							sb.setProductCount(count);

							type.getTypes().add(0, sb);
						}
						// A top-level ALL entry with id -1 goes first in the type list.
						Type type = new Type();
						type.setName(ALL);
						type.setId(-1);
						types.add(0, type);

						// Any direction other than pull-down means loading more, so the current
						// filters are kept. A plain pull-down with no popup refresh clears all
						// three filters.
						if (scrollDirction != PullToRefreshBase.DIRECTION_DOWN)
							isPopRefresh = true;

						if (!isPopRefresh) {

							firstType = secondType = priceType = "";
						}

						// Pages by the id of the last item shown: when loading more with items
						// present, it sends that item's id; otherwise it sends 0 to start over.
						// The city is sent without its trailing "市", and up to 15 items are
						// requested.
						return hm.getProduct(
								bu.getLastLocationCity().replace("市", ""),
								PublicUtil.getClientType(), firstType,
								secondType, priceType, "", scrollDirction != PullToRefreshBase.DIRECTION_DOWN
										&& datas.size() != 0 ? datas
										.get(datas.size() - 1).getId() : 0, 15);
					}

					protected void onPostExecute(
							ArrayList<Goods> result) {
						// Called first so the refresh indicator stops on failure as well as on
						// success.
						plist.onRefreshComplete();

						// Copies into the list the industry adapter holds, so the popup shows the
						// new tree.
						if (types != null) {
							industry_type_datas.clear();
							industry_type_datas.addAll(types);
							industryTypeAdapter.notifyDataSetChanged();
						}

						if (result == null) { // 请求失败且无数据时显示异常视图
							if (datas.isEmpty()) {
								exceptionView = ViewUtils
										.getExceptionView(getApplicationContext(),
												list, getResources().getString(
														R.string.checknetservice));
								pheadView.removeAllViews();
								pheadView.addView(exceptionView);
							}
							// On failure only isPopRefresh is reset; needToClearData and the label
							// flags stay set, so the next successful load still applies them.
							isPopRefresh = false;

						} else {

							// Set by a city change or a filter pick, so the new results replace
							// the old ones even when loading more.
							if (needToClearData) {
								needToClearData = false;
								datas.clear();
							}

							if (!isPopRefresh) {// 不是pop筛选引起的重新刷新则行业分类与价格均重新变为初始化

								// Clears every check mark in both popups, restores the default
								// labels on both bars and empties the subtype column.
								if (pricePopData != null)
									for (Map<String, Object> p : pricePopData)
										p.put("isChecked", false);

								for (int i = 0; i < industry_type_datas.size(); i++) {
									Type type = industry_type_datas.get(i);
									type.setChecked(false);
									if (type.getTypes() != null)
										for (SubType stype : type.getTypes())
											stype.setChecked(false);
								}

								p_industry_text
										.setText("全部行业");
								industry_text
										.setText("全部行业");
								price_text.setText("全部价格");
								p_price_text
										.setText("全部价格");

								industry_detail_datas.clear();
								industryDetailAdapter.notifyDataSetChanged();

							} else if (isTypePopRefresh) {
								// The label shows the most specific filter, cut to at most 4
								// characters, e.g. "餐饮美食娱乐" becomes "餐饮美食"; with no filter it
								// shows the default text.
								if (firstType.length() == 0
										&& secondType.length() == 0) {
									industry_text
											.setText("全部行业");
									p_industry_text
											.setText("全部行业");

								} else if (secondType.length() > 0) {
									String ikey = secondType.length() > 3 ? secondType
											.substring(0, 4) : secondType;

									industry_text.setText(ikey);
									p_industry_text.setText(ikey);
								} else if (firstType.length() > 0) {
									String ikey = firstType.length() > 3 ? firstType
											.substring(0, 4) : firstType;
									industry_text.setText(ikey);
									p_industry_text.setText(ikey);
								}
								isTypePopRefresh = false;
							} else if (isPricePopRefresh) {

								// The price label is cut the same way, e.g. "积分+现金兑换" becomes
								// "积分+现".
								String ikey = selected_price_key.length() > 3 ? selected_price_key
										.substring(0, 4) : selected_price_key;

								price_text.setText(ikey);
								isPricePopRefresh = false;
								p_price_text.setText(ikey);

							}

							isPopRefresh = false;

							// An empty pull-down puts a "no goods for this condition" view in the
							// header; an empty load-more only shows a "no more goods" toast.
							if (result.isEmpty()) {
								if (scrollDirction == PullToRefreshBase.DIRECTION_DOWN) {
									exceptionView = ViewUtils
											.getExceptionView(getApplicationContext(),
													list, "暂无此条件的商品信息");
									pheadView.removeAllViews();
									pheadView.addView(exceptionView);
								}

								Toast.makeText(
										getApplicationContext(),
										scrollDirction == PullToRefreshBase.DIRECTION_DOWN ? "暂无此条件的商品信息"
												: "无更多商品信息", Toast.LENGTH_SHORT).show();
							} else {
								// Puts the banner and filter bar back in case an exception view
								// had replaced them.
								pheadView.removeAllViews();
								pheadView.addView(headView);
							}

							// A pull-down replaces the list; loading more appends to it.
							if (scrollDirction == PullToRefreshBase.DIRECTION_DOWN) {
								datas.clear();
							}
							datas.addAll(result);
							yadapter.notifyDataSetChanged();
						}

					}

				}.execute();
			}
		});

		String sdcardPath = FileUtil.getSDPath();

		// This loader is shared with getHeaderView, which switches its loading image to the ad
		// placeholder.
		fb = FinalBitmap.create(this);
		if (sdcardPath != null)
			fb.configDiskCachePath(sdcardPath
					+ getResources().getString(R.string.cacheImage_path)
					+ "/ad/");
		fb.configLoadingImage(R.drawable.icon_load_default);
		pheadView = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.pheadview, null);
		// Added before setAdapter, since older Android versions do not allow addHeaderView after
		// an adapter is set.
		list.addHeaderView(pheadView);
		yadapter = new GoodAdapter(this, datas, list);
		list.setAdapter(yadapter);
		list.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// Math.abs(pheadView.getTop()) is how far the header has scrolled up. Once it
				// reaches the filter bar's offset, the pinned bar appears; for example, a bar at
				// 345 px with the header scrolled 350 px up shows it. Past the first row, the
				// pinned bar is always shown.
				if (type_select.getTop() > 0)
					if (firstVisibleItem == 0) {
						if (Math.abs(pheadView.getTop()) >= type_select.getTop()) {
							if (p_type_select.getVisibility() == View.GONE) {
								p_type_select.setVisibility(View.VISIBLE);
							}
						} else {
							if (p_type_select.getVisibility() == View.VISIBLE) {
								p_type_select.setVisibility(View.GONE);
							}
						}
					} else {
						if (p_type_select.getVisibility() == View.GONE) {
							p_type_select.setVisibility(View.VISIBLE);
						}
					}
			}
		});

		// First load; the refresh listener above does the work.
		plist.startLoad();
	}

	/**
	 * Starts the ad request and returns headView at once, before any banner content has arrived.
	 */
	private View getHeaderView() {

		new AsyncTask<Void, Void, ArrayList<Ad>>() {

			@Override
			protected ArrayList<Ad> doInBackground(Void... params) {
				HttpMethod hm = new HttpMethod(GoodsActivity.this);
				return hm.getAd(SharedPreferUtils.getProType(), 2);

			}

			protected void onPostExecute(final ArrayList<Ad> result) {
				super.onPostExecute(result);

				// Shown once the ad request finishes, whether it succeeded or failed.
				type_select.setVisibility(View.VISIBLE);

				if (result != null && result.size() > 0)
					viewPagerLabel.setText(result.get(0).getName());
				adList = result;
				if (result != null && result.size() > 0) {
					adlay.setVisibility(View.VISIBLE);
					imvs = new ArrayList<ImageView>();
					viewPagerNav.removeAllViews();

					// Adds one navigation dot and one page image per ad; the first dot starts
					// highlighted.
					for (int i = 0; i < result.size(); i++) {
						ImageView iv = new ImageView(GoodsActivity.this);
						LayoutParams l1 = new LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
						l1.rightMargin = (int) getResources().getDimension(
								R.dimen.common_magin);
						iv.setLayoutParams(l1);
						iv.setBackgroundResource(i == 0 ? R.drawable.icon_viewpager_nav_c
								: R.drawable.icon_viewpager_nav_point);
						viewPagerNav.addView(iv);

						ImageView ivz = getViewPagerImageView(result.get(i));

						fb.configLoadingImage(R.drawable.icon_ad_default);

						fb.display(ivz, adList.get(i).getImage(),
								adImageWidth, adImageHeight);
						imvs.add(ivz);
					}

					viewPagerSize = imvs.size();
					totalviewPagerSize = viewPagerSize;
					vp.setAdapter(new MyViewPagerAdapter(imvs));

					vp.setOnPageChangeListener(new MyOnPageChangeListener());
					adMove = true;

					// 只有多图才需要每隔几秒自动播放
					if (totalviewPagerSize > 2) {
						vp.setCurrentItem(totalviewPagerSize * 50, false);
						// 每5秒切换当前显示的广告图片
						final Handler handler = new Handler(getMainLooper()) {

							public void handleMessage(Message msg) {

								// At the last virtual index the pager jumps back to the middle
								// without animation. With 4 ads, 399 + 1 = 400 ≡ 0 and 200 ≡ 0, so
								// the same image follows.
								if (vp.getCurrentItem() + 1 == (totalviewPagerSize * 100)) {
									vp.setCurrentItem(totalviewPagerSize * 50,
											false);
								} else
									vp.setCurrentItem(vp.getCurrentItem() + 1);

							}
						};
						// 子线程每间隔五秒向主线程发送一个消息

						new Thread(new Runnable() {
							@Override
							public void run() {
								// The loop posts a message to the main looper every 5 seconds
								// while adMove is true; onDestroy, or an empty ad result, sets it
								// false and ends the loop.
								while (adMove) {
									try {
										Thread.sleep(5000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									handler.sendEmptyMessage(1);
								}

							}
						}).start();

					}

				} else { // 如果没有广告信息则隐藏

					adMove = false;

					adlay.setVisibility(View.GONE);

				}

			}

		}.execute();

		return headView;
	}

	/**
	 * FIT_XY stretches the image to fill the banner. The Ad tag is read both by this click
	 * listener and by the pager's touch listener.
	 */
	private ImageView getViewPagerImageView(Ad ad) {
		ImageView iv = new ImageView(this);
		LayoutParams l1 = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		iv.setBackgroundResource(R.drawable.icon_ad_default);
		iv.setTag(ad);
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 点击广告
				Intent intent = new Intent(GoodsActivity.this, WebActivity.class);
				intent.putExtra("url", ((Ad) v.getTag()).getLink());
				intent.putExtra("title", "广告详情");
				startActivity(intent);

			}
		});
		iv.setLayoutParams(l1);

		return iv;

	}

	/**
	 * Maps many virtual positions onto the small list of ad views. A view can be in the container
	 * only once, so instantiateItem detaches a view that is already attached. With 3 ads, page p+2
	 * is created before p-1 is destroyed, and both map to the same view. hasDel then makes the
	 * next destroyItem skip its removal, because the view now belongs to the new page.
	 */
	public class MyViewPagerAdapter extends PagerAdapter {
		private List<ImageView> mListViews;
		boolean hasDel;

		List<View> lists = new ArrayList<View>();

		public MyViewPagerAdapter(List<ImageView> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (!hasDel) {
				lists.remove(object);
				container.removeView((View) object);
			}
			hasDel = false;
		}

		@Override
		public int getCount() {

			// With one or two ads the count is the real size, so there is no looping.
			return totalviewPagerSize > 2 ? totalviewPagerSize * 100 : totalviewPagerSize;
		}

		int page;

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Reduces the virtual position to an image index, e.g. position 205 with 4 ads gives
			// 1.
			page = position >= totalviewPagerSize ? (position % totalviewPagerSize) : position;

			if (lists.contains(mListViews.get(page))) {
				lists.remove(mListViews.get(page));
				container.removeView(mListViews.get(page));
				hasDel = true;
			}
			lists.add(mListViews.get(page));
			container.addView(mListViews.get(page));
			return mListViews.get(page);

		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	/**
	 * viewPagerSize stays 0 until ads load, so it serves as the ads-loaded check in onRefresh and
	 * as the modulus for dot and label indexes.
	 */
	int viewPagerSize = 0, totalviewPagerSize = 0;
	boolean adMove = true;
	LinearLayout viewPagerNav;
	ViewPager vp;
	TextView viewPagerLabel;
	View adlay;

	/**
	 * Resets every dot, then highlights the one for the selected page and shows that ad's name.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			if (viewPagerNav != null) {

				for (int i = 0; i < viewPagerNav.getChildCount(); i++) {
					viewPagerNav.getChildAt(i).setBackgroundResource(
							R.drawable.icon_viewpager_nav_point);
				}
				if (adList != null && adList.size() > 0) {
					viewPagerLabel.setText(adList.get(position % viewPagerSize)
							.getName());
				}

				viewPagerNav.getChildAt(position % viewPagerSize)
						.setBackgroundResource(R.drawable.icon_viewpager_nav_c);

			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				canMove = false;
			}

		}

	}

	/**
	 * Builds the price popup from four fixed options; index 0 is "all prices".
	 */
	private void initPricePop() {

		popView = LayoutInflater.from(this).inflate(R.layout.price_pop, null);
		popView.findViewById(R.id.bg_tran).setOnClickListener(this);
		final String[] s = { "全部价格", "积分兑换", "积分+现金兑换", "现金兑换" };

		pricePopData = new ArrayList<Map<String, Object>>();

		for (int i = 0; i < s.length; i++) {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("text", s[i]);
			data.put("isChecked", false);

			pricePopData.add(data);
		}

		type_priceAdapter = new PricePopAdapter(this, pricePopData);
		type_priceAdapter
				.setOnClickCallBack(new PricePopAdapter.OnClickCallBack() {

					@Override
					public void toCall(int index, boolean isSameItem) {
						pricePop.dismiss();

						if (!isSameItem) {
							// Index 0 sends no price filter; any other option sends its index as
							// text, e.g. the third option gives "2". Picking the selected item
							// again only closes the popup.
							priceType = index == 0 ? "" : index + "";
							isPopRefresh = true;
							isPricePopRefresh = true;
							needToClearData = true;
							selected_price_key = s[index];
							plist.startLoad();
						}
					}
				});
		ListView lv = (ListView) popView.findViewById(R.id.price_type_list);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) lv
				.getLayoutParams();
		lp.height = popH;
		lv.setLayoutParams(lp);

		lv.setAdapter(type_priceAdapter);

		// Fills the screen; the translucent background bg_tran closes it through onClick.
		pricePop = new PopupWindow(popView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		// 价格POP窗口消失
		pricePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Resets the price button style on whichever bar the last click came from.
				operatorButton(false, 1, type);
			}
		});

	}

	/**
	 * Builds the two-column industry popup: top-level types on the left, the chosen type's
	 * subtypes on the right.
	 */
	private void initIndustryPop() {

		iPopView = LayoutInflater.from(this).inflate(R.layout.industry_pop,
				null);
		iPopView.findViewById(R.id.bg_in_tran).setOnClickListener(this);
		final ListView pop_industry_listView = (ListView) iPopView
				.findViewById(R.id.industry_type_list);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) pop_industry_listView
				.getLayoutParams();
		lp.height = popH;
		pop_industry_listView.setLayoutParams(lp);

		industry_type_datas = new ArrayList<Type>();

		industry_detail_datas = new ArrayList<SubType>();
		industryDetailAdapter = new IndustryDetailAdapter(this,
				industry_detail_datas, 1);

		industryDetailAdapter
				.setOnClickCallBack(new IndustryDetailAdapter.OnClickCallBack() { // 二级列表点击接口调用

					@Override
					public void toCall(int index, boolean isSameItem) {
						popup.dismiss();
						if (!isSameItem) {
							// Index 0 is the synthetic ALL subtype, so secondType becomes empty
							// and only firstType filters the results.
							secondType = index == 0 ? ""
									: industry_detail_datas.get(index)
											.getName();
							isPopRefresh = true;
							needToClearData = true;
							selected_industry_key = industry_detail_datas.get(
									index).getName();
							isTypePopRefresh = true;
							plist.startLoad();
						}
					}
				});

		industryTypeAdapter = new IndustryTypePopAdapter(this,
				industry_type_datas, industryDetailAdapter,
				industry_detail_datas);
		industryTypeAdapter.setCallBack(new IndustryTypePopAdapter.CallBack() {

			@Override
			public void toCall(String key) {

				// ALL clears both filters, closes the popup and reloads. It leaves isPopRefresh
				// unset, so a pull-down load resets labels and check marks. Any other key only
				// stores firstType and waits for a subtype pick.
				if (key.equals(ALL)) { // 点击全部类别便刷新（点击二级菜单全部仅仅筛选第一类别）
					firstType = "";
					popup.dismiss();
					secondType = "";
					plist.startLoad();
				} else
					firstType = key;

			}
		});
		pop_industry_listView.setAdapter(industryTypeAdapter);

		final ListView pop_industry_detail_listView = (ListView) iPopView
				.findViewById(R.id.industry_type_detail_list);
		pop_industry_detail_listView.setAdapter(industryDetailAdapter);

		popup = new PopupWindow(iPopView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		// 行业POP窗口消失
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				operatorButton(false, 0, type);
			}
		});

	}

	/**
	 * The p_ views come from the activity layout (the pinned bar); the others come from the
	 * inflated headView.
	 */
	public void findViews() {

		text_head_area = (TextView) findViewById(R.id.btn_left);
		text_head_area.setText("定位中");

		plist = (PullToRefreshListView1) findViewById(R.id.goodList);

		headView = LayoutInflater.from(this)
				.inflate(R.layout.head_view_lay, null);
		adlay = headView.findViewById(R.id.adlay);
		industry_text = (TextView) headView.findViewById(R.id.industry_text);
		p_industry_text = (TextView) findViewById(R.id.p_industry_text);
		image1 = (ImageView) headView.findViewById(R.id.icon_1);
		p_image1 = (ImageView) findViewById(R.id.p_icon_1);
		p_price_text = (TextView) findViewById(R.id.p_price_text);
		price_text = (TextView) headView.findViewById(R.id.price_text);
		image2 = (ImageView) headView.findViewById(R.id.icon_2);
		p_image2 = (ImageView) findViewById(R.id.p_icon_2);
		type_select = headView.findViewById(R.id.type_select);
		p_type_select = findViewById(R.id.p_type_select);
	}

	/**
	 * The same handling covers both bars; only the value stored in type (0 or 1) changes. Each
	 * adapter is notified before its popup opens so the check marks are current.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left: // 切换城市
			Intent intent = new Intent(this, CityActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.industry_lay: // 行业分类

			type = 0;
			if (industryDetailAdapter != null)
				industryDetailAdapter.notifyDataSetChanged();
			dragIndustryPop(type);
			break;

		case R.id.price_lay: // 积分筛选

			if (type_priceAdapter != null)
				type_priceAdapter.notifyDataSetChanged();
			type = 0;
			dragPricePop(type);
			break;

		case R.id.bg_in_tran:
			// 点击popwindow的透明背景使其关闭
			if (popup.isShowing()) {
				popup.dismiss();
			}
			break;

		case R.id.bg_tran:
			if (pricePop.isShowing())
				pricePop.dismiss();
			break;
		case R.id.p_industry_lay:
			if (industryDetailAdapter != null)
				industryDetailAdapter.notifyDataSetChanged();
			type = 1;
			dragIndustryPop(type);
			break;
		case R.id.p_price_lay:
			type = 1;
			if (type_priceAdapter != null)
				type_priceAdapter.notifyDataSetChanged();

			dragPricePop(type);
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 10 is handled; it shows the chosen city, then clears the goods and
		// types so the reload starts fresh.
		if (resultCode == 10) {
			text_head_area.setText(data.getStringExtra("city")
					.replace("市", ""));
			needToClearData = true;
			types = null;
			plist.startLoad();
		}
	}

	/**
	 * type picks the button (0 industry, 1 price) and otype picks the bar (0 header, 1 pinned).
	 * Open shows orange text and arrow, closed shows gray. The local industry_text hides the
	 * field, which is why the field is read through GoodsActivity.this.
	 */
	private void operatorButton(boolean open, int type,
			int otype) {

		TextView industry_text, ptv;
		ImageView img1, img2;

		if (otype == 0) {
			industry_text = GoodsActivity.this.industry_text;
			ptv = price_text;
			img1 = image1;
			img2 = image2;
		} else {
			industry_text = p_industry_text;
			ptv = p_price_text;
			img1 = p_image1;
			img2 = p_image2;
		}

		if (open) {

			(type == 0 ? industry_text : ptv)
					.setTextColor(getResources().getColor(
							R.color.orange_youhui));
			(type == 0 ? img1 : img2)
					.setBackgroundResource(R.drawable.icon_arr_orange);
		} else {
			(type == 0 ? industry_text : ptv).setTextColor(getResources()
					.getColor(R.color.gray_youhui));
			(type == 0 ? img1 : img2)
					.setBackgroundResource(R.drawable.icon_arr_gray);
		}
	}

	/**
	 * Works as a toggle. A second click closes the popup and returns false; otherwise it closes
	 * the price popup, drops this one below the chosen bar and fades its background from 0.2 to
	 * full opacity over 500 ms.
	 */
	private boolean dragIndustryPop(int type) {

		if (popup.isShowing()) { // 如果popupwindow已被打开，则再点击button便让其消失
			popup.dismiss();
			return false;
		} else { // 将popupwindow显示到指定按钮之下

			if (pricePop.isShowing())
				pricePop.dismiss();
			popup.showAsDropDown(
			type == 0 ? GoodsActivity.this.type_select
					: p_type_select, 0, 0);
			// 设置popupwindow背景出现动画

			AlphaAnimation alpha = new AlphaAnimation(0.2f, 1f);
			alpha.setDuration(500);
			iPopView.findViewById(R.id.bg_in_tran).startAnimation(alpha);

			operatorButton(true, 0, type);
			return true;
		}
	}

	/**
	 * Same toggle as dragIndustryPop, for the price popup; it closes the industry popup first.
	 */
	private boolean dragPricePop(int type) {
		if (pricePop.isShowing()) {
			pricePop.dismiss();
			return false;
		} else {
			if (popup.isShowing()) {
				popup.dismiss();
			}
			pricePop.showAsDropDown(type == 0 ? type_select : p_type_select,
					0, 0);

			// 激活popwindow背景，点击后会消失

			AlphaAnimation alpha = new AlphaAnimation(0.2f, 1f);
			alpha.setDuration(500);

			popView.findViewById(R.id.bg_tran).startAnimation(alpha);
			operatorButton(true, 1, type);
			return true;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Closes both popups so neither stays on screen while the activity is not visible.
		if (popup.isShowing())
			popup.dismiss();

		if (pricePop.isShowing())
			pricePop.dismiss();

	}

	/**
	 * Opens search and marks the request as coming from the goods page.
	 */
	public void onSearch(View view) {
		Intent i = new Intent(this, SearchActivity.class);
		i.putExtra("from", "goods");
		startActivity(i);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the banner timer loop and releases the map manager.
		adMove = false;
		isDestroy = true;
		if (mapManager != null) {

			mapManager.destroy();
			mapManager = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// An app-wide flag asks for a reload; it is cleared first so the reload runs only once.
		if (JisiApp.getApp().getGoodRefreshData()) {
			JisiApp.getApp().setGoodRefreshData(false);
			if (datas != null) {

				datas.clear();
				yadapter.notifyDataSetChanged();
				plist.startLoad();
			}
		}
	}

	/**
	 * Time of the last back press that showed the exit hint; a second press within 2000 ms
	 * finishes the activity.
	 */
	private long exitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 按下的如果是BACK
			if (popup.isShowing()) {// 如果行业分类POP显示时需要则关闭
				popup.dismiss();
			} else if (pricePop.isShowing()) { // 如果价格筛选POP显示时需要则关闭
				pricePop.dismiss();
			} else if ((System.currentTimeMillis() - exitTime) > 2000) {

				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();

			} else {

				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
