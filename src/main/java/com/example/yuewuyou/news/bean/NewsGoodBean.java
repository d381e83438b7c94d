/*
 * Reply to a news like or view request: a message string and a data object carrying the like
 * count.
 */
package com.example.yuewuyou.news.bean;

import com.example.yuewuyou.util.BaseData;

/**
 * 资讯点赞、浏览实体类
 */
public class NewsGoodBean extends BaseData {

	private String msg;
	private DataBean data;

	public String getMsg() {
		return msg;
	}

	public DataBean getData() {
		return data;
	}

	public static class DataBean {
		private int likes;

		public int getLikes() {
			return likes;
		}

	}

}
