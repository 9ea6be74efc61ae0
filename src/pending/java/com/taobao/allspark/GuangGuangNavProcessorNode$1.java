/*
 * Builds, at construction, a list of eight URI matchers by declaring local classes inside the
 * constructor and adding one instance of each. Each matcher splits a URI check into scheme, host,
 * path and query tests, comparing against fixed strings with exact, case-sensitive equality. Every
 * matcher accepts any scheme. Because each query list starts empty, every matcher also passes the
 * query test, so in practice host and path decide whether a URI is matched. Entries are added in
 * the order the classes appear.
 */
package com.taobao.allspark;

import android.net.Uri;

import com.taobao.android.nav.BigAttachmentUploader;

import java.util.ArrayList;
import java.util.List;

/**
 * URI filters for the pages handled by this node. A null host or path matches anything,
 * and an empty list of query parameters accepts every URI.
 */
class GuangGuangNavProcessorNode$1 extends ArrayList<BigAttachmentUploader>
{

    GuangGuangNavProcessorNode$1(GuangGuangNavProcessorNode node)
    {
        // Starts from an empty ArrayList; the add calls below are the only entries, so the list
        // holds eight matchers once construction ends.
        super();

        // Matches the tnode index page on one host, accepting both the .htm and the .html spelling
        // of the path.
        class TnodePageFilter implements BigAttachmentUploader
        {

            /**
             * Names of query parameters of which at least one must be present; the instance
             * initializer below sets it before any method can run, so it is never null inside
             * queryFilter.
             */
            private List<String> queryParams;

            /**
             * Uses String.equals, so case or an added subdomain changes the result:
             * "PAGES.shop.example" returns false.
             */
            @Override
            public boolean hostFilter(String s)
            {
                if (s == null)
                {
                    return true;
                } else
                {
                    return s.equals("pages.shop.example");
                }
            }

            @Override
            public boolean pathFilter(String s)
            {
                if (s == null)
                {
                    return true;
                } else
                {
                    // Both spellings are listed because equals does no prefix or suffix matching;
                    // "/tnode/index.html/" with a trailing slash still returns false.
                    return s.equals("/tnode/index.htm") || s.equals("/tnode/index.html");
                }
            }

            @Override
            public boolean queryFilter(Uri uri)
            {
                // This check comes first, so with the empty list built below the method returns
                // true for every URI, opaque ones included, and the checks after it are never
                // reached.
                if (queryParams.size() == 0)
                {
                    return true;
                }
                // Android's Uri.getQueryParameter throws UnsupportedOperationException on an
                // opaque URI such as "mailto:x", so such URIs are rejected before the loop calls
                // it.
                if (uri.isOpaque())
                {
                    return false;
                }
                // One listed parameter is enough: with names {"a", "b"}, "?b=1" matches and "?c=1"
                // does not. A parameter given with an empty value, as in "?a=", yields "" rather
                // than null and so still counts.
                for (String s : queryParams)
                {
                    if (uri.getQueryParameter(s) != null)
                    {
                        return true;
                    }
                }
                return false;
            }

            /**
             * The scheme is not inspected, so http, https or any other scheme passes.
             */
            @Override
            public boolean schemeFilter(String s)
            {
                return true;
            }

            
            {
                // The anonymous subclass has an empty body and adds no entries, so queryParams is
                // empty from construction on. Instance initializers run as each instance is
                // created, before it is handed to add.
                queryParams = new ArrayList<String>() {
                };
            }
        }

        // A local class can only be used after its declaration, so each add directly follows the
        // class it instantiates.
        add(new TnodePageFilter());
        // Matches the full-page video route on either of the two promo hosts listed in hostFilter.
        class VideoFullpageFilter implements BigAttachmentUploader
        {

            private List<String> queryParams;

            @Override
            public boolean hostFilter(String s)
            {
                if (s == null)
                {
                    return true;
                } else
                {
                    return s.equals("promo.shop.example") || s.equals("promo-pre.shop.example");
                }
            }

            @Override
            public boolean pathFilter(String s)
            {
                if (s == null)
                {
                    return true;
                } else
                {
                    // Only this one exact path is accepted; unlike the tnode matcher, no
                    // alternative spelling is listed.
                    return s.equals("/app/tb-source-app/video-fullpage/pages/index2");
                }
            }

            @Override
            public boolean queryFilter(Uri uri)
            {
                if (queryParams.size() == 0)
                {
                    return true;
                }
                if (uri.isOpaque())
                {
                    return false;
                }
                for (String s : queryParams)
                {
                    if (uri.getQueryParameter(s) != null)
                    {
                        return true;
                    }
                }
                return false;
            }

            @Override
            public boolean schemeFilter(String s)
            {
                return true;
            }

            
            {
                queryParams = new ArrayList<String>() {
                };
            }
        }

        add(new VideoFullpageFilter());
        // Uses the same host pair as the video matcher and differs only in path, so on those hosts
        // a URI is claimed by whichever of the two path tests passes.
        class PersonalHomepageFilter implements BigAttachmentUploader
        {

            private List<String> queryParams;

            @Override
            public boolean hostFilter(String s)
            {
                if (s == null)
                {
                    return true;
                } else
                {
                    return s.equals("promo.shop.example") || s.equals("promo-pre.shop.example");
                }
            }

            @Override
            public boolean pathFilter(String s)
            {
                if (s == null)
                {
                    return true;
                } else
                {
                    return s.equals("/app/mtb/personal-homepage/pages/index/index.html");
                }
            }

            @Override
            public boolean queryFilter(Uri uri)
            {
                if (queryParams.size() == 0)
                {
                    return true;
                }
                if (uri.isOpaque())
                {
                    return false;
                }
                for (String s : queryParams)
                {
                    if (uri.getQueryParameter(s) != null)
                    {
                        return true;
                    }
                }
                return false;
            }

            @Override
            public boolean schemeFilter(String s)
            {
                return true;
            }

            
            {
                queryParams = new ArrayList<String>() {
                };
            }
        }

        add(new PersonalHomepageFilter());
        // Matches a single path on the profile host.
        class DarenPageFilter implements BigAttachmentUploader
        {

            private List<String> queryParams;

            @Override
            public boolean hostFilter(String s)
            {
                if (s == null)
                {
                    return true;
                } else
                {
                    return s.equals("profile.shop.example");
                }
            }

            @Override
            public boolean pathFilter(String s)
            {
                if (s == null)
                {
                    return true;
                } else
                {
                    return s.equals("/app/mtb/daren-page-esr/pages/index/index.html");
                }
            }

            @Override
            public boolean queryFilter(Uri uri)
            {
                if (queryParams.size() == 0)
                {
                    return true;
                }
                if (uri.isOpaque())
                {
                    return false;
                }
                for (String s : queryParams)
                {
                    if (uri.getQueryParameter(s) != null)
                    {
                        return true;
                    }
                }
                return false;
            }

            @Override
            public boolean schemeFilter(String s)
            {
                return true;
            }

            
            {
                queryParams = new ArrayList<String>() {
                };
            }
        }

        add(new DarenPageFilter());
        // Accepts the showcase transfer path on both site hosts in one matcher, whereas the two
        // tnode web matchers below split the same two hosts between them.
        class ShowcaseTransferFilter implements BigAttachmentUploader
        {

            private List<String> queryParams;

            @Override
            public boolean hostFilter(String s)
            {
                if (s == null)
                {
                    return true;
                } else
                {
                    return s.equals("site-pre.shop.example") || s.equals("site.shop.example");
                }
            }

            @Override
            public boolean pathFilter(String s)
            {
                if (s == null)
                {
                    return true;
                } else
                {
                    return s.equals("/app/mtb-guang/showcase/transfer");
                }
            }

            @Override
            public boolean queryFilter(Uri uri)
            {
                if (queryParams.size() == 0)
                {
                    return true;
                }
                if (uri.isOpaque())
                {
                    return false;
                }
                for (String s : queryParams)
                {
                    if (uri.getQueryParameter(s) != null)
                    {
                        return true;
                    }
                }
                return false;
            }

            @Override
            public boolean schemeFilter(String s)
            {
                return true;
            }

            
            {
                queryParams = new ArrayList<String>() {
                };
            }
        }

        add(new ShowcaseTransferFilter());
        // Unlike the others, hostFilter ignores its argument and returns true, so only the path
        // decides: "/guangguang/index.htm" matches on any host, while "/guangguang/index.html"
        // does not.
        class GuangGuangPageFilter implements BigAttachmentUploader
        {

            private List<String> queryParams;

            @Override
            public boolean hostFilter(String s)
            {
                return true;
            }

            @Override
            public boolean pathFilter(String s)
            {
                if (s == null)
                {
                    return true;
                } else
                {
                    return s.equals("/guangguang/index.htm");
                }
            }

            @Override
            public boolean queryFilter(Uri uri)
            {
                if (queryParams.size() == 0)
                {
                    return true;
                }
                if (uri.isOpaque())
                {
                    return false;
                }
                for (String s : queryParams)
                {
                    if (uri.getQueryParameter(s) != null)
                    {
                        return true;
                    }
                }
                return false;
            }

            @Override
            public boolean schemeFilter(String s)
            {
                return true;
            }

            
            {
                queryParams = new ArrayList<String>() {
                };
            }
        }

        add(new GuangGuangPageFilter());
        // Shares its path with TnodeWebFilter and differs only in host; together the pair accepts
        // "/app/tnode/web/index" on either site host, each matcher covering one of them.
        class TnodeWebPreFilter implements BigAttachmentUploader
        {

            private List<String> queryParams;

            @Override
            public boolean hostFilter(String s)
            {
                if (s == null)
                {
                    return true;
                } else
                {
                    return s.equals("site-pre.shop.example");
                }
            }

            @Override
            public boolean pathFilter(String s)
            {
                if (s == null)
                {
                    return true;
                } else
                {
                    return s.equals("/app/tnode/web/index");
                }
            }

            @Override
            public boolean queryFilter(Uri uri)
            {
                if (queryParams.size() == 0)
                {
                    return true;
                }
                if (uri.isOpaque())
                {
                    return false;
                }
                for (String s : queryParams)
                {
                    if (uri.getQueryParameter(s) != null)
                    {
                        return true;
                    }
                }
                return false;
            }

            @Override
            public boolean schemeFilter(String s)
            {
                return true;
            }

            
            {
                queryParams = new ArrayList<String>() {
                };
            }
        }

        add(new TnodeWebPreFilter());
        // Counterpart of the matcher above for "site.shop.example"; a URI on
        // "site-pre.shop.example" fails this host test but passes the other one.
        class TnodeWebFilter implements BigAttachmentUploader
        {

            private List<String> queryParams;

            @Override
            public boolean hostFilter(String s)
            {
                if (s == null)
                {
                    return true;
                } else
                {
                    return s.equals("site.shop.example");
                }
            }

            @Override
            public boolean pathFilter(String s)
            {
                if (s == null)
                {
                    return true;
                } else
                {
                    return s.equals("/app/tnode/web/index");
                }
            }

            @Override
            public boolean queryFilter(Uri uri)
            {
                if (queryParams.size() == 0)
                {
                    return true;
                }
                if (uri.isOpaque())
                {
                    return false;
                }
                for (String s : queryParams)
                {
                    if (uri.getQueryParameter(s) != null)
                    {
                        return true;
                    }
                }
                return false;
            }

            @Override
            public boolean schemeFilter(String s)
            {
                return true;
            }

            
            {
                queryParams = new ArrayList<String>() {
                };
            }
        }

        // Final entry; the list now runs from TnodePageFilter at index 0 to this matcher at index
        // 7.
        add(new TnodeWebFilter());
    }
}
