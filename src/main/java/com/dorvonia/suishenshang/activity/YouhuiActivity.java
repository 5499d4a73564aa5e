/*
 * Shows a pull-to-refresh list of preferential offers for the user's city. The list header holds
 * an ad carousel that scrolls itself and a filter bar for industry type and price type. Each
 * refresh runs a background task: it reloads the type tree for the city, adds an "all" entry at
 * both levels, then fetches one page of offers. onPostExecute updates the filter labels and either
 * shows an empty-state view or merges the results into the shared list. Picking a popup entry sets
 * firstType, secondType or priceType and the flags isPopRefresh, needToClearData, isTypePopRefresh
 * and isPricePopRefresh. These must be set before plist.startLoad(), because the next load reads
 * them. A floating copy of the filter bar (the p_ views) shows once the in-list bar scrolls away.
 * At start, a logged-in user with notifications on is warned when an offer's end time is close.
 */
package com.dorvonia.suishenshang.activity;

import android.annotation.SuppressLint;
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
import com.dorvonia.suishenshang.adapter.IndustryDetailAdapter;
import com.dorvonia.suishenshang.adapter.IndustryTypePopAdapter;
import com.dorvonia.suishenshang.adapter.PricePopAdapter;
import com.dorvonia.suishenshang.adapter.YouHuiAdapter;
import com.dorvonia.suishenshang.http.HttpMethod;
import com.dorvonia.suishenshang.pojo.Ad;
import com.dorvonia.suishenshang.pojo.Preferential;
import com.dorvonia.suishenshang.pojo.SubType;
import com.dorvonia.suishenshang.pojo.Type;
import com.dorvonia.suishenshang.util.BaiduMapAddressUtils;
import com.dorvonia.suishenshang.util.FileUtil;
import com.dorvonia.suishenshang.util.NotificationUtils;
import com.dorvonia.suishenshang.util.PublicUtil;
import com.dorvonia.suishenshang.util.SharedPreferUtils;
import com.dorvonia.suishenshang.util.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

@SuppressLint("ResourceAsColor")
public class YouhuiActivity extends Activity implements View.OnClickListener {

	/**
	 * Name of the "all" entry added at index 0 of both the type list and each type's subtype list;
	 * the industry callback compares keys with it to clear both type filters.
	 */
	public static final String ALL = "全部";
	ImageView image1;
	ImageView image2;
	View headView;
	int page = 1;
	int pageSize = 10;
	/**
	 * adImageWidth is the screen width and adImageHeight is width*8/25, so a 1080 px screen gives
	 * 1080*8/25 = 345 px after integer division.
	 */
	int adImageWidth;
	int adImageHeight;
	PullToRefreshListView1 plist;
	ListView list;
	/**
	 * The adapter is built on this same list object, so it is only changed with clear/addAll
	 * followed by notifyDataSetChanged, never reassigned after setup.
	 */
	static ArrayList<Preferential> datas;
	YouHuiAdapter yadapter;
	/**
	 * An empty string means no filter for that field; all three are passed as they are to
	 * getPreferential.
	 */
	private String firstType = "";
	private String secondType = "";
	private String priceType = "";
	boolean hasLoadComplete = true;
	/**
	 * True when the coming load keeps the current filters (popup selection or loading more); when
	 * false at load time, all three filters are reset to empty.
	 */
	boolean isPopRefresh = false;

	//弹出窗
	View popView;
	View iPopView;
	/**
	 * One third of the screen height, used as the list height in both popup windows, so it must be
	 * set before initIndustryPop and initPricePop.
	 */
	int popH;
	PopupWindow popup;
	PopupWindow pricePop;
	TextView industry_text;
	TextView price_text;

	ArrayList<Type> industry_type_datas = new ArrayList<Type>();
	ArrayList<SubType> industry_detail_datas = new ArrayList<SubType>();
	IndustryTypePopAdapter industryTypeAdapter;
	IndustryDetailAdapter industryDetailAdapter;
	ArrayList<Map<String, Object>> pricePopData;
	PricePopAdapter type_priceAdapter;
	String[] ind_type;


	TextView p_industry_text;
	TextView p_price_text;
	ImageView p_image1;
	ImageView p_image2;

	//0:列表头部的筛选栏 1:悬浮的筛选栏
	int type;

	BaiduMapAddressUtils bu;
	TextView text_head_area;

	BMapManager mapManager;

	/** 无数据时显示的异常view **/
	View exceptionView;
	boolean isDestroy;

	//后台获取的商圈类型
	ArrayList<Type> types;
	FinalBitmap fb;

	View adLay;
	ArrayList<Ad> adList;

