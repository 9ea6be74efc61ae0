/*
 * Binds images, keyed by url, to views on the main thread, either as an ImageView's image or as
 * any view's background. Two maps hold, for each view, either the url of a pending download or the
 * BoundDrawable shown once it has loaded. A bind call shows a cached drawable at once. Otherwise
 * it records the url, may show a progress placeholder and asks the subclass to download.
 * Subclasses then call the notify methods, which post messages to a main-looper handler;
 * handleMessage attaches the decoded image, updates placeholders or drops failed views for each
 * view still waiting on that url, and clearAll releases everything.
 */
package android.taobao.imagebinder;

import android.app.Application;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.taobao.util.Logger2;
import android.taobao.util.MainHandler;
import android.taobao.util.WrongThreadException;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.taobao.tao.imagepool.BitmapConvertor;
import com.taobao.tao.imagepool.BitmapCreator;
import com.taobao.tao.imagepool.ImagePoolManager;
import com.taobao.tao.imagepool.utility.PoolDrawable;

import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 图片绑定器。
 */
public abstract class ImageBinder implements Handler.Callback {

	/**
	 * Returning true means the listener displayed the drawable itself, so the binder does not set
	 * it on the view but still records it.
	 */
	public static interface ImageBinderListener {
		public boolean onImageBind(String url, boolean bgImage,
				Drawable image, View componet);

		public boolean onProgressBind(String url, Drawable image,
				View componet);

	}

	/**
	 * Returning true keeps the view waiting on the failed url in its target map; false removes the
	 * entry.
	 */
	public static interface ImageBinderFailedListener {
		public boolean onBindFailed(String url, boolean bgImage, View componet);
	}

	/**
	 * Called with progress 0 for the first placeholder and with multiples of ten from
	 * notifyProgress; returning null shows no placeholder.
	 */
	public static interface ProgressImageMaker {
		public abstract Drawable makeProgressImage(int progress, String url);
	}

	/**
	 * Base wait in milliseconds before a decoded image is posted, multiplied by notifyDownloaded's
	 * multiplier; 0 posts at once.
	 */
	private long delay = 0;// 延迟
	private boolean paused = false;
	private boolean cancelled = false;

	private ImageBinderListener listener;
	private ImageBinderFailedListener failedListener;
	private boolean progressEnabled = false;
	private ProgressImageMaker progressImageMaker;

	// 下载完成后闪现动画
	private Application application;
	/**
	 * Animation played on a view when a downloaded image is bound to it; 0 disables it, and cached
	 * binds never animate.
	 */
	private int animationResId;

	// 图片放置的格式，即ScaleType
	private ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER;

	/**
	 * For each ImageView, holds the url String while its download is pending and the BoundDrawable
	 * once bound; the notify methods find waiting views by this value.
	 */
	private Map<ImageView, Object> imageViewTargets = new ConcurrentHashMap<ImageView, Object>();
	/**
	 * Same scheme for views bound through bindBackground.
	 */
	private Map<View, Object> viewTargets = new ConcurrentHashMap<View, Object>();
	/**
	 * Current progress placeholder for each view; pooled bitmaps go back to ImagePoolManager when
	 * replaced, when the real image binds, and in clearAll.
	 */
	private Map<View, Drawable> progressDrawables = new ConcurrentHashMap<View, Drawable>();
	/**
	 * ScaleType an ImageView had before a placeholder forced the scaleType field onto it, restored
	 * when the downloaded image binds; entries stay until clearAll.
	 */
	private Map<View, ImageView.ScaleType> originalScaleTypes = new ConcurrentHashMap<View, ImageView.ScaleType>();

	/**主线程处理Handler*/
	private MainHandler handler = new MainHandler(Looper.getMainLooper(), this);
	/**位图转换器*/
	protected BitmapConvertor bitmapConvertor;

	public ImageBinder() {
	}

	public ImageBinder(int animationResId, Application application) {
		this();
		this.animationResId = animationResId;
		this.application = application;
	}

	public ImageBinder(int animationResId, Application application,
			BitmapConvertor bitmapConvertor) {
		this();
		this.animationResId = animationResId;
		this.application = application;
		this.bitmapConvertor = bitmapConvertor;

	}

	/**
	 * 设置延时
	 * 
	 * @param delay
	 *            毫秒
	 */
	public void setDelay(long delay) {
		this.delay = delay;
	}

