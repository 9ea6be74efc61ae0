/*
 * Holds a single compile-time int constant that serves as a resource identifier.
 */
package app.resources4;

public final class ResIdBlockC {
    
    public static final int resourceId = 2131493213;
}
