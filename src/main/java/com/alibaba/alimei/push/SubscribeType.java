/*
 * Subscription kinds, each with a comma-separated type string; all share one fixed data-type
 * value.
 */
package com.alibaba.alimei.push;

public enum SubscribeType{

    Increment("increment"),
    NewMail("newmail"),
    SubscribeAll("increment,newmail");

    public final String subscribeType;
    public final String subscribeDataType = "multi_user_increment";

    SubscribeType(String type) {
        this.subscribeType = type;
    }
}
