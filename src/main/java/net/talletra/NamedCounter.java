/*
 * Pairs a fixed name with a count that starts at zero, rises by one per increment and can be
 * overwritten directly.
 */
package net.talletra;

class NamedCounter {
  private String name;
  private int limit;
  private int count;

  public NamedCounter(String name, int limit) {
    this.name = name;
    this.limit = limit;
    this.count = 0;
  }

  public void increment() {
    count++;
  }

  public int getCount() {
    return count;
  }

  public String getName() {
    return name;
  }

  public void setCount(int count) {
    this.count = count;
  }
}
