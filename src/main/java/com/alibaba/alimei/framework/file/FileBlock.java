/*
 * Serializable record of a range given by start and end, plus a current position. curPos is
 * volatile, so a value one thread writes is seen by readers on other threads.
 */
package com.alibaba.alimei.framework.file;

import java.io.Serializable;

public class FileBlock implements Serializable{
    private static final long serialVersionUID = 1L;
    public long start;
    public long end;
    public volatile long curPos;

    public FileBlock() {
    }

    @Override
    public String toString() {

        return "FileBlock: {start: " + start + ", "
                + "end: " + end + ", "
                + "curPos: " + curPos + "}";

    }

}
