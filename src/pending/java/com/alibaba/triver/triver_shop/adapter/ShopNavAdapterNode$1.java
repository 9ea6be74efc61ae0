/*
 * Fills a list with four URI matchers, in fixed order, each with scheme, host, path and query
 * checks; every scheme check accepts anything. The first matcher accepts hosts under .taobao.com.
 * The second needs the _ariver_appid query parameter. The last two need host m.taobao.com plus one
 * exact page path. A null host or path passes every host and path check.
 */
package com.alibaba.triver.triver_shop.adapter;

import android.net.Uri;

import com.taobao.android.nav.g_2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class ShopNavAdapterNode$1 extends ArrayList<g_2> {
    ShopNavAdapterNode shopNav;

    ShopNavAdapterNode$1(ShopNavAdapterNode node) {
        add(new g_2() {
            // The key list is empty, so queryFilter accepts every URI for this matcher without
            // reading its query.
            private List<String> queryKeys = new ArrayList() {
            };

            public boolean queryFilter(Uri uri) {
                if (this.queryKeys.size() == 0) {
                    return true;
                } else if (uri.isOpaque()) {
                    return false;
                } else {
                    Iterator iterator = this.queryKeys.iterator();

                    String key;
                    // Returns true as soon as one listed key is present, even with an empty value,
                    // and false once every key has been tried and none was found.
                    do {
                        if (!iterator.hasNext()) {
                            return false;
                        }

                        key = (String)iterator.next();
                    } while(uri.getQueryParameter(key) == null);

                    return true;
                }
            }

            public boolean hostFilter(String host) {
                // The leading dot is required: shop.taobao.com passes, but the bare host
                // taobao.com fails because no dot comes before the name.
                return host == null ? true : host.contains(".taobao.com");
            }

            public boolean pathFilter(String path) {
                return true;
            }

            public boolean schemeFilter(String scheme) {
                return true;
            }
        });
        add(new g_2() {
            private List<String> queryKeys = new ArrayList<String>() {
                {
                    this.add("_ariver_appid");
                }
            };

            public boolean queryFilter(Uri uri) {
                if (this.queryKeys.size() == 0) {
                    return true;
                } else if (uri.isOpaque()) {
                    return false;
                } else {
                    Iterator iterator = this.queryKeys.iterator();

                    String key;
                    do {
                        if (!iterator.hasNext()) {
                            return false;
                        }

                        key = (String)iterator.next();
                    } while(uri.getQueryParameter(key) == null);

                    return true;
                }
            }

            public boolean hostFilter(String host) {
                return true;
            }

            public boolean pathFilter(String path) {
                return true;
            }

            public boolean schemeFilter(String scheme) {
                return true;
            }
        });
        add(new g_2() {
            private List<String> queryKeys = new ArrayList() {
            };

            public boolean queryFilter(Uri uri) {
                if (this.queryKeys.size() == 0) {
                    return true;
                } else if (uri.isOpaque()) {
                    return false;
                } else {
                    Iterator iterator = this.queryKeys.iterator();

                    String key;
                    do {
                        if (!iterator.hasNext()) {
                            return false;
                        }

                        key = (String)iterator.next();
                    } while(uri.getQueryParameter(key) == null);

                    return true;
                }
            }

            public boolean hostFilter(String host) {
                return host == null ? true : host.equals("m.taobao.com");
            }

            public boolean pathFilter(String path) {
                // The path must equal this string exactly; a trailing slash or an extra segment
                // makes the check fail.
                return path == null ? true : path.equals("/app/shop-conainer/videofullpage.html");
            }

            public boolean schemeFilter(String scheme) {
                return true;
            }
        });
        add(new g_2() {
            private List<String> queryKeys = new ArrayList() {
            };

            public boolean queryFilter(Uri uri) {
                if (this.queryKeys.size() == 0) {
                    return true;
                } else if (uri.isOpaque()) {
                    return false;
                } else {
                    Iterator iterator = this.queryKeys.iterator();

                    String key;
                    do {
                        if (!iterator.hasNext()) {
                            return false;
                        }

                        key = (String)iterator.next();
                    } while(uri.getQueryParameter(key) == null);

                    return true;
                }
            }

            public boolean hostFilter(String host) {
                return host == null ? true : host.equals("m.taobao.com");
            }

            public boolean pathFilter(String path) {
                // Uses the same host rule as the third matcher, but pairs it with a different page
                // path.
                return path == null ? true : path.equals("/app/shop-conainer/contentlistpage.html");
            }

            public boolean schemeFilter(String scheme) {
                return true;
            }
        });
    }
}
