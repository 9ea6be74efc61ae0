/*
 * Stand-in for a class of the vendor's own build of the AppAuth library (not the served
 * artifact; the name is the one the app calls): the cipher the library hands its stored values
 * through. a decrypts, b encrypts.
 */
package net.openid.appauth;

public interface n_2 {
    String a(String value);

    String b(String value);
}
