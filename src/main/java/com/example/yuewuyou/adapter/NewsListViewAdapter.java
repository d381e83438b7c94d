/*
 * Shows one news item per row from a list of NewsInfoBean.DataBean: a Glide-loaded icon, title,
 * choice and topical badges, text, view and like counts, and a like icon that follows likeState. A
 * tap on the like icon flips likeState and posts appUserId and advertId through HttpResult with
 * code 6. The handler writes the returned like count into the row saved in selectPosition and
 * refreshes the list. isNetFinish blocks further like taps on every row until that reply is
 * handled. The icon is requested only when binding runs on the main thread, and a reply without
 * data leaves the counts unchanged.
 */
package com.example.yuewuyou.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.util.Util;
import com.example.yuewuyou.R;
import com.example.yuewuyou.net.NetUrl;
import com.example.yuewuyou.news.bean.NewsGoodBean;
import com.example.yuewuyou.news.bean.NewsInfoBean;
import com.example.yuewuyou.util.HttpResult;
import com.example.yuewuyou.util.SharedPreferencesUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

/**
 * 资讯ListView适配器
 */
public class NewsListViewAdapter extends BaseAdapter {
    private Context context;
    private List<NewsInfoBean.DataBean> dataList;

    public NewsListViewAdapter(Context context, List<NewsInfoBean.DataBean> newsInfoDataList) {
        this.context = context;
        this.dataList = newsInfoDataList;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Index of the row whose like was tapped last; -1 until the first tap.
     */
    private int selectPosition = -1;
    /**
     * True from the start of a like request until the handler processes its reply; taps on any row
     * are ignored while it is set.
     */
    private boolean isNetFinish = false;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_newslistview, null);
            vh = new ViewHolder();
            vh.lineView = convertView.findViewById(R.id.viewline);
            vh.iv = (ImageView) convertView.findViewById(R.id.imageview);
            vh.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            vh.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
            vh.tvGood = (TextView) convertView.findViewById(R.id.tv_good);
            vh.tvHot = (TextView) convertView.findViewById(R.id.tv_hot);
            vh.tvBrowseCount = (TextView) convertView.findViewById(R.id.tv_browse_count);
            vh.tvGoodCount = (TextView) convertView.findViewById(R.id.tv_good_count);
            vh.ivGood = (ImageView) convertView.findViewById(R.id.iv_good);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        final NewsInfoBean.DataBean dataBean = dataList.get(position);

        // The icon is requested only when getView runs on the main thread; on any other thread the
        // image view keeps whatever it showed before.
        if (Util.isOnMainThread()){
            Glide.with(context).load(dataBean.getCategoryIcon()).placeholder(R.drawable.default_news)
                    .error(R.drawable.default_news).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().into(vh.iv);

        }

        vh.tvTitle.setText(dataBean.getTitle());
        // A flag equal to 1 shows its badge and any other value hides it; both branches are needed
        // so recycled views are reset.
        if (dataBean.getChoice() == 1) {
            vh.tvGood.setVisibility(View.VISIBLE);
        } else {
            vh.tvGood.setVisibility(View.GONE);
        }
        if (dataBean.getTopical() == 1) {
            vh.tvHot.setVisibility(View.VISIBLE);
        } else {
            vh.tvHot.setVisibility(View.GONE);
        }
        vh.tvContent.setText(dataBean.getTextValue());

        int pageCount = dataBean.getPageViews();
        // Counts are turned into strings before setText, because a bare int would be read as a
        // resource id.
        vh.tvBrowseCount.setText(pageCount + "");

        int likeCount = dataBean.getLikes();
        vh.tvGoodCount.setText(likeCount + "");

        // likeState is captured at bind time, so a click toggles from the value shown; the icon
        // itself updates only on the refresh after the reply.
        final int likeState = dataBean.getLikeState();
        if (likeState == 0) {
            vh.ivGood.setImageResource(R.drawable.news_good);
        } else {
            vh.ivGood.setImageResource(R.drawable.news_good_red);
        }

        //点赞的处理
        vh.ivGood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isNetFinish) {
                    selectPosition = position;
                    if (likeState == 0) {
                        dataBean.setLikeState(1);
                    } else {
                        dataBean.setLikeState(0);
                    }

                    String id = SharedPreferencesUtils.getParam(context, "id", "");
                    NewsGoodBean baseData = new NewsGoodBean();
                    RequestParams params = new RequestParams();
                    params.addBodyParameter("appUserId", id + "");
                    params.addBodyParameter("advertId", dataBean.getId() + "");
                    // The request code 6 given to getData is the case the handler below handles.
                    HttpResult httpResult = new HttpResult(context, handler, false);
                    httpResult.getData(NetUrl.NewsGood, HttpRequest.HttpMethod.POST, baseData, params, 6, null);
                    isNetFinish = true;
                }
            }
        });

        // The divider view is hidden on row 0 and shown on every other row.
        if (position == 0) {
            vh.lineView.setVisibility(View.GONE);
        } else {
            vh.lineView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    class ViewHolder {

        ImageView iv;
        TextView tvTitle, tvContent, tvGood, tvHot;
        TextView tvBrowseCount, tvGoodCount;
        ImageView ivGood;
        View lineView;
    }

    /**
     * With no looper argument, this Handler runs on the thread that creates the adapter, so the
     * list update happens there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 点赞
                case 6:
                    NewsGoodBean goodBean = (NewsGoodBean) msg.obj;
                    // A reply without data leaves the counts untouched, but isNetFinish is still
                    // cleared below, so likes can be tapped again.
                    if (goodBean.getData() != null) {
                        int likes = goodBean.getData().getLikes();
                        dataList.get(selectPosition).setLikes(likes);
                        NewsListViewAdapter.this.notifyDataSetChanged();
                    }
                    isNetFinish = false;
                    break;
            }
        }
    };
}
