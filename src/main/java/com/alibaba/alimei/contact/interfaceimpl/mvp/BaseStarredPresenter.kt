/*
 * Adds nothing to ContactSelectPresenter; StarredContactPresenter extends it as its open base.
 */
package com.alibaba.alimei.contact.interfaceimpl.mvp

open class BaseStarredPresenter : ContactSelectPresenter()
