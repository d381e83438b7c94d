/*
 * Drives the news home screen. It requests the category strip, the hot and highlighted news lists
 * and the carousel images over HTTP, and one Handler, keyed by message code, passes each reply
 * bean to NewsFragmentView. NewsFragmentView reports taps, pull-to-refresh and load-more back
 * through the callback interface this fragment implements. Opening a list item first asks the
 * server whether that news still exists, keeping the id in lvSelectId until the answer arrives. An
 * EventBus subscription on "newsGoodCount" reloads the lists after a like or view, so the register
 * in onCreateView is paired with the unregister in onDestroy.
 */
package com.example.yuewuyou.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.util.Util;
import com.example.yuewuyou.R;
import com.example.yuewuyou.net.NetUrl;
import com.example.yuewuyou.news.activity.NewsClassifyActivity;
import com.example.yuewuyou.news.activity.NewsInfoActivity;
import com.example.yuewuyou.news.activity.NewsNullActivity;
import com.example.yuewuyou.news.bean.NewsHListViewBean;
import com.example.yuewuyou.news.bean.NewsInfoBean;
import com.example.yuewuyou.news.bean.NewsIsExistBean;
import com.example.yuewuyou.news.bean.NewsViewPagerBean;
import com.example.yuewuyou.news.view.NewsFragmentView;
import com.example.yuewuyou.util.HttpResult;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 功能：新闻模块主界面
 */
public class NewsFragment extends Fragment implements NewsFragmentView.NewsFragmentCallBack {

	View viewNews;
	private NewsFragmentView newsFragmentView;// 新闻模块主界面View
	Context context;
	/**
	 * Codes 10 and 11 lie outside 0–4, which the handler uses for server replies, so these timer
	 * messages never reach a bean cast.
	 */
	final int STOP_REFRESH = 10;
	final  int STOP_LOAD_MORE = 11;
	
