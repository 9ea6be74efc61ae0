/*
 * Stand-in for the handwriting-signature SDK's result (com.alipay.mobile.security.api.b): the step
 * it answers (a), its result code (c) and a detail code (d), read by SDKHandWrittingFragment.
 * Sample codes: 0 first input, 1 second input, 6 sample stored; identify codes: 7 failed, 8 verified.
 */
package com.alipay.mobile.security.api;

public class b {
    public c a;
    public int c;
    public int d;

    public b(c step, int code, int detail) {
        this.a = step;
        this.c = code;
        this.d = detail;
    }
}
