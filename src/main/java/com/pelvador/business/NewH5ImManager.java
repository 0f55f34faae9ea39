/*
 * Singleton that joins an IM channel for a webinar room, sends chat or custom messages, and parses
 * incoming messages before fanning them out to registered listeners. enterRoom creates VHIM once
 * from the room's channel id and token, attaches a MsgListener and forwards connection-state
 * changes to the status listener. leaveRoom tears all of this down and clears listeners, lottery
 * records and the countdown. MsgListener routes each message by m() and by the "type" field inside
 * h(), then builds a payload and hands it to every listener. Lottery result notices add up per
 * lottery_id until the expected winner count is reached; otherwise a countdown starts a server
 * check.
 */
package com.pelvador.business;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;

import com.pelvador.business.data.MessageLotteryData;
import com.pelvador.framework.connect.PelvadorConnectService;
import com.pelvador.ims.VHIM;
import com.pelvador.message.ConnectServer;
import com.pelvador.vhss.CallBack;
import com.pelvador.vhss.data.LotteryCheckData;
import com.pelvador.vhss.data.WebinarInfoData;
import com.pelvador.vhss.netutils.VHJSON;
import com.pelvador.vhss.network.InteractToolsNetworkRequest;

import j.a.a.d.d_2;
import j.a.a.d.g_2;
import j.a.a.d.p;
import j.a.a.d.q;
import j.a.a.d.s;
import j.a.a.d.t;
import j.a.a.e.j.e.a_2;
import j.a.a.e.j.e.b_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * im消息管理类
 * 初始化方法：{@link NewH5ImManager#getInstance()}
 * 离开房间：{@link NewH5ImManager#leaveRoom()}
 * 接收im消息：{@link NewH5ImManager#setMessageListener(b_2)}
 * 发送im消息：{@link NewH5ImManager#sendMsg(String, String, CallBack)}
 * 移除消息监听：{@link NewH5ImManager#removeMessageListener(b_2)}
 * 设置im连接状态监听：{@link NewH5ImManager#setVssCallBackListener(a_2)}
 */
public class NewH5ImManager {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile NewH5ImManager instance;
    /**
     * Listeners are called in the order they were added; adding the same one twice makes it
     * receive each message twice.
     */
    private List<b_2> messageListenerList; // 消息监听类
    /**
     * Non-null only between enterRoom and leaveRoom; sendMsg and setVssCallBackListener check it.
     */
    private VHIM im;
    private WebinarInfoData roomInfo;
    private a_2 vssCallBackListener;
    /**
     * Looked up by lottery_id through LotteryRecord.equals, so one entry stands for each lottery.
     */
    private List<LotteryRecord> lottery; // 记录获奖信息
    /**
     * Seconds the countdown waits before asking the server for the lottery result.
     */
    private int countTime = 5; //抽奖结果校验倒计时秒数
    /**
     * Static, so it reflects whether any room is entered, whatever instance is used.
     */
    public static boolean enter;
    private MsgListener.LotteryCount lotteryCount;
    private final String TAG = "RoomPresenter";


    /**
     * Tracks, for one lottery, the expected winner count and how many winners notices have
     * announced so far.
     */
    private class LotteryRecord {
        public String lottery_id;
        public int actual_lottery_number; //人数
        public int now_lottery_number; //当前获奖人数

        public LotteryRecord(String id, int num) {
            this.lottery_id = id;
            this.actual_lottery_number = num;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            LotteryRecord record = (LotteryRecord) obj;
            // Equality uses only lottery_id, so contains, indexOf and remove on the list find a
            // record whatever its counts are.
            return TextUtils.equals(lottery_id, record.lottery_id);
        }
    }


    public NewH5ImManager() {
        messageListenerList = new ArrayList<>();
        lottery = new ArrayList<>();
    }

    /**
     * 获取单例对象
     */
    public static NewH5ImManager getInstance() {
        // Double-checked locking: only the first caller takes the lock and creates the instance.
        if (instance == null) {
            synchronized (NewH5ImManager.class) {
                if (instance == null) {
                    instance = new NewH5ImManager();
                }
            }
        }
        return instance;
    }


    /**
     * 设置im状态监听
     */
    public void setVssCallBackListener(a_2 callBack) {
        // A listener set before enterRoom has created im is dropped, not stored.
        if (im == null) {
            Log.e(TAG, "No enter room");
            return;
        }
        this.vssCallBackListener = callBack;
    }


    /**
     * 设置消息监听
     */
    public void setMessageListener(b_2 messageListener) {
        messageListenerList.add(messageListener);
    }

    /**
     * 移除消息监听
     */
    public void removeMessageListener(b_2 messageListener) {
        messageListenerList.remove(messageListener);
    }

    /**
     * 发送消息接口
     *
     * @param content  消息体
     * @param type     消息类型
     * @param callBack 结果回调
     */
    public void sendMsg(String content, String type, final CallBack callBack) {
        // A null or empty type is sent as "text".
        if (TextUtils.isEmpty(type)) {
            type = "text";
        }
        if (im != null) {
            // "service_custom" goes through the custom-message channel; every other type goes
            // through the typed send.
            if ("service_custom".equals(type)) {//自定义消息
                im.sendCustomMsg(content, new VHIM.Callback() {

                    @Override
                    public void onSuccess() {
                        if (callBack != null) {
                            // Success carries no payload, so the callback gets null.
                            callBack.onSuccess(null);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String exception) {
                        if (callBack != null) {
                            callBack.onError(errorCode, exception);
                        }
                    }
                });
            } else {
                im.sendMsg(content, type, new VHIM.Callback() {

                    @Override
                    public void onSuccess() {
                        if (callBack != null) {
                            callBack.onSuccess(null);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String exception) {
                        if (callBack != null) {
                            callBack.onError(errorCode, exception);
                        }
                    }
                });
            }

        } else if (callBack != null) {
            // Not in a room: the callback is told -1 with no send attempted; with a null callback
            // nothing happens.
            callBack.onError(-1, "初始化失败");
        }
    }

    /**
     * 用户加入直播间
     */
    public void enterRoom(WebinarInfoData webinarInfo) {
        // Rooms without interact data are ignored entirely and enter stays as it was.
        if (webinarInfo == null || webinarInfo.interact == null)
            return;
        roomInfo = webinarInfo;
        enter = true;
        // im is built only once; a second enterRoom with another room replaces roomInfo but keeps
        // the existing connection.
        if (im == null) {
            im = new VHIM(roomInfo.getInteract().getChannel_id(), roomInfo.getInteract().getPaas_access_token());
            im.setOnMessageListener(new MsgListener());
            im.setOnConnectChangedListener(new PelvadorConnectService.OnConnectStateChangedListener() {
                @Override
                public void onStateChanged(ConnectServer.State state, int code) {
                    // The listener is read on each state change, so one set after joining still
                    // receives later events.
                    if (vssCallBackListener != null) {
                        vssCallBackListener.onStateChanged(state, code);
                    }
                }
            });
            im.join();
        }
    }

    public String getRoomId() {
        // roomInfo is null before enterRoom and after leaveRoom.
        return roomInfo.interact.room_id;
    }

    /**
     * 用户离开直播间
     */
    public void leaveRoom() {
        // leave is called before dropping the reference so the channel is left, not just
        // forgotten.
        if (im != null) {
            im.leave();
            im = null;
        }
        lottery.clear();
        enter = false;
        // Listeners are removed too, so callers must register again after the next enterRoom.
        messageListenerList.clear();
        roomInfo = null;
        // Stops a pending lottery check so it cannot fire after leaving.
        if (lotteryCount != null) {
            lotteryCount.cancel();
            lotteryCount = null;
        }
    }

    class MsgListener implements VHIM.OnMessageListener {
        /**
         * Holds the lottery notice awaiting a server check; LotteryCount reads it when the
         * countdown ends.
         */
        private MessageLotteryData lotteryData = new MessageLotteryData();
        private g_2 responseImMessageInfo;

        @Override
        public void onMessage(String data) {
            // Messages with an empty h() or m() are dropped; any parse or routing exception is
            // only printed.
            if (!TextUtils.isEmpty(data)) {
                try {
                    g_2 responseObject = VHJSON.parseObject(data, g_2.class);
                    if (TextUtils.isEmpty(responseObject.h()) || TextUtils.isEmpty(responseObject.m())) {
                        return;
                    }
                    dealMessage(responseObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onChannelStatus(String data) {
        }

        private void dealMessage(final g_2 responseImMessageInfo) {

            JSONObject user_join_info = null;
            JSONObject jsonObject = null;
            // Stays "-1" when h() is not a JSON object, leaving jsonObject null.
            String type = "-1";

            try {
                //用户信息
                if (!TextUtils.isEmpty(responseImMessageInfo.e())) {
                    user_join_info = new JSONObject(responseImMessageInfo.e());
                }

                try {
                    jsonObject = new JSONObject(responseImMessageInfo.h());
                    type = jsonObject.optString("type");
                } catch (Exception e) {
                }

                // The outer key is m(); inside service_im and service_room the inner "type"
                // selects the handling.
                switch (responseImMessageInfo.m()) {
                    case "service_im":
                        switch (type) {
                            // Permission changes pass no payload, only the type and the raw
                            // message.
                            case "permit":
                                sendMessage(type, null, responseImMessageInfo);
                                break;
                            case "disable":
                                sendMessage(type, null, responseImMessageInfo);
                                break;
                            case "permit_all":
                                sendMessage(type, null, responseImMessageInfo);
                                break;
                            case "disable_all":
                                sendMessage(type, null, responseImMessageInfo);
                                break;
                            case "image":
                            case "text":
                                q chatMessageInfo = new q();
                                List<d_2.a_2.a_3> atList = new ArrayList<d_2.a_2.a_3>();
                                JSONObject data = jsonObject;
                                if (user_join_info != null) {
                                    chatMessageInfo.A(user_join_info.optString("avatar"));
                                    chatMessageInfo.H(user_join_info.optString("room_id"));
                                    chatMessageInfo.G(user_join_info.optString("role_name"));
                                    // "nickname" wins; "nick_name" is used when q() is still empty
                                    // after that.
                                    if (!TextUtils.isEmpty(user_join_info.optString("nickname"))) {
                                        chatMessageInfo.E(user_join_info.optString("nickname"));
                                    }
                                    if (TextUtils.isEmpty(chatMessageInfo.q())) {
                                        chatMessageInfo.E(user_join_info.optString("nick_name"));
                                    }
                                    String replyMsg = user_join_info.optString("replyMsg").trim();
                                    // A reply is parsed only when the trimmed replyMsg starts with
                                    // "{".
                                    if (!TextUtils.isEmpty(replyMsg) && !replyMsg.startsWith("[") && replyMsg.startsWith("{")) {
                                        chatMessageInfo.F(VHJSON.parseObject(replyMsg, q.a_2.class));
                                    }
                                    JSONArray atJson = user_join_info.optJSONArray("atList");

                                    if (atJson != null && atJson.length() > 0) {
                                        atList = VHJSON.parseObject(atJson.toString(), new ArrayList<d_2.a_2.a_3>() {
                                        }.getClass());
                                        chatMessageInfo.z(atList);
                                    }
                                }
                                // Every entry of image_urls is turned into its string form, in
                                // order.
                                JSONArray image_list = data.optJSONArray("image_urls");
                                if (image_list != null) {
                                    List<String> imageList = new ArrayList<String>();
                                    for (int i = 0; i < image_list.length(); i++) {
                                        imageList.add(image_list.get(i).toString());
                                    }
                                    chatMessageInfo.C(imageList);
                                }
                                chatMessageInfo.J(responseImMessageInfo.i());
                                chatMessageInfo.K(type);
                                String chat = data.optString("text_content");
                                if (atList.size() > 0) {
                                    for (d_2.a_2.a_3 atInfo : atList) {
                                        // Each "***" marker before an at-name becomes "@": with
                                        // c() equal to "Tom", "hi ***Tom" becomes "hi @Tom".
                                        chat = chat.replace("***" + atInfo.c(), "@" + atInfo.c());
                                    }
                                }
                                chatMessageInfo.I(chat);

                                chatMessageInfo.B(data.optString("image_url"));
                                chatMessageInfo.L(responseImMessageInfo.l());
                                // The flag is true when the sender id l() equals the user's own
                                // third_party_user_id.
                                chatMessageInfo.D(responseImMessageInfo.l().equals(roomInfo.join_info.third_party_user_id));
                                sendMessage(type, chatMessageInfo, responseImMessageInfo);
                                break;
                            default:
                                sendMessage(type, responseImMessageInfo, responseImMessageInfo);
                                break;
                        }
                        break;
                    case "service_custom":
                        // Custom broadcasts are sent on as "text" with l set to "custom_broadcast"
                        // and the raw h() string as content.
                        q customMessageInfo = new q();
                        if (user_join_info != null) {
                            customMessageInfo.A(user_join_info.optString("avatar"));
                            customMessageInfo.H(user_join_info.optString("room_id"));
                            customMessageInfo.G(user_join_info.optString("role_name"));
                            if (!TextUtils.isEmpty(user_join_info.optString("nickname"))) {
                                // Here "nickname" and "nick_name" are either-or, unlike the chat
                                // branch, which falls back only on an empty q().
                                customMessageInfo.E(user_join_info.optString("nickname"));
                            } else {
                                customMessageInfo.E(user_join_info.optString("nick_name"));
                            }
                            customMessageInfo.G(user_join_info.optString("role_name"));
                        }
                        customMessageInfo.J(responseImMessageInfo.i());
                        customMessageInfo.K("text");
                        customMessageInfo.l = "custom_broadcast";
                        customMessageInfo.I(responseImMessageInfo.h());
                        customMessageInfo.L(responseImMessageInfo.l());
                        customMessageInfo.D(responseImMessageInfo.l().equals(roomInfo.join_info.third_party_user_id));
                        sendMessage("service_custom", customMessageInfo, responseImMessageInfo);
                        break;
                    case "service_online":
                        String isStartHide = jsonObject.optString("hide");
                        // Builds a small JSON with time, id, hide, and name and avatar when user
                        // info exists; it is sent under the inner type.
                        JSONObject onlineInfo = new JSONObject();
                        onlineInfo.put("time", responseImMessageInfo.i());
                        onlineInfo.put("id", responseImMessageInfo.l());
                        onlineInfo.put("hide", jsonObject.optString("hide"));
                        if (user_join_info != null) {
                            if (!TextUtils.isEmpty(user_join_info.optString("nickname"))) {
                                onlineInfo.put("name", user_join_info.optString("nickname"));
                            } else {
                                onlineInfo.put("name", user_join_info.optString("nick_name"));
                            }
                            onlineInfo.put("avatar", user_join_info.optString("avatar"));
                        }
                        sendMessage(type, onlineInfo, responseImMessageInfo);
                        break;
                    case "service_room"://直播间会中的一些状态操作
                        switch (type) {
                            case "sign_in_push":
                                // The parsed objects for sign-in, announcements, questions and
                                // lottery pushes are sent only when parsing yields a non-null
                                // result.
                                t signInfo = VHJSON.parseObject(responseImMessageInfo.h(), t.class);
                                if (signInfo != null) {
                                    sendMessage(type, signInfo, responseImMessageInfo);
                                }
                                break;
                            case "questionnaire_push":
                            case "questionnaire_repush":
                                JSONObject questionnaireInfo = new JSONObject();
                                // Only questionnaire_id is passed on for both push and repush.
                                String questionnaire_id = jsonObject.optString("questionnaire_id");
                                questionnaireInfo.put("questionnaire_id", questionnaire_id);
                                sendMessage(type, questionnaireInfo, responseImMessageInfo);
                                break;
                            case "room_announcement":
                                p announcementInfo = VHJSON.parseObject(responseImMessageInfo.h(), p.class);
                                if (announcementInfo != null) {
                                    sendMessage(type, announcementInfo, responseImMessageInfo);
                                }
                                break;
                            case "question_answer_open":
                                p question_answer_open = VHJSON.parseObject(responseImMessageInfo.h(), p.class);
                                if (question_answer_open != null) {
                                    sendMessage(type, question_answer_open, responseImMessageInfo);
                                }
                                break;
                            case "question_answer_create":
                            case "question_answer_commit":
                                s question_answer_create = VHJSON.parseObject(responseImMessageInfo.h(), s.class);
                                if (question_answer_create != null) {
                                    sendMessage(type, question_answer_create, responseImMessageInfo);
                                }
                                break;
                            case "lottery_push":
                                MessageLotteryData lotteryInfo = VHJSON.parseObject(responseImMessageInfo.h(), MessageLotteryData.class);
                                if (lotteryInfo != null) {
                                    sendMessage(type, lotteryInfo, responseImMessageInfo);
                                }
                                break;
                            case "lottery_result_notice":
                                // Result notices are not sent at once; dealLottery decides whether
                                // to send now or wait for a server check.
                                dealLottery(responseImMessageInfo, type);
                                break;
                            case "vrtc_connect_apply":
                            case "vrtc_connect_apply_cancel":
                            case "vrtc_connect_invite_refused":
                            case "vrtc_connect_success":
                                // Connection requests pass on only nick_name, with room_join_id
                                // exposed as user_id.
                                JSONObject responseInfo = new JSONObject();
                                responseInfo.put("nick_name", jsonObject.optString("nick_name"));
                                responseInfo.put("user_id", jsonObject.optString("room_join_id"));
                                sendMessage(type, responseInfo, responseImMessageInfo);
                                break;
                            case "vrtc_frames_forbid":
                            case "vrtc_mute_cancel":
                            case "vrtc_mute":
                            case "vrtc_frames_display":
                            case "vrtc_disconnect_success":
                                sendMessage(type, responseImMessageInfo, responseImMessageInfo);
                                break;
                            case "vrtc_connect_invite":
                            case "room_kickout":
                            case "vrtc_connect_agree":
                            case "vrtc_connect_refused":
                                String target_id = jsonObject.optString("target_id");
                                sendMessage(type, responseImMessageInfo, responseImMessageInfo);
                                break;
                            default:
                                sendMessage(type, responseImMessageInfo, responseImMessageInfo);
                                break;
                        }
                        break;
                    default:
                        // Unknown m() values reach listeners with the raw message as payload and
                        // the inner type.
                        sendMessage(type, responseImMessageInfo, responseImMessageInfo);
                        break;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        private void sendMessage(String type, Object data, g_2 responseImMessage) {
            // Each listener gets its own wrapper built from the type, the payload and the original
            // message; null entries are skipped.
            if (messageListenerList != null && messageListenerList.size() > 0) {
                for (b_2 messageListener :
                        messageListenerList) {
                    if (messageListener != null) {
                        j.a.a.d.b_2<Object> bean = new j.a.a.d.b_2<>(type, data, responseImMessage);
                        messageListener.onMessage(bean);
                    }
                }
            }
        }

        private void dealLottery(g_2 responseImMessageInfo, String type) {
            // The latest notice replaces any earlier pending one, so a countdown started before
            // checks only this newest data.
            lotteryData = VHJSON.parseObject(responseImMessageInfo.h(), MessageLotteryData.class);
            this.responseImMessageInfo = responseImMessageInfo;
            if (lotteryData != null) {
                // Any running countdown is stopped first, so a new notice restarts the waiting.
                cancelCount();
                int winnerNum = 0;
                LotteryRecord record = new LotteryRecord(lotteryData.lottery_id, lotteryData.actual_lottery_number);
                if (!TextUtils.isEmpty(lotteryData.lottery_winners)) {
                    winnerNum = getWinnerNum(lotteryData.lottery_winners);
                }

                // Example with 3 expected winners: a first notice listing 2 stores 2, which is
                // short of 3, so the countdown starts. A second notice listing 1 reaches 3, and
                // the result is sent.
                if (lottery.contains(record)) {
                    LotteryRecord tempRecode = lottery.get(lottery.indexOf(record));
                    int announcedCount = tempRecode.now_lottery_number;
                    // A lottery already fully announced ignores further notices.
                    if (announcedCount == tempRecode.actual_lottery_number) {
                        return;
                    }
                    // The updated record replaces the stored one, found by lottery_id.
                    record.now_lottery_number = announcedCount + winnerNum;
                    lottery.remove(record);
                    lottery.add(record);
                } else {
                    // A record not yet in the list starts from this notice's count and is stored
                    // so later notices add to it.
                    record.now_lottery_number = winnerNum;
                    lottery.add(record);
                }

                // A notice with no winners updates the count but neither sends nor starts a
                // countdown.
                if (!TextUtils.isEmpty(lotteryData.lottery_winners)) {
                    if (record.now_lottery_number == record.actual_lottery_number) {
                        // The user counts as a winner when its third_party_user_id is one of the
                        // ids in the comma-separated winners string.
                        if (Arrays.asList(lotteryData.lottery_winners.split(",")).contains(roomInfo.join_info.third_party_user_id)) {//是否中奖
                            lotteryData.isWinner = true;
                        }
                        record.now_lottery_number = lotteryData.actual_lottery_number;
                        lottery.remove(record);
                        lottery.add(record);
                        sendMessage(type, lotteryData, responseImMessageInfo);
                    } else {
                        // The announced count is still short, so the result is left to the server
                        // check after the countdown.
                        startCount();
                    }
                }
            }
        }

        private int getWinnerNum(String winner) {
            if (TextUtils.isEmpty(winner)) {
                return 0;
            }
            // Commas plus one: "a,b,c" has length 5, or 3 without commas, giving 5 - 3 + 1 = 3.
            return winner.length() - winner.replaceAll(",", "").length() + 1;
        }

        private void dealData(g_2 responseImMessageInfo, String type, Class clazz) {
            Object data = VHJSON.parseObject(responseImMessageInfo.h(), clazz);
            if (data != null) {
                sendMessage(type, data, responseImMessageInfo);
            }
        }


        private void startCount() {
            // Only one countdown runs at a time; starting again cancels the previous one.
            if (lotteryCount != null) {
                lotteryCount.cancel();
            }
            // countTime 5 gives 5000 ms with a tick each second.
            lotteryCount = new LotteryCount(countTime * 1000, 1000);
            lotteryCount.start();
        }

        private void cancelCount() {
            if (lotteryCount != null) {
                lotteryCount.cancel();
            }
        }

        class LotteryCount extends CountDownTimer {
            /**
             * @param millisInFuture    The number of millis in the future from the call
             *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
             *                          is called.
             * @param countDownInterval The interval along the way to receive
             *                          {@link #onTick(long)} callbacks.
             */
            public LotteryCount(long millisInFuture, long countDownInterval) {
                super(millisInFuture, countDownInterval);
            }

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                try {
                    // Waits a random 0 to 4990 ms in steps of 10, so clients do not all send the
                    // check at the same moment.
                    Thread.sleep(new Random().nextInt(500) * 10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                //倒计时结束后向服务器校验中奖结果
                InteractToolsNetworkRequest.lotteryCheck(new CallBack<LotteryCheckData>() {
                    @Override
                    public void onSuccess(LotteryCheckData data) {
                        // A notice cleared by an earlier check, or never set, ends here without
                        // sending.
                        if (lotteryData == null) {
                            return;
                        }

                        //校验服务器
                        LotteryRecord record = new LotteryRecord(lotteryData.lottery_id, lotteryData.actual_lottery_number);
                        record.now_lottery_number = lotteryData.actual_lottery_number;
                        // The server's answer overrides the notice: win equal to 1 marks a winner,
                        // anything else or no data marks a loser.
                        if (data != null && data.win == 1) {//中奖
                            lotteryData.isWinner = true;
                        } else {
                            lotteryData.isWinner = false;
                        }
                        // The lottery is recorded as fully announced, so later notices for the
                        // same lottery_id are ignored.
                        lottery.remove(record);
                        lottery.add(record);
                        sendMessage("lottery_result_notice", lotteryData, responseImMessageInfo);
                        // Cleared after sending so that a later timer finish does not send this
                        // result again.
                        lotteryData = null;
                        responseImMessageInfo = null;
                    }

                    @Override
                    public void onError(int errorCode, String exception) {
                    }

                });

            }
        }
    }
}
