package com.example.yuewuyou.net;

/**
 * 所有网络URL接口
 *
 */
public class NetUrl {

    // 获取资讯类别数据的URL
    public static String getHListViewData = Url.PATH
            + "appEquipment/getConsultationType.htm";

    // 获取全部资讯
    public static String getAllNewsInfo = Url.PATH
            + "appEquipment/getAllInformation.htm";

    // 判断资讯是否存在
    public static String newsIsExist = Url.PATH
            + "appEquipment/getExistence.htm";

    // 获取ViewPager展示的广告图片的URL
    public static String getViewPagerImageUrl = Url.PATH
            + "appEquipment/getAdBitmap.htm";

    // 获取资讯类别的数据的url
    public static String getNewsClassifyData = Url.PATH
            + "appEquipment/getInformationDetails.htm";

    // 获取资讯类别的轮播图
    public static String getTopNewsClassifyData = Url.PATH
            + "appEquipment/getTopFigure.htm";

    // 资讯点赞
    public static String NewsGood = Url.PATH + "appEquipment/getLikePageViews.htm";


    // 添加资讯浏览次数+1
    public static String addPagesCount = Url.PATH
            + "appEquipment/updateBrowse.htm";

    // 获取资讯列表
    public static String newsInfoUrl = Url.PATH
            + "appEquipment/getInformationDetails.htm";

    // 置顶资讯
    public static String topNewsInfoUrl = Url.PATH
            + "appEquipment/getStickyInformation.htm";

    /*** 获取消息提醒的url */
    public static String getSystemMessageUrl = Url.PATH + "appEquipment/getRemindHistory.htm";


}
