/*
 * Declares a single callback that builds a View for a given Context.
 */
package ui.view;

import android.content.Context;
import android.view.View;

public interface ViewFactory {

    View createView(Context context);


}