	/**
	 * Id of the last tapped list item. Handler case 4 reads it when the existence reply arrives,
	 * so it must be set before getNewsIsExist is called.
	 */
	private int lvSelectId;
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// 注册eventbus
		EventBus.getDefault().register(this);
		context = getActivity();
		initView();
		// The four requests are sent one after another without waiting. Each reply fills its own
		// part of the screen when the handler receives it, in whatever order the replies come.
		getHListViewData(false);
		getHotNewsInfo(false);
		getGoodNewsInfo(false);
		getRollViewPagerData(false);//获取轮播图片数据
		return viewNews;
	}

	private View initView() {
		viewNews = View.inflate(getActivity(), R.layout.fragment_news, null);
		newsFragmentView = new NewsFragmentView(viewNews, getActivity());
		newsFragmentView.setCallBack(this);
		return viewNews;
	}

	/**
	 * The Handler is bound to the looper of the thread that constructs the fragment. Its codes are
	 * 0 category strip, 1 highlighted news, 2 hot news, 3 carousel, 4 existence check, plus the
	 * two stop codes.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Intent intent;
			switch (msg.what) {
			case 0:
				NewsHListViewBean hlBean = (NewsHListViewBean) msg.obj;
				newsFragmentView.setHListViewData(hlBean);
				break;

			case 1:
				NewsInfoBean goodNewsInfoBean = (NewsInfoBean) msg.obj;
				newsFragmentView.setGoodNewsData(goodNewsInfoBean);
				break;
				
			case 2:
				NewsInfoBean hotNewsinfoBean = (NewsInfoBean) msg.obj;
				newsFragmentView.setHotNewsData(hotNewsinfoBean);
				break;
				
			case 3:
				NewsViewPagerBean newsViewPagerBean = (NewsViewPagerBean) msg.obj;
				newsFragmentView.setNewsViewPagerData(newsViewPagerBean);
				break;
				
			case 4:
				NewsIsExistBean newsIsExistBean = (NewsIsExistBean) msg.obj;
				// A true status opens the detail screen with source 1, so NewsInfoActivity will
				// post back on "newsGoodCount". A false status shows the placeholder screen and
				// reloads the page data.
				if (newsIsExistBean.isStatus()){
					intent = new Intent(context,NewsInfoActivity.class);
					intent.putExtra("account_id", lvSelectId );
					intent.putExtra("news_good_select", 1);
					context.startActivity(intent);
				}else{	
					startActivity(new Intent(getActivity(),NewsNullActivity.class));
					refreshFragmentDate();
				}
				break;
				
			case STOP_REFRESH:
				newsFragmentView.stopRefresh();
				break;
				
			case STOP_LOAD_MORE:
				newsFragmentView.stopLoadMore();
				break;
	
			default:
				break;
			}
		};

	};
	
	/** 获取横向列表数据 **/
	private void getHListViewData(boolean isShowDialog) {
		NewsHListViewBean baseData = new NewsHListViewBean();
		HttpResult hr = new HttpResult(context, handler, isShowDialog);
		// No message code is passed in this call, and handleMessage reads NewsHListViewBean under
		// code 0.
		hr.getData(NetUrl.getHListViewData, HttpRequest.HttpMethod.POST, baseData, null,
				null);
	}
	
	/** 新闻是否存在 **/
	private void getNewsIsExist(boolean isShowDialog,int newsId) {
		NewsIsExistBean baseData = new NewsIsExistBean();
		RequestParams reParams = new RequestParams();
		// The id is sent as a form string, so 42 becomes "42".
		reParams.addBodyParameter("id", newsId+"");
		HttpResult hr = new HttpResult(context, handler, isShowDialog);
		hr.getData(NetUrl.newsIsExist, HttpRequest.HttpMethod.POST, baseData, reParams, 4,null);
	}
	
	
	/** 获取精彩 **/
	private void getGoodNewsInfo(boolean isShowDialog) {
		NewsInfoBean baseData = new NewsInfoBean();
		RequestParams reParams = new RequestParams();
		// This request sends param "2" and tags the reply with code 1, which goes to
		// setGoodNewsData. The hot request sends "1" and is tagged with code 2.
		reParams.addBodyParameter("param", "2");
		HttpResult hr = new HttpResult(context, handler, isShowDialog);
		hr.getData(NetUrl.getAllNewsInfo, HttpRequest.HttpMethod.POST, baseData, reParams, 1,null);
	}
	
	/** 获取热点 **/
	private void getHotNewsInfo(boolean isShowDialog) {
		NewsInfoBean baseData = new NewsInfoBean();
		RequestParams reParams = new RequestParams();
		reParams.addBodyParameter("param", "1");
		HttpResult hr = new HttpResult(context, handler, isShowDialog);
		hr.getData(NetUrl.getAllNewsInfo, HttpRequest.HttpMethod.POST, baseData, reParams, 2,null);
	}
	
	/** 获取轮播图片 **/
	private void getRollViewPagerData(boolean isShowDialog) {
		NewsViewPagerBean baseData = new NewsViewPagerBean();
		HttpResult hr = new HttpResult(context, handler, isShowDialog);
		hr.getData(NetUrl.getViewPagerImageUrl, HttpRequest.HttpMethod.POST, baseData, null, 3,null);
	}
	
	/**
	 * Resets the view's saved position and reloads the carousel and the category strip. After a
	 * 200 ms pause on a new thread, it asks the view to reload its news list.
	 */
	protected void refreshFragmentDate() {
		newsFragmentView.setLastPosition();
		getRollViewPagerData(false);//获取轮播图片数据
		getHListViewData(false);
		new Thread() {
			@Override
			public void run() {
				try {
					sleep(200);
					newsFragmentView.refreshNewsData();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			};
		}.start();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every return to the fragment, for example after backing out of the detail
		// screen.
		newsFragmentView.refreshNewsData();
	}
	
	@Subscriber(tag = "newsGoodCount")
	public void onRecieve(String msg) {
		newsFragmentView.refreshNewsData();
	}

	@Override
	public void hListViewItemOnClick(String valueStr, String name) {
		Intent intent = new Intent(context,NewsClassifyActivity.class);
		intent.putExtra("NewsClassifyName", name);
		intent.putExtra("NewsClassifyValue", valueStr);
		startActivity(intent);
	}

	@Override
	public void goodNewsOnClick() {
		getGoodNewsInfo(false);
	}

	@Override
	public void hotNewsOnClick() {
		getHotNewsInfo(false);
	}
	
	@Override
	public void listViewItemOnClick(int id) {
		lvSelectId = id;
		getNewsIsExist(false, lvSelectId);
	}

	@Override
	public void listViewRefresh() {
		// STOP_REFRESH is posted 500 ms after the reloads start, not when their replies arrive,
		// and it goes through the handler so stopRefresh runs on the handler's thread.
		new Thread() {
			@Override
			public void run() {
				try {
					refreshFragmentDate();
					sleep(500);
					handler.sendEmptyMessage(STOP_REFRESH);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			};
		}.start();
		
	}

	@Override
	public void listViewLoadMore() {
		// No further data is requested here; the load-more indicator just closes 500 ms later.
		new Thread() {
			@Override
			public void run() {
				try {
					sleep(500);
					handler.sendEmptyMessage(STOP_LOAD_MORE);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			};
		}.start();
	}
	
	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		// Glide's memory cache is cleared only when onDestroy runs on the main thread.
		if (Util.isOnMainThread()) {
			Glide.get( getActivity().getApplicationContext() ).clearMemory();
		}
		super.onDestroy();
	}

	@Override
	public void rollViewPagerItemOnClick(List<NewsViewPagerBean.DataBean> urlData,
			int rollPosition) {
		// A carousel tap also re-requests the carousel data. rollPosition indexes urlData
		// directly, and no existence check is made before the detail screen opens.
		getRollViewPagerData(false);
		if (urlData != null && urlData.size() > 0) {
			NewsViewPagerBean.DataBean dataBean = urlData.get(rollPosition);
			Intent intent = new Intent(getActivity(),NewsInfoActivity.class);
			intent.putExtra("account_id", dataBean.getId() );
			intent.putExtra("news_good_select", 1);
			startActivity(intent);
		}
		
	}

	@Override
	public void refreshNewsData(boolean isNotify) {
		// false reloads highlighted news (code 1); true reloads hot news (code 2).
		if(!isNotify){
			getGoodNewsInfo(false);
		}else{
			getHotNewsInfo(false);
		}
		
	}

}
