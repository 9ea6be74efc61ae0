/*
 * Keeps the locally stored S/MIME certificates of one account (account name plus alias) in step
 * with the server, and reads them back as models. saveIdentities reconciles a server identity list
 * against the "smime" rows, inserting, updating and deleting inside one transaction.
 * saveCertSetting rewrites the per-row active, sign and encrypt flags from the account setting.
 * Both write paths then call notifyCertChanged for the account, so listeners can reread through
 * getCertificates. The private converters turn list fields into JSON strings on the way in and
 * parse them back on the way out.
 */
package mail.datasource

import app.log3.CMailLogger
import app.mail.api.DatasourceManager
import app.mail.api.SmimeApi
import app.util4.GsonProvider
import com.alibaba.alimei.framework.datasource.BaseDatasource
import com.alibaba.alimei.orm.query.Delete
import com.alibaba.alimei.orm.query.Select
import com.alibaba.alimei.orm.query.Update
import com.alibaba.alimei.restfulapi.response.data.smime.AccountCertSetting
import com.alibaba.alimei.restfulapi.response.data.smime.Identity
import com.alibaba.alimei.sdk.db.mail.entry.SmimeEntry
import com.alibaba.alimei.sdk.model.SmimeCertDetailModel
import com.alibaba.alimei.sdk.model.SmimeCertGroupModel
import com.alibaba.alimei.sdk.model.SmimeCertStatus
import com.google.gson.reflect.TypeToken

class SmimeDatasourceImpl : BaseDatasource(), SmimeApi {

    /**
     * The "smime" table that every query in this class reads and writes lives in this database.
     */
    override fun getDatabaseName(): String {
        return "EmailProvider.db"
    }

    /**
     * Reconciles stored rows against the server list. For example, stored {A, B} and incoming {B,
     * C} inserts C, updates B and deletes A. A null list deletes every stored row that has an
     * identity for the account.
     */
    override fun saveIdentities(accountName: String, accountAlias: String, identities: List<Identity>?) {

        //查询DB中的证书
        var entries  = mutableMapOf<String,SmimeEntry>()
        // Starts as every stored identity, and each matching incoming identity is removed from it,
        // so whatever remains at the end is no longer on the server.
        var toBeDeleted = mutableSetOf<String>()
        val select = Select(SmimeEntry::class.java, databaseName, "smime")
        select.columnAnd("account_name", accountName)
        select.columnAnd("account_alias", accountAlias)
        val result = select.execute<SmimeEntry>()
        if (result != null) {
            for (entry  in result) {
                // Rows without an identity can never match an incoming id, so they stay out of
                // both collections and are neither updated nor deleted.
                if (entry!!.identity != null) {
                    entries.put(entry.identity!!, entry)
                    toBeDeleted.add(entry.identity!!)
                }
            }
        }

        var changed = false
        val defaultDatabase = this.defaultSQLiteDatabase
        try {
            defaultDatabase.beginTransaction()

            //更新证书
            val update = Update(SmimeEntry::class.java, databaseName, "smime")
            if (identities != null) {
                for (identity in identities) {
                    if (!entries.containsKey(identity.id)) {
                        val entry = convertToEntry(accountName, accountAlias, identity)
                        entry?.save()
                        changed = true
                    } else {
                        //更新证书
                        update.resetUpdate()
                        // Only the server-supplied columns are overwritten. List values go in as
                        // JSON text, the same encoding convertToEntry uses, so convertToModel can
                        // parse rows written either way.
                        update.addUpdateColumn("status", identity.detail?.status)
                        update.addUpdateColumn("status_desc", identity.detail?.statusDescription)
                        update.addUpdateColumn("subject", identity.detail?.subject)
                        update.addUpdateColumn("issuer", identity.detail?.issuer)
                        update.addUpdateColumn("notBefore", identity.detail?.notBefore)
                        update.addUpdateColumn("notAfter", identity.detail?.notAfter)
                        update.addUpdateColumn("intermediateSubjects",if (identity.detail?.intermediateSubjects == null) null else GsonProvider.getGson().toJson(identity.detail?.intermediateSubjects))
                        update.addUpdateColumn("domains", if (identity.detail?.domains == null) null else GsonProvider.getGson().toJson(identity.detail?.domains))
                        update.addUpdateColumn("uploadTime", identity.detail?.uploadTime)
                        update.addUpdateColumn("subjectCN", identity?.detail?.subjectCN)
                        update.addUpdateColumn("issuerCN", identity?.detail?.issuerCN)
                        update.addUpdateColumn("intermediateSubjectsCN", if (identity.detail?.intermediateSubjectsCN == null) null else GsonProvider.getGson().toJson(identity.detail?.intermediateSubjectsCN))
                        val entry = entries[identity.id]
                        if (entry != null) {
                            // The stored local flags are written back unchanged, so refreshing
                            // certificate details keeps the choices made through saveCertSetting.
                            update.addUpdateColumn("isActive", entry.isActive)
                            update.addUpdateColumn("signEnable", entry.signEnable)
                            update.addUpdateColumn("encryptEnable", entry.encryptEnable)
                        }
                        update.columnAnd("account_name", accountName)
                        update.columnAnd("account_alias", accountAlias)
                        update.columnAnd("cert_identity", identity.id)
                        // An update counts as a change only if it actually affected a row.
                        changed = update.execute() > 0 || changed

                        // Matched ids must leave the delete set, or a certificate still on the
                        // server would be removed below.
                        toBeDeleted.remove(identity.id)
                    }
                }
            }

            //删除不再存在的证书
            if (!toBeDeleted.isEmpty()) {
                val delete = Delete(SmimeEntry::class.java, databaseName, "smime")
                for (id in toBeDeleted) {
                    delete.resetDelete()
                    delete.columnAnd("account_name", accountName)
                    delete.columnAnd("account_alias", accountAlias)
                    delete.columnAnd("cert_identity", id)
                    delete.execute()
                    changed = true
                }
            }

            // Reached only if no step threw. Otherwise the transaction ends without being marked
            // successful, and the error is logged, not rethrown.
            defaultDatabase.setTransactionSuccessful()
        } catch (t: Throwable) {
            CMailLogger.logErrorThrowable("SupportTranslateDatasourceImpl", t)
        } finally {
            defaultDatabase.endTransaction()
        }


        // Listeners are told only when something was inserted, updated or deleted.
        if (changed) {
            DatasourceManager.getInstance().notifyCertChanged(SmimeCertGroupModel(accountName, accountAlias))
        }
    }

