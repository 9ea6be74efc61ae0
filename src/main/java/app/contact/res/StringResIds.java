package app.contact.res;

/**
 * 字符串资源 id 常量
 */
public final class StringResIds {

	/**
	 * Like every field here, this is a blank final, so the static block must assign each field
	 * exactly once or the class does not compile.
	 */
	public static final int stringResA;

	public static final int stringResA0;

	public static final int stringResA1;

	public static final int stringResB;

	public static final int stringResB0;

	public static final int stringResB1;

	public static final int stringResC;

	public static final int stringResC0;

	public static final int stringResC1;

	public static final int stringResD;

	public static final int stringResD0;

	public static final int stringResE;

	public static final int stringResE0;

	public static final int stringResF;

	public static final int stringResF0;

	public static final int stringResG;

	public static final int stringResG0;

	public static final int stringResH;

	public static final int stringResH0;

	public static final int stringResI;

	public static final int stringResI0;

	public static final int stringResJ;

	public static final int stringResJ0;

	public static final int stringResK;

	public static final int stringResK0;

	public static final int stringResL;

	public static final int stringResL0;

	public static final int stringResM;

	public static final int stringResM0;

	public static final int stringResN;

	public static final int stringResN0;

	public static final int stringResO;

	public static final int stringResO0;

	public static final int stringResP;

	public static final int stringResP0;

	public static final int stringResQ;

	public static final int stringResQ0;

	public static final int stringResR;

	public static final int stringResR0;

	public static final int stringResS;

	public static final int stringResS0;

	public static final int stringResT;

	public static final int stringResT0;

	public static final int stringResU;

	public static final int stringResU0;

	public static final int stringResV;

	public static final int stringResV0;

	public static final int stringResW;

	public static final int stringResW0;

	public static final int stringResX;

	public static final int stringResX0;

	public static final int stringResY;

	public static final int stringResY0;

	public static final int stringResZ;

	public static final int stringResZ0;

	public static final int stringResLowerA;

	public static final int stringResLowerA0;

	public static final int stringResLowerA1;

	public static final int stringResLowerB;

	public static final int stringResLowerB0;

	public static final int stringResLowerB1;

	public static final int stringResLowerC;

	public static final int stringResLowerC0;

	public static final int stringResLowerC1;

	public static final int stringResLowerD;

	public static final int stringResLowerD0;

	public static final int stringResLowerD1;

	public static final int stringResLowerE;

	public static final int stringResLowerE0;

	public static final int stringResLowerE1;

	public static final int stringResLowerF;

	public static final int stringResLowerF0;

	public static final int stringResLowerF1;

	public static final int stringResLowerG;

	public static final int stringResLowerG0;

	public static final int stringResLowerG1;

	public static final int stringResLowerH;

	public static final int stringResLowerH0;

	public static final int stringResLowerH1;

	public static final int stringResLowerI;

	public static final int stringResLowerI0;

	public static final int stringResLowerI1;

	public static final int stringResLowerJ;

	public static final int stringResLowerJ0;

	public static final int stringResLowerJ1;

	public static final int stringResLowerK;

	public static final int stringResLowerK0;

	public static final int stringResLowerK1;

	public static final int stringResLowerL;

	public static final int stringResLowerL0;

	public static final int stringResLowerL1;

	public static final int stringResLowerM;

	public static final int stringResLowerM0;

	public static final int stringResLowerM1;

	public static final int stringResLowerN;

	public static final int stringResLowerN0;

	public static final int stringResLowerN1;

	public static final int stringResLowerO;

	public static final int stringResLowerO0;

	public static final int stringResLowerO1;

	public static final int stringResLowerP;

	public static final int stringResLowerP0;

	public static final int stringResLowerP1;

	public static final int stringResLowerQ;

	public static final int stringResLowerQ0;

	public static final int stringResLowerQ1;

	public static final int stringResLowerR;

	public static final int stringResLowerR0;

	public static final int stringResLowerR1;

	public static final int stringResLowerS;

	public static final int stringResLowerS0;

	public static final int stringResLowerS1;

	public static final int stringResLowerT;

	public static final int stringResLowerT0;

	public static final int stringResLowerT1;

	public static final int stringResLowerU;

	public static final int stringResLowerU0;

	public static final int stringResLowerU1;

	public static final int stringResLowerV;

	public static final int stringResLowerV0;

	public static final int stringResLowerV1;

	public static final int stringResLowerW;

	public static final int stringResLowerW0;

	public static final int stringResLowerW1;

	public static final int stringResLowerX;

	public static final int stringResLowerX0;

	public static final int stringResLowerX1;

	public static final int stringResLowerY;

	public static final int stringResLowerY0;

	public static final int stringResLowerY1;

	public static final int stringResLowerZ;

	public static final int stringResLowerZ0;

	public static final int stringResLowerZ1;

