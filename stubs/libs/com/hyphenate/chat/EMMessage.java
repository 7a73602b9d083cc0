// Stand-in for the Hyphenate chat SDK: a text message.
package com.hyphenate.chat;

import java.util.UUID;

public class EMMessage {

    private final String msgId = UUID.randomUUID().toString();
    private final long msgTime = System.currentTimeMillis();
    private String from;
    private final String to;
    private final String text;

    private EMMessage(String from, String to, String text) {
        this.from = from;
        this.to = to;
        this.text = text;
    }

    /** A text message from the current user to {@code to}. */
    public static EMMessage createTxtSendMessage(String content, String to) {
        return new EMMessage(EMClient.getInstance().getCurrentUser(), to, content);
    }

    public String getMsgId() {
        return msgId;
    }

    public String getFrom() {
        return from;
    }

    /** Sets the sender, so that a peer's message can be delivered in-process (see EMChatManager). */
    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    /** The text body. */
    public String getText() {
        return text;
    }

    public long getMsgTime() {
        return msgTime;
    }
}
