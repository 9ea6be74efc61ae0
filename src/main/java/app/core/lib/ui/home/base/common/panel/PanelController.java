package app.core.lib.ui.home.base.common.panel;

/**
 * A panel laid over the home screen (the search panel); back closes it.
 */
public interface PanelController {

    void close();
}