	static {
        // Because the values are assigned in a static block rather than at the declaration, the
        // fields are not compile-time constants. Other classes read the current value at run time
        // instead of inlining it, and the fields cannot be used as switch case labels.
        stringResA = 2131820783;

        stringResA0 = 2131821572;

        stringResA1 = 2131822130;

        stringResB = 2131820784;

        stringResB0 = 2131821599;

        stringResB1 = 2131822133;

        stringResC = 2131820785;

        stringResC0 = 2131821665;

        stringResC1 = 2131822589;

        stringResD = 2131820786;

        stringResD0 = 2131821705;

        stringResE = 2131820787;

        stringResE0 = 2131821738;

        stringResF = 2131820788;

        stringResF0 = 2131821925;

        stringResG = 2131820789;

        stringResG0 = 2131821926;

        stringResH = 2131820790;

        stringResH0 = 2131821932;

        stringResI = 2131820793;

        stringResI0 = 2131821944;

        stringResJ = 2131820795;

        stringResJ0 = 2131821948;

        stringResK = 2131820799;

        stringResK0 = 2131821966;

        stringResL = 2131820809;

        stringResL0 = 2131821967;

        stringResM = 2131820825;

        stringResM0 = 2131822038;

        stringResN = 2131820901;

        stringResN0 = 2131822067;

        stringResO = 2131820904;

        stringResO0 = 2131822068;

        stringResP = 2131820906;

        stringResP0 = 2131822071;

        stringResQ = 2131820907;

        stringResQ0 = 2131822076;

        stringResR = 2131820922;

        stringResR0 = 2131822078;

        stringResS = 2131820924;

        stringResS0 = 2131822081;

        stringResT = 2131820925;

        stringResT0 = 2131822083;

        stringResU = 2131820929;

        stringResU0 = 2131822086;

        stringResV = 2131820932;

        stringResV0 = 2131822087;

        stringResW = 2131820935;

        stringResW0 = 2131822088;

        stringResX = 2131820939;

        stringResX0 = 2131822089;

        stringResY = 2131820950;

        stringResY0 = 2131822090;

        stringResZ = 2131821042;

        stringResZ0 = 2131822091;

        // Numeric order does not follow the names, since the lower-case group starts below the
        // upper-case one. Code must not derive one id from another by arithmetic.
        stringResLowerA = 2131820726;

        stringResLowerA0 = 2131821052;

        stringResLowerA1 = 2131822092;

        stringResLowerB = 2131820727;

        stringResLowerB0 = 2131821055;

        stringResLowerB1 = 2131822093;

        stringResLowerC = 2131820728;

        stringResLowerC0 = 2131821058;

        stringResLowerC1 = 2131822094;

        stringResLowerD = 2131820750;

        stringResLowerD0 = 2131821065;

        stringResLowerD1 = 2131822095;

        stringResLowerE = 2131820751;

        stringResLowerE0 = 2131821068;

        stringResLowerE1 = 2131822096;

        stringResLowerF = 2131820752;

        stringResLowerF0 = 2131821072;

        stringResLowerF1 = 2131822097;

        stringResLowerG = 2131820753;

        stringResLowerG0 = 2131821080;

        stringResLowerG1 = 2131822098;

        stringResLowerH = 2131820754;

        stringResLowerH0 = 2131821081;

        stringResLowerH1 = 2131822099;

        stringResLowerI = 2131820755;

        stringResLowerI0 = 2131821092;

        stringResLowerI1 = 2131822100;

        stringResLowerJ = 2131820756;

        stringResLowerJ0 = 2131821093;

        stringResLowerJ1 = 2131822101;

        stringResLowerK = 2131820757;

        stringResLowerK0 = 2131821108;

        stringResLowerK1 = 2131822102;

        stringResLowerL = 2131820758;

        stringResLowerL0 = 2131821109;

        stringResLowerL1 = 2131822103;

        stringResLowerM = 2131820759;

        stringResLowerM0 = 2131821113;

        stringResLowerM1 = 2131822104;

        stringResLowerN = 2131820765;

        stringResLowerN0 = 2131821121;

        stringResLowerN1 = 2131822105;

        stringResLowerO = 2131820766;

        stringResLowerO0 = 2131821129;

        stringResLowerO1 = 2131822106;

        stringResLowerP = 2131820767;

        stringResLowerP0 = 2131821132;

        stringResLowerP1 = 2131822107;

        stringResLowerQ = 2131820768;

        stringResLowerQ0 = 2131821134;

        stringResLowerQ1 = 2131822108;

        stringResLowerR = 2131820769;

        stringResLowerR0 = 2131821166;

        stringResLowerR1 = 2131822109;

        stringResLowerS = 2131820770;

        stringResLowerS0 = 2131821219;

        stringResLowerS1 = 2131822110;

        stringResLowerT = 2131820771;

        stringResLowerT0 = 2131821246;

        stringResLowerT1 = 2131822113;

        stringResLowerU = 2131820772;

        stringResLowerU0 = 2131821393;

        stringResLowerU1 = 2131822116;

        stringResLowerV = 2131820774;

        stringResLowerV0 = 2131821469;

        stringResLowerV1 = 2131822117;

        stringResLowerW = 2131820776;

        stringResLowerW0 = 2131821470;

        stringResLowerW1 = 2131822118;

        stringResLowerX = 2131820777;

        stringResLowerX0 = 2131821489;

        stringResLowerX1 = 2131822121;

        stringResLowerY = 2131820778;

        stringResLowerY0 = 2131821525;

        stringResLowerY1 = 2131822125;

        stringResLowerZ = 2131820779;

        stringResLowerZ0 = 2131821544;

        stringResLowerZ1 = 2131822129;

    }

}
