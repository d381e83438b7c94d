/*
 * Holds a system message reply: a status flag and a list of reminder records, each with reminder
 * text, push time and the mid, ytd, td and time fields.
 */
package com.example.yuewuyou.bean;

import java.util.ArrayList;
import java.util.List;

/** 系统消息（提醒记录） */
public class SystemMessageBean {
	private boolean status;
	/**
	 * Starts as an empty list so getData returns a list before setData runs; setData(null) still
	 * replaces it with null.
	 */
	private List<DataBean> data = new ArrayList<DataBean>();

	public void setStatus(boolean status) {
		this.status = status;
	}

	public List<DataBean> getData() {
		return data;
	}

	public void setData(List<DataBean> data) {
		this.data = data;
	}

	/**
	 * id, appUserId and pushTime have setters but no getters, so only content, mid, ytd, td and
	 * time can be read.
	 */
	public static class DataBean {
		private int id;
		private int appUserId;
		private String reminderContent;
		private String pushTime;
		private int mid;
		private String ytd;
		private String td;
		private String time;

		public void setId(int id) {
			this.id = id;
		}

		public void setAppUserId(int appUserId) {
			this.appUserId = appUserId;
		}

		public String getReminderContent() {
			return reminderContent;
		}

		public void setReminderContent(String reminderContent) {
			this.reminderContent = reminderContent;
		}

		public void setPushTime(String pushTime) {
			this.pushTime = pushTime;
		}

		public int getMid() {
			return mid;
		}

		public void setMid(int mid) {
			this.mid = mid;
		}

		public String getYtd() {
			return ytd;
		}

		public void setYtd(String ytd) {
			this.ytd = ytd;
		}

		public String getTd() {
			return td;
		}

		public void setTd(String td) {
			this.td = td;
		}

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}
	}
}
