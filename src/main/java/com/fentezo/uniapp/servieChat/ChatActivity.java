package com.fentezo.uniapp.servieChat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.hyphenate.chat.ChatClient;
import com.hyphenate.chat.Message;
import com.hyphenate.helpdesk.callback.Callback;
import com.hyphenate.helpdesk.easeui.UIProvider;
import com.hyphenate.helpdesk.easeui.ui.ChatFragment;
import com.hyphenate.helpdesk.easeui.util.UserUtil;
import com.hyphenate.helpdesk.model.ContentFactory;
import com.hyphenate.helpdesk.model.VisitorTrack;
import com.fentezo.uniapp.common.utils.CorePersistenceUtil;
import com.fentezo.uniapp.live.R;
import com.fentezo.uniapp.model.ChatPriceInfo;
import com.fentezo.uniapp.model.UserInfo;

import java.util.HashMap;

public class ChatActivity extends FragmentActivity {
    private ChatFragment chatFragment;

    HashMap<String, String> sentTimes;
    public static String key = "mapKey";

    ChatPriceInfo chatPriceInfo;
    UserInfo chatUserInfo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chat);

        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("extra_bundle");
        if (bundle != null) {
            chatPriceInfo = (ChatPriceInfo) bundle.getSerializable("CHATPRICEINFO");
            chatUserInfo = (UserInfo) bundle.getSerializable("USERINFO");
        }

        chatFragment = (ChatFragment) getSupportFragmentManager().findFragmentByTag("chatFragment");

        UIProvider.getInstance().setUserProfileProvider(new UIProvider.UserProfileProvider() {
            @Override
            public void setNickAndAvatar(Context context, Message message, ImageView
                    userAvatarView, TextView usernickView) {
                if(usernickView != null){
                    userAvatarView.setVisibility(View.VISIBLE);
                }
                if(message.direct() == Message.Direct.RECEIVE){
                    if(usernickView != null) {
                        UserUtil.setAgentNickAndAvatar(context, message, userAvatarView, usernickView);
                    }
                }else if(chatUserInfo != null){
                    if(usernickView != null){
                        usernickView.setText(chatUserInfo.nickname);
                    }

                    userAvatarView.setVisibility(View.VISIBLE);
                    Glide.with(context).load(chatUserInfo.avatar).apply(RequestOptions.bitmapTransform(new RoundedCorners(100))).into(userAvatarView);
                }

            }
        });

        //use EaseChatFratment or subclass of EaseChatFratment in your project
        if (chatFragment == null) {
            chatFragment = new CustomChatFragment();
            chatFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.container, chatFragment, "chatFragment").commit();
            sendOrderOrTrack();

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UIProvider.getInstance().setUserProfileProvider(null);
    }

    private void sendOrderOrTrack() {
        if(chatPriceInfo == null){
            return;
        }
        sentTimes = (HashMap<String, String>) CorePersistenceUtil.getObjectFromSharedPreferences(key, HashMap.class);
        if(sentTimes == null){
            sentTimes = new HashMap<>();
            sentTimes.put("" + chatPriceInfo.id, "" + System.currentTimeMillis());
            CorePersistenceUtil.saveObjectToSharedPreferences(sentTimes, key);
            orderSend(null);
        }else {
            String value = sentTimes.get("" + chatPriceInfo.id);
            if(value == null){
                sentTimes.put("" + chatPriceInfo.id, "" + System.currentTimeMillis());
                CorePersistenceUtil.saveObjectToSharedPreferences(sentTimes, key);
                orderSend(null);
            } else {
                Long minutes =  (System.currentTimeMillis() - Long.parseLong(value))/(1000*60);
                if(minutes > 5){
                    sentTimes.put("" + chatPriceInfo.id, "" + System.currentTimeMillis());
                    CorePersistenceUtil.saveObjectToSharedPreferences(sentTimes, key);
                    orderSend(null);
                }
            }
        }


    }


    public void orderSend(Callback callback) {
        //参数二：如果业务需要根据不同连接进行分流处理，需要在此处加上相应的im号
        //普通连接不需要输入该参数
        Message message = Message.createTxtSendMessage("ID:" + chatPriceInfo.id, HxManager.SERVICEIMNUMBER);
        VisitorTrack track = ContentFactory.createVisitorTrack(null);
        track.title("ID:" + chatPriceInfo.id).desc(chatPriceInfo.firstTitle).imageUrl(chatPriceInfo.picUrl);
        boolean isVipPrice = !"null".equals(chatPriceInfo.sellingPrice) && !TextUtils.isEmpty(chatPriceInfo.sellingPrice);
        if(isVipPrice){
            track.price("￥" +  chatPriceInfo.sellingPrice);
        }
        message.addContent(track);
        ChatClient.getInstance().chatManager().sendMessage(message);
    }


}
