/*
 * Mutable static network defaults: settings name, timeout seconds, poll interval millis.
 */
package biz.pridevel.ravanello;

public final class NetworkConfig {

	public static String ipsSettingName = "ips";
	
	public static int timeoutSeconds= 60;
	
	public static int pollIntervalMillis= 1000;
	
}
