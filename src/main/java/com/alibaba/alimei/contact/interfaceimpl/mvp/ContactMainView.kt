/*
 * Declares an open view type that extends BaseDetailPresenter over BasePresenter and adds nothing.
 */
package com.alibaba.alimei.contact.interfaceimpl.mvp

import mvp.BasePresenter
import mvp.BaseDetailPresenter

internal open class ContactMainView : BaseDetailPresenter<BasePresenter>()
