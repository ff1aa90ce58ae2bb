/*
 * Holds version constants: both revision values are 0 and VERSION is 5.
 */
package egle.android;

public final class Framework {

	
	public static final int		VERSION_MINOR_REVISION			= 0;
	public static final int		VERSION_MAJOR_REVISION			= 0;
	public static final int		VERSION							= 5;

}
