/*
 * Carries the key, message uid, account id and folder id for one body fetch, as public mutable
 * fields.
 */
package app.mail.sync;

public class FetchRequest {
    public String key;
    public long uid;
    public long accountId;
    public long folderId;

    public FetchRequest(String key, long uid, long accountId, long folderId) {
        this.key = key;
        this.uid = uid;
        this.accountId = accountId;
        this.folderId = folderId;
    }
}
