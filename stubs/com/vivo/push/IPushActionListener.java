/*
 * Stand-in for the Vivo push SDK's action listener (no registry serves the SDK): state 0 is
 * success.
 */
package com.vivo.push;

public interface IPushActionListener {

    void onStateChanged(int state);
}