	ViewPager vp;
	LinearLayout viewPagerNav;
	TextView viewPagerLabel;
	List<ImageView> imvs;
	/**
	 * Loop condition of the auto-scroll thread; cleared when no ads arrive and in onDestroy.
	 */
	boolean adMove = true ;
	/**
	 * viewPagerSize is the real number of ad images; totalviewPagerSize holds the same count and
	 * sizes the virtual page range in MyViewPagerAdapter.
	 */
	int viewPagerSize = 0 ;
	int totalviewPagerSize = 0 ;

	boolean canMove;

	View type_select;
	View p_type_select;
	boolean isLastRow;
	/**
	 * Header row added to the list; it holds either headView or an exception view, and the two are
	 * swapped with removeAllViews/addView.
	 */
	LinearLayout pheadView;
	/**
	 * Set before a load that changes city or filters so the next non-null result replaces the list
	 * instead of appending; a null result leaves it set.
	 */
	boolean needToClearData;

	/**
	 * 是否更新商圈类型对应的标识
	 */

	boolean isTypePopRefresh;
	/**
	 * 是否更新价格类型
	 */
	boolean isPricePopRefresh;

	/**
	 * 选中的价格类型
	 */
	String selected_price_key;

	/**
	 * Order matters: findViews fills the view fields used by everything else, the two popup inits
	 * create the adapters that the refresh callback uses, and preparedDatas starts the first load.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preferential_lay);
		popH = getWindowManager().getDefaultDisplay().getHeight() / 3;
		isDestroy = false;
		findViews();
		initIndustryPop();
		initPricePop();
		preparedDatas();
		bindEvents();
	}
	
	/**
	 * The header bar and the floating bar send clicks to the same onClick, which tells them apart
	 * by id.
	 */
	private void bindEvents(){
		headView.findViewById(R.id.industry_lay).setOnClickListener(this);
		headView.findViewById(R.id.price_lay).setOnClickListener(this);
		
		findViewById(R.id.p_industry_lay).setOnClickListener(this);
		findViewById(R.id.p_price_lay).setOnClickListener(this);
		text_head_area.setOnClickListener(this);
	}

	/**
	 * 提醒优惠券过期
	 */
	private void warningYouHuiQuan(){
		//用户已登录
		if(SharedPreferUtils.getLoadUserId(this).length()!= 0){
			// Only a logged-in user (non-empty stored id) whose "is_notification" setting is
			// "true" gets this check.
			final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			if(PublicUtil.getSharedValue(YouhuiActivity.this, "system_settings", "is_notification", "false").equals("true")){
				new AsyncTask<Void,Void,ArrayList<Preferential>>(){

					@Override
					protected ArrayList<Preferential> doInBackground(
							Void... params) {
						// Fetches the user's preferential list on a background thread in one
						// request, passing Integer.MAX_VALUE as the last argument.
						HttpMethod hm = new HttpMethod(YouhuiActivity.this);
						return	hm.getMyPreferential(2,
								SharedPreferUtils.getLoadUserId(YouhuiActivity.this), 0,
								Integer.MAX_VALUE);
					}
					@Override
					protected void onPostExecute(
							ArrayList<Preferential> result) {
						if(result!=null){
							boolean hasOverDue = false;
							if(!result.isEmpty()){
								for(Preferential preferential : result){
									try {
										// One day in milliseconds: 24*60*60*1000 = 86,400,000.
										long value = 24 * 60 * 60 * 1000;
										long startDate = sdf.parse(preferential.getEndTime()).getTime();
										long nowDate = new Date().getTime();
										//相差天数
										int days = (int) ((startDate - nowDate)/value);
										// Integer division truncates toward zero, so an end 2.9
										// days away gives 2 and is flagged, 3.5 days gives 3 and
										// is not, and any end already past gives 0 or less and is
										// flagged; the first flagged item stops the loop.
										if(days<3){
											hasOverDue = true;
											break;
										}
									} catch (Exception e) {
										// An end time that fails to parse is printed and that item
										// is skipped.
										e.printStackTrace();
									}
								}
							}else{
								// An empty list posts no notification.
								return;
							}
							if(hasOverDue){
								NotificationUtils nfu = new NotificationUtils(YouhuiActivity.this);
								nfu.showNotification("优惠券过期提醒", "优惠券过期提醒", "您兑换的部分优惠券已快过期，请尽快使用", R.drawable.ic_launcher, Exchange_youhuiDetailActivity.class);
							}
						}
					}
					
				}.execute();
			}
		}
	}
	
