/*
 * Holds a list of items, each with an id, two integer codes, two image addresses and like and view
 * counts, exposed through plain getters and setters with no other logic.
 */
package com.example.yuewuyou.news.bean;

import com.example.yuewuyou.util.BaseData;

import java.util.List;

/**
 * 资讯列表的图片实体类
 */
public class NewsViewPagerBean extends BaseData{


	private List<DataBean> data;

	public List<DataBean> getData() {
		return data;
	}

	public void setData(List<DataBean> data) {
		this.data = data;
	}

	/**
	 * Its fields match NewsClassifyTopBean.DataBean, minus advertType, title and textValue, so
	 * only images and counters are carried per item.
	 */
	public static class DataBean {
		private int id;
		private int topical;
		private int choice;
		private String topImg;
		private String advertisingImg;
		private int likes;
		private int pageViews;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public int getTopical() {
			return topical;
		}

		public void setTopical(int topical) {
			this.topical = topical;
		}

		public int getChoice() {
			return choice;
		}

		public void setChoice(int choice) {
			this.choice = choice;
		}

		public String getTopImg() {
			return topImg;
		}

		public void setTopImg(String topImg) {
			this.topImg = topImg;
		}

		public String getAdvertisingImg() {
			return advertisingImg;
		}

		public void setAdvertisingImg(String advertisingImg) {
			this.advertisingImg = advertisingImg;
		}

		public int getLikes() {
			return likes;
		}

		public void setLikes(int likes) {
			this.likes = likes;
		}

		public int getPageViews() {
			return pageViews;
		}

		public void setPageViews(int pageViews) {
			this.pageViews = pageViews;
		}

	}

}
