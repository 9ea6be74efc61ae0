package darktheme;

/**
 * 主题回调接口
 */
public interface ThemeCallback {
    /**
     * 简单的广播告知主题变化
     *
     * @param theme 主题
     */
    void broadcastThemeChange(String theme);

    /**
     * 广播通知重建Activity主题
     */
    void broadcastRecreate();

    /**
     * 保存主题
     *
     * @param theme 主题
     */
    void saveTheme(String theme);

    /**
     * 加载保存的主题
     *
     * @return 主题
     */
    String loadSavedTheme();
}
