/*
 * Holds the settings of one fingerprint prompt as a plain mutable bean: each setter stores its
 * argument unchanged and each getter hands it back, with no checks or defaults beyond Java's own,
 * so unset ids and the colour read 0, allowFallback false and the strings null. Title and
 * description exist both as text and as resource id; nothing here chooses between them.
 */
package prompt;

/**
 * What a fingerprint prompt shows: title, subtitle, description, negative button text (or their
 * resource ids), accent colour and whether a fallback is allowed.
 */
public class PromptInfo {

    private int titleResId;

    private int descriptionResId;

    /**
     * An int colour kept as given; it reads 0 until set.
     */
    private int accentColor;

    private boolean allowFallback;

    private String title;

    /**
     * Subtitle and negative button text have no resource-id twin, so they can only be given as
     * text.
     */
    private String subtitle;

    private String description;

    private String negativeButtonText;

    public int getTitleResId() {
        return titleResId;
    }

    public void setTitleResId(int titleResId) {
        this.titleResId = titleResId;
    }

    public int getDescriptionResId() {
        return descriptionResId;
    }

    public void setDescriptionResId(int descriptionResId) {
        this.descriptionResId = descriptionResId;
    }

    public int getAccentColor() {
        return accentColor;
    }

    public void setAccentColor(int accentColor) {
        this.accentColor = accentColor;
    }

    public boolean isAllowFallback() {
        return allowFallback;
    }

    public void setAllowFallback(boolean allowFallback) {
        this.allowFallback = allowFallback;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getNegativeButtonText() {
        return negativeButtonText;
    }

    public void setNegativeButtonText(String negativeButtonText) {
        this.negativeButtonText = negativeButtonText;
    }
}
