package com.obravex.alilang.login.network;

/**
 * 标记接口
 */
public interface ResponseData { }
