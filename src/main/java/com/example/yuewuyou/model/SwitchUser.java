/*
 * Write-only holder of the name, equipment number and relationship text of a cared-for person to
 * switch to.
 */
package com.example.yuewuyou.model;

/** 切换的被监护人 */
public class SwitchUser {
	private String cusName;
	private String equipNo;
	private String relationshipStr;

	public void setCusName(String cusName) {
		this.cusName = cusName;
	}

	public void setEquipNo(String equipNo) {
		this.equipNo = equipNo;
	}

	public void setRelationshipStr(String relationshipStr) {
		this.relationshipStr = relationshipStr;
	}
}
