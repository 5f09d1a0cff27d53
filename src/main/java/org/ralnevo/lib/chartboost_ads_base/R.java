package org.ralnevo.lib.chartboost_ads_base;

public final
class R
{
	private R() {}

	public static final class attr {
		private attr() {}
		public static final int location = 0x7f_04_02_0b;
		public static final int size = 0x7f_04_02_74;
	}
	public static final class drawable {
		private drawable() {}
		public static final int cb_info_icon = 0x7f_08_00_ee;
	}
	public static final class id {
		private id() {}
		public static final int LEADERBOARD = 0x7f_0a_00_05;
		public static final int MEDIUM = 0x7f_0a_00_06;
		public static final int STANDARD = 0x7f_0a_00_09;
	}
	public static final class raw {
		private raw() {}
		public static final int omsdk_v1 = 0x7f_11_00_07;
	}
	public static final class styleable {
		private styleable() {}
		public static final int[] Banner = { 0x7f_04_02_0b, 0x7f_04_02_74 };
		public static final int Banner_location = 0x00_00_00_00;
		public static final int Banner_size = 0x00_00_00_01;
	}
}
