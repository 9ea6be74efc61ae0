/*
 * Describes one project home row: icon and title resource ids, an action run when the row is
 * tapped, and a secondary action behind an add icon that shows unless showSecondary is set to
 * false.
 */
package com.alibaba.alimei.biz.project;

import android.app.Activity;

import com.alibaba.alimei.big.model.ProjectModel;

public class ProjectHomeFeature {
	
	public interface FeatureAction {
		void execute(Activity activity, ProjectModel project, ProjectHomeFeature which);
	}
	
	public boolean showSecondary = true;
	public int iconRes;
	public int titleRes;
	public FeatureAction clickAction;
	
	public FeatureAction secondaryAction;

	public ProjectHomeFeature(){
		
	}

	public ProjectHomeFeature(int iconRes,int titleRes,FeatureAction action){
		this.iconRes = iconRes;
		this.titleRes = titleRes;
		this.clickAction = action;
	}
}
