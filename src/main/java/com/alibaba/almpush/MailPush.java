package com.alibaba.almpush;

import android.app.Application;

/**
 * Application loader for Email app
 */
public class MailPush extends Application {
}
