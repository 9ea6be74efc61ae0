package com.alibaba.alimei.biz.todo;

import android.os.Bundle;

import com.alibaba.alimei.activity.AlimeiActionBarBaseActivity;
import com.alibaba.alimei.big.AlimeiBig;
import com.alibaba.alimei.big.model.ProjectModel;
import com.alibaba.alimei.big.model.SpaceModel;
import com.alibaba.alimei.framework.exception.SdkException;
import com.alibaba.alimei.framework.log.FrameworkLogger;

import app.log4.Logger2;

/**
 * 待办活动父类
 * 
 */
public class BaseTodoActivity extends AlimeiActionBarBaseActivity {
	public SpaceModel space;
	public ProjectModel project;
	
	protected TodoBaseFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        if (getIntent().getExtras() != null) {
        	project = (ProjectModel) getIntent().getExtras().get("from_project");
        }
        
        if (project != null) {
			// If either lookup throws SdkException, the trace is printed and space stays null, so
			// getSpaceId returns an empty string from then on.
			try {
				space = AlimeiBig.getSpaceApi(null).queryProjectSpaceByBizType(project.projectId, "TODO", false);
			} catch (SdkException e) {
				e.printStackTrace();
			}
		} else {
			try {
				space = AlimeiBig.getSpaceApi(null).queryUserSpaceByBizType("TODO", false);
			} catch (SdkException e) {
				e.printStackTrace();
			}
		}
	}
	
	public String getSpaceId() {
		// Returns "" while no space has been resolved, so callers building preference keys or log
		// lines get an empty id rather than null.
		return space != null ? space.spaceId : "";
	}
	
	public boolean isFromProject() {
		return project != null;
	}
	
	public ProjectModel getProject() {
		return project;
	}

	public void setFragment(TodoBaseFragment todoBaseFragment) {
		this.fragment = todoBaseFragment;
	}

    /**
     * 记录带等级的日志
     */
    public void logWithLevel(int logLevel, String content){
		if (logLevel == 0) {
			Logger2.error("Todo", TodoLogFormatter.format(getSpaceId(), content));
		} else {
			Logger2.info("Todo", TodoLogFormatter.format(getSpaceId(), content));
		}
    }

    /**
     * 记录普通日志
     */
    public void logInfo(String content) {
		FrameworkLogger.log("Todo", TodoLogFormatter.format(getSpaceId(), content));
    }
}
