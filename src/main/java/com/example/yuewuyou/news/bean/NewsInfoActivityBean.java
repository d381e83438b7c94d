/*
 * News detail reply: data is a list of entries, each with title, creation time, content, like
 * state, like count and view count, all read-only.
 */
package com.example.yuewuyou.news.bean;

import com.example.yuewuyou.util.BaseData;

import java.util.List;

/**
 * 资讯详情实体类
 */
public class NewsInfoActivityBean extends BaseData {

	/**
	 * getData returns this list itself, not a copy.
	 */
	private List<DataBean> data;

	public List<DataBean> getData() {
		return data;
	}

	public static class DataBean {
		private String title;
		private String createdDateTime;
		private String content;
		private int likeState;
		private int likes;
		private int pageViews;

		public String getTitle() {
			return title;
		}

		public String getCreatedDateTime() {
			return createdDateTime;
		}

		public String getContent() {
			return content;
		}

		public int getLikeState() {
			return likeState;
		}

		public int getLikes() {
			return likes;
		}

		public int getPageViews() {
			return pageViews;
		}

	}

}
