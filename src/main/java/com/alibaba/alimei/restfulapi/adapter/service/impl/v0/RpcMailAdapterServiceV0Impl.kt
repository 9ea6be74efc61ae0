/*
 * Fetches the read status list of a sent mail, choosing between a direct read-list query on the
 * account's mail service and a two-step Rx chain. The chain is used only when the account has the
 * mail quarantine feature on and the RPC string parser switch is set. It first swaps the mail id
 * for a stable id, then requests the group delivery status with it, filters the entries and
 * converts the result for the caller's callback. Both overloads follow this path and differ only
 * in the page length they request.
 */
package com.alibaba.alimei.restfulapi.adapter.service.impl.v0

import com.alibaba.alimei.restfulapi.AlimeiResfulApi
import com.alibaba.alimei.restfulapi.adapter.service.IRpcMailAdapterService
import com.alibaba.alimei.restfulapi.auth.AuthProvider
import com.alibaba.alimei.restfulapi.domain.CustomFeatureConfigHelper
import com.alibaba.alimei.restfulapi.exception.NetworkException
import com.alibaba.alimei.restfulapi.exception.ServiceException
import com.alibaba.alimei.restfulapi.response.data.MailReadItemResultV2
import com.alibaba.alimei.restfulapi.response.data.MailReadListResult
import com.alibaba.alimei.restfulapi.response.data.MailReadListResultV2
import com.alibaba.alimei.restfulapi.service.RpcCallback
import com.alibaba.alimei.restfulapi.service.RpcServiceTicket
import com.alibaba.alimei.restfulapi.service.SimpleRpcCallback
import com.alibaba.alimei.restfulapi.service.impl.BaseService
import com.alibaba.alimei.restfulapi.spi.http.EmptyServiceTicket
import com.alibaba.alimei.restfulapi.utils.ARFGrayUtils
import com.alibaba.alimei.restfulapi.utils.RpcModelConvertUtils

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.ObservableSource
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function

/**
 * Every mail service call here is made with the account name and asynchronous flag this adapter
 * was built with.
 */
