/*
 * Callback interface with two no-argument hooks, one for cancel and one for dismiss.
 */
package app.ui.callback;

public interface DialogListener {

    void onCancel();

    void onDismiss();

}
