package com.alibaba.alimei.restfulapi.response.data.space;

/**
 * The quota of a cloud space: bytes used, the capacity, and the capacity shown to the user.
 */
public class SpaceAccountInfo {
    public long usedSize;
    public long capacity;
    public long displayCapacity;
}
