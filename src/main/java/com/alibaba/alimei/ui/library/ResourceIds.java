package com.alibaba.alimei.ui.library;

/**
 * Resource ids used by the UI library.
 */
public final class ResourceIds {

    /**
     * Every field here is a compile-time constant, so javac copies the literal into each class
     * that reads it. A changed value reaches callers only after they are recompiled too. A caller
     * that is not rebuilt keeps the old number and raises no error. Because they are constants,
     * these names are also legal as switch case labels and annotation values. A switch that names
     * two fields holding the same number fails to compile.
     */
    public static final int resIdA = 2131296411;
    public static final int resIdA0 = 2131296536;
    public static final int resIdA1 = 2131296817;
    public static final int resIdA2 = 2131297084;
    public static final int resIdA3 = 2131297357;
    public static final int resIdA4 = 2131297554;
    public static final int resIdA5 = 2131297744;

    /**
     * Each uppercase group is a base field plus suffixes 0 through 5. In the A group above, the
     * values climb with the suffix, from 2131296411 for resIdA to 2131297744 for resIdA5. No code
     * in this class relies on that order or on the gaps between values.
     */
    public static final int resIdB = 2131296412;
    public static final int resIdB0 = 2131296538;
    public static final int resIdB1 = 2131296834;
    public static final int resIdB2 = 2131297090;
    public static final int resIdB3 = 2131297366;
    public static final int resIdB4 = 2131297555;
    public static final int resIdB5 = 2131297755;

    public static final int resIdC = 2131296413;
    public static final int resIdC0 = 2131296540;
    public static final int resIdC1 = 2131296835;
    public static final int resIdC2 = 2131297091;
    public static final int resIdC3 = 2131297372;
    public static final int resIdC4 = 2131297558;
    public static final int resIdC5 = 2131297756;

    public static final int resIdD = 2131296422;
    public static final int resIdD0 = 2131296546;
    public static final int resIdD1 = 2131296840;
    public static final int resIdD2 = 2131297123;
    public static final int resIdD3 = 2131297374;
    public static final int resIdD4 = 2131297561;
    public static final int resIdD5 = 2131297758;

    public static final int resIdE = 2131296424;
    public static final int resIdE0 = 2131296548;
    public static final int resIdE1 = 2131296841;
    public static final int resIdE2 = 2131297128;
    public static final int resIdE3 = 2131297400;
    public static final int resIdE4 = 2131297564;
    public static final int resIdE5 = 2131297759;

    public static final int resIdF = 2131296425;
    public static final int resIdF0 = 2131296549;
    public static final int resIdF1 = 2131296842;
    public static final int resIdF2 = 2131297129;
    public static final int resIdF3 = 2131297402;
    public static final int resIdF4 = 2131297565;
    public static final int resIdF5 = 2131297763;

    public static final int resIdG = 2131296429;
    public static final int resIdG0 = 2131296551;
    public static final int resIdG1 = 2131296843;
    public static final int resIdG2 = 2131297133;
    public static final int resIdG3 = 2131297403;
    public static final int resIdG4 = 2131297566;
    public static final int resIdG5 = 2131297764;

    public static final int resIdH = 2131296430;
    public static final int resIdH0 = 2131296552;
    public static final int resIdH1 = 2131296844;
    public static final int resIdH2 = 2131297135;
    public static final int resIdH3 = 2131297408;
    public static final int resIdH4 = 2131297567;
    public static final int resIdH5 = 2131297770;

    public static final int resIdI = 2131296431;
    public static final int resIdI0 = 2131296553;
    public static final int resIdI1 = 2131296845;
    public static final int resIdI2 = 2131297138;
    public static final int resIdI3 = 2131297409;
    public static final int resIdI4 = 2131297569;
    public static final int resIdI5 = 2131297771;

    public static final int resIdJ = 2131296432;
    public static final int resIdJ0 = 2131296554;
    public static final int resIdJ1 = 2131296846;
    public static final int resIdJ2 = 2131297146;
    public static final int resIdJ3 = 2131297431;
    public static final int resIdJ4 = 2131297571;
    public static final int resIdJ5 = 2131297772;

    public static final int resIdK = 2131296433;
    public static final int resIdK0 = 2131296558;
    public static final int resIdK1 = 2131296847;
    public static final int resIdK2 = 2131297147;
    public static final int resIdK3 = 2131297432;
    public static final int resIdK4 = 2131297572;
    public static final int resIdK5 = 2131297773;

