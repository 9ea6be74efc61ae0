/*
 * Stores and reads mail settings in Android SharedPreferences, either in a per-account file named
 * from the account name plus "_mail_setting" or in one shared "Settings" file when no account is
 * given. Every method first asks AndroidInstantRuntime.support with the static $ipChange and its
 * own string id; when that holds, it hands its arguments to ipc$dispatch and returns the cast
 * result instead of running its local body. Writers use apply, so they return before the value
 * reaches disk. Three writers send a SettingGroupModel through
 * DatasourceManager.notifySettingChanged, and two of them update the MailFacade session first.
 * Most readers return fixed defaults when no preferences can be opened.
 */
package mail.datasource;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.alimei.framework.datasource.BaseDatasource;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.sdk.model.SettingGroupModel;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.io.File;

import app.log3.CMailLogger;
import app.log3.StringConcat;
import app.mail.api.DatasourceManager;
import app.mail.api.MailSettings;
import app.util4.StringUtils2;
import app.account4.MailFacade;

/**
 * Holds no instance state, so every call reopens the preferences through getPreferences. The key
 * strings are the only link between each getter and its setter, so a key renamed on one side must
 * be renamed on the other, or the reader falls back to its default.
 */
public class SettingDatasourceImpl extends BaseDatasource implements MailSettings {

    /**
     * Read at the start of every method. When AndroidInstantRuntime.support accepts it for that
     * method's id, the body after the check is skipped and ipc$dispatch supplies the result.
     */
    private static transient IpChange $ipChange;

    // Per-account settings file, or the shared "Settings" file when no account is given.
    private static SharedPreferences getPreferences(String accountName) {
        String fileName;
        Context context;
        IpChange ipChange = $ipChange;
        // The id passed here must match the one passed to ipc$dispatch on the next line, or
        // support and dispatch would refer to different entries.
        boolean isAndroidInstantRuntime = AndroidInstantRuntime.support(ipChange, "-126474962");
        if (isAndroidInstantRuntime) {
            // This method is static, so the argument array holds only accountName. The instance
            // methods below put this first, followed by their parameters in declared order.
            return (SharedPreferences)ipChange.ipc$dispatch("-126474962", new Object[]{accountName});
        } else {
            // TextUtils.isEmpty treats null and "" alike, so both select the shared "Settings"
            // file. Any other string selects its own per-account file, for example "acc1" gives
            // "acc1_mail_setting".
            if (!TextUtils.isEmpty(accountName)) {
                fileName = StringUtils2.concatStrings(accountName, "_mail_setting");
            } else {
                fileName = "Settings";
            }
            // Without a Context this returns null. Most callers test for that and pick their own
            // fallback, which is why the defaults in the readers below differ from method to
            // method.
            context = MailFacade.getContext();
            if (context != null) {
                // MODE_PRIVATE limits the file to this app. Per-account and shared settings never
                // mix, because they live under different file names.
                return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
            } else {
                return null;
            }
        }

    }

    /**
     * Both ints go into the shared file under the keys that getDndStartTime and getDndDuration
     * read. They share one editor, so a single apply commits the pair together rather than one at
     * a time.
     */
    @Override
    public boolean updateDndTime(int startTime, int duration) {
        IpChange ipChange = $ipChange;
        boolean isAndroidInstantRuntime = AndroidInstantRuntime.support(ipChange, "1652859852");
        if (isAndroidInstantRuntime) {
            return ((Boolean)ipChange.ipc$dispatch("1652859852", new Object[]{this, startTime, duration})).booleanValue();
        } else {
            SharedPreferences preferences = getPreferences(null);
            if (preferences == null) {
                // False only when no Context exists. Otherwise true is returned as soon as apply
                // has queued the write.
                return false;
            } else {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("dnd_start_time_", startTime);
                editor.putInt("dnd_duration_", duration);
                editor.apply();
                return true;
            }
        }
    }

    /**
     * Reads "auto_download_mail_detail" from the account's file, the key setAutoDownloadMailDetail writes.
     * Returns the stored value, 0 when the key was never written, or 2 when no preferences can be
     * opened. The result is logged on every call.
     */
    @Override
    public int queryAutoDownloadMailDetailStatus(String accountName) {
        IpChange ipChange = $ipChange;
        boolean isAndroidInstantRuntime = AndroidInstantRuntime.support(ipChange, "-665487506");
        if (isAndroidInstantRuntime) {
            return (int)((Integer)ipChange.ipc$dispatch("-665487506", new Object[]{this, accountName}));
        } else {
            // The initial 2 survives only on the null-preferences branch, since a readable file
            // always replaces it with the stored value or 0.
            int result = 2;
            SharedPreferences preferences = getPreferences(accountName);
            if (preferences != null) {
                result = preferences.getInt("auto_download_mail_detail", 0);
            } else {
                CMailLogger.logErrorTagged("SettingDatasourceImpl", "getAutoDownloadMailDetail fail for pref is null");
            }
            // Uses the error-level logger even on success, so the value shows up in error logs on
            // every read.
            CMailLogger.logErrorTagged("SettingDatasourceImpl", "getAutoDownloadMailDetail result: " + result);
            return result;
        }
    }

