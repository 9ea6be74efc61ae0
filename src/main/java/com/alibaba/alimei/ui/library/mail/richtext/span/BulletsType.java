/*
 * Names the list style of a paragraph: numbered, bulleted, or none.
 */
package com.alibaba.alimei.ui.library.mail.richtext.span;

public enum BulletsType {
    number,
    bullet,
    none
}
