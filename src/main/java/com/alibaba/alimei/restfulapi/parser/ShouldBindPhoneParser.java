/*
 * Turns the response data into a yes/no answer: true when there is no phone on record, false when
 * one is present. For example, {"phone":""} gives true and {"phone":"x"} gives false.
 */
package com.alibaba.alimei.restfulapi.parser;

import android.text.TextUtils;

import com.google.gson.JsonElement;

import app.util4.GsonProvider;

public class ShouldBindPhoneParser extends TextHttpResponseParser<Boolean> {

    public final static ShouldBindPhoneParser parser = new ShouldBindPhoneParser();

    @Override
    protected Boolean onHandleResponseData(JsonElement rootJson) {
        ShouldBindPhoneResult result = GsonProvider.getGson().fromJson(rootJson, ShouldBindPhoneResult.class);
        // Gson returns null for a null or JSON-null element, which also counts as "no phone" and
        // so yields true.
        return result == null || TextUtils.isEmpty(result.getPhone());
    }

    /**
     * Only the phone field is mapped; Gson ignores any other keys in the data.
     */
    private final static class ShouldBindPhoneResult {

        public String phone;

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }
    }
}
