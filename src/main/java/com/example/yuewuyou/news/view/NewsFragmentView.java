/*
 * Drives the news list screen, which has a header above a pull-to-refresh news list. The header
 * holds a rolling image pager with indicator dots (or a fallback image), a horizontal category
 * strip and newest/hottest tabs. Incoming data is copied into the lists the adapters read, and
 * then the adapters are notified. Taps, tab switches, refresh and load-more are all forwarded to
 * the NewsFragmentCallBack, so setCallBack has to be called before the user interacts. The
 * isNotify flag records which tab is showing: hot data replaces the list only when it is true, and
 * newest data only when it is false.
 */
package com.example.yuewuyou.news.view;

import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.yuewuyou.R;
import com.example.yuewuyou.adapter.NewsHListViewAdapter;
import com.example.yuewuyou.adapter.NewsListViewAdapter;
import com.example.yuewuyou.maxwin.view.NewsXListView;
import com.example.yuewuyou.news.bean.NewsHListViewBean;
import com.example.yuewuyou.news.bean.NewsInfoBean;
import com.example.yuewuyou.news.bean.NewsViewPagerBean;
import com.example.yuewuyou.view.HorizontalListView;
import com.example.yuewuyou.view.NewsRollViewPager;

import java.util.ArrayList;
import java.util.List;

public class NewsFragmentView implements View.OnClickListener,NewsXListView.IXListViewListener{
	private NewsXListView mListView;
	
	/**
	 * Backing list shared with hAdapter; it is refilled in place rather than replaced, so the
	 * adapter keeps reading the same list object.
	 */
	List<NewsHListViewBean.DataBean> hListViewDataList = new ArrayList<NewsHListViewBean.DataBean>();
	/**
	 * Backing list of newsListViewAdapter and the source for item click lookups; its index equals
	 * the list position minus the header count.
	 */
	List<NewsInfoBean.DataBean> newsInfoDataList = new ArrayList<NewsInfoBean.DataBean>();
	
	private NewsFragmentCallBack mCallBack;
	private FragmentActivity fragmentActivity;
	//头布局
	private ImageView rollImageView;//没有轮播图时图片
	private RelativeLayout rollRelativeLayout;//轮播图布局
	private LinearLayout viewPagerLL;
	private NewsRollViewPager rollViewPager;
	private LinearLayout pointLL;
	private NewsHListViewAdapter hAdapter;
	View viewChange ;
	View viewHot ;
	TextView tvChange ;
	TextView tvHot ;
	private NewsListViewAdapter newsListViewAdapter;
	private List<NewsInfoBean.DataBean> hotNewsData;
	private List<NewsInfoBean.DataBean> goodNewsData;
	/**
	 * Index within newsInfoDataList of the last tapped news item; -1 until an item is tapped.
	 */
	private int goNewsInfoIndex=-1;
	/**
	 * True when the hottest tab is selected and false for newest, the starting state; it decides
	 * which incoming data set is shown and is passed on by refreshNewsData.
	 */
	private boolean isNotify = false;
	
