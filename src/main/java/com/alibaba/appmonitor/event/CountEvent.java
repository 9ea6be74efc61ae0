/*
 * Extends the pooled stat event with success and failure tallies, plus a count and the latest
 * message for each error code. recordSuccess and recordFailure bump a tally and widen the time
 * range, addError fills the two maps, toJsonObject adds all of this to the base JSON, and clean
 * resets everything for reuse. Each method here is synchronized on the instance, so recording and
 * serializing do not interleave.
 */
package com.alibaba.appmonitor.event;

import com.alibaba.appmonitor.pool.ReuseJSONArray;
import com.alibaba.appmonitor.pool.ReuseJSONObject;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import app.pool.PoolManager;
import app.util4.StringUtils2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CountEvent extends StatEvent {


    public int successCount = 0;

    public int failCount = 0;

    /**
     * Both maps are keyed by error code and created lazily by addError; a code can have a count
     * without a message.
     */
    public Map<String, String> errorMessages;
    public Map<String, Integer> errorCounts;

    @Override
    public synchronized JSONObject toJsonObject() {
        JSONObject jsonObject = super.toJsonObject();
        jsonObject.put("successCount", this.successCount);
        jsonObject.put("failCount", this.failCount);

        if(errorCounts != null){
            // The array and each entry object come from the pool. An entry gets errorMsg only when
            // a message was stored for its code.
            JSONArray errorArray = PoolManager.getInstance().acquire(ReuseJSONArray.class);
            Iterator<Map.Entry<String,Integer>> iterator = errorCounts.entrySet().iterator();
            Map.Entry<String,Integer> entry;
            while (iterator.hasNext()){
                JSONObject jsonNode = PoolManager.getInstance().acquire(ReuseJSONObject.class);
                entry = iterator.next();
                String errorCode = entry.getKey();
                jsonNode.put("errorCode",errorCode);
                jsonNode.put("errorCount",entry.getValue());
                if(errorMessages.containsKey(errorCode)){
                    jsonNode.put("errorMsg",errorMessages.get(errorCode));
                }
                errorArray.add(jsonNode);
            }
            jsonObject.put("errors", errorArray);
        }

        return jsonObject;
    }


    public synchronized void addError(String errorCode, String errorMessage) {
        // Empty codes are ignored. A non-empty message is cut to its first 100 characters and
        // replaces any earlier message for that code, while the count rises by one whether or not
        // a message was given.
        if(StringUtils2.isEmpty(errorCode)){
            return;
        }
        if(this.errorMessages == null){
            errorMessages = new HashMap<String,String>();
        }
        if(this.errorCounts == null){
            errorCounts = new HashMap<String,Integer>();
        }
        if(StringUtils2.isNotEmpty(errorMessage)){
            int length = errorMessage.length() <= 100 ? errorMessage.length() : 100;
            errorMessages.put(errorCode, errorMessage.substring(0, length));
        }
        if(!errorCounts.containsKey(errorCode)){
            errorCounts.put(errorCode,1);
        }else{
            errorCounts.put(errorCode,errorCounts.get(errorCode)+1);
        }
    }

    @Override
    public synchronized void clean() {
        super.clean();
        this.successCount = 0;
        this.failCount = 0;

        // The maps are cleared rather than dropped, so a reused event keeps them allocated.
        if(this.errorMessages != null){
            errorMessages.clear();
        }
        if(this.errorCounts != null){
            errorCounts.clear();
        }
    }

    public synchronized void recordFailure(Long time) {
        failCount++;
        updateTimeRange(time);
    }

    public synchronized void recordSuccess(Long time) {
        successCount++;
        updateTimeRange(time);
    }

}
