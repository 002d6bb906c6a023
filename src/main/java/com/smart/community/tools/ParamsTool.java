/*
 * Builds image URLs by appending a fixed "?imageView2/1/w/W/h/H/q/75|imageslim" suffix to a URL.
 * The methods differ only in the two numbers after w and h, each chosen for one screen element.
 * The "?" is always added, so callers should pass a URL without its own query string. A null url
 * yields a string that starts with "null".
 */
package com.smart.community.tools;

/**
 * 地址拼接工具类，拼接参数用
 */
public class ParamsTool {

    /**
     * Example: "a.jpg" becomes "a.jpg?imageView2/1/w/77/h/77/q/75|imageslim".
     */
    public static String addSuffixHeadSmall(String url) {
        return url + "?imageView2/1/w/77/h/77/q/75|imageslim";
    }

    public static String addSuffixHeadBig(String url) {
        return url + "?imageView2/1/w/400/h/400/q/75|imageslim";
    }

    public static String addSuffixHomeHouseItem(String url) {
        return url + "?imageView2/1/w/500/h/500/q/75|imageslim";
    }

    /**
     * Same 151x151 size as addSuffixNeighboarTopicItem.
     */
    public static String addSuffixRepairItem(String url) {
        return url + "?imageView2/1/w/151/h/151/q/75|imageslim";
    }

    /**
     * Same 77x77 suffix as addSuffixHeadSmall.
     */
    public static String addSuffixOpendoorHead(String url) {
        return url + "?imageView2/1/w/77/h/77/q/75|imageslim";
    }

    public static String addSuffixBannerAd(String url) {
        return url + "?imageView2/1/w/516/h/330/q/75|imageslim";
    }

    public static String addSuffixHouseLayout(String url) {
        return url + "?imageView2/1/w/203/h/225/q/75|imageslim";
    }

    public static String addSuffixBannerDetail(String url) {
        return url + "?imageView2/1/w/540/h/345/q/75|imageslim";
    }

    public static String addSuffixKeyAd(String url) {
        return url + "?imageView2/1/w/494/h/696/q/75|imageslim";
    }

    /**
     * Same 116x116 size as addSuffixTrolleyItem and addSuffixOrderItem.
     */
    public static String addSuffixCommonHouseItem(String url) {
        return url + "?imageView2/1/w/116/h/116/q/75|imageslim";
    }

    /**
     * Shares its 75x75 size with addSuffixNeighboarTopicFloorHeadItem.
     */
    public static String addSuffixNeighboarTopicHeadItem(String url) {
        return url + "?imageView2/1/w/75/h/75/q/75|imageslim";
    }

    public static String addSuffixNeighboarTopicFloorHeadItem(String url) {
        return url + "?imageView2/1/w/75/h/75/q/75|imageslim";
    }

    public static String addSuffixNeighboarTopicItem(String url) {
        return url + "?imageView2/1/w/151/h/151/q/75|imageslim";
    }

    public static String addSuffixNeighboarTopicDetailContentItem(String url) {
        return url + "?imageView2/1/w/158/h/158/q/75|imageslim";
    }

    public static String addSuffixGoodsItem(String url) {
        return url + "?imageView2/1/w/114/h/114/q/75|imageslim";
    }
    public static String addSuffixTrolleyItem(String url) {
        return url + "?imageView2/1/w/116/h/116/q/75|imageslim";
    }
    public static String addSuffixOrderItem(String url) {
        return url + "?imageView2/1/w/116/h/116/q/75|imageslim";
    }
    public static String addSuffixShopIcon(String url) {
        return url + "?imageView2/1/w/100/h/100/q/75|imageslim";
    }
}
