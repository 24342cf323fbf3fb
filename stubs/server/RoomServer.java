// Stand-in for the live room's server (gate, connector, room and chat handlers), which can't be had
// here. It speaks the line-per-JSON protocol of the stand-in socket client com.g.a.d_2, checks the
// tickets against its own app id, app key and clock, and keeps the rooms and their members in memory.
package server;

import com.live.sdk.client.util.CryptoUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoomServer implements Closeable {
    private final ServerSocket gate;
    private final ServerSocket connector;
    private final String appId;
    private final String appKey;
    private final List<Member> connections = new ArrayList<Member>();
    private final Map<String, Room> rooms = new HashMap<String, Room>();

    /**
     * Starts listening; a port of 0 picks a free one.
     */
    public RoomServer(int gatePort, int connectorPort, String appId, String appKey) throws IOException {
        this.gate = new ServerSocket(gatePort);
        this.connector = new ServerSocket(connectorPort);
        this.appId = appId;
        this.appKey = appKey;
        accept(gate, true);
        accept(connector, false);
    }

    /**
     * Args: gatePort connectorPort appId appKey. Each line "ROUTE JSON" on standard input is pushed
     * to every member of every room.
     */
    public static void main(String[] args) throws IOException {
        RoomServer server = new RoomServer(Integer.parseInt(args[0]), Integer.parseInt(args[1]), args[2], args[3]);
        System.out.println("room server stand-in: gate port " + server.getGatePort()
                + ", connector port " + server.getConnectorPort() + "; type ROUTE JSON to push");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            String[] parts = line.trim().split(" ", 2);
            if (parts[0].isEmpty()) {
                continue;
            }
            try {
                server.push(parts[0], new JSONObject(parts.length > 1 ? parts[1] : "{}"));
            } catch (RuntimeException e) {
                System.out.println("not pushed: " + e.getMessage());
            }
        }
    }

    public int getGatePort() {
        return gate.getLocalPort();
    }

    public int getConnectorPort() {
        return connector.getLocalPort();
    }

    /**
     * Pushes route with body to every member of every room.
     */
    public synchronized void push(String route, JSONObject body) {
        for (Room room : rooms.values()) {
            for (Member member : room.members) {
                member.push(route, body);
            }
        }
    }

    @Override
    public synchronized void close() throws IOException {
        gate.close();
        connector.close();
        for (Member member : new ArrayList<Member>(connections)) {
            member.socket.close();
        }
    }

    private void accept(final ServerSocket listener, final boolean atGate) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        Member member = new Member(listener.accept(), atGate);
                        synchronized (RoomServer.this) {
                            connections.add(member);
                        }
                        Thread reader = new Thread(member, "room server connection");
                        reader.setDaemon(true);
                        reader.start();
                    }
                } catch (IOException e) {
                    // the listener was closed
                }
            }
        }, "room server accept " + listener.getLocalPort()).start();
    }

    private synchronized void handle(Member member, int id, String route, JSONObject body) {
        if (route.startsWith("gate.") != member.atGate) {
            member.reply(id, error("unknown route " + route));
        } else if (route.equals("gate.gateHandler.queryEntry")) {
            if (body.optString("uid").isEmpty()) {
                member.reply(id, error("uid is missing"));
            } else {
                member.reply(id, ok().put("host", member.socket.getLocalAddress().getHostAddress())
                        .put("port", getConnectorPort()));
            }
        } else if (route.equals("connector.entryHandler.entry")) {
            String uid = body.optString("uid");
            if (appId.equals(body.optString("app_id")) && validTicket(uid, body.optString("ticket"))) {
                member.uid = uid;
                member.reply(id, ok());
            } else {
                member.reply(id, error("app_id or ticket refused"));
            }
        } else if (route.equals("room.roomHandler.entry")) {
            if (member.uid == null) {
                member.reply(id, error("sign in at the connector first"));
                return;
            }
            leave(member);
            String rid = body.optString("rid");
            Room room = rooms.get(rid);
            if (room == null) {
                room = new Room(rid, body.optString("owner"));
                rooms.put(rid, room);
            }
            member.nickname = body.optString("nn");
            member.info = new JSONObject().put("uid", member.uid).put("nn", member.nickname)
                    .put("lv", body.optInt("lv")).put("headpic", body.optString("headpic"));
            member.room = room;
            room.members.add(member);
            member.reply(id, ok().put("rid", rid).put("num", room.members.size()));
            JSONArray users = new JSONArray();
            for (Member other : room.members) {
                users.put(other.info);
            }
            room.pushToOthers(member, "onUserEnter", member.info);
            room.pushToAll("onRoomUserNum", new JSONObject().put("num", room.members.size()));
            member.push("onUserList", new JSONObject().put("users", users));
            if (member.uid.equals(room.owner)) {
                room.pushToOthers(member, "onHostComeback", new JSONObject().put("uid", member.uid));
            }
        } else if (member.room == null) {
            member.reply(id, error("enter a room first, or unknown route " + route));
        } else if (route.equals("chat.chatHandler.send")) {
            Room room = member.room;
            JSONObject msg = new JSONObject().put("uid", member.uid).put("nn", member.nickname)
                    .put("type", body.opt("type")).put("msg", body.opt("msg"));
            JSONObject to = body.optJSONObject("to");
            if (to == null) {
                room.pushToAll("onChatMsg", msg);
            } else {
                msg.put("to", to);
                for (Member other : room.members) {
                    if (other == member || other.uid.equals(to.optString("accid"))) {
                        other.push("onChatMsg", msg);
                    }
                }
            }
            member.reply(id, ok());
        } else if (route.equals("chat.chatHandler.sendGift")) {
            JSONObject gift = body.put("uid", member.uid).put("nn", member.nickname);
            member.room.pushToAll("onChatMsg", gift);
            member.reply(id, ok().put("orderid", body.opt("orderid")));
        } else if (route.equals("chat.chatHandler.clickLike")) {
            Room room = member.room;
            room.likes += body.optLong("count");
            room.pushToAll("onLikeCount", new JSONObject().put("total", room.likes));
            member.reply(id, ok().put("total", room.likes));
        } else if (route.equals("room.roomHandler.disband")) {
            Room room = member.room;
            if (!member.uid.equals(room.owner)) {
                member.reply(id, error("only the room's owner may disband it"));
                return;
            }
            room.pushToAll("onRoomDisband", new JSONObject().put("rid", room.rid));
            for (Member other : room.members) {
                other.room = null;
            }
            rooms.remove(room.rid);
            member.reply(id, ok());
        } else {
            member.reply(id, error("unknown route " + route));
        }
    }

    private boolean validTicket(String uid, String ticket) {
        long now = System.currentTimeMillis() / 1000;
        for (long t = now - 60; t <= now + 60; t++) {
            if (CryptoUtils.hash(appId + uid + CryptoUtils.encode("" + t, CryptoUtils.NO_PADDING) + appKey).equals(ticket)) {
                return true;
            }
        }
        return false;
    }

    private void leave(Member member) {
        Room room = member.room;
        if (room == null) {
            return;
        }
        room.members.remove(member);
        member.room = null;
        room.pushToAll("onUserLeave", member.info);
        room.pushToAll("onRoomUserNum", new JSONObject().put("num", room.members.size()));
        if (member.uid.equals(room.owner)) {
            room.pushToAll("onHostLeave", new JSONObject().put("uid", member.uid));
        }
    }

    private static JSONObject ok() {
        return new JSONObject().put("code", 200);
    }

    private static JSONObject error(String msg) {
        return new JSONObject().put("code", 500).put("msg", msg);
    }

    private static class Room {
        final String rid;
        final String owner;
        final List<Member> members = new ArrayList<Member>();
        long likes = 0;

        Room(String rid, String owner) {
            this.rid = rid;
            this.owner = owner;
        }

        void pushToAll(String route, JSONObject body) {
            pushToOthers(null, route, body);
        }

        void pushToOthers(Member sender, String route, JSONObject body) {
            for (Member member : members) {
                if (member != sender) {
                    member.push(route, body);
                }
            }
        }
    }

    private class Member implements Runnable {
        final Socket socket;
        final boolean atGate;
        String uid;
        String nickname;
        JSONObject info;
        Room room;

        Member(Socket socket, boolean atGate) {
            this.socket = socket;
            this.atGate = atGate;
        }

        @Override
        public void run() {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                String line;
                while ((line = in.readLine()) != null) {
                    JSONObject request = new JSONObject(line);
                    JSONObject body = request.optJSONObject("body");
                    handle(this, request.getInt("id"), request.getString("route"), body == null ? new JSONObject() : body);
                }
            } catch (IOException | RuntimeException e) {
                // the connection ended or sent something that is not a request
            }
            synchronized (RoomServer.this) {
                leave(this);
                connections.remove(this);
            }
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        void reply(int id, JSONObject body) {
            send(new JSONObject().put("id", id).put("body", body));
        }

        void push(String route, JSONObject body) {
            send(new JSONObject().put("route", route).put("body", body));
        }

        void send(JSONObject message) {
            try {
                socket.getOutputStream().write((message + "\n").getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                // the reader of this connection sees the end and leaves the room
            }
        }
    }
}