    public static final int resIdL = 2131296434;
    public static final int resIdL0 = 2131296559;
    public static final int resIdL1 = 2131296848;
    public static final int resIdL2 = 2131297149;
    public static final int resIdL3 = 2131297434;
    public static final int resIdL4 = 2131297575;
    public static final int resIdL5 = 2131297783;

    public static final int resIdM = 2131296436;
    public static final int resIdM0 = 2131296562;
    public static final int resIdM1 = 2131296850;
    public static final int resIdM2 = 2131297155;
    public static final int resIdM3 = 2131297437;
    public static final int resIdM4 = 2131297576;
    public static final int resIdM5 = 2131297784;

    public static final int resIdN = 2131296438;
    public static final int resIdN0 = 2131296573;
    public static final int resIdN1 = 2131296851;
    public static final int resIdN2 = 2131297156;
    public static final int resIdN3 = 2131297441;
    public static final int resIdN4 = 2131297577;
    public static final int resIdN5 = 2131297785;

    public static final int resIdO = 2131296440;
    public static final int resIdO0 = 2131296590;
    public static final int resIdO1 = 2131296861;
    public static final int resIdO2 = 2131297157;
    public static final int resIdO3 = 2131297442;
    public static final int resIdO4 = 2131297585;
    public static final int resIdO5 = 2131297786;
    /**
     * The P group starts here with its own base value, 2131296441, even though no blank line
     * separates it from the O group.
     */
    public static final int resIdP = 2131296441;
    public static final int resIdP0 = 2131296595;
    public static final int resIdP1 = 2131296879;
    public static final int resIdP2 = 2131297158;
    public static final int resIdP3 = 2131297443;
    public static final int resIdP4 = 2131297586;
    public static final int resIdP5 = 2131297795;

    public static final int resIdQ = 2131296442;
    public static final int resIdQ0 = 2131296610;
    public static final int resIdQ1 = 2131296883;
    public static final int resIdQ2 = 2131297159;
    public static final int resIdQ3 = 2131297444;
    public static final int resIdQ4 = 2131297617;
    public static final int resIdQ5 = 2131297820;

    public static final int resIdR = 2131296444;
    public static final int resIdR0 = 2131296621;
    public static final int resIdR1 = 2131296888;
    public static final int resIdR2 = 2131297160;
    public static final int resIdR3 = 2131297445;
    public static final int resIdR4 = 2131297628;
    public static final int resIdR5 = 2131297824;

    public static final int resIdS = 2131296446;
    public static final int resIdS0 = 2131296630;
    public static final int resIdS1 = 2131296890;
    public static final int resIdS2 = 2131297178;
    public static final int resIdS3 = 2131297446;
    public static final int resIdS4 = 2131297629;
    public static final int resIdS5 = 2131297825;

    public static final int resIdT = 2131296447;
    public static final int resIdT0 = 2131296631;
    public static final int resIdT1 = 2131296894;
    public static final int resIdT2 = 2131297179;
    public static final int resIdT3 = 2131297447;
    public static final int resIdT4 = 2131297630;
    public static final int resIdT5 = 2131297826;

    public static final int resIdU = 2131296448;
    public static final int resIdU0 = 2131296650;
    public static final int resIdU1 = 2131296904;
    public static final int resIdU2 = 2131297180;
    public static final int resIdU3 = 2131297448;
    public static final int resIdU4 = 2131297631;
    public static final int resIdU5 = 2131297830;

    public static final int resIdV = 2131296450;
    public static final int resIdV0 = 2131296652;
    public static final int resIdV1 = 2131296991;
    public static final int resIdV2 = 2131297181;
    public static final int resIdV3 = 2131297449;
    public static final int resIdV4 = 2131297633;
    public static final int resIdV5 = 2131297832;

    public static final int resIdW = 2131296451;
    public static final int resIdW0 = 2131296656;
    public static final int resIdW1 = 2131296996;
    public static final int resIdW2 = 2131297182;
    public static final int resIdW3 = 2131297450;
    public static final int resIdW4 = 2131297634;
    public static final int resIdW5 = 2131297833;

