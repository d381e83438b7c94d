/*
 * Shows one news item by id and handles its like button. onCreate reads the news id and the source
 * screen from the intent and requests the detail. Showing the detail reply (code 2) sends a
 * page-view request (code 1). The page-view reply and the like reply (code 6) both post EventBus
 * tags chosen by newsGoodSelect, so the home fragment, the category screen, or both reload.
 * isNetFinish keeps only one like request outstanding.
 */
package com.example.yuewuyou.news.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.example.yuewuyou.R;
import com.example.yuewuyou.net.NetUrl;
import com.example.yuewuyou.news.bean.NewsGoodBean;
import com.example.yuewuyou.news.bean.NewsInfoActivityBean;
import com.example.yuewuyou.news.view.NewsInfoView;
import com.example.yuewuyou.util.HttpResult;
import com.example.yuewuyou.util.SharedPreferencesUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import org.simple.eventbus.EventBus;

/**
 * 功能：点击新闻进入的详细界面
 * 
 */
public class NewsInfoActivity extends Activity implements NewsInfoView.NewsInfoCallBack {

	private int newsGoodSelect;// 来源界面：1 新闻主界面，2 分类界面，其他为两者都通知
	/**
	 * Defaults to 0 when the "account_id" extra is missing, and that 0 is then sent as the id.
	 */
	private int newsId;
	private NewsInfoView newsInfoView;
	private Context context;
	/**
	 * Set to true when a like request is sent and back to false in handler case 6, so taps in
	 * between send nothing.
	 */
	private boolean isNetFinish = false;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_info);
		context = this;
		newsId = getIntent().getIntExtra("account_id", 0);
		newsGoodSelect = getIntent().getIntExtra("news_good_select", 0);
		newsInfoView = new NewsInfoView(getWindow(), this);
		newsInfoView.setCallBack(this);
		getAllData();
	}

	/**
	 * 获取详细新闻内容
	 */
	private void getAllData() {
		NewsInfoActivityBean baseData = new NewsInfoActivityBean();
		RequestParams reParams = new RequestParams();
		reParams.addBodyParameter("id", newsId + "");
		HttpResult hr = new HttpResult(context, handler, false);
		hr.getData(NetUrl.newsInfoUrl, HttpRequest.HttpMethod.POST, baseData, reParams, 2,null);
	}

	/**
	 * 点赞
	 */
	private void linkNetAddGood() {
		if (!isNetFinish) {
			// The user id saved under "id" in shared preferences, or "" when none is saved.
			String id = SharedPreferencesUtils.getParam(context, "id", "");
			NewsGoodBean baseData = new NewsGoodBean();
			RequestParams reParams = new RequestParams();
			reParams.addBodyParameter("appUserId", id);
			reParams.addBodyParameter("advertId", newsId + "");
			HttpResult hr = new HttpResult(context, handler, false);
			hr.getData(NetUrl.NewsGood, HttpRequest.HttpMethod.POST, baseData, reParams, 6,null);
			isNetFinish = true;
		}

	}

	/**
	 * 只是网络请求
	 */
	private void linkNetAddPagers() {
		String id = SharedPreferencesUtils.getParam(context, "id", "");
		NewsGoodBean baseData = new NewsGoodBean();
		RequestParams reParams = new RequestParams();
		reParams.addBodyParameter("appUserId", id);
		reParams.addBodyParameter("advertId", newsId + "");
		HttpResult hr = new HttpResult(context, handler, false);
		hr.getData(NetUrl.addPagesCount, HttpRequest.HttpMethod.POST, baseData, reParams, 1,null);

	}

	private Handler handler = new Handler() {

		// Last like count from the server, shown as text, so 12 becomes "12".
		private int likes;

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				NewsGoodBean newsGoodBean = (NewsGoodBean) msg.obj;
				String info = newsGoodBean.getMsg();
				// Source 1 notifies the home fragment and 2 the category screen; any other value,
				// including the default 0, notifies both.
				if (newsGoodSelect == 1) {
					EventBus.getDefault().post("post", "newsGoodCount");
				} else if (newsGoodSelect == 2) {
					EventBus.getDefault().post("post", "newsGoodCount_Activity");
				}else{
					EventBus.getDefault().post("post", "newsGoodCount");
					EventBus.getDefault().post("post", "newsGoodCount_Activity");
				}
				break;
			
			case 6:
				NewsGoodBean goodBean = (NewsGoodBean) msg.obj;
				String info1 = goodBean.getMsg();
				// The reply text is compared with the exact success string. Any other text shows
				// the plain icon with the returned count, and both branches post the same tags.
				if ("点赞成功".equals(info1)) {
					likes = goodBean.getData().getLikes();
					newsInfoView.setGoodCount(likes+"");
					newsInfoView.setNewsGoodImg(R.drawable.news_good_red);
					
					if (newsGoodSelect == 1) {
						EventBus.getDefault().post("post", "newsGoodCount");
					} else if (newsGoodSelect == 2) {
						EventBus.getDefault().post("post", "newsGoodCount_Activity");
					} else{
						EventBus.getDefault().post("post", "newsGoodCount");
						EventBus.getDefault().post("post", "newsGoodCount_Activity");
					}
				}else {
					likes = goodBean.getData().getLikes();
					newsInfoView.setGoodCount(likes+"");
					newsInfoView.setNewsGoodImg(R.drawable.news_good);
					if (newsGoodSelect == 1) {
						EventBus.getDefault().post("post", "newsGoodCount");
					} else if (newsGoodSelect == 2) {
						EventBus.getDefault().post("post", "newsGoodCount_Activity");
					} else {
						EventBus.getDefault().post("post", "newsGoodCount");
						EventBus.getDefault().post("post", "newsGoodCount_Activity");
					}
				}
				// Reset only when a like reply reaches the handler.
				isNetFinish = false;
				break;
				
			case 2:
				NewsInfoActivityBean nifab = (NewsInfoActivityBean) msg.obj;
				// Only the first element is shown. A null or empty list shows nothing and sends no
				// page-view request.
				if (nifab.getData() != null && nifab.getData().size() > 0) {
					NewsInfoActivityBean.DataBean dataBean = nifab.getData().get(0);
					newsInfoView.setViewData(dataBean);
					// 加1 只是网络请求
					linkNetAddPagers();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void newsGoodOnClick() {
		linkNetAddGood();
	}

}
