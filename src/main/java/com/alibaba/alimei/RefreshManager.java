/*
 * Holds only an empty nested Listener interface; the class has no other members.
 */
package com.alibaba.alimei;

public class RefreshManager {

    public interface Listener {
    }
    
}
