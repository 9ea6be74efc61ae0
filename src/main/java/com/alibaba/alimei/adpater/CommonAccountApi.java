/*
 * Declares the account operations for mail accounts set up by incoming and outgoing host, port and
 * SSL settings. These cover checking server settings, logging in by password, OAuth or a Gmail
 * token, logging out, storing refresh-token info and trusting a server certificate chain. Every
 * one of these operations reports through a Callback2, while getAccountByMail,
 * getLastCertificateChain and isCommonAccount return directly.
 */
package com.alibaba.alimei.adpater;

import accountconfig.CheckConfigModel;
import app.login.LoginRequest;

import com.alibaba.alimei.emailcommon.Account;
import com.alibaba.alimei.framework.model.UserAccountModel;

import app.account.api.Callback2;

import java.security.cert.X509Certificate;
import java.util.List;

import holder.IpChangeHolder;

public abstract interface CommonAccountApi
{
  public abstract void checkConfig(CheckConfigModel params, Callback2<Integer> callback);

  /**
   * Flat form of the settings check; the ports are passed as strings, and only the outgoing side
   * takes a separate user name and an auth flag.
   */
  public abstract void checkConfig(String email, String password, String incomingHost, String incomingPort, boolean incomingSsl, String outgoingHost, String outgoingPort, String outgoingUser, boolean outgoingSsl, boolean outgoingAuth, Callback2<Integer> callback);

  public abstract Account getAccountByMail(String email);

  public abstract X509Certificate[] getLastCertificateChain();

  public abstract boolean isCommonAccount(String accountName);

  public abstract void login(LoginRequest params, Callback2<UserAccountModel> callback);

  public abstract void login(String email, String password, Callback2<UserAccountModel> callback);

  /**
   * Password login with explicit server settings, using the same parameter layout as the flat
   * checkConfig but with a UserAccountModel result instead of an Integer.
   */
  public abstract void login(String email, String password, String incomingHost, String incomingPort, boolean incomingSsl, String outgoingHost, String outgoingPort, String outgoingUser, boolean outgoingSsl, boolean outgoingAuth, Callback2<UserAccountModel> callback);

  public abstract void login4Gmail(String email, String token, List<String> scopes, Callback2<UserAccountModel> callback);

  public abstract void loginOAuth(LoginRequest params, Callback2<UserAccountModel> callback);

  /**
   * The flat OAuth form carries both tokens and an expiry, and unlike the password form it has no
   * outgoing user or outgoing auth flag.
   */
  public abstract void loginOAuth(String email, String accessToken, String refreshToken, long expiresIn, String incomingHost, String incomingPort, boolean incomingSsl, String outgoingHost, String outgoingPort, boolean outgoingSsl, Callback2<UserAccountModel> callback);

  public abstract void logout(String accountName, Callback2<Callback2.Singleton> callback);

  public abstract void saveRefreshTokenInfo(String accountName, IpChangeHolder tokenInfo, Callback2<Boolean> callback);

  public abstract void trustCertificateChain(X509Certificate[] chain, Callback2<Callback2.Singleton> callback);
}
