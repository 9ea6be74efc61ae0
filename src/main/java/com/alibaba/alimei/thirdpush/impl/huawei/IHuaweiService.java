/*
 * Empty interface with no members, implemented by HuaweiServiceImpl.
 */
package com.alibaba.alimei.thirdpush.impl.huawei;

public interface IHuaweiService {

}
