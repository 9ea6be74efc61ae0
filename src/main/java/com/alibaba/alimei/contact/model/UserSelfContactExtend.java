package com.alibaba.alimei.contact.model;

/**
 * Element type of UserSelfContactModel.extend; it has no fields of its own. It is Serializable so
 * the model's writeList can parcel it.
 */
public class UserSelfContactExtend implements java.io.Serializable {

}
