package com.alibaba.openim.demo;

import android.content.Context;

import com.alibaba.doraemon.Doraemon;
import com.alibaba.doraemon.image.ImageMagician;
import com.alibaba.wukong.im.IMEngine;

import app.account4.MailFacade;

/**
 * The IM login of this app: the app context and the open id and nickname the IM services act
 * for, set when the IM login succeeds.
 */
public final class IM {
    private static long sOpenId;
    private static String sNickName;

    private IM() {
    }

    public static Context getContext() {
        return MailFacade.getContext();
    }

    public static long getOpenId() {
        return sOpenId;
    }

    public static void setOpenId(long openId) {
        sOpenId = openId;
        IMEngine.setCurrentUser(openId, sNickName);
    }

    public static String getNickerName() {
        return sNickName;
    }

    public static void setNickerName(String nickName) {
        sNickName = nickName;
        IMEngine.setCurrentUser(sOpenId, nickName);
    }

    /** The image loader the chat rows show pictures with. */
    public static ImageMagician getImageMagician() {
        return (ImageMagician) Doraemon.getArtifact("IMAGE");
    }
}
