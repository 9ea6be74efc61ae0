/*
 * Reads and removes the login data that an older SDK stored under fixed keys, using OldDataReader
 * for each lookup. The getters rebuild TokenInfo and UserInfo objects field by field, and each
 * clear method removes the same keys its matching getter reads. hasOldData() reports whether there
 * is anything to migrate by checking for a stored access token.
 */
package com.obravex.alilang.login.session.db;

import android.content.Context;
import android.text.TextUtils;

import com.obravex.alilang.login.session.TokenInfo;
import com.obravex.alilang.login.session.UserInfo;

class DataUpdater {
        private static final String ACCESS_TOKEN = "SDK_ACCESS_TOKEN";
        private static final String P12_PASSWORD = "SDK_P12_PASSWORD";
        private static final String EMPLOYEE_ID = "SDK_EMPLOYEEID";
        private static final String IS_OVERSEAS = "SDK_IS_OVERSEAS";
        private static final String LAST_NAME = "SDK_LAST_NAME";
        private static final String NICK_NAME = "SDK_NICK_NAME";
        private static final String REFRESH_TOKEN = "SDK_REFRESH_TOKEN";
        private static final String SERVER_DIFF_TIME = "SDK_SERVER_DIFF_TIME";
        private static final String USER_ID = "SDK_USER_ID";

        private final OldDataReader mReader;

        DataUpdater(Context context) {
            // OldDataReader throws IllegalStateException when Security Guard components are
            // unavailable, so constructing this class can throw too.
            mReader = new OldDataReader(context);
        }

        void clearCertPassword() {
            mReader.removeSecurityValue(P12_PASSWORD);
        }

        void clearServerTimeOffset() {
            mReader.removeSecurityValue(SERVER_DIFF_TIME);
        }

        void clearTokenInfo() {
            mReader.removeSecurityValue(ACCESS_TOKEN);
            mReader.removeSecurityValue(REFRESH_TOKEN);
        }

        void clearUserInfo() {
            mReader.removeSecurityValue(USER_ID);
            mReader.removeSecurityValue(EMPLOYEE_ID);
            mReader.removeSecurityValue(LAST_NAME);
            mReader.removeSecurityValue(NICK_NAME);
            mReader.removeSecurityValue(IS_OVERSEAS);
        }

        String getCertPassword() {
            return mReader.getSecurityValue(P12_PASSWORD);
        }

        String getServerTimeOffset() {
            // Returned as the stored text; the caller must parse it into a number.
            return mReader.getSecurityValue(SERVER_DIFF_TIME);
        }

        TokenInfo getTokenInfo() {
            // Always returns an object, even when nothing is stored; TokenInfo.isValid then
            // reports false because the tokens are null or empty.
            TokenInfo tokenInfo = new TokenInfo();
            tokenInfo.accessToken = mReader.getSecurityValue(ACCESS_TOKEN);
            tokenInfo.refreshToken = mReader.getSecurityValue(REFRESH_TOKEN);
            return tokenInfo;
        }

        UserInfo getUserInfo() {
            UserInfo userInfo = new UserInfo();
            userInfo.userId = mReader.getSecurityValue(USER_ID);
            userInfo.empId = mReader.getSecurityValue(EMPLOYEE_ID);
            userInfo.lastName = mReader.getSecurityValue(LAST_NAME);
            userInfo.nickName = mReader.getSecurityValue(NICK_NAME);
            // The old data stores an overseas flag, so it is inverted: only the exact string
            // "true" makes the user non-mainland, and a missing value means mainland.
            userInfo.isMainland = !"true".equals(mReader.getSecurityValue(IS_OVERSEAS));
            return userInfo;
        }

        boolean hasOldData() {
            return !TextUtils.isEmpty(mReader.getSecurityValue(ACCESS_TOKEN));
        }
}
