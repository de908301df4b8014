package com.fentezo.uniapp.servieChat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.ChatClient;
import com.hyphenate.chat.ChatManager;
import com.hyphenate.chat.Message;
import com.hyphenate.helpdesk.easeui.provider.CustomChatRowProvider;
import com.hyphenate.helpdesk.easeui.recorder.MediaManager;
import com.hyphenate.helpdesk.easeui.ui.ChatFragment;
import com.hyphenate.helpdesk.easeui.widget.AlertDialogFragment;
import com.hyphenate.helpdesk.easeui.widget.MessageList;
import com.hyphenate.helpdesk.easeui.widget.chatrow.ChatRow;
import com.hyphenate.helpdesk.model.MessageHelper;
import com.hyphenate.util.EMLog;
import com.fentezo.uniapp.live.R;
import com.fentezo.uniapp.servieChat.chatrow.ChatRowForm;
import com.fentezo.uniapp.servieChat.chatrow.ChatRowOrder;
import com.fentezo.uniapp.servieChat.chatrow.ChatRowTrack;

public class CustomChatFragment extends ChatFragment implements ChatFragment.EaseChatFragmentListener {
	private static final int ITEM_MAP = 11;
	private static final int ITEM_LEAVE_MSG = 12;
	private static final int ITEM_VIDEO = 13;
	private static final int ITEM_EVALUATION = 14;

	public static final int REQUEST_CODE_CONTEXT_MENU = 13;
	private static final int REQUEST_CODE_SELECT_MAP = 11;
	private static final int REQUEST_CODE_SHORTCUT = 12;

  public static final int MESSAGE_TYPE_SENT_MAP = 1;
  public static final int MESSAGE_TYPE_RECV_MAP = 2;

	public static final int MESSAGE_TYPE_SENT_ORDER = 3;
	public static final int MESSAGE_TYPE_RECV_ORDER = 4;

	public static final int MESSAGE_TYPE_SENT_EVAL = 5;
	public static final int MESSAGE_TYPE_RECV_EVAL = 6;

	public static final int MESSAGE_TYPE_SENT_TRACK = 7;
	public static final int MESSAGE_TYPE_RECV_TRACK = 8;

	public static final int MESSAGE_TYPE_SENT_FORM = 9;
	public static final int MESSAGE_TYPE_RECV_FORM = 10;

	public static final int MESSAGE_TYPE_COUNT = 13;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected void setUpView() {
		setChatFragmentListener(this);
		super.setUpView();
		//titleBar设置点击事件
		titleBar.setLeftImageResource(R.drawable.hd_icon_title_back);
		titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		titleBar.setRightImageResource(R.drawable.ic_del);
		titleBar.setRightLayoutClickListener(v -> showAlertDialog());
	}

