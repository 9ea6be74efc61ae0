package app.res2;

/**
 * Every field is a static final int initialised with a literal, so it is a compile-time constant.
 * javac copies the value into each class that reads it, and the field can serve as a switch case
 * label. Changing a value here only reaches those classes once they are recompiled as well.
 */
public final class ViewIds {
	
	/**
	 * Uppercase letters come in pairs (resIdX, resIdX0). Lowercase letters come in triples
	 * (resIdx, resIdx0, resIdx1), up to resIdy1. Within each of these five series the values rise
	 * with the letter, e.g. resIdA 2131296526 up to resIdZ 2131296885, and resIdA0 2131297302 up
	 * to resIdZ0 2131297597.
	 */
	public static final int resIdA = 2131296526;
	public static final int resIdA0 = 2131297302;
	public static final int resIdB = 2131296537;
	public static final int resIdB0 = 2131297303;
	public static final int resIdC = 2131296540;
	public static final int resIdC0 = 2131297320;
	public static final int resIdD = 2131296546;
	public static final int resIdD0 = 2131297321;
	public static final int resIdE = 2131296559;
	public static final int resIdE0 = 2131297343;
	public static final int resIdF = 2131296575;
	public static final int resIdF0 = 2131297345;
	public static final int resIdG = 2131296627;
	public static final int resIdG0 = 2131297384;
	public static final int resIdH = 2131296628;
	public static final int resIdH0 = 2131297390;
	public static final int resIdI = 2131296629;
	public static final int resIdI0 = 2131297395;
	public static final int resIdJ = 2131296637;
	public static final int resIdJ0 = 2131297454;
	public static final int resIdK = 2131296693;
	public static final int resIdK0 = 2131297468;
	public static final int resIdL = 2131296710;
	public static final int resIdL0 = 2131297469;
	public static final int resIdM = 2131296711;
	public static final int resIdM0 = 2131297470;
	public static final int resIdN = 2131296715;
	public static final int resIdN0 = 2131297471;
	public static final int resIdO = 2131296730;
	public static final int resIdO0 = 2131297501;
	public static final int resIdP = 2131296735;
	public static final int resIdP0 = 2131297555;
	public static final int resIdQ = 2131296763;
	public static final int resIdQ0 = 2131297573;
	public static final int resIdR = 2131296789;
	public static final int resIdR0 = 2131297588;
	public static final int resIdS = 2131296793;
	public static final int resIdS0 = 2131297589;
	public static final int resIdT = 2131296794;
	public static final int resIdT0 = 2131297590;
	public static final int resIdU = 2131296856;
	public static final int resIdU0 = 2131297591;
	public static final int resIdV = 2131296857;
	public static final int resIdV0 = 2131297592;
	public static final int resIdW = 2131296863;
	public static final int resIdW0 = 2131297594;
	public static final int resIdX = 2131296864;
	public static final int resIdX0 = 2131297595;
	public static final int resIdY = 2131296865;
	public static final int resIdY0 = 2131297596;
	public static final int resIdZ = 2131296885;
	public static final int resIdZ0 = 2131297597;
	/**
	 * Java names are case-sensitive, so resIda (2131296306) and resIdA (2131296526) are separate
	 * constants. A name typed with the wrong letter case still compiles but reads the other value.
	 */
	public static final int resIda = 2131296306;
	public static final int resIda0 = 2131296893;
	public static final int resIda1 = 2131297598;
	public static final int resIdb = 2131296307;
	public static final int resIdb0 = 2131296895;
	public static final int resIdb1 = 2131297599;
	public static final int resIdc = 2131296308;
	public static final int resIdc0 = 2131296991;
	public static final int resIdc1 = 2131297600;
	public static final int resIdd = 2131296309;
	public static final int resIdd0 = 2131296992;
	public static final int resIdd1 = 2131297601;
	public static final int resIde = 2131296310;
	public static final int resIde0 = 2131297019;
	public static final int resIde1 = 2131297602;
	public static final int resIdf = 2131296327;
	public static final int resIdf0 = 2131297028;
	public static final int resIdf1 = 2131297603;
	public static final int resIdg = 2131296329;
	public static final int resIdg0 = 2131297029;
	public static final int resIdg1 = 2131297604;
	public static final int resIdh = 2131296330;
	public static final int resIdh0 = 2131297052;
	public static final int resIdh1 = 2131297605;
	public static final int resIdi = 2131296331;
	public static final int resIdi0 = 2131297054;
	public static final int resIdi1 = 2131297606;
	public static final int resIdj = 2131296332;
	public static final int resIdj0 = 2131297079;
	public static final int resIdj1 = 2131297607;
	public static final int resIdk = 2131296340;
	public static final int resIdk0 = 2131297098;
	public static final int resIdk1 = 2131297608;
	public static final int resIdl = 2131296342;
	public static final int resIdl0 = 2131297121;
	public static final int resIdl1 = 2131297609;
	public static final int resIdm = 2131296351;
	public static final int resIdm0 = 2131297128;
	public static final int resIdm1 = 2131297610;
	public static final int resIdn = 2131296353;
	public static final int resIdn0 = 2131297133;
	public static final int resIdn1 = 2131297611;
	public static final int resIdo = 2131296414;
	public static final int resIdo0 = 2131297161;
	public static final int resIdo1 = 2131297612;
	public static final int resIdp = 2131296417;
	public static final int resIdp0 = 2131297162;
	public static final int resIdp1 = 2131297698;
	public static final int resIdq = 2131296435;
	public static final int resIdq0 = 2131297164;
	public static final int resIdq1 = 2131297764;
	public static final int resIdr = 2131296445;
	public static final int resIdr0 = 2131297165;
	public static final int resIdr1 = 2131297775;
	public static final int resIds = 2131296472;
	public static final int resIds0 = 2131297167;
	public static final int resIds1 = 2131297798;
	public static final int resIdt = 2131296473;
	public static final int resIdt0 = 2131297199;
	public static final int resIdt1 = 2131297799;
	public static final int resIdu = 2131296474;
	public static final int resIdu0 = 2131297294;
	public static final int resIdu1 = 2131297800;
	public static final int resIdv = 2131296475;
	public static final int resIdv0 = 2131297295;
	public static final int resIdv1 = 2131297861;
	public static final int resIdw = 2131296476;
	public static final int resIdw0 = 2131297298;
	public static final int resIdw1 = 2131297864;
	public static final int resIdx = 2131296477;
	public static final int resIdx0 = 2131297299;
	public static final int resIdx1 = 2131297885;
	public static final int resIdy = 2131296478;
	public static final int resIdy0 = 2131297300;
	public static final int resIdy1 = 2131297886;
	public static final int resIdz = 2131296479;
	public static final int resIdz0 = 2131297301;
}
