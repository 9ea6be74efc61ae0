/*
 * Runs registered filters in insertion order: each proceed call invokes the next one, which
 * continues only by calling proceed itself; past the last filter, proceed just returns.
 */
package app.filter;

import java.util.ArrayList;
import java.util.List;

public class FilterChain {
    private int index = 0;
    private List<Filter2> filters = new ArrayList<Filter2>();
    private FilterChain() {
    }
    public void proceed() {
if (index >= filters.size()) {
    return;
}

filters.get(index++).doFilter(this);
    }

    public void reset() {
index = 0;
filters.clear();
    }
    public static FilterChain create() {
return new FilterChain();
    }
    public void addFilter(final Filter2 filter) {
if (filter == null) {
    return;
}

filters.add(filter);
    }
}
