/*
 * Stand-in for the UT analytics SDK (a vendor SDK with no public artifact): signs its uploads.
 */
package com.ut.mini.core.sign;

public interface IUTRequestAuthentication {
    String getAppkey();
}
