/*
 * Holds the data shown at the top of a news category screen: a status flag and a list of items,
 * each with an id, integer codes, a title, two image addresses, text and like and view counts.
 * NewsClassifyView copies the list and uses it in three ways: the topImg of the first four items
 * become carousel pages, the titles at indices 4, 5 and 6 fill three headline rows, and each
 * item's id is passed to the click callbacks.
 */
package com.example.yuewuyou.news.bean;

import com.example.yuewuyou.util.BaseData;

import java.util.List;

/**
 * 资讯列表上部banner实体类
 */
public class NewsClassifyTopBean extends BaseData {

	private boolean status;
	/**
	 * The order is significant to NewsClassifyView: indices 0 to 3 feed the carousel and 4 to 6
	 * feed the headline rows. A null or empty list shows the placeholder image instead.
	 */
	private List<DataBean> data;

	public boolean isStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public List<DataBean> getData() {
		return data;
	}

	public void setData(List<DataBean> data) {
		this.data = data;
	}

	public static class DataBean {
		private int id;
		private int advertType;
		private String title;
		private int topical;
		private int choice;
		private String topImg;
		private String advertisingImg;
		private String textValue;
		private int likes;
		private int pageViews;

		/**
		 * NewsClassifyView passes this value, unchanged, to its callbacks when the item is tapped.
		 */
		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public int getAdvertType() {
			return advertType;
		}

		public void setAdvertType(int advertType) {
			this.advertType = advertType;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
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

		public String getTextValue() {
			return textValue;
		}

		public void setTextValue(String textValue) {
			this.textValue = textValue;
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