    /**
     * Clears the flags on every row of the account, then sets them only on rows whose identity
     * equals the active id. With a null setting or an empty active id, every row ends with all
     * three flags false.
     */
    override fun saveCertSetting(accountName: String, accountAlias: String, setting: AccountCertSetting?) {
        val defaultDatabase = this.defaultSQLiteDatabase
        try {
            defaultDatabase.beginTransaction()

            //变更证书状态
            var activeId :String?= null
            var active:Boolean? = false
            var signEnable:Boolean? = false
            var encryptEnable:Boolean? = false
            if (setting != null) {
                if (setting != null && setting.activeIdentityId != null && setting.activeIdentityId!!.length > 0 ) {
                    activeId = setting.activeIdentityId
                    active = true
                }
                signEnable = if (setting?.signatureEnabled == null) false else setting.signatureEnabled!!
                encryptEnable = if (setting?.encryptEnabled == null) false else setting.encryptEnabled!!
                //加密需要同时开启签名
                encryptEnable = signEnable && encryptEnable
                // After the previous line encryptEnable implies signEnable, so this line leaves
                // signEnable as it was.
                signEnable = signEnable || encryptEnable
            }

            val update = Update(SmimeEntry::class.java, databaseName, "smime")
            // First pass: resets all three flags on every certificate of the account, with no
            // identity filter.
            update.addUpdateColumn("isActive", false)
            update.addUpdateColumn("signEnable", false)
            update.addUpdateColumn("encryptEnable", false)
            update.columnAnd("account_name", accountName)
            update.columnAnd("account_alias", accountAlias)
            update.execute()

            // The second pass runs only for a non-empty active id, and active is always true here
            // because the two are set together.
            if (activeId != null && activeId.length > 0) {
                    update.resetUpdate()
                    update.addUpdateColumn("isActive", active)
                    update.addUpdateColumn("signEnable", signEnable)
                    update.addUpdateColumn("encryptEnable", encryptEnable)
                    update.columnAnd("account_name", accountName)
                    update.columnAnd("account_alias", accountAlias)
                    update.columnAnd("cert_identity", activeId)
                    update.execute()
            }

            defaultDatabase.setTransactionSuccessful()
        } catch (t: Throwable) {
            CMailLogger.logErrorThrowable("SupportTranslateDatasourceImpl", t)
        } finally {
            defaultDatabase.endTransaction()
        }

        // Sent after every call, whatever the outcome of the transaction and whether or not any
        // row changed.
        DatasourceManager.getInstance().notifyCertChanged(SmimeCertGroupModel(accountName, accountAlias))
    }

