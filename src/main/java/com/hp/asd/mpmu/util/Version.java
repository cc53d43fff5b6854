/*
 * Builds version text from the util package's manifest attributes; each method looks the package
 * up on every call and falls back when attributes are missing.
 */
package com.hp.asd.mpmu.util;

import com.hp.asd.mpmu.util.error.Assertion;

public class Version {

	private static final String UTIL_PACKAGE_NAME = "com.hp.asd.mpmu.util";
	
	public static String about() {
		Package thisPackage = Package.getPackage(UTIL_PACKAGE_NAME);
		Assertion.check((null != thisPackage), "Valid util package exist");

		String title = thisPackage.getImplementationTitle();
		String vendor = thisPackage.getImplementationVendor();
		String version = thisPackage.getImplementationVersion();
		
		String about = (null!=title) ? (title + "\n") : "";
		about += (null!=vendor) ? "Copyright (C) 2005 "+vendor+"\n" : "";
		about += (null!=version) ? "Version: " + version : "";
		
		// This is empty only when all three attributes are null.
		return (about.length() > 0) ? about : "unknown version";
	}


	public static String version() {
		Package thisPackage = Package.getPackage(UTIL_PACKAGE_NAME);
		Assertion.check((null != thisPackage), "Valid util package exist");

		String version = thisPackage.getImplementationVersion();
		
		// When the package declares no implementation version, this returns "0".
		return (null != version) ? version : "0";
	}

	
}
