package androidx.cardview;

public final class R {

	private R() {
	}

	public static final class attr {

		public static final int cardBackgroundColor = 2130903177;
		public static final int cardCornerRadius = 2130903178;
		public static final int cardElevation = 2130903179;
		public static final int cardMaxElevation = 2130903181;
		public static final int cardPreventCornerOverlap = 2130903182;
		public static final int cardUseCompatPadding = 2130903183;
		public static final int cardViewStyle = 2130903184;
		public static final int contentPadding = 2130903307;
		public static final int contentPaddingBottom = 2130903308;
		public static final int contentPaddingLeft = 2130903310;
		public static final int contentPaddingRight = 2130903311;
		public static final int contentPaddingTop = 2130903313;

		/**
	     * Updated during the next aapt run. Don't change any values in this
	     * file.
	     */
		private attr() {
		}
	}

	/**
	 * Updated during the next aapt run. Don't change any values in this file.
	 */
	public static final class color {

		public static final int cardview_dark_background = 2131034157;
		public static final int cardview_light_background = 2131034158;
		public static final int cardview_shadow_end_color = 2131034159;
		public static final int cardview_shadow_start_color = 2131034160;

		private color() {
		}
	}

	/**
	 * Updated during the next aapt run. Don't change any values in this file.
	 */
	public static final class dimen {

		public static final int cardview_compat_inset_shadow = 2131099733;
		public static final int cardview_default_elevation = 2131099734;
		public static final int cardview_default_radius = 2131099735;

		private dimen() {
		}
	}

	/**
	 * Updated during the next aapt run. Don't change any values in this file.
	 */
	public static final class style {

		public static final int Base_CardView = 2131755026;
		public static final int CardView = 2131755241;
		public static final int CardView_Dark = 2131755242;
		public static final int CardView_Light = 2131755243;

		private style() {
		}
	}

	/**
	 * Updated during the next aapt run. Don't change any values in this file.
	 */
	public static final class styleable {

		public static final int[] CardView = {
				0x101013f, 0x1010140, 0x7f030089, 0x7f03008a, 0x7f03008b, 0x7f03008d, 0x7f03008e, 0x7f03008f, 0x7f03010b, 0x7f03010c, 0x7f03010e, 0x7f03010f, 0x7f030111
		};

		public static final int CardView_android_minHeight = 1;
		public static final int CardView_android_minWidth = 0;
		public static final int CardView_cardBackgroundColor = 2;
		public static final int CardView_cardCornerRadius = 3;
		public static final int CardView_cardElevation = 4;
		public static final int CardView_cardMaxElevation = 5;
		public static final int CardView_cardPreventCornerOverlap = 6;
		public static final int CardView_cardUseCompatPadding = 7;
		public static final int CardView_contentPadding = 8;
		public static final int CardView_contentPaddingBottom = 9;
		public static final int CardView_contentPaddingLeft = 10;
		public static final int CardView_contentPaddingRight = 11;
		public static final int CardView_contentPaddingTop = 12;

		/**
		 * Attributes that can be used with a CardView. <p>Includes the following
		 * attributes:</p> <table> <colgroup align="left" /> <colgroup
		 * align="left" /> <tr><th>Attribute</th><th>Description</th></tr> <tr><td><code>{@link
		 * #CardView_android_minWidth android:minWidth}</code></td><td></td></tr>
		 * <tr><td><code>{@link #CardView_android_minHeight
		 * android:minHeight}</code></td><td></td></tr> <tr><td><code>{@link
		 * #CardView_cardBackgroundColor
		 * cardBackgroundColor}</code></td><td></td></tr> <tr><td><code>{@link
		 * #CardView_cardCornerRadius
		 * cardCornerRadius}</code></td><td></td></tr> <tr><td><code>{@link
		 * #CardView_cardElevation
		 * cardElevation}</code></td><td></td></tr> <tr><td><code>{@link
		 * #CardView_cardMaxElevation
		 * cardMaxElevation}</code></td><td></td></tr> <tr><td><code>{@link
		 * #CardView_cardPreventCornerOverlap
		 * cardPreventCornerOverlap}</code></td><td></td></tr> <tr><td><code>{@link
		 * #CardView_cardUseCompatPadding
		 * cardUseCompatPadding}</code></td><td></td></tr> <tr><td><code>{@link
		 * #CardView_contentPadding
		 * contentPadding}</code></td><td></td></tr> <tr><td><code>{@link
		 * #CardView_contentPaddingBottom
		 * contentPaddingBottom}</code></td><td></td></tr> <tr><td><code>{@link
		 * #CardView_contentPaddingLeft
		 * contentPaddingLeft}</code></td><td></td></tr> <tr><td><code>{@link
		 * #CardView_contentPaddingRight
		 * contentPaddingRight}</code></td><td></td></tr> <tr><td><code>{@link
		 * #CardView_contentPaddingTop
		 * contentPaddingTop}</code></td><td></td></tr> </table>
		 * @see #CardView_android_minWidth
		 * @see #CardView_android_minHeight
		 * @see #CardView_cardBackgroundColor
		 * @see #CardView_cardCornerRadius
		 * @see #CardView_cardElevation
		 * @see #CardView_cardMaxElevation
		 * @see #CardView_cardPreventCornerOverlap
		 * @see #CardView_cardUseCompatPadding
		 * @see #CardView_contentPadding
		 * @see #CardView_contentPaddingBottom
		 * @see #CardView_contentPaddingLeft
		 * @see #CardView_contentPaddingRight
		 * @see #CardView_contentPaddingTop
		 */
		private styleable() {
		}
	}
}
