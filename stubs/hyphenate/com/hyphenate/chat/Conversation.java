// Stand-in for the chat SDK's conversation: the messages exchanged with one party, and which are unread.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class Conversation {
    private final List<Message> messages = new ArrayList<>();

    synchronized void add(Message message) {
        messages.add(message);
    }

    synchronized void clear() {
        messages.clear();
    }

    public synchronized List<Message> getAllMessages() {
        return new ArrayList<>(messages);
    }

    public synchronized int getUnreadMsgCount() {
        int n = 0;
        for (Message m : messages) if (m.unread) n++;
        return n;
    }

    public synchronized void markAllMessagesAsRead() {
        for (Message m : messages) m.unread = false;
    }
}
