/*
 * Holds shared constants: server endpoints, debug and encode switches, the database, table and
 * column names that DataStoreHelper uses, and one thread pool.
 */
package com.melnovio.libra;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class IConstant {

	/**
	 * Delay in milliseconds, so 2000 is two seconds.
	 */
	public static final long AD_LOAD_DELAY = 2000;

	public static final String PRIVACY_POLICY_URL = "http://www.vpnservice.example/privacy.html";

	// 是否展示debug log
	public static final boolean IS_DEBUG = false;

	// 是否需要将数据化decode(一般无需更改)
	public static final boolean NEED_DECODE_IN = false;

	// 是否需要将数据encode(一般无需更改)
	public static final boolean NEED_ENCODE_OUT = false;

	// 线上初始化接口(不要修改)
	public static final String INIT_URL = "https://api.vpnservice.example/init.php";

	// 线上服务器列表接口(不要修改)
	public static final String LIST_DATA_URL = "https://api.vpnservice.example/list.php";

	// 反馈接口(不要修改)
	public static final String FEED_BACK_URL = "https://api.vpnservice.example/feedback.php";

	public static final String PKG_GAP_FLAG = ",";
	/**
	 * Format pattern with one %d slot, so String.format(INIT_KEY, 3) appends 3 to the prefix.
	 */
	public static final String INIT_KEY = "libra%d";

	public static final String vpn_connected_action = "wrkbm";

	/**
	 * DataStoreHelper's DB_NAME and DATAS_TABLE are these.
	 */
	public static final String DB_NAME = "azrc";

	public static final String DATAS_TABLE = "deoy";

	public static final String DB_COLUMN_ID = "jzempc";

	public static final String DB_COLUMN_CONTENT = "gfoo";

	/**
	 * Created once when the class loads and shared by every caller; a cached pool starts threads
	 * on demand and reuses idle ones.
	 */
	public static final ExecutorService EXECUTOR_SERVICE = Executors.newCachedThreadPool();

	public final static String[] SYSTEM_CONFIG_KEYS =
			{"zoqkom", "fit", "axx", "wj", "qosvf", "zk", "vd", "w", "pnihtb", "ijwby",
					"hbybew", "xnjns", "ltswwp", "qxz", "wh", "gc", "danrti", "mfdcq",
					"lfckhx", "s", "cyp", "lzsop", "sesac", "qaiakr", "qy", "dsdr"};
}
