/*
 * Streams encoded audio and video to a live room through a VHLivePusher and attaches the room's
 * chat to the same webinar. setWebinarInfo has to run before start, sendCustom or
 * acquireChatRecord, because it fills roomInfo, enters the IM room and registers the message and
 * connection listeners. start checks the pusher state and roomInfo, then starts the pusher with
 * the room's id and token and reports the live start to the activity API. Chat history is fetched
 * over the network and mapped into ChatServer.ChatInfo records, and destroy releases the pusher
 * and leaves the room.
 */
package com.pelvador.business;

import android.text.TextUtils;

import com.pelvador.business.data.RequestCallback;
import com.pelvador.business.data.WebinarInfo;
import com.pelvador.lss.push.VHLivePusher;
import com.pelvador.message.ConnectServer;
import com.pelvador.player.Constants;
import com.pelvador.vhss.CallBack;
import com.pelvador.vhss.data.ChatListData;
import com.pelvador.vhss.data.WebinarInfoData;
import com.pelvador.vhss.network.ActivityNetworkRequest;
import com.pelvador.vhss.network.ChatNetworkRequest;

import j.a.a.e.j.e.a_2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

class BroadcastH5new extends Push {
    private VHLivePusher mPelvadorPushLive;
    private static final String TAG = "BroadcastH5";
    /**
     * Room data taken from the last setWebinarInfo call; it stays null until then, and start
     * refuses to go on while it is null.
     */
    private WebinarInfoData roomInfo;


    /**
     * The pusher is built in every mode from the builder's captures and config, and chatCallback
     * is copied in every mode; the capture fields, listener, noise cancelling and pusher listener
     * are set here only when streamOnly is false.
     */
    public BroadcastH5new(Builder builder) {
        mPelvadorPushLive = new VHLivePusher(builder.videoCapture, builder.audioCapture, builder.config);
        streamOnly = builder.streamOnly;
        chatCallback = builder.chatCallback;
        if (!streamOnly) {
            videoCapture = builder.videoCapture;
            mAudioCapture = builder.audioCapture;
            listener = builder.listener;
            mPelvadorPushLive.openNoiseCancelling(builder.denoise);
            mPelvadorPushLive.setListener(listener);
        }

    }

    /**
     * Called only from start, after its state and roomInfo checks. The pusher start and the
     * liveStart request are issued one after the other without waiting, so the request goes out
     * whatever the pusher does; success is ignored and failure reaches the listener as code 20101
     * with the server's code and message.
     */
    private void onStart() {
        if (mPelvadorPushLive == null) {
            listener.onError(20102, 0, PelvadorSDK.mContext.getString(R.string.error_video_msg_init));
            return;
        }
        WebinarInfoData.InteractBean info = roomInfo.interact;
        mPelvadorPushLive.start(info.room_id, info.paas_access_token);
        ActivityNetworkRequest.liveStart(webinarInfo.webinar_id, "", "3", new CallBack() {
            @Override
            public void onSuccess(Object data) {

            }

            @Override
            public void onError(int code, String msg) {
                listener.onError(20101, code, msg);
            }
        });

    }

    /**
     * Forwards an encoded AAC frame and returns the pusher's result, or -1 when there is no
     * pusher.
     */
    @Override
    public int PushAACDataTs(byte[] data, int offset, int size, long timestamp) {
        if (mPelvadorPushLive != null) {
            return mPelvadorPushLive.pushAACDataTs(data, offset, size, timestamp);
        }
        return -1;
    }

    /**
     * Same contract as PushAACDataTs, for H.264 frames.
     */
    @Override
    public int PushH264DataTs(byte[] data, int offset, int size, long timestamp) {
        if (mPelvadorPushLive != null) {
            return mPelvadorPushLive.pushH264DataTs(data, offset, size, timestamp);
        }
        return -1;
    }

    /**
     * Returns the pusher's result, or -1 when there is no pusher.
     */
    @Override
    public int setVolumeAmplificateSize(float volumeSize) {
        if (mPelvadorPushLive != null) {
            return mPelvadorPushLive.setVolumeAmplificateSize(volumeSize);
        }
        return -1;
    }

