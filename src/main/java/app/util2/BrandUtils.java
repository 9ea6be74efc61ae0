/*
 * Sorts the device into brand families by Build.BRAND. Each check lower-cases the brand and
 * compares it with a fixed set of names. Every method returns false instead of throwing, so an
 * error such as a null brand just means no match. Each method first hands the call to $ipChange
 * when it supports that method's key.
 */
package app.util2;

import android.os.Build;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class BrandUtils {
	
	private static transient IpChange $ipChange;
	
	public static boolean isHuaweiFamily() {
		
		// ---------- Apply runtime switches --------------
		if (AndroidInstantRuntime.support($ipChange, "916110387")) {
			return (Boolean) $ipChange.ipc$dispatch("916110387", new Object[]{});
		}
		boolean result = false;
		try {
			boolean isHW = false;
			String manufacturer = Build.BRAND.toLowerCase();
			if ("huawei".equals(manufacturer) || "honor".equals(manufacturer)
					|| "TDTech".equalsIgnoreCase(manufacturer) || "Hinova".equalsIgnoreCase(manufacturer)) {
				isHW = true;
			}
			result = isHW;
		} catch (Throwable t) {
		}
		return result;
	}
	
	public static boolean isOppoFamily() {
		
		// ---------- Apply runtime switches --------------
		if (AndroidInstantRuntime.support($ipChange, "-505518100")) {
			return (Boolean) $ipChange.ipc$dispatch("-505518100", new Object[]{});
		}
		boolean result = false;
		try {
			String brand = Build.BRAND;
			// Lower-casing makes the match case-insensitive, so Realme and REALME both match
			// realme.
			result = brand.toLowerCase().equals("oppo") || brand.toLowerCase().equals("oneplus")
					|| brand.toLowerCase().equals("realme");
		} catch (Throwable t) {
		}
		return result;
	}
	
	public static boolean isVivo() {
		
		// ---------- Apply runtime switches --------------
		if (AndroidInstantRuntime.support($ipChange, "-246905864")) {
			return (Boolean) $ipChange.ipc$dispatch("-246905864", new Object[]{});
		}
		boolean result = false;
		try {
			String brand = Build.BRAND;
			// Only vivo and iqoo match; any other brand, including an empty one, gives false.
			result = brand.toLowerCase().equals("vivo") || brand.toLowerCase().equals("iqoo");
		} catch (Throwable t) {
		}
		return result;
	}
	
	public static boolean isXiaomi() {
		// ---------- Apply runtime switches --------------
		if (AndroidInstantRuntime.support($ipChange, "1407361031")) {
			return (Boolean) $ipChange.ipc$dispatch("1407361031", new Object[]{});
		}
		boolean result = false;
		try {
			boolean isXM = false;
			String manufacturer = Build.BRAND.toLowerCase();
			// xiaomi, redmi and blackshark all count as the same family.
			if ("xiaomi".equals(manufacturer) || "redmi".equals(manufacturer) || "blackshark".equals(manufacturer)) {
				isXM = true;
			}
			result = isXM;
		} catch (Throwable t) {
		}
		return result;
	}
	
	public static boolean isMeizu() {
		
		// ---------- Apply runtime switches --------------
		if (AndroidInstantRuntime.support($ipChange, "604261234")) {
			return (Boolean) $ipChange.ipc$dispatch("604261234", new Object[]{});
		}
		boolean result = false;
		try {
			String brand = Build.BRAND;
			// Only the brand meizu matches, in any letter case.
			result = brand.toLowerCase().equals("meizu");
		} catch (Throwable t) {
		}
		return result;
	}
}
