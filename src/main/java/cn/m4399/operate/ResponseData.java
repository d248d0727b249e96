/*
 * Holds one action the server sends down: its type, JSON parameters, key, and a countdown in
 * seconds.
 */
package cn.m4399.operate;

import org.json.JSONObject;

/**
 * 服务端下发的一个动作: 类型、参数、键与倒计时
 */
final class ResponseData {
    String type;
    JSONObject params;
    String key;
    final Countdown countdown = new Countdown();

    static final class Countdown {
        int seconds;
    }
}
