/*
 * Stand-in for the Vivo push SDK's query listener (no registry serves the SDK).
 */
package com.vivo.push.listener;

public interface IPushQueryActionListener {

    void onSuccess(String regId);

    void onFail(Integer resultCode);
}
