package com.example.yuewuyou.news.bean;

/**
 * 资讯分类列表实体类（字段同资讯列表）
 */
public class NewsClassifyBean extends NewsInfoBean {
}
