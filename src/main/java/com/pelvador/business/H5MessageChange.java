/*
 * Turns incoming room messages into two listener streams: chat events for a ChatServer.Callback
 * and numbered events for a MessageServer.Callback. onMessage parses two JSON strings from each
 * message and tries the chat path first through setChatInfo. It falls back to setMessageInfo only
 * when the chat path did not dispatch, and the isChat field carries that decision between them.
 * Both paths read the shared WebinarInfo and sometimes change it (chat ban, Q&A status), and they
 * report those changes and SSO kickouts through WebinarInfoChangeCallBack. Static helpers map role
 * names and numeric role codes onto each other.
 */
package com.pelvador.business;

import android.text.TextUtils;

import com.pelvador.business.common.LoginPointManger;
import com.pelvador.business.data.MessageLotteryData;
import com.pelvador.business.data.WebinarInfo;
import com.pelvador.business.widget.WebinarStatus;

import j.a.a.d.g_2;
import j.a.a.d.p;
import j.a.a.d.q;
import j.a.a.d.r;
import j.a.a.d.s;
import j.a.a.d.t;
import j.a.a.e.j.e.b_2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * description：用于关联 MI与H5 的消息回调与消息事件处理
 */
public class H5MessageChange implements b_2 {

    /**
     * Receives the numbered events built in setMessageInfo; when null, messages the chat path did
     * not take are dropped.
     */
    private MessageServer.Callback messageCallback;
    /**
     * When null, every message skips the chat path and goes to messageCallback.
     */
    private ChatServer.Callback chatCallback;
    /**
     * Current user and room state; compared against target ids in many handlers and changed in
     * place for chat bans and Q&A status, so it must be non-null before messages arrive.
     */
    private WebinarInfo webinarInfo;
    private WebinarStatus webinarStatus = WebinarStatus.WATCH_BACK;
    /**
     * Routing flag set by onMessage and setChatInfo within one call: true means the chat path took
     * the message, false lets setMessageInfo handle it.
     */
    private boolean isChat = true;
    /**
     * Optional; every call through it is null-checked.
     */
    private WebinarInfoChangeCallBack webinarInfoChangeCallBack;

    public interface WebinarInfoChangeCallBack {
        /**
         * Called with the same, already changed WebinarInfo after chatforbid or question_status is
         * updated.
         */
        void dataChange(WebinarInfo data);

        /**
         * Called from the Join handler when the SSO kick check matches.
         */
        void kickedOut();
    }

    /**
     * Stores references only; the WebinarInfo passed here is shared and later changed in place by
     * the handlers.
     */
    public H5MessageChange(MessageServer.Callback messageCallback, ChatServer.Callback chatCallback
            , WebinarInfo webinarInfo, WebinarInfoChangeCallBack webinarInfoChangeCallBack) {
        this.messageCallback = messageCallback;
        this.chatCallback = chatCallback;
        this.webinarInfo = webinarInfo;
        this.webinarInfoChangeCallBack = webinarInfoChangeCallBack;
    }

