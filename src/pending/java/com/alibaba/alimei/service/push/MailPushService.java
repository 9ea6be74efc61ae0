/*
 * Fills in the hooks of a generic push service for the mail SDK: the default account's name and
 * access token, an HTTP client, the push host URL, the folders to subscribe per account, log
 * sinks, and a handler that hands each push payload to the SDK. Changes to the default account's
 * folder group and successful token refreshes both call notifyPushContextChanged. A static
 * restartEnabled flag decides whether the base class gets a restart interval after close;
 * stopPermanently clears it and onCreate sets it again. Foreground state is entered through a
 * helper service on API levels above 18.
 */
package com.alibaba.alimei.service.push;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.alimei.base.log.Logger2;
import com.alibaba.alimei.framework.AlimeiContentObserver;
import com.alibaba.alimei.framework.AlimeiFramework;
import com.alibaba.alimei.framework.SDKInvoker;
import com.alibaba.alimei.framework.SDKListener;
import com.alibaba.alimei.framework.account.AccountApi;
import com.alibaba.alimei.framework.datasource.DataGroupModel;
import com.alibaba.alimei.framework.exception.SdkException;
import com.alibaba.alimei.framework.log.file.FileLogger;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.framework.statistics.StatisticsRegistry;
import com.alibaba.alimei.push.ALMPushService;
import com.alibaba.alimei.push.handler.PushDataHandler;
import com.alibaba.alimei.push.subscribe.SubscribeFolder;
import com.alibaba.alimei.push.support.Logger;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.support.Settings;
import com.alibaba.alimei.sdk.AlimeiSdk;
import com.alibaba.alimei.sdk.model.FolderGroupModel;
import com.alibaba.alimei.sdk.model.FolderModel;
import com.alibaba.alimei.sdk.push.handler.PushDispatcher;
import com.alibaba.alimei.sdk.push.handler.SystemHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.HttpClient;

/**
 * 邮件推送服务
 *
 */
public class MailPushService extends ALMPushService {

	public static void start(Context context) {
		Intent intent = new Intent(context, MailPushService.class);
		context.startService(intent);
	}

	public static void stop(Context context) {
		Intent intent = new Intent(context, MailPushService.class);
		context.stopService(intent);
	}

	public static void stopPermanently(Context context) {
		// Cleared before stopping, so the -1 interval is already in place when the service closes;
		// onDestroy sets it back to true only after super.onDestroy has run.
		restartEnabled = false;
		stop(context);
	}

	@Override
	protected int getAutoRestartIntervalAfterClose() {
		return restartEnabled ? super.getAutoRestartIntervalAfterClose() : -1;
	}

	@Override
	protected HttpClient newPushHttpClient(int connTimeout, int soTimeout,  int maxTotalConnections, int maxConnectionsPerRoute) {
		return AlimeiResfulApi.getHttpClientFactory().newHttpClient(connTimeout, soTimeout, maxTotalConnections, maxConnectionsPerRoute);
	}

	@Override
	protected String getPushHostUrl(String httpDnsOriginPushUrl) {
		SDKInvoker sdkInvoker = AlimeiFramework.getSdkInvoker();
		String pushHostUrl = Settings.getProperty("HOST_URL_PUSH", "https://push.mail.example");
		if (!TextUtils.isEmpty(pushHostUrl)) {
		}
		if (sdkInvoker != null && Settings.isHttpDnsSwitchOn()) {
			String orginHostUrl = Settings.getProperty("HOST_NAME_PUSH", "push.mail.example");
			String enscrypHostUrl = sdkInvoker.encrypt(orginHostUrl);
			if (!TextUtils.isEmpty(enscrypHostUrl) && !enscrypHostUrl.equals(orginHostUrl)) {
				pushHostUrl = pushHostUrl.replace(orginHostUrl, enscrypHostUrl);
			}
		}
		return pushHostUrl;
	}

	@Override
	public void onCreate() {
		// Sets the static instance that InnerService reads, and re-enables restart for this run.
		sInstance = this;
		restartEnabled = true;
		AlimeiSdk.registerContentObserver(FolderGroupModel.class, folderGroupObserver);
		PushDispatcher.addPushHandler("910", SystemHandler.getSystemHandler());
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AlimeiSdk.unregisterContentObserver(FolderGroupModel.class, folderGroupObserver);
		restartEnabled = true;
	}

	private AlimeiContentObserver folderGroupObserver = new AlimeiContentObserver() {
		@Override
		public void onChanged(Class<? extends DataGroupModel> clazz, DataGroupModel dataGroupModel) {
			if (dataGroupModel instanceof FolderGroupModel) {
				FolderGroupModel folderGroupModel = (FolderGroupModel) dataGroupModel;
				if (!folderGroupModel.isEmpty()) {
					UserAccountModel userAccountModel = AlimeiSdk.getAccountApi().getDefaultUserAccount();
					// Only a non-empty group of the default account counts. A change for account
					// id 7 while the default account has id 3 is ignored, as is any change when
					// there is no default account.
					if (userAccountModel == null || userAccountModel.getId() != folderGroupModel.getAccountId()) {
						return;
					}
					notifyPushContextChanged();
				}
			}
		}
	};

	@Override
	protected String getAccountName() {
		return AlimeiSdk.getAccountApi().getDefaultAccountName();
	}

