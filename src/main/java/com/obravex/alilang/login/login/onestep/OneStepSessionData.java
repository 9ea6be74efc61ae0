/*
 * Plain response holder that pairs a sessionId with an eventId and has no logic of its own.
 */
package com.obravex.alilang.login.login.onestep;

import com.obravex.alilang.login.network.ResponseData;

public class OneStepSessionData implements ResponseData {
    public String sessionId;
    public String eventId;
}
