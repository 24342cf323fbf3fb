/*
 * Runs a chain of route calls over one static d_2. connect creates the first d_2; queryGate passes
 * the uid to the gate route and, on code 200, hands the returned host and port to
 * connectToConnector, which creates a second d_2 whose a_2 handler starts connectorEntry; that
 * passes uid, ticket and app id to the connector route and, on code 200, enterRoom passes session
 * profile and room fields to the room route, whose result goes to the caller. Chat, gift, like,
 * disband and setListener all use the same field. All state is static and every method
 * synchronizes on the class.
 */
package com.live.client;

import com.g.a.a_2;
import com.g.a.b_2;
import com.g.a.c_2;
import com.g.a.d_2;
import com.live.sdk.client.data.AppConfig;
import com.live.sdk.client.data.AppConfigProvider;
import com.live.sdk.client.data.LiveUserSession;
import com.live.sdk.client.util.CryptoUtils;
import org.json.JSONObject;

public class RoomClient {
    /**
     * Shared by every request method. connect and connectToConnector put a new d_2 here; it
     * becomes null in connect before replacement, in disconnect, and when the connector route
     * answers a code other than 200.
     */
    private static d_2 connection = null;
    /**
     * Written only by queryGate from the gate reply and then passed to connectToConnector;
     * connect's parameters of the same names shadow these fields, so connect never sets them.
     */
    private static String host = "";
    private static int port = 0;
    // 0: connecting, 1: connected to the gate, 2: connected to the connector
    private static int stage = 0;