	/**
	 * 显示是否清空对话
	 */
	private void showAlertDialog() {
		FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
		Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag("dialogFragment");
        if (fragment != null){
            transaction.remove(fragment);
        }
		final AlertDialogFragment dialogFragment = new AlertDialogFragment();
		dialogFragment.setTitleText(getString(R.string.prompt));
		dialogFragment.setContentText(getString(R.string.Whether_to_empty_all_chats));
		dialogFragment.setupLeftButton(null, null);
		dialogFragment.setupRightBtn(null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 清空会话
				ChatClient.getInstance().chatManager().clearConversation(toChatUsername);
				messageList.refresh();
				dialogFragment.dismiss();
				MediaManager.release();
			}
		});
		dialogFragment.show(transaction, "dialogFragment");
	}

	@Override
	public void onMessageItemClick(final Message message, MessageList.ItemAction itemAction) {
		switch (itemAction) {
			case ITEM_RESOLVED:
				//把机器人回答标记为已解决
				ChatManager.getInstance().postRobotQuality(message, true, null, new EMCallBack() {
					@Override
					public void onSuccess() {
						EMLog.d(TAG, "robot comment sucess");
						MessageHelper.createCommentSuccessMsg(message, "");
						messageList.refresh();
					}

					@Override
					public void onError(int code, String error) {
						EMLog.e(TAG, "robot comment fail: " + code + "reason: " + error);
					}

					@Override
					public void onProgress(int progress, String status) {

					}
				});
				break;
		}
	}

	private void startVideoCall() {
		inputMenu.hideExtendMenuContainer();
		Message message = Message.createVideoInviteSendMessage(getString(R.string.em_chat_invite_video_call), toChatUsername);
		ChatClient.getInstance().chatManager().sendMessage(message);
	}

	@Override
	public CustomChatRowProvider onSetCustomChatRowProvider() {
		return new DemoCustomChatRowProvider();
	}

 @Override
  protected void registerExtendMenuItem() {
      super.registerExtendMenuItem();
  }

  @Override
  public boolean onExtendMenuItemClick(int itemId, View view) {
	if (itemId == ITEM_EVALUATION) {
		//通过这个接口发出评价消息
		ChatClient.getInstance().chatManager().asyncSendInviteEvaluationMessage(toChatUsername, null);
	}

      return false;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      if (resultCode == Activity.RESULT_OK) {
          switch (requestCode) {
              case REQUEST_CODE_SHORTCUT:
			  		String msgContent = data.getStringExtra("content");
			  		if (!TextUtils.isEmpty(msgContent)) {
						inputMenu.setInputMessage(msgContent);
					}
              	  break;
        case 5:
          messageList.refresh();
          break;
              default:
                  break;
          }
      }
  }

	private final class DemoCustomChatRowProvider implements CustomChatRowProvider {
        @Override
        public int getCustomChatRowType(com.hyphenate.chat.Message message) {
			String builder = " getCustomChatRowType message = " + message.toString();
			boolean isTxt = message.getType() == Message.Type.TXT;
			if(isTxt){
				builder += "   getMessageExtType =  " + MessageHelper.getMessageExtType(message) + " message.direct() == Message.Direct.RECEIVE " + (message.direct() == Message.Direct.RECEIVE);
			}
			Log.d("chatMessage", builder);
            if (isTxt) {
                switch (MessageHelper.getMessageExtType(message)){
                	case EvaluationMsg:
                    return (message.direct() == com.hyphenate.chat.Message.Direct.RECEIVE) ? MESSAGE_TYPE_RECV_EVAL: MESSAGE_TYPE_SENT_EVAL;
                	case OrderMsg:
                    return (message.direct() == com.hyphenate.chat.Message.Direct.RECEIVE) ? MESSAGE_TYPE_RECV_ORDER: MESSAGE_TYPE_SENT_ORDER;
                	case TrackMsg:
                    return (message.direct() == com.hyphenate.chat.Message.Direct.RECEIVE) ? MESSAGE_TYPE_RECV_TRACK: MESSAGE_TYPE_SENT_TRACK;
                	case FormMsg:
                    return (message.direct() == com.hyphenate.chat.Message.Direct.RECEIVE) ? MESSAGE_TYPE_RECV_FORM: MESSAGE_TYPE_SENT_FORM;
                  default:
                    break;
                }
            }
            return -1;
        }

        @Override
        public ChatRow getCustomChatRow(com.hyphenate.chat.Message message,final int position, final BaseAdapter adapter) {
			Log.d("chatMessage", " getCustomChatRow message = " + message.toString() + " position = " + position);
			if (message.getType() == Message.Type.TXT) {

            // 创建表单内容的控件(文本消息)
            switch (MessageHelper.getMessageExtType(message)){
              case OrderMsg:
                return new ChatRowOrder(getActivity(), message, position, adapter);
              case TrackMsg:
                return new ChatRowTrack(getActivity(), message, position, adapter);
              case FormMsg:
                return new ChatRowForm(getActivity(), message, position, adapter);
            }
          }
          return null;
        }

        @Override
        public int getCustomChatRowTypeCount() {
            return MESSAGE_TYPE_COUNT;
        }
    }

    @Override
    public void onAvatarClick(String s) {

    }

    @Override
    public void onMessageSent() {
	  messageList.refreshSelectLast();
    }

    @Override
    public boolean onMessageBubbleClick(com.hyphenate.chat.Message message) {
        return false;
    }

    @Override
    public void onMessageBubbleLongClick(com.hyphenate.chat.Message message) {

    }
}