    public static final int resIdX = 2131296452;
    public static final int resIdX0 = 2131296657;
    public static final int resIdX1 = 2131296997;
    public static final int resIdX2 = 2131297184;
    public static final int resIdX3 = 2131297451;
    public static final int resIdX4 = 2131297635;
    public static final int resIdX5 = 2131297834;
    /**
     * The Y group starts here with its own base value, 2131296454, even though no blank line
     * separates it from the X group.
     */
    public static final int resIdY = 2131296454;
    public static final int resIdY0 = 2131296660;
    public static final int resIdY1 = 2131296998;
    public static final int resIdY2 = 2131297185;
    public static final int resIdY3 = 2131297454;
    public static final int resIdY4 = 2131297637;
    public static final int resIdY5 = 2131297836;

    public static final int resIdZ = 2131296464;
    public static final int resIdZ0 = 2131296661;
    public static final int resIdZ1 = 2131297001;
    public static final int resIdZ2 = 2131297186;
    public static final int resIdZ3 = 2131297458;
    public static final int resIdZ4 = 2131297639;
    public static final int resIdZ5 = 2131297841;

    /**
     * The lowercase groups reuse the letters with a Lower prefix. From a through v they run to
     * suffix 6, one more than the uppercase groups. This field, 2131296310, is the smallest value
     * in the class. ResourceIdHolder.resIdLowerA has the same simple name but the value
     * 2131361809. If code statically imports both classes on demand, an unqualified resIdLowerA is
     * ambiguous and fails to compile, so it must be qualified by class.
     */
    public static final int resIdLowerA = 2131296310;
    public static final int resIdLowerA0 = 2131296465;
    public static final int resIdLowerA1 = 2131296663;
    public static final int resIdLowerA2 = 2131297003;
    public static final int resIdLowerA3 = 2131297189;
    public static final int resIdLowerA4 = 2131297459;
    public static final int resIdLowerA5 = 2131297640;
    public static final int resIdLowerA6 = 2131297853;
    public static final int resIdLowerB = 2131296311;
    public static final int resIdLowerB0 = 2131296466;
    public static final int resIdLowerB1 = 2131296664;
    public static final int resIdLowerB2 = 2131297006;
    public static final int resIdLowerB3 = 2131297190;
    public static final int resIdLowerB4 = 2131297462;
    public static final int resIdLowerB5 = 2131297641;
    public static final int resIdLowerB6 = 2131297854;
    public static final int resIdLowerC = 2131296313;
    public static final int resIdLowerC0 = 2131296467;
    public static final int resIdLowerC1 = 2131296665;
    public static final int resIdLowerC2 = 2131297008;
    public static final int resIdLowerC3 = 2131297195;
    public static final int resIdLowerC4 = 2131297465;
    public static final int resIdLowerC5 = 2131297642;
    public static final int resIdLowerC6 = 2131297855;
    public static final int resIdLowerD = 2131296323;
    public static final int resIdLowerD0 = 2131296468;
    public static final int resIdLowerD1 = 2131296666;
    public static final int resIdLowerD2 = 2131297009;
    public static final int resIdLowerD3 = 2131297196;
    public static final int resIdLowerD4 = 2131297466;
    public static final int resIdLowerD5 = 2131297643;
    public static final int resIdLowerD6 = 2131297856;
    public static final int resIdLowerE = 2131296351;
    public static final int resIdLowerE0 = 2131296469;
    public static final int resIdLowerE1 = 2131296687;
    public static final int resIdLowerE2 = 2131297010;
    public static final int resIdLowerE3 = 2131297197;
    public static final int resIdLowerE4 = 2131297473;
    public static final int resIdLowerE5 = 2131297644;
    public static final int resIdLowerE6 = 2131297857;
    public static final int resIdLowerF = 2131296356;
    public static final int resIdLowerF0 = 2131296470;
    public static final int resIdLowerF1 = 2131296690;
    public static final int resIdLowerF2 = 2131297011;
    public static final int resIdLowerF3 = 2131297198;
    public static final int resIdLowerF4 = 2131297474;
    public static final int resIdLowerF5 = 2131297645;
    public static final int resIdLowerF6 = 2131297858;
    public static final int resIdLowerG = 2131296365;
    public static final int resIdLowerG0 = 2131296471;
    public static final int resIdLowerG1 = 2131296691;
    public static final int resIdLowerG2 = 2131297013;
    public static final int resIdLowerG3 = 2131297200;
    public static final int resIdLowerG4 = 2131297475;
    public static final int resIdLowerG5 = 2131297646;
    public static final int resIdLowerG6 = 2131297859;
    public static final int resIdLowerH = 2131296368;
    public static final int resIdLowerH0 = 2131296481;
    public static final int resIdLowerH1 = 2131296695;
    public static final int resIdLowerH2 = 2131297018;
    public static final int resIdLowerH3 = 2131297201;
    public static final int resIdLowerH4 = 2131297476;
    public static final int resIdLowerH5 = 2131297647;
    public static final int resIdLowerH6 = 2131297860;
    public static final int resIdLowerI = 2131296369;
    public static final int resIdLowerI0 = 2131296482;
    public static final int resIdLowerI1 = 2131296702;
    public static final int resIdLowerI2 = 2131297019;
    public static final int resIdLowerI3 = 2131297202;
    public static final int resIdLowerI4 = 2131297477;
    public static final int resIdLowerI5 = 2131297648;
    public static final int resIdLowerI6 = 2131297874;
    public static final int resIdLowerJ = 2131296370;
    public static final int resIdLowerJ0 = 2131296483;
    public static final int resIdLowerJ1 = 2131296715;
    public static final int resIdLowerJ2 = 2131297033;
    public static final int resIdLowerJ3 = 2131297203;
    public static final int resIdLowerJ4 = 2131297478;
    public static final int resIdLowerJ5 = 2131297655;
    public static final int resIdLowerJ6 = 2131297875;
    public static final int resIdLowerK = 2131296374;
    public static final int resIdLowerK0 = 2131296485;
    public static final int resIdLowerK1 = 2131296731;
    public static final int resIdLowerK2 = 2131297034;
    public static final int resIdLowerK3 = 2131297204;
    public static final int resIdLowerK4 = 2131297479;
    public static final int resIdLowerK5 = 2131297669;
    public static final int resIdLowerK6 = 2131297876;
    public static final int resIdLowerL = 2131296377;
    public static final int resIdLowerL0 = 2131296486;
    public static final int resIdLowerL1 = 2131296735;
    public static final int resIdLowerL2 = 2131297035;
    public static final int resIdLowerL3 = 2131297207;
    public static final int resIdLowerL4 = 2131297480;
    public static final int resIdLowerL5 = 2131297684;
    public static final int resIdLowerL6 = 2131297877;
    public static final int resIdLowerM = 2131296380;
    public static final int resIdLowerM0 = 2131296487;
    public static final int resIdLowerM1 = 2131296754;
    public static final int resIdLowerM2 = 2131297045;
    public static final int resIdLowerM3 = 2131297235;
    public static final int resIdLowerM4 = 2131297481;
    public static final int resIdLowerM5 = 2131297686;
    public static final int resIdLowerM6 = 2131297879;
    public static final int resIdLowerN = 2131296381;
    public static final int resIdLowerN0 = 2131296488;
    public static final int resIdLowerN1 = 2131296756;
    public static final int resIdLowerN2 = 2131297046;
    public static final int resIdLowerN3 = 2131297239;
    public static final int resIdLowerN4 = 2131297482;
    public static final int resIdLowerN5 = 2131297687;
    public static final int resIdLowerN6 = 2131297883;
    public static final int resIdLowerO = 2131296382;
    public static final int resIdLowerO0 = 2131296489;
    public static final int resIdLowerO1 = 2131296758;
    public static final int resIdLowerO2 = 2131297047;
    public static final int resIdLowerO3 = 2131297241;
    public static final int resIdLowerO4 = 2131297487;
    public static final int resIdLowerO5 = 2131297688;
    public static final int resIdLowerO6 = 2131297891;
    public static final int resIdLowerP = 2131296383;
    public static final int resIdLowerP0 = 2131296500;
    public static final int resIdLowerP1 = 2131296759;
    public static final int resIdLowerP2 = 2131297048;
    public static final int resIdLowerP3 = 2131297244;
    public static final int resIdLowerP4 = 2131297490;
    public static final int resIdLowerP5 = 2131297689;
    public static final int resIdLowerP6 = 2131297892;
    public static final int resIdLowerQ = 2131296396;
    public static final int resIdLowerQ0 = 2131296501;
    public static final int resIdLowerQ1 = 2131296771;
    public static final int resIdLowerQ2 = 2131297049;
    public static final int resIdLowerQ3 = 2131297245;
    public static final int resIdLowerQ4 = 2131297491;
    public static final int resIdLowerQ5 = 2131297691;
    public static final int resIdLowerQ6 = 2131297898;

