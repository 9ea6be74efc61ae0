/*
 * Plain holder for a list of email records carried in a response, with a getter, a setter and a
 * debug toString.
 */
package com.alibaba.alimei.restfulapi.response.data;

import com.alibaba.alimei.restfulapi.data.wukong.WukongEmailData;

import java.util.List;

public class GetWukongEmailResult {

    private List<WukongEmailData> emailList;

    public List<WukongEmailData> getEmailList() {
        return emailList;
    }

    public void setEmailList(List<WukongEmailData> emailList) {
        this.emailList = emailList;
    }

    @Override
    public String toString() {
        // Prints null when no list has been set.
        return "GetWukongEmailResult [ emailList=" + emailList + "]";
    }
}
