/*
 * Holds a city's pinyi string, which can only be read; no setter is declared.
 */
package com.example.yuewuyou.model;

/** 城市 */
public class City {
	private String pinyi;

	public String getPinyi() {
		return pinyi;
	}
}
