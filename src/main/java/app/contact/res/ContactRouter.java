/*
 * Opens the contact, corporate directory, mail group, blacklist and profile pages. Each method
 * packs its arguments into a Bundle and hands it, with a URL built by pagePath, to ActivityRouter.
 * Most methods use openUrlWithExtras and expect no answer. openCorporateForResult always goes
 * through openUrlForResult, and openContacts does so in select mode from an Activity. Some keys
 * carry different things on different pages: key_type holds requestMax in the corporate methods
 * but a request code in openMailGroupList, and key_data holds an AddressModel list or a single
 * approver model.
 */
package app.contact.res;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import app.constants.AppConstants;
import app.route.ActivityRouter;

import com.alibaba.alimei.contact.model.OrgMailGroupAdminApproverModel;
import com.alibaba.alimei.sdk.model.AddressModel;

import java.util.ArrayList;
import java.util.List;

public class ContactRouter {
    
    /**
     * 打开添加联系人
     */
    public static void openAddContactDefault(Context context, String accountName) {
        // Delegates with the fixed id -1L, so the add page gets the same three extras as an
        // explicit openAddContact call.
        openAddContact(context, accountName, -1L);
    }
    
    
    /**
     * 打开添加联系人
     */
    public static void openAddContact(Context context, String accountName, long id) {
        Bundle bundle = new Bundle();
        bundle.putString("account_name", accountName);
        // The id is stored as a long, so it must be read back with getLong under key_id; an int
        // lookup on this key would return the default instead.
        bundle.putLong("key_id", id);
        ActivityRouter.openUrlWithExtras(context, pagePath("/page/contact/add"), bundle);
    }
    
    /**
     * 打开联系人分类
     */
    public static void openContactCategory(Context context, String accountName, String title, String categoryId, boolean selectMode, List<AddressModel> data) {
        Bundle bundle = new Bundle();
        bundle.putString("account_name", accountName);
        bundle.putString("key_title", title);
        bundle.putString("category_id", categoryId);
        bundle.putBoolean("select_mode", selectMode);
        // This cast needs data to be an ArrayList at run time. A List of another class, such as
        // one from Arrays.asList or Collections.unmodifiableList, throws ClassCastException here,
        // while null passes the cast.
        bundle.putParcelableArrayList("key_data", (ArrayList<? extends Parcelable>) data);
        ActivityRouter.openUrlWithExtras(context, pagePath("/page/contact/category"), bundle);
    }

    /**
     * 打开企业通讯录
     */
    public static void openCorporate(Context context, String accountName, boolean selectMode, List<AddressModel> data, int requestMax) {
        Bundle bundle = new Bundle();
        bundle.putString("account_name", accountName);
        bundle.putBoolean("select_mode", selectMode);
        bundle.putParcelableArrayList("key_data", (ArrayList<? extends Parcelable>) data);
        // requestMax goes under key_type, the same key that openMailGroupList fills with a request
        // code, so the key has no single meaning across pages.
        bundle.putInt("key_type", requestMax);
        ActivityRouter.openUrlWithExtras(context, pagePath("/page/corporate"), bundle);
    }

    /**
     * 打开企业通讯录
     */
    public static void openCorporateForResult(Context context, String accountName, boolean selectMode, List<AddressModel> data, int requestMax) {
        Bundle bundle = new Bundle();
        bundle.putString("account_name", accountName);
        bundle.putBoolean("select_mode", selectMode);
        bundle.putParcelableArrayList("key_data", (ArrayList<? extends Parcelable>) data);
        bundle.putInt("key_type", requestMax);
        // Casts context to Activity with no check, so a Service or Application context throws
        // ClassCastException. The request code is always 1, whoever the caller is.
        ActivityRouter.openUrlForResult((Activity) context, pagePath("/page/corporate"), bundle, 1);
    }
    
    /**
     * 打开联系人详情
     */
    public static void openContactDetail(Context context, String accountName, String emailAddress, String nickname) {
        Bundle bundle = new Bundle();
        bundle.putString("account_name", accountName);
        bundle.putString("key_email", emailAddress);
        bundle.putString("key_alias", nickname);
        ActivityRouter.openUrlWithExtras(context, pagePath("/page/contact/detailv2"), bundle);
    }
    
    /**
     * 打开选择联系人
     */
    public static void openContacts(Context context, String accountName, int requestCode, boolean selectMode, List<AddressModel> data) {
        Bundle bundle = new Bundle();
        bundle.putString("account_name", accountName);
        bundle.putBoolean("select_mode", selectMode);
        // This is the only method that checks data for null. With null, key_data is left out of
        // the bundle instead of being put with a null value, which is the case
        // openContactsForResult always produces.
        if (data != null) {
            bundle.putParcelableArrayList("key_data", (ArrayList<? extends Parcelable>) data);
        }
        String url = pagePath("/page/contact");
        // A result is requested only when both conditions hold. For example, selectMode true with
        // an Application context falls through to openUrlWithExtras, and requestCode is then
        // dropped, as it also is whenever selectMode is false.
        if (selectMode && context instanceof Activity) {
            ActivityRouter.openUrlForResult((Activity)context, url, bundle, requestCode);
        } else {
            ActivityRouter.openUrlWithExtras(context, url, bundle);
        }
    }
    
    /**
     * Calls openContacts with null data, so no key_data extra is sent. A result is requested only
     * under that method's conditions: selectMode true and an Activity context.
     */
    public static void openContactsForResult(Context context, String accountName, int requestCode, boolean selectMode) {
        openContacts(context, accountName, requestCode, selectMode, null);
    }
    
