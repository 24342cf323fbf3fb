/*
 * Holds, in one process-wide object, the user and room that entry uses: uid, nickname, head
 * picture, room id, row key, owner uid and level. Its fields are plain, with no checks and no
 * locking. A caller sets them before connecting.
 */
package com.live.sdk.client.data;

/**
 * The signed-in user and the room to enter; owner is the room owner's uid.
 */
public class LiveUserSession {
    /**
     * Created when the class loads and shared by every caller, so values set by one run or test
     * stay until they are overwritten.
     */
    private static final LiveUserSession instance = new LiveUserSession();

    private String uid;
    private String nickname;
    private String headPic;
    private String roomId;
    private String rowKey;
    /**
     * Holds the room owner's uid. When it equals uid, the user is the owner.
     */
    private String owner;
    /**
     * Stays 0 until setLevel is called.
     */
    private int level;

    public static LiveUserSession getInstance() {
        return instance;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadPic() {
        return headPic;
    }

    public void setHeadPic(String headPic) {
        this.headPic = headPic;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getRowKey() {
        return rowKey;
    }

    public void setRowKey(String rowKey) {
        this.rowKey = rowKey;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
