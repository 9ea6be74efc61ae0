/*
 * Callback with Activity.onActivityResult's signature, for receiving forwarded activity results.
 */
package com.alibaba.openim.demo.base.core;

import android.content.Intent;

public interface OnActivityResultListener {

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