    /**
     * 打开联系人列表
     */
    public static void openContactList(Context context, String accountName, boolean selectMode, List<AddressModel> data) {
        Bundle bundle = new Bundle();
        bundle.putString("account_name", accountName);
        bundle.putBoolean("select_mode", selectMode);
        bundle.putParcelableArrayList("key_data", (ArrayList<? extends Parcelable>) data);
        ActivityRouter.openUrlWithExtras(context, pagePath("/page/contactlist"), bundle);
    }
    
    /**
     * 打开联系人搜索
     */
    public static void openContactSearch(Context context, String accountName, boolean selectMode, List<AddressModel> data) {
        Bundle bundle = new Bundle();
        bundle.putString("account_name", accountName);
        bundle.putBoolean("select_mode", selectMode);
        bundle.putParcelableArrayList("key_data", (ArrayList<? extends Parcelable>) data);
        ActivityRouter.openUrlWithExtras(context, pagePath("/page/contactsearch"), bundle);
    }
    
    /**
     * 打开邮件组管理员审批人
     */
    public static void openMailGroupAdminApprover(Context context, String accountName, String mailGroupName, OrgMailGroupAdminApproverModel data) {
        Bundle bundle = new Bundle();
        bundle.putString("account_name", accountName);
        // Here key_data holds one Parcelable approver model rather than a list, so it has to be
        // read with getParcelable, not getParcelableArrayList.
        bundle.putParcelable("key_data", data);
        bundle.putString("key_alias", mailGroupName);
        ActivityRouter.openUrlWithExtras(context, pagePath("/page/mailgroupadminapprover"), bundle);
    }
    
    /**
     * 打开邮件组成员列表
     */
    public static void openMailGroupMembers(Context context, String accountName, String accountEmail, String mailGroupName) {
        Bundle bundle = new Bundle();
        bundle.putString("account_name", accountName);
        bundle.putString("key_email", accountEmail);
        bundle.putString("key_alias", mailGroupName);
        ActivityRouter.openUrlWithExtras(context, pagePath("/page/mailgroupmembers"), bundle);
    }
    
    /**
     * 打开邮件组
     */
    public static void openMailGroupList(Context context, String accountName, boolean selectMode, int requestCode, List<AddressModel> data) {
        Bundle bundle = new Bundle();
        bundle.putString("account_name", accountName);
        bundle.putBoolean("select_mode", selectMode);
        bundle.putParcelableArrayList("key_data", (ArrayList<? extends Parcelable>) data);
        // requestCode is stored under key_type, but the page opens through openUrlWithExtras, so
        // no result is requested with this code.
        bundle.putInt("key_type", requestCode);
        ActivityRouter.openUrlWithExtras(context, pagePath("/page/mailgrouplist"), bundle);
    }

    /**
     * 共享通讯录
     */
    public static void openSharedContacts(Context context, String accountName, boolean selectMode, List<AddressModel> data) {
        Bundle bundle = new Bundle();
        bundle.putString("account_name", accountName);
        bundle.putBoolean("select_mode", selectMode);
        bundle.putParcelableArrayList("key_data", (ArrayList<? extends Parcelable>) data);
        ActivityRouter.openUrlWithExtras(context, pagePath("/page/shared/contact"), bundle);
    }
    
    /**
     * 打开我的信息
     */
    public static void openMyInfo(Context context, String accountName) {
        Bundle bundle = new Bundle();
        bundle.putString("account_name", accountName);
        ActivityRouter.openUrlWithExtras(context, pagePath("/page/contact/myinfo"), bundle);
    }
    
    /**
     * 打开收藏的联系人列表
     */
    public static void openStarredContacts(Context context, String accountName, boolean selectMode) {
        Bundle bundle = new Bundle();
        bundle.putString("account_name", accountName);
        bundle.putBoolean("select_mode", selectMode);
        // Sends no key_data even though selectMode may be true, so no preset list travels with
        // this request.
        ActivityRouter.openUrlWithExtras(context, pagePath("/page/starredcontactlist"), bundle);
    }
    
    /**
     * 打开系统联系人列表
     */
    public static void openSystemContactList(Context context, String accountName, boolean selectMode, List<AddressModel> data) {
        Bundle bundle = new Bundle();
        bundle.putString("account_name", accountName);
        bundle.putBoolean("select_mode", selectMode);
        bundle.putParcelableArrayList("key_data", (ArrayList<? extends Parcelable>) data);
        ActivityRouter.openUrlWithExtras(context, pagePath("/page/systemcontactlist"), bundle);
    }
    
    /**
     * 打开黑名单列表
     */
    public static void openBlacklist(Context context, String accountName) {
        Bundle bundle = new Bundle();
        bundle.putString("account_name", accountName);
        // select_mode is hard-wired to false, so this method never opens the blacklist page in
        // select mode.
        bundle.putBoolean("select_mode", false);
        ActivityRouter.openUrlWithExtras(context, pagePath("/page/blackcontactlist"), bundle);
    }
    
    
    /**
     * Builds a route by plain string concatenation of AppConstants.secondaryValue and the path.
     * With a prefix P, "/page/contact" becomes "P/page/contact". The prefix is read on each call,
     * not cached here.
     */
    private static String pagePath(String path) {
        return AppConstants.secondaryValue + path;
    }
}
