/*
 * Read-only view of page layout: compact, visible and expanded flags plus a mode.
 */
package app.lifecycle;

public interface LayoutState {
  boolean isCompact();

  boolean isVisible();

  boolean isExpanded();

  int getMode();
}
