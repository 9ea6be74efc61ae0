/*
 * Keeps contacts, their extension fields, email-to-openid mappings, call logs and recipient
 * lookups in the contacts2.db SQLite database, using the ORM Select/Update/Delete builders and,
 * for joins, raw queries. Server sync results arrive through the handleSync* methods, which upsert
 * rows found by account, contactType and serverId, while the query* methods turn stored rows back
 * into model objects. Local edits set dirty; queryDirtyContacts turns dirty rows into upload items
 * and reports their row ids by list position, and updateDirtyContact clears dirty once the server
 * has answered. Extension rows in contact_extends point to their contact through accountKey and
 * contactKey. Two static mimetype caches are shared by all instances and guarded by the class
 * lock.
 */
package com.alibaba.alimei.sdk.datasource.impl;

import android.database.Cursor;
import android.text.TextUtils;

import com.alibaba.alimei.framework.AlimeiFramework;
import com.alibaba.alimei.framework.SDKInvoker;
import com.alibaba.alimei.framework.datasource.BaseDatasource;
import com.alibaba.alimei.framework.datasource.FrameworkDatasourceCenter;
import com.alibaba.alimei.framework.datasource.IDatasource;
import com.alibaba.alimei.orm.query.Delete;
import com.alibaba.alimei.orm.query.Select;
import com.alibaba.alimei.orm.query.Update;
import com.alibaba.alimei.restfulapi.data.contact.BlackContact;
import com.alibaba.alimei.restfulapi.data.contact.ContactItem;
import com.alibaba.alimei.restfulapi.data.contact.ContactItemExtend;
import com.alibaba.alimei.restfulapi.data.contact.RecentedContact;
import com.alibaba.alimei.restfulapi.data.contact.UserSelfContact;
import com.alibaba.alimei.restfulapi.data.wukong.WukongEmailData;
import com.alibaba.alimei.restfulapi.data.wukong.WukongOpenIdData;
import com.alibaba.alimei.restfulapi.response.data.GetWukongEmailResult;
import com.alibaba.alimei.restfulapi.response.data.GetWukongOpenIdResult;
import com.alibaba.alimei.restfulapi.response.data.itemssync.SyncBlackContactResult;
import com.alibaba.alimei.restfulapi.response.data.itemssync.SyncContactResult;
import com.alibaba.alimei.restfulapi.response.data.itemssync.SyncRecentedContactResult;
import com.alibaba.alimei.restfulapi.response.data.itemsupdate.SingleContactUpdateResult;
import com.alibaba.alimei.sdk.AlimeiSdk;
import com.alibaba.alimei.sdk.datasource.ContactDatasource;
import com.alibaba.alimei.sdk.db.contact.ContactApiDataContract;
import com.alibaba.alimei.sdk.db.contact.entry.CallLog;
import com.alibaba.alimei.sdk.db.contact.entry.ContactEntry;
import com.alibaba.alimei.sdk.db.contact.entry.ContactExtendEntry;
import com.alibaba.alimei.sdk.db.contact.entry.Mimetypes;
import com.alibaba.alimei.sdk.db.contact.entry.OpenidsEntry;
import com.alibaba.alimei.sdk.db.contact.views.ViewContactExtent;
import com.alibaba.alimei.sdk.db.lookup.entry.RecipientLookup;
import com.alibaba.alimei.sdk.model.EmailOpenIdsGroupModel;
import com.alibaba.alimei.sdk.model.contact.BlackContactModel;
import com.alibaba.alimei.sdk.model.contact.CallLogModel;
import com.alibaba.alimei.sdk.model.contact.ContactExtendModel;
import com.alibaba.alimei.sdk.model.contact.ContactModel;
import com.alibaba.alimei.sdk.model.contact.ContactModelGroup;
import com.alibaba.alimei.sdk.model.contact.EmailOpenIdsModel;
import com.alibaba.alimei.sdk.model.contact.RecentedContactModel;
import com.alibaba.alimei.sdk.model.contact.SearchContactModel;
import com.alibaba.alimei.sdk.model.contact.UserSelfContactModel;
import com.alibaba.alimei.sdk.utils.NameNormalizer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Every table here lives in contacts2.db. Contact rows are told apart by the contactType column:
 * 14 is used for the main address book, 15 by the recented-contact sync, 16 by the black-user
 * methods and 17 by the self-user methods.
 */
