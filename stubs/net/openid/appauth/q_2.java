/*
 * Stand-in for a class of the vendor's own build of the AppAuth library (not the served
 * artifact; the name is the one the app calls): holds the cipher that the app installs.
 */
package net.openid.appauth;

public class q_2 {
    private static volatile n_2 cipher;

    public static void a(n_2 newCipher) {
        cipher = newCipher;
    }
}
