package space;

import com.alibaba.alimei.space.model.SpacePermissionModel;

/**
 * One space shown as a tab of the space home: its target (the space the requests name), title,
 * icons and the rights the server granted for it.
 */
public class SpaceTab {
    private final String target;
    private final int titleResId;
    private final int selectedIconResId;
    private final int unselectedIconResId;
    private SpacePermissionModel permission;

    public SpaceTab(String target, int titleResId, int selectedIconResId, int unselectedIconResId) {
        this.target = target;
        this.titleResId = titleResId;
        this.selectedIconResId = selectedIconResId;
        this.unselectedIconResId = unselectedIconResId;
    }

    public String getTarget() {
        return target;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public int getSelectedIconResId() {
        return selectedIconResId;
    }

    public int getUnselectedIconResId() {
        return unselectedIconResId;
    }

    public SpacePermissionModel getPermission() {
        return permission;
    }

    public void setPermission(SpacePermissionModel permission) {
        this.permission = permission;
    }
}
