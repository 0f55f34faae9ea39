// Stand-in for UMeng's share SDK (com.umeng.socialize), which no registry serves: the share
// platforms the app names, each with the package of its app and the name the share panel shows.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN("com.tencent.mm", "微信"),
    WEIXIN_CIRCLE("com.tencent.mm", "微信朋友圈"),
    WXWORK("com.tencent.wework", "企业微信");

    public final String packageName;
    public final String label;

    SHARE_MEDIA(String packageName, String label) {
        this.packageName = packageName;
        this.label = label;
    }
}
