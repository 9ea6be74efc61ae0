/*
 * Installs method hooks that a WriteHelper patch declares through annotations on its public
 * methods and fields. parse() picks a class loader: the patch's own loader when no BUNDLE_NAME
 * value can be read, or else the loader of the named Atlas bundle, waiting for that bundle's
 * STARTED event if it is not loaded yet. startParse then fills @findClass fields with loaded
 * classes and hooks, for each before, after or replace method, the method with the same name and
 * parameter types in the named class. Every hooked call goes through excuteCallback, which finds
 * the patch method in methodMap and runs it on the shared patch instance under that instance's
 * lock.
 */
package com.taobao.hotpatch.util;

import android.annotation.SuppressLint;
import android.taobao.atlas.framework.Atlas;
import android.taobao.atlas.framework.BundleImpl;
import android.taobao.atlas.runtime.BundleLifecycleHandler;
import android.text.TextUtils;
import android.util.Log;

import com.taobao.android.dexposed.XC_MethodHook;
import com.taobao.android.dexposed.XC_MethodReplacement;
import com.taobao.android.dexposed.XposedBridge;
import com.taobao.android.dexposed.XposedHelpers;
import com.taobao.hotpatch.patch.IPatch;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

import org.osgi.framework.BundleEvent;

public class PatchParser {

	/**
	 * Null when the patch is not a WriteHelper; isParse then returns false, so parse does nothing.
	 */
	private WriteHelper mInstance;
	
	/**
	 * Keyed by the hooked target method's toString(), with the patch method to run as the value;
	 * parseMethod writes it and excuteCallback reads it.
	 */
	private HashMap<String, Method> methodMap = new HashMap<String, Method>();

	/**
	 * Set by startParse before any method is parsed, because parseMethod resolves target classes
	 * through it.
	 */
	private ClassLoader mLoader;

	public PatchParser(IPatch patch) {
		if (patch instanceof WriteHelper) {
			this.mInstance = (WriteHelper) patch;
		} else {
			this.mInstance = null;
		}
	}

	/**
	 * Reads the patch's BUNDLE_NAME field by reflection; a missing field or a wrong type yields
	 * null, which parse treats as "use the patch's own loader".
	 */
	private String getBundleName() {
		String result = null;
		try {
			result = (String) XposedHelpers.getObjectField(this.mInstance, "BUNDLE_NAME");
		} catch (Throwable t) {
		}
		
		return result;
	}

	private boolean isParse() {
		boolean result = false;
		try {
			if (this.mInstance != null && this.mInstance.isNeed_parse()) {
				result = true;
			}
		} catch (Throwable t) {
			
		}

		return result;
	}

	public void parse() {
		if (isParse()) {
			final String str = getBundleName();
			if (TextUtils.isEmpty(str)) {
				startParse(mInstance.getClass().getClassLoader());
				return;
			}
			startInBundle(str);
		}
	}

	private void startInBundle(final String bundleName) {
		BundleImpl bundle = (BundleImpl) Atlas.getInstance().getBundle(bundleName);
		if (bundle != null) {
			startParse(bundle.getClassLoader());
			return;
		}

		// The bundle is not loaded yet: parse once it has been started
		BundleLifecycleHandler listener = new BundleLifecycleHandler() {

			// Keeps a second STARTED event for the same bundle from installing the hooks twice.
			private boolean parsed;

			@SuppressLint("NewApi")
			public void bundleChanged(BundleEvent event) {
				if (!parsed && (event.getType() == BundleEvent.STARTED)
						&& (event.getBundle().getLocation().equals(bundleName))) {
					parsed = true;
					startParse(((BundleImpl) event.getBundle()).getClassLoader());
				}
			}

		};
		Atlas.getInstance().addBundleListener(listener);
	}

	private boolean startParse(ClassLoader loader) {
		mLoader = loader;
		// If any @findClass class cannot be loaded, no method is hooked at all.
		if (!loadClasses(mInstance, loader)) {
			return false;
		}
		Method[] allmethods = mInstance.getClass().getMethods();
		for (Method method : allmethods) {
			parseMethod(mInstance, method);
		}
		return true;
	}