    /**
     * Stops only a pusher in the START state, so calling it while idle does nothing; the IM room
     * is left only by destroy.
     */
    @Override
    public void stop() {
        if (mPelvadorPushLive == null) return;
        if (mPelvadorPushLive.getState() == Constants.State.START) {
            mPelvadorPushLive.stop();
        }
    }

    @Override
    public void start() {
        // The state check comes first, so a second start while already live reports code 20101
        // with the living message instead of restarting the stream.
        if (mPelvadorPushLive.getState() == Constants.State.START) {
            listener.onError(20101, 0, PelvadorSDK.mContext.getString(R.string.living));
            return;
        }
        if (roomInfo == null) {
            listener.onError(20102, 0, PelvadorSDK.mContext.getString(R.string.error_video_msg_init));
            return;
        }
        onStart();
    }

    /**
     * Releases the pusher, then removes the message listener registered by setWebinarInfo and
     * leaves the IM room.
     */
    @Override
    public void destroy() {
        if (mPelvadorPushLive != null) {
            mPelvadorPushLive.release();
        }
        NewH5ImManager.getInstance().removeMessageListener(iMessageListener);
        NewH5ImManager.getInstance().leaveRoom();
    }

    @Override
    public void connectChatServer() {
    }

    @Override
    public void disconnectChatServer() {
    }

