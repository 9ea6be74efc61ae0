/*
 * Collects resource ids as static final ints, all assigned in one static initializer that runs on
 * first access to any field. The first block of fields gets integer literals. The rest read
 * com.alibaba.cloudmail.R.string entries named after the field with a ct_ prefix. Because every
 * value is assigned in a static block, none is a compile-time constant: they cannot be switch case
 * labels or annotation values, and callers read them at run time instead of inlining them.
 */
package app.contact.res;

/**
 * 字符串资源 id 常量
 */
public final class StringResIds {

	/**
	 * The literal-valued fields are named stringRes plus a letter, optionally followed by 0 or 1.
	 * Each name gets its value only from its own line in the static block, never from a formula,
	 * so a new field in this group needs its literal written out by hand.
	 */
	public static final int stringResA;

	public static final int stringResA0;

	public static final int stringResA1;

	public static final int stringResB;

	public static final int stringResB0;

	public static final int stringResB1;

	public static final int stringResC;

	public static final int stringResC0;

	public static final int stringResC1;

	/**
	 * From D onward the uppercase series has only plain and 0 fields. stringResA1, stringResB1 and
	 * stringResC1 are the only uppercase 1 fields, so code must not assume a 1 variant for every
	 * uppercase letter.
	 */
	public static final int stringResD;

	public static final int stringResD0;

	public static final int stringResE;

	public static final int stringResE0;

	public static final int stringResF;

	public static final int stringResF0;

	public static final int stringResG;

	public static final int stringResG0;

	public static final int stringResH;

	public static final int stringResH0;

	public static final int stringResI;

	public static final int stringResI0;

	public static final int stringResJ;

	public static final int stringResJ0;

	public static final int stringResK;

	public static final int stringResK0;

	public static final int stringResL;

	public static final int stringResL0;

	public static final int stringResM;

	public static final int stringResM0;

	public static final int stringResN;

	public static final int stringResN0;

	public static final int stringResO;

	public static final int stringResO0;

	public static final int stringResP;

	public static final int stringResP0;

	public static final int stringResQ;

	public static final int stringResQ0;

	public static final int stringResR;

	public static final int stringResR0;

	public static final int stringResS;

	public static final int stringResS0;

	public static final int stringResT;

	public static final int stringResT0;

	public static final int stringResU;

	public static final int stringResU0;

	public static final int stringResV;

	public static final int stringResV0;

	public static final int stringResW;

	public static final int stringResW0;

	public static final int stringResX;

	public static final int stringResX0;

	public static final int stringResY;

	public static final int stringResY0;

	public static final int stringResZ;

	public static final int stringResZ0;

	/**
	 * Lowercase letters are spelled as Lower plus the capital. Unlike the uppercase series, every
	 * letter from a to z has plain, 0 and 1 fields.
	 */
	public static final int stringResLowerA;

	public static final int stringResLowerA0;

	public static final int stringResLowerA1;

	public static final int stringResLowerB;

	public static final int stringResLowerB0;

	public static final int stringResLowerB1;

	public static final int stringResLowerC;

	public static final int stringResLowerC0;

	public static final int stringResLowerC1;

	public static final int stringResLowerD;

	public static final int stringResLowerD0;

	public static final int stringResLowerD1;

	public static final int stringResLowerE;

	public static final int stringResLowerE0;

	public static final int stringResLowerE1;

	public static final int stringResLowerF;

	public static final int stringResLowerF0;

	public static final int stringResLowerF1;

	public static final int stringResLowerG;

	public static final int stringResLowerG0;

	public static final int stringResLowerG1;

	public static final int stringResLowerH;

	public static final int stringResLowerH0;

	public static final int stringResLowerH1;

	public static final int stringResLowerI;

	public static final int stringResLowerI0;

	public static final int stringResLowerI1;

	public static final int stringResLowerJ;

	public static final int stringResLowerJ0;

	public static final int stringResLowerJ1;

	public static final int stringResLowerK;

	public static final int stringResLowerK0;

	public static final int stringResLowerK1;

	public static final int stringResLowerL;

	public static final int stringResLowerL0;

	public static final int stringResLowerL1;

	public static final int stringResLowerM;

	public static final int stringResLowerM0;

	public static final int stringResLowerM1;

	public static final int stringResLowerN;

	public static final int stringResLowerN0;

	public static final int stringResLowerN1;

	public static final int stringResLowerO;

	public static final int stringResLowerO0;

	public static final int stringResLowerO1;

	public static final int stringResLowerP;

	public static final int stringResLowerP0;

	public static final int stringResLowerP1;

	public static final int stringResLowerQ;

	public static final int stringResLowerQ0;

	public static final int stringResLowerQ1;

	public static final int stringResLowerR;

	public static final int stringResLowerR0;

	public static final int stringResLowerR1;

	public static final int stringResLowerS;

