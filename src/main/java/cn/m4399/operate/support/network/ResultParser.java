/*
 * Contract for response models such as PayInfo: isSuccess judges the HTTP status together with the
 * JSON body, and parse fills the model's fields.
 */
package cn.m4399.operate.support.network;

import org.json.JSONObject;

/**
 * A response model: it says whether a response succeeded and reads its payload. Implementations
 * need a public no-argument constructor.
 */
public interface ResultParser {

    boolean isSuccess(int httpStatus, JSONObject json);

    /**
     * Reads the "result" object of the response, or the whole response if it has none.
     */
    void parse(JSONObject json);
}
