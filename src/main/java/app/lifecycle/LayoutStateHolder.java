/*
 * Process-wide singleton that holds the current LayoutState; callers store it with setState and
 * read it back, and it stays null until the first set.
 */
package app.lifecycle;

public class LayoutStateHolder {
  private static volatile LayoutStateHolder instance;
  private LayoutState state;

  public static LayoutStateHolder getInstance() {
    // Double-checked locking; the volatile field lets other threads see the finished instance.
    if (instance == null) {
      synchronized (LayoutStateHolder.class) {
        if (instance == null) {
          instance = new LayoutStateHolder();
        }
      }
    }

    return instance;
  }

  public LayoutState getState() {
    return state;
  }

  public void setState(LayoutState state) {
    this.state = state;
  }
}
