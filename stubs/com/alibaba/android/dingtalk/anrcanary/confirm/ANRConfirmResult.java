// Stand-in for the ANR canary SDK: the verdict of an ANR check (see landanor.LandaNor).
package com.alibaba.android.dingtalk.anrcanary.confirm;

public enum ANRConfirmResult {
    ANR, OTHER, UNKNOWN
}
