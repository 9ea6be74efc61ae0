/*
 * Mutable holder for the values of one login attempt, filled through setters and read back through
 * getters. sign() derives the signature field from username, host, account and code; password and
 * securityCode take no part in it. No setter recomputes the signature, so sign() must run after
 * the last of those four is set for the signature to match the fields.
 */
package mail.login.error;

import android.text.TextUtils;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.util4.StringUtils2;

public class LoginParams {
    private static transient IpChange $ipChange;
    /**
     * Account, code, host and username all feed the signature; changing any of them after sign()
     * leaves it stale.
     */
    private String account;
    /**
     * Optional when signing: null and empty are treated alike.
     */
    private String code;
    private String host;
    /**
     * Held as given and never part of the signature.
     */
    private String password;
    private String securityCode;
    /**
     * Written only by sign() and null until sign() is first called.
     */
    private String signature;
    private String username;

    /**
     * Example: username "u", host "h", account "a" and code null give concatStrings("u", "h", "a",
     * ""), the same call as with code "". A null username, host or account is passed on unchanged.
     */
    public void sign() {
        IpChange ipChange = $ipChange;
        // Here the guard is written the other way round from the handlers: the dispatch returns
        // early, and the body runs only when no replacement is registered.
        if (AndroidInstantRuntime.support(ipChange, "-627823198")) {
            ipChange.ipc$dispatch("-627823198", new Object[]{this});
            return;
        }
        this.signature = StringUtils2.concatStrings(this.username, this.host, this.account, TextUtils.isEmpty(this.code) ? "" : this.code);
    }

    public String getUsername() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1569073671")) {
            return (String) ipChange.ipc$dispatch("-1569073671", new Object[]{this});
        }
        return this.username;
    }

    public String getHost() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1959457560")) {
            return (String) ipChange.ipc$dispatch("1959457560", new Object[]{this});
        }
        return this.host;
    }

    public String getPassword() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1819709921")) {
            return (String) ipChange.ipc$dispatch("1819709921", new Object[]{this});
        }
        return this.password;
    }

    public String getSecurityCode() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "979460810")) {
            return (String) ipChange.ipc$dispatch("979460810", new Object[]{this});
        }
        return this.securityCode;
    }

    public String getAccount() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-187087690")) {
            return (String) ipChange.ipc$dispatch("-187087690", new Object[]{this});
        }
        return this.account;
    }

    public String getCode() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1589761236")) {
            return (String) ipChange.ipc$dispatch("1589761236", new Object[]{this});
        }
        return this.code;
    }

    public void setUsername(String str) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-998762491")) {
            ipChange.ipc$dispatch("-998762491", new Object[]{this, str});
            return;
        }
        this.username = str;
    }

    public void setHost(String str) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "320885446")) {
            ipChange.ipc$dispatch("320885446", new Object[]{this, str});
            return;
        }
        this.host = str;
    }

    public void setPassword(String str) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1723518539")) {
            ipChange.ipc$dispatch("-1723518539", new Object[]{this, str});
            return;
        }
        this.password = str;
    }

    public void setSecurityCode(String str) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1717062124")) {
            ipChange.ipc$dispatch("1717062124", new Object[]{this, str});
            return;
        }
        this.securityCode = str;
    }

    public void setAccount(String str) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1797507864")) {
            ipChange.ipc$dispatch("-1797507864", new Object[]{this, str});
            return;
        }
        this.account = str;
    }

    /**
     * Setting a new code does not update the signature; call sign() again afterwards.
     */
    public void setCode(String str) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "642866058")) {
            ipChange.ipc$dispatch("642866058", new Object[]{this, str});
            return;
        }
        this.code = str;
    }
}
