package com.live.client;

import com.g.a.d_2;
import com.live.sdk.client.data.AppConfig;
import com.live.sdk.client.data.LiveUserSession;
import com.live.sdk.client.util.CryptoUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import server.RoomServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Proxy;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * Starts the room server stand-in on free ports and fills AppConfig and LiveUserSession as a caller
 * does: user u1 in room r1, which u1 owns.
 */
public abstract class RoomTestBase {
    static final String APP_ID = "test-app";
    static final String APP_KEY = "test-key";

    RoomServer server;

    @Before
    public void startServer() throws IOException {
        server = new RoomServer(0, 0, APP_ID, APP_KEY);
        AppConfig.getInstance().setAppId(APP_ID);
        AppConfig.getInstance().setAppKey(APP_KEY);
        LiveUserSession session = LiveUserSession.getInstance();
        session.setUid("u1");
        session.setNickname("one");
        session.setRoomId("r1");
        session.setOwner("u1");
        session.setLevel(3);
    }

    @After
    public void stopServer() throws IOException {
        RoomClient.disconnect();
        server.close();
    }

    /** Waits for the one reply that request hands to its callback. */
    static JSONObject call(Consumer<ResponseCallback> request) throws Exception {
        CompletableFuture<JSONObject> reply = new CompletableFuture<JSONObject>();
        request.accept(reply::complete);
        return reply.get(5, TimeUnit.SECONDS);
    }

    /** Enters the room through the gate, the listener set on the entry's reply. */
    JSONObject enter(final Events events) throws Exception {
        RoomClient.connect("localhost", server.getGatePort());
        return call(cb -> RoomClient.queryGate(reply -> {
            RoomClient.setListener(events.listener());
            cb.onResponse(reply);
        }));
    }

    /** Another member of r1 on a plain connection, signed in with its own ticket. */
    d_2 member(String uid, String owner, Events events, String... routes) throws Exception {
        d_2 connection = new d_2("localhost", server.getConnectorPort());
        for (final String route : routes) {
            connection.a(route, push -> events.add(route, push.a()));
        }
        connection.a(connected -> { });
        String time = CryptoUtils.encode("" + System.currentTimeMillis() / 1000, CryptoUtils.NO_PADDING);
        JSONObject entry = new JSONObject().put("uid", uid).put("app_id", APP_ID)
                .put("ticket", CryptoUtils.hash(APP_ID + uid + time + APP_KEY));
        assertEquals(200, request(connection, "connector.entryHandler.entry", entry).getInt("code"));
        JSONObject room = new JSONObject().put("nn", uid).put("rid", "r1").put("owner", owner);
        assertEquals(200, request(connection, "room.roomHandler.entry", room).getInt("code"));
        return connection;
    }

    static JSONObject request(d_2 connection, String route, JSONObject body) throws Exception {
        return call(cb -> {
            try {
                connection.a(route, body, cb::onResponse);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    /** The pushes one member got, in order, by route or listener method name. */
    static class Events {
        private final BlockingQueue<Object[]> queue = new LinkedBlockingQueue<Object[]>();

        void add(String route, JSONObject body) {
            queue.add(new Object[]{route, body});
        }

        RoomEventListener listener() {
            return (RoomEventListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[]{RoomEventListener.class}, (proxy, method, args) -> {
                        add(method.getName(), args == null ? null : (JSONObject) args[0]);
                        return null;
                    });
        }

        /** The body of the next push of route, passing over the others. */
        JSONObject next(String route) throws InterruptedException {
            while (true) {
                Object[] event = queue.poll(5, TimeUnit.SECONDS);
                if (event == null) {
                    fail("no " + route);
                }
                if (event[0].equals(route)) {
                    return (JSONObject) event[1];
                }
            }
        }
    }
}
