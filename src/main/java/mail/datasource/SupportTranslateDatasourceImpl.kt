/*
 * Caches the translation languages each account supports in the "mail_support_translate" table.
 * saveSupportedLanguages replaces the whole set: it reads the current list through
 * getSupportedLanguages, deletes every row for the account and inserts the new languages. It then
 * reports the old set as deleted and the new set as added through notifyTranslateChanged.
 */
package mail.datasource

import app.log3.CMailLogger
import app.mail.api.DatasourceManager
import app.mail.api.LanguageApi
import app.util4.CollectionUtils2
import com.alibaba.alimei.framework.datasource.BaseDatasource
import com.alibaba.alimei.orm.query.Delete
import com.alibaba.alimei.orm.query.Select
import com.alibaba.alimei.sdk.db.mail.entry.MailSupportTranslateEntry
import com.alibaba.alimei.sdk.model.SupportLanguageModel
import com.alibaba.alimei.sdk.model.SupportTranslateGroupModel

public class SupportTranslateDatasourceImpl : BaseDatasource(), LanguageApi {
    public override fun getSupportedLanguages(accountName: String?): MutableList<SupportLanguageModel>? {
        val select = Select(
            MailSupportTranslateEntry::class.java, databaseName,
            "mail_support_translate"
        )
        select.columnAnd("account_name", accountName)
        val entries = select.execute<MailSupportTranslateEntry>()

        // A null or empty result gives a new empty list, so this method never returns null even
        // though its type allows it.
        if (CollectionUtils2.isCollectionEmpty(entries)) {
            return java.util.ArrayList<SupportLanguageModel>()
        }

        val models: MutableList<SupportLanguageModel> =
            java.util.ArrayList<SupportLanguageModel>()
        for (entry in entries!!) {
            val model = convertToModel(entry)
            if (model != null) {
                models.add(model)
            }
        }
        return models
    }

    override fun saveSupportedLanguages(
        accountName: String?,
        languages: MutableList<SupportLanguageModel>?
    ) {
        val group: SupportTranslateGroupModel = SupportTranslateGroupModel(accountName)
        // Read before the transaction so the old set can be reported as deleted. For example, old
        // [en, fr] and new [en] record two deleted models and one added.
        val oldLangs: MutableList<SupportLanguageModel>? =
            getSupportedLanguages(accountName)
        if (!CollectionUtils2.isCollectionEmpty(oldLangs)) {
            group.addDeletedModels(oldLangs)
        }

        val db = defaultSQLiteDatabase
        db.beginTransaction()
        try {
            val delete =
                Delete(
                    MailSupportTranslateEntry::class.java, databaseName,
                    "mail_support_translate"
                )
            // Removes every row of the account, so the new list fully replaces the old one rather
            // than merging with it.
            delete.columnAnd("account_name", accountName)
            delete.execute()

            if (languages != null) {
                for (langauge in languages) {
                    val entry = convertToEntry(accountName, langauge)
                    if (entry != null) {
                        // The model takes the value returned by save as its _id before it is added
                        // to the group.
                        langauge._id = entry.save()
                    }

                    // Added even when no row was built, which happens when accountName is null.
                    group.addAddedModel(langauge)
                }
            }

            db.setTransactionSuccessful()
        } catch (e: java.lang.Exception) {
            CMailLogger.logErrorThrowable("SupportTranslateDatasourceImpl", e)
        } finally {
            db.endTransaction()
        }

        if (!group.isEmpty()) {
            DatasourceManager.getInstance().notifyTranslateChanged(group)
        }
    }

    override fun getDatabaseName(): String {
        return "EmailProvider.db"
    }

    private fun convertToEntry(
        accountName: String?,
        model: SupportLanguageModel?
    ): MailSupportTranslateEntry? {
        var entry: MailSupportTranslateEntry? = null
        if (accountName != null && model != null) {
            entry = MailSupportTranslateEntry()
            entry.accountName = accountName
            entry.language = model.language
            entry.name = model.name
            // Stamps the time of this save; no time is taken from the model.
            entry.lastReqTime = System.currentTimeMillis()
        }

        return entry
    }

    private fun convertToModel(entry: MailSupportTranslateEntry?): SupportLanguageModel? {
        if (entry != null) {
            var model: SupportLanguageModel? = SupportLanguageModel(entry.language, entry.name)
            // Carries the row id and request time over, so a later save reports this model as
            // deleted with its stored id.
            model!!._id = entry.mId
            model.lastReqTime = entry.lastReqTime
            return model
        }

        return null
    }
}
