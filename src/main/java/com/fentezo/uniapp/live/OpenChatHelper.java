/*
 * Holds one ServiceChat callback in a singleton that getInstance creates on first use, rechecking
 * inside a class lock; setServiceChat replaces the stored callback.
 */
package com.fentezo.uniapp.live;

public class OpenChatHelper {

    private static OpenChatHelper sInstance = null;

    public static OpenChatHelper getInstance(){
        if(sInstance == null){
            synchronized(OpenChatHelper.class){
                if(sInstance == null){
                    sInstance = new OpenChatHelper();
                }
            }
        }
        return sInstance;
    }

    public interface ServiceChat{
        void openChat();
    }

     ServiceChat serviceChat ;

    public void setServiceChat(ServiceChat serviceChat) {
        this.serviceChat = serviceChat;
    }
}
