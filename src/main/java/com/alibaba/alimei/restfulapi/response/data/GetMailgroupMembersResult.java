package com.alibaba.alimei.restfulapi.response.data;

import com.alibaba.alimei.restfulapi.data.MemberData;
import java.util.List;

/**
 * One page of the members of a mail group and their total count.
 */
public class GetMailgroupMembersResult {

    private List<MemberData> members;

    private int total;

    public List<MemberData> getMembers() {
        return members;
    }

    public void setMembers(List<MemberData> members) {
        this.members = members;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
