/*
 * Holds one activity's settings: a mode string, an animal flag and a backStack string, all shown
 * by toString.
 */
package app.activity2;

public class ActivityConfig {
    public String mode;
    public boolean animal;
    public String backStack;
    @Override
    public String toString() {
        return "ActivityConfig{" +
                "mode='" + mode + '\'' +
                ", animal=" + animal +
                ", backStack='" + backStack + '\'' +
                '}';
    }
}
