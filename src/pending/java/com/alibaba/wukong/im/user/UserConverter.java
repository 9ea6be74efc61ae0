/*
 * Turns member, unread-member and message-status models from the server into Member and
 * MessageReceiver objects backed by UserRecords, and keeps the shared IMService user cache
 * current. Each convert method first uses cached records whose version equals the model's tag. It
 * fetches the remaining ids in one fetchUsers call and adds the fetched users with the role or
 * status remembered per id. It then reports the list to the callback and saves the fetched records
 * to the cache on the IMContext executor. refreshUser and refreshUsers only fetch users whose tag
 * is newer than the cached version. When IMConstants.USER_AVAILABLE is false, nothing is fetched
 * and records hold only id and tag.
 */
package com.alibaba.wukong.im.user;

import android.util.Log;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.idl.im.models.MemberMessageStatusModel;
import com.alibaba.wukong.idl.im.models.MemberRoleModel;
import com.alibaba.wukong.idl.im.models.OpenIdExModel;
import com.alibaba.wukong.idl.im.models.UnReadMemberModel;
import com.alibaba.wukong.im.IMConstants;
import com.alibaba.wukong.im.IMContext;
import com.alibaba.wukong.im.Member;
import com.alibaba.wukong.im.Message;
import com.alibaba.wukong.im.MessageReceiver;
import com.alibaba.wukong.im.MessageReceiverInfo;
import com.alibaba.wukong.im.MemberInfo;
import com.alibaba.wukong.im.UserRecord;
import com.alibaba.wukong.im.base.IMService;
import com.alibaba.wukong.im.utils.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class UserConverter {
    /**
     * Set by UserConverter$$InjectAdapter, and used only for its executor after a successful
     * fetch.
     */
    @Inject
    protected IMContext mIMContext;

    /**
     * 刷新单个用户
     */
    public synchronized void refreshUser(final long openId, final long tag) {
        // An id of zero stands for no user and is ignored.
        if (openId == 0) {
            return;
        }
        // Without user profiles, a record holding just the id and tag is saved, and nothing is
        // fetched.
        if (!IMConstants.USER_AVAILABLE) {
            UserRecord record = new UserRecord();
            record.mOpenId = openId;
            record.mTag = tag;
            IMService.getInstance().getUserCache().saveUser(record);
            return;
        }

        UserRecord record = IMService.getInstance().getUserCache().getUser(openId);
        // Fetch only when nothing is cached or the pushed tag is strictly newer. For example, tag
        // 5 against cached version 3 fetches, while tag 5 against version 5 or tag 3 against
        // version 5 does nothing.
        if (record == null || tag > record.version()) {
            List<Long> openIds = new ArrayList<Long>();
            openIds.add(openId);
            fetchUserProfiles(openIds);
        }
    }

    /**
     * 刷新多个用户.
     */
    public synchronized void refreshUsers(Collection<OpenIdExModel> openIdExList) {
        if (openIdExList == null || openIdExList.isEmpty()) {
            return;
        }
        if (!IMConstants.USER_AVAILABLE) {
            List<UserRecord> records = new ArrayList<UserRecord>();
            for (OpenIdExModel item : openIdExList) {
                // Null items and items without an id are left out, and the tag is read as a
                // primitive long.
                if (item == null || item.openId == null) {
                    continue;
                }
                UserRecord record = new UserRecord();
                record.mOpenId = item.openId;
                record.mTag = Utils.longValue(item.tag);
                records.add(record);
            }
            IMService.getInstance().getUserCache().saveUsers(records);
            return;
        }

        // 找到 version 不一致的id, 用于后续加载
        List<Long> openIds = new ArrayList<Long>();
        for (OpenIdExModel item : openIdExList) {
            // Null or zero ids are neither checked nor fetched.
            if (item.openId == null || item.openId == 0l) {
                continue;
            }
            UserRecord record = IMService.getInstance().getUserCache().getUser(item.openId);
            // Same strictly-newer rule as refreshUser, but every stale id goes into a single
            // fetch.
            if (record == null || Utils.longValue(item.tag) > record.version()) {
                openIds.add(item.openId);
            }
        }
        // No request is made when every user is already current.
        if (!openIds.isEmpty()) {
            fetchUserProfiles(openIds);
        }
    }

    /**
     * 根据openIds获取UserProfile
     */
    private void fetchUserProfiles(List<Long> openIds) {
        // Only onSuccess writes to the cache. On failure the stale or missing records stay as they
        // are, so a later refresh with the same tag still qualifies for a fetch.
        IMService.getInstance().getUserService().fetchUsers(openIds, new Callback<List<UserRecord>>() {
            @Override
            public void onProgress(List<UserRecord> data, int progress) {
            }

            @Override
            public void onException(String code, String reason) {
                Log.e("UserConverter", "get user profile err. " + code + " " + reason);
            }

            @Override
            public void onSuccess(List<UserRecord> data) {
                IMService.getInstance().getUserCache().saveUsers(data);
            }
        });
    }

    public void convertMembers(List<MemberRoleModel> members,
                               Callback<List<com.alibaba.wukong.im.Member>> callback) {
        // A null or empty input is reported as null, not as an empty list.
        if (members == null || members.size() == 0) {
            if (callback != null) {
                callback.onSuccess(null);
            }
            return;
        }
        // toMember returns null for a model without openIdEx, so this list can contain nulls.
        if (!IMConstants.USER_AVAILABLE) {
            List<com.alibaba.wukong.im.Member> destMembers = new ArrayList<Member>();
            for (MemberRoleModel memberModel : members) {
                destMembers.add(toMember(memberModel));
            }
            if (callback != null) {
                callback.onSuccess(destMembers);
            }
            return;
        }

        final List<Member> destMembers = new ArrayList<Member>();
        final List<Long> memberOpenIds = new ArrayList<Long>();
        final Map<Long, Integer> roleOpenIds = new HashMap<Long, Integer>();
        // savedMembers and destMembers are the same list, so anything added through either name
        // reaches the callback.
        final List<Member> savedMembers = destMembers;
        for (MemberRoleModel memberModel : members) {
            // Entries skipped here appear neither in the result nor in the fetch.
            if (memberModel.openIdEx == null || memberModel.openIdEx.openId == null || memberModel.openIdEx.openId == 0) {
                continue;
            }
            UserRecord record = IMService.getInstance().getUserCache().getUser(memberModel.openIdEx.openId);
            // A cache hit needs an exactly equal version. Cached 4 with tag 4 is used, but cached
            // 5 with tag 4 is fetched again, which is stricter than refreshUser's rule.
            if (record != null && Utils.longValue(memberModel.openIdEx.tag) == record.version()) {
                MemberInfo destMember = new MemberInfo();
                destMember.userRecord = record;
                destMember.role = Member.RoleType.fromValue(memberModel.role);
                savedMembers.add(destMember);
            } else {
                memberOpenIds.add(memberModel.openIdEx.openId);
                // A repeated id is added to the fetch list again, while the map keeps only the
                // role of its last occurrence.
                roleOpenIds.put(memberModel.openIdEx.openId, memberModel.role);
            }
        }
        // When every member came from the cache, the callback is answered at once, without a
        // request.
        if (memberOpenIds.isEmpty()) {
            if (callback != null) {
                callback.onSuccess(destMembers);
            }
        } else {
            IMService.getInstance().getUserService().fetchUsers(memberOpenIds, new Callback<List<UserRecord>>() {
                @Override
                public void onProgress(List<UserRecord> data, int progress) {
                }

                @Override
                public void onException(String code, String reason) {
                    Log.e("UserConverter", "get user profile error. " + code + " " + reason);
                    // On failure the caller gets only the error, and the members already found in
                    // the cache are dropped.
                    if (callback != null) {
                        callback.onException(code, reason);
                    }
                }

                @Override
                public void onSuccess(final List<UserRecord> userRecords) {
                    // Fetched users are added after the cached ones, so the result is not in input
                    // order. Each role is matched by the record's own openId, not by position.
                    for (UserRecord record : userRecords) {
                        if (record != null) {
                            MemberInfo destMember = new MemberInfo();
                            destMember.userRecord = record;
                            destMember.role = Member.RoleType.fromValue(roleOpenIds.get(record.openId()));
                            savedMembers.add(destMember);
                        }
                    }
                    // The callback runs before the cache write, which is queued on the executor,
                    // so a getUser right after the callback may still see the old record.
                    if (callback != null) {
                        callback.onSuccess(destMembers);
                    }
                    mIMContext.getExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            IMService.getInstance().getUserCache().saveUsers(userRecords);
                        }
                    });
                }
            });
        }
    }

    public void convertUnreadMembers(List<UnReadMemberModel> unreadMembers,
                                     Callback<List<MessageReceiver>> callback) {
        if (unreadMembers == null || unreadMembers.size() == 0) {
            if (callback != null) {
                callback.onSuccess(null);
            }
            return;
        }
        final List<MessageReceiver> destMembers = new ArrayList<MessageReceiver>();
        // The fallback path uses the same list; toUnreadReceiver can add null for a model without
        // openIdEx.
        if (!IMConstants.USER_AVAILABLE) {
            for (UnReadMemberModel model : unreadMembers) {
                destMembers.add(toUnreadReceiver(model));
            }
            if (callback != null) {
                callback.onSuccess(destMembers);
            }
            return;
        }

        final List<Long> memberOpenIds = new ArrayList<Long>();
        final Map<Long, Integer> statusMap = new HashMap<Long, Integer>();
        for (UnReadMemberModel memberModel : unreadMembers) {
            if (memberModel.openIdEx == null) {
                continue;
            }
            // The boxed id is read as a long, and ids that come out as 0 are skipped.
            long memberId = Utils.longValue(memberModel.openIdEx.openId);
            if (memberId == 0) {
                continue;
            }
            UserRecord record = IMService.getInstance().getUserCache().getUser(memberId);
            if (record != null && Utils.longValue(memberModel.openIdEx.tag) == record.version()) {
                MessageReceiverInfo receiver = new MessageReceiverInfo();
                receiver.userRecord = record;
                receiver.readStatus = Message.ReadStatus.fromValue(Utils.intValue(memberModel.status));
                destMembers.add(receiver);
            } else {
                memberOpenIds.add(memberId);
                // For users still to be fetched, the raw status is remembered by id, because the
                // fetched records carry no status.
                statusMap.put(memberId, Utils.intValue(memberModel.status));
            }
        }
        if (memberOpenIds.isEmpty()) {
            if (callback != null) {
                callback.onSuccess(destMembers);
            }
        } else {
            IMService.getInstance().getUserService().fetchUsers(memberOpenIds, new Callback<List<UserRecord>>() {
                @Override
                public void onProgress(List<UserRecord> data, int progress) {
                }

                @Override
                public void onException(String code, String reason) {
                    Log.e("UserConverter", "get user profile error. " + code + " " + reason);
                    if (callback != null) {
                        callback.onException(code, reason);
                    }
                }

                @Override
                public void onSuccess(final List<UserRecord> userRecords) {
                    // Receivers from the fetch follow the cached ones, and their read status is
                    // rebuilt from statusMap by the record's openId.
                    for (UserRecord record : userRecords) {
                        if (record != null) {
                            MessageReceiverInfo receiver = new MessageReceiverInfo();
                            receiver.userRecord = record;
                            receiver.readStatus = Message.ReadStatus.fromValue(statusMap.get(record.openId()));
                            destMembers.add(receiver);
                        }
                    }
                    if (callback != null) {
                        callback.onSuccess(destMembers);
                    }
                    mIMContext.getExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            IMService.getInstance().getUserCache().saveUsers(userRecords);
                        }
                    });
                }
            });
        }
    }

    /**
     * Returns null when the model or its openIdEx is null. The record carries only id and tag,
     * with no fetched profile.
     */
    public static Member toMember(MemberRoleModel memberModel) {
        MemberInfo destMember = null;
        if (memberModel != null && memberModel.openIdEx != null) {
            destMember = new MemberInfo();
            destMember.userRecord = toUserRecord(memberModel.openIdEx);
            destMember.role = Member.RoleType.fromValue(memberModel.role);
        }
        return destMember;
    }

    /**
     * Like toMember, but it maps the model's status straight to a ReadStatus.
     */
    public static MessageReceiver toUnreadReceiver(UnReadMemberModel unreadMember) {
        MessageReceiverInfo ret = null;
        if (unreadMember != null && unreadMember.openIdEx != null) {
            ret = new MessageReceiverInfo();
            ret.userRecord = toUserRecord(unreadMember.openIdEx);
            ret.readStatus = Message.ReadStatus.fromValue(Utils.intValue(unreadMember.status));
        }
        return ret;
    }

    /**
     * Read status here comes from two fields through toReadStatus, not from status alone.
     */
    public static MessageReceiver toStatusReceiver(MemberMessageStatusModel unreadMember) {
        MessageReceiverInfo ret = null;
        if (unreadMember != null && unreadMember.openIdEx != null) {
            ret = new MessageReceiverInfo();
            ret.userRecord = toUserRecord(unreadMember.openIdEx);
            ret.readStatus = toReadStatus(unreadMember);
        }
        return ret;
    }

    /**
     * READ wins if status equals READ's type value. Otherwise a reachStatus of exactly 2 gives
     * UNREAD, and anything else, including a null member, gives UNDELIVERED. For example, a
     * non-read status with reachStatus 2 gives UNREAD, and with reachStatus 1 it gives
     * UNDELIVERED.
     */
    private static Message.ReadStatus toReadStatus(MemberMessageStatusModel member) {
        Message.ReadStatus status = Message.ReadStatus.UNDELIVERED;
        if (member != null) {
            int readStatus = Utils.intValue(member.status);
            int reachStatus = Utils.intValue(member.reachStatus);
            if (readStatus == Message.ReadStatus.READ.typeValue()) {
                status = Message.ReadStatus.READ;
            } else if (reachStatus == 2) {
                status = Message.ReadStatus.UNREAD;
            }
        }
        return status;
    }

    /**
     * Builds a record holding only id and tag, which is enough for cache-version checks but holds
     * no profile data.
     */
    private static UserRecord toUserRecord(OpenIdExModel openIdEx) {
        if (openIdEx == null)
            return null;

        UserRecord record = new UserRecord();
        record.mOpenId = Utils.longValue(openIdEx.openId);
        record.mTag = Utils.longValue(openIdEx.tag);
        return record;
    }

    /**
     * Same flow as convertUnreadMembers, except that each receiver's status is derived by
     * toReadStatus from both status and reachStatus.
     */
    public void convertMessageStatuses(List<MemberMessageStatusModel> unreadMembers,
                                       Callback<List<MessageReceiver>> callback) {
        if (unreadMembers == null || unreadMembers.size() == 0) {
            if (callback != null) {
                callback.onSuccess(null);
            }
            return;
        }
        if (!IMConstants.USER_AVAILABLE) {
            final List<MessageReceiver> destMembers = new ArrayList<MessageReceiver>();
            for (MemberMessageStatusModel model : unreadMembers) {
                destMembers.add(toStatusReceiver(model));
            }
            if (callback != null) {
                callback.onSuccess(destMembers);
            }
            return;
        }

        final List<MessageReceiver> destMembers = new ArrayList<MessageReceiver>();
        final List<Long> memberOpenIds = new ArrayList<Long>();
        final Map<Long, Integer> statusMap = new HashMap<Long, Integer>();
        for (MemberMessageStatusModel memberModel : unreadMembers) {
            if (memberModel.openIdEx == null) {
                continue;
            }
            long memberId = Utils.longValue(memberModel.openIdEx.openId);
            if (memberId == 0) {
                continue;
            }
            UserRecord record = IMService.getInstance().getUserCache().getUser(memberId);
            if (record != null && Utils.longValue(memberModel.openIdEx.tag) == record.version()) {
                MessageReceiverInfo receiver = new MessageReceiverInfo();
                receiver.userRecord = record;
                receiver.readStatus = toReadStatus(memberModel);
                destMembers.add(receiver);
            } else {
                memberOpenIds.add(memberId);
                // The derived status is stored as its type value and turned back into a ReadStatus
                // after the fetch, so fetched and cached receivers get the same status for the
                // same model.
                statusMap.put(memberId, toReadStatus(memberModel).typeValue());
            }
        }
        if (memberOpenIds.isEmpty()) {
            if (callback != null) {
                callback.onSuccess(destMembers);
            }
        } else {
            IMService.getInstance().getUserService().fetchUsers(memberOpenIds, new Callback<List<UserRecord>>() {
                @Override
                public void onProgress(List<UserRecord> data, int progress) {
                }

                @Override
                public void onException(String code, String reason) {
                    Log.w("UserConverter", "get user profile error. " + code + " " + reason);
                    if (callback != null) {
                        callback.onException(code, reason);
                    }
                }

                @Override
                public void onSuccess(final List<UserRecord> userRecords) {
                    // Null records in the fetched list are skipped, but every record, null or not,
                    // is passed to saveUsers afterwards.
                    for (UserRecord record : userRecords) {
                        if (record != null) {
                            MessageReceiverInfo receiver = new MessageReceiverInfo();
                            receiver.userRecord = record;
                            receiver.readStatus = Message.ReadStatus.fromValue(statusMap.get(record.openId()));
                            destMembers.add(receiver);
                        }
                    }
                    if (callback != null) {
                        callback.onSuccess(destMembers);
                    }
                    mIMContext.getExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            IMService.getInstance().getUserCache().saveUsers(userRecords);
                        }
                    });
                }
            });
        }
    }
}
