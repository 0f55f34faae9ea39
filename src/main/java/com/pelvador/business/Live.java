/*
 * Base class for live-watch business objects: it owns the player view, its container, the last
 * video size, the VR options and the watermark settings, and it leaves chat, messaging,
 * hand-raising and sending to subclasses. initWH builds the player lazily on the first new
 * positive size and adds it to the container. The draw-mode and head-tracker setters store their
 * value and also push it to a player that already exists. Flag readers answer from webinarInfo
 * with fixed defaults when it is null. The nested Builder checks its inputs and picks the concrete
 * subclass from a type string.
 */
package com.pelvador.business;

import android.widget.RelativeLayout;

import com.pelvador.business.data.RequestCallback;
import com.pelvador.player.stream.play.IVHVideoPlayer;
import com.pelvador.player.stream.play.impl.VHVRVideoPlayerView;
import com.pelvador.player.stream.play.impl.VHVideoPlayerView;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * <p>
 * 直播项目业务基类
 *
 */
abstract class Live extends Watch {

    /**
     * Created in initWH only while null, so a view set beforehand is kept and never added to
     * videoContainer here.
     */
    protected IVHVideoPlayer videoView;
    protected RelativeLayout videoContainer;
    /**
     * Last accepted size; both stay 0 until initWH receives positive values.
     */
    protected int videoWidth = 0, videoHeight = 0;
    /**
     * Decides which player class initWH creates; changing it afterwards does not replace an
     * existing view.
     */
    protected boolean VR = false;
    /**
     * Applied only to a VR player; non-VR players get scaleType instead.
     */
    protected int VRDrawMode = 0;
    protected boolean VRHeadTracker = false;
    protected int connectTimeout;
    protected int buffSeconds;
    // 实现水印相关
    protected String waterMarkUrl = "";//水印地址
    protected int waterMarkGravity = 0;//水印位置
    protected float waterMarkAlpha = 0;//水印透明度


    /**
     * 绑定解绑聊天服务
     */
    public abstract void connectChatServer();

    public abstract void disconnectChatServer();

    /**
     * 获取清晰度
     */
    public abstract String getDefinition();

    /**
     * 获取直播中的各个清晰度是否可用
     **/
    public HashMap<String, Integer> getDefinitionAvailable() {
        // Returns null, not an empty map, when no webinar info is loaded.
        if (webinarInfo == null) {
            return null;
        }
        // Each quality key maps to the valid value of the matching webinarInfo entry.
        HashMap<String, Integer> map = new HashMap<>();
        map.put("SD", webinarInfo.SD.valid);
        map.put("HD", webinarInfo.HD.valid);
        map.put("UHD", webinarInfo.UHD.valid);
        map.put("A", webinarInfo.A.valid);
        return map;
    }

    @Override
    public void initWH(int width, int height) {
        // Zero or negative sizes are ignored, so a player is never created before real dimensions
        // arrive.
        if (width <= 0 || height <= 0) {
            return;
        }

        // A repeated identical size does nothing; a new size with an existing view only reapplies
        // scaleType, never VRDrawMode.
        if (width != videoWidth || height != videoHeight) {
            videoWidth = width;
            videoHeight = height;
            if (videoView != null) {
                videoView.setDrawMode(scaleType);
            } else {
                // The VR player gets VRDrawMode and the head-tracker flag that were stored before
                // it existed.
                if (VR) {
                    videoView = new VHVRVideoPlayerView(context);
                    videoView.setDrawMode(VRDrawMode);
                    ((VHVRVideoPlayerView) videoView).setIsHeadTracker(VRHeadTracker);
                } else {
                    videoView = new VHVideoPlayerView(context);
                    videoView.setDrawMode(scaleType);
                }
                // videoContainer must be non-null here whenever videoView was not supplied in
                // advance.
                videoContainer.addView((VHVideoPlayerView) videoView);
            }
        }
    }

    /**
     * 是否允许举手
     *
     * @return "" "0" "1"
     */
    public String isAllowHand() {
        // Returns "" when there is no webinar info; otherwise the raw hands_up string.
        if (webinarInfo == null) {
            return "";
        }
        return webinarInfo.hands_up;
    }