	public static final int stringResLowerS0;

	public static final int stringResLowerS1;

	public static final int stringResLowerT;

	public static final int stringResLowerT0;

	public static final int stringResLowerT1;

	public static final int stringResLowerU;

	public static final int stringResLowerU0;

	public static final int stringResLowerU1;

	public static final int stringResLowerV;

	public static final int stringResLowerV0;

	public static final int stringResLowerV1;

	public static final int stringResLowerW;

	public static final int stringResLowerW0;

	public static final int stringResLowerW1;

	public static final int stringResLowerX;

	public static final int stringResLowerX0;

	public static final int stringResLowerX1;

	public static final int stringResLowerY;

	public static final int stringResLowerY0;

	public static final int stringResLowerY1;

	public static final int stringResLowerZ;

	public static final int stringResLowerZ0;

	public static final int stringResLowerZ1;

	/**
	 * From here on, fields take their values from R.string and are declared sorted by name in
	 * ASCII order. Every name starting with an uppercase letter therefore comes before any
	 * lowercase one, and the assignments below keep the same order, so a field and its assignment
	 * sit at the same position in both lists.
	 */
	public static final int CHECKED;

	/**
	 * This field is named R, so inside this class the simple name R means this int field, not the
	 * generated class. For that reason, every assignment in the static block spells out
	 * com.alibaba.cloudmail.R in full.
	 */
	public static final int R;

	public static final int S;

	public static final int T;

	/**
	 * CHECKED and UNCHECKED are separate fields from checked and unchecked further down and read
	 * different entries, ct_CHECKED versus ct_checked. The case of the name alone decides which
	 * resource is used.
	 */
	public static final int UNCHECKED;

	public static final int addContactTitle;

	public static final int addressTypeLabel1;

	public static final int addressTypeLabel2;

	public static final int addressTypeLabel3;

	public static final int addressTypeLabel4;

	/**
	 * Underscore names such as address_home come after names that share their prefix but continue
	 * with a capital, such as addressTypeLabel4. This is because the underscore sorts after
	 * uppercase letters in ASCII.
	 */
	public static final int address_home;

	public static final int address_work;

	public static final int adminsTitle;

	/**
	 * Fields ending in Icon, like this one, are filled from R.string, not R.drawable. They hold
	 * string ids and must be resolved with a string lookup such as getString.
	 */
	public static final int allContactsIcon;

	public static final int allContactsTitle;

	public static final int allMailGroupIcon;

	public static final int allMailGroupTitle;

	/**
	 * allMailGroupTitle and allMailGroupsTitle differ by one letter yet read different entries.
	 * The same holds for joinedMailGroupTitle and joinedMailGroupsTitle, and for
	 * sharedContactTitle and sharedContactsTitle, so a one-letter slip changes which text is
	 * loaded.
	 */
	public static final int allMailGroupsTitle;

	public static final int approversTitle;

	public static final int avatarMenuTitle;

	public static final int avatarUpdateFailed;

	public static final int avatarUpdateSuccess;

	public static final int avatarUploadingMessage;

	public static final int avatarUploadingTitle;

	public static final int back;

	public static final int backButton;

	public static final int blackContactsIcon;

	public static final int blackContactsTitle;

	public static final int blackListTitle;

	public static final int blacklistHint;

	public static final int blacklistIcon;

	/**
	 * blackListTitle and blacklistTitle differ only in the case of one letter and map to
	 * ct_blackListTitle and ct_blacklistTitle respectively, so they are not interchangeable.
	 */
	public static final int blacklistTitle;

	/**
	 * cancel and dialogCancel, like save, savingContact and contact_saving, are each filled from
	 * their own ct_ entry; picking one over another changes which resource is loaded.
	 */
	public static final int cancel;

	public static final int careContactsIcon;

	public static final int careContactsTitle;

	public static final int categoryIcon;

	public static final int checked;

	public static final int clearRecentDialogMessage;

	public static final int clearRecentDialogTitle;

	public static final int clearRecentFailed;

	public static final int clearRecentIcon;

	public static final int clearRecentMenuTitle;

	public static final int clearRecentSuccess;

	public static final int community_denglu;

	public static final int community_dingding;

	public static final int community_weibo;

	public static final int community_weixin;

	public static final int confirmReset;

	public static final int confirmWithCountFormat;

	public static final int contactHeader;

	public static final int contactLoadFailed;

	public static final int contactMailGroupHeader;

	public static final int contact_email_duplicate;

	public static final int contact_email_invalid;

	public static final int contact_name_required;

	public static final int contact_save_failed;

	public static final int contact_save_success;

	public static final int contact_saving;

	public static final int contact_title_edit;

	public static final int contact_title_new;

	public static final int contactsTitle;

	public static final int copySuccessTip;

	public static final int corporateIcon;

	public static final int corporateOtherTitle;