    /**
     * Always asks for page 1 of the room's chat: 20 entries normally, 100 when isHistory is true.
     * It reads roomInfo, so setWebinarInfo must have supplied room data first.
     */
    @Override
    public void acquireChatRecord(boolean isHistory, ChatServer.ChatRecordCallback chatRecordCallback) {
        int limit = 20;
        if (isHistory) {
            limit = 100;
        }
        ChatNetworkRequest.chatGetList(roomInfo.interact.room_id, 1, limit, new CallBack<ChatListData>() {
            @Override
            public void onSuccess(ChatListData data) {
                if (chatRecordCallback != null) {
                    // A null or empty server list still reaches onDataLoaded, as an empty list
                    // rather than a failure.
                    List<ChatServer.ChatInfo> chatRecord = new ArrayList<>();
                    if (data != null && data.list != null && data.list.size() > 0) {
                        for (int i = 0; i < data.list.size(); i++) {
                            ChatListData.ListBean bean = data.list.get(i);
                            ChatServer.ChatInfo chatInfo = new ChatServer.ChatInfo();
                            chatInfo.user_name = bean.nickname;
                            chatInfo.account_id = bean.sender_id;
                            chatInfo.avatar = bean.avatar;
                            chatInfo.role = H5MessageChange.changeRoleNameToRole(bean.role_name);
                            chatInfo.roleName = bean.role_name;
                            chatInfo.time = bean.date_time;
                            chatInfo.event = "msg";
                            if (bean.data != null) {
                                ChatServer.ChatInfo.ChatData chatData = new ChatServer.ChatInfo.ChatData();
                                chatData.type = bean.data.type;
                                // Builds the display text: a reply from user1 quoting "hi",
                                // followed by own text "ok", gives "user1: hi\n回复：ok".
                                String msg = "";
                                if (bean.context != null && bean.context.reply_msg !=null && bean.context.reply_msg.content!=null ) {
                                    ChatListData.ListBean.ContextBean.ReplyMsgBean reply_msg = bean.context.reply_msg;
                                    msg = reply_msg.nick_name + ": " + reply_msg.content.text_content + "\n回复：";
                                }
                                if (!TextUtils.isEmpty(bean.data.text_content)) {
                                    msg = msg + bean.data.text_content;
                                }
                                // Only the first at_list entry is used: every "***user2" in the
                                // text becomes "@user2".
                                if (bean.context != null && bean.context.at_list != null && bean.context.at_list.size() > 0) {
                                    ChatListData.ListBean.ContextBean.ReplyMsgBean.AtListBean atListBean = bean.context.at_list.get(0);
                                    msg = msg.replace("***" + atListBean.nick_name,"@" + atListBean.nick_name);
                                }

                                chatData.text = msg;
                                // resourceUrl is the first image URL or "" when there are none,
                                // while imageUrls keeps the whole list.
                                chatData.resourceUrl = bean.data.image_urls != null && !bean.data.image_urls.isEmpty() ? bean.data.image_urls.get(0) : "";
                                chatData.imageUrls = bean.data.image_urls;
                                chatInfo.msgData = chatData;
                            }
                            chatRecord.add(chatInfo);
                        }
                    }
                    chatRecordCallback.onDataLoaded(chatRecord);

                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (chatRecordCallback != null) {
                    chatRecordCallback.onFailed(errorCode, errorMsg);
                }
            }
        });
    }

    /**
     * Connection listener handed to NewH5ImManager in setWebinarInfo. Errors become
     * onConnectFailed, connected and disconnected states map to the chat callback, and any other
     * state is ignored.
     */
    private a_2 iVssCallBackListener = new a_2() {

        @Override
        public void onError(int errCode, String errMsg) {
            if(chatCallback != null){
                chatCallback.onConnectFailed();
            }
        }

        @Override
        public void onStateChanged(ConnectServer.State state, int code) {
            switch (state) {
                case STATE_CONNECTED:
                    if (chatCallback != null)
                        chatCallback.onChatServerConnected();
                    break;
                case STATE_DISCONNECT:
                    if (chatCallback != null)
                        chatCallback.onChatServerClosed();
                    break;
            }

        }

    };

    /**
     * Built lazily on the first setWebinarInfo call with room data and reused afterwards, so it
     * keeps the WebinarInfo it was built with.
     */
    private H5MessageChange iMessageListener = null;

    /**
     * 发送聊天消息
     *
     * @param chat             消息
     * @param requestCallback  回调
     */
    @Override
    public void sendChat(String chat, RequestCallback requestCallback) {
        long time = System.currentTimeMillis();
        // Sends the text through NewH5ImManager with "" as the second argument; a null
        // requestCallback is tolerated on both paths.
        NewH5ImManager.getInstance().sendMsg(chat, "", new CallBack() {
            @Override
            public void onSuccess(Object data) {
                if(requestCallback != null){
                    requestCallback.onSuccess();
                }
            }

            @Override
            public void onError(int code, String msg) {
                if(requestCallback != null){
                    requestCallback.onError(code, msg);
                }
            }
        });

    }

    /**
     * 发送自定义消息
     *
     * @param message          消息
     * @param requestCallback  回调
     */
    @Override
    public void sendCustom(JSONObject message, RequestCallback requestCallback) {
        // Uses room_id and channel_id from the current room data, so setWebinarInfo must have run;
        // the JSON is sent as its toString form.
        WebinarInfoData.InteractBean roomInfo = this.roomInfo.interact;
        //发送自定义消息
        ChatNetworkRequest.sendCustomMessage(roomInfo.room_id, roomInfo.channel_id, message.toString(), new CallBack() {
            @Override
            public void onSuccess(Object data) {
                if(requestCallback != null){
                    requestCallback.onSuccess();
                }
            }

            @Override
            public void onError(int code, String msg) {
                if(requestCallback != null){
                    requestCallback.onError(code, msg);
                }
            }
        });
    }

    /**
     * 设置活动
     */
    @Override
    public void setWebinarInfo(WebinarInfo webinarInfo) {
        // Stored before the null check, so the webinar id later used by liveStart is replaced even
        // when no room data comes back.
        this.webinarInfo = webinarInfo;
        roomInfo = webinarInfo.getWebinarInfoData();
        if(roomInfo != null){
            // Entering the room comes before the listeners are set on NewH5ImManager; on repeat
            // calls the same listener objects are set again.
            NewH5ImManager.getInstance().enterRoom(roomInfo);
            if (iMessageListener == null) {
                iMessageListener = new H5MessageChange(messageCallback, chatCallback, webinarInfo,
                        new H5MessageChange.WebinarInfoChangeCallBack() {
                            @Override
                            public void dataChange(WebinarInfo info) {
                                // A webinar data change re-enters this method, so the room is
                                // entered again with the new data while the existing message
                                // listener is kept.
                                setWebinarInfo(info);
                            }
                            @Override
                            public void kickedOut() {
                            }
                        });
            }
            NewH5ImManager.getInstance().setMessageListener(iMessageListener);
            NewH5ImManager.getInstance().setVssCallBackListener(iVssCallBackListener);
        } else {
            // Missing room data goes to onEvent with code 20102, not onError, and only when a
            // listener exists.
            if(listener != null){
                listener.onEvent(20102, PelvadorSDK.mContext.getString(R.string.error_video_msg_init));
            }
        }
    }

}
