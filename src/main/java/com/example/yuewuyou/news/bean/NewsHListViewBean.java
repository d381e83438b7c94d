/*
 * News category list reply; each entry has a display name, which NewsHListViewAdapter shows, and a
 * value string.
 */
package com.example.yuewuyou.news.bean;

import com.example.yuewuyou.util.BaseData;

import java.util.List;

/**
 * 资讯类别实体类
 */
public class NewsHListViewBean extends BaseData {

	private List<DataBean> data;

	public List<DataBean> getData() {
		return data;
	}

	public static class DataBean {
		private String name;
		private String value;

		public String getName() {
			return name;
		}

		public String getValue() {
			return value;
		}

	}

}
