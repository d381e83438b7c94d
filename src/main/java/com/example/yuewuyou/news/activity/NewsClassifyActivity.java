/*
 * Shows one news category chosen on the home screen. The category value and name arrive as intent
 * extras; the value is sent as "advertType" for the full list and as "typeId" for the pinned
 * items, and the handler passes each reply to NewsClassifyView. Each tap on a pinned, carousel or
 * list item stores its id in skipNewsId and asks the server whether that news still exists. The
 * reply under code 2 either opens the detail screen or shows the placeholder and reloads both
 * lists. The "newsGoodCount_Activity" EventBus tag reloads the full list after a like or view on
 * the detail screen.
 */
package com.example.yuewuyou.news.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.example.yuewuyou.R;
import com.example.yuewuyou.net.NetUrl;
import com.example.yuewuyou.news.bean.NewsClassifyBean;
import com.example.yuewuyou.news.bean.NewsClassifyTopBean;
import com.example.yuewuyou.news.bean.NewsIsExistBean;
import com.example.yuewuyou.news.view.NewsClassifyView;
import com.example.yuewuyou.util.HttpResult;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 新闻点击热榜后跳转到的界面、
 */
public class NewsClassifyActivity extends Activity implements NewsClassifyView.NewsClassifyCallBack{
	private NewsClassifyView newsClassifyView;
	private Context context;
	final int STOP_REFRESH = 10;
	final  int STOP_LOAD_MORE = 11;
	
	/**
	 * The full-list reply is read under this code, and getAllData passes no code of its own.
	 */
	final int GET_ALL_DATA = 0;
	
	private String valueStr;
	private String nameStr;
	
	/**
	 * Holds the tapped id between the existence request and its reply. A later tap before the
	 * reply replaces it, so the detail screen opens with the latest id.
	 */
	private int skipNewsId = 0; 
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_classify);
		EventBus.getDefault().register(this);
		context = this;
		valueStr = getIntent().getStringExtra("NewsClassifyValue");
		nameStr = getIntent().getStringExtra("NewsClassifyName");
		newsClassifyView = new NewsClassifyView(getWindow(),this);
		newsClassifyView.setNewsClassifyName(nameStr);
		getTopNewsData(false);
		getAllData(false);
	}
	
	/** 获取所有数据  **/
	private void getAllData(boolean isShowDialog) {
		NewsClassifyBean baseData = new NewsClassifyBean();
		RequestParams reParams = new RequestParams();
		// The same category value is sent here as "advertType" and as "typeId" in getTopNewsData.
		reParams.addBodyParameter("advertType", valueStr);
		HttpResult hr = new HttpResult(context, handler, isShowDialog);
		hr.getData(NetUrl.getNewsClassifyData, HttpRequest.HttpMethod.POST, baseData, reParams, null);
	}
	
	/** 新闻是否存在 **/
	protected void getNewsIsExist(boolean isShowDialog,int newsId) {
		NewsIsExistBean baseData = new NewsIsExistBean();
		RequestParams reParams = new RequestParams();
		reParams.addBodyParameter("id", newsId+"");
		HttpResult hr = new HttpResult(context, handler, isShowDialog);
		hr.getData(NetUrl.newsIsExist, HttpRequest.HttpMethod.POST, baseData, reParams, 2,null);
	}
	
	/** 获取置顶新闻数据  **/
	private void getTopNewsData(boolean isShowDialog) { 
		NewsClassifyTopBean baseData = new NewsClassifyTopBean();
		RequestParams reParams = new RequestParams();
		reParams.addBodyParameter("typeId", valueStr);
		HttpResult hr = new HttpResult(context, handler, isShowDialog);
		hr.getData(NetUrl.getTopNewsClassifyData, HttpRequest.HttpMethod.POST, baseData, reParams, 1,null);
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Intent intent;
			switch (msg.what) {
			case GET_ALL_DATA:
				NewsClassifyBean newsClassifyBean = (NewsClassifyBean) msg.obj;
				List<NewsClassifyBean.DataBean> data = newsClassifyBean.getData();
				newsClassifyView.setNewsData(data);
				
				break;
			case 1:
				NewsClassifyTopBean newsClassifyTopBean = (NewsClassifyTopBean) msg.obj;
				List<NewsClassifyTopBean.DataBean> topData = newsClassifyTopBean.getData();
				newsClassifyView.setTopNewsData(topData);
				// The callback is attached only when a pinned-items reply is handled, and it is
				// attached again after each reload.
				newsClassifyView.setCallBack(NewsClassifyActivity.this);
				break;
			case 2:
				NewsIsExistBean newsIsExistBean = (NewsIsExistBean) msg.obj;
				if (newsIsExistBean.isStatus()){
					intent = new Intent(context,NewsInfoActivity.class);
					intent.putExtra("account_id", skipNewsId );
					// Source 2 makes NewsInfoActivity post on "newsGoodCount_Activity", which
					// onRecieve below handles.
					intent.putExtra("news_good_select", 2);
					startActivity(intent);
				}else{	
					startActivity(new Intent(context,NewsNullActivity.class));
					getAllData(false);
					// A missing news item triggers a reload of both lists.
					getTopNewsData(false);
				}
				break;

			case STOP_REFRESH:
				newsClassifyView.stopRefresh();
				break;
				
			case STOP_LOAD_MORE:
				newsClassifyView.stopLoadMore();
				break;
	
			default:
				break;
			}
		};
		
	};

	@Override
	public void fiveNewsOnclick(int topFiveNewsId) {
		skipNewsId = topFiveNewsId;
		getNewsIsExist(false, topFiveNewsId);
	}

	@Override
	public void sixNewsOnclick(int topSixNewsId) {
		skipNewsId = topSixNewsId;
		getNewsIsExist(false, topSixNewsId);
		
	}

	@Override
	public void sevenNewsOnclick(int topSevenNewsId) {
		skipNewsId = topSevenNewsId;
		getNewsIsExist(false, topSevenNewsId);
		
	}

	@Override
	public void listViewItemOnClick(int lvSelectId) {
		skipNewsId = lvSelectId;
		getNewsIsExist(false, lvSelectId);
		
	}

	@Override
	public void rollViewPagerItemOnClick(int rollViewNewsId) {
		skipNewsId = rollViewNewsId;
		getNewsIsExist(false, rollViewNewsId);
	}

	@Override
	public void listViewRefresh() {
		new Thread() {
			@Override
			public void run() {
				try {
					// setLastPosition and both requests are started from this worker thread.
					// STOP_REFRESH follows 500 ms later, whether or not the replies have arrived.
					newsClassifyView.setLastPosition();
					getTopNewsData(false);
					getAllData(false);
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
		new Thread() {
			@Override
			public void run() {
				try {
					// Nothing more is loaded; the indicator just closes after 500 ms.
					sleep(500);
					handler.sendEmptyMessage(STOP_LOAD_MORE);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			};
		}.start();
	}
	
	
	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	@Subscriber(tag = "newsGoodCount_Activity")
	public void onRecieve(String msg) {
		// Only the full list is reloaded; the pinned items keep what they showed.
		getAllData(false);
	}

}
