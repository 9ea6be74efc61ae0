/*
 * Connects two web-page bridge actions, "photo" and "upload", to native pickers and sends the
 * results back through the bridge context. Each request starts a picker by sending a local
 * broadcast, launching camera capture or routing to a media-select screen. It then registers a
 * one-shot LocalBroadcastManager receiver for the matching result action, and that receiver
 * unregisters itself after its first delivery. handleEvent returns at once, and the reply comes
 * later from the receiver. Camera results are turned into a file path on a named background task
 * before the bridge reply is sent and the URI is passed to startUploadFiles.
 */
package com.alipay.mobile.nebulacore.plugin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5SimplePlugin;
import com.alipay.mobile.nebula.util.H5Utils;

import app.util2.FileUtils2;
import app.util2.ImageCaptureUtil;
import app.util2.ToastUtils2;
import app.account4.MailFacade;
import app.route.ActivityRouter;
import app.route.AppInfo;
import app.task.TaskRunnerFactory;

import java.util.ArrayList;
import java.util.List;

public class H5AttachmentPlugin extends H5SimplePlugin {

	private static final String TAG = "H5AttachmentPlugin";

	private static final String CAMERA = "camera";
	private static final String FRONT_CAMERA = "frontcamer";
	private static final String GALLARY = "gallary";

	/**
	 * Request codes passed with the routed media-select screen and with camera capture.
	 */
	public static final int SELECT_ALBUM = 100;
	public static final int MESSAGE_REQUEST_FROM_CAMERA = 101;

	public static final String EXTRA_CAMERA_FILE_PATH = "extra.camera_data";

	/**
	 * Local broadcast actions that the receivers below listen for; each is matched only by exact
	 * string.
	 */
	public static final String ACTION_PHOTO_PICKER = "action.photo.picker";
	public static final String ACTION_CAMER_PICKER = "action.camera.photo.picker";

	public static final String ACTION_PICK_FILES = "action.pick.files";
	public static final String ACTION_PICK_FILES_RESULT = "action.pick.files.result";

	public static final String ACTION_ATTACHMENT_PHOTO = "action.attachment.poto";
	public static final String ACTION_ATTACHMENT_VEDIO = "action.attachment.vedio";
	public static final String ACTION_ATTACHMENT_FILE_PICKER = "action.attachment.file.picker";

	public static final String KEY_MAX_COUNT = "key.maxcount";
	public static final String KEY_APP_OUTER_ID = "key.app.outer.id";
	/**
	 * Has the same value as ACTION_PICK_FILES_RESULT, so either constant reads the result list
	 * extra.
	 */
	public static final String KEY_PICK_FILES_RESULT = "action.pick.files.result";

	/**
	 * Set on every handleEvent call, so it holds the bridge context of the most recent event.
	 */
	private H5BridgeContext mH5BridgeContext;

