package com.rallavex.mfw.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the video-call SDK's codec preferences (the native SDK can't be had).
 */
public class PLCM_MFW_Capability {
    private final List<String> audioCodecs = new ArrayList<String>();
    private final List<String> videoCodecs = new ArrayList<String>();

    public List<String> getAudioCodecList() {
        return audioCodecs;
    }

    public List<String> getVideoCodecList() {
        return videoCodecs;
    }
}
