package com.example.yuewuyou.net;

/**
 * Url链接地址
 */
public class Url{

    public static final String PATH = "http://www.health-service.example/ywy-app-manager/";
    public static final String IMGPATH = "http://www.health-service.example/ywy-app-manager/";
    public static final String NetUrl = "http://www.health-service.example/";

}
