package com.alibaba.alimei.phone.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.alibaba.cloudmail.R;

/**
 * Base of the phone screens that show a keypad: the twelve keys (R.id.one ... R.id.pound) type
 * into {@link #dialNumberView} (R.id.dial_number_view); subclasses hear of each key through
 * {@link #onDialKeyHandled(int)} and handle their other buttons in onClick after super.onClick.
 */
public class BasePhoneFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {
    private static final int[] KEY_IDS = {
            R.id.zero, R.id.one, R.id.two, R.id.three, R.id.four,
            R.id.five, R.id.six, R.id.seven, R.id.eight, R.id.nine,
            R.id.star, R.id.pound};
    private static final int[] KEY_CODES = {
            KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3,
            KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_7,
            KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_STAR, KeyEvent.KEYCODE_POUND};

    protected EditText dialNumberView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();
        dialNumberView = (EditText) view.findViewById(R.id.dial_number_view);
        dialNumberView.setOnClickListener(this);
        for (int id : KEY_IDS) {
            View key = view.findViewById(id);
            if (key != null) {
                key.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        for (int i = 0; i < KEY_IDS.length; i++) {
            if (KEY_IDS[i] == id) {
                handleDialKey(KEY_CODES[i]);
                return;
            }
        }
    }

    /** Types the key (or deletes, for KEYCODE_DEL) into the number field. */
    protected void handleDialKey(int keyCode) {
        dialNumberView.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        dialNumberView.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        onDialKeyHandled(keyCode);
    }

    protected void onDialKeyHandled(int keyCode) {
    }

    /** Subclasses that set themselves as a view's long-click listener say whether they took it. */
    @Override
    public boolean onLongClick(View view) {
        return false;
    }
}
