package com.evretec.smartposapi.ped;

/** One key of SafetyPed's keypad: its id, its rectangle on the screen and its type (0 digit, 1 confirm, 2 cancel, 3 delete, 4 delete all). */
public class KeyCoorInfo {
    private final String keyId;
    private final int x1;
    private final int y1;
    private final int x2;
    private final int y2;
    private final int type;

    public KeyCoorInfo(String keyId, int x1, int y1, int x2, int y2, int type) {
        this.keyId = keyId;
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
        this.type = type;
    }

    public String getKeyId() {
        return keyId;
    }

    public int getX1() {
        return x1;
    }

    public int getY1() {
        return y1;
    }

    public int getX2() {
        return x2;
    }

    public int getY2() {
        return y2;
    }

    public int getType() {
        return type;
    }
}