    public static final int resIdLowerR = 2131296398;
    public static final int resIdLowerR0 = 2131296505;
    public static final int resIdLowerR1 = 2131296772;
    public static final int resIdLowerR2 = 2131297051;
    public static final int resIdLowerR3 = 2131297258;
    public static final int resIdLowerR4 = 2131297493;
    public static final int resIdLowerR5 = 2131297694;
    public static final int resIdLowerR6 = 2131297899;

    public static final int resIdLowerS = 2131296399;
    public static final int resIdLowerS0 = 2131296508;
    public static final int resIdLowerS1 = 2131296776;
    public static final int resIdLowerS2 = 2131297053;
    public static final int resIdLowerS3 = 2131297284;
    public static final int resIdLowerS4 = 2131297494;
    public static final int resIdLowerS5 = 2131297695;
    public static final int resIdLowerS6 = 2131297915;

    public static final int resIdLowerT = 2131296400;
    public static final int resIdLowerT0 = 2131296509;
    public static final int resIdLowerT1 = 2131296777;
    public static final int resIdLowerT2 = 2131297055;
    public static final int resIdLowerT3 = 2131297296;
    public static final int resIdLowerT4 = 2131297497;
    public static final int resIdLowerT5 = 2131297696;
    public static final int resIdLowerT6 = 2131297917;

