/*
 * Receives the pushes RoomClient.setListener binds: each method taking a JSONObject gets what the
 * matching handler reads from its argument through a(), while onDisconnect and onConnectionLost
 * take no argument and are picked by RoomClient's stage. setListener calls every method here from
 * some handler, so an implementation must supply all of them.
 */
package com.live.client;

import org.json.JSONObject;

public interface RoomEventListener {
    // 聊天消息推送
    void onChatMsg(JSONObject json);

    // 点赞数推送
    void onLikeCount(JSONObject json);

    // 主播离开
    void onHostLeave(JSONObject json);

    // 主播回来
    void onHostComeback(JSONObject json);

    // 用户列表推送
    void onUserList(JSONObject json);

    // 房间人数推送
    void onRoomUserNum(JSONObject json);

    // 踢出推送
    void onKick(JSONObject json);

    // 解散房间通知
    void onRoomDisband(JSONObject json);

    // 用户进入推送
    void onUserEnter(JSONObject json);

    // 用户离开推送
    void onUserLeave(JSONObject json);

    // 连接断开
    void onDisconnect();

    // 连接中断
    void onConnectionLost();

    // 消息删除推送
    void onDeleteMsg(JSONObject json);

    // 添加管理员推送
    void onAddAdmin(JSONObject json);

    // 取消管理员推送
    void onRemoveAdmin(JSONObject json);

    // 禁言推送
    void onForbidden(JSONObject json);

    // 取消禁言推送
    void onCancelForbidden(JSONObject json);

    // 拉黑推送
    void onAddBlack(JSONObject json);

    // 取消拉黑推送
    void onRemoveBlack(JSONObject json);
}
