package androidx.cardview;

public final class R {

	private R() {}

	public static final class attr {

		@androidx.annotation.AttrRes
		public static final int cardBackgroundColor = 0x7f040089;

		@androidx.annotation.AttrRes
		public static final int cardCornerRadius = 0x7f04008a;

		@androidx.annotation.AttrRes
		public static final int cardElevation = 0x7f04008b;

		@androidx.annotation.AttrRes
		public static final int cardMaxElevation = 0x7f04008d;

		@androidx.annotation.AttrRes
		public static final int cardPreventCornerOverlap = 0x7f04008e;

		@androidx.annotation.AttrRes
		public static final int cardUseCompatPadding = 0x7f04008f;

		@androidx.annotation.AttrRes
		public static final int cardViewStyle = 0x7f040090;

		@androidx.annotation.AttrRes
		public static final int contentPadding = 0x7f04010e;

		@androidx.annotation.AttrRes
		public static final int contentPaddingBottom = 0x7f04010f;

		@androidx.annotation.AttrRes
		public static final int contentPaddingLeft = 0x7f040111;

		@androidx.annotation.AttrRes
		public static final int contentPaddingRight = 0x7f040112;

		@androidx.annotation.AttrRes
		public static final int contentPaddingTop = 0x7f040114;

		private attr() {}

	}

	public static final class color {

		public static final int cardview_dark_background = 0x7f06003b;

		public static final int cardview_light_background = 0x7f06003c;

		public static final int cardview_shadow_end_color = 0x7f06003d;

		public static final int cardview_shadow_start_color = 0x7f06003e;

		private color() {}

	}

	public static final class dimen {

		public static final int cardview_compat_inset_shadow = 0x7f070076;

		public static final int cardview_default_elevation = 0x7f070077;

		public static final int cardview_default_radius = 0x7f070078;

		private dimen() {}

	}

	public static final class style {

		public static final int Base_CardView = 0x7f120010;

		public static final int CardView = 0x7f1200e9;

		public static final int CardView_Dark = 0x7f1200ea;

		public static final int CardView_Light = 0x7f1200eb;

		private style() {}

	}

	public static final class styleable {

		public static final int CardView_android_minHeight = 0x00000001;

		public static final int CardView_android_minWidth = 0x00000000;

		public static final int CardView_cardBackgroundColor = 0x00000002;

		public static final int CardView_cardCornerRadius = 0x00000003;

		public static final int CardView_cardElevation = 0x00000004;

		public static final int CardView_cardMaxElevation = 0x00000005;

		public static final int CardView_cardPreventCornerOverlap = 0x00000006;

		public static final int CardView_cardUseCompatPadding = 0x00000007;

		public static final int CardView_contentPadding = 0x00000008;

		public static final int CardView_contentPaddingBottom = 0x00000009;

		public static final int CardView_contentPaddingLeft = 0x0000000a;

		public static final int CardView_contentPaddingRight = 0x0000000b;

		public static final int CardView_contentPaddingTop = 0x0000000c;

		/**
		* Attributes that can be used with a CardView.
		* 
		* <p>Includes the following attributes:</p>
		* 
		* <table>
		* <colgroup align="left" />
		* <colgroup align="left" />
		* <tr><th>Attribute</th><th>Description</th></tr>
		* <tr><td><code>{@link #CardView_android_minHeight android:minHeight}</code></td><td></td></tr>
		* <tr><td><code>{@link #CardView_android_minWidth android:minWidth}</code></td><td></td></tr>
		* <tr><td><code>{@link #CardView_cardBackgroundColor app:cardBackgroundColor}</code></td><td>Background color for CardView.</td></tr>
		* <tr><td><code>{@link #CardView_cardCornerRadius app:cardCornerRadius}</code></td><td>Corner radius for CardView.</td></tr>
		* <tr><td><code>{@link #CardView_cardElevation app:cardElevation}</code></td><td>Elevation for CardView.</td></tr>
		* <tr><td><code>{@link #CardView_cardMaxElevation app:cardMaxElevation}</code></td><td>Max Elevation for CardView.</td></tr>
		* <tr><td><code>{@link #CardView_cardPreventCornerOverlap app:cardPreventCornerOverlap}</code></td><td>Add padding to CardView on v20 and before to prevent intersections between
		* the
		* Card content and rounded corners.</td></tr>
		* <tr><td><code>{@link #CardView_cardUseCompatPadding app:cardUseCompatPadding}</code></td><td>Add padding in API v21+ as well to have the same measurements with previous versions.</td></tr>
		* <tr><td><code>{@link #CardView_contentPadding app:contentPadding}</code></td><td>Inner padding between the edges of the Card and children of the
		* CardView.</td></tr>
		* <tr><td><code>{@link #CardView_contentPaddingBottom app:contentPaddingBottom}</code></td><td></td></tr>
		* <tr><td><code>{@link #CardView_contentPaddingLeft app:contentPaddingLeft}</code></td><td></td></tr>
		* <tr><td><code>{@link #CardView_contentPaddingRight app:contentPaddingRight}</code></td><td></td></tr>
		* <tr><td><code>{@link #CardView_contentPaddingTop app:contentPaddingTop}</code></td><td></td></tr>
		* </table>
		* @see #CardView_android_minHeight
		* @see #CardView_android_minWidth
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
		public static final int[] CardView = {
			0x0101013f, 0x01010140, 0x7f040089, 0x7f04008a,
			0x7f04008b, 0x7f04008d, 0x7f04008e, 0x7f04008f,
			0x7f04010e, 0x7f04010f, 0x7f040111, 0x7f040112,
			0x7f040114
		};

		private styleable() {}

	}

}
