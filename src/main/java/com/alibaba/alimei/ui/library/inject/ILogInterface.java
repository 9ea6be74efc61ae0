/*
 * Logging hook with two forms: a throwable under a tag and level, or a plain message.
 */
package com.alibaba.alimei.ui.library.inject;

public interface ILogInterface {
    
    void log(String tag, String level, Throwable throwable);
    
    void log(String tag, String message);
}
