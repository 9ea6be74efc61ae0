package standin.mailserver;

import static standin.mailserver.MailStandInServer.domainOf;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import standin.mailserver.MailStore.Account;
import standin.mailserver.MailStore.Addr;
import standin.mailserver.MailStore.Mail;

import static standin.mailserver.MailStore.str;

/**
 * STAND-IN part of the stand-in mail server ({@link MailStandInServer}): the contact calls, computed
 * from this book and the {@link MailStore}'s accounts. Each account has personal contacts, a
 * blacklist, recent contacts (the recipients of the mails it sent) and its own card, synced as the
 * item folders "contacts", "blackcontacts", "recentcontacts" and "selfcontact" with versioned sync
 * keys; the client changes them through items/update {"contacts":[...]} (folderType 16: the
 * blacklist, action 1 add, 3 remove; else action 1 add (of an address already in the book: a
 * change of that contact), 2 change, 3 delete). The organisation of
 * a mail domain is its accounts: departments and members' details come from the data file's
 * "contactBook" section or from code, and an account in no department sits in the domain's root
 * department. Mail groups have members and admins. Search, directory, mail group, category,
 * starred and display-name paths are answered from that state.
 */
public final class ContactBook {

    static final String FOLDER_CONTACTS = "contacts", FOLDER_BLACK = "blackcontacts",
            FOLDER_RECENT = "recentcontacts", FOLDER_SELF = "selfcontact";
    static final Set<String> FOLDERS = Set.of(FOLDER_CONTACTS, FOLDER_BLACK, FOLDER_RECENT, FOLDER_SELF);
    /** folderType of the blacklist entries the client updates. */
    static final int TYPE_BLACK = 16;
    private static final int ADDED = 1, CHANGED = 2, REMOVED = 3;
    private static final int DEFAULT_WINDOW = 100;

    /** One synced entry: a personal contact, a blacklisted or a recent address. */
    static final class Entry {
        final String id;
        String name, email, mobile, remark, avatarAddr;
        JsonArray extend = new JsonArray();
        final Set<String> categoryIds = new LinkedHashSet<>();
        boolean starred, deleted;
        long addedAt, changedAt;

        Entry(String id) {
            this.id = id;
        }
    }

    /** One account's entries, with the version its sync keys count. */
    static final class Book {
        final Map<String, Entry> contacts = new LinkedHashMap<>();
        final Map<String, Entry> black = new LinkedHashMap<>();
        final Map<String, Entry> recent = new LinkedHashMap<>();
        final Set<String> seenMails = new LinkedHashSet<>();
        final Map<String, String> categories = new LinkedHashMap<>();
        String displayName, sendEmail;
        long version;
    }

    public static final class Department {
        public final String id;
        String name, parentId;

        Department(String id) {
            this.id = id;
        }
    }

    /** Directory details of an account. */
    static final class Member {
        String name, departmentId, jobTitle, mobile, workNo;
    }

    public static final class MailGroup {
        public final String email;
        String name, description = "";
        final List<String> members = new ArrayList<>();
        final List<String> admins = new ArrayList<>();
        final List<String> approvers = new ArrayList<>();

        MailGroup(String email) {
            this.email = email;
        }
    }

    private final MailStore store;
    private final Map<String, Book> books = new LinkedHashMap<>();
    private final Map<String, Department> departments = new LinkedHashMap<>();
    private final Map<String, Member> members = new LinkedHashMap<>();
    private final Map<String, MailGroup> groups = new LinkedHashMap<>();

    ContactBook(MailStore store) {
        this.store = store;
    }

    // ---------------------------------------------------------------- filling by code

    /** Adds a personal contact to the account's book and returns its id. */
    public String addContact(String account, String name, String email, String mobile) {
        synchronized (store) {
            Book book = book(account);
            Entry e = new Entry(store.newId("c"));
            e.name = name;
            e.email = email;
            e.mobile = mobile;
            e.addedAt = e.changedAt = ++book.version;
            book.contacts.put(e.id, e);
            return e.id;
        }
    }

    public Department addDepartment(String id, String name, String parentId) {
        synchronized (store) {
            Department d = departments.computeIfAbsent(id, Department::new);
            d.name = name;
            d.parentId = parentId;
            return d;
        }
    }

    /** Places an account of the store in a department with its directory details. */
    public void setMember(String email, String departmentId, String jobTitle, String mobile) {
        synchronized (store) {
            Member m = members.computeIfAbsent(key(email), k -> new Member());
            m.departmentId = departmentId;
            m.jobTitle = jobTitle;
            m.mobile = mobile;
        }
    }

