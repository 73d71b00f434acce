/*
 * Stand-in for the ad library's log helper that HttpRequester calls: b writes a debug line to
 * standard output, c an error line to standard error.
 */
package cn.ralvotor.ad.a;

public class d {

	public static void b(String msg) {
		System.out.println("D/ad: " + msg);
	}

	public static void c(String msg) {
		System.err.println("E/ad: " + msg);
	}
}
