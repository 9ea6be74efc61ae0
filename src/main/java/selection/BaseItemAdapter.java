/*
 * Base for list adapters built without a context or layout resource, passing null and 0 to
 * SimpleAdapter.
 */
package selection;

import app.adapter.SimpleAdapter;

public abstract class BaseItemAdapter<T> extends SimpleAdapter<T> {

    protected BaseItemAdapter() {
        super(null, 0);
    }
}
