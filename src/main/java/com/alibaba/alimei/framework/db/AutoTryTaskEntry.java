package com.alibaba.alimei.framework.db;

import com.alibaba.alimei.orm.TableEntry;
import com.alibaba.alimei.orm.annotation.Table;
import com.alibaba.alimei.orm.annotation.Table.Column;

/**
 * A stored AutoTryTask of an account, kept until it succeeds or runs out of tries
 * (see AutoTryTaskDatasource). taskStatus 0: still to retry; 1: tries used up, kept.
 */
@Table(name = "AutoTryTask")
public class AutoTryTaskEntry extends TableEntry {

    @Column(name = "_id", columnOrder = 0, isPrimaryKey = true, isAutoincrement = true)
    public long id;

    @Column(name = "accountId", columnOrder = 1, index = true)
    public long accountId;

    @Column(name = "taskclsname", columnOrder = 2)
    public String taskClassName;

    @Column(name = "bizuuid", columnOrder = 3)
    public String cmmdBizUUId;

    @Column(name = "networktype", columnOrder = 4)
    public String autoTryNetwork;

    @Column(name = "failuretype", columnOrder = 5)
    public String autoTryFailureType;

    @Column(name = "referenceid", columnOrder = 6)
    public String referenceid;

    @Column(name = "_count", columnOrder = 7)
    public int tryCount;

    @Column(name = "maxtry", columnOrder = 8)
    public int maxTry;

    @Column(name = "bizcontext", columnOrder = 9)
    public String taskContext;

    @Column(name = "taskstatus", columnOrder = 10)
    public int taskStatus;
}
