package tab;

/**
 * One tab of the main screen: its icon (an icon-font string resource) when not selected and when
 * selected, its label, and its position.
 */
public class TabItem {

    private final int unselectIcon;
    private final int selectIcon;
    private final int label;
    private final int index;

    public TabItem(int unselectIcon, int selectIcon, int label, int index) {
        this.unselectIcon = unselectIcon;
        this.selectIcon = selectIcon;
        this.label = label;
        this.index = index;
    }

    public int getUnselectIcon() {
        return unselectIcon;
    }

    public int getSelectIcon() {
        return selectIcon;
    }

    public int getLabel() {
        return label;
    }

    public int getIndex() {
        return index;
    }
}
