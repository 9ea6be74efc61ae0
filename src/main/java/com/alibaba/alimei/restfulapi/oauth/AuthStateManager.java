/*
 * Keeps one AppAuth AuthState per account, cached in memory and stored as JSON in a private
 * SharedPreferences file named after the account. getInstance hands out a per-account manager that
 * the map holds only weakly. getCurrent loads the state lazily from storage, and replace writes to
 * storage before it updates the cache. The two update methods merge a response into the current
 * state and then call replace. A ReentrantLock serialises the preference reads and writes of one
 * manager.
 */
package com.alibaba.alimei.restfulapi.oauth;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantLock;

import com.alibaba.alimei.restfulapi.utils.CommonUtils;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.TokenResponse;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;

import app.context2.ArtifactRegistry;

/**
 * Manages reading and writing of the latest {@link AuthState} in
 * {@link SharedPreferences}
 */
public class AuthStateManager {

    private static final String TAG = "AuthStateManager";

    private static final String STORE_NAME = "AuthState";
    private static final String KEY_STATE = "state";

    private final SharedPreferences mPrefs;
    private final ReentrantLock mPrefsLock;
    private final AtomicReference<AuthState> mCurrentAuthState;
    /**
     * Keyed by account name. Weak values let an unused manager be collected, after which
     * getInstance builds a new one whose empty cache is reloaded from storage.
     */
    private static final Map<String, WeakReference<AuthStateManager>> INSTANCE_REF = new ConcurrentHashMap<>();


    private AuthStateManager(Context context, String storeName) {
        // The preference file name is the account name plus "_AuthState", so account "acct" uses
        // the file "acct_AuthState".
        StringBuilder sb = new StringBuilder(storeName);
        sb.append("_");
        sb.append(STORE_NAME);
        mPrefs = context.getSharedPreferences(sb.toString(), Context.MODE_PRIVATE);
        mPrefsLock = new ReentrantLock();
        mCurrentAuthState = new AtomicReference<>();
    }

    /**
     * Synchronized so that two threads asking for the same account cannot both miss the map and
     * create separate managers.
     */
    public static synchronized AuthStateManager getInstance(@NotNull Context context, String accountName) {
        AuthStateManager manager = null;
        WeakReference<AuthStateManager> reference = INSTANCE_REF.get(accountName);
        if (null != reference && null != reference.get()) {
            manager = reference.get();
        } else {
            // Uses the application context, so the stored manager does not keep a reference to the
            // caller's context.
            manager = new AuthStateManager(context.getApplicationContext(), accountName);
            INSTANCE_REF.put(accountName, new WeakReference<>(manager));
        }
        return manager;
    }

    @NotNull
    private AuthState readState() {
        mPrefsLock.lock();
        try {
            String currentState = mPrefs.getString(KEY_STATE, null);
            // A missing value and unparsable JSON both give a fresh empty AuthState, so callers
            // never receive null.
            if (currentState == null) {
                return new AuthState();
            }
            try {
                return AuthState.jsonDeserialize(currentState);
            } catch (JSONException ex) {
                return new AuthState();
            }
        } finally {
            mPrefsLock.unlock();
        }
    }

    private void writeState(@Nullable AuthState state) {
        mPrefsLock.lock();
        try {
            SharedPreferences.Editor editor = mPrefs.edit();
            // A null state removes the stored key and raises an alarm whose stack trace shows
            // where the call came from.
            if (state == null) {
                ArtifactRegistry.getLogger().log(TAG, "writeState state is null, error!!!");

                Exception exception = new Exception();
                exception.fillInStackTrace();
                ArtifactRegistry.getAlarm().robotAlarm(TAG,
                        "oauthRefreshToken error",
                        "writeState state is null",
                        CommonUtils.getStackTrace(exception));

                editor.remove(KEY_STATE);
            } else {
                // 监控 refresh_token 为空的情况
                if (TextUtils.isEmpty(state.getRefreshToken()) && state.getLastTokenResponse() != null) {
                    Exception exception = new Exception();
                    exception.fillInStackTrace();

                    ArtifactRegistry.getAlarm().robotAlarm(TAG,
                            "oauthRefreshToken error",
                            "oauthRefreshToken null",
                            CommonUtils.getStackTrace(exception));
                }

                editor.putString(KEY_STATE, state.jsonSerializeString());
            }
            // commit is synchronous and reports failure as false, which becomes an exception here,
            // so replace never reaches the cache update.
            if (!editor.commit()) {
                throw new IllegalStateException("Failed to write state to shared prefs");
            }
        } finally {
            mPrefsLock.unlock();
        }
    }

    @NotNull
    public AuthState getCurrent() {
        if (mCurrentAuthState.get() != null) {
            return mCurrentAuthState.get();
        }

        AuthState state = readState();
        // compareAndSet makes concurrent first calls agree on one instance: a thread that loses
        // the race discards its own read and returns the winner's state.
        if (mCurrentAuthState.compareAndSet(null, state)) {
            return state;
        } else {
            return mCurrentAuthState.get();
        }
    }

    @NotNull
    public AuthState replace(@NotNull AuthState state) {
        // Storage is written first; if that throws, the cached reference is not swapped.
        writeState(state);
        mCurrentAuthState.set(state);
        return state;
    }

    @NotNull
    public AuthState updateAfterAuthorization(
            @Nullable AuthorizationResponse response,
            @Nullable AuthorizationException exception) {
        // Mutates the cached instance in place before persisting it, so any holder of that
        // reference sees the update.
        AuthState current = getCurrent();
        current.update(response, exception);
        return replace(current);
    }

    @NotNull
    public AuthState updateAfterTokenResponse(
            @Nullable TokenResponse response,
            @Nullable AuthorizationException exception) {
        AuthState current = getCurrent();
        current.update(response, exception);
        return replace(current);
    }
}
