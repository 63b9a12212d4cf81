package com.melnovio.libra;

/**
 * Facebook Audience Network placement ids; Banner, Pop and Rewarded pick one at random.
 */
public final class IADConstant {

	public static final String[] FACEBOOK_BANNER_IDS = {"100000000000000_100000000000001"};

	public static final String[] FACEBOOK_POP_IDS = {"100000000000000_100000000000002"};

	public static final String[] FACEBOOK_REWARDED_IDS = {"100000000000000_100000000000003"};
}
