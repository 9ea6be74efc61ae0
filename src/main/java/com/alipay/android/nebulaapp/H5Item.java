/*
 * Holds one H5 app entry; Gson fills it by matching these field names to app-list JSON keys, and
 * launch code also builds one by hand from a page URL before starting it.
 */
package com.alipay.android.nebulaapp;

public class H5Item {
	public String main_url;
	public String[] sub_url;
	public String icon_url;
	public long size;
	public String nbl_id;
	public String name;
	public String app_desc;
	public String version;
	public String package_url;
	public String vhost;
	@Override
	public String toString() {
		return "[nbl_id = " + nbl_id + ", sub_url = " + sub_url
				+ ", main_url = " + main_url + ", icon_url = " + icon_url
				+ ", size = " + size + ", name = " + name
				+ ", app_desc = " + app_desc
				+ ", package_url = " + package_url
				+ ", version = " + version
				+ ", vhost = " + vhost 
				+ "]";
	}
}
