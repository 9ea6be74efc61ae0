/*
 * Implements OrgContactApi over an organisation-info table in the main mail database.
 * saveCompanyContact replaces the row for an account and contact email by deleting any match and
 * then inserting a fresh one. It reads that row back through getUserOrgInfo and hands the result
 * to DatasourceManager as a watermark change. getUserOrgInfo maps only the columns the watermark
 * model carries.
 */
package mail.datasource;

import com.alibaba.alimei.framework.datasource.BaseDatasource;
import com.alibaba.alimei.orm.query.Delete;
import com.alibaba.alimei.orm.query.Select;
import com.alibaba.alimei.restfulapi.data.contact.CompanyContact;
import com.alibaba.alimei.sdk.db.mail.entry.UserOrgInfoEntry;
import com.alibaba.alimei.sdk.model.UserOrgInfoModel;
import com.alibaba.alimei.sdk.model.WaterMarkGroupModel;

import app.mail.api.DatasourceManager;
import app.mail.api.OrgContactApi;

/**
 * The organisation info of the account's users (user_org_info in EmailProvider.db), which the
 * watermark shows: one row per account and email, replaced when the company contact is synced.
 */
public class AlarmDatasource extends BaseDatasource implements OrgContactApi {

    @Override
    protected String getDatabaseName() {
        // Org info sits in the same database file as the mail rows.
        return "EmailProvider.db";
    }

    @Override
    public void saveCompanyContact(String accountName, CompanyContact companyContact) {
        // If either argument is null, no delete, insert or notification happens.
        if (accountName == null || companyContact == null) {
            return;
        }
        // Deleting first keeps at most one row per account and email. Without it, every sync of
        // the same contact would add another row.
        Delete delete = new Delete(UserOrgInfoEntry.class, getDatabaseName(), "user_org_info");
        delete.columnAnd("account_name", accountName);
        delete.columnAnd("email", companyContact.getEmail());
        delete.execute();

        // Every field of the contact is stored, although getUserOrgInfo reads back only five of
        // them.
        UserOrgInfoEntry entry = new UserOrgInfoEntry();
        entry.setAccountName(accountName);
        entry.setEmail(companyContact.getEmail());
        entry.setUid(companyContact.getUid());
        entry.setName(companyContact.getName());
        entry.setNickName(companyContact.getNickName());
        entry.setDisplayAlias(companyContact.getDisplayAlias());
        entry.setMobile(companyContact.getMobile());
        entry.setIndirectPhone(companyContact.getIndirectPhone());
        entry.setJobTitle(companyContact.getJobTitle());
        entry.setWorkNo(companyContact.getWorkNo());
        entry.setCompanyId(companyContact.getCompanyId());
        entry.setCompanyName(companyContact.getCompanyName());
        entry.setDepartmentId(companyContact.getDepartmentId());
        entry.setDepartmentName(companyContact.getDepartmentName());
        entry.setType(companyContact.getType());
        entry.save();

        // The watermark displayer shows the current org info of its account.
        DatasourceManager.getInstance().notifyWaterMarkChanged(
                new WaterMarkGroupModel(accountName, getUserOrgInfo(accountName, companyContact.getEmail())));
    }

    @Override
    public UserOrgInfoModel getUserOrgInfo(String accountName, String email) {
        // Both conditions must match, so the same email under another account is not returned.
        Select select = new Select(UserOrgInfoEntry.class, getDatabaseName(), "user_org_info");
        select.columnAnd("account_name", accountName);
        select.columnAnd("email", email);
        UserOrgInfoEntry entry = select.executeSingle();
        // With no matching row the caller gets null, and saveCompanyContact then sends a watermark
        // change that carries a null model.
        if (entry == null) {
            return null;
        }
        // Only account name, name, department, mobile and work number are copied. Uid, company,
        // job title and the other stored columns are not copied to the model.
        UserOrgInfoModel model = new UserOrgInfoModel();
        model.setAccountName(entry.getAccountName());
        model.setName(entry.getName());
        model.setDepartmentName(entry.getDepartmentName());
        model.setMobile(entry.getMobile());
        model.setWorkNo(entry.getWorkNo());
        return model;
    }
}
