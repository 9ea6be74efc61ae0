/*
 * Integer codes telling file folders (1) apart from note folders (2).
 */
package com.alibaba.alimei.big.model;

public class FolderType {

    public static final int FILE = 1;

    public static final int NOTE = 2;
}