    public static final int resIdLowerU = 2131296403;
    public static final int resIdLowerU0 = 2131296510;
    public static final int resIdLowerU1 = 2131296788;
    public static final int resIdLowerU2 = 2131297058;
    public static final int resIdLowerU3 = 2131297297;
    public static final int resIdLowerU4 = 2131297509;
    public static final int resIdLowerU5 = 2131297701;
    public static final int resIdLowerU6 = 2131297919;

    public static final int resIdLowerV = 2131296404;
    public static final int resIdLowerV0 = 2131296516;
    public static final int resIdLowerV1 = 2131296793;
    public static final int resIdLowerV2 = 2131297071;
    public static final int resIdLowerV3 = 2131297304;
    public static final int resIdLowerV4 = 2131297511;
    public static final int resIdLowerV5 = 2131297702;
    /**
     * At 2131297920 this is the largest value in the class. That leaves 2147483647 - 2131297920 =
     * 16185727 below Integer.MAX_VALUE. Adding any larger offset in int arithmetic overflows and
     * wraps to a negative number.
     */
    public static final int resIdLowerV6 = 2131297920;

    /**
     * From w through z the lowercase groups stop at suffix 5, so a reference to resIdLowerW6,
     * resIdLowerX6, resIdLowerY6 or resIdLowerZ6 does not compile.
     */
    public static final int resIdLowerW = 2131296406;
    public static final int resIdLowerW0 = 2131296517;
    public static final int resIdLowerW1 = 2131296798;
    public static final int resIdLowerW2 = 2131297073;
    public static final int resIdLowerW3 = 2131297305;
    public static final int resIdLowerW4 = 2131297512;
    public static final int resIdLowerW5 = 2131297703;

    public static final int resIdLowerX = 2131296407;
    public static final int resIdLowerX0 = 2131296520;
    public static final int resIdLowerX1 = 2131296806;
    public static final int resIdLowerX2 = 2131297075;
    public static final int resIdLowerX3 = 2131297313;
    public static final int resIdLowerX4 = 2131297534;
    public static final int resIdLowerX5 = 2131297710;

    public static final int resIdLowerY = 2131296408;
    public static final int resIdLowerY0 = 2131296530;
    public static final int resIdLowerY1 = 2131296811;
    public static final int resIdLowerY2 = 2131297076;
    public static final int resIdLowerY3 = 2131297314;
    public static final int resIdLowerY4 = 2131297542;
    public static final int resIdLowerY5 = 2131297716;

    public static final int resIdLowerZ = 2131296409;
    public static final int resIdLowerZ0 = 2131296535;
    public static final int resIdLowerZ1 = 2131296816;
    public static final int resIdLowerZ2 = 2131297083;
    public static final int resIdLowerZ3 = 2131297334;
    public static final int resIdLowerZ4 = 2131297544;
    public static final int resIdLowerZ5 = 2131297725;
}