    /**
     * Stores "show_advance_setting" in the account's file; showAdvanceSetting reads it back with
     * default false.
     */
    @Override
    public void setBooleanPreference(String accountName, boolean value) {
        IpChange ipChange = $ipChange;
        boolean isAndroidInstantRuntime = AndroidInstantRuntime.support(ipChange, "167367025");
        if (isAndroidInstantRuntime) {
            ipChange.ipc$dispatch("167367025", new Object[]{this, accountName, value});
        } else {
            SharedPreferences preferences = getPreferences(accountName);
            if (preferences == null) {
                // The method returns nothing, so a missing preferences file drops the value with
                // no signal to the caller.
                return;

            }
            preferences.edit().putBoolean("show_advance_setting", value).apply();
        }
    }

    /**
     * Stores the argument under "settingDND" in the shared file. queryDNDSync reads it back,
     * defaulting to true when it was never written.
     */
    @Override
    public boolean updateDND(boolean defaultValue) {
        IpChange ipChange = $ipChange;
        boolean isAndroidInstantRuntime = AndroidInstantRuntime.support(ipChange, "1217123843");
        if (isAndroidInstantRuntime) {
            return (boolean)((Boolean)ipChange.ipc$dispatch("1217123843", new Object[]{this, defaultValue}));
        } else {
            SharedPreferences preferences = getPreferences(null);
            if (preferences == null) {
                return false;
            } else {
                preferences.edit().putBoolean("settingDND", defaultValue).apply();
                return true;
            }
        }
    }

    /**
     * Persists the flag, copies it into the MailFacade session, then notifies listeners. It
     * returns false only when no preferences exist, and in that case neither the session nor
     * listeners are touched.
     */
    @Override
    public boolean updateAvatarShowMailList(boolean value) {
        IpChange ipChange = $ipChange;
        boolean isAndroidInstantRuntime = AndroidInstantRuntime.support(ipChange, "-952609560");
        if (isAndroidInstantRuntime) {
            return (boolean)((Boolean)ipChange.ipc$dispatch("-952609560", new Object[]{this, value}));
        } else {
            SharedPreferences preferences = getPreferences(null);
            if (preferences == null) {
                return false;
            } else {
                preferences.edit().putBoolean("avatar_show_mail_list", value).apply();
                // The session copy is set before notifySettingChanged runs, so the session already
                // holds the new value when the event goes out.
                MailFacade.getSession().setAvatarShowMailList(value);
                SettingGroupModel settingGroup = new SettingGroupModel();
                // The event is a snapshot: the shown type and the attach flag are re-read through
                // their getters, while the avatar flag comes from the argument. Booleans are
                // encoded as 1 or 0. For example, value false with the attach key unset and the
                // session attach value true gives avatar 0 and attach 1.
                settingGroup.setMailShownType(getShownType());
                int attachShow = 0;
                if (isAttachShowMailList()) {
                    attachShow = 1;
                }
                settingGroup.setAttachShowMailList(attachShow);
                int avatarShow = 0;
                if (value) {
                    avatarShow = 1;
                }
                settingGroup.setAvatarShowMailList(avatarShow);
                DatasourceManager.getInstance().notifySettingChanged(settingGroup);
                return true;
            }
        }
    }

    /**
     * Reads the flag that setBooleanPreference writes, from the same per-account file. The result
     * is false both when the key is unset and when no preferences exist.
     */
    @Override
    public boolean showAdvanceSetting(String accountName) {
        IpChange ipChange = $ipChange;
        boolean isAndroidInstantRuntime = AndroidInstantRuntime.support(ipChange, "-2037670829");
        if (isAndroidInstantRuntime) {
            return (boolean)((Boolean)ipChange.ipc$dispatch("-2037670829", new Object[]{this, accountName}));
        } else {
            SharedPreferences preferences = getPreferences(accountName);
            return preferences == null ? false : preferences.getBoolean("show_advance_setting", false);
        }
    }

    /**
     * Stores the int without a range check in the shared file. queryShowBodyPictureType returns it
     * as is, or 0 when it was never written.
     */
    @Override
    public boolean updateShowBodyPictureType(int advancedSetting) {
        IpChange ipChange = $ipChange;
        boolean isAndroidInstantRuntime = AndroidInstantRuntime.support(ipChange, "1025456945");
        if (isAndroidInstantRuntime) {
            return (boolean)((Boolean)ipChange.ipc$dispatch("1025456945", new Object[]{this, advancedSetting}));
        } else {
            SharedPreferences preferences = getPreferences(null);
            if (preferences == null) {
                return false;
            } else {
                preferences.edit().putInt("show_body_picture_type", advancedSetting).apply();
                return true;
            }
        }
    }

    /**
     * Reads "mail_item_swip_action", the key updateMailItemSwipAction writes, from the given account's file.
     * Returns 65538 when the key is unset and 0 when no preferences can be opened, so the two
     * cases differ.
     */
    @Override
    public int queryMailItemSwipAction(String userIdString) {
        IpChange ipChange = $ipChange;
        boolean isAndroidInstantRuntime = AndroidInstantRuntime.support(ipChange, "-531861392");
        if (isAndroidInstantRuntime) {
            return (int)((Integer)ipChange.ipc$dispatch("-531861392", new Object[]{this, userIdString}));
        } else {
            SharedPreferences preferences = getPreferences(userIdString);
            // The account name picks the file, so each account keeps its own action value and the
            // shared file is used only for an empty name.
            return preferences == null ? 0 : preferences.getInt("mail_item_swip_action", 65538);
        }
    }

