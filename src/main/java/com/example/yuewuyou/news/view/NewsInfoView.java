/*
 * Binds one news article's detail screen. initView looks up the views from the window, and
 * setViewData fills in the title, time, view and like counts and renders the HTML body in a
 * WebView. The back icon finishes the activity. Like taps go to NewsInfoCallBack, whose owner
 * updates the screen through setGoodCount and setNewsGoodImg. The like icon gets its listener only
 * in setViewData, so it ignores taps until data has been set.
 */
package com.example.yuewuyou.news.view;

import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.yuewuyou.R;
import com.example.yuewuyou.news.activity.NewsInfoActivity;
import com.example.yuewuyou.news.bean.NewsInfoActivityBean;

public class NewsInfoView implements View.OnClickListener{
	private NewsInfoCallBack mCallBack;
	private TextView tvNewsTitle;
	private TextView tvNewsTime;
	private WebView mWebView;
	private ImageView ivBack;
	private TextView tvPageCount;
	private TextView tvGoodCount;
	private ImageView ivNewsGood;
	private NewsInfoActivity context;
	public NewsInfoView(Window window,NewsInfoActivity context)
	{
		this.context = context;
		initView(window);
	}
	private void initView(Window window) {
		tvNewsTitle =(TextView) window.findViewById(R.id.tv_news_title);
		tvNewsTime = (TextView) window.findViewById(R.id.tv_news_time);
		mWebView = (WebView) window.findViewById(R.id.webview);
		ivBack = (ImageView) window.findViewById(R.id.iv_back);
		ivBack.setOnClickListener(this);
		tvPageCount = (TextView) window.findViewById(R.id.tv_page_count);
		tvGoodCount = (TextView) window.findViewById(R.id.tv_good_count);
		ivNewsGood = (ImageView) window.findViewById(R.id.iv_good);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			context.finish();
			break;
		case R.id.iv_good:
			mCallBack.newsGoodOnClick();
			break;
		default:
			break;
		}
	}
	public void setViewData(NewsInfoActivityBean.DataBean dataBean)
	{
		String title = dataBean.getTitle();
		String createdDateTime  = dataBean.getCreatedDateTime(); 
		String contentStr = dataBean.getContent();
		int likeState = dataBean.getLikeState(); 
		int likes = dataBean.getLikes(); 
		int pageviews = dataBean.getPageViews();
		// Shows one more than the stored page views; for example, 41 stored is displayed as 42.
		int pageCount = pageviews+1;
		tvNewsTitle.setText(title);
		tvNewsTime.setText(createdDateTime);
		tvPageCount.setText(pageCount+"");
		tvGoodCount.setText(likes+"");
		// A likeState of 0 shows the plain icon, and any other value shows the red one.
		if(likeState==0)
		{
			ivNewsGood.setImageResource(R.drawable.news_good);
		}
		else
		{
			ivNewsGood.setImageResource(R.drawable.news_good_red);
		}
		ivNewsGood.setOnClickListener(this);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// The body is an HTML string rendered with a null base URL and a null history URL.
		mWebView.loadDataWithBaseURL(null, contentStr,  "text/html", "utf-8", null);
	}
	public interface NewsInfoCallBack{
		void newsGoodOnClick();
	}
	public void setCallBack(NewsInfoCallBack callBack)
	{
		this.mCallBack = callBack;
	}
	
	/**
	 * The count is displayed exactly as the caller formats it.
	 */
	public void setGoodCount(String count)
	{
		tvGoodCount.setText(count);
	}
	public void setNewsGoodImg(int image){
		ivNewsGood.setImageResource(image);
	}
}
