// Stand-in for the outside socket client that can't be had here: one TCP connection carrying one
// JSON object a line, requests {"id","route","body"}, replies {"id","body"} and pushes {"route","body"}.
package com.g.a;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class d_2 {
    private final String host;
    private final int port;
    private final Map<Integer, a_2> replies = new ConcurrentHashMap<Integer, a_2>();
    private final Map<String, c_2> listeners = new ConcurrentHashMap<String, c_2>();
    private volatile Socket socket;
    private int nextId = 0;

    public d_2(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /**
     * Opens the socket, starts the reader thread, then calls back. Where the socket can't be
     * opened the error is printed and there is no call back.
     */
    public void a(a_2 connected) {
        try {
            socket = new Socket(host, port);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        final Socket opened = socket;
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                read(opened);
            }
        }, "d_2 reader " + host + ":" + port);
        reader.setDaemon(true);
        reader.start();
        connected.a(new JSONObject());
    }

    /**
     * Sends a request; the reply's body goes to callback. Throws when the socket is not open.
     */
    public synchronized void a(String route, JSONObject body, a_2 callback) throws IOException {
        Socket open = socket;
        if (open == null || open.isClosed()) {
            throw new IOException("not connected: " + route);
        }
        int id = ++nextId;
        replies.put(id, callback);
        JSONObject request = new JSONObject();
        request.put("id", id);
        request.put("route", route);
        request.put("body", body);
        OutputStream out = open.getOutputStream();
        out.write((request + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    /**
     * Registers the listener for a push route; "disconnect" is called once when the connection ends.
     */
    public void a(String route, c_2 listener) {
        listeners.put(route, listener);
    }

    /**
     * Closes the socket; the reader thread then ends by itself.
     */
    public void a() {
        Socket open = socket;
        if (open != null) {
            try {
                open.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void read(Socket open) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(open.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                try {
                    JSONObject message = new JSONObject(line);
                    JSONObject body = message.optJSONObject("body");
                    if (message.has("id")) {
                        a_2 callback = replies.remove(message.getInt("id"));
                        if (callback != null) {
                            callback.a(body);
                        }
                    } else {
                        c_2 listener = listeners.get(message.getString("route"));
                        if (listener != null) {
                            listener.a(new b_2(body));
                        }
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            // the socket was closed from this side
        }
        a();
        c_2 listener = listeners.get("disconnect");
        if (listener != null) {
            listener.a(new b_2(new JSONObject()));
        }
    }
}
