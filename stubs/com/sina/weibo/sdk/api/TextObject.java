// Stand-in for the Weibo SDK 4.x API (served by no registry here): called members only.
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
    public String title;
    public String actionUrl;
}
