/*
 * Names the three list styles a paragraph can take: numbered, bulleted or none.
 */
package com.alibaba.alimei.widget.richedit.span;

public enum BulletsType {
    number,
    bullet,
    none
}
