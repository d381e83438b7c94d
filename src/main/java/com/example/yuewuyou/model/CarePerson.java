/*
 * Holds one cared-for person's profile: id, name, relationship, weight, height, birthday, default
 * status, card number and equipment number.
 */
package com.example.yuewuyou.model;

/** 被监护人 */
public class CarePerson {
	private int id;
	/**
	 * The string fields are initialised so a fresh object returns non-null values from its
	 * getters, though a setter given null stores null.
	 */
	private String cusName = "";
	private String relationshipStr = "";
	private String weight = "";
	private String height = "";
	private String birthday = "";
	private String defaultStatus = "";
	private String cardNumber = "";
	private String equipNo = "";

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCusName() {
		return cusName;
	}

	public void setCusName(String cusName) {
		this.cusName = cusName;
	}

	public String getRelationshipStr() {
		return relationshipStr;
	}

	public void setRelationshipStr(String relationshipStr) {
		this.relationshipStr = relationshipStr;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getDefaultStatus() {
		return defaultStatus;
	}

	public void setDefaultStatus(String defaultStatus) {
		this.defaultStatus = defaultStatus;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	/**
	 * No setter is declared for equipNo, so code using this class can only read it.
	 */
	public String getEquipNo() {
		return equipNo;
	}
}
