/*
 * Holds a set of int, long and String settings, filled from a JSON string by parser and written
 * back out by toJson. Both methods use the same keys, so parser(toJson().toString()) restores
 * every field. The first 26 keys come by index from IConstant.SYSTEM_CONFIG_KEYS and the rest are
 * literal field names. parser fills this instance in place rather than building a new one, and
 * BaseModel.toString prints the toJson result.
 */
package com.melnovio.libra.hrmo;

import com.melnovio.libra.IConstant;

import org.json.JSONObject;

/**
 * @Description 系统配置信息
 */
public final class SysConfig extends BaseModel<SysConfig>{
    /**
     * Numeric fields start at 0 and stay 0 after parser when their key is absent, because optInt
     * and optLong default to 0.
     */
    int adGroup,showType,cacheMode,debug,showCount,frequency,loadMode,cacheLimit;
    int rewardCount,tipVisible,cy_1,cy_2,cy_3,cy_4,cy_5,cy_6,cy_7,cy_8;
    int banner_1,banner_2,banner_3;
    /**
     * String fields are null until parser or a setter runs. After parser, an absent key gives ""
     * rather than null, because optString defaults to "".
     */
    String appKey,serverUrl,cdnUrl,adUrl,packageTag,proxy_pgname,admob_banners,admob_pops,admob_rewards;
    /**
     * These hold values that may exceed the int range, and both parser and toJson handle them as
     * long.
     */
    long installTime,timeout,startTime,endTime,intervalSeconds,delaySeconds;
    String uid;
    int ad_mode,ad_mode2;
    int isLogs,cy_9,r_1,r_2,r_3;
    long expireTime;
    /**
     * SelectedApps is kept as one string exactly as received; nothing in this class splits or
     * checks it.
     */
    String lineName,socks5,username,password,proxyAddress,selectedApps;
    /**
     * AdType and forceReward have getters but no setters, so parser assigns them directly.
     * Enabled, ad, libra2, libra6 and libra7 have setters but no getters, so toJson reads those
     * fields directly.
     */
    int proxyMode,enabled,adType,forceReward,ad,libra2,libra6,libra7;

