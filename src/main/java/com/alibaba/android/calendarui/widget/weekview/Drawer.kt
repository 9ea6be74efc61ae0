package com.alibaba.android.calendarui.widget.weekview

/** The drawers' name for [WeekViewDrawer]: one layer of the week view. */
typealias Drawer = WeekViewDrawer