    /**
     * Reads "sender_mail" from the account's file, the key setSenderMail writes. When it is
     * unset, the account name passed in is returned as is.
     */
    @Override
    public String querySenderMail(String userIdString) {
        IpChange ipChange = $ipChange;
        boolean isAndroidInstantRuntime = AndroidInstantRuntime.support(ipChange, "-1147866106");
        if (isAndroidInstantRuntime) {
            return (String)ipChange.ipc$dispatch("-1147866106", new Object[]{this, userIdString});
        } else {
            String defValue = userIdString;
            SharedPreferences preferences = getPreferences(userIdString);
            return preferences.getString("sender_mail", defValue);
        }
    }

    /**
     * Stores a per-folder flag in the account's file under a key derived from the folder id;
     * hasIntPreference reads the same key.
     */
    @Override
    public boolean updateIntPreference(String userIdString, int value, boolean enabledString) {
        IpChange ipChange = $ipChange;
        boolean isAndroidInstantRuntime = AndroidInstantRuntime.support(ipChange, "2068172723");
        if (isAndroidInstantRuntime) {
            return (boolean)((Boolean)ipChange.ipc$dispatch("2068172723", new Object[]{this, userIdString, value, enabledString}));
        } else {
            SharedPreferences preferences = getPreferences(userIdString);
            if (preferences == null) {
                return false;
            } else {
                // The key is built by StringConcat.concat from "folder_sync_server", "-" and the
                // folder number, in the same way hasIntPreference builds it. Both sites must stay
                // in step, or flags written here are no longer found.
                String key = StringConcat.concat("folder_sync_server", "-", String.valueOf(value));
                // The boolean argument is the stored value and the int argument only shapes the
                // key, so each folder of an account has its own independent flag.
                preferences.edit().putBoolean(key, enabledString).apply();
                return true;
            }
        }
    }

    /**
     * This and getBooleanPreference both read "copy_sent_mail" from the account's file: true when
     * unset, false when no preferences exist. updateBooleanPreference writes it.
     */
    @Override
    public boolean containsPreference(String accountName) {
        IpChange ipChange = $ipChange;
        boolean isAndroidInstantRuntime = AndroidInstantRuntime.support(ipChange, "584082994");
        if (isAndroidInstantRuntime) {
            return (boolean)((Boolean)ipChange.ipc$dispatch("584082994", new Object[]{this, accountName}));
        } else {
            SharedPreferences preferences = getPreferences(accountName);
            return preferences == null ? false : preferences.getBoolean("copy_sent_mail", true);
        }
    }

    /**
     * Writes "forward_with_attachment" to the shared file. queryForwardWithAttachment reads it
     * back, defaulting to true.
     */
    @Override
    public boolean updateForwardWithAttachment(boolean value) {
        IpChange ipChange = $ipChange;
        boolean isAndroidInstantRuntime = AndroidInstantRuntime.support(ipChange, "2074494487");
        if (isAndroidInstantRuntime) {
            return (boolean)((Boolean)ipChange.ipc$dispatch("2074494487", new Object[]{this, value}));
        } else {
            SharedPreferences preferences = getPreferences(null);
            if (preferences == null) {
                return false;
            } else {
                preferences.edit().putBoolean("forward_with_attachment", value).apply();
                return true;
            }
        }
    }

    /**
     * Writes "sender_mail" to the given account's file, the key querySenderMail reads.
     */
    @Override
    public boolean setSenderMail(String userIdString, String value) {
        IpChange ipChange = $ipChange;
        boolean isAndroidInstantRuntime = AndroidInstantRuntime.support(ipChange, "-2114890852");
        if (isAndroidInstantRuntime) {
            return (boolean)((Boolean)ipChange.ipc$dispatch("-2114890852", new Object[]{this, userIdString, value}));
        } else {
            getPreferences(userIdString).edit().putString("sender_mail", value).apply();
            return true;
        }
    }

    /**
     * The caller's string itself becomes the key, stored in the shared file rather than a
     * per-account file. querySystemCalendarVisible looks up that same key with default true.
     */
    @Override
    public boolean updateSystemCalendarVisible(String userIdString, boolean value) {
        IpChange ipChange = $ipChange;
        boolean isAndroidInstantRuntime = AndroidInstantRuntime.support(ipChange, "-857348860");
        if (isAndroidInstantRuntime) {
            return (boolean)((Boolean)ipChange.ipc$dispatch("-857348860", new Object[]{this, userIdString, value}));
        } else {
            // getPreferences(null) puts every caller-named key into one file, so each distinct
            // string passed in keeps a separate flag there.
            SharedPreferences preferences = getPreferences(null);
            if (preferences == null) {
                return true;
            } else {
                preferences.edit().putBoolean(userIdString, value).apply();
                return true;
            }
        }
    }

