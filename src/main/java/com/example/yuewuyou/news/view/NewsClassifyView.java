/*
 * Builds and drives a news category screen: a title bar with a back button, and a pull-to-refresh
 * list whose header holds a rolling image carousel with page dots and three single-headline rows.
 * The constructor finds the views and wires the listeners. The owning activity then registers a
 * NewsClassifyCallBack and pushes data in through setTopNewsData and setNewsData. Taps, refreshes
 * and load-more requests become callback calls carrying item ids, so the view loads nothing
 * itself. mCallBack is used without a null check, so setCallBack must run before any of these
 * events arrive.
 */
package com.example.yuewuyou.news.view;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.yuewuyou.R;
import com.example.yuewuyou.adapter.NewsClassifyListViewAdapter;
import com.example.yuewuyou.maxwin.view.XListView;
import com.example.yuewuyou.news.activity.NewsClassifyActivity;
import com.example.yuewuyou.news.bean.NewsClassifyBean;
import com.example.yuewuyou.news.bean.NewsClassifyTopBean;
import com.example.yuewuyou.view.NewsRollViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 资讯列表界面
 */
public class NewsClassifyView implements XListView.IXListViewListener, View.OnClickListener {

	private NewsClassifyActivity context;
	private XListView mListView;
	private TextView tvTitleName;
	private ImageView ivBack;

	private NewsClassifyListViewAdapter adapter;

	/**
	 * 顶部轮播图
	 */
	private NewsRollViewPager rollViewPager;
	/**
	 * Holds one dot per carousel image, rebuilt by addPoints, so its indices line up with
	 * vpUrlList.
	 */
	private List<ImageView> pointList = new ArrayList<ImageView>();
	private List<String> vpUrlList = new ArrayList<String>();// viewPager网络地址数据
	private LinearLayout pointLL, viewPagerLL;
	private ImageView imageView, rollImageView;
	/**
	 * Index of the dot drawn dark. onPageSelected repaints this dot white before marking the new
	 * one, so the value must be a valid index into pointList.
	 */
	private int lastPosition = 0;
	/**
	 * Holds the view's own copy of the latest top data. Indices 0 to 3 feed the carousel and
	 * indices 4 to 6 feed the headline rows, matching the fixed get(4), get(5) and get(6) calls in
	 * onClick.
	 */
	private List<NewsClassifyTopBean.DataBean> classifyTopData = new ArrayList<NewsClassifyTopBean.DataBean>();
	private RelativeLayout rollRelativeLayout;

	/**
	 * 列表
	 */
	private LinearLayout llOne, llTwo, llThree;
	private TextView tvNewsTitleOne, tvNewsTitleTwo, tvNewsTitleThree;
	/**
	 * Is refilled in place and never replaced, because this same list object was handed to the
	 * adapter in initView.
	 */
	final List<NewsClassifyBean.DataBean> classifyData = new ArrayList<NewsClassifyBean.DataBean>();
	/**
	 * Holds the data index of the last tapped list row; it stays -1 until the first tap.
	 */
	private int goNewsInfoIndex = -1;

	private NewsClassifyCallBack mCallBack;

	public NewsClassifyView(Window window, NewsClassifyActivity context) {
		this.context = context;
		initView(window);
	}

