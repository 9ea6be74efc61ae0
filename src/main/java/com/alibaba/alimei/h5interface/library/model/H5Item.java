/*
 * Plain data holder describing an H5 app package, with public fields and a toString that lists
 * them all.
 */
package com.alibaba.alimei.h5interface.library.model;

public class H5Item {
    public String icon_url;
    public String name;
    public String nbl_id;
    public String main_url;
    public String[] sub_url;
    public String package_url;
    public String app_desc;
    public String version;
    public long size;
    public String vhost;

    @Override
    public String toString() {
        // sub_url is an array, so it prints as the array's identity string, not its elements.
        return "[nbl_id = " + nbl_id + ", sub_url = " + sub_url
                + ", main_url = " + main_url + ", icon_url = " + icon_url
                + ", size = " + size + ", name = " + name + ", app_desc = "
                + app_desc + ", package_url = " + package_url + ", version = "
                + version + ", vhost = " + vhost + "]";
    }
}
