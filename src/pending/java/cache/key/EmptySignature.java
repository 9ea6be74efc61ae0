/*
 * Singleton cache key that adds no bytes to a disk cache digest, so it leaves a combined key
 * unchanged.
 */
package cache.key;

import androidx.annotation.NonNull;

import java.security.MessageDigest;

import cachekey.CacheKey;

public final class EmptySignature implements CacheKey {
  private static final EmptySignature instance;

  static {
    // Built eagerly in a static initializer; obtain always returns this one instance.
    instance = new EmptySignature();
  }

  private EmptySignature() {
  }

  @Override
  public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
    // empty
  }

  @NonNull
  public static EmptySignature obtain() {
    return instance;
  }

  public String toString() {
    return "EmptySignature";
  }
}
