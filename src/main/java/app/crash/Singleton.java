/*
 * Holds one eagerly created shared instance, which getInstance returns; the constructor stays
 * public.
 */
package app.crash;

public class Singleton {
    private static Singleton instance = new Singleton();

    public Singleton() {
    }

    public static Singleton getInstance() {
        return instance;
    }

    public void release() {
    }
}
