package com.mibetia.qdt.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 消息展示用的常量与转换
 */
public class Constants {

    // An <a> element with its content, or any other single tag: both are copied unchanged.
    private static final Pattern TAG_OR_ANCHOR = Pattern.compile("(?is)<a\\b.*?</a>|<[^>]*>");
    private static final Pattern URL = Pattern.compile("https?://[A-Za-z0-9\\-._~:/?#\\[\\]@!$&()*+,;=%]+");

    /**
     * Wraps each bare http(s) URL of an HTML message in an &lt;a href&gt; tag so that it becomes a
     * link. URLs already inside an &lt;a&gt; element or inside a tag's attributes stay as they are.
     */
    public static String appendHrefUrl(String html) {
        if (html == null) {
            return null;
        }
        StringBuilder result = new StringBuilder();
        Matcher tag = TAG_OR_ANCHOR.matcher(html);
        int last = 0;
        while (tag.find()) {
            result.append(linkUrls(html.substring(last, tag.start())));
            result.append(tag.group());
            last = tag.end();
        }
        result.append(linkUrls(html.substring(last)));
        return result.toString();
    }

    private static String linkUrls(String text) {
        Matcher url = URL.matcher(text);
        StringBuffer buffer = new StringBuffer();
        while (url.find()) {
            String link = url.group();
            url.appendReplacement(buffer, Matcher.quoteReplacement("<a href=\"" + link + "\">" + link + "</a>"));
        }
        url.appendTail(buffer);
        return buffer.toString();
    }

    /**
     * 消息类型名称：1 系统公告，2 私信，3 班级
     */
    public static String getUserMessageType(int type) {
        switch (type) {
            case 1:
                return "系统公告";
            case 2:
                return "私信";
            case 3:
                return "班级";
            default:
                return "";
        }
    }
}