    /**
     * Returns a fresh empty list when the query yields null or no rows. Otherwise every non-null
     * row is converted.
     */
    override fun getCertificates(accountName: String, accountAlias: String): List<SmimeCertDetailModel> {
        //查询DB中的证书
        val select = Select(SmimeEntry::class.java, databaseName, "smime")
        select.columnAnd("account_name", accountName)
        select.columnAnd("account_alias", accountAlias)

        val entries = select.execute<SmimeEntry>()
        if (entries.isNullOrEmpty()) {
            return mutableListOf()
        }

        var certs = mutableListOf<SmimeCertDetailModel>()
        for (entry in entries) {
            val cert= convertToModel(entry)
            if (cert != null) {
                certs.add(cert)
            }
        }
        return certs

    }

    /**
     * Builds a new row from a server identity. A null detail leaves every detail column null, and
     * the local active, sign and encrypt flags are not set here.
     */
    private fun convertToEntry(accountName: String, accountAlias: String, identity: Identity?): SmimeEntry? {
        if (identity == null) {
            return null
        }

        val entry = SmimeEntry()
        entry.accountName = accountName
        entry.accountAlias = accountAlias
        entry.identity = identity.id
        entry?.status = identity.detail?.status
        entry?.statusDesc = identity.detail?.statusDescription
        entry?.subject = identity.detail?.subject
        entry?.issuer = identity.detail?.issuer
        entry?.notBefore = identity.detail?.notBefore
        entry?.notAfter = identity.detail?.notAfter
        // A null list is stored as a null column rather than as JSON text, and convertToModel
        // relies on that to return null.
        entry?.intermediateSubjects = if (identity.detail?.intermediateSubjects == null) null else GsonProvider.getGson().toJson(identity.detail?.intermediateSubjects)
        entry?.domains = if (identity.detail?.domains == null) null else GsonProvider.getGson().toJson(identity.detail?.domains)
        entry?.uploadTime = identity.detail?.uploadTime
        entry?.subjectCN = identity.detail?.subjectCN
        entry?.issuerCN = identity.detail?.issuerCN
        entry?.intermediateSubjectsCN = if (identity.detail?.intermediateSubjectsCN == null) null else GsonProvider.getGson().toJson(identity.detail?.intermediateSubjectsCN)

        return entry
    }

    /**
     * Mirrors convertToEntry and also copies the local active, sign and encrypt flags.
     */
    private fun convertToModel(entry: SmimeEntry?): SmimeCertDetailModel? {
        if (entry == null) {
            return null
        }

        // One element type serves all three JSON list columns, each parsed as a list of nullable
        // strings.
        val collectionType = object : TypeToken<List<String?>?>() {}.type

        val cert = SmimeCertDetailModel()
        cert.accountName = entry.accountName
        cert.accountAlias = entry.accountAlias
        cert.identity = entry.identity
        // The stored status value is mapped back to the enum through fromValue.
        cert.status = SmimeCertStatus.fromValue(entry.status)
        cert.statusDesc = entry.statusDesc
        cert.subject = entry.subject
        cert.issuer = entry.issuer
        cert.notBefore = entry.notBefore
        cert.notAfter = entry.notAfter

        cert.intermediateSubjects = if (entry.intermediateSubjects == null) null else GsonProvider.getGson().fromJson(entry.intermediateSubjects, collectionType)

        cert.domains = if (entry.domains  == null) null else GsonProvider.getGson().fromJson(entry.domains, collectionType)

        cert.uploadTime = entry.uploadTime
        cert.subjectCN = entry.subjectCN
        cert.issuerCN = entry.issuerCN
        cert.intermediateSubjectsCN = if(entry.intermediateSubjectsCN == null) null else GsonProvider.getGson().fromJson(entry.intermediateSubjectsCN, collectionType)
        cert.signEnable = entry.signEnable
        cert.encryptEnable = entry.encryptEnable
        cert.isActive = entry.isActive
        return cert
    }
}
