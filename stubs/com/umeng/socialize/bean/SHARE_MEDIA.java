// Stands in for UMeng Share's SHARE_MEDIA (com.umeng.socialize.bean; share-core is not served by Maven): the platforms
// the app shares to.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,
    QQ,
    QZONE,
    SINA
}
