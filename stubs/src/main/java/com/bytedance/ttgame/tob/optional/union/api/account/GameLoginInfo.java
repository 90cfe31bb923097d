// Stand-in for the ByteDance union game SDK's GameLoginInfo: the game's user id for a login.
package com.bytedance.ttgame.tob.optional.union.api.account;

public class GameLoginInfo {
    public final String userId;

    public GameLoginInfo(String userId) {
        this.userId = userId;
    }
}
