/*
 * Reacts to the outcome of an Android runtime permission request. Granted results go straight to
 * the callback. Denied results either show a toast, or, when the user chose not to be asked again,
 * show a dialog that names the affected permission groups and offers to deny or to open settings.
 * Each button on that dialog dismisses it and reports denial to the callback. Each public or
 * protected method first checks the shared static $ipChange hook, and when it supports that
 * method's key, hands the whole call to it.
 */
package com.alibaba.mail.base.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.account4.MailFacade;
import app.dialog.BaseDialog2;
import app.resource.StringRes2;
import app.util2.ToastUtils2;
import app.util2.ViewUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * DefaultPermissionHandler - 默认权限处理器
 */
public class DefaultPermissionHandler implements AnrReasonAnalyzer {
    /**
     * Shared by every instance. When AndroidInstantRuntime.support reports true for a method's
     * key, that method passes its receiver and arguments to this object and returns its result
     * instead of running its own body.
     */
    private static transient IpChange $ipChange;

    @Override
    public void handleResult(Activity activity, PermissionCallback iPermissionCallback, List list) {
        // Delegates to AnrReasonAnalyzerDefaults.handleResult, passing this handler together with
        // the activity, the callback and the raw result list.
        AnrReasonAnalyzerDefaults.handleResult(this,activity,iPermissionCallback,list);
    }

