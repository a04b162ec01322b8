/*
 * Splash picture data from the boot-picture endpoint: the image address and the link it opens.
 */
package cn.syrotec.sjweb.entity;

/**
 * 闪屏图片
 */
public class Welcome {
    /*图片地址*/
    private String logo;
    /*点击图片打开的地址*/
    private String url;

    public String getLogo() {
        return logo;
    }

    public String getUrl() {
        return url;
    }
}
