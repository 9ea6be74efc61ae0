package com.alibaba.openim.demo.imkit.route;

import com.alibaba.openim.demo.imkit.base.ViewHolder;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the view holder a list item class is shown with; the list adapter reads it at run time.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Router {
    Class<? extends ViewHolder> value();
}
