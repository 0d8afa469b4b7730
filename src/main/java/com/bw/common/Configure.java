package com.bw.common;

public class Configure {
	public static final boolean DEBUG = false;
	/**
	 * The resource server's address. Runs and tests point it at the stand-in in stubs/.
	 */
	public static String SERVER_URL = "http://127.0.0.1:8080/";
}
