/*
 * A plain FragmentActivity, not BaseActivity, for inspecting system-window insets. It shows one
 * TextView with fitsSystemWindows turned on through reflection and paints the decor view red. On
 * tap it logs the top padding and measured height of the content frame and the decor view, plus
 * the top padding of the tapped view.
 */
package com.alibaba.mail.base.test;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.alibaba.mail.base.log.Logger;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class TestActivity extends FragmentActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView view = new TextView(TestActivity.this);
        view.setText("true");
        enableFitsSystemWindows(view);
        setContentView(view);

        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The lookup happens at click time, when layout has already run, so the measured
                // heights are the values from that layout.
                View view = findViewById(android.R.id.content);

                Logger.log("TestActivity", "paddingTop of contentView: "
                    + view.getPaddingTop() + ", height of contentView: " + view.getMeasuredHeight());

                Logger.log("TestActivity", "paddingTop of decorView: "
                    + getWindow().getDecorView().getPaddingTop() + ", height of decorView: "
                    + getWindow().getDecorView().getMeasuredHeight());

                Logger.log("TestActivity", "paddingTop of view: "
                    + v.getPaddingTop());
            }
        });

        // A red decor background shows any area the content does not cover.
        getWindow().getDecorView().setBackgroundColor(Color.RED);
    }

    private void enableFitsSystemWindows(View view) {
        try {
            // Finds setFitsSystemWindows(boolean) by reflection and calls it with true; if lookup,
            // access or the call fails, the stack trace is printed and the view keeps its default.
            Method method = View.class.getMethod("setFitsSystemWindows", new Class[] {Boolean.TYPE});
            method.invoke(view, new Object[] {Boolean.valueOf(true)});
        } catch (NoSuchMethodException io) {
            ThrowableExtension.printStackTrace(io);
        } catch (IllegalAccessException ill) {
            ThrowableExtension.printStackTrace(ill);
        } catch (InvocationTargetException it) {
            ThrowableExtension.printStackTrace(it);
        }
    }
}
