/*
 * Parses a puzzle response. isSuccess accepts HTTP 200 with a body code of 100, not the 200 used
 * elsewhere. parse then decodes the two Base64 images into bitmaps for BlockVerifyLayout.
 */
package cn.m4399.operate.account.verify;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import cn.m4399.operate.support.network.ResultParser;

import org.json.JSONObject;

/**
 * A slider puzzle: the picture with a gap, the piece that fills it and the piece's height in the
 * picture.
 */
public class CaptchaInfo implements ResultParser {
    String captchaId;
    Bitmap background;
    Bitmap piece;
    int pieceY;

    @Override
    public boolean isSuccess(int httpStatus, JSONObject json) {
        return httpStatus == 200 && json.optInt("code") == 100;
    }

    @Override
    public void parse(JSONObject json) {
        captchaId = json.optString("captchaId");
        background = decode(json.optString("bg"));
        piece = decode(json.optString("block"));
        pieceY = json.optInt("y");
    }

    private static Bitmap decode(String base64) {
        // BitmapFactory returns null for bytes it cannot decode; BlockVerifyLayout counts a null
        // bitmap as zero width.
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
