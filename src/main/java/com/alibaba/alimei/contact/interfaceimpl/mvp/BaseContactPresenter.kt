/*
 * Adds nothing to ContactSelectPresenter; ContactCategoryPresenter extends it as its open base.
 */
package com.alibaba.alimei.contact.interfaceimpl.mvp

open class BaseContactPresenter : ContactSelectPresenter()
