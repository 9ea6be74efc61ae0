/*
 * Answers whether a gray switch, named by key, is on, given a caller-chosen default value.
 */
package gray;

/**
 * 灰度控制的提供者
 */
public interface GrayProvider {

    boolean isGrayOpen(String key, boolean defaultValue);
}
