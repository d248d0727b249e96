/*
 * Builds the JSON payload for a request whose payload parts are "cashier" and "main".
 */
package cn.m4399.operate;

import org.json.JSONException;
import org.json.JSONObject;

public final class CashierMainRequest extends JsonRequest {

    @Override
    protected final JSONObject buildRequestJson() throws JSONException {
        return JsonRequest.newPayload("cashier", "main");
    }
}
