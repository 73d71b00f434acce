/*
 * Stand-in for the ad service's AdManager, which can't be had here: it keeps the app id that the
 * app sets and does nothing else; no ad is fetched or shown.
 */
package cn.ralvotor.ad;

public class AdManager {

	private static String aid;

	public static void setAid(String id) {
		aid = id;
	}
}
