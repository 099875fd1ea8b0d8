/*
 * Holds the custom permission name used for JPush message delivery.
 */
package velmerex.mobileorder;

public final class Manifest {
	//权限
	public static final class permission {
		//极光权限
		public static final String JPUSH_MESSAGE = "velmerex.mobileorder.permission.JPUSH_MESSAGE";
	}
}
