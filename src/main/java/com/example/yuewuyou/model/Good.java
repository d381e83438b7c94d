/*
 * Holds one device shown on the device page: owner cid and name, device eid, number, name and
 * type, plus an image field; cid, cusName and eid are set-only.
 */
package com.example.yuewuyou.model;

/** 设备页的设备 */
public class Good {
	private int cid;
	private String cusName;
	private int eid;
	private String equipNo;
	private String name;
	private String equipType;
	/**
	 * imgUrl is an int, not a string, and can be read through getImgUrl.
	 */
	private int imgUrl;

	public void setCid(int cid) {
		this.cid = cid;
	}

	public void setCusName(String cusName) {
		this.cusName = cusName;
	}

	public void setEid(int eid) {
		this.eid = eid;
	}

	public String getEquipNo() {
		return equipNo;
	}

	public void setEquipNo(String equipNo) {
		this.equipNo = equipNo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEquipType() {
		return equipType;
	}

	public void setEquipType(String equipType) {
		this.equipType = equipType;
	}

	public int getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(int imgUrl) {
		this.imgUrl = imgUrl;
	}
}
