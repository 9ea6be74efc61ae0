package com.alibaba.alimei.contact.interfaceimpl.mvp

import base.BasePresenter
import ui.BaseDetailPresenter

/**
 * A BaseDetailPresenter over BasePresenter that adds no members.
 */
internal open class ContactMainView : BaseDetailPresenter<BasePresenter>()
