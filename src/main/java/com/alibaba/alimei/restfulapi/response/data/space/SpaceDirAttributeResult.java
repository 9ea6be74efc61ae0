/*
 * Public fields filled for getDirAttribute: an untyped attribute object, a long size and an int
 * file count.
 */
package com.alibaba.alimei.restfulapi.response.data.space;

public class SpaceDirAttributeResult {

    public Object attribute;

    public long size;

    public int fileCnt;

}
