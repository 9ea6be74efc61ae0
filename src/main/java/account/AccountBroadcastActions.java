package account;

/**
 * Broadcast actions about accounts, sent inside the app's own package.
 */
public final class AccountBroadcastActions {

    /** An account's session ended and the user must log in again; extra_account_id names it. */
    public static final String ACTION_RELOGIN = "com.alibaba.alimei.action.ACCOUNT_RELOGIN";

    /** The list of logged-in accounts changed. */
    public static final String ACTION_UPDATE_ACCOUNT_LIST = "com.alibaba.alimei.action.UPDATE_ACCOUNT_LIST";

    private AccountBroadcastActions() {
    }
}
