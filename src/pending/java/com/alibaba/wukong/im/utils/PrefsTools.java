/*
 * Reads and writes int and boolean settings in the device's default SharedPreferences. The Context
 * is injected under the name wukongim, and getSharedPreferences loads the preferences from it once
 * and caches them. Every setter and getter goes through that method. With no Context, setters do
 * nothing and getters return the caller's default. Writes are saved through commitEditor.
 */
package com.alibaba.wukong.im.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.preference.PreferenceManager;

import com.alibaba.wukong.im.SdkVersion;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

@Singleton
public class PrefsTools {
    @Inject @Named("wukongim")
    public Context mContext;
    private SharedPreferences sharedPreferences = null;

    /**
     * Returns null while mContext is null and also drops any cached instance, so a Context set
     * later loads fresh preferences. Otherwise the first call loads the default preferences and
     * later calls reuse them.
     */
    public SharedPreferences getSharedPreferences() {
        if(mContext == null) {
            sharedPreferences = null;
        } else {
            if (sharedPreferences != null)
                return sharedPreferences;
            else {
                sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
                return sharedPreferences;
            }
        }

        return sharedPreferences;
    }

    public void setInt(String key,int value){
        if(getSharedPreferences()!=null){

            Editor editor = getSharedPreferences().edit();
            editor.putInt(key, value);
            commitEditor(editor);
        }
    }

    public int getInt(String key,int defValue){
        SharedPreferences sharedPreferences = getSharedPreferences();
        if(sharedPreferences == null) {
            return defValue;
        } else {
            return sharedPreferences.getInt(key,defValue);
        }
    }

    public void setBoolean(String key,boolean value){
        SharedPreferences sharedPreferences = getSharedPreferences();
        if(sharedPreferences != null) {
            Editor editor = sharedPreferences.edit();
            editor.putBoolean(key,value);
            commitEditor(editor);
        }
    }

    public boolean getBoolean(String key,boolean defValue){
        SharedPreferences sharedPreferences = getSharedPreferences();
        if(sharedPreferences == null) {
            return defValue;
        } else {
            return sharedPreferences.getBoolean(key, defValue);
        }
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public void commitEditor(Editor editor) {
        // apply updates memory at once and writes to disk in the background; commit, used on older
        // versions, writes synchronously.
        if(SdkVersion.isAtLeast(Build.VERSION_CODES.GINGERBREAD)) {
            editor.apply();
        } else {
            editor.commit();
        }
    }
}
