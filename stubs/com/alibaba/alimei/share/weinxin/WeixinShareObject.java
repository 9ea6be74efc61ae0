// Stand-in (with the WeChat share layer, see WeixinShareManager): a chat share as the invite page's
// script sends it.
package com.alibaba.alimei.share.weinxin;

public class WeixinShareObject {
    public String title;
    public String desc;
    public String link;
    public String imgUrl;
}
