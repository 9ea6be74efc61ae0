/*
 * Models one department node: an id, a name, a parent Department that forms an upward chain, and
 * an Extend block whose JSON keys are mapped with Gson's @SerializedName. isMeetingDepartment
 * combines the two levels. The outer method returns false when extend is null and otherwise asks
 * Extend, which compares departmentType with the literal resource-department. Every method in both
 * the outer and nested class first checks its class's static $ipChange through
 * AndroidInstantRuntime.support. When that returns true, it forwards to ipc$dispatch and leaves
 * the field alone.
 */
package com.alibaba.alimei.restfulapi.data.contact;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;
import com.google.gson.annotations.SerializedName;

public class Department {

    /**
     * Static and transient, so Gson's default exclusion keeps it out of the JSON; it is separate
     * from the nested Extend's own $ipChange.
     */
    private static transient IpChange $ipChange;

    private Extend extend;
    private String id;
    private String name;
    /**
     * Link to the enclosing department; the chain ends at a Department whose parent is null, and
     * toString follows it recursively.
     */
    private Department parent;

    /**
     * Static nested class, so an Extend holds no reference to a Department and Gson can build it
     * on its own.
     */
    public static class Extend {

        private static transient IpChange $ipChange;

        private static final String MEETING_TYPE = "resource-department";

        /**
         * Gson reads and writes this field under the key x-aliyun-department-contact-share instead
         * of its Java name; like the other three fields it stays a String, so order values are
         * never parsed as numbers.
         */
        @SerializedName("x-aliyun-department-contact-share")
        private String contactShare;

        @SerializedName("x-aliyun-department-order")
        private String departmentOrder;

        /**
         * Public, unlike its siblings, so it can be read or assigned without the getter and
         * setter; it is the only input to isMeetingDepartment.
         */
        @SerializedName("department-type")
        public String departmentType;

        @SerializedName("order")
        private String order;

        public String getContactShare() {
            IpChange ipChange = $ipChange;
            return AndroidInstantRuntime.support(ipChange, "474498868") ? (String) ipChange.ipc$dispatch("474498868", new Object[]{this}) : this.contactShare;
        }

        public String getDepartmentOrder() {
            IpChange ipChange = $ipChange;
            return AndroidInstantRuntime.support(ipChange, "-471573667") ? (String) ipChange.ipc$dispatch("-471573667", new Object[]{this}) : this.departmentOrder;
        }

        public String getDepartmentType() {
            IpChange ipChange = $ipChange;
            return AndroidInstantRuntime.support(ipChange, "-443051455") ? (String) ipChange.ipc$dispatch("-443051455", new Object[]{this}) : this.departmentType;
        }

        public String getOrder() {
            IpChange ipChange = $ipChange;
            return AndroidInstantRuntime.support(ipChange, "-274318833") ? (String) ipChange.ipc$dispatch("-274318833", new Object[]{this}) : this.order;
        }

        public boolean isMeetingDepartment() {
            IpChange ipChange = $ipChange;
            // Equals is called on the literal, so a null departmentType gives false instead of
            // throwing; the match is case-sensitive, so Resource-Department also gives false.
            return AndroidInstantRuntime.support(ipChange, "-319255454") ? ((Boolean) ipChange.ipc$dispatch("-319255454", new Object[]{this})).booleanValue() : "resource-department".equals(this.departmentType);
        }

        public void setContactShare(String contactShare) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "-2072523222")) {
                ipChange.ipc$dispatch("-2072523222", new Object[]{this, contactShare});
            } else {
                this.contactShare = contactShare;
            }
        }

        public void setDepartmentOrder(String departmentOrder) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "-1452068423")) {
                ipChange.ipc$dispatch("-1452068423", new Object[]{this, departmentOrder});
            } else {
                this.departmentOrder = departmentOrder;
            }
        }

        public void setDepartmentType(String departmentType) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "33200061")) {
                ipChange.ipc$dispatch("33200061", new Object[]{this, departmentType});
            } else {
                this.departmentType = departmentType;
            }
        }

        public void setOrder(String order) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "-1717548985")) {
                ipChange.ipc$dispatch("-1717548985", new Object[]{this, order});
            } else {
                this.order = order;
            }
        }
    }

    public Extend getExtend() {
        IpChange ipChange = $ipChange;
        // Returns the stored Extend itself, so changes made through it show up on this department.
        return AndroidInstantRuntime.support(ipChange, "-2135597295") ? (Extend) ipChange.ipc$dispatch("-2135597295", new Object[]{this}) : this.extend;
    }

    public String getId() {
        IpChange ipChange = $ipChange;
        return AndroidInstantRuntime.support(ipChange, "-1170249048") ? (String) ipChange.ipc$dispatch("-1170249048", new Object[]{this}) : this.id;
    }

    public String getName() {
        IpChange ipChange = $ipChange;
        return AndroidInstantRuntime.support(ipChange, "742979480") ? (String) ipChange.ipc$dispatch("742979480", new Object[]{this}) : this.name;
    }

    public Department getParent() {
        IpChange ipChange = $ipChange;
        return AndroidInstantRuntime.support(ipChange, "-149176393") ? (Department) ipChange.ipc$dispatch("-149176393", new Object[]{this}) : this.parent;
    }

    public boolean isMeetingDepartment() {
        IpChange ipChange = $ipChange;
        // The short-circuit && keeps a missing extend from throwing: a null extend gives false,
        // and otherwise the nested check decides.
        return AndroidInstantRuntime.support(ipChange, "667596778") ? ((Boolean) ipChange.ipc$dispatch("667596778", new Object[]{this})).booleanValue() : this.extend != null && this.extend.isMeetingDepartment();
    }

    public void setExtend(Extend extend) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-900975999")) {
            ipChange.ipc$dispatch("-900975999", new Object[]{this, extend});
        } else {
            this.extend = extend;
        }
    }

    public void setId(String id) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1218337334")) {
            ipChange.ipc$dispatch("1218337334", new Object[]{this, id});
        } else {
            this.id = id;
        }
    }

    public void setName(String name) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1264770630")) {
            ipChange.ipc$dispatch("1264770630", new Object[]{this, name});
        } else {
            this.name = name;
        }
    }

    public void setParent(Department parent) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1387251871")) {
            ipChange.ipc$dispatch("-1387251871", new Object[]{this, parent});
        } else {
            // The parent links must not loop back to this department, or toString would recurse
            // until StackOverflowError.
            this.parent = parent;
        }
    }

    @Override
    public String toString() {
        IpChange ipChange = $ipChange;
        // The parent is printed through its own toString, and extend is not printed; for example
        // Sales under Root gives Department [id=d2, name=Sales, parent=Department [id=d1,
        // name=Root, parent=null]].
        return AndroidInstantRuntime.support(ipChange, "68424299") ? (String) ipChange.ipc$dispatch("68424299", new Object[]{this}) : "Department [id=" + this.id + ", name=" + this.name + ", parent=" + this.parent + "]";
    }
}
