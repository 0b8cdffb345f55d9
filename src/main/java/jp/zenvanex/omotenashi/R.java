package jp.zenvanex.omotenashi;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
	public static final class attr {
	}
	public static final class id {
		public static int frameLayout1=0x7f030000;
		public static int imageView1=0x7f030001;
		public static int imageView2=0x7f030002;
	}
	public static final class layout {
		public static int popup_ad=0x7f020000;
	}
}
