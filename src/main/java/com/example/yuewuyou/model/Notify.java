/*
 * Holds one notification: id, creation time, customer id and name, title, content, push type and
 * read status, all strings except the int id. Id, creation time, title, content and read status
 * can be read back; cusId, pushType and cusName are set-only.
 */
package com.example.yuewuyou.model;

/** 通知 */
public class Notify {
	private int id;
	private String createdDateTime;
	private String cusId;
	private String title;
	private String content;
	private String pushType;
	private String readStatus;
	private String cusName;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCreatedDateTime() {
		return createdDateTime;
	}

	public void setCreatedDateTime(String createdDateTime) {
		this.createdDateTime = createdDateTime;
	}

	public void setCusId(String cusId) {
		this.cusId = cusId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setPushType(String pushType) {
		this.pushType = pushType;
	}

	public String getReadStatus() {
		return readStatus;
	}

	public void setReadStatus(String readStatus) {
		this.readStatus = readStatus;
	}

	public void setCusName(String cusName) {
		this.cusName = cusName;
	}
}
