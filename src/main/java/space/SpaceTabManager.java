package space;

import com.alibaba.alimei.space.constant.SpaceConstant;

import java.util.ArrayList;
import java.util.List;

/**
 * The spaces the space home shows as tabs. The tree knows one space by name, the personal one
 * (SpaceConstant.PERSONAL_TARGET); its rights are set when the home page loads them.
 */
public class SpaceTabManager {
    private static final SpaceTabManager INSTANCE = new SpaceTabManager();

    public static SpaceTabManager getInstance() {
        return INSTANCE;
    }

    public List<SpaceTab> getSpaceTabs() {
        List<SpaceTab> tabs = new ArrayList<>(1);
        tabs.add(new SpaceTab(SpaceConstant.PERSONAL_TARGET, StringIds.space_my_files,
                DrawableIds.tab_selected, DrawableIds.tab_normal));
        return tabs;
    }
}
