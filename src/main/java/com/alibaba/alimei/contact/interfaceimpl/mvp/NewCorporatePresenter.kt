/*
 * Loads one department of an organization a page at a time and shows it in a NewCorporateView.
 * Each load fetches the department chain, then a page of sub-departments, then, once
 * sub-departments run out, a page of contacts, all gathered into one NewCorporateModel builder.
 * parseIntent must run first to set the type and the account. onActivityCreate then resolves a
 * starting department, either the user's own department or the company root, and loads it.
 * loadDepartment starts a department from offset zero, while init asks for the next page using the
 * offsets kept in the fields. Each SDK callback is wrapped in an RxJava Observable, so a failure
 * at any step reaches view.onError.
 */
package com.alibaba.alimei.contact.interfaceimpl.mvp

import android.content.Intent
import android.text.TextUtils
import app.account.api.Callback2
import app.account.util.AccountVisitReporter
import app.account.util.MailUtils
import app.log4.Logger2
import com.alibaba.alimei.contact.model.ContactInfoResultModel
import com.alibaba.alimei.contact.model.DepartmentChainModelResult
import com.alibaba.alimei.contact.model.DepartmentInfoModel
import com.alibaba.alimei.contact.model.DepartmentInfoModelResult
import com.alibaba.alimei.contact.model.MineContactInfoModel
import com.alibaba.alimei.framework.exception.AlimeiSdkException
import io.reactivex.disposables.Disposable
import io.reactivex.Observer
import io.reactivex.ObservableEmitter
import io.reactivex.Observable
import app.account4.AlimeiSdkProxy

/**
 * 新版组织结构presenter
 */
class NewCorporatePresenter(private val view: NewCorporateView) : ContactPresenterWrapper() {
    /**
     * A value of 1 starts from the user's own department; any other value starts from the company
     * root. Only parseIntent sets it.
     */
    var type: Int = 0
        private set
    /**
     * The department last passed to requestDepartmentData, which init pages through further.
     */
    private var sourceDepartmentId: String? = null
    /**
     * The number of sub-departments already received for the current department, used as the next
     * request offset. loadDepartment resets it to zero.
     */
    private var deptOffset = 0
    /**
     * Works like deptOffset, but for contacts, and only advances after a sub-department page comes
     * back short.
     */
    private var contactOffset = 0
    /**
     * loadDepartment sets this to false and init sets it to true, and it is passed as the second
     * argument of view.showModel. The model's own flag comes from the local value computed for
     * each request.
     */
    private var hasMore: Boolean = false

    companion object {
        private const val TAG = "NewCorpoatePresenter"
        //接口单次请求人员/部门
        private const val MAX_SIZE = 20;
    }