	private void pickFile(H5Event event, H5BridgeContext bridgeContext) {
		if (event == null) {
			return;
		}

		JSONObject params = event.getParam();
		if (params == null) {
			return;
		}

		final String src = H5Utils.getString(params, "src", CAMERA);
		// maxCount is read as a string and parsed below, with "1" as the default.
		String maxCount = H5Utils.getString(params, "maxCount", "1");
		final String appOuterId = H5Utils.getString(params, "appOuterId");


		int count = 1;

		// Any parse failure keeps count at 1, so "abc" gives 1 and "5" gives 5.
		try {
			count = Integer.parseInt(maxCount);
		} catch (Throwable e) {

		}

		// Asks another local component to pick files, passing the limit and appOuterId that it
		// should use.
		Intent intent = new Intent(ACTION_PICK_FILES);
		intent.putExtra(KEY_MAX_COUNT,count);
		intent.putExtra(KEY_APP_OUTER_ID,appOuterId);
		LocalBroadcastManager.getInstance(event.getActivity()).sendBroadcast(intent);

		BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The result list is only forwarded when the extra is present.
				if (intent.hasExtra(ACTION_PICK_FILES_RESULT)) {
					ArrayList<String> uris = intent.getStringArrayListExtra(ACTION_PICK_FILES_RESULT);
					startUploadFiles(uris,appOuterId);
				}

				// Unregisters even when the extra is missing, so any broadcast on this action ends
				// the request.
				LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
			}
		};

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_PICK_FILES_RESULT);
		LocalBroadcastManager.getInstance(event.getActivity()).registerReceiver(broadcastReceiver, intentFilter);
	}

	private void pickPhoto(H5Event event, final H5BridgeContext bridgeContext) {
		if (event == null) {
			return;
		}

		JSONObject params = event.getParam();
		if (params == null) {
			return;
		}

		final String src = H5Utils.getString(params, "src", CAMERA);

		if (CAMERA.equals(src)) {
			// The URI returned here is captured by the receiver below and resolved to a path once
			// the camera result broadcast arrives.
			final Uri uri = ImageCaptureUtil.startImageCapture(event.getActivity(), MESSAGE_REQUEST_FROM_CAMERA);

			BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(final Context context, final Intent intent) {

					// Path lookup and the reply run on a named task runner rather than in
					// onReceive.
					Runnable runnable = new Runnable() {
						@Override
						public void run() {
							String path = FileUtils2.getFilePath(context,uri);
							// An unresolvable URI ends the request with no bridge reply.
							if (TextUtils.isEmpty(path)) {
								return;
							}

							JSONObject result = new JSONObject();
							result.put("photo", "file://" + path);
							bridgeContext.sendBridgeResult(result);

							List<String> uris = new ArrayList<String>();
							uris.add(uri.toString());

							// Camera uploads always use this fixed outer id and not a value from
							// the page.
							startUploadFiles(uris,"xplatform_bpms");
						}
					};

					TaskRunnerFactory.createNamed(TAG).execute(runnable);

					// Unregisters right after scheduling, before the task runs, so one capture
					// gives at most one reply.
					LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
				}
			};

			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(ACTION_CAMER_PICKER);
			LocalBroadcastManager.getInstance(event.getActivity()).registerReceiver(broadcastReceiver, intentFilter);
		} else if (GALLARY.equals(src)) {
			boolean isMulti = H5Utils.getBoolean(params, "multiple", false);
			// The count limit comes from "max" and defaults to 1.
			final int count = H5Utils.getInt(params, "max", 1);

			Activity activity = event.getActivity();
			Bundle bundle = new Bundle();
			bundle.putInt("action", 27);
			bundle.putInt("maxCount", count);
			bundle.putBoolean("only", true);
			// The route URL is AppInfo.schemeBase followed by "/mediaselect", and the result comes
			// back under SELECT_ALBUM.
			ActivityRouter.openUrlForResult(activity, AppInfo.schemeBase + "/" + "mediaselect", bundle, SELECT_ALBUM);


			BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// The reply is an empty object, whatever the broadcast intent contains.
					JSONObject result = new JSONObject();
					bridgeContext.sendBridgeResult(result);
					LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
				}
			};

			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(ACTION_PHOTO_PICKER);
			LocalBroadcastManager.getInstance(event.getActivity()).registerReceiver(broadcastReceiver, intentFilter);
		}
	}

	private void startUploadFiles(List<String> uris, String appOuterId) {


	}

	private void showToast(String text) {
		// Toasts use the context from MailFacade, not the page activity.
		ToastUtils2.showShortToast(MailFacade.getContext(), text);
	}

	private void showToast(int resId) {
		ToastUtils2.showShortToast(MailFacade.getContext(), resId);
	}

	@Override
	public boolean handleEvent(H5Event event, H5BridgeContext bridgeContext) {
		mH5BridgeContext = bridgeContext;
		String action = event.getAction();
		if ("photo".equals(action)) {
			pickPhoto(event, bridgeContext);
		} else if ("upload".equals(action)) {
			pickFile(event, bridgeContext);
		}
		// Returns true for every action, including ones other than "photo" and "upload".
		return true;
	}

	@Override
	public void onPrepare(H5EventFilter filter) {
		// Only these two actions are routed to handleEvent.
		filter.addAction("photo");
		filter.addAction("upload");
	}
}
