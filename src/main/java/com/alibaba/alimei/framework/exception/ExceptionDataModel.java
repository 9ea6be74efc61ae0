package com.alibaba.alimei.framework.exception;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * What the server's error answer to a login carries for the next step (its errorInfo): the
 * session of the pending login, the security questions to answer and the masked security phone
 * that a verification code goes to.
 */
public class ExceptionDataModel {

    private final String sessionId;
    private final List<String> questions;
    private final String securityPhone;

    public ExceptionDataModel(String sessionId, List<String> questions, String securityPhone) {
        this.sessionId = sessionId;
        this.questions = questions;
        this.securityPhone = securityPhone;
    }

    /** Null when errorInfo is no JSON object. */
    public static ExceptionDataModel fromErrorInfo(JsonElement errorInfo) {
        if (errorInfo == null || !errorInfo.isJsonObject()) {
            return null;
        }
        JsonObject info = errorInfo.getAsJsonObject();
        List<String> questions = new ArrayList<>();
        if (info.has("questions") && info.get("questions").isJsonArray()) {
            JsonArray array = info.getAsJsonArray("questions");
            for (JsonElement question : array) {
                questions.add(question.getAsString());
            }
        }
        return new ExceptionDataModel(string(info, "sessionId"), questions, string(info, "securityPhone"));
    }

    private static String string(JsonObject info, String name) {
        JsonElement value = info.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    public String getSessionId() {
        return sessionId;
    }

    public List<String> getQuestions() {
        return questions;
    }

    public String getSecurityPhone() {
        return securityPhone;
    }
}
