package ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A host app's look for the login screen: each hook gets the screen's own views once they are wired.
 * The defaults leave the views as the layout has them.
 */
public class LoginTheme {

    public void applyHeader(RelativeLayout header, ImageView logo) {
    }

    public void applyInputs(View form, EditText account, EditText password, CheckBox showPassword) {
    }

    public void applyLoginButton(Button loginButton) {
    }

    public void onOneStepTapped(View view) {
    }

    public void applyPopupAnchor(TextView anchor) {
    }

    public void applyResetPasswordLink(TextView link) {
    }

    public void applyFooter(FrameLayout footer) {
    }

    public void applyOneStepArea(ViewGroup area) {
    }
}
