/*
 * Checks what happens once u1 is in r1: chat, private chat, gifts, likes, joins and leaves,
 * owner-only disband, and the pushes the server sends. Further members join through
 * RoomTestBase.member on raw connections, and each records only the routes it is given.
 * Events.next skips any other recorded push until one of the asked-for route arrives. So each
 * assertion fixes the order of pushes within one route, not across routes.
 */
package com.live.client;

import com.g.a.d_2;
import com.live.sdk.client.data.LiveUserSession;
import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class InRoomTest extends RoomTestBase {
    @Test
    public void chatReachesTheRoomOrOnlyTheAddressee() throws Exception {
        Events mine = new Events();
        Events two = new Events();
        Events three = new Events();
        enter(mine);
        // Only onChatMsg is registered for these members, so their Events hold chat pushes alone.
        member("u2", "u1", two, "onChatMsg");
        member("u3", "u1", three, "onChatMsg");

        assertEquals(200, call(cb -> RoomClient.sendChat(1, "hi all", null, null, cb)).getInt("code"));
        for (Events events : new Events[]{mine, two, three}) {
            assertEquals("hi all", events.next("onChatMsg").getString("msg"));
        }

        // A private chat to u2 reaches the sender and u2, and each copy carries the addressee in
        // to.accid.
        assertEquals(200, call(cb -> RoomClient.sendChat(1, "psst", "u2", "two", cb)).getInt("code"));
        for (Events events : new Events[]{mine, two}) {
            JSONObject msg = events.next("onChatMsg");
            assertEquals("psst", msg.getString("msg"));
            assertEquals("u2", msg.getJSONObject("to").getString("accid"));
        }
        call(cb -> RoomClient.sendChat(1, "after", null, null, cb));
        // three's next chat is "after", which shows that "psst" never reached it.
        assertEquals("after", three.next("onChatMsg").getString("msg"));
    }

    @Test
    public void giftIsRepliedAndShownToTheRoom() throws Exception {
        Events two = new Events();
        enter(new Events());
        member("u2", "u1", two, "onChatMsg");
        JSONObject reply = call(cb -> RoomClient.sendGift("o1", 2, 3, "rose", cb));
        assertEquals(200, reply.getInt("code"));
        assertEquals("o1", reply.getString("orderid"));
        JSONObject gift = two.next("onChatMsg");
        assertEquals("o1", gift.getString("orderid"));
        // continuitynum is the third argument of sendGift, so sendGift("o1", 2, 3, "rose") shows
        // up as 3 here.
        assertEquals(3, gift.getInt("continuitynum"));
        assertEquals("rose", gift.getString("content"));
    }

    @Test
    public void likesAddUp() throws Exception {
        Events mine = new Events();
        enter(mine);
        call(cb -> RoomClient.clickLike(2, cb));
        // Likes add up per room: a first click of 2 gives a total of 2.
        assertEquals(2, mine.next("onLikeCount").getInt("total"));
        call(cb -> RoomClient.clickLike(3, cb));
        // Then a click of 3 gives 2 + 3 = 5.
        assertEquals(5, mine.next("onLikeCount").getInt("total"));
    }

    @Test
    public void everyPushReachesItsListenerMethod() throws Exception {
        // The owner is made someone other than u1, so that a member named "host" entering and
        // leaving sets off the host pushes.
        LiveUserSession.getInstance().setOwner("host");
        Events mine = new Events();
        enter(mine);
        // u1 is alone in the room at this point, so the user list holds only u1.
        assertEquals("u1", mine.next("onUserList").getJSONArray("users").getJSONObject(0).getString("uid"));

        d_2 host = member("host", "host", new Events());
        assertEquals("host", mine.next("onUserEnter").getString("uid"));
        // After host joins, the room holds two members.
        assertEquals(2, mine.next("onRoomUserNum").getInt("num"));
        assertEquals("host", mine.next("onHostComeback").getString("uid"));
        // Closing host's socket makes the server remove it from the room, which brings the leave
        // pushes below.
        host.a();
        assertEquals("host", mine.next("onUserLeave").getString("uid"));
        assertEquals(1, mine.next("onRoomUserNum").getInt("num"));
        assertEquals("host", mine.next("onHostLeave").getString("uid"));

        for (String route : new String[]{"onKick", "onForbidden", "onCancelForbidden", "onAddAdmin",
                "onRemoveAdmin", "onAddBlack", "onRemoveBlack", "onDeleteMsg"}) {
            // server.push sends to every member of every room. Each route is named after the
            // listener method it should reach.
            server.push(route, new JSONObject().put("uid", route));
            assertEquals(route, mine.next(route).getString("uid"));
        }
    }

    @Test
    public void closingBeforeTheConnectorIsAConnectionLost() throws Exception {
        Events mine = new Events();
        // Only the gate is connected, with no queryGate, so the connector is never reached.
        RoomClient.connect("localhost", server.getGatePort());
        RoomClient.setListener(mine.listener());
        RoomClient.disconnect();
        // The listener sees onConnectionLost, not onDisconnect, when the connection closes before
        // the connector is reached.
        mine.next("onConnectionLost");
    }

    @Test
    public void onlyTheOwnerDisbands() throws Exception {
        Events mine = new Events();
        Events two = new Events();
        enter(mine);
        d_2 other = member("u2", "u1", two, "onRoomDisband");
        // u2 did not create r1, so its disband is refused with code 500.
        assertEquals(500, request(other, "room.roomHandler.disband", new JSONObject()).getInt("code"));
        assertEquals(200, call(RoomClient::disbandRoom).getInt("code"));
        // After u1, the owner, disbands, both members get onRoomDisband with the room id.
        assertEquals("r1", two.next("onRoomDisband").getString("rid"));
        assertEquals("r1", mine.next("onRoomDisband").getString("rid"));
    }

    @Test
    public void leavingTellsTheRest() throws Exception {
        Events mine = new Events();
        Events two = new Events();
        enter(mine);
        member("u2", "u1", two, "onUserLeave", "onRoomUserNum");
        RoomClient.disconnect();
        // Waiting for onDisconnect first makes sure u1's side has closed before two's pushes are
        // checked.
        mine.next("onDisconnect");
        assertEquals("u1", two.next("onUserLeave").getString("uid"));
        // Once u1 has left, only u2 remains, so the count is 1.
        assertEquals(1, two.next("onRoomUserNum").getInt("num"));
    }
}
