/*
 * Builds the REST-layer ContactItem from a locally stored ContactModel. Plain fields are copied
 * one to one. Each extension entry has its stored flag and name codes translated into the API's
 * flag and type values through ContactApiDataContract.
 */
package app.contacts;

import com.alibaba.alimei.contact.datasource.impl.ContactDatasourceImpl;
import com.alibaba.alimei.sdk.db.contact.ContactApiDataContract;
import com.alibaba.alimei.contact.model.ContactExtendModel;
import com.alibaba.alimei.contact.model.ContactModel;
import com.alibaba.alimei.restfulapi.data.contact.ContactItem;
import com.alibaba.alimei.restfulapi.data.contact.ContactItemExtend;

import java.util.ArrayList;
import java.util.List;

import app.util4.CollectionUtils2;

public class ContactItemConverter {

    /**
     * Returns null for a null model. Otherwise it returns a new item whose extend list is set only
     * when the model has at least one extension, so an item with no extensions keeps the
     * ContactItem default for that field.
     */
    public static ContactItem toContactItem(ContactModel contactModel) {
        if (contactModel == null) return null;

        ContactItem res = new ContactItem();
        // 头像地址
        res.setAvatarAddr(contactModel.avatarAddr);
        // 邮箱
        res.setEmail(contactModel.email);
        // 所属分组ID
        res.setFolderId(contactModel.folderId);
        // 联系人类型
        res.setFolderType(contactModel.contactType);
        // 手机号码
        res.setMobile(contactModel.mobile);
        // 联系人姓名
        res.setName(contactModel.name);
        // 名字的简拼
        res.setNameInJianpin(contactModel.nameInJianpin);
        //备注
        res.setRemark(contactModel.remark);
        // The item id sent to the API is the server-side id, not a local row id.
        res.setItemId(contactModel.serverId);
        // 名字的拼音
        res.setNameInPinyin(contactModel.nameInPinyin);

        List<ContactExtendModel> contactExtends = contactModel.contactExtends;
        if (!CollectionUtils2.isCollectionEmpty(contactExtends)) {
            List<ContactItemExtend> contactItemExtends = new ArrayList<ContactItemExtend>();
            for (ContactExtendModel contactExtendModel : contactExtends) {
                ContactItemExtend contactItemExtend = new ContactItemExtend();
                // The stored flag is first resolved to a MIME type through ContactDatasourceImpl,
                // and that MIME type is then mapped to the API flag. The resolved flag is also
                // needed on the next step to pick the API type.
                int flag = ContactApiDataContract.ContactExt.getFlag(ContactDatasourceImpl.lookupMimeTypeById(contactExtendModel.flag));
                contactItemExtend.setFlag(flag);
                // The stored name must hold a decimal integer. A non-numeric value makes
                // Integer.parseInt throw NumberFormatException, which aborts the whole conversion.
                contactItemExtend.setName(ContactApiDataContract.ContactExt.getApiType(flag, Integer.parseInt(contactExtendModel.name)));
                contactItemExtend.setValue(contactExtendModel.value);
                contactItemExtends.add(contactItemExtend);
            }
            res.setExtend(contactItemExtends);
        }
        return res;
    }

}