    @Override
    public void handleGranted(Activity activity, PermissionCallback callback, List<String> permissions, boolean doNotAskAgain) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "601109919")) {
            change.ipc$dispatch("601109919", new Object[]{this, activity, callback, permissions, doNotAskAgain});
            return;
        }
        // Unlike the denied path, callback is not null-checked here, so callers must pass a
        // non-null callback.
        callback.onGranted(permissions, doNotAskAgain);
    }

    @Override
    public void handleDenied(Activity activity, PermissionCallback callback, List<String> permissions, boolean doNotAskAgain) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "776926137")) {
            change.ipc$dispatch("776926137", new Object[]{this, activity, callback, permissions, doNotAskAgain});
            return;
        }
        // 用户选择了不再询问(do not ask again)，显示设置引导对话框
        if (doNotAskAgain) {
            // The callback is not told anything yet: it hears onDenied only when a dialog button
            // is pressed, and never if the activity is already finished.
            showPermissionDialog(activity, callback, permissions, doNotAskAgain);
        } else {
            // A list holding exactly one entry, background location, gets its own toast and no
            // callback. For example, [ACCESS_BACKGROUND_LOCATION] only toasts, while
            // [ACCESS_FINE_LOCATION, ACCESS_BACKGROUND_LOCATION] gets the generic toast plus
            // onDenied. The list must be non-null on this path.
            if (permissions.size() == 1 && Manifest.permission.ACCESS_BACKGROUND_LOCATION.equals(permissions.get(0))) {
                // 仅后台定位权限被拒绝时只提示，不回调
                ToastUtils2.showShortToast(MailFacade.getContext(), StringRes2.permission_background_location_denied_toast);
            } else {
                ToastUtils2.showShortToast(MailFacade.getContext(), StringRes2.permission_denied_toast);
                if (callback != null) {
                    callback.onDenied(permissions, doNotAskAgain);
                }
            }
        }

    }

    /**
     * 构建权限消息
     *
     * @param context 上下文
     * @param permissions 权限列表
     * @return 权限描述消息
     */
    protected String buildPermissionMessage(@NonNull Context context, @Nullable List<String> permissions) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1331024829")) {
            return (String) change.ipc$dispatch("1331024829", new Object[]{this, context, permissions});
        }
        // A null or empty list falls back to the generic message.
        if (permissions == null || permissions.isEmpty()) {
            return context.getString(StringRes2.permission_default_message);
        }

        // Collects display names in first-seen order and skips names already present, so several
        // permissions from one group produce a single name.
        List<String> permissionNames = new ArrayList<>();
        for (String permission : permissions) {
            switch (permission) {
                case Manifest.permission.ACCESS_FINE_LOCATION:
                case Manifest.permission.ACCESS_COARSE_LOCATION:
                case Manifest.permission.ACCESS_BACKGROUND_LOCATION:
                    String locationName;
                    // This looks at the whole list, not just the current item. If fine or coarse
                    // location is present anywhere, background location is also shown as plain
                    // location, so [ACCESS_BACKGROUND_LOCATION, ACCESS_FINE_LOCATION] yields one
                    // location name. Background location alone yields the background-specific
                    // name.
                    if (permissions.contains(Manifest.permission.ACCESS_FINE_LOCATION) || permissions.contains(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        locationName = context.getString(StringRes2.permission_location);
                    } else {
                        locationName = context.getString(StringRes2.permission_background_location);
                    }
                    if (!permissionNames.contains(locationName)) {
                        permissionNames.add(locationName);
                    }
                    break;
                case Manifest.permission.BODY_SENSORS:
                    String bodySensorsName = context.getString(StringRes2.permission_body_sensors);
                    if (!permissionNames.contains(bodySensorsName)) {
                        permissionNames.add(bodySensorsName);
                    }
                    break;
                case Manifest.permission.CALL_PHONE:
                case Manifest.permission.READ_PHONE_NUMBERS:
                case Manifest.permission.READ_PHONE_STATE:
                case Manifest.permission.USE_SIP:
                case Manifest.permission.ADD_VOICEMAIL:
                case Manifest.permission.ANSWER_PHONE_CALLS:
                    String phoneName = context.getString(StringRes2.permission_phone);
                    if (!permissionNames.contains(phoneName)) {
                        permissionNames.add(phoneName);
                    }
                    break;
                case Manifest.permission.READ_SMS:
                case Manifest.permission.RECEIVE_WAP_PUSH:
                case Manifest.permission.RECEIVE_MMS:
                case Manifest.permission.RECEIVE_SMS:
                case Manifest.permission.SEND_SMS:
                    String smsName = context.getString(StringRes2.permission_sms);
                    if (!permissionNames.contains(smsName)) {
                        permissionNames.add(smsName);
                    }
                    break;
                case Manifest.permission.READ_CALL_LOG:
                case Manifest.permission.WRITE_CALL_LOG:
                case Manifest.permission.PROCESS_OUTGOING_CALLS:
                    // From Android Q on, the call-log permissions get their own name. Below Q they
                    // reuse the phone name, and the dedup check then merges them with the phone
                    // group. For example, [CALL_PHONE, READ_CALL_LOG] gives two names on Q and
                    // later, but one below Q.
                    String phoneRecordName = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? context.getString(StringRes2.permission_call_log) : context.getString(StringRes2.permission_phone);
                    if (!permissionNames.contains(phoneRecordName)) {
                        permissionNames.add(phoneRecordName);
                    }
                    break;
                case Manifest.permission.READ_CALENDAR:
                case Manifest.permission.WRITE_CALENDAR:
                    String calendarName = context.getString(StringRes2.permission_calendar);
                    if (!permissionNames.contains(calendarName)) {
                        permissionNames.add(calendarName);
                    }
                    break;
                case Manifest.permission.GET_ACCOUNTS:
                case Manifest.permission.READ_CONTACTS:
                case Manifest.permission.WRITE_CONTACTS:
                    String contactsName = context.getString(StringRes2.permission_contacts);
                    if (!permissionNames.contains(contactsName)) {
                        permissionNames.add(contactsName);
                    }
                    break;
                case Manifest.permission.ACTIVITY_RECOGNITION:
                    String sportsName = context.getString(StringRes2.permission_activity_recognition);
                    if (!permissionNames.contains(sportsName)) {
                        permissionNames.add(sportsName);
                    }
                    break;
                case Manifest.permission.CAMERA:
                    String cameraName = context.getString(StringRes2.permission_camera);
                    if (!permissionNames.contains(cameraName)) {
                        permissionNames.add(cameraName);
                    }
                    break;
                case Manifest.permission.POST_NOTIFICATIONS:
                    String notifyName = context.getString(StringRes2.permission_post_notifications);
                    if (!permissionNames.contains(notifyName)) {
                        permissionNames.add(notifyName);
                    }
                    break;
                case Manifest.permission.WRITE_SETTINGS:
                    String writeSettingsName = context.getString(StringRes2.permission_write_settings);
                    if (!permissionNames.contains(writeSettingsName)) {
                        permissionNames.add(writeSettingsName);
                    }
                    break;
                case Manifest.permission.SYSTEM_ALERT_WINDOW:
                    String alertName = context.getString(StringRes2.permission_system_alert_window);
                    if (!permissionNames.contains(alertName)) {
                        permissionNames.add(alertName);
                    }
                    break;
                // Matched by this literal string rather than by a Manifest constant.
                case "android.permission.NOTIFICATION_SERVICE":
                    String notifyServiceName = context.getString(StringRes2.permission_notification_service);
                    if (!permissionNames.contains(notifyServiceName)) {
                        permissionNames.add(notifyServiceName);
                    }
                    break;
                case Manifest.permission.RECORD_AUDIO:
                    String audioName = context.getString(StringRes2.permission_record_audio);
                    if (!permissionNames.contains(audioName)) {
                        permissionNames.add(audioName);
                    }
                    break;
                // Media image and video reads share the storage name with the external-storage
                // permissions.
                case Manifest.permission.READ_MEDIA_IMAGES:
                case Manifest.permission.READ_MEDIA_VIDEO:
                case Manifest.permission.READ_EXTERNAL_STORAGE:
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                case Manifest.permission.MANAGE_EXTERNAL_STORAGE:
                    String storageName = context.getString(StringRes2.permission_storage);
                    if (!permissionNames.contains(storageName)) {
                        permissionNames.add(storageName);
                    }
                    break;
                case Manifest.permission.REQUEST_INSTALL_PACKAGES:
                    String packageName = context.getString(StringRes2.permission_install_packages);
                    if (!permissionNames.contains(packageName)) {
                        permissionNames.add(packageName);
                    }
                    break;
                // Unrecognised permissions add no name. If nothing in the list is recognised, the
                // generic message is returned below.
                default:
                    break;
            }
        }

        // 合并权限名称
        if (!permissionNames.isEmpty()) {
            StringBuilder joined = new StringBuilder();
            for (String name : permissionNames) {
                // No separator goes before the first name. Later names are preceded by "、", so
                // [camera, storage] becomes "camera、storage".
                if (joined.length() == 0) {
                    joined.append(name);
                } else {
                    joined.append("、").append(name);
                }
            }
            // One trailing space is appended to the joined names before they are substituted into
            // the format string.
            return context.getString(StringRes2.permission_message_format, joined.append(" ").toString());
        } else {
            return context.getString(StringRes2.permission_default_message);
        }
    }

    /**
     * 显示权限引导对话框
     *
     * @param activity 当前Activity
     * @param callback 权限回调
     * @param permissions 权限列表
     * @param doNotAskAgain 是否不再询问
     */
    protected void showPermissionDialog(@NonNull Activity activity,
                                        @Nullable PermissionCallback callback,
                                        @Nullable List<String> permissions,
                                        boolean doNotAskAgain) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1891719156")) {
            change.ipc$dispatch("1891719156", new Object[]{this, activity, callback, permissions, doNotAskAgain});
            return;
        }
        // If the activity is already finished, no dialog is shown and the callback is never
        // notified.
        if (ViewUtils2.isActivityFinished(activity)) {
            return;
        }

        BaseDialog2 dialog = BaseDialog2.create2(activity);
        dialog.setTitle(StringRes2.permission_dialog_title);
        // The dialog is not cancelable and the back key is blocked, so the only way to close it is
        // one of the two buttons, and both report denial.
        dialog.setCancelable(false);
        dialog.setBackKeyBlocked(true);
        // The activity doubles as the Context for resolving the permission name strings.
        dialog.setMessage(buildPermissionMessage(activity,permissions));
        // Despite being the positive button, it carries the deny label and only dismisses the
        // dialog and reports denial.
        dialog.addPositiveButton(activity.getString(StringRes2.permission_dialog_deny), v -> dismissAndDeny(dialog, callback, permissions, doNotAskAgain, v));
        // The neutral button sends the user to settings for these permissions, but still reports
        // denial right away.
        dialog.addNeutralButton(activity.getString(StringRes2.permission_dialog_go_settings), v -> openSettingsAndDeny(dialog, activity, permissions, callback, doNotAskAgain, v));
        dialog.show();
    }

    /**
     * Dismisses the dialog, opens the settings screen for the listed permissions, then calls
     * onDenied with the original doNotAskAgain flag. Any change the user makes in settings is not
     * reported through this callback.
     */
    private static void openSettingsAndDeny(BaseDialog2 dialog, Activity activity, List<String> permissions, PermissionCallback callback, boolean doNotAskAgain, View v) {
        dialog.dismiss();
        PermissionChecker2.openPermissionSettings(activity, permissions);
        if (callback != null) {
            callback.onDenied(permissions, doNotAskAgain);
        }
    }

    /**
     * Dismisses the dialog and reports denial with the same list and flag that reached
     * handleDenied. A null callback is skipped.
     */
    private static void dismissAndDeny(BaseDialog2 dialog, PermissionCallback callback, List<String> permissions, boolean doNotAskAgain, View v) {
        dialog.dismiss();
        if (callback != null) {
            callback.onDenied(permissions, doNotAskAgain);
        }
    }
}
