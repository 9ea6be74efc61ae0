/*
 * Mutable data holder for one contact record: name and display strings, email addresses, an avatar
 * address, alias and friend-domain lists, extension entries, POP and SMTP account lists, and three
 * int settings. Every accessor has the same two-step shape. It first asks AndroidInstantRuntime
 * whether the static $ipChange hook supports the method's key string. If it does, the method
 * passes this and any argument to ipc$dispatch and returns whatever that yields; otherwise it
 * reads or writes the field directly. No accessor validates or copies its value, and no call order
 * is required.
 */
package com.alibaba.alimei.restfulapi.data.contact;

import com.alibaba.alimei.contact.model.UserSelfContactExtend;
import com.alibaba.alimei.restfulapi.data.Item;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.util.List;

/**
 * Fields start at Java defaults: null for the strings and lists and 0 for the three ints, so code
 * reading an unset record gets null lists rather than empty ones.
 */
public class UserSelfContact extends Item {
    /**
     * Static hook shared by all instances; whenever AndroidInstantRuntime.support rejects a
     * method's key, that method falls through to plain field access.
     */
    private static transient /* synthetic */ IpChange $ipChange;
    private List<String> aliases;
    private String avatarAddr;
    /**
     * Public, unlike the other fields, so code can read or assign it directly without going
     * through getDefaultName, setDefaultName or the hook check.
     */
    public String defaultName;
    private String defaultSendEmail;
    private String email;
    private List<UserSelfContactExtend> extend;
    private List<String> friendDomains;
    /**
     * Stored as a plain int with no range check, as are limitRecipientCount and
     * outsideWarningLevel; 0 is both the default and a value a setter may store, so the two cannot
     * be told apart here.
     */
    private int limitAttachMaxSize;
    private int limitRecipientCount;
    private String mailDisplayName;
    private String name;
    private int outsideWarningLevel;
    private List<PopAccounts> popAccounts;
    /**
     * Named in the singular but holds a list; its accessors are getSmtpAccount and setSmtpAccount.
     */
    private List<SmtpAccounts> smtpAccount;