    /**
     * Same key and defaults as containsPreference; change the two together.
     */
    @Override
    public boolean getBooleanPreference(String accountName) {
        IpChange ipChange = $ipChange;
        boolean isAndroidInstantRuntime = AndroidInstantRuntime.support(ipChange, "-607575248");
        if (isAndroidInstantRuntime) {
            return (boolean)((Boolean)ipChange.ipc$dispatch("-607575248", new Object[]{this, accountName}));
        } else {
            SharedPreferences preferences = getPreferences(accountName);
            return preferences == null ? false : preferences.getBoolean("copy_sent_mail", true);
        }
    }

    /**
     * Writes the sound flag to the shared file. queryNewMailNotificationSound reads it, defaulting
     * to true when it was never written.
     */
    @Override
    public boolean updateNewMailNotificationSound(boolean value) {
        IpChange ipChange = $ipChange;
        boolean isAndroidInstantRuntime = AndroidInstantRuntime.support(ipChange, "955833226");
        if (isAndroidInstantRuntime) {
            return (boolean)((Boolean)ipChange.ipc$dispatch("955833226", new Object[]{this, value}));
        } else {
            SharedPreferences preferences = getPreferences(null);
            if (preferences == null) {
                return true;
            } else {
                preferences.edit().putBoolean("new_mail_notification_sound", value).apply();
                return true;
            }
        }
    }

    /**
     * Returns true only when a new, valid type was stored and listeners were notified. Every other
     * path returns false and leaves both storage and listeners alone.
     */
    @Override
    public boolean setShownType(int value) {
        IpChange ipChange = $ipChange;
        boolean isAndroidInstantRuntime = AndroidInstantRuntime.support(ipChange, "-948475892");
        if (isAndroidInstantRuntime) {
            return (boolean)((Boolean)ipChange.ipc$dispatch("-948475892", new Object[]{this, value}));
        } else {
            // Only 0 and 1 pass. Any other value, such as 2 or -1, returns false before
            // preferences are opened.
            if (value != 0 && value != 1) {
                return false;
            } else if (getShownType() == value) {
                return false;
            } else {
                SharedPreferences preferences = getPreferences(null);
                if (preferences == null) {
                    return false;
                } else {
                    preferences.edit().putInt("mail_list_show_type", value).apply();
                    // This event fills only the shown type. The avatar and attach events also fill
                    // the attach flag.
                    SettingGroupModel fireModel = new SettingGroupModel();
                    fireModel.setMailShownType(value);
                    DatasourceManager.getInstance().notifySettingChanged(fireModel);
                    return true;
                }
            }
        }
    }

