/*
 * Stand-in for the Weibo SDK's TextObject (com.sina.weibo.sdk.api): the served 11.x SDK lacks the
 * classes the code calls. The text part of a Weibo share.
 */
package com.sina.weibo.sdk.api;

public class TextObject {

    public String text;
    public String actionUrl;
}
