package com.example.yuewuyou.timeview;

/**
 * 日期时间滚轮（PupilActivity 只声明了字段）
 */
public class WheelTime {
}
