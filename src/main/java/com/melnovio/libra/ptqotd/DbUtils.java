/*
 * Keeps one SysConfig record in the app's SQLite table, stored as the base64 text of its string
 * form. getConfig reads the first row. If there is none, it builds a default config with a random
 * uid and a preset package list, inserts it and returns it. updateSystemConfig overwrites the
 * stored content. Both methods hold the class monitor and also the shared LOCK, so a read and a
 * write never interleave. Writes only update existing rows, so getConfig must run first for an
 * update to be kept.
 */
package com.melnovio.libra.ptqotd;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melnovio.libra.IConstant;
import com.melnovio.libra.MainApp;
import com.melnovio.libra.hrmo.SysConfig;

import java.util.UUID;

public final class DbUtils {
    /**
     * Shared monitor held by both getConfig and updateSystemConfig inside their class-level
     * synchronization.
     */
    private final static Object LOCK = new Object();




    /**
     * Builds the default selected-apps value: a fixed list of package names joined by
     * IConstant.PKG_GAP_FLAG. The separator follows every name except the last, so there is no
     * trailing separator. Only getConfig calls it, when it creates a first record.
     */
    private static final String getBrowserPackages () {
        StringBuilder packageNameGroup = new StringBuilder();

        String packageName = "com.android.chrome";
        packageNameGroup.append(packageName).append(IConstant.PKG_GAP_FLAG);
        packageName = "com.instagram.android";
        packageNameGroup.append(packageName).append(IConstant.PKG_GAP_FLAG);

        packageName = "com.facebook.katana";
        packageNameGroup.append(packageName).append(IConstant.PKG_GAP_FLAG);

        packageName = "com.facebook.orca";
        packageNameGroup.append(packageName).append(IConstant.PKG_GAP_FLAG);


        packageName = "com.whatsapp";
        packageNameGroup.append(packageName).append(IConstant.PKG_GAP_FLAG);


        packageName = "com.google.android.gm";
        packageNameGroup.append(packageName).append(IConstant.PKG_GAP_FLAG);

        packageName = "com.android.vending";
        packageNameGroup.append(packageName).append(IConstant.PKG_GAP_FLAG);

        packageName = "com.android.browser";
        packageNameGroup.append(packageName).append(IConstant.PKG_GAP_FLAG);

        packageName = "com.tencent.mtt";
        packageNameGroup.append(packageName).append(IConstant.PKG_GAP_FLAG);

        packageName = "com.UCMobile";
        packageNameGroup.append(packageName).append(IConstant.PKG_GAP_FLAG);

        packageName = "sogou.mobile.explorer";
        packageNameGroup.append(packageName).append(IConstant.PKG_GAP_FLAG);

        packageName = "com.baidu.browser.apps";
        packageNameGroup.append(packageName).append(IConstant.PKG_GAP_FLAG);

        packageName = "com.qihoo.browser";
        packageNameGroup.append(packageName).append(IConstant.PKG_GAP_FLAG);

        packageName = "com.ijinshan.browser_fast";
        packageNameGroup.append(packageName).append(IConstant.PKG_GAP_FLAG);

        packageName = "org.mozilla.firefox";
        packageNameGroup.append(packageName).append(IConstant.PKG_GAP_FLAG);

        packageName = "com.oupeng.browser";
        packageNameGroup.append(packageName).append(IConstant.PKG_GAP_FLAG);

        packageName = "com.opera.mini.android";
        packageNameGroup.append(packageName).append(IConstant.PKG_GAP_FLAG);

        packageName = "com.vivo.browser";
        // The last entry gets no separator, so splitting on PKG_GAP_FLAG gives no empty trailing
        // element.
        packageNameGroup.append(packageName);
        return packageNameGroup.toString();
    }

    /**
     * The database is queried on every call with no caching. Any exception returns null, and that
     * includes a failed default insert, so callers that dereference the result, such as VPNUtils,
     * throw in that case.
     */
    public final synchronized static SysConfig getConfig() {
        SysConfig ret = null;
        synchronized(LOCK) {
            try {
                SQLiteDatabase db = MainApp.getDb();
                // The query has no selection and no ordering, so the "first row" is whatever
                // SQLite returns first.
                Cursor query = db.query(IConstant.DATAS_TABLE, null, null, null, null, null, null);
                String data = null;
                // Only the first row of the table is read. Its content column holds base64 text, which
                // is decoded before parsing.
                if (query.moveToNext()) {
                    data = query.getString(query.getColumnIndex(IConstant.DB_COLUMN_CONTENT));
                    ret = new SysConfig().parser(HttpUtils.decodeBase64String(data));
                }
                query.close();
                // No stored config yet: create a default one and persist it
                if (ret == null) {
                    ret = new SysConfig();
                    // This uid later becomes the userid sent with ad events in
                    // VPNUtils.SubmitAdData.
                    ret.setUid(UUID.randomUUID().toString());
                    ret.setAdGroup(1);
                    ret.setEnabled(1);
                    ret.setSelectedApps(getBrowserPackages());
                    ContentValues values = new ContentValues();
                    // The id column gets its own random UUID, separate from the uid.
                    values.put(IConstant.DB_COLUMN_ID, UUID.randomUUID().toString());
                    // Writing uses toString and then base64, mirroring the decode-then-parser read
                    // above. SysConfig's toString and parser must therefore round-trip, or the
                    // next read will lose fields.
                    values.put(IConstant.DB_COLUMN_CONTENT, HttpUtils.encodeBase64String(ret.toString()));
                    db.insert(IConstant.DATAS_TABLE, null, values);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Returning here drops any default config already built in this call.
                return null;
            }
        }
        return ret;
    }

    /**
     * A null config is ignored. The update has no where clause, so every row of the table is
     * overwritten. If getConfig has never inserted a row, nothing is stored.
     */
    public final synchronized static void updateSystemConfig(SysConfig config) {
        synchronized(LOCK) {
            if (config != null) {
                try {
                    SQLiteDatabase db = MainApp.getDb();
                    ContentValues values = new ContentValues();
                    values.put(IConstant.DB_COLUMN_CONTENT, HttpUtils.encodeBase64String(config.toString()));
                    db.update(IConstant.DATAS_TABLE, values, null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
