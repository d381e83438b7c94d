/*
 * Write-only holder for one equipment type: id, value, type, text and imgUrl, which is an int
 * rather than a string.
 */
package com.example.yuewuyou.bean;

/** 设备类型 */
public class EquipTypeBean {
	private int id;
	private String value;
	private int type;
	private String text;
	private int imgUrl;

	public void setId(int id) {
		this.id = id;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImgUrl(int imgUrl) {
		this.imgUrl = imgUrl;
	}
}
