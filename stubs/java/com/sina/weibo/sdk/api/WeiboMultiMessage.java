/*
 * Stand-in for the Weibo SDK's WeiboMultiMessage (com.sina.weibo.sdk.api): the served 11.x SDK
 * lacks the classes the code calls. The parts of one Weibo share.
 */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {

    public WebpageObject mediaObject;
    public TextObject textObject;
    public ImageObject imageObject;
}