	/**
	 * 绑定背景
	 * 
	 * @param url
	 * @param componet
	 * @return 是否立即绑定好了
	 */
	public boolean bindBackground(String url, View componet) {
		// Returns true when the view was filled from cache, already showed this url, or url was
		// null; false while a download is pending.
		return bind(url, componet, this.viewTargets, true);
	}

	/**
	 * 绑定图片
	 * 
	 * @param url
	 * @param componet
	 * @return 是否立即绑定好了
	 */
	public boolean bindImage(String url, ImageView componet) {

		return bind(url, componet, this.imageViewTargets, false);
	}

	/** The scan dialogs' name for bindImage. */
	public boolean a(String url, ImageView componet) {
		return bindImage(url, componet);
	}

	/**移除所有的绑定*/
	public void clearAll() {
		// Views and maps are only touched from the main looper thread; any other thread gets
		// WrongThreadException.
		if (Thread.currentThread().getId() != Looper.getMainLooper()
				.getThread().getId()) {
			throw new WrongThreadException();
		}
		int index = 0;
		Object value;
		// Walks a snapshot of the entries; only bound drawables are released and taken off their
		// views, while pending url entries are simply dropped by clear().
		Object[] array = viewTargets.entrySet().toArray();
		for (index = 0; index < array.length; index++) {

			value = ((Entry) array[index]).getValue();

			if (value instanceof BoundDrawable) {
				((BoundDrawable) value).release();
				((View) ((Entry) array[index]).getKey())
						.setBackgroundDrawable(null);
			}

		}
		viewTargets.clear();

		array = imageViewTargets.entrySet().toArray();
		for (index = 0; index < array.length; index++) {

			value = ((Entry) array[index]).getValue();

			if (value instanceof BoundDrawable) {
				((BoundDrawable) value).release();
				((ImageView) ((Entry) array[index]).getKey())
						.setImageDrawable(null);
			}

		}
		imageViewTargets.clear();

		array = progressDrawables.entrySet().toArray();
		for (index = 0; index < array.length; index++) {

			value = ((Entry) array[index]).getValue();

			if (value != null && value instanceof PoolDrawable) {
				ImagePoolManager.getInstance().release(
						((PoolDrawable) value).getBitmap());
			}

		}

		progressDrawables.clear();

		this.originalScaleTypes.clear();

		onCleared();

	}

	protected abstract void onCleared();

	/**
	 * 回收Drawable
	 * @param d
	 */
	protected abstract void recycleDrawable(Drawable d);

	/**
	 * 下载图片
	 * 
	 * @param url
	 */
	protected abstract void downloadImage(String url,
			com.taobao.tao.imagepool.BitmapCreator creator);

	/**
	 * 解码图片
	 * 
	 * @param url
	 * @return
	 */
	protected abstract Drawable decodeDrawable(String url);

	/**
	 * 加载本地缓存的图片
	 * 
	 * @param url
	 * @return
	 */
	protected abstract Drawable loadCachedDrawable(String url);

	/**
	 * 加载图片
	 * 
	 * @param url
	 */
	protected abstract void startDownload(String url);

	/**
	 * 取消加载图片
	 * 
	 * @param url
	 */
	protected abstract void cancelDownload(String url);

	/**
	 * 通知图片已经下载完毕(子类、此类公用)
	 * 
	 * @param url
	 * @param delay
	 *            延时倍数 <=0无效
	 */
	protected void notifyDownloaded(String url, int delay) {

		// Decoding happens here on the caller's thread, and only when some view still waits on
		// this url, so the handler only has to attach the result.
		Logger2.info("ImageBinder", "image download:" + url);
		if (viewTargets.containsValue(url)
				|| imageViewTargets.containsValue(url)) {

			Message msg = Message.obtain();
			msg.what = BIND_BITMAP;
			// Null when decodeDrawable fails; handleMessage then treats it like a failed download,
			// which is why the url also travels in the data bundle.
			msg.obj = createDecodedImage(url);
			msg.getData().putString("url", url);
			if (this.delay != 0) {
				// The wait is the setDelay value times the multiplier, for example 200 ms with
				// multiplier 3 posts after 600 ms.
				handler.sendMessageDelayed(msg, this.delay * delay);
			} else {
				handler.sendMessage(msg);
			}

		}
	}