    /**
     * Reads every key again on each call, so a second call overwrites all fields. If any step
     * throws, the fields set before that step keep their new values, but the method returns null.
     */
    @Override
    public SysConfig parser(String jsonStr) {

        try {
            // Text that is not a JSON object, such as "" or "[]", throws JSONException here, so
            // the method returns null with no field changed.
            JSONObject json = new JSONObject(jsonStr);
            // The index order must match toJson, which writes adGroup under SYSTEM_CONFIG_KEYS[0]
            // too. An array shorter than 26 entries throws ArrayIndexOutOfBoundsException, which
            // the catch turns into a null return.
            setAdGroup(json.optInt(IConstant.SYSTEM_CONFIG_KEYS[0]));
            setAppKey(json.optString(IConstant.SYSTEM_CONFIG_KEYS[1]));
            // OptInt coerces values: the string "7" gives 7, the number 3.9 gives 3, and a missing
            // key or a non-numeric value gives 0.
            setShowType(json.optInt(IConstant.SYSTEM_CONFIG_KEYS[2]));
            setServerUrl(json.optString(IConstant.SYSTEM_CONFIG_KEYS[3]));
            setCdnUrl(json.optString(IConstant.SYSTEM_CONFIG_KEYS[4]));
            setAdUrl(json.optString(IConstant.SYSTEM_CONFIG_KEYS[5]));
            setPackageTag(json.optString(IConstant.SYSTEM_CONFIG_KEYS[6]));
            setCacheMode(json.optInt(IConstant.SYSTEM_CONFIG_KEYS[7]));
            setInstallTime(json.optLong(IConstant.SYSTEM_CONFIG_KEYS[8]));
            setDebug(json.optInt(IConstant.SYSTEM_CONFIG_KEYS[9]));
            setShowCount(json.optInt(IConstant.SYSTEM_CONFIG_KEYS[10]));
            // timeout through delaySeconds are longs and read with optLong; optInt would cut off
            // values above 2147483647, such as a millisecond timestamp like 1700000000000.
            setTimeout(json.optLong(IConstant.SYSTEM_CONFIG_KEYS[11]));
            setStartTime(json.optLong(IConstant.SYSTEM_CONFIG_KEYS[12]));
            setEndTime(json.optLong(IConstant.SYSTEM_CONFIG_KEYS[13]));
            setIntervalSeconds(json.optLong(IConstant.SYSTEM_CONFIG_KEYS[14]));
            setDelaySeconds(json.optLong(IConstant.SYSTEM_CONFIG_KEYS[15]));
            setFrequency(json.optInt(IConstant.SYSTEM_CONFIG_KEYS[16]));
            setRewardCount(json.optInt(IConstant.SYSTEM_CONFIG_KEYS[17]));
            setTipVisible(json.optInt(IConstant.SYSTEM_CONFIG_KEYS[18]));
            setLoadMode(json.optInt(IConstant.SYSTEM_CONFIG_KEYS[19]));
            setCacheLimit(json.optInt(IConstant.SYSTEM_CONFIG_KEYS[20]));
            setProxy_pgname(json.optString(IConstant.SYSTEM_CONFIG_KEYS[21]));
            setAdmob_banners(json.optString(IConstant.SYSTEM_CONFIG_KEYS[22]));
            setAdmob_pops(json.optString(IConstant.SYSTEM_CONFIG_KEYS[23]));
            setAdmob_rewards(json.optString(IConstant.SYSTEM_CONFIG_KEYS[24]));
            // Uid is the last value read by index. From here on, keys are literal names and do not
            // depend on SYSTEM_CONFIG_KEYS.
            setUid(json.optString(IConstant.SYSTEM_CONFIG_KEYS[25]));

            setAd_mode(json.optInt("ad_mode"));
            setAd_mode2(json.optInt("ad_mode2"));
            // ExpireTime is the only long among the literal keys, so it alone uses optLong in this
            // block.
            setExpireTime(json.optLong("expireTime"));
            setLineName(json.optString("lineName"));
            setSocks5(json.optString("socks5"));
            setUsername(json.optString("username"));
            setPassword(json.optString("password"));
            setProxyAddress(json.optString("proxyAddress"));
            setSelectedApps(json.optString("selectedApps"));
            setProxyMode(json.optInt("proxyMode"));
            setEnabled(json.optInt("enabled"));
            // Assigned directly because the class has no setter for adType or forceReward.
            adType = json.optInt("adType");
            forceReward = json.optInt("forceReward");
            setAd(json.optInt("ad"));
            setLibra2(json.optInt("libra2"));
            setLibra6(json.optInt("libra6"));
            setLibra7(json.optInt("libra7"));
            // Unlike the opt calls around it, getInt throws JSONException when isLogs is absent or
            // not numeric. For example, {"ad_mode":1} sets ad_mode to 1 on this object, then fails
            // here and returns null, leaving cy_1 through r_3 untouched.
            setIsLogs(json.getInt("isLogs"));

            // These fields are set only after isLogs was read successfully, so a failed parse
            // never reaches them.
            setCy_1(json.optInt("cy_1"));
            setCy_2(json.optInt("cy_2"));
            setCy_3(json.optInt("cy_3"));
            setCy_4(json.optInt("cy_4"));
            setCy_5(json.optInt("cy_5"));
            setCy_6(json.optInt("cy_6"));
            setCy_7(json.optInt("cy_7"));
            setCy_8(json.optInt("cy_8"));
            setCy_9(json.optInt("cy_9"));
            setBanner_1(json.optInt("banner_1"));
            setBanner_2(json.optInt("banner_2"));
            setBanner_3(json.optInt("banner_3"));
            setR_1(json.optInt("r_1"));
            setR_2(json.optInt("r_2"));
            setR_3(json.optInt("r_3"));

            // Returns the same instance it filled, not a copy, so the caller and this object share
            // all later changes.
            return this;
        } catch (Exception e) {
            // Catches every exception type, not only JSONException, so index errors from
            // SYSTEM_CONFIG_KEYS also end in a null return.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a new JSONObject on each call. Each value is written under the same key parser reads
     * it from: for example, adGroup 3 goes under SYSTEM_CONFIG_KEYS[0] and comes back as 3.
     */
    @Override
    public JSONObject toJson() {

        try {
            JSONObject json = new JSONObject();
            json.put(IConstant.SYSTEM_CONFIG_KEYS[0],getAdGroup());
            json.put(IConstant.SYSTEM_CONFIG_KEYS[1],getAppKey());
            json.put(IConstant.SYSTEM_CONFIG_KEYS[2],getShowType());
            json.put(IConstant.SYSTEM_CONFIG_KEYS[3],getServerUrl());
            json.put(IConstant.SYSTEM_CONFIG_KEYS[4],getCdnUrl());
            json.put(IConstant.SYSTEM_CONFIG_KEYS[5],getAdUrl());
            json.put(IConstant.SYSTEM_CONFIG_KEYS[6],getPackageTag());
            json.put(IConstant.SYSTEM_CONFIG_KEYS[7],getCacheMode());
            json.put(IConstant.SYSTEM_CONFIG_KEYS[8],getInstallTime());
            json.put(IConstant.SYSTEM_CONFIG_KEYS[9],getDebug());
            json.put(IConstant.SYSTEM_CONFIG_KEYS[10],getShowCount());
            // Long fields are written as longs, so a value like 1700000000000 keeps all its digits
            // when read back by optLong.
            json.put(IConstant.SYSTEM_CONFIG_KEYS[11],getTimeout());
            json.put(IConstant.SYSTEM_CONFIG_KEYS[12],getStartTime());
            json.put(IConstant.SYSTEM_CONFIG_KEYS[13],getEndTime());
            json.put(IConstant.SYSTEM_CONFIG_KEYS[14],getIntervalSeconds());
            json.put(IConstant.SYSTEM_CONFIG_KEYS[15],getDelaySeconds());
            json.put(IConstant.SYSTEM_CONFIG_KEYS[16],getFrequency());
            json.put(IConstant.SYSTEM_CONFIG_KEYS[17],getRewardCount());
            json.put(IConstant.SYSTEM_CONFIG_KEYS[18],getTipVisible());
            json.put(IConstant.SYSTEM_CONFIG_KEYS[19],getLoadMode());
            json.put(IConstant.SYSTEM_CONFIG_KEYS[20],getCacheLimit());
            json.put(IConstant.SYSTEM_CONFIG_KEYS[21],getProxy_pgname());
            json.put(IConstant.SYSTEM_CONFIG_KEYS[22],getAdmob_banners());
            json.put(IConstant.SYSTEM_CONFIG_KEYS[23],getAdmob_pops());
            json.put(IConstant.SYSTEM_CONFIG_KEYS[24],getAdmob_rewards());
            // Uid's JSON key depends on SYSTEM_CONFIG_KEYS[25], unlike the literal keys that
            // follow.
            json.put(IConstant.SYSTEM_CONFIG_KEYS[25],getUid());

            json.put("ad_mode",getAd_mode());
            json.put("ad_mode2",getAd_mode2());
            json.put("expireTime",getExpireTime());
            json.put("lineName",getLineName());
            json.put("socks5",getSocks5());
            json.put("username",getUsername());
            json.put("password",getPassword());
            json.put("proxyAddress",getProxyAddress());
            json.put("selectedApps",getSelectedApps());
            json.put("proxyMode",getProxyMode());
            // Read straight from the field because enabled has no getter; ad and the libra fields
            // below are handled the same way.
            json.put("enabled",enabled);
            json.put("adType",getAdType());
            json.put("forceReward",getForceReward());
            json.put("ad",ad);
            json.put("libra2",libra2);
            json.put("libra6",libra6);
            json.put("libra7",libra7);
            // IsLogs is always written, so toJson output always has the key that parser requires
            // through getInt.
            json.put("isLogs",getIsLogs());

            json.put("cy_1",getCy_1());
            json.put("cy_2",getCy_2());
            json.put("cy_3",getCy_3());
            json.put("cy_4",getCy_4());
            json.put("cy_5",getCy_5());
            json.put("cy_6",getCy_6());
            json.put("cy_7",getCy_7());
            json.put("cy_8",getCy_8());
            json.put("cy_9",getCy_9());
            json.put("banner_1",getBanner_1());
            json.put("banner_2",getBanner_2());
            json.put("banner_3",getBanner_3());
            json.put("r_1",getR_1());
            json.put("r_2",getR_2());
            json.put("r_3",getR_3());

            // Reached only when every put succeeded, so a returned object always holds all keys.
            return json;
        } catch (Exception e){
            e.printStackTrace();
        }
        // Resolves to null from BaseModel, so toString then falls back to Object.toString instead
        // of printing partial JSON.
        return super.toJson();
    }

    /**
     * Stored under SYSTEM_CONFIG_KEYS[25], not under a literal "uid" key.
     */
    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Ad_mode and ad_mode2 use their own field names as JSON keys and default to 0 when absent.
     */
    public int getAd_mode() {
        return ad_mode;
    }

    public void setAd_mode(int ad_mode) {
        this.ad_mode = ad_mode;
    }

    public int getAd_mode2() {
        return ad_mode2;
    }

    public void setAd_mode2(int ad_mode2) {
        this.ad_mode2 = ad_mode2;
    }

    /**
     * IsLogs is the only field whose key parser cannot do without; a missing key makes the whole
     * parse return null.
     */
    public int getIsLogs() {
        return isLogs;
    }

    public void setIsLogs(int isLogs) {
        this.isLogs = isLogs;
    }

    /**
     * AdGroup is read from and written to SYSTEM_CONFIG_KEYS[0].
     */
    public int getAdGroup() {
        return adGroup;
    }

    public void setAdGroup(int adGroup) {
        this.adGroup = adGroup;
    }

    /**
     * AppKey maps to SYSTEM_CONFIG_KEYS[1] and is "" after parser when that key is absent.
     */
    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    /**
     * ServerUrl, cdnUrl and adUrl map to SYSTEM_CONFIG_KEYS[3] through [5] and are stored as
     * given, without format checks.
     */
    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getCdnUrl() {
        return cdnUrl;
    }

    public void setCdnUrl(String cdnUrl) {
        this.cdnUrl = cdnUrl;
    }

    public String getAdUrl() {
        return adUrl;
    }

    public void setAdUrl(String adUrl) {
        this.adUrl = adUrl;
    }

    public String getPackageTag() {
        return packageTag;
    }

    public void setPackageTag(String packageTag) {
        this.packageTag = packageTag;
    }

    public int getCacheMode() {
        return cacheMode;
    }

    public void setCacheMode(int cacheMode) {
        this.cacheMode = cacheMode;
    }

    /**
     * InstallTime maps to SYSTEM_CONFIG_KEYS[8] and is read with optLong, so a value beyond the
     * int range is kept whole.
     */
    public long getInstallTime() {
        return installTime;
    }

    public void setInstallTime(long installTime) {
        this.installTime = installTime;
    }

    public int getDebug() {
        return debug;
    }

    public void setDebug(int debug) {
        this.debug = debug;
    }

    public int getShowCount() {
        return showCount;
    }

    public void setShowCount(int showCount) {
        this.showCount = showCount;
    }

    /**
     * Timeout through delaySeconds map to SYSTEM_CONFIG_KEYS[11] through [15], all as longs.
     */
    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getIntervalSeconds() {
        return intervalSeconds;
    }

    public void setIntervalSeconds(long intervalSeconds) {
        this.intervalSeconds = intervalSeconds;
    }

    public long getDelaySeconds() {
        return delaySeconds;
    }

    public void setDelaySeconds(long delaySeconds) {
        this.delaySeconds = delaySeconds;
    }

    /**
     * Frequency, rewardCount, tipVisible, loadMode and cacheLimit map to SYSTEM_CONFIG_KEYS[16]
     * through [20] as ints.
     */
    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public int getRewardCount() {
        return rewardCount;
    }

    public void setRewardCount(int rewardCount) {
        this.rewardCount = rewardCount;
    }

    public int getTipVisible() {
        return tipVisible;
    }

    public void setTipVisible(int tipVisible) {
        this.tipVisible = tipVisible;
    }

    public int getLoadMode() {
        return loadMode;
    }

    public void setLoadMode(int loadMode) {
        this.loadMode = loadMode;
    }

    public int getCacheLimit() {
        return cacheLimit;
    }

    public void setCacheLimit(int cacheLimit) {
        this.cacheLimit = cacheLimit;
    }

    /**
     * Proxy_pgname maps to SYSTEM_CONFIG_KEYS[21] and is "" when that key is absent.
     */
    public String getProxy_pgname() {
        return proxy_pgname;
    }

    public void setProxy_pgname(String proxy_pgname) {
        this.proxy_pgname = proxy_pgname;
    }

    /**
     * The three admob strings map to SYSTEM_CONFIG_KEYS[22] through [24] and are each kept as a
     * single unsplit string.
     */
    public String getAdmob_banners() {
        return admob_banners;
    }

    public void setAdmob_banners(String admob_banners) {
        this.admob_banners = admob_banners;
    }

    public String getAdmob_pops() {
        return admob_pops;
    }

    public void setAdmob_pops(String admob_pops) {
        this.admob_pops = admob_pops;
    }

    public String getAdmob_rewards() {
        return admob_rewards;
    }

    public void setAdmob_rewards(String admob_rewards) {
        this.admob_rewards = admob_rewards;
    }

    /**
     * The cy fields use literal keys "cy_1" through "cy_9"; cy_9 is declared apart from the others
     * but is read and written the same way.
     */
    public int getCy_1() {
        return cy_1;
    }

    public void setCy_1(int cy_1) {
        this.cy_1 = cy_1;
    }

    public int getCy_2() {
        return cy_2;
    }

    public void setCy_2(int cy_2) {
        this.cy_2 = cy_2;
    }

    public int getCy_3() {
        return cy_3;
    }

    public void setCy_3(int cy_3) {
        this.cy_3 = cy_3;
    }

    public int getCy_4() {
        return cy_4;
    }

    public void setCy_4(int cy_4) {
        this.cy_4 = cy_4;
    }

    public int getCy_5() {
        return cy_5;
    }

    public void setCy_5(int cy_5) {
        this.cy_5 = cy_5;
    }

    public int getCy_6() {
        return cy_6;
    }

    public void setCy_6(int cy_6) {
        this.cy_6 = cy_6;
    }

    public int getCy_7() {
        return cy_7;
    }

    public void setCy_7(int cy_7) {
        this.cy_7 = cy_7;
    }

    public int getCy_8() {
        return cy_8;
    }

    public void setCy_8(int cy_8) {
        this.cy_8 = cy_8;
    }

    public int getCy_9() {
        return cy_9;
    }

    public void setCy_9(int cy_9) {
        this.cy_9 = cy_9;
    }

    /**
     * The banner fields use literal keys "banner_1" through "banner_3" and default to 0.
     */
    public int getBanner_1() {
        return banner_1;
    }

    public void setBanner_1(int banner_1) {
        this.banner_1 = banner_1;
    }

    public int getBanner_2() {
        return banner_2;
    }

    public void setBanner_2(int banner_2) {
        this.banner_2 = banner_2;
    }

    public int getBanner_3() {
        return banner_3;
    }

    public void setBanner_3(int banner_3) {
        this.banner_3 = banner_3;
    }

    /**
     * The r fields use literal keys "r_1" through "r_3" and are the last values parser reads.
     */
    public int getR_1() {
        return r_1;
    }

    public void setR_1(int r_1) {
        this.r_1 = r_1;
    }

    public int getR_2() {
        return r_2;
    }

    public void setR_2(int r_2) {
        this.r_2 = r_2;
    }

    public int getR_3() {
        return r_3;
    }

    public void setR_3(int r_3) {
        this.r_3 = r_3;
    }

    /**
     * ExpireTime uses the literal key "expireTime" and is read with optLong.
     */
    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public String getLineName() {
        return lineName;
    }

    public void setLineName(String lineName) {
        this.lineName = lineName;
    }

    /**
     * Socks5, username, password and proxyAddress are plain strings under their field names, and
     * "" after parser when their keys are absent.
     */
    public String getSocks5() {
        return socks5;
    }

    public void setSocks5(String socks5) {
        this.socks5 = socks5;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getProxyAddress() {
        return proxyAddress;
    }

    public void setProxyAddress(String proxyAddress) {
        this.proxyAddress = proxyAddress;
    }

    /**
     * Holds the "selectedApps" value as one string; any list structure inside it is left to
     * callers.
     */
    public String getSelectedApps() {
        return selectedApps;
    }

    public void setSelectedApps(String selectedApps) {
        this.selectedApps = selectedApps;
    }

    /**
     * ProxyMode is an int under the key "proxyMode" and is 0 when that key is absent.
     */
    public int getProxyMode() {
        return proxyMode;
    }

    public void setProxyMode(int proxyMode) {
        this.proxyMode = proxyMode;
    }

    /**
     * There is no matching getter, so enabled can be read back only through toJson output.
     */
    public void setEnabled(int enabled) {
        this.enabled = enabled;
    }

    /**
     * There is no setter, so only parser or code in this package changes adType.
     */
    public int getAdType() {
        return adType;
    }

    /**
     * ForceReward, like adType, is set only by parser's direct assignment.
     */
    public int getForceReward() {
        return forceReward;
    }

    /**
     * Ad and the libra setters have no getters; their values appear only in toJson output.
     */
    public void setAd(int ad) {
        this.ad = ad;
    }

    public void setLibra2(int libra2) {
        this.libra2 = libra2;
    }

    public void setLibra6(int libra6) {
        this.libra6 = libra6;
    }

    public void setLibra7(int libra7) {
        this.libra7 = libra7;
    }
}
