/*
 * Cache key that wraps a single object; equality and hashCode delegate to that object, and the
 * disk key digest uses the bytes of its toString.
 */
package cache.key;

import androidx.annotation.NonNull;

import java.security.MessageDigest;

import cachekey.CacheKey;
import checks.Preconditions;

public final class ObjectKey implements CacheKey {
  private final Object object;

  public ObjectKey(@NonNull Object object) {
    this.object = Preconditions.checkNotNull(object);
  }

  public boolean equals(Object o) {
    if (o instanceof ObjectKey) {
      ObjectKey other = (ObjectKey) o;
      return this.object.equals(other.object);
    }
    return false;
  }

  @Override
  public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
    // Two objects whose toString output is equal feed identical bytes here, even when equals tells
    // them apart.
    messageDigest.update(this.object.toString().getBytes(CacheKey.CHARSET));
  }

  public int hashCode() {
    return this.object.hashCode();
  }

  public String toString() {
    return "ObjectKey{object=" + this.object + '}';
  }
}
