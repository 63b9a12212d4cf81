/*
 * Client calls to the backend plus small config helpers. loadVPNDatas fetches profile groups,
 * loadIPDatas fetches one profile for a country and user, and SubmitAdData posts an ad event
 * tagged with the stored uid. All three go through HttpUtils.newPostStringRequest, so results
 * arrive later on Volley listener callbacks, not as return values. Each response is parsed into a
 * BaseRsp, and only retCode 0 is treated as success. A listener may be null.
 */
package com.melnovio.libra.ptqotd;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melnovio.libra.cusqa.IpLoadListener;
import com.melnovio.libra.cusqa.ProfileGroupsListener;
import com.melnovio.libra.cusqa.ProfileSelectListener;
import com.melnovio.libra.hrmo.BaseRsp;
import com.melnovio.libra.hrmo.SysConfig;
import com.melnovio.libra.hrmo.VPNProfile;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VPNUtils {

    /**
     * Returns the first two characters of the line name, or null when the name is empty or two
     * characters or shorter. Throws if getConfig returns null.
     */
    public static final String getCountryCode () {
        // Reads the database on each call through getConfig.
        SysConfig config = DbUtils.getConfig();
        return !TextUtils.isEmpty(config.getLineName()) && config.getLineName().length() > 2 ? config.getLineName().substring(0, 2) : null;
    }

    /**
     * A null or empty list reports null. Without a listener nothing happens.
     */
    public static final void selectFirstProfile (List<VPNProfile> profiles, ProfileSelectListener listener) {
        if (listener != null)
            listener.onProfileSelected(profiles != null && !profiles.isEmpty() ? profiles.get(0) : null);
    }

    /**
     * The listener gets the group map when retCode is 0, and null on a network error or a parse
     * exception. A nonzero retCode produces no callback at all. The empty JSONObject is still
     * base64-encoded and sent as the data field.
     */
    public final static void loadVPNDatas(Context context, final ProfileGroupsListener listener) throws Exception {
        HttpUtils.newPostStringRequest(context, "https://api.vpnhost.example/servers.php", new JSONObject(), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    BaseRsp rsp = new BaseRsp().parser(s);

                    if (rsp.getRetCode() == 0) {
                        // Data is an object mapping each group key to an array of profiles
                        JSONObject profilesJSON = new JSONObject (rsp.getData());
                        // LinkedHashMap keeps groups in the order the JSON keys are iterated.
                        LinkedHashMap<String, List<VPNProfile>> vpnProfiles = new LinkedHashMap<>();
                        Iterator<String> keyIterator = profilesJSON.keys();
                      while (keyIterator.hasNext()) {
                          String key = keyIterator.next();
                        JSONArray profilesArray = profilesJSON.getJSONArray(key);
                        List<VPNProfile> vpnProfileList = new ArrayList();
                        for (int i = 0; i < profilesArray.length(); i++) {
                            VPNProfile profile = new VPNProfile().parser(profilesArray.getString(i));
                            // The first five profiles of each group are flagged. In a group of 7,
                            // indices 0–4 get true and 5–6 get false.
                            profile.setAd(i < 5);
                            vpnProfileList.add(profile);
                        }
                          // Groups with empty arrays are dropped, so the map can be empty but is
                          // never null on success.
                          if (!vpnProfileList.isEmpty())
                              vpnProfiles.put(key, vpnProfileList );
                      }
                        if (listener != null)
                            listener.onProfilesGrouped(vpnProfiles);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null)
                        listener.onProfilesGrouped(null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (listener != null)
                    listener.onProfilesGrouped(null);
            }
        });
    }

    /**
     * Country and userid travel in the query string, escaped with Uri.encode. The listener gets
     * null only on a network error. A nonzero retCode or a parse exception produces no callback,
     * so callers must not wait on one.
     */
    public final static void loadIPDatas(Context context, final String country,final String userid, final IpLoadListener listener) throws Exception {
        JSONObject params = new JSONObject();

        HttpUtils.newPostStringRequest(context,   "https://api.vpnhost.example/connect.php?country=" + Uri.encode(country) + "&userid=" + Uri.encode(userid), params, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    BaseRsp rsp = new BaseRsp().parser(s);
                    if (rsp.getRetCode() == 0) {
                     JSONObject profileJSON = new JSONObject(rsp.getData());

                            // The data object is serialised back to text because VPNProfile.parser
                            // takes a string. The country code from the server is then overwritten
                            // with the requested one.
                            VPNProfile profile = new VPNProfile().parser(String.valueOf(profileJSON));
                      profile.setCountry_code(country);

                            if(listener != null)
                                listener.onResult(profile);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if(listener != null)
                    listener.onResult(null);
            }
        });
    }


    /**
     * Fire-and-forget: the response is parsed but its result is discarded, and network errors are
     * ignored. A null config makes getConfig().getUid() throw NullPointerException before any
     * request is sent.
     */
    public final static void SubmitAdData(Context context, String cid, String adid, int pro) throws Exception {
        String userid = DbUtils.getConfig().getUid();

        JSONObject params = new JSONObject();
        params.put("act","adlogs");
        params.put("userid",userid);
        params.put("action",pro);
        params.put("name", cid);
        params.put("adid", adid);

        HttpUtils.newPostStringRequest(context, "https://ads.stats.example/api.php", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    BaseRsp rsp = new BaseRsp().parser(s);
                    rsp.getRetCode();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
    }
}
