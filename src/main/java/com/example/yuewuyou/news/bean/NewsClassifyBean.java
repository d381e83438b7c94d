package com.example.yuewuyou.news.bean;

import com.example.yuewuyou.util.BaseData;

import java.util.List;

/**
 * 资讯分类列表实体类
 */
public class NewsClassifyBean extends BaseData {

	private List<DataBean> data;

	public List<DataBean> getData() {
		return data;
	}

	public static class DataBean {
		private int id;
		private String categoryIcon;
		private String title;
		private int choice;
		private int topical;
		private String textValue;
		private int pageViews;
		private int likes;
		private int likeState;

		public int getId() {
			return id;
		}

		public String getCategoryIcon() {
			return categoryIcon;
		}

		public String getTitle() {
			return title;
		}

		public int getChoice() {
			return choice;
		}

		public int getTopical() {
			return topical;
		}

		public String getTextValue() {
			return textValue;
		}

		public int getPageViews() {
			return pageViews;
		}

		public int getLikes() {
			return likes;
		}

		public void setLikes(int likes) {
			this.likes = likes;
		}

		public int getLikeState() {
			return likeState;
		}

		public void setLikeState(int likeState) {
			this.likeState = likeState;
		}

	}

}
