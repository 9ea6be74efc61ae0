package com.alibaba.alimei.framework;

import app.account.api.AccountChangeListener;

/**
 * A data change observer registered with FrameworkDatasourceCenter: AccountChangeListener under
 * the name the displayers and services use.
 */
public interface AlimeiContentObserver extends AccountChangeListener {
}
