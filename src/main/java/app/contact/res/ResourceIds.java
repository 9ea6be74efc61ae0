package app.contact.res;

/**
 * 资源 id 常量
 */
public final class ResourceIds {

	public static final int resIdA;

	public static final int resIdB;

	public static final int resIdC;

	public static final int resIdD;

	static {
        // These are assigned here rather than at the declaration, so callers read them at run
        // time.
        resIdA = 2131230852;

        resIdB = 2131230910;

        resIdC = 2131230921;

        resIdD = 2131231008;

    }

}
