/*
 * Keeps a static map from an interface's simple name to an implementation class name, filled from
 * manifest meta-data or through register and read by InterfaceFactory. A later registration under
 * the same name replaces the earlier one.
 */
package com.alibaba.alimei.base.interfaces;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Set;

public class ImplRegistry {

    public static HashMap<String, String> implClassNames = new HashMap<String, String>();

    /**
     * 从 manifest meta-data 中读取 "$Classpath:接口名:实现类名" 形式的注册项
     */
    public static void loadImplsFromManifest(Context ctx) {
        try {
            // GET_META_DATA is what makes applicationInfo.metaData get filled in; without it the
            // map read below would be missing.
            ApplicationInfo applicationInfo = ctx.getPackageManager().getApplicationInfo(
                ctx.getPackageName(), PackageManager.GET_META_DATA | PackageManager.GET_SHARED_LIBRARY_FILES)
            ;
            // When the application declares no meta-data, metaData is null and this throws; the
            // generic catch prints the trace and nothing is registered.
            Set<String> keySet = applicationInfo.metaData.keySet();
            for (String key : keySet) {
                // The entry is encoded in the key itself: "$Classpath:Foo:com.alibaba.x.FooImpl"
                // splits into three parts and registers Foo to com.alibaba.x.FooImpl, while keys
                // with another number of colons or a class outside com.alibaba are skipped.
                String[] keyStrings = key.split(":");
                if (keyStrings.length == 3 && keyStrings[0].equals("$Classpath")
                    && keyStrings[2].startsWith("com.alibaba")) {
                    register(keyStrings[1], keyStrings[2]);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void register(String interfaceName, String implClassName) {
        implClassNames.put(interfaceName, implClassName);
    }

    public static String getImplClassName(String interfaceName) {
        // Returns null when nothing is registered under that name.
        return implClassNames.get(interfaceName);
    }
}