    @Override
    public void onMessage(j.a.a.d.b_2 message) {
        // Both paths read the object returned by a(), so messages without it are ignored.
        if (message == null || message.a() == null) return;
        // A parse failure leaves behavior null; the chat handlers then fall back to defaults such
        // as role "user" and the account id from a().l().
        JSONObject behavior = null;
        try {
            behavior = new JSONObject(message.a().e());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // info feeds only the message path; any parse failure is swallowed and leaves it null, so
        // target ids stay "".
        JSONObject info = null;
        try {
            info = new JSONObject(message.a().h());
        } catch (Exception e) {
        }
        // Reset for each message because the field still holds the previous message's outcome.
        isChat = true;
        if (chatCallback != null) {
            setChatInfo(message, behavior);
        } else {
            isChat = false;
        }
        // Order matters: setChatInfo must run first because it decides isChat. Example: a
        // "live_start" message has no chat case, so setChatInfo leaves event empty, sets isChat
        // false and the message lands here.
        if (messageCallback != null && !isChat) {
            setMessageInfo(message, info, behavior);
        }
    }

    @Override
    public void onError(int errorCode, String errorMsg) {

    }

    /**
     * Maps the c() string to a numeric event code, status, device and id on a MsgInfo, then hands
     * it to messageCallback. Cases aimed at one user compare the JSON target_id with
     * webinarInfo.user_id and leave event untouched when they differ.
     */
    private void setMessageInfo(j.a.a.d.b_2 messageData, JSONObject info, JSONObject behavior) {
        g_2 detail = messageData.a();
        MessageServer.MsgInfo msgInfo = new MessageServer.MsgInfo();
        String user_id = "";
        String room_role = "";
        String nick_name = "";
        // Role code used when the JSON has no room_role.
        String role = "2";
        String banned_account_id = "";
        if (info != null) {
            user_id = info.optString("target_id");
            banned_account_id = info.optString("room_join_id");
            room_role = info.optString("room_role");
            if (!TextUtils.isEmpty(room_role)) {
                role = room_role;
            }
            nick_name = info.optString("nick_name");
        }

        // Cases with no assignment, such as vrtc_connect_success, and unmatched strings keep
        // MsgInfo's initial event value.
        switch (messageData.c()) {
            case "live_start":
                msgInfo.event = 33;
                break;
            case "live_over":
                msgInfo.event = 0;
                msgInfo.webinar_id = webinarInfo.webinar_id;
                break;
            // Only the targeted user gets event 1; an empty target_id never matches.
            case "room_kickout"://  踢出房间
                if (!TextUtils.isEmpty(user_id) && webinarInfo.user_id.equals(user_id)) {
                    msgInfo.event = 1;
                }
                break;
            case "room_kickout_cancel"://  房间踢出取消
                msgInfo.event = 2;
                break;
            // Besides the event, the shared chatforbid flag is set and listeners are told, so
            // state and event agree before messageCallback runs.
            case "disable"://  禁言
                if (!TextUtils.isEmpty(user_id) && webinarInfo.user_id.equals(user_id)) {
                    msgInfo.event = 3;
                    webinarInfo.chatforbid = true;
                    if (webinarInfoChangeCallBack != null) {
                        webinarInfoChangeCallBack.dataChange(webinarInfo);
                    }
                }
                break;
            case "permit"://  取消禁言
                if (!TextUtils.isEmpty(user_id) && webinarInfo.user_id.equals(user_id)) {
                    msgInfo.event = 4;
                    webinarInfo.chatforbid = false;
                    if (webinarInfoChangeCallBack != null) {
                        webinarInfoChangeCallBack.dataChange(webinarInfo);
                    }
                }
                break;
            // Room-wide ban uses event 34 for both ban and lift, with status 1 for banned and 0
            // for lifted, and no user filter.
            case "disable_all"://  全体禁言
                msgInfo.event = 34;
                msgInfo.status = 1;
                webinarInfo.chatforbid = true;
                if (webinarInfoChangeCallBack != null) {
                    webinarInfoChangeCallBack.dataChange(webinarInfo);
                }
                break;
            case "permit_all"://  取消全体禁言
                msgInfo.event = 34;
                msgInfo.status = 0;
                webinarInfo.chatforbid = false;
                if (webinarInfoChangeCallBack != null) {
                    webinarInfoChangeCallBack.dataChange(webinarInfo);
                }
                break;
            // The b() payload is cast to p here and must be of that type for this message string,
            // or a ClassCastException is thrown.
            case "room_announcement"://    发布公告
                msgInfo.event = 9;
                p announcement = (p) messageData.b();
                msgInfo.content = announcement.b();
                break;
            // Event 16 carries the sign-in id, title, user and show time taken from the t payload.
            case "sign_in_push"://  签到
                msgInfo.event = 16;
                t signIn = (t) messageData.b();
                msgInfo.webinar_id = webinarInfo.webinar_id;
                msgInfo.id = signIn.e();
                msgInfo.signTitle = signIn.h();
                msgInfo.user_id = signIn.c();
                msgInfo.sign_show_time = signIn.g();
                break;
            // Event 17 mirrors the Q&A switch into webinarInfo.question_status (1 open, 0 closed)
            // and notifies listeners.
            case "question_answer_open":
                msgInfo.event = 17;
                msgInfo.status = 1;
                webinarInfo.question_status = 1;
                if (webinarInfoChangeCallBack != null) {
                    webinarInfoChangeCallBack.dataChange(webinarInfo);
                }
                break;
            case "question_answer_close":
                msgInfo.event = 17;
                msgInfo.status = 0;
                webinarInfo.question_status = 0;
                if (webinarInfoChangeCallBack != null) {
                    webinarInfoChangeCallBack.dataChange(webinarInfo);
                }
                break;
            // The questionnaire id comes from the info JSON rather than the payload; it is "" when
            // info failed to parse.
            case "questionnaire_push"://  推送问卷
                msgInfo.event = 18;
                msgInfo.id = info != null ? info.optString("questionnaire_id") : "";
                msgInfo.webinar_id = webinarInfo.webinar_id;
                msgInfo.user_id = webinarInfo.user_id;
                break;
            case "vrtc_connect_open":
                msgInfo.event = 48;
                msgInfo.status = 1;
                break;
            case "vrtc_connect_close":
                msgInfo.event = 48;
                msgInfo.status = 0;
                break;
            // Connect requests and their results are reported only when the target matches the
            // current user, though msgInfo.user_id is filled either way. optString returns ""
            // rather than null for a missing key, so equals is never called on null.
            case "vrtc_connect_apply":
                msgInfo.user_id = user_id;
                if (user_id.equals(webinarInfo.user_id)) {
                    msgInfo.event = 49;
                    msgInfo.role = role;
                    msgInfo.status = 1;
                    msgInfo.nick_name = nick_name;
                }
                break;
            case "vrtc_connect_apply_cancel":
                msgInfo.user_id = user_id;
                if (user_id.equals(webinarInfo.user_id)) {
                    msgInfo.event = 49;
                    msgInfo.role = role;
                    msgInfo.status = 0;
                    msgInfo.nick_name = nick_name;
                }
                break;
            case "vrtc_connect_invite":
                msgInfo.user_id = user_id;
                if (user_id.equals(webinarInfo.user_id)) {
                    msgInfo.event = 53;
                    msgInfo.role = role;
                    msgInfo.nick_name = nick_name;
                }
                break;
            case "vrtc_connect_invite_agree":
                break;
            case "vrtc_connect_agree":
                msgInfo.user_id = user_id;
                if (user_id.equals(webinarInfo.user_id)) {
                    msgInfo.event = 50;
                    msgInfo.role = role;
                    msgInfo.nick_name = nick_name;
                }
                break;
            case "vrtc_connect_success":
                break;
            case "vrtc_disconnect_success":
                msgInfo.user_id = user_id;
                if (user_id.equals(webinarInfo.user_id)) {
                    msgInfo.event = 51;
                    msgInfo.role = role;
                    msgInfo.nick_name = nick_name;
                }
                break;
            // Event 52 is shared by the media controls: device 1 for the mute messages and 2 for
            // the frames messages, status 0 for off and 1 for on. The all-user variants skip the
            // user check.
            case "vrtc_mute_all":
                msgInfo.user_id = user_id;
                msgInfo.event = 52;
                msgInfo.status = 0;
                msgInfo.device = 1;
                break;
            case "vrtc_mute_all_cancel":
                msgInfo.user_id = user_id;
                msgInfo.event = 52;
                msgInfo.status = 1;
                msgInfo.device = 1;
                break;
            // Single-user mute applies only when target_id matches webinarInfo.user_id.
            case "vrtc_mute":
                msgInfo.user_id = user_id;
                if (user_id.equals(webinarInfo.user_id)) {
                    msgInfo.event = 52;
                    msgInfo.status = 0;
                    msgInfo.device = 1;
                }
                break;
            case "vrtc_mute_cancel":
                msgInfo.user_id = user_id;
                if (user_id.equals(webinarInfo.user_id)) {
                    msgInfo.event = 52;
                    msgInfo.status = 1;
                    msgInfo.device = 1;
                }
                break;
            // Same event 52 with device 2; forbid gives status 0, display gives status 1.
            case "vrtc_frames_forbid":
                msgInfo.user_id = user_id;
                if (user_id.equals(webinarInfo.user_id)) {
                    msgInfo.event = 52;
                    msgInfo.device = 2;
                    msgInfo.status = 0;
                }
                break;
            case "vrtc_frames_display":
                msgInfo.user_id = user_id;
                if (user_id.equals(webinarInfo.user_id)) {
                    msgInfo.event = 52;
                    msgInfo.status = 1;
                    msgInfo.device = 2;
                }
                break;
            // The payload is either an r, giving only the id, or a MessageLotteryData, whose
            // fields and optional award snapshot are copied into a LotteryInfo; any other type
            // leaves id and lotteryInfo unset.
            case "lottery_push":// 抽奖推送
                msgInfo.event = 7;
                msgInfo.user_id = user_id;
                Object msgData = messageData.b();
                if (msgData instanceof r) {
                    msgInfo.id = ((r) msgData).d();
                } else if (msgData instanceof MessageLotteryData) {
                    MessageLotteryData lotteryData = (MessageLotteryData) msgData;
                    msgInfo.id = lotteryData.getLottery_id();
                    MessageServer.LotteryInfo lotteryInfo = new MessageServer.LotteryInfo();
                    lotteryInfo.command = lotteryData.command;
                    lotteryInfo.remark = lotteryData.remark;
                    lotteryInfo.icon = lotteryData.icon;
                    lotteryInfo.is_new = lotteryData.is_new;
                    lotteryInfo.room_id = lotteryData.getRoom_id();
                    lotteryInfo.lottery_id = lotteryData.getLottery_id();
                    lotteryInfo.lottery_type = lotteryData.getLottery_type();
                    lotteryInfo.lottery_status = lotteryData.getLottery_status();
                    if (lotteryData.award_snapshoot != null) {
                        MessageServer.LotteryInfo.Award award = new MessageServer.LotteryInfo.Award();
                        award.id = lotteryData.award_snapshoot.id;
                        award.app_id = lotteryData.award_snapshoot.app_id;
                        award.business_uid = lotteryData.award_snapshoot.business_uid;
                        award.source_id = lotteryData.award_snapshoot.source_id;
                        award.award_name = lotteryData.award_snapshoot.award_name;
                        award.image_url = lotteryData.award_snapshoot.image_url;
                        award.award_desc = lotteryData.award_snapshoot.award_desc;
                        award.link_url = lotteryData.award_snapshoot.link_url;
                        award.created_at = lotteryData.award_snapshoot.created_at;
                        lotteryInfo.award = award;
                    }
                    msgInfo.lotteryInfo = lotteryInfo;
                }
                break;
            // Event 8; dealLottery fills the id, winner list and winner flag from the payload.
            case "lottery_result_notice":// 抽奖结果通知
                msgInfo.event = 8;
                msgInfo.user_id = user_id;
                dealLottery(messageData.b(), msgInfo);
                break;
        }
        // Overwrites any webinar_id set by a case, so every dispatched event carries the current
        // room id.
        if (webinarInfo != null) {
            msgInfo.webinar_id = webinarInfo.webinar_id;
        }
        // A case that did not set event is not sent; live_over sets event 0, which still passes
        // this check.
        if (msgInfo.event >= 0){
            messageCallback.onEvent(msgInfo);
        }
    }

    /**
     * Fills msgInfo from a lottery result payload of either type. For an r payload it builds one
     * MessageServer.Lottery per entry of i() and flags those whose e() equals the current user;
     * for MessageLotteryData the payload's isWinner flag is used instead.
     */
    private void dealLottery(Object data, MessageServer.MsgInfo msgInfo) {
        if (data instanceof r) {
            r lottery = (r) data;
            msgInfo.id = lottery.d();
            List<MessageServer.Lottery> lotteries = new ArrayList<>();
            // A null or empty i() yields an empty, non-null lotteries list.
            List<r.a_2> results = lottery.i();
            if (results != null && results.size() > 0) {
                for (r.a_2 result : results) {
                    MessageServer.Lottery lotteryInfo = new MessageServer.Lottery();
                    lotteryInfo.id = result.e();
                    lotteryInfo.lottery_id = result.b();
                    lotteryInfo.nick_name = result.g();
                    lotteryInfo.lottery_user_avatar = result.d();
                    // Example: entries with e() "7" and "9" while user_id is "9" give isSelf
                    // false, then true, and winnerLottery becomes true; it is never reset to false
                    // here.
                    if (TextUtils.equals(result.e(), webinarInfo.user_id)) {
                        lotteryInfo.isSelf = true;
                        msgInfo.winnerLottery = true;
                    } else {
                        lotteryInfo.isSelf = false;
                    }
                    lotteries.add(lotteryInfo);
                }
            }
            msgInfo.lotteries = lotteries;
        } else if (data instanceof MessageLotteryData) {
            MessageLotteryData lotteryData = (MessageLotteryData) data;
            msgInfo.id = lotteryData.getLottery_id();
            MessageServer.LotteryInfo lotteryInfo = new MessageServer.LotteryInfo();
            lotteryInfo.command = lotteryData.command;
            lotteryInfo.remark = lotteryData.remark;
            lotteryInfo.icon = lotteryData.icon;
            lotteryInfo.is_new = lotteryData.is_new;
            lotteryInfo.room_id = lotteryData.getRoom_id();
            lotteryInfo.lottery_id = lotteryData.getLottery_id();
            lotteryInfo.lottery_type = lotteryData.getLottery_type();
            lotteryInfo.lottery_status = lotteryData.getLottery_status();
            // Unlike lottery_push, this path also copies publish_winner and the isWinner flag.
            lotteryInfo.publish_winner = lotteryData.publish_winner;
            msgInfo.winnerLottery = lotteryData.isWinner;
            if (lotteryData.award_snapshoot != null) {
                MessageServer.LotteryInfo.Award award = new MessageServer.LotteryInfo.Award();
                award.id = lotteryData.award_snapshoot.id;
                award.app_id = lotteryData.award_snapshoot.app_id;
                award.business_uid = lotteryData.award_snapshoot.business_uid;
                award.source_id = lotteryData.award_snapshoot.source_id;
                award.award_name = lotteryData.award_snapshoot.award_name;
                award.image_url = lotteryData.award_snapshoot.image_url;
                award.award_desc = lotteryData.award_snapshoot.award_desc;
                award.link_url = lotteryData.award_snapshoot.link_url;
                award.created_at = lotteryData.award_snapshoot.created_at;
                lotteryInfo.award = award;
            }
            msgInfo.lotteryInfo = lotteryInfo;
        }
    }

    /**
     * Builds a ChatServer.ChatInfo from the sender fields in behavior and the c() message type,
     * dispatches it when it is a chat event, and sets isChat so onMessage knows whether to try the
     * message path.
     */
    private void setChatInfo(j.a.a.d.b_2 messageData, JSONObject behavior) {
        if (messageData == null || messageData.a() == null) return;
        g_2 detail = messageData.a();
        ChatServer.ChatInfo chatData = new ChatServer.ChatInfo();
        chatData.setMessageData(messageData);
        if (behavior != null) {
            chatData.account_id = behavior.optString("account_id");
            chatData.avatar = behavior.optString("avatar");
            // role gets the name form and roleName the numeric code; both read the same role_name
            // value, which may arrive in either form.
            chatData.role = changeRoleNameToRole(behavior.optString("role_name"));
            chatData.roleName = changeRoleToRoleName(behavior.optString("role_name"));
            // nickname is preferred; nick_name is the fallback key.
            if (!TextUtils.isEmpty(behavior.optString("nickname"))) {
                chatData.user_name = behavior.optString("nickname");
            } else {
                chatData.user_name = behavior.optString("nick_name");
            }
        }
        // When behavior lacks account_id or failed to parse, the id falls back to the value from
        // a().l().
        if (TextUtils.isEmpty(chatData.account_id)) {
            chatData.account_id = messageData.a().l();
        }
        chatData.room = detail.c();
        chatData.time = detail.i();
        switch (messageData.c()) {
            // Join becomes an "online" event with counts copied from the detail object and, when
            // SSO is enabled, a check whether this session must be kicked out.
            case "Join":
                chatData.event = "online";
                ChatServer.ChatInfo.OnlineData information = new ChatServer.ChatInfo.OnlineData();
                String banned_account_id = "";
                String kick_mark = "";
                if (behavior != null) {
                    information.role = changeRoleNameToRole(behavior.optString("role_name"));
                    information.roleName = behavior.optString("role_name");
                    information.is_gag = behavior.optInt("is_banned");
                    banned_account_id = behavior.optString("kick_id");
                    kick_mark = behavior.optString("kick_mark");
                }
                // Missing role_name means an ordinary user: code "2", name "user". Otherwise
                // roleName keeps the raw role_name as received.
                if (TextUtils.isEmpty(information.roleName)) {
                    information.roleName = "2";
                    information.role = "user";
                }
                information.concurrent_user = detail.n();
                information.attend_count = detail.k();
                information.tracksNum = detail.g();
                chatData.onlineData = information;
                //      判断是否被踢
                if (webinarInfo != null && webinarInfo.getWebinarInfoData() != null && webinarInfo.getWebinarInfoData().ssoBean != null &&
                        webinarInfo.getWebinarInfoData().ssoBean.enabled == 1) {
                    String kickId = webinarInfo.getWebinarInfoData().ssoBean.kick_id;
                    // The local mark is getKickMark() followed by webinar_id, so "k" and "100"
                    // give "k100". kickedOut fires only when the join's kick_id is non-empty,
                    // equals the SSO kick_id, and its kick_mark differs from this local mark; an
                    // equal mark means no kick.
                    String kickMarK = LoginPointManger.getKickMark() + webinarInfo.webinar_id;
                    if (!TextUtils.isEmpty(banned_account_id)
                            && TextUtils.equals(banned_account_id, kickId)
                            && !TextUtils.equals(kickMarK, kick_mark)) {
                        if (webinarInfoChangeCallBack != null) {
                            webinarInfoChangeCallBack.kickedOut();
                        }
                    }
                }
                break;
            // Leave mirrors Join as an "offline" event but runs no kick check.
            case "Leave":
                chatData.event = "offline";
                information = new ChatServer.ChatInfo.OnlineData();
                if (behavior != null) {
                    information.role = changeRoleNameToRole(behavior.optString("role_name"));
                    information.roleName = behavior.optString("role_name");
                    information.is_gag = behavior.optInt("is_banned");
                }
                if (TextUtils.isEmpty(information.roleName)) {
                    information.roleName = "2";
                    information.role = "user";
                }
                information.concurrent_user = detail.n();
                information.attend_count = detail.k();
                information.tracksNum = detail.g();
                chatData.onlineData = information;
                break;
            case "text":
            case "image":
                chatData.event = "msg";
                q msg = (q) messageData.b();
                ChatServer.ChatInfo.ChatData message = new ChatServer.ChatInfo.ChatData();
                String msgTemp = "";
                // A quoted reply prefixes the text. Example: h() "A", quoted u() "hi" and own u()
                // "ok" give "A: hi\n回复：ok".
                q.a_2 qa_data = msg.r();
                if (qa_data != null) {
                    msgTemp = qa_data.h() + ": " + qa_data.e().u() + "\n" + "回复：";
                }
                if (msg.u() != null) msgTemp += msg.u();
                message.type = messageData.c();
                message.text = msgTemp;
                // The first image from o() overrides the n() URL, and the whole list is added to
                // imageUrls.
                if (msg.n() != null) message.resourceUrl = msg.n();
                if (msg.o() != null && msg.o().size() > 0) {
                    message.resourceUrl = msg.o().get(0);
                    message.imageUrls.addAll(msg.o());
                }
                chatData.msgData = message;
                break;
            // Custom broadcasts carry the raw h() string as text, the same string onMessage tried
            // to parse as info.
            case "service_custom":
                chatData.event = "custom_broadcast";
                message = new ChatServer.ChatInfo.ChatData();
                message.text = detail.h();
                chatData.msgData = message;
                break;
            // Creating and committing a question produce the same "question" event; a null payload
            // leaves questionData unset.
            case "question_answer_create":
            case "question_answer_commit":
                chatData.event = "question";
                s q_msg = (s) messageData.b();
                if (q_msg != null) {
                    ChatServer.ChatInfo.QuestionData question_data = new ChatServer.ChatInfo.QuestionData();
                    question_data.avatar = q_msg.b();
                    question_data.content = q_msg.c();
                    question_data.created_at = q_msg.d();
                    question_data.created_time = q_msg.e();
                    // Numeric ids become strings so join_id can be compared with
                    // webinarInfo.user_id below.
                    question_data.id = String.valueOf(q_msg.g());
                    question_data.join_id = String.valueOf(q_msg.h());
                    question_data.nick_name = q_msg.i();
                    question_data.type = q_msg.l();
                    s.a_2 reply = q_msg.a();
                    if (reply != null) {
                        ChatServer.ChatInfo.QuestionData answer = new ChatServer.ChatInfo.QuestionData();
                        answer.avatar = reply.a();
                        answer.content = reply.b();
                        answer.created_at = reply.c();
                        answer.created_time = reply.d();
                        answer.id = String.valueOf(reply.e());
                        answer.join_id = String.valueOf(reply.h());
                        answer.nick_name = reply.i();
                        // is_open must be numeric text; any other value throws
                        // NumberFormatException out of onMessage.
                        answer.is_open = Integer.parseInt(reply.g());
                        question_data.answer = answer;
                    }
                    chatData.questionData = question_data;
                }
                break;
        }
        if (!TextUtils.isEmpty(chatData.avatar) && !chatData.avatar.startsWith("http")){
            chatData.avatar = String.format("https:%s", chatData.avatar);
        }
        // An answered question is sent to everyone when is_open is 1, otherwise only to the user
        // who asked. When neither holds, nothing is sent and isChat keeps onMessage's true, so the
        // message path is skipped too.
        if (chatData.questionData != null && chatData.questionData.answer != null) {
            if (chatData.questionData.answer.is_open == 1) {
                chatCallback.onChatMessageReceived(chatData);
                isChat = true;
            } else if (chatData.questionData.join_id.equals(webinarInfo.user_id)) {
                chatCallback.onChatMessageReceived(chatData);
                isChat = true;
            }
        } else if (!TextUtils.isEmpty(chatData.event)) {
            chatCallback.onChatMessageReceived(chatData);
            isChat = true;
        } else {
            isChat = false;
        }
    }

    /**
     * Code    转 Name
     */
    public static String changeRoleNameToRole(String role) {
        // Empty or null input counts as an ordinary user.
        if (TextUtils.isEmpty(role)) {
            return "user";
        }
        // Accepts either a role name or its numeric code. Example: "1" or "host" gives "host";
        // "2", "user" or any unknown value gives "user".
        switch (role) {
            case "assistant":// 助理
            case "3":
                return "assistant";
            case "host":// 主持人
            case "1":
                return "host";
            case "guest": // 嘉宾
            case "4":
                return "guest";
            default:
                return "user";
        }
    }

    /**
     * Name    转 Code
     */
    String changeRoleToRoleName(String role) {
        // Inverse of changeRoleNameToRole: empty or null input gives "2".
        if (TextUtils.isEmpty(role)) {
            return "2";
        }
        // Example: "guest" or "4" gives "4"; unknown values such as "admin" give "2".
        // Package-private, unlike its static counterpart.
        switch (role) {
            case "assistant":// 助理
            case "3":
                return "3";
            case "host":// 主持人
            case "1":
                return "1";
            case "guest": // 嘉宾
            case "4":
                return "4";
            default:
                return "2";
        }
    }
}