    public static synchronized void connect(String host, Integer port) {
        // With stage at 0, a disconnect handler from setListener reports onConnectionLost until
        // connectToConnector's handler sets stage to 2.
        stage = 0;
        try {
            // A previous object gets a() called and the field is cleared first; if a() throws, the
            // exception is only printed and the assignment below overwrites the field anyway.
            if (connection != null) {
                connection.a();
                connection = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        connection = new d_2(host, port);
        // This a_2 handler only sets stage to 1; it does not call queryGate, so the caller must
        // start that step itself.
        connection.a(new a_2() {
            @Override
            public void a(final JSONObject args) {
                stage = 1;
            }
        });
    }

    /**
     * Passes the session uid to gate.gateHandler.queryEntry. With no connection held nothing is
     * passed and callback is never called. On code 200 the reply's host and port are stored and
     * connectToConnector carries the same callback on; otherwise a() is called on the gate d_2 and
     * callback gets the reply or {code:800}.
     */
    public static synchronized void queryGate(final ResponseCallback callback) {
        final LiveUserSession session = LiveUserSession.getInstance();
        final JSONObject params = new JSONObject();
        try {
            params.put("uid", session.getUid());
            if (connection != null) {
                connection.a("gate.gateHandler.queryEntry", params, new a_2() {
                    @Override
                    public void a(JSONObject result) {
                        try {
                            // Example: {code:200, host:"h", port:9000} stores h and 9000, calls
                            // a() on the gate d_2, then connectToConnector("h", 9000, callback);
                            // {code:500} reaches callback unchanged after the a() call.
                            if (200 == result.getInt("code")) {
                                host = result.getString("host");
                                port = result.getInt("port");
                                if (connection != null) {
                                    connection.a();
                                }
                                connectToConnector(host, port, callback);
                            } else {
                                if (connection != null) {
                                    connection.a();
                                }
                                if (callback != null) {
                                    callback.onResponse(result);
                                }
                            }
                        } catch (Exception e) {
                            // getInt and getString throw JSONException on a missing or mistyped
                            // key, and a null reply throws NullPointerException, so such replies
                            // end here and callback receives {code:800}.
                            e.printStackTrace();
                            try {
                                if (connection != null) {
                                    connection.a();
                                }
                                JSONObject res = new JSONObject();
                                res.put("code", 800);
                                if (callback != null) {
                                    callback.onResponse(res);
                                }
                            } catch (Exception ee) {
                                ee.printStackTrace();
                            }
                        }
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            try {
                JSONObject res = new JSONObject();
                res.put("code", 800);
                callback.onResponse(res);
                if (connection != null) {
                    connection.a();
                }
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
    }

    /**
     * Reached from queryGate after it has called a() on the gate d_2. The field is replaced
     * without an a() call here, so calling this directly leaves any earlier object as it was.
     */
    public static synchronized void connectToConnector(final String host, final int port, final ResponseCallback callback) {
        stage = 0;
        connection = new d_2(host, port);
        // connectorEntry is started only from this handler, after stage becomes 2, so the
        // connector route is never called before this d_2's handler has run.
        connection.a(new a_2() {
            @Override
            public void a(JSONObject args) {
                stage = 2;
                connectorEntry(callback);
            }
        });
    }

    /**
     * Passes uid, a fresh ticket and the app id to connector.entryHandler.entry. Any code other
     * than 200 calls a() on the connection, clears the field so later send methods answer -1, and
     * goes to callback; code 200 continues with enterRoom.
     */
    private static synchronized void connectorEntry(final ResponseCallback callback) {
        final JSONObject params = new JSONObject();
        final LiveUserSession session = LiveUserSession.getInstance();
        // app_id is read from AppConfigProvider.getConfig(), while createTicket hashes the app id
        // from AppConfig.getInstance(); changing one source changes one value but not the other.
        final AppConfig config = AppConfigProvider.getConfig();
        try {
            params.put("uid", session.getUid());
            params.put("ticket", createTicket());
            params.put("app_id", config.getAppId());
            System.out.println("connector.entry: uid=" + params.opt("uid") + ", app_id=" + params.opt("app_id"));

            if (connection != null) {
                connection.a("connector.entryHandler.entry", params, new a_2() {
                    @Override
                    public void a(JSONObject result) {
                        try {
                            if (200 != result.getInt("code")) {
                                if (connection != null) {
                                    connection.a();
                                    connection = null;
                                }
                                if (callback != null) {
                                    callback.onResponse(result);
                                }
                            } else {
                                enterRoom(callback);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (connection != null) {
                                connection.a();
                            }
                            if (callback != null) {
                                // Reached when the reply has no readable integer code: callback
                                // receives null instead of a JSONObject, so callbacks must cope
                                // with a null response, and the field is not cleared here.
                                callback.onResponse(null);
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (connection != null) {
                    connection.a();
                }
                JSONObject res = new JSONObject();
                res.put("code", 800);
                callback.onResponse(res);
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
    }

    /**
     * Passes the session's nickname (nn), level (lv), head picture, room id, row key and owner to
     * room.roomHandler.entry; the reply goes to callback whatever its code, and the connection
     * stays in the field.
     */
    private static synchronized void enterRoom(final ResponseCallback callback) {
        final JSONObject params = new JSONObject();
        final LiveUserSession session = LiveUserSession.getInstance();
        try {
            params.put("nn", session.getNickname());
            params.put("lv", session.getLevel());
            params.put("headpic", session.getHeadPic());
            params.put("rid", session.getRoomId());
            params.put("rowkey", session.getRowKey());
            params.put("owner", session.getOwner());

            if (connection != null) {
                connection.a("room.roomHandler.entry", params, new a_2() {
                    @Override
                    public void a(JSONObject result) {
                        if (callback != null) {
                            callback.onResponse(result);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (connection != null) {
                    connection.a();
                }
                JSONObject res = new JSONObject();
                res.put("code", 800);
                callback.onResponse(res);
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
    }

    /**
     * Returns CryptoUtils.hash of app id, uid, time token and app key, joined as strings in that
     * order with no separators.
     */
    private static synchronized String createTicket() {
        AppConfig config = AppConfig.getInstance();

        // Current epoch milliseconds divided by 1000 with integer division, minus the config's
        // time offset, turned into text and passed to CryptoUtils.encode with NO_PADDING. Example:
        // at 12,345,678 ms with offset 45, 12345 - 45 gives 12300, and "12300" is encoded.
        String timeToken = CryptoUtils.encode("" + (System.currentTimeMillis() / 1000 - config.getTimeOffset()), CryptoUtils.NO_PADDING);
        return CryptoUtils.hash(config.getAppId() + LiveUserSession.getInstance().getUid() + timeToken + config.getAppKey());
    }

    /**
     * Passes type and msg, plus an optional to object, to chat.chatHandler.send and hands the
     * reply to callback. With no connection held, meaning before any connect, after disconnect or
     * after a non-200 connector reply, callback gets {code:-1} with a fixed msg text at once.
     */
    public static synchronized void sendChat(int type, String msg, String accid, String nick, final ResponseCallback callback) {
        if (connection == null) {
            JSONObject res = null;
            try {
                res = new JSONObject();
                res.put("code", -1);
                res.put("msg", "请先进入房间");
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (callback != null) {
                callback.onResponse(res);
            }
            return;
        }

        final JSONObject params = new JSONObject();
        try {
            params.put("type", type);
            params.put("msg", msg);
            // A to object is added only when accid is non-null, non-empty and not "0": accid "" or
            // "0" sends just type and msg, while "42" adds {accid:"42", nickname:nick}.
            if (accid != null && accid.length() > 0 && !accid.equals("0")) {
                JSONObject to = new JSONObject();
                to.put("accid", accid);
                to.put("nickname", nick);
                params.put("to", to);
            }
            if (connection != null) {
                connection.a("chat.chatHandler.send", params, new a_2() {
                    @Override
                    public void a(JSONObject result) {
                        if (callback != null) {
                            callback.onResponse(result);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (connection != null) {
                    connection.a();
                }
                JSONObject res = new JSONObject();
                res.put("code", 800);
                if (callback != null) {
                    callback.onResponse(res);
                }
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
    }

    /**
     * Uses the same no-connection guard as sendChat, on chat.chatHandler.sendGift, and hands the
     * reply to callback.
     */
    public static synchronized void sendGift(String orderId, int type, int num, String content, final ResponseCallback callback) {
        if (connection == null) {
            JSONObject res = null;
            try {
                res = new JSONObject();
                res.put("code", -1);
                res.put("msg", "请先进入房间");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (callback != null) {
                callback.onResponse(res);
            }
            return;
        }
        final JSONObject params = new JSONObject();
        try {
            // orderid and type go out as strings and continuitynum as a number: a null orderId
            // becomes "null" through String.valueOf(Object), and type 5 becomes "5".
            params.put("orderid", String.valueOf(orderId));
            params.put("type", String.valueOf(type));
            params.put("continuitynum", num);
            params.put("content", content);
            if (connection != null) {
                connection.a("chat.chatHandler.sendGift", params, new a_2() {
                    @Override
                    public void a(JSONObject result) {
                        if (callback != null) {
                            callback.onResponse(result);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (connection != null) {
                    connection.a();
                }
                JSONObject res = new JSONObject();
                res.put("code", 800);
                callback.onResponse(res);
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
    }

    /**
     * Passes count to chat.chatHandler.clickLike under the same no-connection guard; count is sent
     * as given with no limit applied, so zero or negative values pass through unchanged.
     */
    public static synchronized void clickLike(int count, final ResponseCallback callback) {
        if (connection == null) {
            JSONObject res = null;
            try {
                res = new JSONObject();
                res.put("code", -1);
                res.put("msg", "请先进入房间");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (callback != null) {
                callback.onResponse(res);
            }
            return;
        }
        final JSONObject params = new JSONObject();
        try {
            params.put("count", count);
            if (connection != null) {
                connection.a("chat.chatHandler.clickLike", params, new a_2() {
                    @Override
                    public void a(JSONObject result) {
                        if (callback != null) {
                            callback.onResponse(result);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (connection != null) {
                    connection.a();
                }
                JSONObject res = new JSONObject();
                res.put("code", 800);
                callback.onResponse(res);
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
    }

    /**
     * Registers one c_2 handler per push route on the object held in connection at call time, and
     * does nothing when the field is null; calling this after connectToConnector puts the handlers
     * on the connector's d_2. Each handler passes response.a() to the matching listener method,
     * and since listener is used inside every handler it must not be null.
     */
    public static synchronized void setListener(final RoomEventListener listener) {
        if (connection != null) {
            // 聊天消息推送
            connection.a("onChatMsg", new c_2() {
                @Override
                public void a(b_2 response) {
                    listener.onChatMsg(response.a());
                }
            });

            // 点赞数推送
            connection.a("onLikeCount", new c_2() {
                @Override
                public void a(b_2 response) {
                    listener.onLikeCount(response.a());
                }
            });

            // 房间解散
            connection.a("onRoomDisband", new c_2() {
                @Override
                public void a(b_2 response) {
                    listener.onRoomDisband(response.a());
                }
            });

            // 用户列表推送
            connection.a("onUserList", new c_2() {
                @Override
                public void a(b_2 response) {
                    listener.onUserList(response.a());
                }
            });

            // 房间人数推送
            connection.a("onRoomUserNum", new c_2() {
                @Override
                public void a(b_2 response) {
                    listener.onRoomUserNum(response.a());
                }
            });

            // 踢出推送
            connection.a("onKick", new c_2() {
                @Override
                public void a(b_2 response) {
                    listener.onKick(response.a());
                }
            });

            // 连接断开
            connection.a("disconnect", new c_2() {
                @Override
                public void a(b_2 response) {
                    // stage follows the latest connect or connectToConnector, not the object this
                    // handler was registered on: once either resets it to 0, a disconnect on an
                    // older connector d_2 is reported through onConnectionLost.
                    if (stage == 2) {
                        listener.onDisconnect();
                    } else {
                        listener.onConnectionLost();
                    }
                }
            });

            // 主播离开
            connection.a("onHostLeave", new c_2() {
                @Override
                public void a(b_2 response) {
                    listener.onHostLeave(response.a());
                }
            });

            // 主播回来
            connection.a("onHostComeback", new c_2() {
                @Override
                public void a(b_2 response) {
                    listener.onHostComeback(response.a());
                }
            });

            // 消息删除推送
            connection.a("onDeleteMsg", new c_2() {
                @Override
                public void a(b_2 response) {
                    listener.onDeleteMsg(response.a());
                }
            });


            // 添加管理员推送
            connection.a("onAddAdmin", new c_2() {
                @Override
                public void a(b_2 response) {
                    listener.onAddAdmin(response.a());
                }
            });

            // 取消管理员推送
            connection.a("onRemoveAdmin", new c_2() {
                @Override
                public void a(b_2 response) {
                    listener.onRemoveAdmin(response.a());
                }
            });

            // 禁言推送
            connection.a("onForbidden", new c_2() {
                @Override
                public void a(b_2 response) {
                    listener.onForbidden(response.a());
                }
            });

            // 解除禁言推送
            connection.a("onCancelForbidden", new c_2() {
                @Override
                public void a(b_2 response) {
                    listener.onCancelForbidden(response.a());
                }
            });

            // 拉黑推送
            connection.a("onAddBlack", new c_2() {
                @Override
                public void a(b_2 response) {
                    listener.onAddBlack(response.a());
                }
            });

            // 移除黑名单推送
            connection.a("onRemoveBlack", new c_2() {
                @Override
                public void a(b_2 response) {
                    listener.onRemoveBlack(response.a());
                }
            });

            // 用户进入推送
            connection.a("onUserEnter", new c_2() {
                @Override
                public void a(b_2 response) {
                    listener.onUserEnter(response.a());
                }
            });

            // 用户退出推送
            connection.a("onUserLeave", new c_2() {
                @Override
                public void a(b_2 response) {
                    listener.onUserLeave(response.a());
                }
            });
        }
    }

    /**
     * Exceptions from a() are only printed. The field is cleared, so the send methods then answer
     * -1.
     */
    public static synchronized void disconnect() {
        if (connection != null) {
            try {
                connection.a();
            } catch (Exception e) {
                e.printStackTrace();
            }
            connection = null;
        }
    }

    /**
     * 解散房间
     */
    public static synchronized void disbandRoom(final ResponseCallback callback) {
        // Passes an empty JSONObject to room.roomHandler.disband. With no connection held nothing
        // is passed and callback is never called, unlike the send methods, which answer -1.
        if (connection != null) {
            try {
                connection.a("room.roomHandler.disband", new JSONObject(), new a_2() {
                    @Override
                    public void a(JSONObject result) {
                        if (callback != null) {
                            callback.onResponse(result);
                        }
                    }
                });
            } catch (Exception e) {
                // Here callback gets {code:800}, a() is not called on the connection, and a
                // failure inside this fallback is dropped without printing.
                try {
                    JSONObject res = new JSONObject();
                    res.put("code", 800);
                    callback.onResponse(res);
                } catch (Exception ex) {
                }
            }
        }
    }
}