    /**
     * 是否互动功能
     *
     * @return "" "0" "1"
     */
    public String isInteractive() {
        // Returns "" when there is no webinar info.
        if (webinarInfo == null) {
            return "";
        }
        return webinarInfo.is_interact;
    }

    /**
     * 是否开启观看端使用白板
     */
    public boolean isUseBoard() {
        // Defaults to false when there is no webinar info; only the value 1 counts as enabled.
        if (webinarInfo == null) {
            return false;
        }
        return webinarInfo.use_white_board == 1;
    }

    public void setIsUseBoard(int use_white_board) {
        // Without webinar info the value is dropped, not kept for later.
        if (webinarInfo != null) {
            webinarInfo.use_white_board = use_white_board;
        }
    }

    /**
     * 是否开启观看端使用文档
     */
    public boolean isUseDoc() {
        // Defaults to true when info is missing, unlike isUseBoard; only 1 counts once info
        // exists.
        if (webinarInfo == null) {
            return true;
        }
        return webinarInfo.use_doc == 1;
    }

    public void setIsUseDoc(int use_doc) {
        if (webinarInfo != null) {
            webinarInfo.use_doc = use_doc;
        }
    }

    @Override
    public void setScaleType(int scaleType) {
        // The parent stores the value first, so initWH can use it for a player created later.
        super.setScaleType(scaleType);
        if (videoView != null) {
            videoView.setDrawMode(scaleType);
        }
    }

    public boolean isVR() {
        return VR;
    }

    public void setVRDrawMode(int VRDrawMode) {
        this.VRDrawMode = VRDrawMode;
        // A non-VR view ignores the VR mode; the stored value still applies if a VR view is
        // created later.
        if (null != videoView && videoView instanceof VHVRVideoPlayerView) {
            videoView.setDrawMode(VRDrawMode);
        }
    }

    public boolean isVRHeadTracker() {
        return VRHeadTracker;
    }

    public void setVRHeadTracker(boolean VRHeadTracker) {
        this.VRHeadTracker = VRHeadTracker;
        // Only a VR view can take the flag; the field keeps it for a later initWH.
        if (null != videoView && videoView instanceof VHVRVideoPlayerView) {
            ((VHVRVideoPlayerView) videoView).setIsHeadTracker(VRHeadTracker);
        }
    }

    public abstract void setPCSwitchDefinition();

    /**
     * 建立和断开消息服务
     */
    public abstract void connectMsgServer();

    public abstract void disconnectMsgServer();

    /**
     * 申请举手/取消举手
     * <p>
     * userId 用户id
     * callback 申请结果
     */
    public abstract void onRaiseHand(String userId, int action, RequestCallback callback);

    /**
     * 是否同意邀请
     * <p>
     * userId 用户id
     * status 是否同意/拒绝
     * callback 处理结果
     */
    public abstract void replyInvitation(String userId, int status, RequestCallback callback);


    /**
     * 拉取聊天记录
     */
    public abstract void acquireChatRecord(boolean top, ChatServer.ChatRecordCallback callback);

    public abstract void acquireChatRecord(int pageSize, ChatServer.ChatRecordCallback callback);

    /**
     * 发送聊天消息
     * String msg 发送消息的内容
     * callback 发送结果
     */
    public abstract void sendChat(final String msg, RequestCallback callback);

    /**
     * 发送问答消息
     * String msg 发送消息的内容
     * callback 发送结果
     */
    public abstract void sendQuestion(String msg, RequestCallback callback);


    /**
     * 直播builder类，通过buildLive创建本类实例
     */
    class Builder extends WatchLive.Builder {

        Builder() {
        }

        /**
         * Needs a context and at least a container or a ready view; "flash" and "h5" pick their
         * own subclasses, and any other value, null included, gives WatchLiveH5New.
         */
        public Live buildLive(String liveType) {
            if (context == null) {
                throw new IllegalArgumentException("context can not be null");
            }
            if (videoContainer == null && videoView == null) {
                throw new IllegalArgumentException("containerLayout and playView can not both be null");
            }
            if ("flash".equals(liveType)) {
                return new WatchLiveFlash(this);
            } else if ("h5".equals(liveType)) {
                return new WatchLiveH5(this);
            } else {
                return new WatchLiveH5New(this);
            }
        }
    }

    public abstract void sendCustom(JSONObject data, RequestCallback callback);
}