    public MailGroup addMailGroup(String email, String name, List<String> memberEmails, List<String> adminEmails) {
        synchronized (store) {
            MailGroup g = groups.computeIfAbsent(key(email), MailGroup::new);
            g.name = name;
            g.members.addAll(memberEmails);
            g.admins.addAll(adminEmails);
            return g;
        }
    }

    public void addCategory(String account, String id, String name) {
        synchronized (store) {
            book(account).categories.put(id, name);
        }
    }

    /** The personal contacts of an account that are not deleted, as (name, email) pairs. */
    public List<String[]> contactsOf(String account) {
        synchronized (store) {
            List<String[]> list = new ArrayList<>();
            for (Entry e : book(account).contacts.values()) {
                if (!e.deleted) {
                    list.add(new String[]{e.name, e.email});
                }
            }
            return list;
        }
    }

    /** The mobile of the account's personal contact with this address, or null when there is none. */
    public String mobileOf(String account, String email) {
        synchronized (store) {
            for (Entry e : book(account).contacts.values()) {
                if (!e.deleted && email.equalsIgnoreCase(e.email)) {
                    return e.mobile;
                }
            }
            return null;
        }
    }

    /** The blacklisted addresses of an account. */
    public List<String> blacklistOf(String account) {
        synchronized (store) {
            List<String> list = new ArrayList<>();
            for (Entry e : book(account).black.values()) {
                if (!e.deleted) {
                    list.add(e.email);
                }
            }
            return list;
        }
    }

    /** The picture the account uploaded as its avatar (/v1/avatar), or null when it has none. */
    public byte[] avatarOf(String account) {
        synchronized (store) {
            Account a = store.findAccount(account);
            return a == null || a.avatar == null ? null : a.avatar.data;
        }
    }

    /** Reads the data file's optional "contactBook" section. */
    void load(JsonObject root) {
        if (!root.has("contactBook")) {
            return;
        }
        JsonObject section = root.getAsJsonObject("contactBook");
        for (JsonElement d : MailStore.array(section, "departments")) {
            JsonObject o = d.getAsJsonObject();
            addDepartment(str(o, "id"), str(o, "name"), str(o, "parentId"));
        }
        for (JsonElement m : MailStore.array(section, "members")) {
            JsonObject o = m.getAsJsonObject();
            setMember(str(o, "email"), str(o, "departmentId"), str(o, "jobTitle"), str(o, "mobile"));
            members.get(key(str(o, "email"))).name = str(o, "name");
        }
        for (JsonElement g : MailStore.array(section, "mailGroups")) {
            JsonObject o = g.getAsJsonObject();
            addMailGroup(str(o, "email"), str(o, "name"), strings(o, "members"), strings(o, "admins"));
        }
        if (section.has("categories")) {
            for (Map.Entry<String, JsonElement> owner : section.getAsJsonObject("categories").entrySet()) {
                for (JsonElement c : owner.getValue().getAsJsonArray()) {
                    addCategory(owner.getKey(), str(c.getAsJsonObject(), "id"), str(c.getAsJsonObject(), "name"));
                }
            }
        }
        if (section.has("contacts")) {
            for (Map.Entry<String, JsonElement> owner : section.getAsJsonObject("contacts").entrySet()) {
                for (JsonElement c : owner.getValue().getAsJsonArray()) {
                    JsonObject o = c.getAsJsonObject();
                    String id = addContact(owner.getKey(), str(o, "name"), str(o, "email"), str(o, "mobile"));
                    Entry e = book(owner.getKey()).contacts.get(id);
                    e.starred = o.has("starred") && o.get("starred").getAsBoolean();
                    e.categoryIds.addAll(strings(o, "categoryIds"));
                }
            }
        }
    }

    private static List<String> strings(JsonObject o, String name) {
        List<String> list = new ArrayList<>();
        for (JsonElement e : MailStore.array(o, name)) {
            list.add(e.getAsString());
        }
        return list;
    }

    private static String key(String email) {
        return email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
    }

    private Book book(String account) {
        return books.computeIfAbsent(key(account), k -> new Book());
    }

    // ---------------------------------------------------------------- sync

