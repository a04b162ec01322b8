/*
 * Holds resource IDs and a status string as constants; the int fields are R identifiers to resolve
 * through Resources, not the values themselves.
 */
package cn.syrotec.sjweb.base;

import cn.syrotec.sjweb.R;

public class Conf {
    /* API */
    public static final int API_URL = R.string.api_url_xiushan;
    /* 应用ID*/
    public static final int APP_ID = R.string.id_xiushan;
    /* 状态码*/
    public static final String APP_INSTALL = "INSTALL";
    /* 应用logo*/
    public static final int APP_LOGO = R.mipmap.icon_xiushan;
    /* 商户号*/
    public static final int CLIENT_ID = R.string.client_id_xiushan;
}
