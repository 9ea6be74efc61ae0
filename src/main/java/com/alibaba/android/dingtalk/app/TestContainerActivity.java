/*
 * Declares an activity subclass that adds nothing to ContainerDelegateActivity.
 */
package com.alibaba.android.dingtalk.app;

public class TestContainerActivity extends ContainerDelegateActivity {
}