    /** One contact folder of an items/sync request. */
    JsonObject sync(Account a, JsonObject r) {
        String folderId = str(r, "folderId");
        Book book = book(a.email);
        JsonObject out = new JsonObject();
        out.addProperty("folderId", folderId);
        out.addProperty("folderType", r.has("folderType") ? r.get("folderType").getAsInt() : 0);
        JsonArray items = new JsonArray();
        out.add("items", items);
        if (FOLDER_SELF.equals(folderId)) {
            items.add(selfCard(a, book));
            out.addProperty("syncKey", String.valueOf(book.version));
            out.addProperty("more", false);
            return out;
        }
        if (FOLDER_RECENT.equals(folderId)) {
            collectRecent(a, book);
        }
        Map<String, Entry> entries = FOLDER_CONTACTS.equals(folderId) ? book.contacts
                : FOLDER_BLACK.equals(folderId) ? book.black : book.recent;
        long key;
        try {
            key = str(r, "syncKey") == null ? 0 : Long.parseLong(str(r, "syncKey").trim());
        } catch (NumberFormatException e) {
            key = -1;
        }
        boolean full = key <= 0 || key > book.version;
        int window = r.has("windowSize") && r.get("windowSize").getAsInt() > 0 ? r.get("windowSize").getAsInt()
                : DEFAULT_WINDOW;
        List<Entry> changed = new ArrayList<>();
        for (Entry e : entries.values()) {
            if (full ? !e.deleted : e.changedAt > key) {
                changed.add(e);
            }
        }
        changed.sort(Comparator.comparingLong(e -> e.changedAt));
        boolean more = changed.size() > window;
        List<Entry> page = changed.subList(0, Math.min(window, changed.size()));
        for (Entry e : page) {
            int action = e.deleted ? REMOVED : full || e.addedAt > key ? ADDED : CHANGED;
            items.add(entryJson(e, action, FOLDER_BLACK.equals(folderId) ? TYPE_BLACK : 0));
        }
        out.addProperty("syncKey", String.valueOf(more ? page.get(page.size() - 1).changedAt : book.version));
        out.addProperty("more", more);
        out.addProperty("forceFullSync", key < 0 || key > book.version);
        return out;
    }

    /** Recipients of the account's sent mails become recent contacts, each mail once. */
    private void collectRecent(Account a, Book book) {
        for (Mail m : a.mails.values()) {
            MailStore.Folder folder = a.folders.get(m.folderId);
            if (folder == null || folder.type != MailStore.TYPE_SENT || !book.seenMails.add(m.id)) {
                continue;
            }
            List<Addr> to = new ArrayList<>(m.to);
            to.addAll(m.cc);
            for (Addr addr : to) {
                Entry e = book.recent.get(key(addr.address));
                if (e == null || e.deleted) {
                    e = new Entry(key(addr.address));
                    e.email = addr.address;
                    e.addedAt = book.version + 1;
                    book.recent.put(e.id, e);
                }
                e.name = addr.alias == null || addr.alias.isEmpty() ? addr.address : addr.alias;
                e.changedAt = ++book.version;
            }
        }
    }

    private static JsonObject entryJson(Entry e, int action, int folderType) {
        JsonObject o = new JsonObject();
        o.addProperty("action", action);
        o.addProperty("itemId", e.id);
        o.addProperty("email", e.email);
        if (action == REMOVED) {
            return o;
        }
        o.addProperty("name", e.name);
        o.addProperty("mobile", e.mobile);
        o.addProperty("remark", e.remark);
        o.addProperty("avatarAddr", e.avatarAddr);
        o.addProperty("folderType", folderType);
        o.addProperty("nameInPinyin", pinyin(e.name));
        o.addProperty("nameInJianpin", jianpin(e.name));
        o.add("extend", e.extend);
        return o;
    }

    private JsonObject selfCard(Account a, Book book) {
        JsonObject o = new JsonObject();
        // the client keys its own card by the item id, as every synced item
        o.addProperty("itemId", "self-" + a.email);
        o.addProperty("email", a.email);
        o.addProperty("name", a.nickname);
        o.addProperty("defaultName", a.nickname);
        o.addProperty("mailDisplayName", book.displayName != null ? book.displayName : a.nickname);
        o.addProperty("defaultSendEmail", book.sendEmail != null ? book.sendEmail : a.email);
        JsonArray aliases = new JsonArray();
        a.aliases.forEach(aliases::add);
        o.add("aliases", aliases);
        JsonArray domains = new JsonArray();
        domains.add(domainOf(a.email));
        o.add("friendDomains", domains);
        if (a.avatar != null) {
            o.addProperty("avatarAddr", a.avatar.id);
        }
        return o;
    }

    /** The spelling the client sorts and indexes by: a Latin name in lower case, no spaces. */
    static String pinyin(String name) {
        return name == null ? "" : name.replaceAll("\\s+", "").toLowerCase(Locale.ROOT);
    }