public class ContactDatasourceImpl extends BaseDatasource implements
		IDatasource, ContactDatasource {

	/**
	 * SQL 语句：根据账号/联系人类型/服务端Id唯一定位
	 */
	private static final String SQL_WHERE_RECORD = "accountKey=? AND contactType=? AND serverId=?";

	/**
	 * 正在使用状态中的Contact相关条件
	 */
	private static final String SQL_CONTACT_EXIST = "accountKey=? AND contactType=? AND serverId=? AND deleted = 0";

	/**
	 * 联系人搜索范围
	 */
	private static final String CONTACT_KEYWORD_MATCH_RANGE = "( name LIKE ? OR email LIKE ? OR aliases LIKE ? OR nameInJianPin LIKE ? OR nameInPinyin LIKE ? ) ";

	/**
	 * Handles deletions first: each deleted item's type 14 row and its extension rows are removed,
	 * and each removed row is collected as a model in a local group. Each item whose action is 1
	 * or 2 is then upserted with replaceContactEntry. Items with any other action are ignored.
	 */
	@Override
	public void handleSyncContactResult(long accountKey, SyncContactResult result) {
		ContactModelGroup contactModelGroup = new ContactModelGroup();

		// This Select reads only _id, which is all the upsert needs. It is reused for every item
		// in the loop below.
		Select select = new Select(ContactEntry.class, "contacts2.db", "contacts");

		select.addColumn("_id");
		// One Update object is shared by all upserts in this call. replaceContactEntry calls
		// resetUpdate on it before each use, so columns from the previous contact do not carry
		// over.
		Update update = new Update(ContactEntry.class, "contacts2.db", "contacts");

		List<ContactItem> deleteContacts = result.getDeleteContacts();
		if (deleteContacts != null && deleteContacts.size() > 0) {
			for (ContactItem item : deleteContacts) {
				// The static deleteContact matches on account, type and serverId without checking
				// the deleted flag, so a soft-deleted row is removed as well. It returns null when
				// nothing matched.
				ContactEntry contactEntry = deleteContact(accountKey, 14, item.getItemId());
				if (contactEntry != null) {
					ContactModel model = buildContactModel(contactEntry);
					contactModelGroup.addDeletedContact(model);
				}
			}
		}

		SDKInvoker invoker = AlimeiFramework.getInvoker();
		List<ContactItem> contacts = result.getContacts();
		if (contacts != null && contacts.size() > 0) {
			// 更新或者添加的联系人
			for (ContactItem item : contacts) {
				if (item.getAction() != 1 && item.getAction() != 2) {
					continue;
				}
				// Resets the selection before each new where clause while keeping the _id column,
				// so the one Select can serve every item.
				select.resetSelectAndKeepColumns();
				// SQL_CONTACT_EXIST requires deleted = 0. A row that was soft-deleted locally is
				// therefore not found, and the item is inserted as a new row.
				select.where(SQL_CONTACT_EXIST,
						accountKey,
						14,
						item.getItemId());
				ContactEntry contactEntry = select.executeSingle();

				// An id of -1 tells replaceContactEntry to insert rather than update.
				long id = -1;
				if (contactEntry != null) {
					id = contactEntry._id;
				}

				// buildContactEntry leaves _id unset, so the id found above (or -1) must be copied
				// onto it before the upsert.
				ContactEntry entry = buildContactEntry(accountKey, 14, invoker, item);
				entry._id = id;
				// The extension list is in server form. The overload used here passes buildType
				// true, so each flag and name is converted before it is saved.
				replaceContactEntry(update, entry, buildExtendList(item.getExtend()));
			}
		}

	}

	/**
	 * Used for server data, whose extension entries still carry API flags and names. It delegates
	 * with buildType true.
	 */
	private long replaceContactEntry(Update oldUpdateObj, ContactEntry entry,
			List<ContactExtendEntry> extendList) {
		return replaceContactEntry(oldUpdateObj, entry, extendList, true);
	}

	/**
	 * Inserts when entry._id is -1 and keeps the id that save returns; otherwise it updates a
	 * fixed set of columns by _id. On the update path serverId, aliases, contactType, accountKey
	 * and deleted keep their stored values. It then writes the extension list against the final id
	 * and returns that id, which saveContact hands back to its caller.
	 */
	private long replaceContactEntry(Update oldUpdateObj, ContactEntry entry,
			List<ContactExtendEntry> extendList, boolean buildType) {
		// 更新数据库
		if (entry._id == -1) {
			// save returns the new row id, and the extension rows below depend on it through
			// contactKey.
			entry._id = entry.save();
		} else {
			// A caller's Update is reused when one is given. resetUpdate clears any columns and
			// where clause left over from an earlier call.
			Update update = oldUpdateObj;
			if (update == null) {
				update = new Update(ContactEntry.class, "contacts2.db", "contacts");
			}
			update.resetUpdate();
			update.addUpdateColumn("name", entry.name);
			update.addUpdateColumn("email", entry.email);
			update.addUpdateColumn("avatarAddr", entry.avatarAddr);
			update.addUpdateColumn("nameInPinyin",
					entry.nameInPinyin);
			update.addUpdateColumn("nameInJianPin",
					entry.nameInJianpin);
			update.addUpdateColumn("sortKey", entry.sortKey);
			update.addUpdateColumn("folderId", entry.folderId);
			update.addUpdateColumn("mobile", entry.mobile);
			update.addUpdateColumn("remark", entry.remark);
			update.addUpdateColumn("dirty", entry.dirty);
			update.where("_id=?",
					entry._id);
			update.execute();

			// The old extension rows are removed on update so that the new list replaces them
			// completely instead of being added beside them. With a null extendList, the contact
			// ends up with no extension rows.
			Delete delete = new Delete(ContactExtendEntry.class,
					"contacts2.db",
					"contact_extends");
			delete.where("accountKey=?",
					entry.accountKey);
			delete.and("contactKey=?", entry._id);
			delete.execute();
		}

		// On insert with a null list, no extension rows are written at all.
		if (extendList != null) {
			for (ContactExtendEntry extendEntry : extendList) {
				extendEntry.accountKey = entry.accountKey;
				extendEntry.contactKey = entry._id;
				// The order matters here: the key is computed from the original API flag before
				// flag is overwritten with the mimetype id. queryDirtyContacts reverses both steps
				// with getFlag and getApiType, so name must remain a decimal string.
				if (buildType) {
					extendEntry.name = Long.toString(
							ContactApiDataContract.ContactExt.getKeyByFlag(
									extendEntry.flag, extendEntry.name));
					extendEntry.flag = (int) ContactApiDataContract.ContactExt
							.getMimeTypeByFlag(extendEntry.flag);
				}
				extendEntry.save();
			}
		}

		return entry._id;
	}

	/**
	 * Upserts the single type 17 row holding the account's own user data. Only non-deleted rows
	 * are matched, so a soft-deleted row leads to a fresh insert.
	 */
	@Override
	public void handleSyncUserSelfContact(long accountKey,
			UserSelfContact userSelfContact) {
		Select select = new Select(ContactEntry.class, "contacts2.db", "contacts");

		select.addColumn("_id");

		select.where(SQL_CONTACT_EXIST,
				accountKey,
				17,
				userSelfContact.getItemId());

		// Only _id is loaded. Every field the upsert needs is therefore assigned below, whether or
		// not the row already existed.
		ContactEntry entry = select.executeSingle();

		if (entry == null) {
			entry = new ContactEntry();
			entry._id = -1;
		}

		entry.accountKey = accountKey;
		entry.contactType = 17;
		entry.serverId = userSelfContact.getItemId();
		// Aliases are joined with ';', so ["a","b","c"] becomes "a;b;c" and an empty or null list
		// becomes "". queryUserSelfContact splits the string on the same separator.
		StringBuilder sb = new StringBuilder();
		List<String> aliases = userSelfContact.getAliases();
		if (aliases != null && aliases.size() > 0) {
			sb.append(aliases.get(0));
			for (int i = 1, size = aliases.size(); i < size; i++) {
				sb.append(";");
				sb.append(aliases.get(i));
			}
		}
		entry.aliases = sb.toString();
		entry.name = userSelfContact.getName();
		entry.email = userSelfContact.getEmail();
		entry.avatarAddr = userSelfContact.getAvatarAddr();
		// An empty or null name falls back to the email, so the row always has a display value
		// when an email exists.
		if (entry.name == null || entry.name.length() <= 0) {
			entry.name = entry.email;
		}

		replaceContactEntry(null, entry, null);
	}

	/**
	 * When the count is 0, the whole result is ignored and the stored type 15 rows stay as they
	 * are. Otherwise the listed deletions are hard-deleted first, and then items with action 1 or
	 * 2 are upserted by serverId.
	 */
	@Override
	public void handleSyncRecentedContactResult(long accountKey, SyncRecentedContactResult result) {
		if (result.getCount() != 0) {
			List<RecentedContact> deleteRecentedContacts = result
					.getDeleteRecentedContacts();
			if (deleteRecentedContacts != null
					&& deleteRecentedContacts.size() > 0) {
				for (RecentedContact item : deleteRecentedContacts) {
					deleteContact(accountKey, 15,
							item.getItemId());
				}
			}

			Select select = new Select(ContactEntry.class, "contacts2.db", "contacts");

			select.addColumn("_id");
			List<RecentedContact> recentedContacts = result.getRecentedContacts();
			if (recentedContacts != null) {
				for (RecentedContact item : recentedContacts) {
					if (item.getAction() == 1 || item.getAction() == 2) {
						// Only non-deleted type 15 rows with this serverId are matched. When no
						// row matches, a new row is inserted with id -1.
						select.where(SQL_CONTACT_EXIST, accountKey,
								15,
								item.getItemId());
						ContactEntry entry = select.executeSingle();
						if (entry == null) {
							entry = new ContactEntry();
							entry._id = -1;
						}
						entry.accountKey = accountKey;
						entry.contactType = 15;
						entry.serverId = item.getItemId();
						entry.name = item.getName();
						entry.email = item.getEmail();
						// No extension list is passed, so buildType has no effect here.
						replaceContactEntry(null, entry, null);
					}
				}

			}
		}

	}

	/**
	 * A non-zero count replaces the whole black list. All type 16 rows for the account are
	 * removed, and each server item's id is stored through addBlackUser, which writes it as both
	 * email and name. A count of 0 keeps the current list.
	 */
	@Override
	public void handleSyncBlackContactResult(long accountKey, SyncBlackContactResult result) {
		if (result.getCount() != 0) {
			deleteAllBlackUser(accountKey);
			List<BlackContact> blackContacts = result.getBlackContacts();
			if (blackContacts != null) {
				for (BlackContact item : blackContacts) {
					addBlackUser(accountKey, item.getItemId());
				}
			}
		}
	}

	/**
	 * For every returned item, builds a model with an empty contact name and upserts the OpenIds
	 * row matched by email, marking both loaded flags as 1. If the list is present, even when
	 * empty, the collected group is posted as a content change and returned. A null result or a
	 * null list gives null.
	 */
	@Override
	public EmailOpenIdsGroupModel handleSyncWukongOpenidResult(long accountKey, GetWukongOpenIdResult datas) {
		EmailOpenIdsGroupModel emailOpenIdsGroupModel = null;
		if (datas != null) {

			List<WukongOpenIdData> openIdList = datas.getOpenIdList();
			List<EmailOpenIdsModel> emaillist = new ArrayList<EmailOpenIdsModel>();
			if (openIdList != null) {
				for (WukongOpenIdData data : openIdList) {
					EmailOpenIdsModel emailOpenIdsModel = new EmailOpenIdsModel(data.getEmail(), "", data.getOpenId(),
							data.getMailType(), data.isCanChat(), data.isAli());
					emaillist.add(emailOpenIdsModel);

					//update database
					Select select = new Select(OpenidsEntry.class,
							"contacts2.db",
							"OpenIds");

					select.addColumns("_id",
							"email",
							"openid");


					// The lookup is by email, and the update below also filters by email, so every
					// OpenIds row with that email is rewritten.
					select.where("email = ?", data.getEmail());
					OpenidsEntry openidsEntry = select.executeSingle();
					if (openidsEntry == null) {
						OpenidsEntry newOpenidsEntry = new OpenidsEntry();
						newOpenidsEntry.email_type = data.getMailType();
						newOpenidsEntry.email = data.getEmail();
						newOpenidsEntry.email_loaded = 1;
						newOpenidsEntry.openId = data.getOpenId();
						newOpenidsEntry.openid_loaded = 1;
						// Booleans are stored as 1 or 0. The query methods read them back with ==
						// 1, so any other value reads as false.
						newOpenidsEntry.canChat = data.isCanChat() ? 1 : 0;
						newOpenidsEntry.isAli = data.isAli() ? 1 : 0;

						newOpenidsEntry.save();
					} else {
						Update update = new Update(OpenidsEntry.class,
								"contacts2.db",
								"OpenIds");

						update.resetUpdate();

						update.addUpdateColumn(
								"openid", data.getOpenId());
						update.addUpdateColumn(
								"openid_loaded", 1);
						update.addUpdateColumn(
								"email_loaded", 1);

						update.addUpdateColumn(
								"email_type", data.getMailType());

						update.addUpdateColumn(
								"canChat", data.isCanChat() ? 1: 0);
						update.addUpdateColumn(
								"isAli", data.isAli() ? 1: 0);


						update.where("email=?", data.getEmail());
						update.execute();
					}
				}
				// Posting happens after all database writes, so listeners see rows that are
				// already stored.
				emailOpenIdsGroupModel = new EmailOpenIdsGroupModel(emaillist);
				FrameworkDatasourceCenter.getInstance().postContentChanged
						(EmailOpenIdsGroupModel.class, emailOpenIdsGroupModel);
			}
		}
		return emailOpenIdsGroupModel;
	}

	/**
	 * Same flow as handleSyncWukongOpenidResult, but rows are matched and updated by openid rather
	 * than email. email_type is always written as 1, both in the models and in the database.
	 */
	@Override
	public EmailOpenIdsGroupModel handleSyncWukongEmailsResult(long accountKey, GetWukongEmailResult datas) {
		EmailOpenIdsGroupModel emailOpenIdsGroupModel = null;
		if (datas != null) {
			List<WukongEmailData> emailList = datas.getEmailList();
			List<EmailOpenIdsModel> emaillist = new ArrayList<EmailOpenIdsModel>();
			if (emailList != null) {
				for (WukongEmailData data : emailList) {
					EmailOpenIdsModel emailOpenIdsModel = new EmailOpenIdsModel(data.getEmail(), "", data.getOpenId()
							, 1,
							data.isCanChat(), data.isAli());
					emaillist.add(emailOpenIdsModel);

					//update database
					Select select = new Select(OpenidsEntry.class,
							"contacts2.db",
							"OpenIds");

					select.addColumns("_id",
							"email",
							"openid");


					// Matching on openid means a row whose email changed on the server is updated
					// in place rather than duplicated.
					select.where("openid = ?", data.getOpenId());


					OpenidsEntry openidsEntry = select.executeSingle();

					if (openidsEntry == null) {
						OpenidsEntry newOpenidsEntry = new OpenidsEntry();
						newOpenidsEntry.email_type = 1;
						newOpenidsEntry.email = data.getEmail();
						newOpenidsEntry.email_loaded = 1;
						newOpenidsEntry.openId = data.getOpenId();
						newOpenidsEntry.openid_loaded = 1;
						newOpenidsEntry.canChat = data.isCanChat() ? 1 : 0;
						newOpenidsEntry.isAli = data.isAli() ? 1 : 0;

						newOpenidsEntry.save();
					} else {
						Update update = new Update(OpenidsEntry.class,
								"contacts2.db",
								"OpenIds");

						update.resetUpdate();

						update.addUpdateColumn(
								"openid", data.getOpenId());
						update.addUpdateColumn(
								"openid_loaded", 1);
						update.addUpdateColumn(
								"email_loaded", 1);

						update.addUpdateColumn(
								"email_type", 1);

						update.addUpdateColumn(
								"canChat", data.isCanChat() ? 1: 0);
						update.addUpdateColumn(
								"isAli", data.isAli() ? 1: 0);

						update.where("openid=?", data.getOpenId());
						update.execute();
					}

				}
				emailOpenIdsGroupModel = new EmailOpenIdsGroupModel(emaillist);
				FrameworkDatasourceCenter.getInstance().postContentChanged
						(EmailOpenIdsGroupModel.class, emailOpenIdsGroupModel);
			}
		}
		return emailOpenIdsGroupModel;
	}

	/**
	 * Hard-deletes every type 16 row of the account. Only the contact rows are touched;
	 * contact_extends is not.
	 */
	@Override
	public void deleteAllBlackUser(long accountKey) {
		Delete delete = new Delete(ContactEntry.class, "contacts2.db", "contacts");
		delete.where("accountKey=?", accountKey);
		delete.and("contactType=?", 16);
		delete.execute();
	}

	/**
	 * Returns null unless a non-deleted type 14 row with this id belongs to the account. When the
	 * row exists, its extension rows are attached as models.
	 */
	@Override
	public ContactModel queryContact(long accountKey, long id) {
		Select select = new Select(ContactEntry.class, "contacts2.db", "contacts");
		select.where("accountKey=?", accountKey);
		select.and("contactType=?", 14);
		select.and("_id=?", id);
		select.and("deleted=?", 0);
		ContactEntry entry = select.executeSingle();
		ContactModel contactModel = null;
		if (entry != null) {
			contactModel = buildContactModel(entry);
			List<ContactExtendModel> contactExtendModels = getContactExtendsByContactId(
					accountKey, id);
			contactModel.contactExtends = contactExtendModels;
		}
		return contactModel;
	}

	/**
	 * Returns null when the ORM returns null, and otherwise a list that may be empty. Each model's
	 * flag holds the stored mimetype id and its name holds the key string that replaceContactEntry
	 * wrote.
	 */
	private List<ContactExtendModel> getContactExtendsByContactId(long accountKey, long contactKey) {
		Select selectExtend = new Select(ContactExtendEntry.class,
				"contacts2.db", "contact_extends");
		selectExtend.where("accountKey=?", accountKey);
		selectExtend.and("contactKey=?", contactKey);
		List<ContactExtendEntry> contactExtendEntries = selectExtend.execute();
		List<ContactExtendModel> contactExtendModels = null;
		if (contactExtendEntries != null) {
			contactExtendModels = new ArrayList<ContactExtendModel>(contactExtendEntries.size());
		}
		if (contactExtendEntries != null) {
			for (ContactExtendEntry contactExtendEntry : contactExtendEntries) {
				ContactExtendModel contactExtendModel = buildExtendModel(contactExtendEntry);
				contactExtendModels.add(contactExtendModel);
			}
		}
		return contactExtendModels;
	}

	/**
	 * Returns non-deleted address-book contacts ordered by nameInPinyin. It never returns null; an
	 * empty list stands for no rows.
	 */
	@Override
	public List<ContactModel> queryAllContacts(long accountKey) {
		Select select = new Select(ContactEntry.class, "contacts2.db", "contacts");
		select.where("accountKey=?", accountKey);
		select.and("contactType=?", 14);
		select.and("deleted=?", 0);
		select.orderBy("nameInPinyin ASC ");

		List<ContactEntry> entries = select.execute();
		List<ContactModel> sortedContacts = null;
		if (entries != null) {
			sortedContacts = new ArrayList<ContactModel>(entries.size());
			for (ContactEntry entry : entries) {
				sortedContacts.add(buildContactModel(entry));
			}
		} else {
			sortedContacts = new ArrayList<ContactModel>(0);
		}
		return sortedContacts;
	}

	/**
	 * Wraps the keyword for a substring match, so "li" becomes "%li%" and is tested against name,
	 * email, aliases, jianpin and pinyin. A null keyword becomes "%null%". No deleted filter is
	 * applied here.
	 */
	@Override
	public List<SearchContactModel> searchContacts(long accountKey, String keyword) {
		keyword = "%" + keyword + "%";
		Select select = new Select(ContactEntry.class, "contacts2.db", "contacts");
		select.where("accountKey=?", accountKey);
		select.and("contactType=?", 14);
		select.and(CONTACT_KEYWORD_MATCH_RANGE, keyword, keyword, keyword,
				keyword, keyword);
		select.orderBy("nameInPinyin ASC ");

		List<ContactEntry> entries = select.execute();
		List<SearchContactModel> searchContacts = null;
		if (entries != null) {
			searchContacts = new ArrayList<SearchContactModel>(entries.size());
			for (ContactEntry entry : entries) {
				SearchContactModel contact = buildSearchContactModel(entry);
				// Each result is marked with searchType 2; buildSearchContactModel has already set
				// type to 0.
				contact.searchType = 2;
				searchContacts.add(contact);
			}
		} else {
			searchContacts = new ArrayList<SearchContactModel>(0);
		}
		return searchContacts;
	}

	/**
	 * Reads only the four columns that the model needs from type 15 rows, without a deleted
	 * filter. It never returns null.
	 */
	@Override
	public List<RecentedContactModel> queryAllRecentedContacts(long accountKey) {
		Select select = new Select(ContactEntry.class, "contacts2.db", "contacts");

		select.addColumns(
				"_id",
				"serverId",
				"email",
				"name");

		select.where("accountKey=?", accountKey);

		select.and("contactType=?",
				15);

		List<RecentedContactModel> recentedContactModels = new ArrayList<RecentedContactModel>();
		List<ContactEntry> entries = select.execute();
		if (entries != null) {
			for (ContactEntry entry : entries) {
				RecentedContactModel recentedContact = new RecentedContactModel();
				recentedContact.email = entry.email;
				recentedContact.name = entry.name;
				recentedContact.serverId = entry.serverId;
				recentedContact.setId(entry._id);
				recentedContactModels.add(recentedContact);
			}
		}

		return recentedContactModels;
	}

	/**
	 * Returns non-deleted type 16 rows as models, using the same four columns. It never returns
	 * null.
	 */
	@Override
	public List<BlackContactModel> queryAllBlackContacts(long accountKey) {
		Select select = new Select(ContactEntry.class, "contacts2.db", "contacts");
		select.addColumns(
				"_id",
				"serverId",
				"email",
				"name");

		select.where("accountKey=?", accountKey);
		select.and("contactType=?",
				16);
		select.and("deleted=?", 0);

		List<BlackContactModel> blackContactModels = new ArrayList<BlackContactModel>();
		List<ContactEntry> entries = select.execute();
		if (entries != null) {
			for (ContactEntry entry : entries) {
				BlackContactModel blackContactModel = new BlackContactModel();
				blackContactModel.email = entry.email;
				blackContactModel.serverId = entry.serverId;
				blackContactModel.name = entry.name;
				blackContactModel.setId(entry._id);
				blackContactModels.add(blackContactModel);
			}
		}

		return blackContactModels;
	}

	/**
	 * Works in two passes. First, email extension rows are read from the view and grouped by
	 * owning contact_id, each one a model whose email is the extension value. Then every type 14
	 * contact is listed by pinyin, followed right after by its extra email models. For example,
	 * contact 7 with two extra emails yields [contact 7, ext email 1, ext email 2], and the extras
	 * keep the view's sortKey order.
	 */
	@Override
	public List<ContactModel> queryAllEmailContacts(long accountKey) {
		Select selectExt = Select.newViewSelect(ViewContactExtent.class,
				"contacts2.db");
		selectExt.addColumns(
				"_id",
				"contact_id",
				"mimeTypeValue",
				"name",
				"sortKey");

		selectExt.where("accountKey=?", accountKey);
		selectExt.and("contactType=?",
				14);
		// This mimetype string is Android's contacts item type for email rows, and it limits the
		// view to email extensions.
		selectExt.and("mimetype=?", "vnd.android.cursor.item/email_v2");
		selectExt.and("deleted=?", 0);
		selectExt.orderBy("sortKey ASC");

		List<ViewContactExtent> daoEntries = selectExt.execute();

		List<ContactModel> searchContacts = new ArrayList<ContactModel>();

		HashMap<Long, ArrayList<ContactModel>> sortContactsMap = new HashMap<Long, ArrayList<ContactModel>>();

		if (daoEntries != null) {
			for (ViewContactExtent entry : daoEntries) {
				ContactModel contactModel = new ContactModel();
				contactModel.name = entry.name;
				contactModel.email = entry.mimeTypeValue;
				contactModel.sortKey = entry.sortKey;
				contactModel.setId(entry.contact_id);
				// Extra emails are grouped under the id of the contact that owns them, so the
				// second pass can append them with one map lookup.
				if (sortContactsMap.containsKey(contactModel.getId())) {
					ArrayList<ContactModel> contacts = sortContactsMap
							.get(contactModel.getId());
					if (selectExt != null) {
						contacts.add(contactModel);
					}
					sortContactsMap.put(contactModel.getId(), contacts);
				} else {
					ArrayList<ContactModel> contacts = new ArrayList<ContactModel>();
					contacts.add(contactModel);
					sortContactsMap.put(contactModel.getId(), contacts);
				}
			}
		}

		// The contact pass reads every column, because buildContactModel copies them all.
		Select select = new Select(ContactEntry.class,
				"contacts2.db",
				"contacts");
		select.where("accountKey=?", accountKey);
		select.and("contactType=?", 14);
		select.orderBy("nameInPinyin ASC ");

		List<ContactEntry> entries = select.execute();

		if (entries != null) {
			for (ContactEntry entry : entries) {
				ContactModel contactModel = buildContactModel(entry);
				searchContacts.add(contactModel);
				if (sortContactsMap.containsKey(contactModel.getId())) {
					searchContacts
							.addAll(sortContactsMap.get(contactModel.getId()));
				}
			}
		}
		return searchContacts;
	}

	/**
	 * An openId of 0 returns null straight away. Otherwise the OpenIds row is joined to contacts
	 * and recipient_lookup by email. If the joins produce several rows, the model built from the
	 * last row is returned. Read errors are caught, the cursor is always closed, and the result so
	 * far (possibly null) is returned.
	 */
	@Override
	public EmailOpenIdsModel queryEmailModelByOpenid(long openId) {

		if (openId == 0) {
			return null;
		}

		EmailOpenIdsModel emailOpenIdsModel = null;

		StringBuffer sqlBuffer = new StringBuffer();

		sqlBuffer.append(" select a.*,")
				.append("b.email as contact_email, b.name as contact_name, c.name as lookup_name from ")
				.append("OpenIds").append(" a ")
				.append(" left join contacts b on a.email = b.email  ")
				.append(" left join recipient_lookup c on a.email = c.email ");

		// openId is a long, so it is appended as a plain number.
		sqlBuffer.append(" where a.openid = ").append(openId);

		Cursor cursor = getDefaultSQLiteDatabase().rawQuery(sqlBuffer.toString(), null);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					int indexId = cursor.getColumnIndex("email");
					String email = cursor.getString(indexId);

					indexId = cursor
							.getColumnIndex("email_type");
					int email_type = cursor.getInt(indexId);

					String contacsName = null;
					indexId = cursor
							.getColumnIndex("contact_name");
					contacsName = cursor.getString(indexId);

					String lookup = null;
					indexId = cursor
							.getColumnIndex("lookup_name");
					lookup = cursor.getString(indexId);

					indexId = cursor
							.getColumnIndex("canChat");
					int canchatInt = cursor.getInt(indexId);
					boolean canChat =
							canchatInt == 1;

					indexId = cursor
							.getColumnIndex("isAli");
					int aliInt = cursor.getInt(indexId);
					boolean isAli =
							aliInt == 1;

					// Name preference: the contact's name, then the recipient-lookup name, then
					// "", so the model never receives a null name.
					if (TextUtils.isEmpty(contacsName)) {
						contacsName = lookup;
					}

					if (contacsName == null) {
						contacsName = "";
					}

					emailOpenIdsModel = new EmailOpenIdsModel(email, contacsName, openId,
							email_type, canChat, isAli);
				}
			} catch (Exception exception) {
			} finally {
				cursor.close();
			}
		}

		return emailOpenIdsModel;

	}

	/**
	 * Looks up OpenIds rows for the given emails and returns them keyed by email. A null or empty
	 * list returns an empty map without touching the database. When the joins return several rows
	 * for the same email, the last one wins.
	 */
	@Override
	public HashMap<String, EmailOpenIdsModel> queryOpenids(ArrayList<String> emails) {

		HashMap<String, EmailOpenIdsModel> emailOpenIdsModelMap = new HashMap<String, EmailOpenIdsModel>();

		if (emails == null || emails.size() == 0) {
			return emailOpenIdsModelMap;
		}

		StringBuffer sqlBuffer = new StringBuffer();

		sqlBuffer.append(" select a.*,")
				.append("b.email as contact_email, b.name as contact_name, c.name as lookup_name from ")
				.append("OpenIds").append(" a ")
				.append(" left join contacts b on a.email = b.email  ")
				.append(" left join recipient_lookup c on a.email = c.email ");


		// emails are bound as arguments, not written into the statement
		String[] args = new String[emails.size()];
		// The loop writes one placeholder per email, so two emails give "in (?,?)" with two
		// matching args.
		sqlBuffer.append(" where a.email ").append(" in ").append("(");
		for (int i = 0; i < emails.size(); i++) {
			sqlBuffer.append("?");
			args[i] = String.valueOf(emails.get(i));
			if (i != emails.size() - 1) {
				sqlBuffer.append(",");
			}
		}
		sqlBuffer.append(")");

		Cursor cursor = getDefaultSQLiteDatabase().rawQuery(sqlBuffer.toString(), args);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {

					int indexId = cursor
							.getColumnIndex("openid");
					long openid = cursor.getLong(indexId);

					indexId = cursor.getColumnIndex("email");
					String email = cursor.getString(indexId);

					indexId = cursor
							.getColumnIndex("email_type");
					int email_type = cursor.getInt(indexId);

					String contacsName = null;
					indexId = cursor
							.getColumnIndex("contact_name");
					contacsName = cursor.getString(indexId);

					String lookup = null;
					indexId = cursor
							.getColumnIndex("lookup_name");
					lookup = cursor.getString(indexId);

					indexId = cursor
							.getColumnIndex("canChat");
					int canchatInt = cursor.getInt(indexId);
					boolean canChat =
							canchatInt == 1;

					indexId = cursor
							.getColumnIndex("isAli");
					int aliInt = cursor.getInt(indexId);
					boolean isAli =
							aliInt == 1;

					if (TextUtils.isEmpty(contacsName)) {
						contacsName = lookup;
					}

					if (contacsName == null) {
						contacsName = "";
					}

					EmailOpenIdsModel emailOpenIdsModel = new EmailOpenIdsModel(email, contacsName
							, openid, email_type, canChat, isAli);

					emailOpenIdsModelMap.put(email, emailOpenIdsModel);

				}
			} catch (Exception exception) {
			} finally {
				cursor.close();
			}
		}

		return emailOpenIdsModelMap;
	}

	/**
	 * Same join as queryOpenids, but it selects by openid and still keys the map by email. A null
	 * or empty list returns an empty map.
	 */
	@Override
	public HashMap<String, EmailOpenIdsModel> queryEmails(ArrayList<Long> openIds) {

		HashMap<String, EmailOpenIdsModel> emailOpenIdsModelMap = new HashMap<String, EmailOpenIdsModel>();

		if (openIds == null || openIds.size() == 0) {
			return emailOpenIdsModelMap;
		}

		StringBuffer sqlBuffer = new StringBuffer();

		sqlBuffer.append(" select a.*,")
				.append("b.email as contact_email, b.name as contact_name, c.name as lookup_name from ")
				.append("OpenIds").append(" a ")
				.append(" left join contacts b on a.email = b.email  ")
				.append(" left join recipient_lookup c on a.email = c.email ");


		// The ids are written as numbers, so [5, 9] gives "in (5,9)".
		sqlBuffer.append(" where a.openid ").append(" in ").append("(");
		for (int i = 0; i < openIds.size(); i++) {
			sqlBuffer.append(openIds.get(i));
			if (i != openIds.size() - 1) {
				sqlBuffer.append(",");
			}
		}
		sqlBuffer.append(")");

		Cursor cursor = getDefaultSQLiteDatabase().rawQuery(sqlBuffer.toString(), null);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {

					int indexId = cursor
							.getColumnIndex("openid");
					long openid = cursor.getLong(indexId);

					indexId = cursor.getColumnIndex("email");
					String email = cursor.getString(indexId);

					indexId = cursor
							.getColumnIndex("email_type");
					int email_type = cursor.getInt(indexId);

					String contacsName = null;
					indexId = cursor
							.getColumnIndex("contact_name");
					contacsName = cursor.getString(indexId);

					String lookup = null;
					indexId = cursor
							.getColumnIndex("lookup_name");
					lookup = cursor.getString(indexId);

					indexId = cursor
							.getColumnIndex("canChat");
					int canchatInt = cursor.getInt(indexId);
					boolean canChat =
							canchatInt == 1;

					indexId = cursor
							.getColumnIndex("isAli");
					int aliInt = cursor.getInt(indexId);
					boolean isAli =
							aliInt == 1;

					if (TextUtils.isEmpty(contacsName)) {
						contacsName = lookup;
					}

					if (contacsName == null) {
						contacsName = "";
					}

					EmailOpenIdsModel emailOpenIdsModel = new EmailOpenIdsModel(email, contacsName
							, openid, email_type, canChat, isAli);

					emailOpenIdsModelMap.put(email, emailOpenIdsModel);

				}
			} catch (Exception exception) {
			} finally {
				cursor.close();
			}
		}

		return emailOpenIdsModelMap;
	}

	/**
	 * Returns one model per joined row across the whole OpenIds table, with the same name fallback
	 * as the other openid queries. Read errors end the loop but still return what has been
	 * collected.
	 */
	@Override
	public List<EmailOpenIdsModel> queryAllEmailOpenIds(long accountKey) {
		List<EmailOpenIdsModel> emailOpenIdsModels = new ArrayList<EmailOpenIdsModel>();

		StringBuffer sqlBuffer = new StringBuffer();

		sqlBuffer.append(" select a.*,")
				.append("b.email as contact_email, b.name as contact_name, c.name as lookup_name from ")
				.append("OpenIds").append(" a ")
				.append(" left join contacts b on a.email = b.email  ")
				.append(" left join recipient_lookup c on a.email = c.email ");

		Cursor cursor = getDefaultSQLiteDatabase().rawQuery(sqlBuffer.toString(), null);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					int indexId = cursor
							.getColumnIndex("openid");
					long openid = cursor.getLong(indexId);

					indexId = cursor.getColumnIndex("email");
					String email = cursor.getString(indexId);

					indexId = cursor
							.getColumnIndex("email_type");
					int email_type = cursor.getInt(indexId);

					String contacsName = null;
					indexId = cursor
							.getColumnIndex("contact_name");
					contacsName = cursor.getString(indexId);

					String lookup = null;
					indexId = cursor
							.getColumnIndex("lookup_name");
					lookup = cursor.getString(indexId);

					indexId = cursor
							.getColumnIndex("canChat");
					int canchatInt = cursor.getInt(indexId);
					boolean canChat =
							canchatInt == 1;

					indexId = cursor
							.getColumnIndex("isAli");
					int aliInt = cursor.getInt(indexId);
					boolean isAli =
							aliInt == 1;

					if (TextUtils.isEmpty(contacsName)) {
						contacsName = lookup;
					}

					if (contacsName == null) {
						contacsName = "";
					}

					EmailOpenIdsModel emailOpenIdsModel = new EmailOpenIdsModel(email, contacsName
							, openid, email_type, canChat, isAli);

					emailOpenIdsModels.add(emailOpenIdsModel);
				}
			} catch (Exception exception) {
			} finally {
				cursor.close();
			}
		}

		return emailOpenIdsModels;
	}

	/**
	 * Looks first for a non-deleted type 14 contact whose main email matches. If there is none, it
	 * searches the email extension values in the view and loads the owning contact by id. Returns
	 * null if neither lookup finds a row.
	 */
	@Override
	public ContactModel queryContact(long accountKey, String email) {
		Select select = new Select(ContactEntry.class, "contacts2.db", "contacts");
		select.where("accountKey=?", accountKey);
		select.and("contactType=?", 14);
		select.and("deleted=?", 0);
		select.and("email=?", email);
		ContactEntry entry = select.executeSingle();
		ContactModel contactModel = null;
		if (entry != null) {
			contactModel = buildContactModel(entry);
			if (contactModel != null) {
				List<ContactExtendModel> contactExtendModels = getContactExtendsByContactId(
						accountKey, contactModel.getId());
				contactModel.contactExtends = contactExtendModels;
			}
		} else {
			Select selectExt = Select.newViewSelect(ViewContactExtent.class,
					"contacts2.db");
			selectExt.addColumns(
					"_id",
					"contact_id");

			selectExt.where("accountKey=?", accountKey);
			selectExt.and("contactType=?", 14);
			selectExt.and("mimetype=?", "vnd.android.cursor.item/email_v2");
			selectExt.and("deleted=?", 0);
			selectExt.and("mimeTypeValue=?", email);

			ViewContactExtent entryExt = selectExt.executeSingle();
			if (entryExt != null) {
				// This delegates to the id overload, which checks again that the row is
				// non-deleted, is type 14, and belongs to the account.
				contactModel = queryContact(accountKey, entryExt.contact_id);
			}
		}
		return contactModel;
	}

	/**
	 * Saves a locally edited model. Its extension list is already in stored form, so buildType is
	 * false. An id of zero or less forces an insert. The resulting row id is written back to the
	 * model, so a new model with id 0 goes through -1 and comes back with, say, 42.
	 */
	@Override
	public ContactModel saveContact(long accountKey, ContactModel contactModel) {
		Update update = new Update(ContactEntry.class, "contacts2.db", "contacts");
		ContactEntry entry = buildContactEntry(accountKey, contactModel);
		List<ContactExtendEntry> extendList = buildExtendListByModel(contactModel);
		if (contactModel.getId() <= 0) {
			contactModel.setId(-1);
			entry._id = -1;
		}
		long contactId = replaceContactEntry(update, entry, extendList, false);
		contactModel.setId(contactId);
		return contactModel;
	}

	/**
	 * Builds upload items for all dirty rows of the account and picks an action for each. With no
	 * serverId: a deleted type 14 row is removed locally and skipped, any other deleted row gets
	 * 0, and a live row gets 1. With a serverId: deleted gives 3, type 14 gives 2, type 16 gives
	 * 1, and anything else gives 0. The map links each item's list position to its row id.
	 */
	@Override
	public List<ContactItem> queryDirtyContacts(long accountKey,
			HashMap<Integer, Long> dirtyContactSequenceKeyMap) {

		Select select = new Select(ContactEntry.class, "contacts2.db", "contacts");
		select.where("accountKey=?", accountKey);
		select.and("dirty=?", 1);
		List<ContactItem> contacts = new ArrayList<ContactItem>();

		int index = 0;
		// A null map is replaced by a local one, so a caller that passes null gets the items but
		// not the position-to-row mapping.
		if (dirtyContactSequenceKeyMap == null) {
			dirtyContactSequenceKeyMap = new HashMap<Integer, Long>();
		}
		List<ContactEntry> entries = select.execute();
		if (entries != null) {
			for (ContactEntry entry : entries) {
				int action;
				String itemId = entry.serverId;

				boolean deleted = entry.deletedFlag == 1;
				long contactKey = entry._id;
				if (TextUtils.isEmpty(itemId)) {
					if (deleted) {
						if (entry.contactType == 14) {
							deleteLocalContact(accountKey, contactKey);
							continue;
						}
						action = 0;
					} else {
						// 新增
						action = 1;
					}
					// Rows that were never uploaded send a null itemId rather than an empty one.
					itemId = null;
				} else if (deleted) {
					action = 3;
				} else if (entry.contactType == 14) {
					action = 2;
				} else if (entry.contactType == 16) {
					action = 1;
				} else {
					action = 0;
				}
				ContactItem contactItem = new ContactItem();
				contactItem.setAction(action);
				contactItem.setName(entry.name);
				contactItem.setEmail(entry.email);
				contactItem.setMobile(entry.mobile);
				contactItem.setRemark(entry.remark);
				contactItem.setItemId(itemId);
				contactItem.setFolderType(entry.contactType);

				Select selectExtend = new Select(ContactExtendEntry.class,
						"contacts2.db",
						"contact_extends");
				selectExtend.where("accountKey=?",
						accountKey);
				selectExtend.and("contactKey=?",
						contactKey);

				List<ContactExtendEntry> daoEntries = selectExtend.execute();
				if (daoEntries != null) {
					List<ContactItemExtend> extendList = new ArrayList<ContactItemExtend>();

					for (ContactExtendEntry extendEntry : daoEntries) {

						ContactItemExtend itemExtend = new ContactItemExtend();
						// Undoes the conversion made in replaceContactEntry: the stored mimetype
						// id turns back into an API flag, and the numeric key string turns back
						// into an API name. A name that is not a decimal integer makes
						// Integer.parseInt throw.
						int flag = ContactApiDataContract.ContactExt.getFlag(
								lookupMimeTypeById(extendEntry.flag));
						int keyname = Integer.parseInt(extendEntry.name);
						int apiType = ContactApiDataContract.ContactExt.getApiType(
								flag, keyname);

						itemExtend.setFlag(flag);

						itemExtend.setName(apiType);

						itemExtend.setValue(extendEntry.value);

						extendList.add(itemExtend);
					}
					contactItem.setExtend(extendList);
				}
				contacts.add(contactItem);

				// index counts only the items actually added, so rows skipped above do not shift
				// the positions.
				dirtyContactSequenceKeyMap.put(index, entry._id);
				index++;
			}
		}
		return contacts;
	}

	/**
	 * Always clears dirty. serverId, jianpin and pinyin from the server reply are written only
	 * when they are non-empty, so blank values never overwrite what is stored.
	 */
	@Override
	public void updateDirtyContact(long aimContactKey,
			SingleContactUpdateResult item) {
		Update update = new Update(ContactEntry.class, "contacts2.db", "contacts");
		update.resetUpdate();
		update.addUpdateColumn("dirty", 0);
		if (!TextUtils.isEmpty(item.getItemId())) {
			update.addUpdateColumn("serverId", item.getItemId());
		}

		if (!TextUtils.isEmpty(item.getNameInJianpin())) {
			update.addUpdateColumn("nameInJianPin",
					item.getNameInJianpin());
		}

		if (!TextUtils.isEmpty(item.getNameInPinyin())) {
			update.addUpdateColumn("nameInPinyin",
					item.getNameInPinyin());
		}
		update.where("_id=?", aimContactKey);
		update.execute();
	}

	/**
	 * Collects up to 20 emails from contacts that have no OpenIds row or whose openid_loaded is
	 * not 1. If none are found, the same test runs against recipient_lookup. The HashSet drops
	 * duplicates, so fewer than 20 can come back, in no fixed order.
	 */
	@Override
	public ArrayList<String> query20EmailWithOutOpenId(long accountKey) {
		Set<String> emails = new HashSet<String>();
		Cursor cursor = getDefaultSQLiteDatabase().rawQuery(
				" select * from ( SELECT a.email as email, b.openId as openid , b.openid_loaded  as openid_loaded from contacts  a left join OpenIds b on a.email = b.email  ) c where c.openid_loaded is null or c.openid_loaded <> 1  limit 0,20",
				null);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					// Read errors end the loop, but the emails gathered so far are kept.
					emails.add(cursor.getString(cursor.getColumnIndex("email")));
				}
			} catch (Exception exception) {
			} finally {
				cursor.close();
			}
		}

		// fall back to recipient_lookup when no contact is missing an openid
		if (emails.size() == 0) {
			Cursor lookupCursor = getDefaultSQLiteDatabase().rawQuery(
					" select * from ( SELECT a.email as email, b.openId as openid , b.openid_loaded  as openid_loaded from recipient_lookup  a left join OpenIds b on a.email = b.email  ) c where c.openid_loaded is null or c.openid_loaded <> 1  limit 0,20",
					null);
			if (lookupCursor != null) {
				try {
					while (lookupCursor.moveToNext()) {
						emails.add(lookupCursor.getString(lookupCursor.getColumnIndex("email")));
					}
				} catch (Exception exception) {
				} finally {
					lookupCursor.close();
				}
			}
		}

		ArrayList<String> result = new ArrayList<String>();
		for (String email : emails) {
			result.add(email);
		}
		return result;
	}

	/**
	 * A soft delete: the row stays, with dirty and deleted both set to 1, so that
	 * queryDirtyContacts later reports it (action 3 if it has a serverId). Returns true when at
	 * least one row was updated.
	 */
	@Override
	public boolean deleteContact(long contactKey) {
		Update updateSql = new Update(ContactEntry.class, "contacts2.db", "contacts");

		updateSql.resetUpdate();
		updateSql.addUpdateColumn("dirty", 1);
		updateSql.addUpdateColumn("deleted", 1);

		updateSql.where("_id=?", contactKey);

		int result = updateSql.execute();

		if (result > 0) {
			return true;
		}
		return false;
	}

	/**
	 * True when any of the emails is a type 16 row for the account, whatever its deleted flag. A
	 * null or empty list gives false without a query.
	 */
	@Override
	public boolean isBlackUser(long accountKey, List<String> emails) {
		if (emails != null && emails.size() != 0) {
			Select select = new Select(ContactEntry.class, "contacts2.db", "contacts");
			select.where("accountKey=?", accountKey);
			select.andIn("email",
							emails.toArray(new String[emails.size()]));
			select.and("contactType=?", 16);
			ContactEntry entry = select.executeSingle();
			return entry != null;
		}
		return false;
	}

	/**
	 * Inserts a type 16 row that uses the email as its name, without checking for an existing
	 * entry, so calling it twice stores two rows. Returns true only when save gives a positive id;
	 * a null email gives false.
	 */
	@Override
	public boolean addBlackUser(long accountKey, String email) {

		if (email != null) {
			ContactEntry entry = new ContactEntry();
			entry.email = email;
			entry.name = email;
			entry.accountKey = accountKey;
			entry.contactType = 16;

			long result = entry.save();

			if (result > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Hard-deletes the account's type 16 rows with this email, including any duplicates.
	 */
	@Override
	public void deleteBlackUser(long accountKey, String email) {
		Delete delete = new Delete(ContactEntry.class, "contacts2.db", "contacts");
		delete.where("accountKey=?", accountKey);
		delete.and("email=?", email);
		delete.and("contactType=?", 16);
		delete.execute();
	}

	/**
	 * Returns the account's type 17 row as a model, or null when there is none. Aliases are split
	 * on ';', so "a;b" gives ["a","b"] and "" gives a list holding one empty string. A null
	 * aliases column leaves model.aliases unset.
	 */
	@Override
	public UserSelfContactModel queryUserSelfContact(long accountKey) {
		Select select = new Select(ContactEntry.class, "contacts2.db", "contacts");

		select.addColumns(
				"_id",
				"serverId",
				"email",
				"name",
				"serverId",
				"avatarAddr",
				"accountKey",
				"aliases");

		select.where("accountKey=?", accountKey);
		select.and("contactType=?",
				17);

		ContactEntry entry = select.executeSingle();
		UserSelfContactModel model = null;
		if (entry != null) {
			model = new UserSelfContactModel();
			model.email = entry.email;
			model.name = entry.name;
			model.serverId = entry.serverId;
			model.avatarAddr = entry.avatarAddr;
			String aliases = entry.aliases;
			if (aliases != null) {
				model.aliases = new ArrayList<String>();
				String[] aliasesStrs = aliases.split(";");
				if (aliasesStrs != null) {
					for (String alias : aliasesStrs) {
						model.aliases.add(alias);
					}
				} else {
					model.aliases.add(aliases);
				}
			}
			model.setId(entry._id);
		}
		return model;
	}

	/**
	 * Process-wide cache from mimetype string to row id, filled lazily by lookupMimeTypeId and
	 * never cleared in this class.
	 */
	private static HashMap<String, Long> sMimeTypesIdMap = new HashMap<String, Long>();

	/**
	 * Process-wide cache from row id to mimetype string, filled by lookupMimeTypeById. It is
	 * static, so all instances share it under the class lock.
	 */
	private static HashMap<Long, String> mMimeTypesMap = new HashMap<Long, String>();

	/**
	 * A cache hit returns at once. On a miss, the mimetypes table is queried and, if no row
	 * exists, a new row is inserted. The id is then cached, so each mimetype costs at most one
	 * query and one insert per process.
	 */
	public synchronized static long lookupMimeTypeId(String mimeType) {
		if (sMimeTypesIdMap.containsKey(mimeType)) {
			return sMimeTypesIdMap.get(mimeType);
		}
		Select builder = new Select(Mimetypes.class, "contacts2.db", "mimetypes");
		builder.addColumns("_id");
		builder.where("mimetype=?", mimeType);
		Mimetypes mimeTypes = builder.executeSingle();

		// A missing row and an id of -1 are both treated as absent, and a fresh row is saved.
		if (mimeTypes == null || mimeTypes._id == -1) {
			mimeTypes = new Mimetypes();
			mimeTypes.mimetype = mimeType;
			mimeTypes._id = mimeTypes.save();
		}

		sMimeTypesIdMap.put(mimeType, mimeTypes._id);
		return mimeTypes._id;
	}

	/**
	 * 根据Id与Mimetype的映射表，由id查询mimetype
	 */
	public synchronized static String lookupMimeTypeById(long mimeTypeId) {
		// On a miss, the whole mimetypes table is loaded into the cache, so later lookups of other
		// ids are hits. An id that is still unknown returns null and triggers another full load on
		// every later call.
		if (mMimeTypesMap.containsKey(mimeTypeId)) {
			return mMimeTypesMap.get(mimeTypeId);
		}
		Select builder = new Select(Mimetypes.class, "contacts2.db", "mimetypes");
		List<Mimetypes> mimetypes = builder.execute();
		if (mimetypes != null) {
			for (Mimetypes mimetyp : mimetypes) {
				mMimeTypesMap.put(mimetyp._id, mimetyp.mimetype);
			}
		}

		return mMimeTypesMap.get(mimeTypeId);
	}

	/**
	 * Matches on account, type and serverId whatever the deleted flag is, and hard-deletes the
	 * extension rows before the contact row. It returns the selected entry with only _id and
	 * contactType filled, or null when nothing matched.
	 */
	public static ContactEntry deleteContact(long accountKey,
			int folderid, String itemId) {
		Select builder = new Select(ContactEntry.class, "contacts2.db", "contacts");
		builder.addColumns("_id", "contactType");
		builder.where(SQL_WHERE_RECORD, accountKey, folderid, itemId);
		ContactEntry contactEntry = builder.executeSingle();

		if (contactEntry != null) {
			Delete extdelete = new Delete(ContactExtendEntry.class,
					"contacts2.db",
					"contact_extends");
			extdelete.where("accountKey=?",
					accountKey);
			extdelete.and("contactKey=?",
					contactEntry._id);
			extdelete.execute();

			Delete delete = new Delete(ContactEntry.class, "contacts2.db", "contacts");
			delete.where("_id=?",
					contactEntry._id);
			delete.execute();
		}

		return contactEntry;
	}

	/**
	 * Hard-deletes a row that was never uploaded, extension rows first. queryDirtyContacts uses it
	 * for soft-deleted contacts that have no serverId.
	 */
	private void deleteLocalContact(long accountKey, long contactKey) {
		Delete extdelete = new Delete(ContactExtendEntry.class,
				"contacts2.db", "contact_extends");
		extdelete.where("accountKey=?", accountKey);
		extdelete.and("contactKey=?", contactKey);
		extdelete.execute();

		Delete delete = new Delete(ContactEntry.class, "contacts2.db", "contacts");
		delete.where("_id=?", contactKey);
		delete.execute();
	}

	/**
	 * When the query returns a list, each matched row has its name set to nickName. A new type 17
	 * row with the email and nickName is inserted only when execute returns null, so an empty list
	 * leads to no write.
	 */
	@Override
	public void saveSelfUser(long aimAccountKey, String userMail, String nickName) {
		Select select = new Select(ContactEntry.class, "contacts2.db", "contacts");
		select.where("accountKey=?", aimAccountKey);
		select.where("contactType=?", 17);

		List<ContactEntry> entries = select.execute();
		if (entries != null) {
			Update update = new Update(ContactEntry.class, "contacts2.db", "contacts");
			for (ContactEntry contactEntry : entries) {
				long aimKey = contactEntry._id;
				update.resetUpdate();
				update.addUpdateColumn("name", nickName);
				update.where("_id=?",
						aimKey);
				update.execute();
			}
		} else {
			ContactEntry entry = new ContactEntry();
			entry.name = nickName;
			entry.accountKey = aimAccountKey;
			entry.contactType = 17;
			entry.email = userMail;
			entry.save();
		}
	}

	// ---------------------build----------------------------------------

	public static ContactEntry buildContactEntry(long accountKey,
			ContactModel contactModel) {
		// A contactType of 0 defaults to 14. The sortKey is the first character of the full
		// pinyin, so "zhangsan" gives "z", and an empty pinyin leaves sortKey unset. nameInJianpin
		// is not filled here.
		ContactEntry entry = new ContactEntry();
		entry._id = contactModel.getId();
		entry.accountKey = accountKey;
		if (contactModel.contactType == 0) {
			entry.contactType = 14;
		} else {
			entry.contactType = contactModel.contactType;
		}

		entry.serverId = contactModel.serverId;
		entry.name = contactModel.name;
		entry.email = contactModel.email;
		entry.avatarAddr = contactModel.avatarAddr;
		String namePinyin = AlimeiFramework.getInvoker().getFullPinyin(
				contactModel.name);

		if (namePinyin != null && namePinyin.length() > 0) {
			entry.sortKey = String.valueOf(namePinyin.charAt(0));
		}

		entry.nameInPinyin = namePinyin;

		entry.mobile = contactModel.mobile;
		entry.remark = contactModel.remark;
		entry.dirty = contactModel.dirty;
		return entry;
	}

	public static ContactEntry buildContactEntry(long accountKey, int folderType,
			SDKInvoker invoker, ContactItem item) {
		// Pinyin and jianpin are computed locally first and fall back to the server's values only
		// when blank. Only the server's jianpin is trimmed. Unlike the model overload, the sortKey
		// comes from the first character of the jianpin, so a server value " zs " becomes "zs" and
		// gives "z".
		ContactEntry entry = new ContactEntry();
		entry.accountKey = accountKey;
		entry.contactType = folderType;
		entry.serverId = item.getItemId();
		entry.name = item.getName();
		entry.email = item.getEmail();
		entry.avatarAddr = item.getAvatarAddr();
		String namePinyin = invoker.getFullPinyin(entry.name);
		if (namePinyin == null || namePinyin.trim().length() == 0) {
			namePinyin = item.getNameInPinyin();
		}

		String nameInJianpin = invoker.getJianpin(entry.name);
		if (nameInJianpin == null || nameInJianpin.trim().length() == 0) {
			nameInJianpin = item.getNameInJianpin();
			if (nameInJianpin != null) {
				nameInJianpin = nameInJianpin.trim();
			}
		}

		entry.nameInPinyin = namePinyin;
		entry.nameInJianpin = nameInJianpin;

		if (nameInJianpin != null && nameInJianpin.length() > 0) {
			entry.sortKey = String.valueOf(nameInJianpin.charAt(0));
		}

		entry.folderId = item.getFolderId();
		entry.mobile = item.getMobile();
		entry.remark = item.getRemark();
		return entry;
	}

	/**
	 * Copies only email and name and sets type 0; searchContacts sets searchType afterwards.
	 */
	public static SearchContactModel buildSearchContactModel(ContactEntry entry) {
		SearchContactModel model = new SearchContactModel();
		model.email = entry.email;
		model.name = entry.name;
		model.type = 0;
		return model;
	}

	/**
	 * Copies every stored contact column into a model, including the row id. Extension rows are
	 * left for the callers to attach.
	 */
	public static ContactModel buildContactModel(ContactEntry entry) {
		ContactModel model = new ContactModel();
		model.setId(entry._id);
		model.contactType = entry.contactType;
		model.serverId = entry.serverId;
		model.name = entry.name;
		model.email = entry.email;
		model.avatarAddr = entry.avatarAddr;
		model.nameInPinyin = entry.nameInPinyin;
		model.nameInJianpin = entry.nameInJianpin;
		model.folderId = entry.folderId;
		model.mobile = entry.mobile;
		model.remark = entry.remark;
		model.sortKey = entry.sortKey;
		model.dirty = entry.dirty;
		return model;
	}

	/**
	 * Copies the stored form directly, so flag is a mimetype id and name is a key string rather
	 * than API values.
	 */
	public static ContactExtendModel buildExtendModel(ContactExtendEntry entry) {
		ContactExtendModel model = new ContactExtendModel();

		model.setId(entry._id);
		model.flag = entry.flag;
		model.name = entry.name;
		model.value = entry.value;

		return model;
	}

	/**
	 * Returns null for a null input. The entries keep the server's flag and name, which
	 * replaceContactEntry with buildType true converts before saving.
	 */
	public static List<ContactExtendEntry> buildExtendList(List<ContactItemExtend> extend) {
		List<ContactExtendEntry> entryList = null;
		if (extend != null) {
			entryList = new ArrayList<ContactExtendEntry>(extend.size());
			for (ContactItemExtend item : extend) {
				ContactExtendEntry entry = new ContactExtendEntry();
				entry.flag = item.getFlag();
				entry.name = item.getName();
				entry.value = item.getValue();
				entryList.add(entry);
			}
		}
		return entryList;
	}

	/**
	 * Returns null when the model or its extension list is null. The values are copied as they
	 * are, because saveContact passes buildType false.
	 */
	public static List<ContactExtendEntry> buildExtendListByModel(ContactModel model) {
		List<ContactExtendEntry> entries = null;
		if (model != null && model.contactExtends != null) {
			entries = new ArrayList<ContactExtendEntry>(model.contactExtends.size());
			for (ContactExtendModel extend : model.contactExtends) {
				ContactExtendEntry entry = new ContactExtendEntry();
				entry.flag = extend.flag;
				entry.name = extend.name;
				entry.value = extend.value;
				entries.add(entry);
			}
		}
		return entries;
	}

	/**
	 * The same file name that every Select, Update and Delete in this class names explicitly.
	 */
	@Override
	protected String getDatabaseName() {
		return "contacts2.db";
	}

	/**
	 * Returns every call-log row as a model, or null when the ORM returns null.
	 */
	@Override
	public List<CallLogModel> queryCallLog() {
		Select select = new Select(CallLog.class, getDatabaseName(), "callLog");
		List<CallLog> entries = select.execute();
		if (entries == null) {
			return null;
		} else {
			List<CallLogModel> models = new ArrayList<CallLogModel>();
			for (CallLog entry : entries) {
				CallLogModel model = new CallLogModel(entry);
				models.add(model);
			}
			return models;
		}
	}

	/**
	 * A null call log returns -1; otherwise it returns whatever save yields.
	 */
	@Override
	public long saveCallLog(CallLog callLog) {
		return callLog != null ? callLog.save() : -1;
	}

	/**
	 * Saves all lookups inside one transaction, so either all rows are committed together or none
	 * are. A null or empty list returns false without opening a transaction.
	 */
	@Override
	public boolean insertLookUp(List<RecipientLookup> lookUps) {
		if (lookUps == null || lookUps.isEmpty()) {
			return false;
		}
		beginTransaction();
		for (RecipientLookup lookUp : lookUps) {
			lookUp.save();
		}
		setTransactionSuccessful();

		endTransaction();
		return true;
	}

	/**
	 * Searches the default account's recipient lookups, matching emails by prefix and the
	 * normalized lookup column by substring. All matches are fetched first and then cut down to
	 * limit, so with 30 matches and a limit of 10 the first 10 come back as a subList view. An
	 * empty or null query returns an empty list.
	 */
	@Override
	public List<RecipientLookup> blurredLookUpQuery(String query, int limit) {
		if (TextUtils.isEmpty(query)) {
			return new ArrayList<RecipientLookup>(0);
		}

		String account = AlimeiSdk.getAccountApi().getDefaultAccountName();

		// The email pattern is built before normalization, so email matching uses the raw text,
		// while the name pattern uses the normalized form.
		final String emailQuery = query + "%";
		query = NameNormalizer.normalize(query.toString());

		final String nameQuery = "%" + query + "%";

		Select select = new Select(RecipientLookup.class, getDatabaseName(), "recipient_lookup");

		select.where("(email like ? or lookup like ?) and account=?", emailQuery, nameQuery, account);


		List<RecipientLookup> lookupEntryLists = select.execute();
		if (lookupEntryLists == null) {
			return new ArrayList<RecipientLookup>(0);
		} else if (lookupEntryLists.size() > limit) {
			return lookupEntryLists.subList(0, limit);
		} else {
			return lookupEntryLists;
		}
	}

}
