/*
 * Declares no members; it only combines superclass a_2 with the empty IHuaweiService interface.
 */
package com.alibaba.alimei.thirdpush.impl.huawei.impl;

import com.alibaba.alimei.thirdpush.impl.a_2;
import com.alibaba.alimei.thirdpush.impl.huawei.IHuaweiService;

public class HuaweiServiceImpl extends a_2 implements IHuaweiService {

}
