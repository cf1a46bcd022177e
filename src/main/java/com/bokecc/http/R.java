package com.bokecc.http;

public final class R {
	/**
	* 字符串id
	* */
	public static final class string {
		/* 应用名字 */
		public static final int app_name=0x7f0c001f;
	};
}
