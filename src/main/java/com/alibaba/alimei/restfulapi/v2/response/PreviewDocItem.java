package com.alibaba.alimei.restfulapi.v2.response;

import com.alibaba.alimei.restfulapi.v2.data.ItemV2;

/**
 * One document entry of a v2 preview answer (PreviewDocResult).
 */
public class PreviewDocItem extends ItemV2 {
}
