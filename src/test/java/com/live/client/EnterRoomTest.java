/*
 * Checks room entry against the in-memory server from RoomTestBase, with a fresh server and the
 * session u1 in r1 for each test. It covers entry through the gate and entry straight to the
 * connector. It also covers the codes handed back when the ticket is refused, the gate port is
 * closed or the uid is empty, and the two encodings the ticket is built from.
 */
package com.live.client;

import com.live.sdk.client.data.AppConfig;
import com.live.sdk.client.data.LiveUserSession;
import com.live.sdk.client.util.CryptoUtils;
import org.json.JSONObject;
import org.junit.Test;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;

public class EnterRoomTest extends RoomTestBase {
    @Test
    public void queryGateEntersTheSessionsRoom() throws Exception {
        JSONObject reply = enter(new Events());
        assertEquals(200, reply.getInt("code"));
        assertEquals("r1", reply.getString("rid"));
    }

    @Test
    public void connectToConnectorEntersStraight() throws Exception {
        JSONObject reply = call(cb -> RoomClient.connectToConnector("localhost", server.getConnectorPort(), cb));
        assertEquals(200, reply.getInt("code"));
    }

    @Test
    public void refusedTicketIsHandedOnAndSendingThenAsksToEnter() throws Exception {
        // With the wrong key the ticket's MD5 no longer matches the one the server computes, so
        // entry is refused with code 500.
        AppConfig.getInstance().setAppKey("wrong-key");
        assertEquals(500, enter(new Events()).getInt("code"));
        JSONObject chat = call(cb -> RoomClient.sendChat(1, "hi", null, null, cb));
        // The chat is then refused with code -1 and this message rather than being sent.
        assertEquals(-1, chat.getInt("code"));
        assertEquals("请先进入房间", chat.getString("msg"));
    }

    @Test
    public void unreachableGateGives800() throws Exception {
        int closedPort;
        // The socket is closed at the end of the try, so the port was free a moment ago and
        // nothing listens on it now.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        RoomClient.connect("localhost", closedPort);
        // The test expects a gate that cannot be reached to be reported through the callback as
        // code 800, not as an exception.
        assertEquals(800, call(RoomClient::queryGate).getInt("code"));
    }

    @Test
    public void gateRefusesAnEmptyUid() throws Exception {
        LiveUserSession.getInstance().setUid("");
        assertEquals(500, enter(new Events()).getInt("code"));
    }

    @Test
    public void ticketPartsAreUnpaddedBase64AndMd5Hex() {
        // Base64 of "1000" is "MTAwMA==". NO_PADDING drops the trailing "==".
        assertEquals("MTAwMA", CryptoUtils.encode("1000", CryptoUtils.NO_PADDING));
        // This is the MD5 of "abc" as 32 lowercase hex digits.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", CryptoUtils.hash("abc"));
    }
}
