/*
 * Represents a personal contact with an email, a display name, separate first, middle and last
 * name parts, and a list of tag ids. The name and its parts are stored side by side, and no method
 * builds one from the others or checks that they agree. This class defines no toString, so
 * printing one falls back to Object.toString. Each accessor routes through the shared static
 * $ipChange via AndroidInstantRuntime.support and ipc$dispatch when that returns true.
 */
package com.alibaba.alimei.restfulapi.data.contact;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.util.List;

public class PersonalContactItem {

    private static transient IpChange $ipChange;

    /**
     * No format check is made on this value.
     */
    private String email;
    private String firstName;
    private String lastName;
    private String middleName;
    /**
     * A full name held on its own; setFirstName, setMiddleName and setLastName never update it.
     */
    private String name;
    /**
     * Tag ids kept as strings; the field stays null until set, since nothing substitutes an empty
     * list.
     */
    private List<String> tagIdList;

    public String getEmail() {
        IpChange ipChange = $ipChange;
        return AndroidInstantRuntime.support(ipChange, "-449888892") ? (String) ipChange.ipc$dispatch("-449888892", new Object[]{this}) : this.email;
    }

    public String getFirstName() {
        IpChange ipChange = $ipChange;
        return AndroidInstantRuntime.support(ipChange, "709635907") ? (String) ipChange.ipc$dispatch("709635907", new Object[]{this}) : this.firstName;
    }

    public String getLastName() {
        IpChange ipChange = $ipChange;
        return AndroidInstantRuntime.support(ipChange, "-1552263601") ? (String) ipChange.ipc$dispatch("-1552263601", new Object[]{this}) : this.lastName;
    }

    public String getMiddleName() {
        IpChange ipChange = $ipChange;
        return AndroidInstantRuntime.support(ipChange, "-635294834") ? (String) ipChange.ipc$dispatch("-635294834", new Object[]{this}) : this.middleName;
    }

    public String getName() {
        IpChange ipChange = $ipChange;
        return AndroidInstantRuntime.support(ipChange, "-1750901991") ? (String) ipChange.ipc$dispatch("-1750901991", new Object[]{this}) : this.name;
    }

    public List<String> getTagIdList() {
        IpChange ipChange = $ipChange;
        // Returns the stored list itself, so adding to the result changes this contact's tags; a
        // dispatched result is cast to a raw List without checking elements.
        return AndroidInstantRuntime.support(ipChange, "701845218") ? (List) ipChange.ipc$dispatch("701845218", new Object[]{this}) : this.tagIdList;
    }

    public void setEmail(String email) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1429713778")) {
            ipChange.ipc$dispatch("1429713778", new Object[]{this, email});
        } else {
            this.email = email;
        }
    }

    public void setFirstName(String firstName) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1441328237")) {
            ipChange.ipc$dispatch("-1441328237", new Object[]{this, firstName});
        } else {
            this.firstName = firstName;
        }
    }

    public void setLastName(String lastName) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-757859217")) {
            ipChange.ipc$dispatch("-757859217", new Object[]{this, lastName});
        } else {
            this.lastName = lastName;
        }
    }

    public void setMiddleName(String middleName) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-329186800")) {
            ipChange.ipc$dispatch("-329186800", new Object[]{this, middleName});
        } else {
            this.middleName = middleName;
        }
    }

    public void setName(String name) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1263856357")) {
            ipChange.ipc$dispatch("1263856357", new Object[]{this, name});
        } else {
            this.name = name;
        }
    }

    public void setTagIdList(List<String> tagIdList) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-428341566")) {
            ipChange.ipc$dispatch("-428341566", new Object[]{this, tagIdList});
        } else {
            // Keeps the caller's reference, and passing null leaves the tags null rather than
            // empty.
            this.tagIdList = tagIdList;
        }
    }
}
