package com.ixnevio.gamecenter;

/**
 * 渠道与服务器配置
 */
public class Basic {
    /**
     * 渠道 id，网页参数 channel_id
     */
    public static final String PLATFORM = "ixnevio";

    /**
     * 机型服务器地址；getNotchScreen 和 getDeviceInfo 的调用方传入自己的地址
     */
    public static String jx = "https://phone.example";
}
