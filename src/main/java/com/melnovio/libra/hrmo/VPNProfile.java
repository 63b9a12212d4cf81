package com.melnovio.libra.hrmo;

import org.json.JSONObject;

/**
 * One line: its country and the SOCKS5 exit (address, port, user and password) it goes through.
 */
public class VPNProfile extends BaseModel<VPNProfile> {
    String country_code, socks5, username, password, proxy_address;
    /**
     * Set by the app, not read from the server.
     */
    boolean ad;

    /**
     * Returns null when the text is not a JSON object.
     */
    @Override
    public VPNProfile parser(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            country_code = obj.optString("country_code");
            socks5 = obj.optString("socks5");
            username = obj.optString("username");
            password = obj.optString("password");
            proxy_address = obj.optString("proxy_address");
            return this;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getCountry_code() {
        return country_code;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public String getSocks5() {
        return socks5;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getProxy_address() {
        return proxy_address;
    }

    public boolean isAd() {
        return ad;
    }

    public void setAd(boolean ad) {
        this.ad = ad;
    }
}
