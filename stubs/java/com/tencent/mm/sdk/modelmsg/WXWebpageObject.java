/*
 * Stand-in for the old WeChat SDK's WXWebpageObject (com.tencent.mm.sdk.modelmsg): only the newer
 * opensdk package is served. The web page a shared message opens.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {

    public String webpageUrl;

    public WXWebpageObject() {
    }

    public WXWebpageObject(String webpageUrl) {
        this.webpageUrl = webpageUrl;
    }
}
