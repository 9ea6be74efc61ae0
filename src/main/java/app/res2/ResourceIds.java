package app.res2;

/**
 * Two int constants; callers compile these values in directly.
 */
public final class ResourceIds {
	
	public static final int resIdFirst = 2131165368;
	public static final int resIdSecond = 2131165374;
}
