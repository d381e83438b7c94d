/*
 * Plain holder for a contact: phone and name plus customer and equipment identifiers, all strings;
 * only phone, name and eid can be read back.
 */
package com.example.yuewuyou.bean;

/** 拐杖联系人 */
public class ContactBean {
	private String phone;
	private String name;
	private String cid;
	private String cusName;
	private String eid;
	private String equipNo;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public void setCusName(String cusName) {
		this.cusName = cusName;
	}

	public String getEid() {
		return eid;
	}

	public void setEid(String eid) {
		this.eid = eid;
	}

	public void setEquipNo(String equipNo) {
		this.equipNo = equipNo;
	}
}
