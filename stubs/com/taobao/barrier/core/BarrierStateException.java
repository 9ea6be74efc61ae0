/*
 * Stand-in for a missing type of the barrier (hurdle) performance monitor, a vendor SDK with no
 * public artifact whose other classes are in the tree:
 * thrown when BarrierManager is used before init().
 */
package com.taobao.barrier.core;

public class BarrierStateException extends Exception {

    public BarrierStateException(String message) {
        super(message);
    }
}
