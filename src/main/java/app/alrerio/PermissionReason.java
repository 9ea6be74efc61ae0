/*
 * Value holder pairing a permission name with a user-facing title and message. Equality and hash
 * use only title and message, so two permissions that share the same text count as one reason.
 */
package app.alrerio;

/**
 * 描述：权限对应的原因
 */

public class PermissionReason {
    private String permission;
    private String title;
    private String message;

    public PermissionReason(String title, String message, String permission) {
        this.title = title;
        this.message = message;
        this.permission = permission;
    }

    public String getPermission() {
        return permission;
    }

    public String getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Ignores permission, so READ_EXTERNAL_STORAGE and WRITE_EXTERNAL_STORAGE, whose lookup yields
     * the same storage strings, compare equal; a null title or message equals only null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PermissionReason that = (PermissionReason) o;

        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        return message != null ? message.equals(that.message) : that.message == null;
    }

    @Override
    public int hashCode() {
        int result = title != null ? title.hashCode() : 0;
        result = 31 * result + (message != null ? message.hashCode() : 0);
        return result;
    }
}
