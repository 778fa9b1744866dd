package com.dorvolio.ulm;

public final class R {
	private R() {
	}

	public static final class drawable {
		private drawable() {
		}

		public static int ic_launcher = 2130771968;
	}

	public static final class id {
		private id() {
		}

		public static int webview = 2130837504;
	}

	public static final class layout {
		private layout() {
		}

		public static int main = 2130903040;
	}

	public static final class string {
		private string() {
		}

		public static int adbuddiz = 2130968576;
		public static int app_name = 2130968577;
	}
}
