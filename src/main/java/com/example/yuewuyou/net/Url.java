/*
 * Holds the server base addresses that request URLs are built on by appending paths. PATH and
 * IMGPATH hold the same value.
 */
package com.example.yuewuyou.net;

/**
 * Url链接地址
 */
public class Url{

    public static final String PATH = "https://www.health-service.example/ywy-app-manager/";
    public static final String IMGPATH = "https://www.health-service.example/ywy-app-manager/";
    public static final String NetUrl = "https://www.health-service.example/";

}
