// Stand-in for the Hyphenate chat SDK: conversations kept in memory, keyed by the peer's id.
// There is no server: one user is logged in per process, so a message sent to a peer is only
// stored. A message whose receiver is the current user (a peer's message, made with
// EMMessage.createTxtSendMessage(text, currentUser) plus setFrom(peer)) is delivered instead:
// stored under the sender and passed to the listeners' onMessageReceived on the calling thread.
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {

    private final Map<String, EMConversation> conversations = new LinkedHashMap<>();
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<>();

    EMChatManager() {
    }

    /** A copy of the conversations, keyed by the peer's id. */
    public synchronized Map<String, EMConversation> getAllConversations() {
        return new LinkedHashMap<>(conversations);
    }

    /** Nothing to load: conversations live in memory only. */
    public void loadAllConversations() {
    }

    /** The conversation with {@code peer}, created when absent. */
    public synchronized EMConversation getConversation(String peer) {
        EMConversation conversation = conversations.get(peer);
        if (conversation == null) {
            conversation = new EMConversation(peer);
            conversations.put(peer, conversation);
        }
        return conversation;
    }

    public void addMessageListener(EMMessageListener listener) {
        listeners.add(listener);
    }

    public void sendMessage(EMMessage message) {
        String me = EMClient.getInstance().getCurrentUser();
        boolean delivered = me != null && me.equals(message.getTo());
        getConversation(delivered ? message.getFrom() : message.getTo()).add(message);
        if (delivered) {
            for (EMMessageListener listener : listeners) {
                listener.onMessageReceived(Collections.singletonList(message));
            }
        }
    }

    synchronized void clear() {
        conversations.clear();
    }
}