    /** The initials of a Latin name's words. */
    static String jianpin(String name) {
        StringBuilder sb = new StringBuilder();
        if (name != null) {
            for (String word : name.trim().split("\\s+")) {
                if (!word.isEmpty()) {
                    sb.append(Character.toLowerCase(word.charAt(0)));
                }
            }
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- update

    /** items/update {"contacts":[...]}: one result per contact, in the order sent. */
    JsonObject update(Account a, JsonObject request) {
        Book book = book(a.email);
        JsonArray results = new JsonArray();
        for (JsonElement element : MailStore.array(request, "contacts")) {
            JsonObject c = element.getAsJsonObject();
            int action = c.has("action") ? c.get("action").getAsInt() : ADDED;
            int folderType = c.has("folderType") ? c.get("folderType").getAsInt() : 0;
            JsonObject result = new JsonObject();
            Entry e;
            if (folderType == TYPE_BLACK) {
                e = updateBlacklist(book, c, action);
            } else {
                e = updateContact(book, c, action);
            }
            if (e == null) {
                result.addProperty("itemId", str(c, "itemId"));
                result.addProperty("resultCode", MailStandInServer.ITEM_FAILED);
                result.addProperty("errorMsg", "no contact " + str(c, "itemId"));
            } else {
                result.addProperty("itemId", e.id);
                result.addProperty("folderType", folderType);
                result.addProperty("nameInPinyin", pinyin(e.name));
                result.addProperty("nameInJianpin", jianpin(e.name));
                result.addProperty("resultCode", 200);
            }
            results.add(result);
        }
        JsonObject data = new JsonObject();
        data.add("contacts", results);
        return data;
    }

    private Entry updateBlacklist(Book book, JsonObject c, int action) {
        String email = str(c, "email") != null ? str(c, "email") : str(c, "itemId");
        if (email == null) {
            return null;
        }
        Entry e = book.black.get(key(email));
        if (action == REMOVED) {
            if (e == null) {
                return null;
            }
            e.deleted = true;
        } else {
            if (e == null || e.deleted) {
                e = new Entry(key(email));
                e.addedAt = book.version + 1;
                book.black.put(e.id, e);
            }
            e.email = email;
            e.name = email;
        }
        e.changedAt = ++book.version;
        return e;
    }

    private Entry updateContact(Book book, JsonObject c, int action) {
        String itemId = str(c, "itemId");
        Entry e = itemId == null ? null : book.contacts.get(itemId);
        if (action == ADDED) {
            // an address already in the book is that contact (the client, too, keeps one contact
            // an address: its edit form sends a changed contact as an add when it lost the item id)
            e = null;
            for (Entry known : book.contacts.values()) {
                if (!known.deleted && key(known.email).equals(key(str(c, "email")))) {
                    e = known;
                }
            }
            if (e == null) {
                e = new Entry(store.newId("c"));
                e.addedAt = book.version + 1;
                book.contacts.put(e.id, e);
            }
        } else if (e == null || e.deleted) {
            return null;
        }
        if (action == REMOVED) {
            e.deleted = true;
        } else {
            e.name = str(c, "name");
            e.email = str(c, "email");
            e.mobile = str(c, "mobile");
            e.remark = str(c, "remark");
            e.extend = c.has("extend") && c.get("extend").isJsonArray() ? c.getAsJsonArray("extend") : new JsonArray();
        }
        e.changedAt = ++book.version;
        return e;
    }

    // ---------------------------------------------------------------- directory

    /** The accounts of the caller's domain: its organisation. */
    private List<Account> colleagues(Account a) {
        List<Account> list = new ArrayList<>();
        for (Account other : store.accounts.values()) {
            if (domainOf(other.email).equals(domainOf(a.email))) {
                list.add(other);
            }
        }
        return list;
    }

    /** The id of the domain's root department ("root" unless a department without parent is given). */
    private String rootId(Account a) {
        for (Department d : departments.values()) {
            if (d.parentId == null || d.parentId.isEmpty()) {
                return d.id;
            }
        }
        return domainOf(a.email);
    }

    private Department department(Account a, String id) {
        if (id == null || id.isEmpty() || id.equals("0") || id.equals("-1")) {
            id = rootId(a);
        }
        Department d = departments.get(id);
        if (d == null && id.equals(rootId(a))) {
            d = new Department(id);
            d.name = domainOf(a.email);
        }
        return d;
    }

    private String departmentOf(Account a, Account member) {
        Member m = members.get(key(member.email));
        return m != null && m.departmentId != null ? m.departmentId : rootId(a);
    }

    /** The member's full name from the directory, or its nickname when the directory holds none. */
    private String fullName(Account member) {
        Member m = members.get(key(member.email));
        return m != null && m.name != null ? m.name : member.nickname;
    }

    private List<Department> children(String parentId) {
        List<Department> list = new ArrayList<>();
        for (Department d : departments.values()) {
            if (parentId.equals(d.parentId)) {
                list.add(d);
            }
        }
        return list;
    }

    private List<Account> membersOf(Account a, String departmentId) {
        List<Account> list = new ArrayList<>();
        for (Account other : colleagues(a)) {
            if (departmentOf(a, other).equals(departmentId)) {
                list.add(other);
            }
        }
        return list;
    }

    private static int intOf(JsonObject o, String name, int fallback) {
        try {
            return o.has(name) ? o.get(name).getAsInt() : fallback;
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static <T> List<T> page(List<T> list, JsonObject r) {
        int offset = Math.max(0, intOf(r, "offset", 0));
        int length = intOf(r, "length", 0);
        if (length <= 0) {
            length = DEFAULT_WINDOW;
        }
        return list.subList(Math.min(offset, list.size()), Math.min(offset + length, list.size()));
    }

    private JsonObject companyContact(Account a, Account member) {
        Member m = members.get(key(member.email));
        Department d = department(a, departmentOf(a, member));
        JsonObject o = new JsonObject();
        o.addProperty("uid", member.uid);
        o.addProperty("email", member.email);
        o.addProperty("name", fullName(member));
        o.addProperty("nickName", member.nickname);
        o.addProperty("mobile", m == null ? null : m.mobile);
        o.addProperty("jobTitle", m == null ? null : m.jobTitle);
        o.addProperty("workNo", m == null ? null : m.workNo);
        o.addProperty("companyId", domainOf(a.email));
        o.addProperty("companyName", domainOf(a.email));
        o.addProperty("departmentId", d == null ? null : d.id);
        o.addProperty("departmentName", d == null ? null : d.name);
        o.addProperty("type", 0);
        return o;
    }

    private Account colleague(Account a, String email) {
        Account other = store.findAccount(email);
        return other != null && domainOf(other.email).equals(domainOf(a.email)) ? other : null;
    }

    private static boolean matches(String needle, String... values) {
        for (String v : values) {
            if (v != null && v.toLowerCase(Locale.ROOT).contains(needle)) {
                return true;
            }
        }
        return false;
    }

    /** /v3/contact/search(/org|/personal): organisation members and mail groups, and personal contacts. */
    private JsonObject search(Account a, JsonObject r, boolean org, boolean personal) {
        String needle = String.valueOf(str(r, "condition")).trim().toLowerCase(Locale.ROOT);
        JsonArray found = new JsonArray();
        if (org) {
            List<JsonObject> hits = new ArrayList<>();
            for (Account other : colleagues(a)) {
                if (!needle.isEmpty() && matches(needle, other.email, other.nickname, pinyin(other.nickname))) {
                    Department d = department(a, departmentOf(a, other));
                    JsonObject o = new JsonObject();
                    o.addProperty("email", other.email);
                    o.addProperty("name", other.nickname);
                    o.addProperty("departmentName", d == null ? null : d.name);
                    o.addProperty("type", 0);
                    hits.add(o);
                }
            }
            for (MailGroup g : groups.values()) {
                if (!needle.isEmpty() && domainOf(g.email).equals(domainOf(a.email)) && matches(needle, g.email, g.name)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("email", g.email);
                    o.addProperty("name", g.name);
                    o.addProperty("type", 1);
                    hits.add(o);
                }
            }
            for (JsonObject o : page(hits, r)) {
                found.add(o);
            }
            JsonObject data = new JsonObject();
            data.addProperty("total", hits.size());
            data.add("contactList", found);
            if (!personal) {
                return data;
            }
            data.add("newPersonalContactList", personalHits(a, needle, r));
            return data;
        }
        JsonArray hits = personalHits(a, needle, r);
        JsonObject data = new JsonObject();
        data.addProperty("total", hits.size());
        data.add("contactList", new JsonArray());
        data.add("newPersonalContactList", hits);
        return data;
    }

    private JsonArray personalHits(Account a, String needle, JsonObject r) {
        List<JsonObject> hits = new ArrayList<>();
        for (Entry e : book(a.email).contacts.values()) {
            if (!e.deleted && !needle.isEmpty() && matches(needle, e.name, e.email, e.mobile, pinyin(e.name))) {
                JsonObject o = new JsonObject();
                o.addProperty("email", e.email);
                o.addProperty("name", e.name);
                JsonArray tags = new JsonArray();
                e.categoryIds.forEach(tags::add);
                o.add("tagIdList", tags);
                hits.add(o);
            }
        }
        JsonArray out = new JsonArray();
        for (JsonObject o : page(hits, r)) {
            out.add(o);
        }
        return out;
    }

    private JsonObject departmentGroup(Account a, JsonObject r) {
        Department d = department(a, str(r, "id"));
        if (d == null) {
            throw new MailStandInServer.Failure(200, MailStandInServer.CODE_NOT_FOUND, "no department " + str(r, "id"));
        }
        JsonArray depts = new JsonArray();
        for (Department child : children(d.id)) {
            depts.add(departmentJson(child));
        }
        List<Account> all = membersOf(a, d.id);
        JsonArray people = new JsonArray();
        for (Account m : page(all, r)) {
            JsonObject o = new JsonObject();
            o.addProperty("email", m.email);
            o.addProperty("name", fullName(m));
            o.addProperty("nickName", m.nickname);
            people.add(o);
        }
        JsonObject data = new JsonObject();
        data.add("departments", depts);
        data.add("members", people);
        data.add("parent", departmentJson(d));
        data.addProperty("total", all.size());
        return data;
    }

    private static JsonObject departmentJson(Department d) {
        JsonObject o = new JsonObject();
        o.addProperty("id", d.id);
        o.addProperty("name", d.name);
        o.addProperty("parentId", d.parentId == null ? "" : d.parentId);
        return o;
    }

    // ---------------------------------------------------------------- mail groups

    /** The mail group of this address, or null. */
    MailGroup mailGroup(String email) {
        return groups.get(key(email));
    }

    private MailGroup group(Account a, String email) {
        MailGroup g = groups.get(key(email));
        if (g == null || !domainOf(g.email).equals(domainOf(a.email))) {
            throw new MailStandInServer.Failure(200, MailStandInServer.CODE_NOT_FOUND, "no mail group " + email);
        }
        return g;
    }

    private JsonObject groupItem(MailGroup g) {
        JsonObject o = new JsonObject();
        o.addProperty("email", g.email);
        o.addProperty("name", g.name);
        o.addProperty("displayName", g.name);
        o.addProperty("displayEmail", g.email);
        o.addProperty("description", g.description);
        o.addProperty("memberNumber", g.members.size());
        o.addProperty("status", "normal");
        o.addProperty("type", "static");
        return o;
    }

    /** mailgroup/org (all of the domain), myorg (those the caller is in), mymanager (those it administers). */
    private JsonObject groupList(Account a, JsonObject r, String which) {
        List<JsonObject> list = new ArrayList<>();
        for (MailGroup g : groups.values()) {
            boolean in = which.equals("org") ? domainOf(g.email).equals(domainOf(a.email))
                    : which.equals("myorg") ? contains(g.members, a.email) : contains(g.admins, a.email);
            if (in) {
                list.add(groupItem(g));
            }
        }
        JsonArray items = new JsonArray();
        page(list, r).forEach(items::add);
        JsonObject data = new JsonObject();
        data.add("dataList", items);
        data.addProperty("total", list.size());
        return data;
    }

    private static boolean contains(List<String> emails, String email) {
        for (String e : emails) {
            if (e.equalsIgnoreCase(email)) {
                return true;
            }
        }
        return false;
    }

    private String nameOf(String email) {
        Account other = store.findAccount(email);
        if (other != null) {
            return other.nickname;
        }
        MailGroup g = groups.get(key(email));
        return g != null ? g.name : email.substring(0, Math.max(0, email.indexOf('@')));
    }

    /** The members of a list as the client's contact list items. */
    private JsonObject contactList(List<String> emails, JsonObject r) {
        JsonArray items = new JsonArray();
        for (String email : page(emails, r)) {
            JsonObject o = new JsonObject();
            o.addProperty("email", email);
            o.addProperty("name", nameOf(email));
            o.addProperty("displayName", nameOf(email));
            o.addProperty("displayEmail", email);
            o.addProperty("type", groups.containsKey(key(email)) ? 1 : 0);
            items.add(o);
        }
        JsonObject data = new JsonObject();
        data.add("dataList", items);
        data.addProperty("total", emails.size());
        return data;
    }

    /** The gateway's info of the mail group with that address, or null when there is none. */
    JsonObject mailGroupInfo(String email) {
        MailGroup g = email == null ? null : groups.get(key(email));
        return g == null ? null : gatewayGroupInfo(g);
    }

    private JsonObject gatewayGroupInfo(MailGroup g) {
        JsonObject o = new JsonObject();
        o.addProperty("id", g.email);
        o.addProperty("name", g.name);
        o.addProperty("email", g.email);
        o.addProperty("status", "normal");
        o.addProperty("itemCount", g.members.size());
        JsonArray admins = new JsonArray();
        g.admins.forEach(admins::add);
        o.add("admins", admins);
        o.addProperty("type", "static");
        return o;
    }

    private JsonObject contactInfo(Account a, Account member) {
        Member m = members.get(key(member.email));
        JsonObject o = new JsonObject();
        o.addProperty("id", member.uid);
        o.addProperty("email", member.email);
        o.addProperty("name", fullName(member));
        o.addProperty("nickname", member.nickname);
        o.addProperty("jobTitle", m == null ? "" : m.jobTitle);
        o.addProperty("employeeNo", m == null ? "" : m.workNo);
        o.addProperty("status", "normal");
        o.addProperty("type", "user");
        JsonArray depts = new JsonArray();
        depts.add(departmentOf(a, member));
        o.add("departmentIds", depts);
        o.add("emailAliases", new JsonArray());
        return o;
    }

    // ---------------------------------------------------------------- routes

    /** Registers the contact paths other than items sync/update on the server. */
    void register(MailStandInServer server) {
        server.addRoute("/v3/contact/search", c -> search(c.account, c.data, true, true));
        server.addRoute("/v3/contact/search/org", c -> search(c.account, c.data, true, false));
        server.addRoute("/v3/contact/search/personal", c -> search(c.account, c.data, false, true));
        server.addRoute("/v3/contact/companycontact", c -> {
            Account member = colleague(c.account, str(c.data, "id"));
            // an address outside the organisation has no company card: an empty answer, which the
            // client reads as no company contact (ContactApiImpl.getCompanyInfoFromServer)
            return member == null ? null : companyContact(c.account, member);
        });
        server.addRoute("/v3/department/children", c -> departmentGroup(c.account, c.data));
        server.addRoute("/v3/contact/recent/clear", c -> {
            Book book = book(c.account.email);
            collectRecent(c.account, book);
            for (Entry e : book.recent.values()) {
                if (!e.deleted) {
                    e.deleted = true;
                    e.changedAt = ++book.version;
                }
            }
            return new JsonPrimitive(true);
        });
        server.addRoute("/v3/contact/displayname", c -> {
            JsonObject names = new JsonObject();
            for (JsonElement e : MailStore.array(c.data, "emails")) {
                String email = e.getAsString();
                if (store.findAccount(email) != null || groups.containsKey(key(email))) {
                    names.addProperty(email, nameOf(email));
                }
            }
            return names;
        });
        server.addRoute("/v3/contact/self/update", c -> {
            Book book = book(c.account.email);
            // the two forms of the call: {displayName, sendEmailAddr} and PersonalInfo's
            // {mailDisplayName, defaultSendEmail}
            String name = str(c.data, "displayName") != null ? str(c.data, "displayName")
                    : str(c.data, "mailDisplayName");
            String sendEmail = str(c.data, "sendEmailAddr") != null ? str(c.data, "sendEmailAddr")
                    : str(c.data, "defaultSendEmail");
            if (name != null) {
                book.displayName = name;
            }
            if (sendEmail != null) {
                book.sendEmail = sendEmail;
            }
            book.version++;
            return null;
        });
        server.addRoute("/v3/mailgroup/org", c -> groupList(c.account, c.data, "org"));
        server.addRoute("/v3/mailgroup/myorg", c -> groupList(c.account, c.data, "myorg"));
        server.addRoute("/v3/mailgroup/mymanager", c -> groupList(c.account, c.data, "mymanager"));
        server.addRoute("/v3/mailgroup/info", c -> groupItem(group(c.account, str(c.data, "email"))));
        server.addRoute("/v3/mailgroup/children", c -> {
            MailGroup g = group(c.account, str(c.data, "email"));
            JsonArray list = new JsonArray();
            for (String email : g.members) {
                JsonObject o = new JsonObject();
                o.addProperty("email", email);
                o.addProperty("displayName", nameOf(email));
                o.addProperty("mailType", groups.containsKey(key(email)) ? 1 : 0);
                list.add(o);
            }
            JsonObject data = new JsonObject();
            data.add("members", list);
            data.addProperty("total", g.members.size());
            return data;
        });
        server.addRoute("/v3/mailgroup/members", c -> contactList(group(c.account, str(c.data, "email")).members, c.data));
        server.addRoute("/v3/mailgroup/admins", c -> {
            MailGroup g = group(c.account, str(c.data, "email"));
            JsonObject data = new JsonObject();
            data.add("admins", contactList(g.admins, new JsonObject()));
            data.add("approvers", contactList(g.approvers, new JsonObject()));
            return data;
        });
        // gateway paths
        server.addRoute("/api/contact/categories", c -> {
            Book book = book(c.account.email);
            JsonArray list = new JsonArray();
            for (Map.Entry<String, String> cat : book.categories.entrySet()) {
                int count = 0;
                for (Entry e : book.contacts.values()) {
                    if (!e.deleted && e.categoryIds.contains(cat.getKey())) {
                        count++;
                    }
                }
                JsonObject o = new JsonObject();
                o.addProperty("id", cat.getKey());
                o.addProperty("name", cat.getValue());
                o.addProperty("itemCount", count);
                list.add(o);
            }
            JsonObject data = new JsonObject();
            data.add("categories", list);
            return data;
        });
        server.addRoute("/api/contact/category/contacts", c -> {
            String categoryId = str(c.data, "categoryId");
            List<Entry> all = new ArrayList<>();
            for (Entry e : book(c.account.email).contacts.values()) {
                if (!e.deleted && e.categoryIds.contains(categoryId)) {
                    all.add(e);
                }
            }
            List<Entry> page = page(all, c.data);
            JsonArray contacts = new JsonArray();
            for (Entry e : page) {
                JsonObject o = new JsonObject();
                o.addProperty("id", e.id);
                o.addProperty("email", e.email);
                String name = e.name == null ? "" : e.name;
                int space = name.indexOf(' ');
                o.addProperty("firstName", space < 0 ? name : name.substring(0, space));
                o.addProperty("middleName", "");
                o.addProperty("lastName", space < 0 ? "" : name.substring(space + 1));
                o.addProperty("displayName", name);
                JsonArray ids = new JsonArray();
                e.categoryIds.forEach(ids::add);
                o.add("categoryIds", ids);
                contacts.add(o);
            }
            JsonObject data = new JsonObject();
            data.add("contacts", contacts);
            int next = intOf(c.data, "offset", 0) + page.size();
            data.addProperty("nextCursor", String.valueOf(next));
            data.addProperty("hasMore", next < all.size());
            return data;
        });
        server.addRoute("/v1/avatar/reset", c -> {
            c.account.avatar = null;
            return new JsonPrimitive(true);
        });
        server.addRoute("/api/contact/starred", c -> {
            List<String> starred = new ArrayList<>();
            for (Entry e : book(c.account.email).contacts.values()) {
                if (!e.deleted && e.starred) {
                    starred.add(e.email);
                }
            }
            List<String> page = page(starred, c.data);
            JsonArray emails = new JsonArray();
            page.forEach(emails::add);
            JsonObject data = new JsonObject();
            data.add("emails", emails);
            int next = intOf(c.data, "offset", 0) + page.size();
            data.addProperty("nextCursor", String.valueOf(next));
            data.addProperty("hasMore", next < starred.size());
            return data;
        });
        server.addRoute("/api/contact/mine", c -> contactInfo(c.account, c.account));
        server.addRoute("/api/contact/list", c -> {
            Department d = department(c.account, str(c.data, "departmentId"));
            List<Account> all = d == null ? new ArrayList<>() : membersOf(c.account, d.id);
            JsonArray users = new JsonArray();
            for (Account m : page(all, c.data)) {
                users.add(contactInfo(c.account, m));
            }
            JsonObject data = new JsonObject();
            data.add("users", users);
            data.addProperty("total", all.size());
            return data;
        });
        server.addRoute("/api/department/root", c -> departmentJson(department(c.account, null)));
        server.addRoute("/api/department/list", c -> {
            Department d = department(c.account, str(c.data, "departmentId"));
            List<Department> all = d == null ? new ArrayList<>() : children(d.id);
            JsonArray list = new JsonArray();
            page(all, c.data).forEach(x -> list.add(departmentJson(x)));
            JsonObject data = new JsonObject();
            data.add("departments", list);
            data.addProperty("total", all.size());
            return data;
        });
        server.addRoute("/api/department/chain", c -> {
            List<JsonObject> chain = new ArrayList<>();
            Department d = department(c.account, str(c.data, "departmentId"));
            Set<String> seen = new LinkedHashSet<>();
            while (d != null && seen.add(d.id)) {
                chain.add(0, departmentJson(d));
                d = d.parentId == null || d.parentId.isEmpty() ? null : departments.get(d.parentId);
            }
            JsonArray list = new JsonArray();
            chain.forEach(list::add);
            JsonObject data = new JsonObject();
            data.add("departments", list);
            return data;
        });
        server.addRoute("/api/mailgroup/info", c -> gatewayGroupInfo(group(c.account, str(c.data, "email"))));
        server.addRoute("/api/mailgroup/batchinfo", c -> {
            JsonObject map = new JsonObject();
            for (String email : strings(c.data, "emails")) {
                MailGroup g = groups.get(key(email));
                if (g != null && domainOf(g.email).equals(domainOf(c.account.email))) {
                    map.add(email, gatewayGroupInfo(g));
                }
            }
            return map;
        });
    }
}
