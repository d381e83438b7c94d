/*
 * Adds one boolean status to BaseData, readable only through isStatus.
 */
package com.example.yuewuyou.news.bean;

import com.example.yuewuyou.util.BaseData;

/**
 * 资讯是否存在实体类
 */
public class NewsIsExistBean extends BaseData {

	private boolean status;

	public boolean isStatus() {
		return status;
	}

}
