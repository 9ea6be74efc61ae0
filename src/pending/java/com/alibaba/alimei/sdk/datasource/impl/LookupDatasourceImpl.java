/*
 * Stores and searches recipient lookup rows in the recipient_lookup.db database. insert saves a
 * batch inside one transaction. blurredQuery matches input against email prefixes or a normalized
 * name fragment for the default account, then trims the results to a limit.
 */
package com.alibaba.alimei.sdk.datasource.impl;

import android.text.TextUtils;

import com.alibaba.alimei.framework.datasource.BaseDatasource;
import com.alibaba.alimei.framework.datasource.IDatasource;
import com.alibaba.alimei.orm.query.Select;
import com.alibaba.alimei.sdk.AlimeiSdk;
import com.alibaba.alimei.sdk.datasource.LookupDatasource;
import com.alibaba.alimei.sdk.db.lookup.entry.RecipientLookup;
import com.alibaba.alimei.sdk.utils.NameNormalizer;

import java.util.ArrayList;
import java.util.List;

/**
 * Lookup Datasource
 */
public class LookupDatasourceImpl extends BaseDatasource implements IDatasource, LookupDatasource {

	/**
	 * Package-private, so only classes in this package can create it.
	 */
	LookupDatasourceImpl() {
	}

	@Override
	protected String getDatabaseName() {
		return "recipient_lookup.db";
	}

	@Override
	public boolean insert(List<RecipientLookup> recipientLookupList) {
		// Null or empty input writes nothing and reports false.
		if (recipientLookupList == null || recipientLookupList.isEmpty()) {
			return false;
		}

		// If any save throws, setTransactionSuccessful is skipped while endTransaction in finally
		// still runs, so the batch is not marked successful.
		beginTransaction();
		try {
			for (RecipientLookup recipientLookup : recipientLookupList) {
				recipientLookup.save();
			}

			setTransactionSuccessful();
		} finally {
			endTransaction();
		}
		return true;
	}

	@Override
	public List<RecipientLookup> blurredQuery(String constrain, int limit) {
		if (TextUtils.isEmpty(constrain)) {
			return new ArrayList<RecipientLookup>(0);
		}

		String defaultAccountEmailAddress = AlimeiSdk.getAccountApi().getDefaultAccountName();
		String lookup = NameNormalizer.normalize(constrain.toString());

		// email prefix or normalized name match, limited to the default account
		final String SEARCH_ORDER = "(email like ? or lookup like ?) and account=?";
		Select<RecipientLookup> select = new Select<RecipientLookup>(RecipientLookup.class, getDatabaseName(),
				"recipient_lookup");
		// For input "ab" the email must start with "ab", while the lookup column may contain the
		// normalized form anywhere.
		select.where(SEARCH_ORDER,
				constrain + "%",
				"%" + lookup + "%", defaultAccountEmailAddress);
		List<RecipientLookup> recipients = select.execute();

		if (recipients == null) {
			return new ArrayList<RecipientLookup>(0);
		}

		// The limit is applied in memory after the full query, so the returned list is a view of
		// the fetched list.
		if (recipients.size() > limit) {
			recipients = recipients.subList(0, limit);
		}

		return recipients;
	}
}
