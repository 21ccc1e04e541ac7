/*
 * Stand-in for the Umeng social share SDK: what a post was about, handed back to the listener.
 */
package com.umeng.socialize.bean;

public class SocializeEntity {
    public final String text;
    public final String targetUrl;

    public SocializeEntity(String text, String targetUrl) {
        this.text = text;
        this.targetUrl = targetUrl;
    }
}
