/*
 * Subclasses FragmentActivity without adding any fields or behaviour.
 */
package com.alipay.mobile.h5container.wrapper;

import androidx.fragment.app.FragmentActivity;

public class H5BaseActivity extends FragmentActivity {
}
