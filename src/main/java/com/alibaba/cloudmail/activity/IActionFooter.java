package com.alibaba.cloudmail.activity;

/**
 * interface for handling the add/remove callback of an action footer
 */
public interface IActionFooter {
    /**
     * EmailActivity forwards both calls to its UI controller.
     */
    public abstract void addActionFooterCallback(UIControllerBase.ActionFooterCallback callback);
    public abstract void removeActionFooterCallback(UIControllerBase.ActionFooterCallback callback);
}
