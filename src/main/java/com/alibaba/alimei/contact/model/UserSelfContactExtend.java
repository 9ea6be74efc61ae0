package com.alibaba.alimei.contact.model;

/**
 * Element type of UserSelfContactModel.extend; it has no fields of its own.
 */
public class UserSelfContactExtend {

}
