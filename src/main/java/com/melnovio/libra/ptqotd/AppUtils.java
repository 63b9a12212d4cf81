/*
 * Static helpers shared across the app: turn a JSON array string into non-empty strings, pick one
 * element from a list, take a snapshot of installed packages as AppItem rows, map two-letter
 * country codes to flag drawables and display names, drain a ByteBuffer into a socket channel, and
 * turn IPv4 text or a host name into a number or raw address bytes. The methods hold no state and
 * do not depend on each other. Most of them catch failures and return an empty list, null or zero.
 * ipToLong and the country lookups can throw instead.
 */
package com.melnovio.libra.ptqotd;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.melnovio.libra.R;
import com.melnovio.libra.hrmo.AppItem;

import java.net.InetAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;

public final class AppUtils {
    /**
     * Null or empty input gives an empty list, never null, and a parse failure also gives an empty
     * list because the whole array is parsed before the loop. Empty entries are skipped, so
     * ["a","","b"] yields [a, b].
     */
    public static final List<String> jsonArray2List(String jsonStr) {
        List<String> ret = new ArrayList<>();
        try {
            if (!TextUtils.isEmpty(jsonStr)) {
                JSONArray arr = new JSONArray(jsonStr);
                for (int i = 0; i < arr.length(); i++) {
                    String str = arr.optString(i);
                    if (!TextUtils.isEmpty(str))
                        ret.add(str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    // A negative index picks a random element
    public static final String indexList(List<String> arr, int index) {
        // This check must come before the random pick, because Random.nextInt(0) would throw on an
        // empty list.
        if (arr == null || arr.isEmpty()) return null;
        if (index < 0)
            index = new Random().nextInt(arr.size());
        // An index past the end gives null rather than an exception. With size 3, index 3 returns
        // null.
        if (index >= arr.size())
            return null;
        return arr.get(index);
    }

    /**
     * Any exception while walking the packages discards the whole list and returns null, not an
     * empty list. Every label and icon is loaded eagerly, so the cost grows with the number of
     * installed packages.
     */
    public static final List<AppItem> getInstalledApps(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            List<PackageInfo> packages = packageManager.getInstalledPackages(0);
            List<AppItem> appInfos = new ArrayList<AppItem>();
            for (PackageInfo packageInfo : packages) {
                AppItem appItem = new AppItem();
                // Bitwise test of the FLAG_SYSTEM bit in the application flags.
                appItem.setSystemApp((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
                appItem.setPackageName(packageInfo.packageName);
                appItem.setTitle(packageInfo.applicationInfo.loadLabel(packageManager));
                // The summary holds the package's versionName, which a package may leave unset.
                appItem.setSummary(packageInfo.versionName);
                appItem.setFirstInstallTime(packageInfo.firstInstallTime);
                appItem.setIcon(packageInfo.applicationInfo.loadIcon(packageManager));
                appInfos.add(appItem);
            }
            return appInfos;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Matching is case-sensitive and a null code throws NullPointerException from the switch.
     * Unlisted codes fall back to the CA drawable, while getCountryName falls back to "United
     * States".
     */
    public static final int getCountryFlag(String code) {
        switch (code) {
            case "CA":
                return R.drawable.ca;
            case "US":
                return R.drawable.us;
            case "TR":
                return R.drawable.tr;
            case "SG":
                return R.drawable.sg;
            case "PL":
                return R.drawable.pl;
            case "NO":
                return R.drawable.no;
            case "NL":
                return R.drawable.nl;
            case "KR":
                return R.drawable.kr;
            case "JP":
                return R.drawable.jp;
            case "IT":
                return R.drawable.it;
            case "IN":
                return R.drawable.in;
            case "IL":
                return R.drawable.il;
            case "HK":
                return R.drawable.hk;
            case "GB":
                return R.drawable.gb;
            case "FR":
                return R.drawable.fr;
            case "FI":
                return R.drawable.fi;
            case "ES":
                return R.drawable.es;
            case "DE":
                return R.drawable.de;
            case "CH":
                return R.drawable.ch;
            case "BR":
                return R.drawable.br;
            case "AU":
                return R.drawable.au;
        }
        return R.drawable.ca;
    }

    /**
     * Accepts the same codes as getCountryFlag and has the same null and case rules, but an
     * unknown code returns "United States".
     */
    public static final String getCountryName(String code) {
        switch (code) {
            case "CA":
                return "Canada";
            case "US":
                return "United States";
            case "TR":
                return "Turkey";
            case "SG":
                return "Singapore";
            case "PL":
                return "Poland";
            case "NO":
                return "Norway";
            case "NL":
                return "Netherlands";
            case "KR":
                return "Korea";
            case "JP":
                return "Japan";
            case "IT":
                return "Italy";
            case "IN":
                return "India";
            case "IL":
                return "Israel";
            case "HK":
                return "Hong Kong";
            case "GB":
                return "United Kingdom";
            case "FR":
                return "France";
            case "FI":
                return "Finland";
            case "ES":
                return "Spain";
            case "DE":
                return "Germany";
            case "CH":
                return "Switzerland";
            case "BR":
                return "Brazil";
            case "AU":
                return "Australia";
        }
        return "United States";
    }


    /**
     * flip() sets the limit to the current position and the position to 0. The caller must pass a
     * buffer that has been filled with put calls and not yet flipped. The loop is needed because
     * one write can send fewer bytes than remain. The result is the total written. It is 0 when
     * the channel is null or not connected, when the buffer is null, or when any exception occurs,
     * and in that last case bytes already sent are not counted.
     */
    public static final int writeBuffer(SocketChannel sc, ByteBuffer buf) {
        try {
            if (sc != null && sc.isConnected() && buf != null) {
                ((Buffer) buf).flip();
                int sum = 0;
                while (buf.hasRemaining()) {
                    sum += sc.write(buf);
                }
                return sum;
            }
        } catch (Exception e) {
        }
        return 0;
    }

    // Packs a dotted IPv4 string into a long, first octet highest
    public static final long ipToLong(String strIp) {
        String[] arrStr = strIp.split("\\.");

        long ret = 0;

        for (int i = 3; i >= 0; i--) {
            long v = Long.parseLong(arrStr[3 - i]);
            ret |= v << (i * 8);
        }

        return ret;
    }

    /**
     * A new mutable list is built on each call, so a caller may change it without affecting later
     * calls.
     */
    public static final List<String> getDefaultDns () {
        List<String> ret = new ArrayList<>();
        ret.add("8.8.8.8");
        ret.add("8.8.4.4");
        return ret;
    }

    /**
     * InetAddress.getByName may do a DNS lookup and block, so this should not run on the main
     * thread. The result has 4 bytes for IPv4 or 16 for IPv6, or null on failure.
     */
    public static final byte[] getIpBytes(String host) {
        try {
            InetAddress address = InetAddress.getByName(host);
            return address.getAddress();
        } catch (Exception e) {
            e.printStackTrace();
        }
       return null;
    }

    public static final ByteBuffer getBuffer(ByteBuffer buffer) {
        return buffer;
    }
}