class RpcMailAdapterServiceV0Impl(provider: AuthProvider, async: Boolean, accountName: String?) : BaseService(provider, async, accountName), IRpcMailAdapterService {
    /**
     * Fixed page length overload: on the Rx path it always requests 20 entries from the given
     * offset.
     */
    override fun queryMailReadList(mailId: String?, groupMail: String?, offset: Int, callback: RpcCallback<MailReadListResult>?): RpcServiceTicket {
        // Both conditions must hold to take the Rx path; otherwise the last line makes the plain
        // query and returns its ticket.
        if (CustomFeatureConfigHelper.isMailQuarantineEnable(this.accountName) && ARFGrayUtils.optRPCStringParser()) {
            Observable.create(object : ObservableOnSubscribe<String> {
                override fun subscribe(emitter: ObservableEmitter<String>) {
                    AlimeiResfulApi.getMailService(this@RpcMailAdapterServiceV0Impl.accountName, this@RpcMailAdapterServiceV0Impl.isAsynchronousService).swapStableMailId(mailId, object : SimpleRpcCallback<String>() {
                        // Falls back to the plain read list query when the stable id cannot be resolved
                        override fun onServiceException(e: ServiceException?) {
                            // Completing with no value means flatMap never runs and the observer
                            // gets no onNext, so only the fallback query below reports to the
                            // callback.
                            emitter.onComplete()
                            // The fallback passes 0 as the offset, not the offset it was given.
                            AlimeiResfulApi.getMailService(this@RpcMailAdapterServiceV0Impl.accountName, this@RpcMailAdapterServiceV0Impl.isAsynchronousService).queryMailReadList(mailId, groupMail, 0, callback)
                        }

                        public override fun onSuccess(s: String) {
                            // The stable id is the only value this stream emits, and flatMap feeds
                            // it to the delivery status request.
                            emitter.onNext(s!!)
                            emitter.onComplete()
                        }

                        public override fun onNetworkException(e: NetworkException?) {
                            emitter.onError(e!!)
                        }
                    })
                }
            }).flatMap(object : Function<String, ObservableSource<MailReadListResultV2>> {
                // Runs once for the single stable id and turns it into a one-shot stream holding
                // the delivery status page.
                override fun apply(s: String): ObservableSource<MailReadListResultV2> {
                    return Observable.create(object : ObservableOnSubscribe<MailReadListResultV2> {
                        override fun subscribe(emitter: ObservableEmitter<MailReadListResultV2>) {
                            // Each outcome of this request ends the inner stream: a page, or an
                            // error that reaches the observer's onError.
                            AlimeiResfulApi.getMailService(this@RpcMailAdapterServiceV0Impl.accountName, this@RpcMailAdapterServiceV0Impl.isAsynchronousService).viewMailGroupDeliveryStatus(s, groupMail, offset, 20, object : SimpleRpcCallback<MailReadListResultV2>() {
                                public override fun onSuccess(v: MailReadListResultV2) {
                                    emitter.onNext(v)
                                    emitter.onComplete()
                                }

                                public override fun onNetworkException(e: NetworkException?) {
                                    emitter.onError(e!!)
                                }

                                public override fun onServiceException(e: ServiceException?) {
                                    emitter.onError(e!!)
                                }
                            })
                        }
                    })
                }
            }).subscribe(object : Observer<MailReadListResultV2> {
                public override fun onError(e: Throwable) {
                    // ServiceException is passed to the callback as is, so the caller can tell a
                    // server-side refusal apart from transport trouble.
                    if (e is ServiceException) {
                        if (callback != null) {
                            callback.onServiceException(e)
                        }
                    } else if (callback != null) {
                        // Any other throwable, including a NetworkException passed on from the
                        // inner callbacks, is wrapped in a new NetworkException.
                        callback.onNetworkException(NetworkException(e))
                    }
                }

                public override fun onNext(v: MailReadListResultV2) {
                    // Stays null when the server sends no statuses, so a missing list reaches the
                    // converter as null rather than empty.
                    var tempList: ArrayList<MailReadItemResultV2>? = null
                    val statuses = v.statuses
                    if (statuses != null) {
                        tempList = ArrayList<MailReadItemResultV2>()
                        for (statuse in statuses) {
                            // Without a group mail, entries reached through a nested group are left out
                            if (!((groupMail == null || groupMail.length == 0) && !statuse!!.parentGroupEmail.isNullOrEmpty())) {
                                tempList.add(statuse)
                            }
                        }
                    }
                    // The filtered list replaces the original in place before conversion, so the
                    // converter sees only the kept entries.
                    v.statuses = tempList
                    if (callback != null) {
                        // Conversion turns the V2 result into the MailReadListResult type the
                        // callback is declared with.
                        callback.onSuccess(RpcModelConvertUtils.convertMailReadList(v))
                    }
                }

                public override fun onComplete() {
                }

                // The Disposable is not stored, so nothing here can cancel the chain once it has
                // started.
                public override fun onSubscribe(d: Disposable) {
                }
            })
            // Without schedulers the chain subscribes on the calling thread, and results arrive on
            // whatever thread the mail service callbacks use. The returned ticket is not linked to
            // the chain.
            return EmptyServiceTicket()
        }
        return AlimeiResfulApi.getMailService(this.accountName, this.isAsynchronousService).queryMailReadList(mailId, groupMail, offset, callback)
    }

