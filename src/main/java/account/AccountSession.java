package account;

import android.text.TextUtils;

import app.account.api.FrameworkFacade;

/**
 * The app's build settings that the Application reads from its resources at start
 * (initAppConfig) and hands to BaseComponent.setService, where the screens read them.
 * mailType tells the edition: 0 is the default edition, 1 to 4 the branded ones.
 */
public class AccountSession {
    private int mailType;
    private boolean noteEnabled;
    private boolean spaceEnabled;
    private String appKey;
    private String mtlIdentify;
    private boolean useThirdLoginPage;
    private String thirdPlaceHolderDomain;
    private boolean canAddMultipleAccounts;

    public void setMailType(int mailType) {
        this.mailType = mailType;
    }

    public void setNoteEnabled(boolean noteEnabled) {
        this.noteEnabled = noteEnabled;
    }

    public void setSpaceEnabled(boolean spaceEnabled) {
        this.spaceEnabled = spaceEnabled;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setMtlIdentify(String mtlIdentify) {
        this.mtlIdentify = mtlIdentify;
    }

    public void setUseThirdLoginPage(boolean useThirdLoginPage) {
        this.useThirdLoginPage = useThirdLoginPage;
    }

    public void setThirdPlaceHolderDomain(String thirdPlaceHolderDomain) {
        this.thirdPlaceHolderDomain = thirdPlaceHolderDomain;
    }

    public void setCanAddMultipleAccounts(boolean canAddMultipleAccounts) {
        this.canAddMultipleAccounts = canAddMultipleAccounts;
    }

    /** True where the build shows the third-party login page instead of the mail login. */
    public boolean isThirdPartyLogin() {
        return useThirdLoginPage;
    }

    public String getThirdPlaceHolderDomain() {
        return thirdPlaceHolderDomain;
    }

    public boolean isNoteEnabled() {
        return noteEnabled;
    }

    public boolean isSpaceEnabled() {
        return spaceEnabled;
    }

    public boolean canAddAccount() {
        return canAddMultipleAccounts;
    }

    /** The app key that the config and crash services are set up with. */
    public String getConfig() {
        return appKey;
    }

    /** The app's identity on the update and ACCS services (mtl_identify). */
    public String getIdentifier() {
        return mtlIdentify;
    }

    public String getClientName() {
        return mtlIdentify;
    }

    /** A session is usable once it holds the app key. */
    public boolean isValid() {
        return !TextUtils.isEmpty(appKey);
    }

    /** Every edition asks for the privacy policy before its first start. */
    public boolean isPrivacyPolicyRequired() {
        return true;
    }

    public boolean isPrivacyAgreementEnabled() {
        return true;
    }

    /** The settings hub shows its notice, terms and privacy rows in every edition. */
    public boolean isNoticeEnabled() {
        return true;
    }

    public boolean isTermsEnabled() {
        return true;
    }

    public boolean isPrivacyEnabled() {
        return true;
    }

    /**
     * Whether the about page shows the bundled protocol pages instead of the web ones; the build
     * settings choose the web pages.
     */
    public boolean isLocalMode() {
        return false;
    }

    /** Whether only the licence text is the bundled page; the build settings choose the web page. */
    public boolean isLocalLicenseMode() {
        return false;
    }

    /** Whether an account is signed in on this device (the framework's account store). */
    public boolean isLoggedIn() {
        return FrameworkFacade.isStarted() && FrameworkFacade.getAccountApi().hasAccountLogin();
    }

    /** Whether there is a current account, whose existence the about page then checks online. */
    public boolean hasAccount() {
        return FrameworkFacade.isStarted()
                && !TextUtils.isEmpty(FrameworkFacade.getAccountApi().getCurrentAccountName());
    }

    /** The default edition's help pages are not offered in the branded editions. */
    public boolean isHelpHidden() {
        return !isDefaultEdition();
    }

    /** The default edition (mailType 0) is the internal mail app. */
    public boolean isInternalAccount() {
        return mailType == 0;
    }

    /** mailType 1 is the cloud mail edition. */
    public boolean isCloudMailAccount() {
        return mailType == 1;
    }

    public boolean isDefaultEdition() {
        return mailType == 0;
    }

    public boolean isNorthwindEdition() {
        return mailType == 1;
    }

    public boolean isNimbusEdition() {
        return mailType == 2;
    }

    public boolean isContosoEdition() {
        return mailType == 3;
    }

    public boolean isFabrikamEdition() {
        return mailType == 4;
    }
}