	@Override
	protected void writeUTLog(String eventId, String point) {
		StatisticsRegistry.commitEvent(eventId, point);
	}

	@Override
	protected void writeFileLog(String tag, String debugMessage, Throwable throwable) {
		// The file log gets only the message; the throwable's message goes to the debug log
		// instead.
		FileLogger.write(tag, debugMessage);
		if (throwable != null) {
			Logger2.debug(tag, throwable.getMessage());
		}
	}

	@Override
	protected String getAccessToken() {
		AccountApi accountApi = AlimeiSdk.getAccountApi();
		// Returns null when no account is logged in.
		if (!accountApi.hasAccountLogin()) {
			return null;
		}
		return accountApi.getDefaultAccessToken();
	}

	@Override
	protected Map<String, List<SubscribeFolder>> getSubscribeFolders() {
		String accountName = AlimeiSdk.getAccountApi().getDefaultAccountName();
		Map<String, List<SubscribeFolder>> subscribeFolderMap = new HashMap<String, List<SubscribeFolder>>();
		// With no default account, an empty map is returned.
		if (accountName == null) { /*当前用户都未登录，无订阅文件夹*/
			return subscribeFolderMap;
		}
		AccountApi api = AlimeiSdk.getAccountApi();
		if (api == null) {
			return subscribeFolderMap;
		}
		// Covers the default account and its slave accounts. Each gets an entry under its
		// accountKey, and that entry is empty when the account has no push folders.
		List<UserAccountModel> accountModels = api.queryAccountAndSlaveAccountSync(accountName);
		for (UserAccountModel model : accountModels) {
			if (model == null) {
				continue;
			}
			List<FolderModel> folderModels = AlimeiSdk.getFolderApi(model.accountName).queryAllPushFolders();
			List<SubscribeFolder> subscribeFolders = new ArrayList<SubscribeFolder>();
			if (folderModels != null && folderModels.size() > 0) {
				for (FolderModel folderModel : folderModels) {
					// Each push folder is subscribed by server id, with its server type converted
					// to a string.
					subscribeFolders.add(new SubscribeFolder(folderModel.serverId, folderModel.serverType + ""));
				}
				// The contact folder is added only to the default account's own list, only when
				// contact push is enabled, and only if that account already has push folders.
				if (AlimeiSdk.getConfigApi() != null && AlimeiSdk.getConfigApi().isContactPushEnabled()
						&& accountName.equals(model.accountName)) {
					subscribeFolders.add(SubscribeFolder.newContactFolderInstance());
				}
			}
			subscribeFolderMap.put(model.accountKey, subscribeFolders);
		}
		return subscribeFolderMap;
	}

	@Override
	protected void refreshAccessTokenWhenInvalid(String oldAccessToken) {
		// A refresh that succeeds notifies the push context again; a failure is only logged.
		SDKListener<UserAccountModel> callback = new SDKListener<UserAccountModel>() {
			@Override
			public void onSuccess(UserAccountModel data) {
				onTokenRefreshed(data);
			}

			@Override
			public void onException(SdkException sdkException) {
				Logger.d("Refresh accessToken error --->>>", sdkException);
			}

			public void onTokenRefreshed(UserAccountModel data) {
				notifyPushContextChanged();
			}
		};
		AlimeiSdk.getAccountApi().refreshToken(AlimeiSdk.getAccountApi().getDefaultAccountName(), callback);
	}

	/**
	 * 推送消息处理器
	 */
	private PushDataHandler pushDataHandler;

	@Override
	protected PushDataHandler getPushDataHandler() {
		// Built once and reused for the life of this service instance.
		if (pushDataHandler == null) {
			pushDataHandler = new PushDataHandler() {
				@Override
				public void handlePushMessage(Context context, String messageContent) {
					Logger.v(
							"receive data messageContent: " + messageContent);
					// Throwable is caught so a failing dispatch is logged and goes no further.
					try {
						AlimeiSdk.dispatchPushMessage(messageContent);
					} catch (Throwable t) {
						Logger2.error("AlimeiPush handle message error--->", t);
					}
				}
			};
		}
		return pushDataHandler;
	}

	@Override
	protected void startForeground() {
		// API 19 and above go through InnerService; older versions call startForeground directly
		// with id 1013 and an empty Notification.
		if (Build.VERSION.SDK_INT > 18) {
			startService(new Intent(this, InnerService.class));
		} else {
			startForeground(1013, new Notification());
		}
	}

	@Override
	protected void stopForeground() {
		stopForeground(true);
	}

	public static class InnerService extends Service {
		@Nullable
		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}

		@Override
		public int onStartCommand(Intent intent, int flags, int startId) {
			// Does nothing if the push service has not been created. Otherwise both services enter
			// foreground under the same id 1013, then the push service leaves foreground with its
			// notification removed.
			if (sInstance != null) {
				sInstance.startForeground(1013, new Notification());
				startForeground(1013, new Notification());
				sInstance.stopForeground(true);
			}
			return Service.START_STICKY;
		}
	}

	/**
	 * Set in onCreate and read by InnerService; null until the first create.
	 */
	private static MailPushService sInstance;

	private static boolean sServiceRunning = true;

	private static boolean restartEnabled = true;
}