	/**
	 * Sizes the carousel, wires the tap, scroll, location, collection and refresh listeners,
	 * builds the adapter, then starts the first load.
	 */
	private void preparedDatas() {
		
		//获取优惠券过期的提醒
		warningYouHuiQuan();
		adImageWidth = getWindowManager().getDefaultDisplay().getWidth();
		adImageHeight = adImageWidth*8/25;
		viewPagerLabel = (TextView) headView.findViewById(R.id.vierpager_label);
		viewPagerNav = (LinearLayout) headView.findViewById(R.id.viewpager_nav);
		vp = (ViewPager) headView.findViewById(R.id.viewpager);
		LinearLayout.LayoutParams lp = (LayoutParams) vp.getLayoutParams();
		lp.height = adImageHeight;
		vp.setLayoutParams(lp);
		//解决在viewPager中动点击事件不被调用的操作
		vp.setOnTouchListener(new View.OnTouchListener() {
			//按下时的坐标值
			float downX;
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downX = event.getX();
					break;
				case MotionEvent.ACTION_CANCEL:
					break;
				case MotionEvent.ACTION_UP:
					// A release within 3 px of the press counts as a tap. The virtual page index
					// is reduced modulo viewPagerSize to find the real ad, so item 152 with 3 ads
					// opens ad 2's link.
					if(Math.abs(event.getX() - downX)<3&&(imvs!=null&&!imvs.isEmpty())){
						Intent intent = new Intent(YouhuiActivity.this, WebActivity.class);
						intent.putExtra("url",((Ad)imvs.get(vp.getCurrentItem()%viewPagerSize).getTag()).getLink());
						intent.putExtra("title", "广告详情");
						startActivity(intent);
					}
					break;

				default:
					break;
				}
				// Returning false leaves swipes to the ViewPager.
				return false;
			}
		});

		// May be null, in which case the image loader's disk cache path is left unconfigured.
		String sdcardPath = FileUtil.getSDPath();
		//获取数据源
		datas = new ArrayList<Preferential>();

		//百度定位功能
		bu = BaiduMapAddressUtils.getInstance(this);
		mapManager = bu.getBMapManager();
		String city = bu.getLastLocationCity();

		list = plist.getRefreshableView();
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Skipped until the in-list bar is laid out below the top; it stays GONE until the
				// ad request returns.
				if(type_select.getTop()>0){

				if (firstVisibleItem == 0) {
					// While the header row is the first visible item, the floating bar shows once
					// the header has scrolled up by at least the bar's offset, and hides
					// otherwise; past the header it stays visible.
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
			}
		});

		((JisiApp) getApplication()).SetOnCallBack(new JisiApp.CallBack() {

			@Override
			public void call(Object info, int state, int type) {
				switch (type) {
				case JisiApp.TYPE_DELETE_COLLECTION:
					// Ids are compared as strings, so info may be any type whose string matches;
					// each matching item is marked not collected and its collect count lowered by
					// one.
					if (datas != null) {
						for (int i = 0; i < datas.size(); i++) {
							if ((info + "").equals(datas.get(i).getId() + "")) {
								datas.get(i).setIsCollect(0);
								datas.get(i).setCollectCount(
										datas.get(i).getCollectCount() - 1);
							}
						}
					}
					break;


				}
			}
		});


		// With no cached city a location refresh is requested, and the CityInfo callback below
		// sets the label later.
		if (city == null || city.trim().length() == 0) {
			bu.refresh();
		}else{
			text_head_area.setText(city.replace("市", ""));
		}

		bu.setAddressCityInfo(new BaiduMapAddressUtils.CityInfo() {

			@Override
			public void getAddressCityInfo(String addressCity, int isSuc) {
				// isSuc 0 shows the failure text; 1 clears the cached types, forces a replacing
				// reload and shows a toast; any other value only updates the label.
				if(isSuc == 0){
					text_head_area.setText(R.string.gps_loc_fail);
				}
				else{
					text_head_area.setText(addressCity.replace("市", ""));
					if(isSuc ==1){
						types = null;
						needToClearData = true;
						plist.startLoad();
						Toast.makeText(YouhuiActivity.this.getApplicationContext(), R.string.gps_loc_suc, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		fb = FinalBitmap.create(this);
		if (sdcardPath != null) {
			fb.configDiskCachePath(sdcardPath
					+ getResources().getString(R.string.cacheImage_path)
					+ "/ad/");
		}

		// The in-list filter bar stays hidden until getHeaderView's request returns, whether or
		// not ads arrive.
		type_select.setVisibility(View.GONE);
		plist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh(View view, final int scrollDirction) {
				 // The ad header is requested again on every refresh until at least one ad image
				 // has been loaded.
				 if(viewPagerSize<1) getHeaderView();
				new AsyncTask<Void, Void, ArrayList<Preferential>>() {

					@Override
					protected ArrayList<Preferential> doInBackground(Void... params) {
						HttpMethod hm = new HttpMethod(YouhuiActivity.this);
						// The type tree is reloaded for the last known city on every refresh, on
						// the background thread; onPostExecute then reads the types field.
						types = hm.getType(SharedPreferUtils.getProType(),bu.getLastLocationCity());
						if(types!=null&&!types.isEmpty()){
							// Each type gets a synthetic "all" subtype at index 0 whose count is
							// the sum of its subtypes, so counts 4 and 6 give 10. A top-level
							// "all" type with id -1 is then put first.
							for(Type type : types){
							SubType sb = new SubType();
							sb.setName(ALL);
							int count = 0;
							for (SubType st : type.getTypes()) {
								count += st.getPreferentialCount();
							}
							sb.setPreferentialCount(count);
							type.getTypes().add(0, sb);
							}
							Type type = new Type();
							type.setName(ALL);
							type.setId(-1);
							types.add(0, type);
						}else{
							// A null or empty type list ends the load with a null result, which
							// takes the error-view path.
							return null;
						}
						// Any direction other than pull-down counts as loading more and keeps the
						// filters; a pull-down with no pending popup choice clears all three.
						if(scrollDirction!=PullToRefreshBase.DIRECTION_DOWN){
							isPopRefresh = true;
						}
						if(!isPopRefresh){
							firstType = "";
							secondType = "";
							priceType = "";
						}
						// A pull-down passes 0 as the cursor. Loading more passes the id of the
						// last loaded item (e.g. 812), or 0 when the list is empty; the page size
						// is 15.
						return hm.getPreferential(
								bu.getLastLocationCity().replace("市", ""),
								PublicUtil.getClientType(), firstType,
								secondType, priceType, "", scrollDirction == PullToRefreshBase.DIRECTION_DOWN ? 0
										: (datas.size() == 0 ? 0 : datas.get(datas.size() - 1)
												.getId()), 15,SharedPreferUtils.getLoadUserId(YouhuiActivity.this));
					}

					@Override
					protected void onPostExecute(
							ArrayList<Preferential> result) {

						plist.onRefreshComplete();
						// The type popup is refilled only when the background step got types.
						if (types != null) {
								industry_type_datas.clear();
								industry_type_datas.addAll(types);
								industryTypeAdapter.notifyDataSetChanged();
						}

						// On failure the header is replaced by a network-error view only if
						// nothing is loaded yet; isPopRefresh is cleared so the next pull-down
						// resets filters.
						if (result == null) {
							if (datas.isEmpty()) {
								pheadView.removeAllViews();
								exceptionView = ViewUtils.getExceptionView(
										getApplicationContext(), list,
										getResources().getString(
												R.string.checknetservice));
								pheadView.addView(exceptionView);
							}
							isPopRefresh = false;
						}else{
							if(needToClearData){
								needToClearData = false;
								datas.clear();
							}
							// On a plain refresh every price and type check mark is cleared, both
							// bars show the all-industry and all-price labels, and the subtype
							// list is emptied.
							if(!isPopRefresh){
								//取消之前选定的价格
								if(pricePopData!=null){
									for(Map<String,Object> p : pricePopData){
										p.put("isChecked", false);
									}
								}
								//取消之前选定的商圈
								for(int i = 0;i<industry_type_datas.size();i++){
									  Type type = industry_type_datas.get(i);
									  type.setChecked(false);
									  if(type.getTypes()!=null){
										  for( SubType stype : type.getTypes()){
											  stype.setChecked(false);
										  }
									  }
								}
								
								
								p_industry_text.setText("全部行业");
								industry_text.setText("全部行业");
								price_text.setText("全部价格");
								p_price_text.setText("全部价格");
								industry_detail_datas.clear();
								industryDetailAdapter.notifyDataSetChanged();
							}else if(isTypePopRefresh){
								if(firstType.length()==0&&secondType.length()==0){
									industry_text.setText("全部行业");
									p_industry_text.setText("全部行业");
								}else if(secondType.length()>0){
									String ikey;
									if(secondType.length()>3){
										ikey = secondType.substring(0,4);
									}else{
										ikey = secondType;
									}
									industry_text.setText(ikey);
									p_industry_text.setText(ikey);
								}else if(firstType.length()>0){
									String s;
									if(firstType.length()>3){
										s = firstType.substring(0,4);
									}else{
										s = firstType;
									}
									industry_text.setText(s);
									p_industry_text.setText(s);
								}
								isTypePopRefresh = false;
							}else if(isPricePopRefresh){
								String s;
								if(selected_price_key.length()>3){
									s = selected_price_key.substring(0,4);
								}else{
									s = selected_price_key;
								}
								price_text.setText(s);
								p_price_text.setText(s);
								isPricePopRefresh = false;
							}
							
							
							isPopRefresh = false;
							// An empty pull-down result shows an empty-state view in place of the
							// header; both directions show a toast with different text.
							if (result.isEmpty()) {
								if (scrollDirction == PullToRefreshBase.DIRECTION_DOWN) {
									pheadView.removeAllViews();
									exceptionView = ViewUtils.getExceptionView(
											getApplicationContext(), list,
											"暂无此条件的优惠券");
									pheadView.addView(exceptionView);
								}

								Toast.makeText(
										getApplicationContext(),
										scrollDirction == PullToRefreshBase.DIRECTION_DOWN ? "暂无此条件的优惠券" : "无更多优惠券信息",
										Toast.LENGTH_SHORT).show();
							} else {
								//第一次刷新
								if (scrollDirction == PullToRefreshBase.DIRECTION_DOWN) {
									datas.clear();
								}

								// Puts headView back in case an exception view replaced it
								// earlier.
								pheadView.removeAllViews();
								pheadView.addView(headView);
							}
							datas.addAll(result);
							yadapter.notifyDataSetChanged();
						}
					}
				}.execute();
			}
		});
		// The adapter wraps the same datas list that the refresh callback changes.
		yadapter = new YouHuiAdapter(this, datas);

		// The header is added before setAdapter, which older ListView versions require.
		list.addHeaderView(pheadView);
		list.setAdapter(yadapter);

		
		plist.startLoad();
	}

	/**
	 * Starts the ad request and returns headView at once, before any ad has arrived; the images
	 * and nav dots are filled in onPostExecute.
	 */
	private View getHeaderView() {
		PublicUtil.init();
		new AsyncTask<Void, Void, ArrayList<Ad>>() {

			@Override
			protected ArrayList<Ad> doInBackground(Void... params) {
				HttpMethod hm = new HttpMethod(YouhuiActivity.this);
				return hm.getAd(SharedPreferUtils.getProType(),1);
			}

			@Override
			protected void onPostExecute(ArrayList<Ad> result) {
				super.onPostExecute(result);
				type_select.setVisibility(View.VISIBLE);
				ImageView iv, ivz;
				// With no ads the auto-scroll flag is cleared and the ad area hidden;
				// viewPagerSize stays 0, so the next refresh asks again.
				if (result == null || result.size() <= 0) {
					adMove = false;
					adLay.setVisibility(View.GONE);
					return;
				}else{
					adLay.setVisibility(View.VISIBLE);
				}
				viewPagerLabel.setText(result.get(0).getName());
				adList = result;
				imvs = new ArrayList<ImageView>();
				viewPagerNav.removeAllViews();
				LinearLayout.LayoutParams l1;
				for (int i = 0; i < result.size(); i++) {
					iv = new ImageView(YouhuiActivity.this);
					l1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					l1.rightMargin = (int) getResources().getDimension(
							R.dimen.common_magin);
					iv.setLayoutParams(l1);
					// One nav dot per ad, with the first highlighted to match the first page.
					iv.setBackgroundResource(i == 0 ? R.drawable.icon_viewpager_nav_c
							: R.drawable.icon_viewpager_nav_point);
					viewPagerNav.addView(iv);

					ivz = getViewPagerImageView(result.get(i));
					fb.configLoadingImage(R.drawable.icon_ad_default);
					fb.display(ivz, adList.get(i).getImage(), adImageWidth, adImageHeight);
					imvs.add(ivz);
				}
				
				viewPagerSize = imvs.size();
				//当前要显示的size
				totalviewPagerSize = viewPagerSize;
				//显示循环滚动的viewPager
				vp.setAdapter(new MyViewPagerAdapter(imvs));
				vp.setOnPageChangeListener(new MyOnPageChangeListener());
				adMove = true;
				// Looping and auto-scroll run only with more than two ads. Paging starts in the
				// middle at count*50, e.g. item 150 of 300 for 3 ads, so it can scroll either way.
				if(totalviewPagerSize>2){
					vp.setCurrentItem(totalviewPagerSize*50,false);
					//设置循环滚动的handler
					final Handler handler = new Handler(getMainLooper()){
						public void handleMessage(Message msg) {
							 // When the current item is the last one (299 for 3 ads), it jumps
							 // back to the middle item without animation instead of advancing.
							 if(totalviewPagerSize*100==vp.getCurrentItem()+1){
								 vp.setCurrentItem(totalviewPagerSize*50,false);
							 }else{
								 vp.setCurrentItem(vp.getCurrentItem()+1);
							 }
						};
					};

					// Sleeps 5 s between steps while adMove is true; the Handler is bound to the
					// main looper, so setCurrentItem runs on the UI thread.
					new Thread(new Runnable() {
						public void run() {
							while(adMove){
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
			}
		}.execute();
		return headView;
	}

	//得到带tag的imageView
	private ImageView getViewPagerImageView(Ad ad){
		ImageView iv = new ImageView(this);
		LinearLayout.LayoutParams l1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		// The Ad kept as the view's tag is what the carousel touch listener reads to get the link.
		iv.setTag(ad);
		iv.setLayoutParams(l1);
		return iv;
	}


	private void initPricePop() {
		popView = LayoutInflater.from(this).inflate(R.layout.price_pop, null);
		popView.findViewById(R.id.bg_tran).setOnClickListener(this);
		// The index into this array doubles as the price filter code and as the label source.
		final String[] s = { "全部价格" ,"积分免费兑换" ,"积分+现金兑换" ,"现金兑换"};
		pricePopData = new ArrayList<Map<String, Object>>();
		Map<String, Object> data;
		for (int i = 0; i < s.length; i++) {
			data = new HashMap<String, Object>();
			data.put("text", s[i]);
			data.put("isChecked", false);
			pricePopData.add(data);
		}

		type_priceAdapter = new PricePopAdapter(this, pricePopData);
		//点击价格类型后执行操作
		
		type_priceAdapter.setOnClickCallBack(new PricePopAdapter.OnClickCallBack() {
			@Override
			public void toCall(int index, boolean isSameItem) {
				// Dismissing first triggers the dismiss listener, which resets the price arrow and
				// text colour.
				pricePop.dismiss();
				if(!isSameItem){
					// Index 0 (all prices) sends an empty filter; any other index is sent as its
					// number in text, so index 2 becomes "2".
					priceType = index == 0?"":index+"";
					isPopRefresh = true;
					isPricePopRefresh = true;
					needToClearData = true;
					selected_price_key = s[index];
					plist.startLoad();
				}
			}
		});
		ListView lv = (ListView) popView.findViewById(R.id.price_type_list);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) lv.getLayoutParams();
		lp.height = popH;
		lv.setLayoutParams(lp);
		lv.setAdapter(type_priceAdapter);
		// Full-screen window; tapping the bg_tran background closes it through onClick.
		pricePop = new PopupWindow(popView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		//pop窗关闭的监听事件
		pricePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				operatorButton(false, 1, type);

			}
		});
	}

	private void initIndustryPop() {
		iPopView = LayoutInflater.from(this).inflate(R.layout.industry_pop,
				null);
		iPopView.findViewById(R.id.bg_in_tran).setOnClickListener(this);
		ListView pop_industry_listView = (ListView) iPopView
				.findViewById(R.id.industry_type_list);

		LayoutParams lp = (LinearLayout.LayoutParams) pop_industry_listView
				.getLayoutParams();
		lp.height = popH;
		pop_industry_listView.setLayoutParams(lp);
		// Replaces the lists created at declaration; the adapters below hold these instances, so
		// they must not be reassigned later.
		industry_type_datas = new ArrayList<Type>();
		industry_detail_datas = new ArrayList<SubType>();

		industryDetailAdapter = new IndustryDetailAdapter(this,
				industry_detail_datas, 0);
		//供点击的二级菜单执行操作
		industryDetailAdapter.setOnClickCallBack(new IndustryDetailAdapter.OnClickCallBack() {
			

			@Override
			public void toCall(int index, boolean isSameItem) {
				popup.dismiss();
				if(!isSameItem){
		    		// Index 0 is the synthetic "all" subtype, which clears the subtype filter;
		    		// other rows send their name.
		    		secondType = index == 0?"":industry_detail_datas.get(index).getName();
		    		isPopRefresh = true;
		    		needToClearData = true;
		    		isTypePopRefresh = true;
		    		plist.startLoad();
				}
			}
		});
		industryTypeAdapter = new IndustryTypePopAdapter(this,
				industry_type_datas, industryDetailAdapter,
				industry_detail_datas);
		//供点击的一级菜单执行
		industryTypeAdapter
				.setCallBack(new IndustryTypePopAdapter.CallBack() {
					@Override
					public void toCall(String key) {
						// Choosing the top-level "all" clears both type filters and reloads at
						// once without setting isPopRefresh, so that load also resets the price
						// filter. Any other key is only stored, and the popup stays open for a
						// subtype choice.
						if(key.equals(ALL)){
							firstType = "";
							popup.dismiss();
							secondType = "";
							plist.startLoad();
						}else{
							firstType = key;
						}

					}
				});
		pop_industry_listView.setAdapter(industryTypeAdapter);

		ListView pop_industry_detail_listView = (ListView) iPopView
				.findViewById(R.id.industry_type_detail_list);
		pop_industry_detail_listView.setAdapter(industryDetailAdapter);
		popup = new PopupWindow(iPopView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		//pop窗关闭的监听事件
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Resets the industry arrow (0) on the bar recorded in the type field.
				operatorButton(false, 0, type);
			}
		});
	}


	public void findViews() {
		// pheadView and headView are inflated without a parent because they go into the list
		// header; the p_ views belong to the activity layout.
		pheadView = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.pheadview, null);
		text_head_area = (TextView) findViewById(R.id.btn_left);
		text_head_area.setText("定位中");
		plist = (PullToRefreshListView1) findViewById(R.id.list);
		headView = LayoutInflater.from(this)
				.inflate(R.layout.head_view_lay, null);

		adLay = headView.findViewById(R.id.adlay);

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
	
	
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			// Request code 1; the result is handled in onActivityResult only when resultCode is
			// 10.
			startActivityForResult(new Intent(this,CityActivity.class), 1);
			break;
		case R.id.industry_lay:
			type = 0;
			if (industryDetailAdapter != null) {
				industryDetailAdapter.notifyDataSetChanged();
			}
			dragIndustryPop(type);
			break;
		case R.id.price_lay:
			if (type_priceAdapter != null) {
				type_priceAdapter.notifyDataSetChanged();
			}
			type = 0;
			dragPricePop(type);
			break;
		case R.id.bg_in_tran:
			if (popup.isShowing()) {
				popup.dismiss();
			}
			break;
		case R.id.bg_tran:
			if (pricePop.isShowing()) {
				pricePop.dismiss();
			}
			break;
		case R.id.p_industry_lay:
			if (industryDetailAdapter != null) {
				industryDetailAdapter.notifyDataSetChanged();
			}
			type = 1;
			dragIndustryPop(type);
			
			break;
		case R.id.p_price_lay:
			type = 1;
			if (type_priceAdapter != null) {
				type_priceAdapter.notifyDataSetChanged();
			}
			dragPricePop(type);
			break;
		}
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result code of 10 carries the chosen city in the "city" extra; the cached types are
		// dropped and the list is reloaded and replaced.
		if(resultCode == 10){
			types = null;
			text_head_area.setText(data.getStringExtra("city").replace("市", ""));
			needToClearData = true;
			plist.startLoad();
		}
	}

	//弹出与隐藏buttton的触发事件
	private void operatorButton(boolean b, int type, int otype) {
		TextView industry_text, ptv;
		ImageView img1, img2;
		// otype picks the header bar (0) or the floating bar (1); b picks orange (open) or gray
		// (closed); type picks the industry (0) or the price (1) control.
		if (otype == 0) {
			industry_text = this.industry_text;
			ptv = price_text;
			img1 = image1;
			img2 = image2;
		} else {
			industry_text = this.p_industry_text;
			ptv = this.p_price_text;
			img1 = p_image1;
			img2 = p_image2;
		}
		if (b) {
			(type == 0 ? industry_text : ptv).setTextColor(getResources().getColor(R.color.orange_youhui));
			(type == 0 ? img1 : img2).setBackgroundResource(R.drawable.icon_arr_orange);
		} else {
			(type == 0 ? industry_text : ptv).setTextColor(getResources().getColor(R.color.gray_youhui));
			(type == 0 ? img1 : img2).setBackgroundResource(R.drawable.icon_arr_gray);
		}
	}

	/**
	 * Toggles the industry popup and returns whether it is now showing. Opening it closes the
	 * price popup, anchors below the chosen bar and fades the background from 0.2 to 1.0 alpha
	 * over 500 ms.
	 */
	private boolean dragIndustryPop(int type) {
		if (popup.isShowing()) {// 弹窗处于打开状态
			popup.dismiss();
			return false;
		} else {// 弹窗处于关闭状态
			if (pricePop.isShowing()) {
				pricePop.dismiss();
			}
			popup.showAsDropDown(type == 0 ? type_select : p_type_select, 0, 0);
			AlphaAnimation alpha = new AlphaAnimation(0.2f, 1.0f);
			alpha.setDuration(500);
			iPopView.findViewById(R.id.bg_in_tran).startAnimation(alpha);
			operatorButton(true, 0, type);
			return true;
		}
	}

	/**
	 * Same toggle for the price popup; at most one of the two popups is open at a time.
	 */
	private boolean dragPricePop(int type) {
		if (pricePop.isShowing()) {
			pricePop.dismiss();
			return false;
		} else {
			if (popup.isShowing()) {
				popup.dismiss();
			}
			pricePop.showAsDropDown(type == 0 ? type_select : p_type_select, 0, 0);
			AlphaAnimation alpha = new AlphaAnimation(0.2f, 1.0f);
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
		// Dismissing here also runs the dismiss listeners, so the bar colours are reset before the
		// activity is hidden.
		if (popup.isShowing()) {
			popup.dismiss();
		}
		if (pricePop.isShowing()) {
			pricePop.dismiss();
		}
	}

	/**
	 * Takes a View, so it can serve as a click handler.
	 */
	public void onSearch(View view){
		startActivity(new Intent(this, SearchActivity.class));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The auto-scroll thread ends after its current 5 s sleep, once it sees adMove false.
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
		// The app-wide flag is cleared before reloading, so each request causes one full reload.
		if (JisiApp.getApp().getYouHuiRefreshData()) {
			JisiApp.getApp().setYouHuiRefreshData(false);
			if (datas != null) {
				datas.clear();
				yadapter.notifyDataSetChanged();
				plist.startLoad();
			}
		}

	}

	private long exitTime = 0;
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back closes an open popup first. Otherwise the first press shows a toast, and a
			// second press within 2000 ms finishes the activity. Back is always consumed.
			if (popup.isShowing()) {
				popup.dismiss();
			} else if (pricePop.isShowing()) {
				pricePop.dismiss();
			} else {
				if ((System.currentTimeMillis() - exitTime) > 2000) {
					Toast.makeText(getApplicationContext(), "再按一次退出程序",
							Toast.LENGTH_SHORT).show();
					exitTime = System.currentTimeMillis();
				} else {
					finish();
				}
			}
			b = true;
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}
	
	
	/**
	 * 顶部广告的适配器
	 */
	
	public class MyViewPagerAdapter extends PagerAdapter {
		/**
		 * page is the real ad index of the last instantiated position; hasDel marks that
		 * instantiateItem just moved an already attached view.
		 */
		int page ;
		boolean hasDel;
		List<View> lists = new ArrayList<View>();
		private List<ImageView> mListViews;

		public MyViewPagerAdapter(List<ImageView> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// A destroyItem call that arrives while hasDel is set is skipped once and the flag
			// cleared, so a view just moved to a new position is not removed.
			if(!hasDel) {
				lists.remove(object);
				container.removeView((View) object);
			}
			hasDel = false;
		}

		/**
		 * viewPager无限滑动的逻辑方法
		 */

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			// Virtual positions map onto the real ads by modulo, e.g. 152 % 3 = 2. One ImageView
			// serves every position with the same index, so it is detached before being added
			// again.
			page = position>=totalviewPagerSize?position%totalviewPagerSize:position;

			if(lists.contains(mListViews.get(page))) {
				lists.remove(mListViews.get(page));
				container.removeView(mListViews.get(page));
				hasDel = true;
			}
			lists.add(mListViews.get(page));
			container.addView(mListViews.get(page));

			return mListViews.get(page);
		}

		@Override
		public int getCount() {
			// With more than two ads the range is 100 copies (300 for 3 ads); with one or two it
			// is the real count and does not loop.
			return totalviewPagerSize>2?totalviewPagerSize*100:totalviewPagerSize;
		}


		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {


		@Override
		public void onPageScrollStateChanged(int state) {
			// canMove is cleared whenever paging settles.
			if(state == ViewPager.SCROLL_STATE_IDLE){
				canMove = false;
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {

			// Resets every dot, then highlights the dot and sets the label for position %
			// viewPagerSize, e.g. position 151 with 3 ads selects ad 1.
			if(viewPagerNav!= null){
				for(int i = 0; i< viewPagerNav.getChildCount();i++){
					viewPagerNav.getChildAt(i).setBackgroundResource(R.drawable.icon_viewpager_nav_point);
				}
				if(adList!=null && adList.size()>0)viewPagerLabel.setText(adList.get(position%viewPagerSize).getName());
				viewPagerNav.getChildAt(position%viewPagerSize).setBackgroundResource(R.drawable.icon_viewpager_nav_c);
			}

		}
	}
}