    public List<String> getAliases() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1385918019")) {
            // When the hook claims this key, its result is cast to raw List with no element check,
            // so an element of the wrong type would only surface when the list is read.
            return (List) ipChange.ipc$dispatch("1385918019", new Object[]{this});
        }
        return this.aliases;
    }

    public String getAvatarAddr() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "229471490")) {
            return (String) ipChange.ipc$dispatch("229471490", new Object[]{this});
        }
        return this.avatarAddr;
    }

    public String getDefaultName() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-840054134")) {
            return (String) ipChange.ipc$dispatch("-840054134", new Object[]{this});
        }
        return this.defaultName;
    }

    public String getDefaultSendEmail() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1329008523")) {
            return (String) ipChange.ipc$dispatch("1329008523", new Object[]{this});
        }
        return this.defaultSendEmail;
    }

    public String getEmail() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-306848774")) {
            return (String) ipChange.ipc$dispatch("-306848774", new Object[]{this});
        }
        return this.email;
    }

    /**
     * Returns the UserSelfContactExtend entries exactly as setExtend stored them; nothing here
     * orders, filters or deduplicates them.
     */
    public List<UserSelfContactExtend> getExtend() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1360160729")) {
            return (List) ipChange.ipc$dispatch("1360160729", new Object[]{this});
        }
        return this.extend;
    }

    public List<String> getFriendDomains() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-770162186")) {
            return (List) ipChange.ipc$dispatch("-770162186", new Object[]{this});
        }
        return this.friendDomains;
    }

    public int getLimitAttachMaxSize() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-2097421866")) {
            // The dispatched result is cast to Integer and unboxed with intValue, so on this path
            // the hook must return a non-null Integer; a null would throw NullPointerException
            // here.
            return ((Integer) ipChange.ipc$dispatch("-2097421866", new Object[]{this})).intValue();
        }
        return this.limitAttachMaxSize;
    }

    public int getLimitRecipientCount() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-8993020")) {
            return ((Integer) ipChange.ipc$dispatch("-8993020", new Object[]{this})).intValue();
        }
        return this.limitRecipientCount;
    }

    /**
     * Kept apart from name and defaultName; no getter falls back from one to another, so an unset
     * mailDisplayName returns null even when name is set.
     */
    public String getMailDisplayName() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1603105748")) {
            return (String) ipChange.ipc$dispatch("1603105748", new Object[]{this});
        }
        return this.mailDisplayName;
    }

    public String getName() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1053551133")) {
            return (String) ipChange.ipc$dispatch("-1053551133", new Object[]{this});
        }
        return this.name;
    }

    /**
     * Returns the stored level unchanged; this class maps the int to no meaning.
     */
    public int getOutsideWarningLevel() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-478947064")) {
            return ((Integer) ipChange.ipc$dispatch("-478947064", new Object[]{this})).intValue();
        }
        return this.outsideWarningLevel;
    }

    public List<PopAccounts> getPopAccounts() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-745927972")) {
            return (List) ipChange.ipc$dispatch("-745927972", new Object[]{this});
        }
        return this.popAccounts;
    }

    public List<SmtpAccounts> getSmtpAccount() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "842037372")) {
            return (List) ipChange.ipc$dispatch("842037372", new Object[]{this});
        }
        return this.smtpAccount;
    }

    /**
     * Stores the caller's list reference itself, as do the other list setters, so changing that
     * list afterwards also changes what getAliases returns; passing null stores null.
     */
    public void setAliases(List<String> aliases) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-884267391")) {
            ipChange.ipc$dispatch("-884267391", new Object[]{this, aliases});
            // Returning right after dispatch means the field is not written when the hook handles
            // the call; without it both the hook and the assignment would run.
            return;
        }
        this.aliases = aliases;
    }

    public void setAvatarAddr(String avatarAddr) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "708765468")) {
            ipChange.ipc$dispatch("708765468", new Object[]{this, avatarAddr});
            return;
        }
        this.avatarAddr = avatarAddr;
    }

    /**
     * Writes the same public field that outside code may also assign directly.
     */
    public void setDefaultName(String defaultName) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1723141676")) {
            ipChange.ipc$dispatch("1723141676", new Object[]{this, defaultName});
            return;
        }
        this.defaultName = defaultName;
    }

    public void setDefaultSendEmail(String defaultSendEmail) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1372763827")) {
            ipChange.ipc$dispatch("1372763827", new Object[]{this, defaultSendEmail});
            return;
        }
        this.defaultSendEmail = defaultSendEmail;
    }

    /**
     * No format check: any string, including null or empty, is stored as given.
     */
    public void setEmail(String email) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1568990140")) {
            ipChange.ipc$dispatch("1568990140", new Object[]{this, email});
            return;
        }
        this.email = email;
    }

    public void setExtend(List<UserSelfContactExtend> extend) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-171900397")) {
            ipChange.ipc$dispatch("-171900397", new Object[]{this, extend});
            return;
        }
        this.extend = extend;
    }

    public void setFriendDomains(List<String> friendDomains) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "500371502")) {
            ipChange.ipc$dispatch("500371502", new Object[]{this, friendDomains});
            return;
        }
        this.friendDomains = friendDomains;
    }

    public void setLimitAttachMaxSize(int limitAttachMaxSize) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "247753100")) {
            // The int is boxed with Integer.valueOf before it goes into the dispatch array,
            // because ipc$dispatch takes an Object array.
            ipChange.ipc$dispatch("247753100", new Object[]{this, Integer.valueOf(limitAttachMaxSize)});
            return;
        }
        this.limitAttachMaxSize = limitAttachMaxSize;
    }

    public void setLimitRecipientCount(int limitRecipientCount) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "93483910")) {
            ipChange.ipc$dispatch("93483910", new Object[]{this, Integer.valueOf(limitRecipientCount)});
            return;
        }
        this.limitRecipientCount = limitRecipientCount;
    }

    public void setMailDisplayName(String mailDisplayName) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1561515998")) {
            ipChange.ipc$dispatch("-1561515998", new Object[]{this, mailDisplayName});
            return;
        }
        this.mailDisplayName = mailDisplayName;
    }

    public void setName(String name) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1406896475")) {
            ipChange.ipc$dispatch("1406896475", new Object[]{this, name});
            return;
        }
        this.name = name;
    }

    public void setOutsideWarningLevel(int outsideWarningLevel) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1590189566")) {
            ipChange.ipc$dispatch("-1590189566", new Object[]{this, Integer.valueOf(outsideWarningLevel)});
            return;
        }
        this.outsideWarningLevel = outsideWarningLevel;
    }

    public void setPopAccounts(List<PopAccounts> popAccounts) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1586378504")) {
            ipChange.ipc$dispatch("1586378504", new Object[]{this, popAccounts});
            return;
        }
        this.popAccounts = popAccounts;
    }

    public void setSmtpAccount(List<SmtpAccounts> smtpAccount) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-726303384")) {
            ipChange.ipc$dispatch("-726303384", new Object[]{this, smtpAccount});
            return;
        }
        this.smtpAccount = smtpAccount;
    }
}
