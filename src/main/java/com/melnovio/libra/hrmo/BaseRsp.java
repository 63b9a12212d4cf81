package com.melnovio.libra.hrmo;

import org.json.JSONObject;

/**
 * The reply of every endpoint: a return code and its data, kept as JSON text.
 */
public class BaseRsp extends BaseModel<BaseRsp> {
    int retCode;
    String data;

    /**
     * Returns null when the text is not a JSON object.
     */
    @Override
    public BaseRsp parser(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            retCode = obj.optInt("retCode");
            data = obj.optString("data");
            return this;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public int getRetCode() {
        return retCode;
    }

    public String getData() {
        return data;
    }
}
