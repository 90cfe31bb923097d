// Stand-in for the ByteDance union game SDK's IGameLoginCodeGenDelegate: the game supplies a login code.
package com.bytedance.ttgame.tob.optional.union.api.account;

public interface IGameLoginCodeGenDelegate {
    String onGetLoginCode(int timeOutMs, String riskInfo);
}