    /**
     * Stores the path only if it names an existing directory at call time. Null or empty paths,
     * plain files and missing paths return false and keep the previous value.
     * queryAttachmentDownloadDir later returns the stored string without checking it again.
     */
    @Override
    public boolean updateAttachmentDownloadDir(String bitMask) {
        IpChange ipChange = $ipChange;
        boolean isAndroidInstantRuntime = AndroidInstantRuntime.support(ipChange, "833894363");
        if (isAndroidInstantRuntime) {
            return (boolean)((Boolean)ipChange.ipc$dispatch("833894363", new Object[]{this, bitMask}));
        } else {
            SharedPreferences preferences = getPreferences(null);
            if (preferences != null && !TextUtils.isEmpty(bitMask)) {
                // The string is checked as given and stored unchanged, so a relative path stays
                // relative in storage.
                File file = new File(bitMask);
                if (file.exists() && file.isDirectory()) {
                    preferences.edit().putString("attachment_download_dir", bitMask).apply();
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
    }

    /**
     * Reads the duration half of the pair that updateDndTime writes, with 10 as the default when
     * the key is unset.
     */
    @Override
    public int getDndDuration() {
        IpChange ipChange = $ipChange;
        boolean isAndroidInstantRuntime = AndroidInstantRuntime.support(ipChange, "-340700609");
        if (isAndroidInstantRuntime) {
            return (int)((Integer)ipChange.ipc$dispatch("-340700609", new Object[]{this}));
        } else {
            SharedPreferences preferences = getPreferences(null);
            return preferences == null ? 22 : preferences.getInt("dnd_duration_", 10);
        }
    }

    /**
     * Reads the start half of the pair that updateDndTime writes. It returns 22 both when the key
     * is unset and when no preferences exist.
     */
    @Override
    public int getDndStartTime() {
        IpChange ipChange = $ipChange;
        boolean isAndroidInstantRuntime = AndroidInstantRuntime.support(ipChange, "-1483375826");
        if (isAndroidInstantRuntime) {
            return (int)((Integer)ipChange.ipc$dispatch("-1483375826", new Object[]{this}));
        } else {
            SharedPreferences preferences = getPreferences(null);
            return preferences == null ? 22 : preferences.getInt("dnd_start_time_", 22);
        }
    }

    /**
     * Per-account value that setMailTranslateDefaultLanguage writes. It is the empty string when
     * the key is unset or no preferences exist.
     */
    @Override
    public String getMailTranslateDefaultLanguage(String accountName) {
        IpChange ipChange = $ipChange;
        boolean isAndroidInstantRuntime = AndroidInstantRuntime.support(ipChange, "-1349562552");
        if (isAndroidInstantRuntime) {
            return (String)ipChange.ipc$dispatch("-1349562552", new Object[]{this, accountName});
        } else {
            SharedPreferences preferences = getPreferences(accountName);
            return preferences == null ? "" : preferences.getString("pref_key_mail_translate_default_language", "");
        }
    }

    /**
     * Per-account flag that setMailTranslateSwitchHintEnable writes. It is true when the key is
     * unset and also when no preferences exist.
     */
    @Override
    public boolean getMailTranslateSwitchHintEnable(String accountName) {
        IpChange ipChange = $ipChange;
        boolean isAndroidInstantRuntime = AndroidInstantRuntime.support(ipChange, "935597139");
        if (isAndroidInstantRuntime) {
            return (boolean)((Boolean)ipChange.ipc$dispatch("935597139", new Object[]{this, accountName}));
        } else {
            SharedPreferences preferences = getPreferences(accountName);
            return preferences == null ? true : preferences.getBoolean("pref_key_mail_translate_hint_enable", true);
        }
    }

    /**
     * Returns null when not dispatched, since this class keeps its data in SharedPreferences and
     * names no database of its own.
     */
    @Override
    protected String getDatabaseName() {
        IpChange ipChange = $ipChange;
        boolean isAndroidInstantRuntime = AndroidInstantRuntime.support(ipChange, "-610521962");
        if (isAndroidInstantRuntime) {
            return (String)ipChange.ipc$dispatch("-610521962", new Object[]{this});
        } else {
            return null;
        }
    }

    /**
     * Shared-file int that setReFwSubjectPrefixPosition writes. It is 0 both when the key is unset
     * and when no preferences exist.
     */
    @Override
    public int getReFwSubjectPrefixPosition() {
        IpChange ipChange = $ipChange;
        boolean isAndroidInstantRuntime = AndroidInstantRuntime.support(ipChange, "507804682");
        if (isAndroidInstantRuntime) {
            return (int)((Integer)ipChange.ipc$dispatch("507804682", new Object[]{this}));
        } else {
            SharedPreferences preferences = getPreferences(null);
            return preferences == null ? 0 : preferences.getInt("re_fw_subject_prefix_position", 0);
        }
    }

    /**
     * Current list display type, which is 0 or 1 when written through setShownType; 0 when
     * unset or unavailable.
     */
    @Override
    public int getShownType() {
        IpChange ipChange = $ipChange;
        boolean isAndroidInstantRuntime = AndroidInstantRuntime.support(ipChange, "582671170");
        if (isAndroidInstantRuntime) {
            return (int)((Integer)ipChange.ipc$dispatch("582671170", new Object[]{this}));
        } else {
            SharedPreferences preferences = getPreferences(null);
            // Values outside 0 and 1 can only appear here if another writer stored them under this
            // key, because setShownType rejects them.
            return preferences == null ? 0 : preferences.getInt("mail_list_show_type", 0);
        }
    }

    /**
     * An unset key falls back to the session's value, and updateAttachShowMailList writes both
     * together.
     */
    @Override
    public boolean isAttachShowMailList() {
        IpChange ipChange = $ipChange;
        boolean isAndroidInstantRuntime = AndroidInstantRuntime.support(ipChange, "618515271");
        if (isAndroidInstantRuntime) {
            return (boolean)((Boolean)ipChange.ipc$dispatch("618515271", new Object[]{this}));
        } else {
            SharedPreferences preferences = getPreferences(null);
            // The session default is read on every call, so a change to the session value affects
            // this result only while the key is unset.
            return preferences == null ? false : preferences.getBoolean("attach_show_mail_list", MailFacade.getSession().isAttachShowMailList());
        }
    }

    /**
     * True when unset, false when no preferences exist; updateAvatarShowMailList writes this key.
     */
    @Override
    public boolean isAvatarShowMailList() {
        IpChange ipChange = $ipChange;
        boolean isAndroidInstantRuntime = AndroidInstantRuntime.support(ipChange, "1974398387");
        if (isAndroidInstantRuntime) {
            return (boolean)((Boolean)ipChange.ipc$dispatch("1974398387", new Object[]{this}));
        } else {
            SharedPreferences preferences = getPreferences(null);
            return preferences == null ? false : preferences.getBoolean("avatar_show_mail_list", true);
        }
    }

    /**
     * An unset "fcm_on" key falls back to the session's isFcmDefaultOn, read on each call. It is
     * false when no preferences exist. updateFcmSwitch writes the key.
     */
    @Override
    public boolean isFcmSwitchOn() {
        IpChange ipChange = $ipChange;
        boolean isAndroidInstantRuntime = AndroidInstantRuntime.support(ipChange, "-1915204239");
        if (isAndroidInstantRuntime) {
            return (boolean)((Boolean)ipChange.ipc$dispatch("-1915204239", new Object[]{this}));
        } else {
            SharedPreferences preferences = getPreferences(null);
            return preferences == null ? false : preferences.getBoolean("fcm_on", MailFacade.getSession().isFcmDefaultOn());
        }
    }

    /**
     * Reads the per-folder flag that updateIntPreference writes. Folders never written count as
     * true, while missing preferences give false.
     */
    @Override
    public boolean hasIntPreference(String userIdString, int folderId) {
        IpChange ipChange = $ipChange;
        boolean isAndroidInstantRuntime = AndroidInstantRuntime.support(ipChange, "430307851");
        if (isAndroidInstantRuntime) {
            return (boolean)((Boolean)ipChange.ipc$dispatch("430307851", new Object[]{this, userIdString, folderId}));
        } else {
            SharedPreferences preferences = getPreferences(userIdString);
            return preferences == null ? false :
                    preferences.getBoolean(
                        StringConcat.concat("folder_sync_server", "-", String.valueOf(folderId)), true);
        }
    }

    /**
     * Writes "landscape_mode" to the shared file. queryLandscapeMode returns it in place of the
     * device-based default from then on.
     */
    @Override
    public boolean updateLandscapeMode(boolean value) {
        IpChange ipChange = $ipChange;
        boolean isAndroidInstantRuntime = AndroidInstantRuntime.support(ipChange, "-1924766105");
        if (isAndroidInstantRuntime) {
            return (boolean)((Boolean)ipChange.ipc$dispatch("-1924766105", new Object[]{this, value}));
        } else {
            SharedPreferences preferences = getPreferences(null);
            if (preferences == null) {
                return AlimeiResfulApi.getConfiguration().isPadOrFoldDevice();
            } else {
                preferences.edit().putBoolean("landscape_mode", value).apply();
                return true;
            }
        }
    }

    /**
     * Writes "copy_sent_mail" to the account's file, the key containsPreference and getBooleanPreference
     * read.
     */
    @Override
    public boolean updateBooleanPreference(String accountName, boolean quotePrefix) {
        IpChange ipChange = $ipChange;
        boolean isAndroidInstantRuntime = AndroidInstantRuntime.support(ipChange, "157781048");
        if (isAndroidInstantRuntime) {
            return (boolean)((Boolean)ipChange.ipc$dispatch("157781048", new Object[]{this, accountName, quotePrefix}));
        } else {
            SharedPreferences preferences = getPreferences(accountName);
            if (preferences == null) {
                return false;
            } else {
                preferences.edit().putBoolean("copy_sent_mail", quotePrefix).apply();
                return true;
            }
        }
    }

    /**
     * Writes "auto_download_mail_detail" to the account's file for queryAutoDownloadMailDetailStatus. The value is
     * logged whether or not preferences exist.
     */
    @Override
    public boolean setAutoDownloadMailDetail(String accountName, int autoDownload) {
        IpChange ipChange = $ipChange;
        boolean isAndroidInstantRuntime = AndroidInstantRuntime.support(ipChange, "-1273776648");
        if (isAndroidInstantRuntime) {
            return (boolean)((Boolean)ipChange.ipc$dispatch("-1273776648", new Object[]{this, accountName, autoDownload}));
        } else {
            SharedPreferences preferences = getPreferences(accountName);
            if (preferences == null) {
                CMailLogger.logErrorTagged("SettingDatasourceImpl", "setAutoDownloadMailDetail fail for pref is null, autoDownload: " + autoDownload);
                return false;
            } else {
                CMailLogger.logErrorTagged("SettingDatasourceImpl", "setAutoDownloadMailDetail autoDownload: " + autoDownload);
                // The value is logged before apply is queued, so a log line here does not confirm
                // that the write reached disk.
                preferences.edit().putInt("auto_download_mail_detail", autoDownload).apply();
                return true;
            }
        }
    }

    /**
     * Null when unset or unavailable; set only through updateAttachmentDownloadDir.
     */
    @Override
    public String queryAttachmentDownloadDir() {
        IpChange ipChange = $ipChange;
        boolean isAndroidInstantRuntime = AndroidInstantRuntime.support(ipChange, "-1093218410");
        if (isAndroidInstantRuntime) {
            return (String)ipChange.ipc$dispatch("-1093218410", new Object[]{this});
        } else {
            SharedPreferences preferences = getPreferences(null);
            return preferences == null ? null : preferences.getString("attachment_download_dir", null);
        }
    }

    /**
     * True both when the key is unset and when no preferences exist. updateDND is the writer of
     * this key.
     */
    @Override
    public boolean queryDNDSync() {
        IpChange ipChange = $ipChange;
        boolean isAndroidInstantRuntime = AndroidInstantRuntime.support(ipChange, "-1813075813");
        if (isAndroidInstantRuntime) {
            return (boolean)((Boolean)ipChange.ipc$dispatch("-1813075813", new Object[]{this}));
        } else {
            SharedPreferences preferences = getPreferences(null);
            return preferences == null ? true : preferences.getBoolean("settingDND", true);
        }
    }

    /**
     * True both when the key is unset and when no preferences exist, matching the default that
     * updateForwardWithAttachment overrides.
     */
    @Override
    public boolean queryForwardWithAttachment() {
        IpChange ipChange = $ipChange;
        boolean isAndroidInstantRuntime = AndroidInstantRuntime.support(ipChange, "718988258");
        if (isAndroidInstantRuntime) {
            return (boolean)((Boolean)ipChange.ipc$dispatch("718988258", new Object[]{this}));
        } else {
            SharedPreferences preferences = getPreferences(null);
            return preferences == null ? true : preferences.getBoolean("forward_with_attachment", true);
        }
    }

    /**
     * An unset key defaults to AlimeiResfulApi's isPadOrFoldDevice, evaluated on every call. It is
     * false when no preferences exist.
     */
    @Override
    public boolean queryLandscapeMode() {
        IpChange ipChange = $ipChange;
        boolean isAndroidInstantRuntime = AndroidInstantRuntime.support(ipChange, "-947730798");
        if (isAndroidInstantRuntime) {
            return (boolean)((Boolean)ipChange.ipc$dispatch("-947730798", new Object[]{this}));
        } else {
            SharedPreferences preferences = getPreferences(null);
            return preferences == null ? false : preferences.getBoolean("landscape_mode", AlimeiResfulApi.getConfiguration().isPadOrFoldDevice());
        }
    }

    /**
     * Null when the key is unset or no preferences exist. Because updateLanguage removes the key
     * for an empty value, clearing the language makes this return null again.
     */
    @Override
    public String queryLanguage() {
        IpChange ipChange = $ipChange;
        boolean isAndroidInstantRuntime = AndroidInstantRuntime.support(ipChange, "-424428166");
        if (isAndroidInstantRuntime) {
            return (String)ipChange.ipc$dispatch("-424428166", new Object[]{this});
        } else {
            SharedPreferences preferences = getPreferences(null);
            return preferences == null ? null : preferences.getString("language", null);
        }
    }

    /**
     * True both when the key is unset and when no preferences exist.
     * updateNewMailNotificationSound writes the key.
     */
    @Override
    public boolean queryNewMailNotificationSound() {
        IpChange ipChange = $ipChange;
        boolean isAndroidInstantRuntime = AndroidInstantRuntime.support(ipChange, "836002037");
        if (isAndroidInstantRuntime) {
            return (boolean)((Boolean)ipChange.ipc$dispatch("836002037", new Object[]{this}));
        } else {
            SharedPreferences preferences = getPreferences(null);
            return preferences == null ? true : preferences.getBoolean("new_mail_notification_sound", true);
        }
    }

    /**
     * 0 both when the key is unset and when no preferences exist. updateShowBodyPictureType writes
     * the key.
     */
    @Override
    public int queryShowBodyPictureType() {
        IpChange ipChange = $ipChange;
        boolean isAndroidInstantRuntime = AndroidInstantRuntime.support(ipChange, "-1821998906");
        if (isAndroidInstantRuntime) {
            return (int)((Integer)ipChange.ipc$dispatch("-1821998906", new Object[]{this}));
        } else {
            SharedPreferences preferences = getPreferences(null);
            return preferences == null ? 0 : preferences.getInt("show_body_picture_type", 0);
        }
    }

    /**
     * Reads a caller-named key from the shared file, the same file updateSystemCalendarVisible writes
     * caller-named keys to; true when unset or unavailable.
     */
    @Override
    public boolean querySystemCalendarVisible(String account) {
        IpChange ipChange = $ipChange;
        boolean isAndroidInstantRuntime = AndroidInstantRuntime.support(ipChange, "2095402517");
        if (isAndroidInstantRuntime) {
            return (boolean)((Boolean)ipChange.ipc$dispatch("2095402517", new Object[]{this, account}));
        } else {
            SharedPreferences preferences = getPreferences(null);
            return preferences == null ? true : preferences.getBoolean(account, true);
        }
    }

    /**
     * A void writer, so a missing preferences file drops the value with no signal. The string is
     * stored per account, under the key that getMailTranslateDefaultLanguage reads.
     */
    @Override
    public void setMailTranslateDefaultLanguage(String accountName, String value) {
        IpChange ipChange = $ipChange;
        boolean isAndroidInstantRuntime = AndroidInstantRuntime.support(ipChange, "-1851806826");
        if (isAndroidInstantRuntime) {
            ipChange.ipc$dispatch("-1851806826", new Object[]{this, accountName, value});
        } else {
            SharedPreferences preferences = getPreferences(accountName);
            if (preferences != null) {
                preferences.edit().putString("pref_key_mail_translate_default_language", value).apply();
            }
        }
    }

    /**
     * Stores the argument under the hint key in the account's file.
     * getMailTranslateSwitchHintEnable returns it, or true when it was never written.
     */
    @Override
    public void setMailTranslateSwitchHintEnable(String accountName, boolean defaultValue) {
        IpChange ipChange = $ipChange;
        boolean isAndroidInstantRuntime = AndroidInstantRuntime.support(ipChange, "-100067367");
        if (isAndroidInstantRuntime) {
            ipChange.ipc$dispatch("-100067367", new Object[]{this, accountName, defaultValue});
        } else {
            SharedPreferences preferences = getPreferences(accountName);
            if (preferences != null) {
                preferences.edit().putBoolean("pref_key_mail_translate_hint_enable", defaultValue).apply();
            }
        }
    }

    /**
     * Any int is stored without a range check. getReFwSubjectPrefixPosition returns it, or 0 when
     * it was never written.
     */
    @Override
    public void setReFwSubjectPrefixPosition(int position) {
        IpChange ipChange = $ipChange;
        boolean isAndroidInstantRuntime = AndroidInstantRuntime.support(ipChange, "210663488");
        if (isAndroidInstantRuntime) {
            ipChange.ipc$dispatch("210663488", new Object[]{this, position});
        } else {
            SharedPreferences preferences = getPreferences(null);
            if (preferences != null) {
                preferences.edit().putInt("re_fw_subject_prefix_position", position).apply();
            }
        }
    }

    /**
     * Does nothing when preferences are unavailable; queryMailItemSwipAction reads this key.
     */
    @Override
    public void updateMailItemSwipAction(String userId, int action) {
        IpChange ipChange = $ipChange;
        boolean isAndroidInstantRuntime = AndroidInstantRuntime.support(ipChange, "-901361367");
        if (isAndroidInstantRuntime) {
            ipChange.ipc$dispatch("-901361367", new Object[]{this, userId, action});
        } else {
            SharedPreferences preferences = getPreferences(userId);
            if (preferences != null) {
                // The value goes to the account's own file, so the same action number can differ
                // between accounts.
                preferences.edit().putInt("mail_item_swip_action", action).apply();
            }
        }
    }

    /**
     * Once this key is written, the stored value replaces the session default that isFcmSwitchOn
     * otherwise falls back to. Nothing happens when no preferences exist.
     */
    @Override
    public void updateFcmSwitch(boolean value) {
        IpChange ipChange = $ipChange;
        boolean isAndroidInstantRuntime = AndroidInstantRuntime.support(ipChange, "-1170215415");
        if (isAndroidInstantRuntime) {
            ipChange.ipc$dispatch("-1170215415", new Object[]{this, value});
        } else {
            SharedPreferences preferences = getPreferences(null);
            if (preferences != null) {
                preferences.edit().putBoolean("fcm_on", value).apply();
            }
        }
    }

    @Override
    public void updateLanguage(String language) {
        IpChange ipChange = $ipChange;
        boolean isAndroidInstantRuntime = AndroidInstantRuntime.support(ipChange, "1817280781");
        if (isAndroidInstantRuntime) {
            ipChange.ipc$dispatch("1817280781", new Object[]{this, language});
        } else {
            SharedPreferences preferences = getPreferences(null);
            if (preferences != null) {
                // A null or empty language removes the key rather than storing "". queryLanguage
                // then returns null instead of an empty string.
                if (TextUtils.isEmpty(language)) {
                    preferences.edit().remove("language").apply();
                } else {
                    preferences.edit().putString("language", language).apply();
                }
            }
        }
    }

    /**
     * Reads the per-folder string that selectFolderAsType stores, from the account's file; null when
     * unset or unavailable.
     */
    @Override
    public String getPreferenceWithDefault(String userId, int key) {
        IpChange ipChange = $ipChange;
        boolean isAndroidInstantRuntime = AndroidInstantRuntime.support(ipChange, "1392231698");
        if (isAndroidInstantRuntime) {
            return (String)ipChange.ipc$dispatch("1392231698", new Object[]{this, userId, key});
        } else {
            SharedPreferences preferences = getPreferences(userId);
            return preferences == null ? null :
                    preferences.getString(
                        StringConcat.concat("folder_user_define_type", "-", String.valueOf(key)), null);
        }
    }

    /**
     * Same flow as updateAvatarShowMailList, but for "attach_show_mail_list": persist, update the
     * session, then notify. The event carries the shown type and the attach flag, but not the
     * avatar flag.
     */
    @Override
    public boolean updateAttachShowMailList(boolean avatarShowInMailList) {
        IpChange ipChange = $ipChange;
        boolean isAndroidInstantRuntime = AndroidInstantRuntime.support(ipChange, "-35313196");
        if (isAndroidInstantRuntime) {
            return (boolean)((Boolean)ipChange.ipc$dispatch("-35313196", new Object[]{this, avatarShowInMailList}));
        } else {
            SharedPreferences preferences = getPreferences(null);
            if (preferences == null) {
                return false;
            } else {
                preferences.edit().putBoolean("attach_show_mail_list", avatarShowInMailList).apply();
                MailFacade.getSession().setAttachShowMailList(avatarShowInMailList);
                SettingGroupModel fireModel = new SettingGroupModel();
                // The shown type is re-read from preferences, so the event carries the stored type
                // alongside the new attach flag.
                fireModel.setMailShownType(getShownType());
                fireModel.setAttachShowMailList(avatarShowInMailList ? 1 : 0);
                DatasourceManager.getInstance().notifySettingChanged(fireModel);
                return true;
            }
        }
    }

    /**
     * The first argument selects the account file and the second is the stored string. The key is
     * built from "folder_user_define_type", "-" and the int argument, the same way
     * getPreferenceWithDefault builds it from its own int argument.
     */
    @Override
    public boolean selectFolderAsType(String strictMatchSubject, String matchQuoteSubject, int enable) {
        IpChange ipChange = $ipChange;
        boolean isAndroidInstantRuntime = AndroidInstantRuntime.support(ipChange, "-1411970403");
        if (isAndroidInstantRuntime) {
            return (boolean)((Boolean)ipChange.ipc$dispatch("-1411970403", new Object[]{this, strictMatchSubject, matchQuoteSubject, enable}));
        } else {
            SharedPreferences preferences = getPreferences(strictMatchSubject);
            if (preferences == null) {
                return false;
            } else {
                // A null or empty string returns false and keeps any earlier value, so this method
                // cannot clear a folder's entry.
                if (!TextUtils.isEmpty(matchQuoteSubject)) {
                    String key = StringConcat.concat("folder_user_define_type", "-", String.valueOf(enable));
                    preferences.edit().putString(key, matchQuoteSubject).apply();
                    return true;
                } else {
                    return false;
                }
            }
        }
    }
}