    /**
     * api分页请求部门数据
     *
     * @param departmentId
     */
    private fun requestDepartmentData(departmentId: String) {
        val builder = NewCorporateModel.NewCorporateModelBuilder()
        builder.setCurDepartmentId(departmentId)
        sourceDepartmentId = departmentId
        // This local flag shadows the field and starts as false on each request. After both steps
        // it is true when deptOffset is below the department total or contactOffset is below the
        // contact total.
        var hasMore = false
        Observable.create<DepartmentChainModelResult> { m: ObservableEmitter<DepartmentChainModelResult> ->
            fetchDepartmentChain(departmentId, builder, m)
        }
                //整理组织结构数据
                .flatMap { deptChainModel: DepartmentChainModelResult ->
                    builder.setDeptChains(deptChainModel?.departments)
                    Observable.create<DepartmentInfoModelResult> { m: ObservableEmitter<DepartmentInfoModelResult> ->
                        AlimeiSdkProxy.getContactApi(accountName)?.obtainOrgDepartmentlist(departmentId, deptOffset, MAX_SIZE, object : Callback2<DepartmentInfoModelResult> {
                            override fun onSuccess(i: DepartmentInfoModelResult?) {
                                m?.onNext(i?:DepartmentInfoModelResult(null, 0))
                                m?.onComplete()
                            }

                            override fun onException(e: AlimeiSdkException?) {
                                m?.onError(e ?: java.lang.Exception("Unknown SDK Exception"))
                            }
                        })
                    }
                }
                //存储部门数据
                .flatMap { deptResultModel: DepartmentInfoModelResult ->
                    builder.setDepartments(deptResultModel.departments)
                    val dataCount = deptResultModel.departments?.size ?: 0
                    deptOffset += dataCount
                    //获取人员
                    hasMore = !(!hasMore && deptOffset >= deptResultModel.total)
                    Observable.create { m ->
                        if (dataCount < MAX_SIZE) {
                            AlimeiSdkProxy.getContactApi(accountName)?.obtainOrgContactList(departmentId, contactOffset, MAX_SIZE, object : Callback2<ContactInfoResultModel> {
                                override fun onSuccess(e: ContactInfoResultModel?) {
                                    builder.setUsers(e?.users)
                                    // A null result leaves the offset unchanged. With 20 users out
                                    // of a total of 30, the offset becomes 20 and the flag stays
                                    // true.
                                    contactOffset = if(null == e) contactOffset else contactOffset.plus(e?.users?.size ?: 0)
                                    hasMore = !(!hasMore && contactOffset >= (e?.total ?: 0))
                                    m?.onNext(builder)
                                    m?.onComplete()
                                }

                                override fun onException(e: AlimeiSdkException?) {
                                    m?.onError(e ?: java.lang.Exception("Unknown SDK Exception"))
                                }
                            })
                        } else {
                            m?.onNext(builder)
                            m?.onComplete()
                        }
                    }
                }
                .subscribe(object : Observer<NewCorporateModel.NewCorporateModelBuilder> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(t: NewCorporateModel.NewCorporateModelBuilder) {
                        t.setHasMore(hasMore)
                        view.showModel(t.build(), this@NewCorporatePresenter.hasMore)
                    }

                    override fun onError(e: Throwable) {
                        view.onError(e)
                    }

                    override fun onComplete() {
                    }
                })
    }

    /**
     * Starts a fresh department with all paging state cleared, so the first page of both
     * sub-departments and contacts is requested.
     */
    fun loadDepartment(departmentId: String) {
        hasMore = false
        deptOffset = 0
        contactOffset = 0
        requestDepartmentData(departmentId)
    }

    override fun parseIntent(intent: Intent?): Boolean {
        super.parseIntent(intent)
        // A missing intent or extra defaults to 1. The method returns true only for a non-empty
        // account that MailUtils accepts.
        type = intent?.getIntExtra("key_type", 1)
                ?: 1
        return !TextUtils.isEmpty(accountName) && MailUtils.isValidAccount(accountName)
    }

    override fun onActivityCreate() {
        super.onActivityCreate()
        val departmentIdObservable = if (1 == type) {
            createMineContactObservable()
        } else {
            createCompanyRootObservable()
        }
        //查询根部门id
        departmentIdObservable
                ?.subscribe({ rootId: String ->
                    //拉取根部门详情
                    requestDepartmentData(rootId)
                }, { e: Throwable ->
                    Logger2.verbose(TAG, e.message ?: "Unknown error")
                    view.onError(e)
                })
    }

    /**
     * Requests the next page of the last department without resetting the offsets. If no
     * department was requested yet, an empty id is used.
     */
    override fun init() {
        hasMore = true
        requestDepartmentData(sourceDepartmentId ?: "")
    }

    private fun fetchDepartmentChain(departmentId: String,
                                     builder: NewCorporateModel.NewCorporateModelBuilder,
                                     m: ObservableEmitter<DepartmentChainModelResult>) {
        // If getContactApi returns null, neither an item nor an error is emitted, so the chain
        // stops without calling the view.
        AlimeiSdkProxy.getContactApi(accountName)?.obtainDepartmentChain(departmentId, object : Callback2<DepartmentChainModelResult?> {
            override fun onSuccess(g: DepartmentChainModelResult?) {
                // The reported visit carries the department id and, when the chain is non-empty,
                // the name of the last chain entry.
                val map = LinkedHashMap<String, String>()
                map["type"] = "department"
                map["deptId"] = departmentId
                val departments = g?.departments
                if (null != departments && !departments.isEmpty()) {
                    map["name"] = departments[departments.size - 1].name
                }
                AccountVisitReporter.reportVisit2(accountName, "CONTACT_VISITED", map)

                builder.setDeptChains(g?.departments)
                // A null result becomes an empty chain so the later steps still run.
                m?.onNext(g ?: DepartmentChainModelResult(emptyList()))
                m?.onComplete()
            }

            override fun onException(e: AlimeiSdkException?) {
                m?.onError(e ?: java.lang.Exception("Unknown SDK Exception"))
            }
        })
    }

    private fun createCompanyRootObservable(): Observable<String> {
        return Observable.create { m: ObservableEmitter<String>? -> emitCompanyRoot(m) }

    }

    private fun emitCompanyRoot(m: ObservableEmitter<String>?) {
        AlimeiSdkProxy.getContactApi(accountName)?.obtainCompanyRootInfo(object : Callback2<DepartmentInfoModel?> {
            override fun onSuccess(h: DepartmentInfoModel?) {
                m?.run {
                    // A missing root gives an empty id, which is still passed to
                    // requestDepartmentData.
                    onNext(h?.id ?: "")
                    onComplete()
                }
            }

            override fun onException(e: AlimeiSdkException?) {
                m?.onError(e ?: java.lang.Exception("Unknown SDK Exception"))
            }

        })
    }

    private fun createMineContactObservable(): Observable<String> {
        return Observable.create { m: ObservableEmitter<String>? -> emitMineContact(m) }
    }

    private fun emitMineContact(m: ObservableEmitter<String>?) {
        AlimeiSdkProxy.getContactApi(accountName)?.obtainMineContactInfo(object : Callback2<MineContactInfoModel?> {
            override fun onSuccess(d: MineContactInfoModel?) {
                m?.run {
                    // Only the user's first department is used. A null or empty list gives an
                    // empty id.
                    onNext(d?.departmentIds?.getOrElse(0) { "" } ?: "")
                    onComplete()
                }
            }

            override fun onException(e: AlimeiSdkException?) {
                m?.onError(e ?: java.lang.Exception("Unknown SDK Exception"))
            }

        })
    }
}
