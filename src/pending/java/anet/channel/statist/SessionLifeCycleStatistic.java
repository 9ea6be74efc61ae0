/*
 * Accumulates per-host connection statistics: each Session attempt becomes a link whose msg
 * records elapsed times and event names, alongside counters and strategy data held in public
 * fields. commit sends the whole record as a string to the AWCN_CONNECTS event and then resets it
 * for reuse. commitOnePolicy reports a single connection policy attempt separately through
 * AppMonitor alarms and UTAdapter. Links are matched to sessions by reference, so addOneLink must
 * precede onEvent for a session's events to be recorded.
 */
package anet.channel.statist;

import anet.channel.Session;
import anet.channel.entity.ConnType;
import anet.channel.entity.EventType;
import anet.channel.strategy.IConnStrategy;
import anet.channel.util.ALog;
import anet.channel.util.UTAdapter;

import com.alibaba.mtl.appmonitor.AppMonitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SessionLifeCycleStatistic {
    private static final String TAG = "SessionRequestStatist";
    static public String NO_NET_EXCPTION = "NO_NET";
    static public String NO_STRATEGY_EXCPTION = "NO_STRATEGY";
    static public String TIMEOUT_EXCPTION = "TIMEOUT";
    static public String CONN_FAILED_EXCPTION = "CONN_FAILED";

    public String seq;
    public String host;
    public long cacheCount; // 缓存的会话数
    public long waitCount; // 等待接棒数
    public long waitAndSuccessCount; // 等待并且接棒数
    public long liveTime; // 会话本次持续时间

    public long startPolicyTime;//开始尝试建立连接时间(某一个Policy)
    public long strategyRetryTimes;//策略重试次数
    /**
     * Starts at 1 and is restored to 1 after each commitOnePolicy call.
     */
    public  long policyRetryTimes = 1;//策略某一条受策略重试次数
    public ArrayList<OneLink> links;
    public String emsg = "";
    public List<IConnStrategy> rawStrategys; // 单独处理(下载下来的策略,未排序)
    public boolean strategySuccess = false; // 记录策略下载是否成功
    public SessionLifeCycleStatistic(String host){
        links = new ArrayList<SessionLifeCycleStatistic.OneLink>();
        this.host=host;

    }

    /**
     * Every call appends a new link, even for a session already listed; getLink then returns the
     * first match.
     */
    public void addOneLink(Session session){
        OneLink link = new OneLink(session);
        link.ip = session.getIp();
        link.port = session.getPort();
        link.type = session.getConnType();
        link.msg = "START";
        link.lastEventTime = System.currentTimeMillis();
        links.add(link);
    }

    public void onEvent(Session session,EventType event){
    	//过滤数据通信事件
    	
    	if(event == EventType.PING_SEND || event == EventType.PIND_RECEIVE || event == EventType.DATA_SEND || event == EventType.DATA_RECEIVE){
    		return;
    	}
        OneLink link = getLink(session);
        // Events for sessions without a link are dropped.
        if(link != null){
        	 // Appends the milliseconds since lastEventTime and the event name; lastEventTime is
        	 // set in addOneLink. With a link added at 1000 and an event at 1250, msg becomes
        	 // "START-250-" followed by the event.
        	 link.msg += "-"+(System.currentTimeMillis()-link.lastEventTime) + "-" + event;
        }
    }

    private OneLink getLink(Session session){
        synchronized (links){
            for(int i=0;i<links.size();i++){
                if(links.get(i).session==session){
                    return links.get(i);
                }
            }
        }
        return null;
    }

    /**
     * host, startPolicyTime, policyRetryTimes and rawStrategys are kept across a reset.
     */
    private void reset(){
        seq = "";
        links.clear();
        cacheCount = 0;
        waitCount = 0;
        waitAndSuccessCount = 0;
        liveTime = 0;
        links.clear();
        emsg = "";
        strategySuccess = false;
        strategyRetryTimes = 0;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("seq").append("=").append(seq).append(",");
        sb.append("host").append("=").append(host).append(",");
        sb.append("cacheCount").append("=").append(""+ cacheCount).append(",");
        sb.append("waitCount").append("=").append(""+ waitCount).append(",");
        sb.append("waitAndSuccess").append("=").append(waitAndSuccessCount).append(",");
        sb.append("liveTime").append("=").append(liveTime).append(",");
        sb.append("emsg").append("=").append(emsg).append(",");
        sb.append("rawStrategys").append("=").append(rawStrategys).append(",");
        sb.append("strategySuccess").append("=").append(strategySuccess).append(",");
        sb.append("strategyRetryTimes").append("=").append(strategyRetryTimes).append(",");
        sb.append("links").append("=").append(links);
        return sb.toString();
    }

    public void commit(){
        try {
            if(ALog.isPrintLog(1)){
                ALog.d("", null, TAG, this);
            }
            // The record is sent as its toString text and then reset, so the same object can
            // collect the next round; an exception skips the reset.
            UTAdapter.commit("AWCN_CONNECTS", 66001 ,"1.1.2", host, strategySuccess,this.toString());
            reset();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void commitOnePolicy(String monitorPoint,String args,boolean Parallel,int errorCode){
        //操作取消，不统计;
        if(errorCode == -2613 || errorCode == -2601){
            // Both per-policy fields are cleared here too, because the early return bypasses the
            // finally block.
            startPolicyTime = 0;
            policyRetryTimes = 1;
            return;
        }
        try {
            long costTime = 0;
            // If startPolicyTime was never set, costTime is reported as 0.
            if(startPolicyTime > 0){
               costTime =  System.currentTimeMillis() - startPolicyTime;
            }
            Map<String, String> map = new HashMap<String,String>();
            map.put("costTime", String.valueOf(costTime));
            map.put("parallel", String.valueOf(Parallel));
            map.put("retryTimes", String.valueOf(policyRetryTimes));
            // Only the AWCN_CONNECT_FAIL point is reported as an alarm failure with the error
            // code. Any other point counts as success, with the retry count appended to args, so
            // args "h" after two retries gives "h2".
            if("AWCN_CONNECT_FAIL".equals(monitorPoint)){
                AppMonitor.Alarm.commitFail("networkPrefer", "policy",args, String.valueOf(errorCode),null);
            }else{
                AppMonitor.Alarm.commitSuccess("networkPrefer", "policy", args + policyRetryTimes);

            }

            UTAdapter.commit(monitorPoint, 66001, "1.1.2", args, null, map);

            if(ALog.isPrintLog(1)){
                ALog.d("commitOnePolicy"+monitorPoint+map.toString() , seq, "host", args);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            // Cleared whether or not reporting threw, so the next policy starts timing afresh.
            startPolicyTime = 0;
            policyRetryTimes = 1;
        }
    }
    /**
     * Non-static inner class holding one connection attempt; its toString supplies the entries of
     * the links list in the outer toString.
     */
    class OneLink{
        public Session session;
        public String ip;
        public int port;
        public ConnType type;
        public String msg = "";
        public long lastEventTime;
        public OneLink(Session session){
            this.session = session;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("link").append("=").append("{");
            sb.append("ip=" + ip).append(",");
            sb.append("port="+port).append(",");
            sb.append("type="+type).append(",");
            sb.append("msg="+msg).append("}");
            return sb.toString();
        }
    }
}
