package loginui;

import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * Hooks through which an app customises the login screens: each is called with the screen's own
 * views once they are wired. The defaults leave the views as they are.
 */
public class LoginUIController {

    public void bindContainer(ViewGroup view) {
    }

    public void bindTipsLayout(FrameLayout view) {
    }

    public void customizePhoneCodeViews(EditText phoneInput, Button resendButton) {
    }

    public void customizeCodeInput(EditText codeInput) {
    }

    public void customizeSubmitButton(Button submitButton) {
    }
}