	public NewsFragmentView(View view,FragmentActivity fragmentActivity)
	{
		this.fragmentActivity = fragmentActivity;
		mListView = (NewsXListView) view.findViewById(R.id.newslistview);
		
		//头布局
		View headerView = View.inflate(fragmentActivity, R.layout.header_news_listview_fragment, null);
		rollImageView = (ImageView) headerView.findViewById(R.id.rollImageView);
		rollRelativeLayout = (RelativeLayout) headerView.findViewById(R.id.roll_view);
		rollImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		//初始化新闻轮播图
		viewPagerLL = (LinearLayout) headerView.findViewById(R.id.top_news_viewpager_ll);
	    pointLL = (LinearLayout) headerView.findViewById(R.id.dots_ll);
	 // 新闻轮播图
 		rollViewPager = new NewsRollViewPager(fragmentActivity);
 		viewPagerLL.addView(rollViewPager);
		
		
		HorizontalListView hListView = (HorizontalListView) headerView.findViewById(R.id.horizontal_listview);
		hAdapter = new NewsHListViewAdapter(fragmentActivity,hListViewDataList);
		hListView.setAdapter(hAdapter);
		hListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String valueStr = hListViewDataList.get(position).getValue();
				String name = hListViewDataList.get(position).getName();
				mCallBack.hListViewItemOnClick(valueStr,name);
			}
		});
		// 最新
		LinearLayout llChange = (LinearLayout) headerView.findViewById(R.id.ll_change);
		// 最热
		LinearLayout llHot = (LinearLayout) headerView.findViewById(R.id.ll_hot);
		llChange.setOnClickListener(this);
		llHot.setOnClickListener(this);
		tvChange = (TextView) headerView.findViewById(R.id.tv_ll_change);
		viewChange = headerView.findViewById(R.id.view_ll_change);
		tvHot = (TextView) headerView.findViewById(R.id.tv_ll_hot);
		viewHot = headerView.findViewById(R.id.view_ll_hot);
		mListView.addHeaderView(headerView);
		
		newsListViewAdapter = new NewsListViewAdapter(fragmentActivity, newsInfoDataList);
		mListView.setAdapter(newsListViewAdapter);
		 //listView的点击事件
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
			 @Override 
			 public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			 {
				int headerViewsCount = mListView.getHeaderViewsCount();
				// 点击头布局或脚布局时没有对应的新闻
				if(position-headerViewsCount<0 || position-headerViewsCount>=newsInfoDataList.size())
				{
					return;
				}
				NewsInfoBean.DataBean dataBean = newsInfoDataList.get(position-headerViewsCount);
				goNewsInfoIndex=position-headerViewsCount;
				 int newsId = dataBean.getId();
				mCallBack.listViewItemOnClick(newsId);
			 }
		});
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mListView.setRefreshTime();
		// Registers this class for refresh and load-more events; onRefresh and onLoadMore ignore
		// the id passed back.
		mListView.setXListViewListener(this,1);
	}
	
	public interface NewsFragmentCallBack{
		void hListViewItemOnClick(String value, String name);
		void listViewItemOnClick(int newsId);
		void goodNewsOnClick();
		void hotNewsOnClick();
		void listViewRefresh();
		void listViewLoadMore();
		void rollViewPagerItemOnClick(List<NewsViewPagerBean.DataBean> urlData,int index);
		void refreshNewsData(boolean notify);
	}
	@Override
	public void onClick(View v) {
		 switch (v.getId()) {
		case R.id.ll_change://最新
			isNotify = false;
			 // The first color pair styles the newest tab and the second the hottest tab; the
			 // hottest branch passes the same values in swapped order.
			 changeState("#37d08a", R.color.view_blue, "#999999", R.color.white);
			 mCallBack.goodNewsOnClick();
			break;
		case R.id.ll_hot://最热
			isNotify = true;
			 changeState("#999999", R.color.white, "#37d08a", R.color.view_blue);
			 mCallBack.hotNewsOnClick();
			break;
		default:
			break;
		}
	}
	// 改变字体颜色和下划线背景
		private void changeState(String changeTextColor, int changeViewColor, String hotTextColor,int hotViewColor) {
			tvChange.setTextColor(Color.parseColor(changeTextColor));
			viewChange.setBackgroundResource(changeViewColor);
			tvHot.setTextColor(Color.parseColor(hotTextColor));
			viewHot.setBackgroundResource(hotViewColor);
		}
		
		/**
		 * Index of the dot currently drawn as selected; onPageSelected resets that dot before
		 * marking the new one.
		 */
		private int lastPosition = 0;
		private List<ImageView> pointList = new ArrayList<ImageView>();
		private List<String> vpUrlList = new ArrayList<String>();
	public void setCallBack(NewsFragmentCallBack callBack)
	{
		mCallBack = callBack;
	}
	
	/**
	 * Replaces the category strip contents; null or empty data leaves the strip empty.
	 */
	public void setHListViewData(NewsHListViewBean hlBean)
	{
		hListViewDataList.clear();
		if(hlBean.getData()!=null && hlBean.getData().size()>0)
		{
			hListViewDataList.addAll(hlBean.getData());
		}
		hAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Keeps the latest hot list but pushes it to the screen only while the hottest tab is active;
	 * a null bean is ignored.
	 */
	public void setHotNewsData(NewsInfoBean hotNewsinfoBean)
	{
		if(hotNewsinfoBean!=null)
		{
			hotNewsData = hotNewsinfoBean.getData();
			if(isNotify)
			{
				notifyNesListViewAdapter(hotNewsData);
			}
		}
	}
	
	/**
	 * Counterpart for the newest tab, shown only while isNotify is false.
	 */
	public void setGoodNewsData(NewsInfoBean goodNewsInfoBean)
	{
		goodNewsData = goodNewsInfoBean.getData();
		if(!isNotify)
		{
			notifyNesListViewAdapter(goodNewsData);
		}
	}
	
	public void setNewsViewPagerData(NewsViewPagerBean newsViewPagerBean)
	{
		// Kept in a field so the pager click listener can hand the whole list to the callback.
		urlData = newsViewPagerBean.getData();
		if(urlData.size()>0)
		{
			rollImageView.setVisibility(View.GONE);
			rollRelativeLayout.setVisibility(View.VISIBLE);
			initViewPagerData(urlData);
		}
		else
		{
			// With no images the dots are no longer used, so the selected index goes back to 0 for
			// the next image set.
			lastPosition = 0;
			rollImageView.setVisibility(View.VISIBLE);
			rollRelativeLayout.setVisibility(View.GONE);
		}
	}
	
	protected void initViewPagerData(List<NewsViewPagerBean.DataBean> urlData) {
		vpUrlList.clear();

		// Collects each item's image URL in urlData order, so a pager index maps to the matching
		// urlData entry.
		for (int x = 0; x < (urlData.size()); x++) {
			vpUrlList.add(urlData.get(x).getAdvertisingImg());
		}
		vpSetBitmap();
	}
	
	private List<NewsViewPagerBean.DataBean> urlData;
	/**
	 * 设置ViewPager的图片
	 */
	private void vpSetBitmap() {
		
		// 设置展示的图片
		rollViewPager.setImageUrls(vpUrlList);
		// The dots must exist before pages are selected, since the page listener indexes
		// pointList.
		addPoints();
		rollViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Pager positions run past the image count, and the modulo folds them back; with 3
				// images, position 50 maps to dot 2.
				int newPosition = position % vpUrlList.size();
					// 设置点随着图片的切换而变换
					pointList.get(lastPosition)
					.setImageResource(R.drawable.white_dot);
					pointList.get(newPosition).setImageResource(R.drawable.dark_dot);
					lastPosition = newPosition;
			
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

				
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
		
		rollViewPager.setOnItemClickListener(new NewsRollViewPager.OnItemClickListener() {
			
			@Override
			public void onItemClick(int position) {
				mCallBack.rollViewPagerItemOnClick(urlData,position);
			}
		});
		// Starts on the multiple of the image count at or below 50, so the first page shown is
		// image 0; with 3 images, 50 - 50 % 3 = 48 and 48 % 3 = 0.
		rollViewPager.setCurrentItem(50 - 50 % vpUrlList.size());
		rollViewPager.startRoll();
	}
	
	/**
	 * Rebuilds one unselected dot per image; the dark dot is drawn only once onPageSelected fires.
	 */
	private void addPoints() {
		// 清空所有点
		pointList.clear();
		pointLL.removeAllViews();
		// 添加点
		for (int x = 0; x < vpUrlList.size(); x++) {
			ImageView dot = new ImageView(fragmentActivity);
				dot.setImageResource(R.drawable.white_dot);
			LinearLayout.LayoutParams layoutParmas = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// The margin is in pixels, not density-independent units.
			layoutParmas.leftMargin = 36;
			pointLL.addView(dot, layoutParmas);
			pointList.add(dot); // 把点加入到集合中
		}
	}

	/**
	 * Copies into the shared backing list instead of swapping the reference, so
	 * newsListViewAdapter sees the change; an empty list clears the shown news.
	 */
	private void notifyNesListViewAdapter(List<NewsInfoBean.DataBean> list)
	{
		newsInfoDataList.clear();
		if(list.size()>0)
		{
			newsInfoDataList.addAll(list);
		}
		newsListViewAdapter.notifyDataSetChanged();
	}

	@Override
	public void onRefresh(int id) {
		// Updates the shown refresh time and then lets the callback fetch; the owner ends the pull
		// state through stopRefresh.
		mListView.setRefreshTime();
		mCallBack.listViewRefresh();
	}
	public void stopRefresh()
	{
		mListView.stopRefresh();
	}
	@Override
	public void onLoadMore(int id) {
		mCallBack.listViewLoadMore();
	}
	public void stopLoadMore()
	{
		mListView.stopLoadMore();
	}
	
	/**
	 * Asks the callback to reload whichever tab is active.
	 */
	public void refreshNewsData()
	{
		mCallBack.refreshNewsData(isNotify);
	}

	/**
	 * Resets the selected-dot index to 0 without changing any dot images.
	 */
	public void setLastPosition() {
		lastPosition = 0;
	}
}
