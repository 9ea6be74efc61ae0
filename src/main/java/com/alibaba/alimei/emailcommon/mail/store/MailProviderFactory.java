/*
 * Maps an account address or a server's identification text to a MailFolderNames scheme by suffix
 * or substring matching. Each match returns a new instance, and no match returns null. The two
 * static lookups share no state except the runtime hook field. Each method first asks
 * AndroidInstantRuntime whether the hook supports its id, and if so hands the call to the hook
 * instead.
 */
package com.alibaba.alimei.emailcommon.mail.store;

import android.text.TextUtils;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import mail.folder.ChineseFolderNames10;
import mail.folder.ChineseFolderNames3;
import mail.folder.ChineseFolderNames4;
import mail.folder.ChineseFolderNames7;
import mail.folder.ChineseFolderNames8;
import mail.folder.DefaultFolderNames;
import mail.folder.EnglishFolderNames2;
import mail.folder.EnglishFolderNames5;
import mail.folder.EnglishFolderNames6;
import mail.folder.JunkmailFolderNames9;
import mail.folder.MailFolderNames;

public class MailProviderFactory {
    private static transient IpChange $ipChange;

    // Picks the folder naming scheme from the account's mail domain
    public static MailFolderNames findProviderByDomain(String account) {
        if (AndroidInstantRuntime.support($ipChange, "-270070946")) {
            return (MailFolderNames) $ipChange.ipc$dispatch("-270070946", new Object[]{account});
        }
        // A null account yields null. endsWith is case-sensitive, so an address with an upper-case
        // domain finds no scheme here, unlike the keyword lookup, which lowercases first.
        if (account != null) {
            if (account.endsWith("qq.com")) {
                return new DefaultFolderNames();
            }
            if (account.endsWith("163.com")) {
                return new ChineseFolderNames4();
            }
        }
        return null;
    }

    // Picks the folder naming scheme from a keyword in the server's identification text
    public static MailFolderNames findProviderByKeyword(String serverInfo) {
        if (AndroidInstantRuntime.support($ipChange, "1884405111")) {
            return (MailFolderNames) $ipChange.ipc$dispatch("1884405111", new Object[]{serverInfo});
        } else if (serverInfo == null || TextUtils.isEmpty(serverInfo.trim())) {
            return null;
        } else {
            // Lowercasing makes every keyword check case-insensitive. The checks run in order and
            // the first hit wins, so text holding several keywords gets the scheme of the earliest
            // one.
            String temp = serverInfo.toLowerCase();
            if (temp.contains("qqmail")) {
                return new DefaultFolderNames();
            }
            if (temp.contains("gmail")) {
                return new EnglishFolderNames2();
            }
            if (temp.contains("aliyun")) {
                return new ChineseFolderNames3();
            }
            if (temp.contains("coremail")) {
                return new ChineseFolderNames4();
            }
            if (temp.contains("outlook")) {
                return new EnglishFolderNames5();
            }
            if (temp.contains("outlook")) {
                return new EnglishFolderNames6();
            }
            if (temp.contains("richinfo")) {
                return new ChineseFolderNames7();
            }
            // This is a bare three-digit substring, so any text with those digits in a row
            // matches, wherever they appear.
            if (temp.contains("263")) {
                return new ChineseFolderNames8();
            }
            if (temp.contains("aimc")) {
                return new JunkmailFolderNames9();
            }
            if (temp.contains("sina")) {
                return new ChineseFolderNames10();
            }
            return null;
        }
    }
}
