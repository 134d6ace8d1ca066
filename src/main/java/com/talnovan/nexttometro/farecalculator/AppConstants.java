/*
 * Shared static settings: a geocoding query prefix, a service endpoint and version, and the
 * typeface applied to station names, which starts null.
 */
package com.talnovan.nexttometro.farecalculator;

import android.graphics.Typeface;

public class AppConstants {

	// SERVICE Location Information
	public static String geocodeUrl = "http://maps.google.com/maps/api/geocode/json?components=administrative_area:DL&sensor=false&address=";	
	public static int serviceVersion = 1;
	public static String serviceUrl = "http://metro-service.example:9090/DMRCService/MobileService.svc/GetDMRCInfo";
	public static Typeface typeface = null;
}
