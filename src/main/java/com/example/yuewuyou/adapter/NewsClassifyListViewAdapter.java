/*
 * Shows one news item per row from a list of NewsClassifyBean.DataBean: a Glide-loaded icon,
 * title, badges for the choice and topical flags, text, view and like counts, and a like icon
 * whose image follows likeState. Tapping the like icon flips the item's likeState and posts
 * appUserId and advertId through HttpResult with code 6. The reply arrives on the handler, which
 * writes the returned like count into the tapped item and refreshes the list. selectPosition and
 * isNewFinish are shared by all rows, so a tap while a request is pending does nothing, and the
 * reply goes to the last tapped row.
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
import com.example.yuewuyou.R;
import com.example.yuewuyou.net.NetUrl;
import com.example.yuewuyou.news.bean.NewsClassifyBean;
import com.example.yuewuyou.news.bean.NewsGoodBean;
import com.example.yuewuyou.util.HttpResult;
import com.example.yuewuyou.util.SharedPreferencesUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

/**
 * 资讯分类列表的具体内容适配器
 */
public class NewsClassifyListViewAdapter extends BaseAdapter {
    private Context context;
    private List<NewsClassifyBean.DataBean> dataList;

    public NewsClassifyListViewAdapter(Context context, List<NewsClassifyBean.DataBean> dataBeanList) {
        this.context = context;
        this.dataList = dataBeanList;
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
     * True from the moment a like request is started until the handler processes its reply; taps
     * on any row are ignored meanwhile.
     */
    private boolean isNewFinish = false;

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

        //设置数据
        final NewsClassifyBean.DataBean dataBean = dataList.get(position);
        // Glide shows default_news while loading and on failure, and centre-crops the icon into
        // the image view.
        Glide.with(context).load(dataBean.getCategoryIcon()).placeholder(R.drawable.default_news)
                .error(R.drawable.default_news).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().into(vh.iv);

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
        // The count is concatenated with "" to make a string, because setText given a bare int
        // would treat it as a resource id.
        vh.tvBrowseCount.setText(pageCount +"");

        int likeCount = dataBean.getLikes();
        vh.tvGoodCount.setText(likeCount + "");

        // likeState is captured at bind time, so a click toggles from the value shown (0 becomes
        // 1, anything else becomes 0); the icon changes only on the refresh after the reply.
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
                if (!isNewFinish) {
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
                    // The 6 passed to getData is the message code the handler below checks for.
                    HttpResult httpResult = new HttpResult(context, handler, false);
                    httpResult.getData(NetUrl.NewsGood, HttpRequest.HttpMethod.POST, baseData, params, 6, null);
                    isNewFinish = true;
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
     * A Handler built with no looper argument binds to the thread that creates the adapter, so the
     * update and notifyDataSetChanged run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 点赞
                case 6:
                    NewsGoodBean goodBean = (NewsGoodBean) msg.obj;
                    // The returned like count replaces the count of the row saved in
                    // selectPosition, and isNewFinish is then cleared so a new tap is accepted.
                    int likes = goodBean.getData().getLikes();
                    dataList.get(selectPosition).setLikes(likes);
                    NewsClassifyListViewAdapter.this.notifyDataSetChanged();
                    isNewFinish = false;
                    break;
            }
        }
    };

}
