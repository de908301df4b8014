// Stand-in for the customer-service SDK's ChatClient: an in-memory client. Login keeps the user
// (there is no account server, so any non-empty name is accepted) and tells the connection listeners.
package com.hyphenate.chat;

import com.hyphenate.helpdesk.callback.Callback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChatClient {
    public interface ConnectionListener {
        void onConnected();
    }

    private static final ChatClient INSTANCE = new ChatClient();
    private final List<ConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    private String user;

    public static ChatClient getInstance() {
        return INSTANCE;
    }

    public ChatManager chatManager() {
        return ChatManager.getInstance();
    }

    /**
     * This stub calls the listeners and the callback synchronously, before login returns; the SDK
     * logs in over the network and reports back later.
     */
    public void login(String username, String password, Callback callback) {
        if (username == null || username.isEmpty()) {
            if (callback != null) callback.onError(-1, "username is empty");
            return;
        }
        user = username;
        for (ConnectionListener l : connectionListeners) l.onConnected();
        if (callback != null) callback.onSuccess();
    }

    public boolean isLoggedInBefore() {
        return user != null;
    }

    public void addConnectionListener(ConnectionListener listener) {
        connectionListeners.add(listener);
    }

    String currentUser() {
        return user != null ? user : "visitor";
    }
}
