/*
 * Holds one crutch SOS phone number with its integer index, exposed through plain getters and
 * setters that store values unchecked.
 */
package com.example.yuewuyou.bean;

/**
 * 设备 拐杖 sos 电话
 *
 */

public class CrutchSosBean {
    private String sosPhone;

    private int index;


    public String getSosPhone() {
        return this.sosPhone;
    }


    public void setSosPhone(String sosPhone) {
        this.sosPhone = sosPhone;
    }


    public int getIndex() {
        return this.index;
    }


    public void setIndex(int index) {
        this.index = index;
    }


}
