package com.rallavex.mfw.sdk;

/**
 * Stand-in for the video-call SDK's event sink (the native SDK can't be had): the core handle
 * hands every SDK event to the callback given to {@link PLCM_MFW_CoreHandle#Initialize}.
 */
public interface PLCM_MFW_EventCallback {
    void OnEvent(PLCM_MFW_Event event);
}
