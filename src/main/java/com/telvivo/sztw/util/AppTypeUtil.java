/*
 * Groups the app's state enums. Every enum except ORDER_OPERATE and SEARCH_TYPE pairs each
 * constant with a fixed string code returned by getValue(), and those two are compared only as
 * constants.
 */
package com.telvivo.sztw.util;

/**
 * app的各种状态
 * 
 */
public class AppTypeUtil {
	public enum IS_GOOD {
		UNGOOD("0"), GOODED("1");

		private final String value;

		IS_GOOD(String value) {
			this.value = value;
		}

		public String getValue() {
			return this.value;
		}
	}

	public enum PAY_TYPE {
		ALI_PAY("0"), EXTRA_PAY("1");

		private final String value;

		PAY_TYPE(String value) {
			this.value = value;
		}

		public String getValue() {
			return this.value;
		}
	}

	/**
	 * The same code means different things across enums: "0" is UNGOOD in IS_GOOD but GOOD here.
	 * Also, GOOD.GOOD and ORDER_OPERATE.GOOD are unrelated constants.
	 */
	public enum GOOD {
		GOOD("0"), CANCLE_GOOD("1");

		private final String value;

		GOOD(String value) {
			this.value = value;
		}

		public String getValue() {
			return this.value;
		}
	}

	public enum SET_NOTICE_TYPE {
		SET_NOTICE("0"), SET_UN_NOTICE("1");

		private final String value;

		SET_NOTICE_TYPE(String value) {
			this.value = value;
		}

		public String getValue() {
			return this.value;
		}
	}

	/**
	 * These codes run the opposite way from SET_NOTICE_TYPE, where "0" means SET_NOTICE and here
	 * "0" means UN_NOTICE.
	 */
	public enum NOTICE_STATUS_TYPE {
		UN_NOTICE("0"), NOTICE("1");

		private final String value;

		NOTICE_STATUS_TYPE(String value) {
			this.value = value;
		}

		public String getValue() {
			return this.value;
		}
	}

	public enum REAL_NAME_VERIFIE_TYPE {
		UN_VERIFIED("0"), ERIFIED("1"), VRIFING("2"), VRIFI_FALSE("3");

		private final String value;

		REAL_NAME_VERIFIE_TYPE(String value) {
			this.value = value;
		}

		public String getValue() {
			return this.value;
		}
	}

	public enum VERIFICATION_TYPE {
		/**
		 * These codes have two digits ("10", "20"), unlike the single-digit codes of the other
		 * enums.
		 */
		REGIST("10"), FIND_PWD("20");

		private final String value;

		VERIFICATION_TYPE(String value) {
			this.value = value;
		}

		public String getValue() {
			return this.value;
		}
	}

	public enum ORDER_OPERATE {
		SHARE, GOOD, REPLY
	}

	/**
	 * Codes start at "1", so "0" matches no constant here.
	 */
	public enum BUY_TYPE {
		JOIN_GROUP("1"), DIRECT_BUY("2");

		private final String value;

		BUY_TYPE(String value) {
			this.value = value;
		}

		public String getValue() {
			return this.value;
		}
	}

	public enum SEARCH_TYPE {
		SEARCH_POST, SEARCH_GOOD
	}
}
