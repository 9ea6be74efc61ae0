/*
 * Supplies helpers for a contact list's alphabetical index and for label lookup. labelMap is
 * filled once in the static initializer with three localized strings read from the shared context,
 * and getLabelByKey only reads it. getSectionIndexes passes each contact's sort key through
 * getIndexLetter, which reduces it to one uppercase letter or "#", then returns the distinct
 * results sorted. createFragment picks one of two fragment classes from a per-group feature flag.
 */
package app.contact.fragment;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.alibaba.alimei.contact.interfaceimpl.fragment.CorporateFragment;
import com.alibaba.alimei.contact.interfaceimpl.fragment.NewCorporateFragmnt;
import com.alibaba.alimei.contact.interfaceimpl.fragment.base.ContactBaseFragment;
import com.alibaba.alimei.contact.model.ContactModel;
import com.alibaba.alimei.restfulapi.domain.CustomFeatureConfigHelper;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Pattern;

import app.contact.res.StringResIds;
import app.account4.AlimeiSdkProxy;

public class ContactIndexUtils {
    private static transient IpChange $ipChange;
    /**
     * Filled only by the static block, which calls getString on AlimeiSdkProxy's context, so that
     * context must exist before this class is first loaded.
     */
    private static ArrayMap<String, String> labelMap;

    static {
        ArrayMap<String, String> arrayMap = new ArrayMap<>();
        labelMap = arrayMap;
        arrayMap.put("100000000", AlimeiSdkProxy.getContext().getString(StringResIds.keyLabel100000000));
        labelMap.put("100000001", AlimeiSdkProxy.getContext().getString(StringResIds.keyLabel100000001));
        labelMap.put("100000002", AlimeiSdkProxy.getContext().getString(StringResIds.keyLabel100000002));
    }

    public static String getLabelByKey(String key, String defaultValue) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1269669259")) {
            return (String) ipChange.ipc$dispatch("-1269669259", new Object[]{key, defaultValue});
        }
        // A key missing from the map and a key mapped to an empty string both fall back to
        // defaultValue.
        String result = labelMap.get(key);
        if (!TextUtils.isEmpty(result)) {
            return result;
        }
        return defaultValue;
    }

    public static String getIndexLetter(String sortKey) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "17564711")) {
            return (String) ipChange.ipc$dispatch("17564711", new Object[]{sortKey});
        } else if (sortKey == null) {
            return "#";
        } else {
            if (sortKey.trim().length() == 0) {
                return "#";
            }
            // Only the first non-blank character counts: "  smith" gives 's', which matches the
            // ASCII letter pattern and comes back as "S"; "3com" or a first character outside A to
            // Z returns "#".
            char firstChar = sortKey.trim().substring(0, 1).charAt(0);
            Pattern pattern = Pattern.compile("^[A-Za-z]+$");
            if (pattern.matcher("" + firstChar).matches()) {
                return ("" + firstChar).toUpperCase();
            }
            return "#";
        }
    }

    public static String[] getSectionIndexes(List<ContactModel> contactInfoList) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "821523535")) {
            return (String[]) ipChange.ipc$dispatch("821523535", new Object[]{contactInfoList});
        }
        // The set keeps each letter once; contacts with a null sortKey are skipped entirely rather
        // than counted under "#".
        HashSet<String> set = new HashSet<>();
        int size = 0;
        if (contactInfoList != null) {
            for (ContactModel info : contactInfoList) {
                if (info.sortKey != null) {
                    set.add(getIndexLetter(info.sortKey));
                }
            }
            size = set.size();
        }
        List<String> list = new ArrayList<>();
        for (String s : set) {
            list.add(s);
        }
        // Natural string order puts "#" before "A" through "Z" because its code point is lower, so
        // a list with "B", "#", "A" becomes "#", "A", "B". A null list yields an empty array.
        Collections.sort(list);
        return list.toArray(new String[size]);
    }

    public static ContactBaseFragment createFragment(String groupId) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1522865905")) {
            return (ContactBaseFragment) ipChange.ipc$dispatch("1522865905", new Object[]{groupId});
        } else if (CustomFeatureConfigHelper.isNewOrgContactsEnable(groupId)) {
            return new NewCorporateFragmnt();
        } else {
            return new CorporateFragment();
        }
    }
}