	public static final int corporateTitle;

	public static final int date_birthday;

	public static final int date_commemoration;

	public static final int departmentIcon;

	public static final int departmentLabel;

	public static final int departmentTitle;

	public static final int dialogCancel;

	public static final int dialogConfirm;

	public static final int emailRequired;

	public static final int email_home;

	public static final int email_other;

	public static final int email_work;

	public static final int enterpriseContactHeader;

	public static final int eventTypeLabel1;

	public static final int eventTypeLabel2;

	public static final int find_contact;

	public static final int groupMemberCount;

	public static final int iconChecked;

	public static final int iconContactMain;

	public static final int iconMore;

	public static final int iconUnchecked;

	public static final int icon_remove;

	public static final int imTypeLabel1;

	public static final int imTypeLabel2;

	public static final int imTypeLabel3;

	public static final int imTypeLabel4;

	public static final int imTypeLabelDefault;

	public static final int im_aim;

	public static final int im_msn;

	public static final int im_qq;

	public static final int im_work;

	public static final int jobTitleLabel;

	public static final int joinedMailGroupTitle;

	public static final int joinedMailGroupsTitle;

	/**
	 * The digits belong to the names, copied from the matching ct_ entries. These fields hold
	 * resource ids read from R, not the numbers 100000000 to 100000002.
	 */
	public static final int keyLabel100000000;

	public static final int keyLabel100000001;

	public static final int keyLabel100000002;

	public static final int leftButtonCollapsed;

	public static final int leftButtonExpanded;

	public static final int leftIconNormal;

	public static final int leftIconSelectMode;

	public static final int logoutAccountMessage;

	public static final int logoutDefaultAccountMessage;

	public static final int logoutFailed;

	public static final int logoutProgressMessage;

	public static final int logoutProgressTitle;

	public static final int logoutSuccess;

	public static final int mailGroupIcon;

	public static final int mailGroupListTitle;

	public static final int mailGroupMainTitle;

	public static final int mailGroupTypeTwoTitle;

	public static final int mailGroupTypeZeroTitle;

	public static final int mailGroupsTitle;

	public static final int managedMailGroupsTitle;

	public static final int managerMailGroupTitle;

	public static final int membersSuffix;

	public static final int mobileLabel;

	public static final int nameLabel;

	public static final int networkError;

	public static final int networkErrorTip;

	public static final int networkUnavailable;

	public static final int nickNameLabel;

	public static final int nicknameTypeLabel1;

	public static final int nicknameTypeLabel2;

	public static final int nicknameTypeLabelDefault;

	public static final int noteTypeLabel;

	/**
	 * The organization_ fields read their own entries, separate from departmentLabel,
	 * departmentTitle and jobTitleLabel. Editing one set of texts leaves the other unchanged.
	 */
	public static final int organization_company;

	public static final int organization_department;

	public static final int organization_job_title;

	public static final int phoneContactsIcon;

	public static final int phoneContactsTitle;

	public static final int phoneTypeLabel1;

	/**
	 * Because of the name ordering, phoneTypeLabel10 sits between phoneTypeLabel1 and
	 * phoneTypeLabel2. Only 1, 10, 2 and 4 exist in this series, so any other type number has no
	 * field here.
	 */
	public static final int phoneTypeLabel10;

	public static final int phoneTypeLabel2;

	public static final int phoneTypeLabel4;

	/**
	 * Two parallel label sets exist. Numbered TypeLabel fields, such as phoneTypeLabel1,
	 * addressTypeLabel1 and imTypeLabel1, sit beside underscore-named ones, such as phone_home,
	 * address_home and im_qq. They read separate ct_ entries, so changing one set's text does not
	 * affect the other.
	 */
	public static final int phone_home;

	public static final int phone_mobile;

	public static final int phone_other;

	public static final int phone_work;

	public static final int pickAvatar;

	public static final int recentContactsIcon;

	public static final int recentContactsTitle;

	/**
	 * Only 3, 4 and 5 exist in this series; there is no relationTypeLabel1 or relationTypeLabel2.
	 */
	public static final int relationTypeLabel3;

	public static final int relationTypeLabel4;

	public static final int relationTypeLabel5;

	public static final int remarkLabel;

	public static final int resetAvatar;

	public static final int resetAvatarFailed;

	public static final int resetAvatarSuccess;

	public static final int resetDataConfirmMessage;

	public static final int resetDataProgressMessage;

	public static final int resetDataProgressTitle;

	public static final int save;

	public static final int savingContact;

	public static final int searchHint;

	public static final int selected;

	public static final int selectedCountFormat;

	public static final int sendContact;

	public static final int sendMail;

	public static final int sharedContactTitle;

	public static final int sharedContactsTitle;

	public static final int starredContactsTitle;

	public static final int starredIcon;

	public static final int starredTitle;

	public static final int systemContactsTitle;