	private void initView(Window window) {
		ivBack = (ImageView) window.findViewById(R.id.iv_back);
		ivBack.setOnClickListener(this);
		tvTitleName = (TextView) window.findViewById(R.id.tv_title_name);
		mListView = (XListView) window.findViewById(R.id.listview);

		View headerView = View.inflate(context, R.layout.headerview_news_classify, null);

		// rollRelativeLayout holds the carousel and rollImageView is its fallback; setTopNewsData
		// shows exactly one of the two.
		rollRelativeLayout = (RelativeLayout) headerView.findViewById(R.id.roll_view);
		rollImageView = (ImageView) headerView.findViewById(R.id.rollImageview);
		rollImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

			}
		});
		viewPagerLL = (LinearLayout) headerView.findViewById(R.id.top_news_viewpager_ll);
		pointLL = (LinearLayout) headerView.findViewById(R.id.dots_ll);
		// The carousel is created in code and added to a header container, not inflated from the
		// layout.
		rollViewPager = new NewsRollViewPager(context);
		viewPagerLL.addView(rollViewPager);
		llOne = (LinearLayout) headerView.findViewById(R.id.ll_one);
		llTwo = (LinearLayout) headerView.findViewById(R.id.ll_two);
		llThree = (LinearLayout) headerView.findViewById(R.id.ll_three);
		llOne.setOnClickListener(this);
		llTwo.setOnClickListener(this);
		llThree.setOnClickListener(this);

		tvNewsTitleOne = (TextView) headerView.findViewById(R.id.tv_news_title_one);
		tvNewsTitleTwo = (TextView) headerView.findViewById(R.id.tv_news_tilte_two);
		tvNewsTitleThree = (TextView) headerView.findViewById(R.id.tv_news_title_three);

		mListView.addHeaderView(headerView);

		adapter = new NewsClassifyListViewAdapter(context, classifyData);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int headerViewsCount = mListView.getHeaderViewsCount();
				// A tap on the header or footer row is no list item.
				if (position < headerViewsCount || position - headerViewsCount >= classifyData.size()) return;
				// List positions count header rows first, so with one header, position 1 maps to
				// classifyData index 0.
				NewsClassifyBean.DataBean dataBean = classifyData.get(position - headerViewsCount);

				goNewsInfoIndex = position - headerViewsCount;
				int lvSelectId = dataBean.getId();
				mCallBack.listViewItemOnClick(lvSelectId);

			}

		});

	}

	/**
	 * Each method stands for one user action and receives the id field of the tapped item. The
	 * five, six and seven methods correspond to top data indices 4, 5 and 6.
	 */
	public interface NewsClassifyCallBack {
		void rollViewPagerItemOnClick(int rollViewId);

		void listViewRefresh();

		void listViewLoadMore();

		void listViewItemOnClick(int lvSelectId);
		
		void fiveNewsOnclick(int fiveNewsId);
		
		void sixNewsOnclick(int sixNewsId);
		
		void sevenNewsOnclick(int sevenNewsId);

	}

	@Override
	public void onClick(View v) {

		// The three headline rows read fixed indices 4 to 6 of classifyTopData. Each row is
		// visible only when setTopNewsData received enough items; for example, 6 items show ll_one
		// and ll_two.
		switch (v.getId()) {
		case R.id.iv_back:
			context.finish();
			break;
		case R.id.ll_one:
			NewsClassifyTopBean.DataBean dataBeanOne = classifyTopData.get(4);
			int topFiveNewsId = dataBeanOne.getId();
			mCallBack.fiveNewsOnclick(topFiveNewsId);
			break;
		case R.id.ll_two:
			NewsClassifyTopBean.DataBean dataBeanTwo = classifyTopData.get(5);
			int topSixNewsId = dataBeanTwo.getId();
			mCallBack.sixNewsOnclick(topSixNewsId);
			break;
		case R.id.ll_three:
			NewsClassifyTopBean.DataBean dataBeanThree = classifyTopData.get(6);
			int topSevenNewsId = dataBeanThree.getId();
			mCallBack.sevenNewsOnclick(topSevenNewsId);
			break;
		}
	}

	public void setCallBack(NewsClassifyCallBack callBack) {
		mCallBack = callBack;
	}

	/**
	 * The id argument is ignored; setNewsData registers this listener with id 1.
	 */
	@Override
	public void onRefresh(int id) {
		mListView.setRefreshTime();
		mCallBack.listViewRefresh();
	}

	@Override
	public void onLoadMore(int id) {
		mCallBack.listViewLoadMore();
	}

	// 设置网络获取的数据
	public void setTopNewsData(List<NewsClassifyTopBean.DataBean> topData) {
		// Row visibility by item count: 7 or more show all three rows, 6 show two, 5 show one, and
		// 1 to 4 show none. A null or empty list instead shows the placeholder image and clears
		// the stored data.
		if (topData != null && topData.size() > 0) {
			rollImageView.setVisibility(View.GONE);
			rollRelativeLayout.setVisibility(View.VISIBLE);
			if (topData.size() >= 7) {
				llOne.setVisibility(View.VISIBLE);
				llTwo.setVisibility(View.VISIBLE);
				llThree.setVisibility(View.VISIBLE);
			} else if (topData.size() > 4) {
				if (topData.size() == 5) {
					llOne.setVisibility(View.VISIBLE);
					llTwo.setVisibility(View.GONE);
					llThree.setVisibility(View.GONE);
				} else if (topData.size() == 6) {
					llOne.setVisibility(View.VISIBLE);
					llTwo.setVisibility(View.VISIBLE);
					llThree.setVisibility(View.GONE);
				}
			} else {
				llOne.setVisibility(View.GONE);
				llTwo.setVisibility(View.GONE);
				llThree.setVisibility(View.GONE);
			}

			// The items are copied into the view's own list, so adding to or removing from the
			// caller's list later does not affect the click handlers.
			classifyTopData.clear();
			classifyTopData.addAll(topData);
			setTopNewsData();
		} else {
			rollImageView.setVisibility(View.VISIBLE);
			rollRelativeLayout.setVisibility(View.GONE);
			classifyTopData.clear();
		}

	}

	/**
	 * The carousel gets at most four images. With 7 items, indices 0 to 3 become pages; with 3
	 * items, all three do.
	 */
	private void setTopNewsData() {
		vpUrlList.clear();

		if (classifyTopData.size() > 4) {
			for (int x = 0; x < 4; x++) {
				vpUrlList.add(classifyTopData.get(x).getTopImg());
			}
		} else {
			for (int x = 0; x < classifyTopData.size(); x++) {
				vpUrlList.add(classifyTopData.get(x).getTopImg());
			}
		}

		vpSetBitmap();

		if (classifyTopData.size() > 4) {
			tvNewsTitleOne.setText(classifyTopData.get(4).getTitle());
		}
		if (classifyTopData.size() > 5) {
			tvNewsTitleTwo.setText(classifyTopData.get(5).getTitle());
		}
		if (classifyTopData.size() > 6) {
			tvNewsTitleThree.setText(classifyTopData.get(6).getTitle());
		}

	}

	private void vpSetBitmap() {

		// 设置数据
		rollViewPager.setImageUrls(vpUrlList);
		// 添加点的列表和选中状态
		addPoints();

		// 设置页面切换监听
		rollViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// 当页面切换后调用
			@Override
			public void onPageSelected(int position) {

				// The pager's page number can exceed the image count, so it is reduced modulo the
				// count. For example, with 3 images, page 50 maps to dot 2.
				int index = position % vpUrlList.size();
				// 把上一个点设置为默认
				pointList.get(lastPosition).setImageResource(R.drawable.white_dot);
				// 把当前页面对应的点设置为选中状态
				pointList.get(index).setImageResource(R.drawable.dark_dot);

				lastPosition = index;
			}

			// 当页面滚动时调用
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			// 当页面滚动状态发生改变时调用
			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		rollViewPager.setOnItemClickListener(new NewsRollViewPager.OnItemClickListener() {

			@Override
			public void onItemClick(int position) {
				if (classifyTopData == null || classifyTopData.size() <= 0) {
					return;
				}
				// The position received is used unchanged as an index into classifyTopData.
				NewsClassifyTopBean.DataBean dataBean = classifyTopData.get(position);
				int rollViewNewsId = dataBean.getId();
				mCallBack.rollViewPagerItemOnClick(rollViewNewsId);
			}
		});

		// 设置默认中间索引
		rollViewPager.setCurrentItem(50 - 50 % vpUrlList.size());
		// The start page set just above is 50 - 50 % size. With 3 images that is 48, and 48 % 3 =
		// 0, so the carousel opens on image 0 with the first dot in step. vpUrlList is never empty
		// here, because this path runs only for non-empty top data.
		rollViewPager.startRoll();

	}

	/**
	 * The dots are rebuilt from scratch on every call so their count matches vpUrlList; each dot
	 * gets a 36-pixel left margin.
	 */
	private void addPoints() {
		pointList.clear();
		pointLL.removeAllViews();

		for (int x = 0; x < vpUrlList.size(); x++) {
			ImageView imageView = new ImageView(context);
			imageView.setImageResource(R.drawable.white_dot);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = 36;
			pointLL.addView(imageView, params);

			pointList.add(imageView);
		}
	}

	// 设置资讯列表名称
	public void setNewsClassifyName(String nameStr) {
		// The category name is shown with 资讯 appended.
		tvTitleName.setText(nameStr + "资讯");
	}

	// 设置资讯列表数据
	public void setNewsData(List<NewsClassifyBean.DataBean> data) {

		// An empty list leaves the current rows in place instead of clearing them. data must not
		// be null, since size() is called on it.
		if (data.size() > 0) {
			classifyData.clear();
			classifyData.addAll(data);
			adapter.notifyDataSetChanged();
		}

		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mListView.setRefreshTime();
		// Registering the listener here means refresh and load-more callbacks start only after the
		// first setNewsData call; each call also re-enables pulling in both directions.
		mListView.setXListViewListener(this,1);
	}

	// 停止刷新
	public void stopRefresh() {
		mListView.stopRefresh();
	}

	// 停止加载
	public void stopLoadMore() {
		mListView.stopLoadMore();
	}

	public void setLastPosition() {
		// Resets the dark-dot index to the first dot, because onPageSelected repaints
		// pointList.get(lastPosition) on the next page change.
		lastPosition = 0;
	}

}
