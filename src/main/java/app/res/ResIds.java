/*
 * Holds one public int constant, resId, readable without an instance.
 */
package app.res;

public final class ResIds {

    public static final int resId = 2131165550;
}
