/*
 * Runs one room session end to end against a live server, reading host, gate port, app id, app
 * key, uid and room id from the arguments. It first fills the shared AppConfig and LiveUserSession
 * that RoomClient reads. It then connects to the gate and enters the room, and only once entry is
 * answered does it attach a printing listener. Next it sends a chat, a private chat, a gift, a
 * like and a disband. Each of those steps blocks until its reply arrives. Last, it disconnects and
 * waits up to ten seconds for onDisconnect.
 */
import com.live.client.ResponseCallback;
import com.live.client.RoomClient;
import com.live.client.RoomEventListener;
import com.live.sdk.client.data.AppConfig;
import com.live.sdk.client.data.LiveUserSession;
import org.json.JSONObject;

import java.lang.reflect.Proxy;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * The caller's part, in short. Args: host gatePort appId appKey uid roomId; the user owns the room.
 */
public class RoomExample {
    public static void main(String[] args) throws Exception {
        AppConfig.getInstance().setAppId(args[2]);
        AppConfig.getInstance().setAppKey(args[3]);
        LiveUserSession session = LiveUserSession.getInstance();
        session.setUid(args[4]);
        session.setNickname("user " + args[4]);
        session.setRoomId(args[5]);
        // Makes this user the room's owner, which the final disband step relies on.
        session.setOwner(args[4]);
        session.setLevel(1);

        // Prints every push by the name of the listener method it reaches.
        final CountDownLatch disconnected = new CountDownLatch(1);
        // A dynamic proxy stands in for every RoomEventListener method, so any push route reaches
        // this one handler without each method being written out.
        final RoomEventListener printer = (RoomEventListener) Proxy.newProxyInstance(RoomExample.class.getClassLoader(),
                new Class<?>[]{RoomEventListener.class}, (proxy, method, push) -> {
                    // push is the argument array, which is null for a method that takes no
                    // arguments, so then only the method name is printed.
                    System.out.println(method.getName() + (push == null ? "" : " " + push[0]));
                    if (method.getName().equals("onDisconnect")) {
                        disconnected.countDown();
                    }
                    // Null is the result of every listener call.
                    return null;
                });

        // Integer.valueOf throws NumberFormatException if the port argument is not a number,
        // before anything is sent.
        RoomClient.connect(args[0], Integer.valueOf(args[1]));
        // The listener goes on the connector's connection, which exists once the entry reply comes.
        step("enter room", reply -> RoomClient.queryGate(response -> {
            RoomClient.setListener(printer);
            // The reply is handed on only after setListener, so step returns only once the
            // listener is in place and no later push is missed.
            reply.onResponse(response);
        }));
        step("chat", reply -> RoomClient.sendChat(1, "hello room", null, null, reply));
        // The third argument is the addressee's uid, which the server puts into to.accid.
        step("private chat", reply -> RoomClient.sendChat(1, "hello guest", "guest", "guest", reply));
        step("gift", reply -> RoomClient.sendGift("order-1", 1, 1, "rose", reply));
        step("like", reply -> RoomClient.clickLike(1, reply));
        step("disband", RoomClient::disbandRoom);
        RoomClient.disconnect();
        // await returns false on timeout rather than throwing, so main ends whether or not
        // onDisconnect arrived.
        disconnected.await(10, TimeUnit.SECONDS);
    }

    /**
     * Blocks the calling thread until the request's callback completes the future. If no reply
     * comes within 10 seconds, get throws TimeoutException and main stops there, so the later
     * steps never run. A second callback call is ignored because complete only takes effect once.
     */
    private static void step(String name, Consumer<ResponseCallback> call) throws Exception {
        CompletableFuture<JSONObject> reply = new CompletableFuture<>();
        call.accept(reply::complete);
        System.out.println(name + ": " + reply.get(10, TimeUnit.SECONDS));
    }
}
