/*
 * Update info from the version endpoint, filled field by field by Gson; Utils.showUpdate compares
 * versionCode with the build's code and shows the rest.
 */
package cn.syrotec.sjweb.entity;

/**
 * 版本信息
 */
public class Version {
    private int versionCode;
    private String versionName;
    /*apk下载地址*/
    private String url;
    /*更新内容*/
    private String content;

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getUrl() {
        return url;
    }

    public String getContent() {
        return content;
    }
}
