/*
 * Holds a group position and a child position as public mutable fields.
 */
package com.alibaba.alimei.widget;

public class SectionIndex {
	public int groupPosition;
	public int childPosition;
	
	public SectionIndex(int gPos, int cPos) {
		this.groupPosition = gPos;
		this.childPosition = cPos;
	}
}