    /**
     * Variable page length overload: the Rx path requests length entries, or 1000 when no group
     * mail is given.
     */
    public override fun queryMailReadList(mailId: String?, groupMail: String?, offset: Int, length: Int, callback: RpcCallback<MailReadListResult>?): RpcServiceTicket {
        // Same gate as the other overload; the two Rx paths differ only in the page length
        // requested.
        if (CustomFeatureConfigHelper.isMailQuarantineEnable(this.accountName) && ARFGrayUtils.optRPCStringParser()) {
            Observable.create(object : ObservableOnSubscribe<String> {
                override fun subscribe(emitter: ObservableEmitter<String>) {
                    AlimeiResfulApi.getMailService(this@RpcMailAdapterServiceV0Impl.accountName, this@RpcMailAdapterServiceV0Impl.isAsynchronousService).swapStableMailId(mailId, object : SimpleRpcCallback<String>() {
                        // Falls back to the plain read list query when the stable id cannot be resolved
                        override fun onServiceException(e: ServiceException?) {
                            // Ends the id stream empty, so the delivery status step is skipped and
                            // the fallback query alone answers the callback.
                            emitter.onComplete()
                            // As in the other overload, the fallback starts at offset 0 and does
                            // not use length.
                            AlimeiResfulApi.getMailService(this@RpcMailAdapterServiceV0Impl.accountName, this@RpcMailAdapterServiceV0Impl.isAsynchronousService).queryMailReadList(mailId, groupMail, 0, callback)
                        }

                        public override fun onSuccess(s: String) {
                            emitter.onNext(s!!)
                            emitter.onComplete()
                        }

                        public override fun onNetworkException(e: NetworkException?) {
                            emitter.onError(e!!)
                        }
                    })
                }
            }).flatMap(object : Function<String, ObservableSource<MailReadListResultV2>> {
                override fun apply(s: String): ObservableSource<MailReadListResultV2> {
                    return Observable.create(object : ObservableOnSubscribe<MailReadListResultV2> {
                        override fun subscribe(emitter: ObservableEmitter<MailReadListResultV2>) {
                            // Without a group mail the whole list is fetched in one page
                            AlimeiResfulApi.getMailService(this@RpcMailAdapterServiceV0Impl.accountName, this@RpcMailAdapterServiceV0Impl.isAsynchronousService).viewMailGroupDeliveryStatus(s, groupMail, offset, if (groupMail == null || groupMail.length == 0) 1000 else length, object : SimpleRpcCallback<MailReadListResultV2>() {
                                public override fun onSuccess(v: MailReadListResultV2) {
                                    emitter.onNext(v)
                                    emitter.onComplete()
                                }

                                public override fun onNetworkException(e: NetworkException?) {
                                    emitter.onError(e!!)
                                }

                                public override fun onServiceException(e: ServiceException?) {
                                    emitter.onError(e!!)
                                }
                            })
                        }
                    })
                }
            }).subscribe(object : Observer<MailReadListResultV2> {
                // Same error split as the other overload: service errors pass through, other
                // throwables reach the callback as NetworkException.
                public override fun onError(e: Throwable) {
                    if (e is ServiceException) {
                        if (callback != null) {
                            callback.onServiceException(e)
                        }
                    } else if (callback != null) {
                        callback.onNetworkException(NetworkException(e))
                    }
                }

                // Filtering and conversion match the fixed-length overload, so a change to one
                // should be copied to the other.
                public override fun onNext(v: MailReadListResultV2) {
                    var tempList: ArrayList<MailReadItemResultV2>? = null
                    val statuses = v.statuses
                    if (statuses != null) {
                        tempList = ArrayList<MailReadItemResultV2>()
                        for (statuse in statuses) {
                            // Without a group mail, entries reached through a nested group are left out
                            if (!((groupMail == null || groupMail.length == 0) && !statuse!!.parentGroupEmail.isNullOrEmpty())) {
                                tempList.add(statuse)
                            }
                        }
                    }
                    v.statuses = tempList
                    if (callback != null) {
                        callback.onSuccess(RpcModelConvertUtils.convertMailReadList(v))
                    }
                }

                public override fun onComplete() {
                }

                public override fun onSubscribe(d: Disposable) {
                }
            })
            // This ticket is returned at once, before any result; the callback alone reports the
            // outcome.
            return EmptyServiceTicket()
        }
        // On this path, length is not passed on, so the plain query uses its default page length.
        return AlimeiResfulApi.getMailService(this.accountName, this.isAsynchronousService).queryMailReadList(mailId, groupMail, offset, callback)
    }
}