	public static final int tipTitle;

	public static final int titleContactMain;

	public static final int unchecked;

	public static final int unselected;

	public static final int urlTypeLabel1;

	public static final int urlTypeLabel2;

	public static final int website_other;

	/**
	 * Each field declared above is a blank final. It must be assigned exactly once in the static
	 * block below; a missing or repeated assignment stops the class from compiling.
	 */
	public static final int workNoLabel;

	static {
        // These are plain literals, not references to R. Regenerating R leaves them unchanged, and
        // no compile-time check ties them to any resource.
        stringResA = 2131820783;

        // Within each literal series, values rise with the letter. For example, stringResA0 is
        // 2131821572, stringResB0 is 2131821599 and stringResC0 is 2131821665, so an entry that
        // breaks that rise is easy to spot.
        stringResA0 = 2131821572;

        stringResA1 = 2131822130;

        stringResB = 2131820784;

        stringResB0 = 2131821599;

        stringResB1 = 2131822133;

        stringResC = 2131820785;

        stringResC0 = 2131821665;

        stringResC1 = 2131822589;

        stringResD = 2131820786;

        stringResD0 = 2131821705;

        stringResE = 2131820787;

        stringResE0 = 2131821738;

        stringResF = 2131820788;

        stringResF0 = 2131821925;

        stringResG = 2131820789;

        stringResG0 = 2131821926;

        stringResH = 2131820790;

        stringResH0 = 2131821932;

        stringResI = 2131820793;

        stringResI0 = 2131821944;

        stringResJ = 2131820795;

        stringResJ0 = 2131821948;

        stringResK = 2131820799;

        stringResK0 = 2131821966;

        stringResL = 2131820809;

        stringResL0 = 2131821967;

        stringResM = 2131820825;

        stringResM0 = 2131822038;

        stringResN = 2131820901;

        stringResN0 = 2131822067;

        stringResO = 2131820904;

        stringResO0 = 2131822068;

        stringResP = 2131820906;

        stringResP0 = 2131822071;

        stringResQ = 2131820907;

        stringResQ0 = 2131822076;

        stringResR = 2131820922;

        stringResR0 = 2131822078;

        stringResS = 2131820924;

        stringResS0 = 2131822081;

        stringResT = 2131820925;

        stringResT0 = 2131822083;

        stringResU = 2131820929;

        stringResU0 = 2131822086;

        stringResV = 2131820932;

        stringResV0 = 2131822087;

        stringResW = 2131820935;

        stringResW0 = 2131822088;

        stringResX = 2131820939;

        stringResX0 = 2131822089;

        stringResY = 2131820950;

        stringResY0 = 2131822090;

        stringResZ = 2131821042;

        // The 0 series ends here at 2131822091, and the lowercase 1 series picks up at 2131822092.
        // That series runs upward to stringResLowerZ1 at 2131822129, and stringResA1 follows at
        // 2131822130.
        stringResZ0 = 2131822091;

        // The lowercase plain series starts below the uppercase one: stringResLowerA is
        // 2131820726, while stringResA is 2131820783.
        stringResLowerA = 2131820726;

        stringResLowerA0 = 2131821052;

        stringResLowerA1 = 2131822092;

        stringResLowerB = 2131820727;

        stringResLowerB0 = 2131821055;

        stringResLowerB1 = 2131822093;

        stringResLowerC = 2131820728;

        stringResLowerC0 = 2131821058;

        stringResLowerC1 = 2131822094;

        stringResLowerD = 2131820750;

        stringResLowerD0 = 2131821065;

        stringResLowerD1 = 2131822095;

        stringResLowerE = 2131820751;

        stringResLowerE0 = 2131821068;

        stringResLowerE1 = 2131822096;

        stringResLowerF = 2131820752;

        stringResLowerF0 = 2131821072;

        stringResLowerF1 = 2131822097;

        stringResLowerG = 2131820753;

        stringResLowerG0 = 2131821080;

        stringResLowerG1 = 2131822098;

        stringResLowerH = 2131820754;

        stringResLowerH0 = 2131821081;

        stringResLowerH1 = 2131822099;

        stringResLowerI = 2131820755;

        stringResLowerI0 = 2131821092;

        stringResLowerI1 = 2131822100;

        stringResLowerJ = 2131820756;

        stringResLowerJ0 = 2131821093;

        stringResLowerJ1 = 2131822101;

        stringResLowerK = 2131820757;

        stringResLowerK0 = 2131821108;

        stringResLowerK1 = 2131822102;

        stringResLowerL = 2131820758;

        stringResLowerL0 = 2131821109;

        stringResLowerL1 = 2131822103;

        stringResLowerM = 2131820759;

        stringResLowerM0 = 2131821113;

        stringResLowerM1 = 2131822104;

        stringResLowerN = 2131820765;

        stringResLowerN0 = 2131821121;

        stringResLowerN1 = 2131822105;

        stringResLowerO = 2131820766;

        stringResLowerO0 = 2131821129;

        stringResLowerO1 = 2131822106;

        stringResLowerP = 2131820767;

        stringResLowerP0 = 2131821132;

        stringResLowerP1 = 2131822107;

        stringResLowerQ = 2131820768;

        stringResLowerQ0 = 2131821134;

        stringResLowerQ1 = 2131822108;

        stringResLowerR = 2131820769;

        stringResLowerR0 = 2131821166;

        stringResLowerR1 = 2131822109;

        stringResLowerS = 2131820770;

        stringResLowerS0 = 2131821219;

        stringResLowerS1 = 2131822110;

        stringResLowerT = 2131820771;

        stringResLowerT0 = 2131821246;

        stringResLowerT1 = 2131822113;

        stringResLowerU = 2131820772;

        stringResLowerU0 = 2131821393;

        stringResLowerU1 = 2131822116;

        stringResLowerV = 2131820774;

        stringResLowerV0 = 2131821469;

        stringResLowerV1 = 2131822117;

        stringResLowerW = 2131820776;

        stringResLowerW0 = 2131821470;

        stringResLowerW1 = 2131822118;

        stringResLowerX = 2131820777;

        stringResLowerX0 = 2131821489;

        stringResLowerX1 = 2131822121;

        stringResLowerY = 2131820778;

        stringResLowerY0 = 2131821525;

        stringResLowerY1 = 2131822125;

        stringResLowerZ = 2131820779;

        stringResLowerZ0 = 2131821544;

        stringResLowerZ1 = 2131822129;

            // From here each value is read from the generated R class during class initialisation.
            // Unlike the literals above, these follow R whenever it is rebuilt.
            CHECKED = com.alibaba.cloudmail.R.string.ct_CHECKED;
        // On the left, R is this class's int field; on the right, the fully qualified name reaches
        // the generated class. Writing R.string.ct_R here would not compile, because R.string
        // would be a member lookup on an int.
        R = com.alibaba.cloudmail.R.string.ct_R;
        S = com.alibaba.cloudmail.R.string.ct_S;
        T = com.alibaba.cloudmail.R.string.ct_T;
        UNCHECKED = com.alibaba.cloudmail.R.string.ct_UNCHECKED;
        addContactTitle = com.alibaba.cloudmail.R.string.ct_addContactTitle;
        addressTypeLabel1 = com.alibaba.cloudmail.R.string.ct_addressTypeLabel1;
        addressTypeLabel2 = com.alibaba.cloudmail.R.string.ct_addressTypeLabel2;
        addressTypeLabel3 = com.alibaba.cloudmail.R.string.ct_addressTypeLabel3;
        addressTypeLabel4 = com.alibaba.cloudmail.R.string.ct_addressTypeLabel4;
        address_home = com.alibaba.cloudmail.R.string.ct_address_home;
        address_work = com.alibaba.cloudmail.R.string.ct_address_work;
        adminsTitle = com.alibaba.cloudmail.R.string.ct_adminsTitle;
        allContactsIcon = com.alibaba.cloudmail.R.string.ct_allContactsIcon;
        allContactsTitle = com.alibaba.cloudmail.R.string.ct_allContactsTitle;
        allMailGroupIcon = com.alibaba.cloudmail.R.string.ct_allMailGroupIcon;
        allMailGroupTitle = com.alibaba.cloudmail.R.string.ct_allMailGroupTitle;
        allMailGroupsTitle = com.alibaba.cloudmail.R.string.ct_allMailGroupsTitle;
        approversTitle = com.alibaba.cloudmail.R.string.ct_approversTitle;
        avatarMenuTitle = com.alibaba.cloudmail.R.string.ct_avatarMenuTitle;
        avatarUpdateFailed = com.alibaba.cloudmail.R.string.ct_avatarUpdateFailed;
        avatarUpdateSuccess = com.alibaba.cloudmail.R.string.ct_avatarUpdateSuccess;
        avatarUploadingMessage = com.alibaba.cloudmail.R.string.ct_avatarUploadingMessage;
        avatarUploadingTitle = com.alibaba.cloudmail.R.string.ct_avatarUploadingTitle;
        back = com.alibaba.cloudmail.R.string.ct_back;
        backButton = com.alibaba.cloudmail.R.string.ct_backButton;
        blackContactsIcon = com.alibaba.cloudmail.R.string.ct_blackContactsIcon;
        blackContactsTitle = com.alibaba.cloudmail.R.string.ct_blackContactsTitle;
        blackListTitle = com.alibaba.cloudmail.R.string.ct_blackListTitle;
        blacklistHint = com.alibaba.cloudmail.R.string.ct_blacklistHint;
        blacklistIcon = com.alibaba.cloudmail.R.string.ct_blacklistIcon;
        blacklistTitle = com.alibaba.cloudmail.R.string.ct_blacklistTitle;
        cancel = com.alibaba.cloudmail.R.string.ct_cancel;
        careContactsIcon = com.alibaba.cloudmail.R.string.ct_careContactsIcon;
        careContactsTitle = com.alibaba.cloudmail.R.string.ct_careContactsTitle;
        categoryIcon = com.alibaba.cloudmail.R.string.ct_categoryIcon;
        checked = com.alibaba.cloudmail.R.string.ct_checked;
        clearRecentDialogMessage = com.alibaba.cloudmail.R.string.ct_clearRecentDialogMessage;
        clearRecentDialogTitle = com.alibaba.cloudmail.R.string.ct_clearRecentDialogTitle;
        clearRecentFailed = com.alibaba.cloudmail.R.string.ct_clearRecentFailed;
        clearRecentIcon = com.alibaba.cloudmail.R.string.ct_clearRecentIcon;
        clearRecentMenuTitle = com.alibaba.cloudmail.R.string.ct_clearRecentMenuTitle;
        clearRecentSuccess = com.alibaba.cloudmail.R.string.ct_clearRecentSuccess;
        community_denglu = com.alibaba.cloudmail.R.string.ct_community_denglu;
        community_dingding = com.alibaba.cloudmail.R.string.ct_community_dingding;
        community_weibo = com.alibaba.cloudmail.R.string.ct_community_weibo;
        community_weixin = com.alibaba.cloudmail.R.string.ct_community_weixin;
        confirmReset = com.alibaba.cloudmail.R.string.ct_confirmReset;
        confirmWithCountFormat = com.alibaba.cloudmail.R.string.ct_confirmWithCountFormat;
        contactHeader = com.alibaba.cloudmail.R.string.ct_contactHeader;
        contactLoadFailed = com.alibaba.cloudmail.R.string.ct_contactLoadFailed;
        contactMailGroupHeader = com.alibaba.cloudmail.R.string.ct_contactMailGroupHeader;
        contact_email_duplicate = com.alibaba.cloudmail.R.string.ct_contact_email_duplicate;
        contact_email_invalid = com.alibaba.cloudmail.R.string.ct_contact_email_invalid;
        contact_name_required = com.alibaba.cloudmail.R.string.ct_contact_name_required;
        contact_save_failed = com.alibaba.cloudmail.R.string.ct_contact_save_failed;
        contact_save_success = com.alibaba.cloudmail.R.string.ct_contact_save_success;
        contact_saving = com.alibaba.cloudmail.R.string.ct_contact_saving;
        contact_title_edit = com.alibaba.cloudmail.R.string.ct_contact_title_edit;
        contact_title_new = com.alibaba.cloudmail.R.string.ct_contact_title_new;
        contactsTitle = com.alibaba.cloudmail.R.string.ct_contactsTitle;
        copySuccessTip = com.alibaba.cloudmail.R.string.ct_copySuccessTip;
        corporateIcon = com.alibaba.cloudmail.R.string.ct_corporateIcon;
        corporateOtherTitle = com.alibaba.cloudmail.R.string.ct_corporateOtherTitle;
        corporateTitle = com.alibaba.cloudmail.R.string.ct_corporateTitle;
        // date_birthday and date_commemoration sit beside eventTypeLabel1 and eventTypeLabel2,
        // which read their own entries; no code here links the two pairs.
        date_birthday = com.alibaba.cloudmail.R.string.ct_date_birthday;
        date_commemoration = com.alibaba.cloudmail.R.string.ct_date_commemoration;
        departmentIcon = com.alibaba.cloudmail.R.string.ct_departmentIcon;
        departmentLabel = com.alibaba.cloudmail.R.string.ct_departmentLabel;
        departmentTitle = com.alibaba.cloudmail.R.string.ct_departmentTitle;
        dialogCancel = com.alibaba.cloudmail.R.string.ct_dialogCancel;
        dialogConfirm = com.alibaba.cloudmail.R.string.ct_dialogConfirm;
        emailRequired = com.alibaba.cloudmail.R.string.ct_emailRequired;
        email_home = com.alibaba.cloudmail.R.string.ct_email_home;
        email_other = com.alibaba.cloudmail.R.string.ct_email_other;
        email_work = com.alibaba.cloudmail.R.string.ct_email_work;
        enterpriseContactHeader = com.alibaba.cloudmail.R.string.ct_enterpriseContactHeader;
        eventTypeLabel1 = com.alibaba.cloudmail.R.string.ct_eventTypeLabel1;
        eventTypeLabel2 = com.alibaba.cloudmail.R.string.ct_eventTypeLabel2;
        find_contact = com.alibaba.cloudmail.R.string.ct_find_contact;
        groupMemberCount = com.alibaba.cloudmail.R.string.ct_groupMemberCount;
        iconChecked = com.alibaba.cloudmail.R.string.ct_iconChecked;
        iconContactMain = com.alibaba.cloudmail.R.string.ct_iconContactMain;
        iconMore = com.alibaba.cloudmail.R.string.ct_iconMore;
        iconUnchecked = com.alibaba.cloudmail.R.string.ct_iconUnchecked;
        icon_remove = com.alibaba.cloudmail.R.string.ct_icon_remove;
        imTypeLabel1 = com.alibaba.cloudmail.R.string.ct_imTypeLabel1;
        imTypeLabel2 = com.alibaba.cloudmail.R.string.ct_imTypeLabel2;
        imTypeLabel3 = com.alibaba.cloudmail.R.string.ct_imTypeLabel3;
        imTypeLabel4 = com.alibaba.cloudmail.R.string.ct_imTypeLabel4;
        imTypeLabelDefault = com.alibaba.cloudmail.R.string.ct_imTypeLabelDefault;
        im_aim = com.alibaba.cloudmail.R.string.ct_im_aim;
        im_msn = com.alibaba.cloudmail.R.string.ct_im_msn;
        im_qq = com.alibaba.cloudmail.R.string.ct_im_qq;
        im_work = com.alibaba.cloudmail.R.string.ct_im_work;
        jobTitleLabel = com.alibaba.cloudmail.R.string.ct_jobTitleLabel;
        joinedMailGroupTitle = com.alibaba.cloudmail.R.string.ct_joinedMailGroupTitle;
        joinedMailGroupsTitle = com.alibaba.cloudmail.R.string.ct_joinedMailGroupsTitle;
        keyLabel100000000 = com.alibaba.cloudmail.R.string.ct_keyLabel100000000;
        keyLabel100000001 = com.alibaba.cloudmail.R.string.ct_keyLabel100000001;
        keyLabel100000002 = com.alibaba.cloudmail.R.string.ct_keyLabel100000002;
        leftButtonCollapsed = com.alibaba.cloudmail.R.string.ct_leftButtonCollapsed;
        leftButtonExpanded = com.alibaba.cloudmail.R.string.ct_leftButtonExpanded;
        leftIconNormal = com.alibaba.cloudmail.R.string.ct_leftIconNormal;
        leftIconSelectMode = com.alibaba.cloudmail.R.string.ct_leftIconSelectMode;
        logoutAccountMessage = com.alibaba.cloudmail.R.string.ct_logoutAccountMessage;
        logoutDefaultAccountMessage = com.alibaba.cloudmail.R.string.ct_logoutDefaultAccountMessage;
        logoutFailed = com.alibaba.cloudmail.R.string.ct_logoutFailed;
        logoutProgressMessage = com.alibaba.cloudmail.R.string.ct_logoutProgressMessage;
        logoutProgressTitle = com.alibaba.cloudmail.R.string.ct_logoutProgressTitle;
        logoutSuccess = com.alibaba.cloudmail.R.string.ct_logoutSuccess;
        mailGroupIcon = com.alibaba.cloudmail.R.string.ct_mailGroupIcon;
        mailGroupListTitle = com.alibaba.cloudmail.R.string.ct_mailGroupListTitle;
        mailGroupMainTitle = com.alibaba.cloudmail.R.string.ct_mailGroupMainTitle;
        mailGroupTypeTwoTitle = com.alibaba.cloudmail.R.string.ct_mailGroupTypeTwoTitle;
        mailGroupTypeZeroTitle = com.alibaba.cloudmail.R.string.ct_mailGroupTypeZeroTitle;
        mailGroupsTitle = com.alibaba.cloudmail.R.string.ct_mailGroupsTitle;
        managedMailGroupsTitle = com.alibaba.cloudmail.R.string.ct_managedMailGroupsTitle;
        managerMailGroupTitle = com.alibaba.cloudmail.R.string.ct_managerMailGroupTitle;
        membersSuffix = com.alibaba.cloudmail.R.string.ct_membersSuffix;
        mobileLabel = com.alibaba.cloudmail.R.string.ct_mobileLabel;
        nameLabel = com.alibaba.cloudmail.R.string.ct_nameLabel;
        // networkError, networkErrorTip and networkUnavailable read three separate entries, so
        // which text appears depends only on which field is used.
        networkError = com.alibaba.cloudmail.R.string.ct_networkError;
        networkErrorTip = com.alibaba.cloudmail.R.string.ct_networkErrorTip;
        networkUnavailable = com.alibaba.cloudmail.R.string.ct_networkUnavailable;
        nickNameLabel = com.alibaba.cloudmail.R.string.ct_nickNameLabel;
        nicknameTypeLabel1 = com.alibaba.cloudmail.R.string.ct_nicknameTypeLabel1;
        nicknameTypeLabel2 = com.alibaba.cloudmail.R.string.ct_nicknameTypeLabel2;
        nicknameTypeLabelDefault = com.alibaba.cloudmail.R.string.ct_nicknameTypeLabelDefault;
        noteTypeLabel = com.alibaba.cloudmail.R.string.ct_noteTypeLabel;
        organization_company = com.alibaba.cloudmail.R.string.ct_organization_company;
        organization_department = com.alibaba.cloudmail.R.string.ct_organization_department;
        organization_job_title = com.alibaba.cloudmail.R.string.ct_organization_job_title;
        phoneContactsIcon = com.alibaba.cloudmail.R.string.ct_phoneContactsIcon;
        phoneContactsTitle = com.alibaba.cloudmail.R.string.ct_phoneContactsTitle;
        phoneTypeLabel1 = com.alibaba.cloudmail.R.string.ct_phoneTypeLabel1;
        phoneTypeLabel10 = com.alibaba.cloudmail.R.string.ct_phoneTypeLabel10;
        phoneTypeLabel2 = com.alibaba.cloudmail.R.string.ct_phoneTypeLabel2;
        phoneTypeLabel4 = com.alibaba.cloudmail.R.string.ct_phoneTypeLabel4;
        phone_home = com.alibaba.cloudmail.R.string.ct_phone_home;
        phone_mobile = com.alibaba.cloudmail.R.string.ct_phone_mobile;
        phone_other = com.alibaba.cloudmail.R.string.ct_phone_other;
        phone_work = com.alibaba.cloudmail.R.string.ct_phone_work;
        pickAvatar = com.alibaba.cloudmail.R.string.ct_pickAvatar;
        recentContactsIcon = com.alibaba.cloudmail.R.string.ct_recentContactsIcon;
        recentContactsTitle = com.alibaba.cloudmail.R.string.ct_recentContactsTitle;
        relationTypeLabel3 = com.alibaba.cloudmail.R.string.ct_relationTypeLabel3;
        relationTypeLabel4 = com.alibaba.cloudmail.R.string.ct_relationTypeLabel4;
        relationTypeLabel5 = com.alibaba.cloudmail.R.string.ct_relationTypeLabel5;
        remarkLabel = com.alibaba.cloudmail.R.string.ct_remarkLabel;
        resetAvatar = com.alibaba.cloudmail.R.string.ct_resetAvatar;
        resetAvatarFailed = com.alibaba.cloudmail.R.string.ct_resetAvatarFailed;
        resetAvatarSuccess = com.alibaba.cloudmail.R.string.ct_resetAvatarSuccess;
        resetDataConfirmMessage = com.alibaba.cloudmail.R.string.ct_resetDataConfirmMessage;
        resetDataProgressMessage = com.alibaba.cloudmail.R.string.ct_resetDataProgressMessage;
        resetDataProgressTitle = com.alibaba.cloudmail.R.string.ct_resetDataProgressTitle;
        save = com.alibaba.cloudmail.R.string.ct_save;
        savingContact = com.alibaba.cloudmail.R.string.ct_savingContact;
        searchHint = com.alibaba.cloudmail.R.string.ct_searchHint;
        selected = com.alibaba.cloudmail.R.string.ct_selected;
        selectedCountFormat = com.alibaba.cloudmail.R.string.ct_selectedCountFormat;
        sendContact = com.alibaba.cloudmail.R.string.ct_sendContact;
        sendMail = com.alibaba.cloudmail.R.string.ct_sendMail;
        sharedContactTitle = com.alibaba.cloudmail.R.string.ct_sharedContactTitle;
        sharedContactsTitle = com.alibaba.cloudmail.R.string.ct_sharedContactsTitle;
        starredContactsTitle = com.alibaba.cloudmail.R.string.ct_starredContactsTitle;
        starredIcon = com.alibaba.cloudmail.R.string.ct_starredIcon;
        starredTitle = com.alibaba.cloudmail.R.string.ct_starredTitle;
        systemContactsTitle = com.alibaba.cloudmail.R.string.ct_systemContactsTitle;
        tipTitle = com.alibaba.cloudmail.R.string.ct_tipTitle;
        titleContactMain = com.alibaba.cloudmail.R.string.ct_titleContactMain;
        unchecked = com.alibaba.cloudmail.R.string.ct_unchecked;
        unselected = com.alibaba.cloudmail.R.string.ct_unselected;
        urlTypeLabel1 = com.alibaba.cloudmail.R.string.ct_urlTypeLabel1;
        urlTypeLabel2 = com.alibaba.cloudmail.R.string.ct_urlTypeLabel2;
        website_other = com.alibaba.cloudmail.R.string.ct_website_other;
        // This assignment closes the block, which lists the same names in the same order as the
        // declarations. Comparing the two lists line by line shows any field left unassigned.
        workNoLabel = com.alibaba.cloudmail.R.string.ct_workNoLabel;
}

}
