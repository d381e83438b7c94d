/*
 * Holds one device of a cared-for person: id, number, type, owner id and name, and two company
 * address strings; only equipType and cusName can be read back.
 */
package com.example.yuewuyou.model;

/** 被监护人设备 */
public class Equip {
	private int id;
	private String equipNo;
	private String equipType;
	/**
	 * cusId is an int here, while Notify keeps its cusId as a String.
	 */
	private int cusId;
	private String cusName;
	private String companyAddress;
	private String fullCompanyAddress;

	public void setId(int id) {
		this.id = id;
	}

	public void setEquipNo(String equipNo) {
		this.equipNo = equipNo;
	}

	public String getEquipType() {
		return equipType;
	}

	public void setEquipType(String equipType) {
		this.equipType = equipType;
	}

	public void setCusId(int cusId) {
		this.cusId = cusId;
	}

	public String getCusName() {
		return cusName;
	}

	public void setCusName(String cusName) {
		this.cusName = cusName;
	}

	public void setCompanyAddress(String companyAddress) {
		this.companyAddress = companyAddress;
	}

	public void setFullCompanyAddress(String fullCompanyAddress) {
		this.fullCompanyAddress = fullCompanyAddress;
	}
}
