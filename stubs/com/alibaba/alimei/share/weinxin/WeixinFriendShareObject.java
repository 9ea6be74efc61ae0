// Stand-in (with the WeChat share layer, see WeixinShareManager): a timeline share as the invite
// page's script sends it.
package com.alibaba.alimei.share.weinxin;

public class WeixinFriendShareObject {
    public String title;
    public String link;
    public String imgUrl;
}