	/**
	 * 通知图片下载失败(子类使用、同时处理)
	 * 
	 * @param url
	 * @param delay
	 *            未使用
	 */
	protected void notifyDownloadFailed(String url, int delay) {
		Logger2.info("ImageBinder", "image download Failed:" + url);
		if (viewTargets.containsValue(url)
				|| imageViewTargets.containsValue(url)) {

			Message msg = Message.obtain();
			msg.what = BIND_BITMAP_FAILED;
			// Failure messages carry the url as obj rather than in the data bundle.
			msg.obj = url;
			handler.sendMessage(msg);
		}
	}

	/**
	 * 下载过程进度(子类使用、同时处理)
	 * 
	 * @param url
	 * @param download
	 *            已下载量
	 * @param total
	 *            总量
	 */
	protected void notifyProgress(String url, int download, int total) {
		if (isProgressEnabled()) {
			Logger2.info("ImageBinder", "image onProgress:" + download + "/"
					+ total);
			if (viewTargets.containsValue(url)
					|| imageViewTargets.containsValue(url)) {

				Message msg = Message.obtain();
				msg.what = BIND_PROGRESS;
				// Integer math rounds down to tens: 37 of 100 gives 370/100 = 3, times 10 = 30.
				msg.obj = getProgressDrawable(download * 10 / total * 10, url);
				msg.getData().putString("url", url);
				// Nothing is posted when no maker is set or the maker returns null.
				if (msg.obj != null) {
					handler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * Binds the decoded image to each view in targets still waiting on url. newBd goes to the
	 * first match only and is then nulled, so each further view gets its own copy from
	 * createDecodedImage.
	 */
	private void bindLoaded(Map targets, String url, boolean isBackground,
			BoundDrawable newBd) {
		int index = 0;
		Object value;
		// Iterating a snapshot keeps the targets.put below from disturbing the loop.
		Object[] array = targets.entrySet().toArray();
		for (index = 0; index < array.length; index++) {

			value = ((Entry) array[index]).getValue();
			if (value instanceof String && url.equals(value)) {
				BoundDrawable bd;
				if (newBd != null) {
					bd = newBd;
					newBd = null;
				} else {
					bd = createDecodedImage(url);
				}

				if (bd != null) {

					View view = (View) ((Entry) array[index]).getKey();
					// The view's progress placeholder is released to the pool and forgotten before
					// the real image replaces it.
					Drawable cd = progressDrawables.get(view);
					if (cd != null && cd instanceof PoolDrawable) {
						ImagePoolManager.getInstance().release(
								((PoolDrawable) cd).getBitmap());
						progressDrawables.remove(view);
					}
					boolean done = false;
					if (listener != null) {
						done = listener.onImageBind(url, isBackground,
								bd.getDrawable(), view);
					}
					if (!done) {
						if (isBackground) {
							view.setBackgroundDrawable(bd);
						} else {
							if (view instanceof ImageView) {
								ImageView imageView = (ImageView) view;
								// Restores the ScaleType saved before the placeholder forced
								// scaleType onto the view.
								if (this.originalScaleTypes.get(view) != null) {
									imageView
											.setScaleType(this.originalScaleTypes
													.get(view));
								}

								imageView.setImageDrawable(bd);

							}

						}

						if (animationResId != 0) {

							view.startAnimation(AnimationUtils.loadAnimation(
									application, animationResId));
							Logger2.info("ImageBinder", "animation:"
									+ view.toString());

						}

						// Replacing the url entry with the BoundDrawable stops later messages for
						// this url from rebinding the view and lets bind and clearAll release it.
						bd.attachTo(view);

						targets.put(view, bd);

						Logger2.info("ImageBinder", "image download and bind:"
								+ url);

					} else {
						// The listener displayed it; the view is still tracked so a later rebind or
						// clearAll releases the drawable.
						bd.attachTo(view);
						targets.put(view, bd);
					}
				}

			}
		}
	}

	/**
	 * Runs on the main thread for messages from the notify methods and returns true only for the
	 * three known codes.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		boolean ret = false;
		if (msg.what == ImageBinder.BIND_BITMAP) {
			BoundDrawable bd = (BoundDrawable) (msg.obj);
			// A null drawable means decoding failed, so waiting views are handled as for a failed
			// download.
			if (bd == null) {
				String url = msg.getData().getString("url");
				clearFailed(viewTargets, url, true);
				clearFailed(imageViewTargets, url, false);
			} else {
				// Background views get first use of bd; if none took it (getTarget still null),
				// image views reuse it, otherwise they decode their own.
				bindLoaded(viewTargets, bd.getUrl(), true, bd);
				if (bd.getTarget() == null) {// not attached yet, reuse it
					bindLoaded(imageViewTargets, bd.getUrl(), false, bd);
				} else
					bindLoaded(imageViewTargets, bd.getUrl(), false,
							null);
				// If no waiting view took bd, for example because all were rebound to other urls
				// before the message ran, it is released here.
				if (bd.getTarget() == null) {
					bd.release();
				}
			}
			ret = true;
		} else if (msg.what == ImageBinder.BIND_PROGRESS) {
			String url = msg.getData().getString("url");
			Drawable pd = (Drawable) msg.obj;
			// The same placeholder drawable goes to each view waiting on url in both maps.
			bindProgress(viewTargets, url, true, pd);
			bindProgress(imageViewTargets, url, false, pd);
			ret = true;
		} else if (msg.what == ImageBinder.BIND_BITMAP_FAILED) {
			String url = (String) msg.obj;
			clearFailed(viewTargets, url, true);
			clearFailed(imageViewTargets, url, false);
			ret = true;
		}
		return ret;
	}

	private void bindProgress(Map targets, String url, boolean isBackground,
			Drawable d) {
		if (d != null) {
			int index = 0;
			Object value;
			Object[] array = targets.entrySet().toArray();
			for (index = 0; index < array.length; index++) {

				value = ((Entry) array[index]).getValue();
				if (value instanceof String && url.equals(value)) {

					boolean done = false;
					View view = (View) ((Entry) array[index]).getKey();

					// release the old drawable from the progress queue
					Drawable cd = progressDrawables.get(view);
					// The previous placeholder's pooled bitmap goes back to the pool before the
					// new one is recorded.
					if (cd != null && cd instanceof PoolDrawable) {
						ImagePoolManager.getInstance().release(
								((PoolDrawable) cd).getBitmap());
					}

					progressDrawables.put(view, d);

					if (listener != null) {
						done = listener.onProgressBind(url, d, view);
					}
					if (!done) {
						if (view instanceof ImageView) {

							ImageView imageView = (ImageView) view;
							// Placeholders use the scaleType field; bindLoaded later restores the
							// saved original.
							imageView.setScaleType(this.scaleType);
							((ImageView) view).setImageDrawable(d);
						} else {

							view.setBackgroundDrawable(d);
						}

					}
				}
			}
		}
	}

	/**
	 * Handles views still waiting on a failed url: unless the failed listener claims the view, its
	 * entry is removed, so a later bind of the same url starts a new download.
	 */
	private void clearFailed(Map targets, String url, boolean isBackground) {
		int index = 0;

		Object value;
		Object[] array = targets.entrySet().toArray();
		for (index = 0; index < array.length; index++) {

			value = ((Entry) array[index]).getValue();
			if (value instanceof String && url.equals(value)) {
				View view = (View) ((Entry) array[index]).getKey();
				boolean done = false;
				if (failedListener != null) {
					done = failedListener.onBindFailed(url, isBackground, view);
				}
				if (!done) {
					targets.remove(view);
				}
			}
		}

	}

	/**
	 * 根据url创建缓存图片
	 * 
	 * @param url
	 * @return BoundDrawable
	 */
	private BoundDrawable createCachedImage(String url) {
		// Returns null when nothing is cached, which sends bindInternal down the download path.
		Drawable drawable = loadCachedDrawable(url);
		return (drawable != null ? BoundDrawable.create(drawable, url, this)
				: null);

	}

	private BoundDrawable createDecodedImage(String url) {
		Drawable drawable = decodeDrawable(url);
		return (drawable != null ? BoundDrawable.create(drawable, url, this)
				: null);

	}

	/**
	 * Passes a null creator, so downloads go through startDownload rather than downloadImage.
	 */
	private boolean bind(String url, View componet, Map targets,
			boolean isBackground) {
		return this.bindInternal(url, componet, targets, isBackground, null);

	}

	private boolean bindInternal(String url, View componet, Map targets,
			boolean isBackground, BitmapCreator creator) {
		boolean ret = false;

		if (Thread.currentThread().getId() != Looper.getMainLooper()
				.getThread().getId()) {
			throw new WrongThreadException();

		}
		// The existing entry decides the shortcut: the same url already bound and not recycled
		// returns true, the same url still pending returns false without a new download, and a
		// different pending url has its download cancelled.
		Object value = targets.get(componet);
		if (value != null) {
			if (value instanceof BoundDrawable) {
				// A null or different url, or a recycled drawable, clears the view and releases
				// the old drawable before rebinding.
				if (url == null
						|| url.equals(((BoundDrawable) value).getUrl()) == false
						|| ((BoundDrawable) value).isRecycled()) {

					if (isBackground) {
						componet.setBackgroundDrawable(null);
					} else {
						((ImageView) componet).setImageDrawable(null);
					}

					((BoundDrawable) value).release();

				} else {
					Logger2.warn("ImageBinder", "rebind and loaded:" + url);

					return true;
				}
			} else {

				if (value.equals(url)) {
					Logger2.warn("ImageBinder", "rebind and loading:" + url);
					return false;
				}
				cancelDownload((String) value);
			}
		}

		// A null url only unbinds: the entry is removed and true is returned.
		if (url == null) {
			Logger2.warn("ImageBinder", "url is null error");
			targets.remove(componet);
			ret = true;
		} else {

			BoundDrawable bd = createCachedImage(url);
			if (bd != null) {// 是否有缓存
				ret = true;

				// Attached before the listener runs, and recorded even when the listener displayed
				// it, so rebinds and clearAll can release it.
				bd.attachTo(componet);

				boolean done = false;

				if (listener != null) {
					done = listener.onImageBind(url, isBackground,
							bd.getDrawable(), componet);
				}

				if (!done) {
					Logger2.info("ImageBinder", "done:" + url);

					if (isBackground) {

						componet.setBackgroundDrawable(bd);
					} else {
						((ImageView) componet).setImageDrawable(bd);
					}
				}
				targets.put(componet, bd);
				Logger2.info("ImageBinder", "image binded:" + url);
			} else {// 图片不存在，需先下载

				Logger2.info("ImageBinder", "image to be downloaded:" + url);
				// A placeholder needs both progress enabled and a maker; an ImageView's current
				// ScaleType is saved first so bindLoaded can restore it.
				if (isProgressEnabled() && progressImageMaker != null) {
					// save the origin ScaleType
					if (!isBackground && componet instanceof ImageView) {
						originalScaleTypes.put(componet,
								((ImageView) componet).getScaleType());
					}
					Drawable loadingBitmap = progressImageMaker
							.makeProgressImage(0, url);

					if (loadingBitmap != null) {

						boolean done = false;
						if (listener != null) {
							done = listener.onProgressBind(url, loadingBitmap,
									componet);
						}
						if (!done) {
							if (isBackground) {

								componet.setBackgroundDrawable(loadingBitmap);
							} else {
								((ImageView) componet)
										.setScaleType(this.scaleType);
								((ImageView) componet)
										.setImageDrawable(loadingBitmap);
							}
						}
						// Recorded even when the listener displayed it, so the first progress
						// update or the final image can release it.
						progressDrawables.put(componet, loadingBitmap);
					}
				}
				// The url is recorded before the download starts, so a notify call made during
				// startDownload already finds this view waiting.
				targets.put(componet, url);
				if (creator == null) {
					startDownload(url);
				} else {
					downloadImage(url, creator);
				}

			}
		}
		return ret;

	}

	public void setProgressEnabled(boolean enabled) {
		this.progressEnabled = enabled;
	}

	public boolean isProgressEnabled() {
		return this.progressEnabled;

	}

	private Drawable getProgressDrawable(int progress, String url) {
		Drawable result = null;
		if (progressImageMaker != null) {
			result = progressImageMaker.makeProgressImage(progress, url);
		}
		return result;
	}

	public void setListener(ImageBinderListener listener) {
		this.listener = listener;
	}

	/** 在主线程绑定图片 */
	public static final int BIND_BITMAP = 1001;
	/** 在主线程绑定进度图片 */
	public static final int BIND_PROGRESS = 1002;
	/** 在主线程处理下载失败图片 */
	public static final int BIND_BITMAP_FAILED = 1003;

}