	private boolean parseMethod(Object target, Method method) {
		Object hook = null;
		Log.d("respatch", method.toGenericString());
		Annotation[] annotations = method.getAnnotations();
		if (annotations.length == 0) {
			return false;
		}

		// Only the first annotation decides the hook kind; a method whose first annotation is
		// something else is skipped even if it also carries before.
		Class targetClass = annotations[0].annotationType();
		String methodName = method.getName();
		Class[] parameterTypes = method.getParameterTypes();

		if (targetClass.equals(before.class)) {
			String str = method.getAnnotation(before.class).className();
			try {
				// Passing true runs the target class's static initializers when it is loaded.
				targetClass = Class.forName(str, true, mLoader);
				hook = new XC_MethodHook() {

					protected void beforeHookedMethod(MethodHookParam param) throws Throwable {
						excuteCallback(param);
					}

				};
			} catch (ClassNotFoundException e) {
				return false;
			}
		} else if (targetClass.equals(after.class)) {
			String str = method.getAnnotation(after.class).className();
			try {
				targetClass = Class.forName(str, true, mLoader);
				hook = new XC_MethodHook() {

					protected void afterHookedMethod(MethodHookParam param) throws Throwable {
						excuteCallback(param);
					}

				};
			} catch (ClassNotFoundException e) {
				return false;
			}
		} else if (targetClass.equals(replace.class)) {
			String str = method.getAnnotation(replace.class).className();
			try {
				targetClass = Class.forName(str, true, mLoader);
				hook = new XC_MethodReplacement() {

					protected Object replaceHookedMethod(MethodHookParam param) throws Throwable {
						Object result = excuteCallback(param);
						// excuteCallback returns param itself when the patch asked for an early
						// return, and the result was already stored on it; otherwise the patch
						// method's return value replaces the original result.
						return result == param ? param.getResult() : result;
					}
				};
			} catch (ClassNotFoundException e) {
				return false;
			}
		} else {
			targetClass = null;
		}
		
		Class hookClass = targetClass;
		if (hookClass == null) {
			return false;
		}
		
		// The patch method's own name and parameter types select the target, so a patch method
		// must mirror the signature of the method it hooks.
		Method hookMethod = getHookMethod(hookClass, methodName, parameterTypes);
		if (hookMethod == null) {
			return false;
		} else {
			// The key must equal param.method.toString() as seen in excuteCallback, or the
			// callback lookup returns null.
			this.methodMap.put(hookMethod.toString(), method);
			XposedBridge.hookMethod(hookMethod, (XC_MethodHook) hook);
			return true;
		}
	}

	/**
	 * Only public fields are scanned; a field with an empty className is skipped, a failed set is
	 * printed and the scan goes on, while a class that fails to load stops it with false.
	 */
	private boolean loadClasses(Object obj, ClassLoader loader) {
		Class clz = obj.getClass();
		Field[] allFields = clz.getFields();
		for (Field field: allFields) {
			String className = null;
			if (field.getAnnotation(findClass.class) != null) {
				className = field.getAnnotation(findClass.class).className();
			}
			if (TextUtils.isEmpty(className)) {
				continue;
			}
			
			Class realClass = null;
			try {
				realClass = loader.loadClass(className);				
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				return false;
			}
			
			if (realClass != null) {
				try {
					field.set(obj, realClass);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}

	private Method getHookMethod(Class<?> clz, String methodName, Class<?>[] args) {
		Method method = null;
		if (args.length == 0) {
			method = XposedHelpers.findMethodBestMatch(clz, methodName, new Class[0]);
		} else {
			method = XposedHelpers.findMethodBestMatch(clz, methodName, args);
		}
		return method;
	}

	/**
	 * Returns the patch method's result, or param itself to signal an early return, or null when
	 * no callback is registered or the reflective call fails.
	 */
	private Object excuteCallback(XC_MethodHook.MethodHookParam parm) {
		Object hookParam = parm;
		Method method = (Method) ((XC_MethodHook.MethodHookParam) hookParam).method;
		Method callbackMethod = methodMap.get(method.toString());
		if (callbackMethod == null) {
			return null;
		}
		
		// this, result, args and flags pass through fields of the one patch object, so concurrent
		// hooked calls must not interleave here.
		synchronized (mInstance) {
		try {
			mInstance.mInstance = ((XC_MethodHook.MethodHookParam) hookParam).thisObject;
			mInstance.setResult(((XC_MethodHook.MethodHookParam) hookParam).getResult());
			mInstance.setEarlyReturn(false);
			mInstance.setSetArgs(false);
			// The hooked call's arguments are passed straight through; this works because the
			// target was chosen with the patch method's own parameter types.
			Object obj = callbackMethod.invoke(mInstance, ((XC_MethodHook.MethodHookParam) hookParam).args);
			if (mInstance.isSetArgs()) {
				((XC_MethodHook.MethodHookParam) hookParam).args = mInstance.getArgs();
			}
			// The patch flagged an early return: its value becomes the hook result, and the flag
			// is reset for the next call.
			if (mInstance.isEarlyReturn()) {
				((XC_MethodHook.MethodHookParam) hookParam).setResult(obj);
				mInstance.setEarlyReturn(false);
				return hookParam;
			} else {
				return obj;
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		}
		// Reached only after a reflective failure, which is printed; the hook then sees null.
		return null;
	}
	

}
