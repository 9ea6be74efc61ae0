/*
 * Gives the UI library one class of named int constants for view ids, view tag keys, strings,
 * colors, dimensions, drawables, layouts and arrays, so screens can refer to resources through
 * ResourceIds rather than R. The first block holds numbers written directly as literals, in
 * lettered groups. The rest copies values out of the imported R class, some in a flat list at the
 * top level and the rest in nested classes named after R's resource kinds. There is no state and
 * no call order: every field is a public static final int that is read directly. Several names
 * hold the same R value and act as aliases of one another.
 */
package com.alibaba.alimei.ui.library;

import com.alibaba.cloudmail.R;

/**
 * Resource ids used by the UI library.
 */
public final class ResourceIds {

    /**
     * Each capital letter has an unsuffixed field and suffixes 0 to 5, seven fields per letter.
     * These are int literals, so each is a compile-time constant that Java copies into every class
     * compiled against it; after a value here is edited, callers built earlier keep the old number
     * until they are recompiled too. None of them is read from R, so rebuilding R leaves them as
     * they are.
     */
    public static final int resIdA = 2131296411;
    /**
     * Within a letter the numbers rise with the suffix: in group A, 2131296411 is followed by
     * 2131296536, 2131296817 and so on up to 2131297744. The steps are uneven (125, then 281), so
     * no suffix can be worked out from its neighbour by a fixed offset.
     */
    public static final int resIdA0 = 2131296536;
    public static final int resIdA1 = 2131296817;
    public static final int resIdA2 = 2131297084;
    public static final int resIdA3 = 2131297357;
    public static final int resIdA4 = 2131297554;
    public static final int resIdA5 = 2131297744;

    /**
     * Group B has the same shape as group A. Its base, 2131296412, is one more than resIdA, but
     * that step of one does not hold for the suffixes: resIdA0 is 2131296536 and resIdB0 is
     * 2131296538, two apart.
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

    /**
     * The run of bases breaks here: resIdC is 2131296413 and resIdD is 2131296422, nine apart, not
     * one. So a field must be named directly and never computed by adding a letter offset to
     * another field; resIdC + 1 gives 2131296414, which no field in this block holds.
     */
    public static final int resIdD = 2131296422;
    public static final int resIdD0 = 2131296546;
    public static final int resIdD1 = 2131296840;
    public static final int resIdD2 = 2131297123;
    public static final int resIdD3 = 2131297374;
    public static final int resIdD4 = 2131297561;
    public static final int resIdD5 = 2131297758;

    /**
     * E's base, 2131296424, is two above D's, another uneven step. The suffix fields of E fall
     * between those of D and F in the same way, for example resIdD2 at 2131297123, resIdE2 at
     * 2131297128 and resIdF2 at 2131297129.
     */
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

    /**
     * G's base, 2131296429, is four above F's 2131296425, while H, I, J and K then follow at steps
     * of one (2131296430 to 2131296433). Equal steps between some letters are not a rule the block
     * keeps.
     */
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

    /**
     * In group J the suffix values move ahead of their neighbours by uneven amounts: resIdJ2 is
     * 2131297146, eight above resIdI2, and resIdJ3 is 2131297431, twenty-two above resIdI3. Each
     * field's own literal is the only source for its value.
     */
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

    /**
     * N's suffix 0, 2131296573, is eleven above M's 2131296562, and O's suffix 0 jumps a further
     * seventeen to 2131296590; the gaps between letters at the same suffix change from group to
     * group.
     */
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
     * P follows O with no blank line between them but is a separate group with its own base,
     * 2131296441, one above resIdO. The blank lines in this block are layout only and mark
     * nothing.
     */
    public static final int resIdP = 2131296441;
    public static final int resIdP0 = 2131296595;
    public static final int resIdP1 = 2131296879;
    public static final int resIdP2 = 2131297158;
    public static final int resIdP3 = 2131297443;
    public static final int resIdP4 = 2131297586;
    public static final int resIdP5 = 2131297795;

    /**
     * In Q the step from the base to suffix 0 is 2131296442 to 2131296610, a gap of 168, against
     * 154 in group P (2131296441 to 2131296595).
     */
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

    /**
     * V's suffix 1, 2131296991, is 87 above U's suffix 1, 2131296904, while W's suffix 1 is only
     * five higher again at 2131296996.
     */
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
     * Y follows X with no blank line, as P followed O; Y is still its own group of seven fields
     * from resIdY to resIdY5.
     */
    public static final int resIdY = 2131296454;
    public static final int resIdY0 = 2131296660;
    public static final int resIdY1 = 2131296998;
    public static final int resIdY2 = 2131297185;
    public static final int resIdY3 = 2131297454;
    public static final int resIdY4 = 2131297637;
    public static final int resIdY5 = 2131297836;

    /**
     * Z closes the capital groups. resIdZ5, 2131297841, is the largest value among them, and the
     * lowercase groups that follow start below every capital value, at 2131296310.
     */
    public static final int resIdZ = 2131296464;
    public static final int resIdZ0 = 2131296661;
    public static final int resIdZ1 = 2131297001;
    public static final int resIdZ2 = 2131297186;
    public static final int resIdZ3 = 2131297458;
    public static final int resIdZ4 = 2131297639;
    public static final int resIdZ5 = 2131297841;

    /**
     * Lowercase groups use the prefix resIdLower and, for letters a to v, carry suffixes 0 to 6,
     * eight fields per letter. ResourceIdHolder also declares a resIdLowerA, set to 2131361809
     * instead of this class's 2131296310, so the two are different constants with the same simple
     * name; where both classes are statically imported, an unqualified resIdLowerA no longer
     * resolves and must be written with its class name.
     */
    public static final int resIdLowerA = 2131296310;
    public static final int resIdLowerA0 = 2131296465;
    public static final int resIdLowerA1 = 2131296663;
    public static final int resIdLowerA2 = 2131297003;
    public static final int resIdLowerA3 = 2131297189;
    public static final int resIdLowerA4 = 2131297459;
    public static final int resIdLowerA5 = 2131297640;
    /**
     * resIdLowerA6, 2131297853, is the smallest of the suffix 6 values, and it is still above
     * every capital-group value, the largest of which is resIdZ5 at 2131297841.
     */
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
    /**
     * D's lowercase base, 2131296323, is ten above C's 2131296313, and E's, 2131296351, is
     * twenty-eight above D's. As with the capital groups, the gaps between bases vary, so each
     * value has to be read from its own field.
     */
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
    /**
     * In suffix 6 the values rise by one from a to h, 2131297853 up to 2131297860, and then
     * resIdLowerI6 jumps to 2131297874.
     */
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
    /**
     * Q's lowercase base, 2131296396, is thirteen above P's 2131296383, one of the wider steps
     * among the lowercase bases.
     */
    public static final int resIdLowerQ = 2131296396;
    public static final int resIdLowerQ0 = 2131296501;
    public static final int resIdLowerQ1 = 2131296771;
    public static final int resIdLowerQ2 = 2131297049;
    public static final int resIdLowerQ3 = 2131297245;
    public static final int resIdLowerQ4 = 2131297491;
    public static final int resIdLowerQ5 = 2131297691;
    public static final int resIdLowerQ6 = 2131297898;

    /**
     * Blank lines separate the groups again from r onward. Spacing carries no meaning, and suffix
     * 6 still appears for r through v.
     */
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
    /**
     * resIdLowerS6 is 2131297915, sixteen above resIdLowerR6 at 2131297899, while most other steps
     * at suffix 6 here are a few units.
     */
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
    public static final int resIdLowerV6 = 2131297920;

    /**
     * From w on the lowercase groups stop at suffix 5, seven fields each, so names such as
     * resIdLowerW6 or resIdLowerZ6 are not declared. Code that builds field names, for example
     * through reflection, must not expect a sixth suffix for w, x, y or z.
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

    /**
     * resIdLowerZ is 2131296409, two below resIdA at 2131296411. The lowercase bases rise from a
     * to z and all stay below the capital bases, even though they are declared after them.
     */
    public static final int resIdLowerZ = 2131296409;
    public static final int resIdLowerZ0 = 2131296535;
    public static final int resIdLowerZ1 = 2131296816;
    public static final int resIdLowerZ2 = 2131297083;
    public static final int resIdLowerZ3 = 2131297334;
    public static final int resIdLowerZ4 = 2131297544;
    /**
     * resIdLowerZ5, 2131297725, ends the literal block; every field after it takes its value from
     * R instead of from a number written in this file.
     */
    public static final int resIdLowerZ5 = 2131297725;

    // Resources named by the screens that read them.
    public static final int mailNameView = R.id.mailNameView;
    /**
     * Each field from here on copies a value out of R, so it follows whatever R holds when this
     * class is compiled, and naming an entry R does not have stops compilation. If R's fields are
     * constants, these become constants too and can serve as switch case labels; if they are not,
     * they are set when ResourceIds is first initialized and cannot be used that way.
     */
    public static final int accountName = R.id.accountName;
    public static final int defaultLanguageItem = R.id.defaultLanguageItem;
    public static final int dragHandle = R.id.dragHandle;
    // the swiped content of a mail row: AbsMailItemView gives it the id content_container
    public static final int itemContent = R.id.content_container;
    /**
     * itemContentId holds exactly the value of itemContent, and swipeContent and content_container
     * hold it as well, so four names reach one view id. A lookup by any of them finds the same
     * view. If two of these names are used as case labels in one switch and the values are
     * constants, the compiler rejects the switch for a duplicate label.
     */
    public static final int itemContentId = R.id.content_container;
    public static final int itemIcon = R.id.itemIcon;
    public static final int itemSelected = R.id.itemSelected;
    // the mail of a row: AbsMailItemView.bind tags its row with it under mail_snippet_tag
    public static final int mailModelTag = R.id.mail_snippet_tag;
    /**
     * mailSnippetTag and mail_snippet_tag hold the same id as mailModelTag. Used as keys to
     * View.setTag(int, Object), all three address one slot: a value stored under one name is what
     * getTag returns under the others, and storing under any of them replaces it.
     */
    public static final int mailSnippetTag = R.id.mail_snippet_tag;
    public static final int neverAskIcon = R.id.neverAskIcon;
    public static final int neverAskLayout = R.id.neverAskLayout;
    public static final int positionTag = R.id.positionTag;
    public static final int recyclerView = R.id.recyclerView;
    public static final int smimeStatusContainer = R.id.smimeStatusContainer;
    public static final int smimeStatusDesc = R.id.smimeStatusDesc;
    public static final int smimeStatusTitle = R.id.smimeStatusTitle;
    // the swipe's views are the ones AbsMailItemView gives its row (delete_*, content_container)
    public static final int swipeActionIcon = R.id.delete_icon;
    public static final int swipeActionLayout = R.id.delete_icon_container;
    public static final int swipeActionText = R.id.delete_text;
    public static final int swipeBackground = R.id.delete_container;
    public static final int swipeContent = R.id.content_container;
    public static final int swipeDirection = R.id.swipeDirection;
    public static final int thirdLoginContent = R.id.thirdLoginContent;
    public static final int thirdLoginRetry = R.id.thirdLoginRetry;
    public static final int translateArrow = R.id.translateArrow;
    public static final int translateContainer = R.id.translateContainer;
    public static final int translateHintSwitch = R.id.translateHintSwitch;
    public static final int translateIcon = R.id.translateIcon;
    public static final int translateLanguage = R.id.translateLanguage;
    /**
     * BACK and the capitalised names after it up to VC_MODIFY_PASSWORD_REASON are R.string values
     * set among view ids, except LOGIN_MODE_SWITCH, which is an R.id. Both kinds are plain ints,
     * so the compiler cannot stop BACK from reaching findViewById or a view id from reaching
     * getString. A wrong pairing fails only at runtime, for example as a findViewById result of
     * null.
     */
    public static final int BACK = R.string.BACK;
    public static final int DIALOG_MSG_LOGOUTTING_ACCOUNT = R.string.DIALOG_MSG_LOGOUTTING_ACCOUNT;
    public static final int DIALOG_TITLE_LOGOUTTING_ACCOUNT = R.string.DIALOG_TITLE_LOGOUTTING_ACCOUNT;
    /**
     * LOGIN_MODE_SWITCH is the one view id in this run of string names; it identifies a view and
     * holds no text.
     */
    public static final int LOGIN_MODE_SWITCH = R.id.LOGIN_MODE_SWITCH;
    public static final int MOBILE_NOTIFY_TIP = R.string.MOBILE_NOTIFY_TIP;
    public static final int SDK_UI_NETWORK_ERROR = R.string.SDK_UI_NETWORK_ERROR;
    public static final int TOAST_CONFIRM_PASSWORD_WRONG = R.string.TOAST_CONFIRM_PASSWORD_WRONG;
    public static final int TOAST_OLD_PASSWORD_WRONG = R.string.TOAST_OLD_PASSWORD_WRONG;
    public static final int TOAST_PASSWORD_INSECURITYLEVEL = R.string.TOAST_PASSWORD_INSECURITYLEVEL;
    public static final int TOAST_PASSWORD_MODIFY_FAIL = R.string.TOAST_PASSWORD_MODIFY_FAIL;
    public static final int TOAST_PASSWORD_MODIFY_SUCCESS = R.string.TOAST_PASSWORD_MODIFY_SUCCESS;
    public static final int TOAST_VERIFY_IMAGE_LOAD_FAIL = R.string.TOAST_VERIFY_IMAGE_LOAD_FAIL;
    public static final int TOAST_VERIFY_OLD_PASSWORD_TITLE = R.string.TOAST_VERIFY_OLD_PASSWORD_TITLE;
    public static final int TOAST_VERIFY_OLD_PASSWORD_WARNING = R.string.TOAST_VERIFY_OLD_PASSWORD_WARNING;
    public static final int TOAST_VERIFY_PASSWORD_FAIL = R.string.TOAST_VERIFY_PASSWORD_FAIL;
    public static final int VC_MODIFY_PASSWORD_LOCKED_PHONE_REASON = R.string.VC_MODIFY_PASSWORD_LOCKED_PHONE_REASON;
    public static final int VC_MODIFY_PASSWORD_PHONE_REASON = R.string.VC_MODIFY_PASSWORD_PHONE_REASON;
    public static final int VC_MODIFY_PASSWORD_REASON = R.string.VC_MODIFY_PASSWORD_REASON;
    /**
     * WEB_VIEW shares the capitalised style of the string names above but is an R.id, so it
     * identifies a view. webView further down reads a different R.id entry, so the two names are
     * not interchangeable.
     */
    public static final int WEB_VIEW = R.id.WEB_VIEW;
    public static final int accountInput = R.id.accountInput;
    public static final int actionBarLeft = R.id.actionBarLeft;
    public static final int actionBarLeftButton = R.id.actionBarLeftButton;
    public static final int action_bar = R.id.action_bar;
    public static final int addBccItem = R.id.addBccItem;
    public static final int addCcItem = R.id.addCcItem;
    public static final int addReplyToItem = R.id.addReplyToItem;
    public static final int addToItem = R.id.addToItem;
    public static final int addresses_container = R.id.addresses_container;
    public static final int agree_checkbox = R.id.agree_checkbox;
    public static final int attach_list = R.id.attach_list;
    /**
     * attachmentArea is bound to R.id.attach_list, the same value attach_list holds, so the two
     * names are aliases for one view id and must change together.
     */
    public static final int attachmentArea = R.id.attach_list;
    public static final int attachmentDate = R.id.attachmentDate;
    public static final int attachmentIcon = R.id.attachmentIcon;
    public static final int attachmentRow = R.id.attachmentRow;
    public static final int attachmentSubject = R.id.attachmentSubject;
    public static final int attachment_bar = R.id.attachment_bar;
    public static final int attachment_container = R.id.attachment_container;
    public static final int attachment_container2 = R.id.attachment_container2;
    public static final int attachment_count_text = R.id.attachment_count_text;
    public static final int attachment_count_view = R.id.attachment_count_view;
    public static final int attachment_entry_view = R.id.attachment_entry_view;
    public static final int attachment_footer_view = R.id.attachment_footer_view;
    public static final int attachment_icon = R.id.attachment_icon;
    public static final int attachment_layout = R.id.attachment_layout;
    public static final int attachment_panel = R.id.attachment_panel;
    public static final int attachment_stub = R.id.attachment_stub;
    public static final int attachment_summary_text = R.id.attachment_summary_text;
    /**
     * avatar, avatarView, avatar_container and avatar_view read four separate R.id entries. Unlike
     * the alias pairs in this class, their similar names do not mean equal values, so the one to
     * use is chosen by the exact R name.
     */
    public static final int avatar = R.id.avatar;
    public static final int avatarView = R.id.avatarView;
    public static final int avatar_container = R.id.avatar_container;
    public static final int avatar_view = R.id.avatar_view;
    public static final int backButton = R.id.backButton;
    /**
     * back_button and backButton above read two different R.id entries whose names differ only in
     * style; using the wrong one finds a different view or none.
     */
    public static final int back_button = R.id.back_button;
    public static final int bcc_bar = R.id.bcc_bar;
    public static final int bcc_row = R.id.bcc_row;
    public static final int body_container = R.id.body_container;
    public static final int bottomLeftContainer = R.id.bottomLeftContainer;
    public static final int bottomRightContainer = R.id.bottomRightContainer;
    public static final int bottom_bar = R.id.bottom_bar;
    public static final int bottom_container = R.id.bottom_container;
    public static final int bottom_layout = R.id.bottom_layout;
    public static final int calendarIndicator = R.id.calendarIndicator;
    public static final int calendarLocation = R.id.calendarLocation;
    public static final int calendarPanel = R.id.calendarPanel;
    public static final int calendarTime = R.id.calendarTime;
    public static final int calendar_icon = R.id.calendar_icon;
    public static final int cancel = R.id.cancel;
    /**
     * cc_bar shares no value with cc_row or cc_view; it equals R.id.participants, so a lookup by
     * cc_bar finds whatever view carries the participants id.
     */
    public static final int cc_bar = R.id.participants; // the recipients row: MailBaseDetailFragment.onClick opens the participants for it
    public static final int cc_row = R.id.cc_row;
    public static final int cc_view = R.id.cc_view;
    public static final int checkCodeImage = R.id.checkCodeImage;
    public static final int checkCodeInput = R.id.checkCodeInput;
    public static final int checkImapButton = R.id.checkImapButton;
    public static final int check_icon = R.id.check_icon;
    public static final int clearButton = R.id.clearButton;
    public static final int clearSearchHistoryButton = R.id.clearSearchHistoryButton;
    public static final int clearView = R.id.clearView;
    public static final int closeButton = R.id.closeButton;
    public static final int codeInput = R.id.codeInput;
    public static final int collapsed_view = R.id.collapsed_view;
    public static final int commonPharseEdit = R.id.commonPharseEdit;
    public static final int compose = R.id.compose;
    public static final int composeButton = R.id.composeButton;
    public static final int configButton = R.id.configButton;
    public static final int confirm_btn = R.id.confirm_btn;
    public static final int contacts_container = R.id.contacts_container;
    public static final int contentContainer = R.id.contentContainer;
    public static final int contentGroup = R.id.contentGroup;
    public static final int content_bar = R.id.content_bar;
    /**
     * content_container is the fourth name for this id, beside itemContent, itemContentId and
     * swipeContent. All four must keep reading the same R entry, or lookups written with different
     * names stop finding the same view.
     */
    public static final int content_container = R.id.content_container;
    public static final int content_panel = R.id.content_panel;
    public static final int content_view = R.id.content_view;
    public static final int conversationCount = R.id.conversationCount;
    public static final int conversation_count = R.id.conversation_count;
    public static final int count_text = R.id.count_text;
    public static final int countryCode = R.id.countryCode;
    public static final int countrySelector = R.id.countrySelector;
    public static final int date_view = R.id.date_view;
    /**
     * delete_container and the three delete_ fields after it pair with the swipe fields above:
     * delete_container with swipeBackground, delete_icon_container with swipeActionLayout,
     * delete_icon with swipeActionIcon and delete_text with swipeActionText.
     */
    public static final int delete_container = R.id.delete_container;
    public static final int delete_icon = R.id.delete_icon;
    public static final int delete_icon_container = R.id.delete_icon_container;
    public static final int delete_text = R.id.delete_text;
    public static final int detailFragmentContainer = R.id.detailFragmentContainer;
    public static final int detail_stub = R.id.detail_stub;
    public static final int districtCode = R.id.districtCode;
    public static final int districtCodeList = R.id.districtCodeList;
    public static final int districtName = R.id.districtName;
    public static final int draft_indicator = R.id.draft_indicator;
    public static final int draft_text = R.id.draft_text;
    public static final int drawerLayout = R.id.drawerLayout;
    public static final int embedded_date = R.id.embedded_date;
    public static final int embedded_subtitle = R.id.embedded_subtitle;
    public static final int embedded_title_bar = R.id.embedded_title_bar;
    public static final int emergencySendToggle = R.id.emergencySendToggle;
    public static final int encryptIndicator = R.id.encryptIndicator;
    public static final int encrypt_action_view = R.id.encrypt_action_view;
    public static final int encrypt_icon = R.id.encrypt_icon;
    public static final int encrypt_tip_view = R.id.encrypt_tip_view;
    public static final int end2EndEncryptView = R.id.end2EndEncryptView;
    public static final int errorTip = R.id.errorTip;
    public static final int eventAccept = R.id.eventAccept;
    public static final int eventAcceptText = R.id.eventAcceptText;
    public static final int eventAttendeeLayout = R.id.eventAttendeeLayout;
    public static final int eventCanceled = R.id.eventCanceled;
    public static final int eventDecline = R.id.eventDecline;
    public static final int eventDeclineText = R.id.eventDeclineText;
    public static final int eventLocation = R.id.eventLocation;
    public static final int eventOrganizer = R.id.eventOrganizer;
    public static final int eventOrganizerLayout = R.id.eventOrganizerLayout;
    public static final int eventTentative = R.id.eventTentative;
    public static final int eventTentativeText = R.id.eventTentativeText;
    public static final int eventTime = R.id.eventTime;
    public static final int expanded_view = R.id.expanded_view;
    public static final int external_warning_view = R.id.external_warning_view;
    public static final int extra_view = R.id.extra_view;
    public static final int filterBar = R.id.filterBar;
    public static final int filterButton = R.id.filterButton;
    public static final int filterSubtitle = R.id.filterSubtitle;
    public static final int filterTitle = R.id.filterTitle;
    public static final int first_tab = R.id.first_tab;
    public static final int flag_label = R.id.flag_label;
    public static final int folderBadgeView = R.id.folderBadgeView;
    public static final int folderDetailView = R.id.folderDetailView;
    public static final int folderNameView = R.id.folderNameView;
    public static final int folderTypeView = R.id.folderTypeView;
    public static final int footerActionLayout = R.id.footerActionLayout;
    public static final int footer_container = R.id.footer_container;
    public static final int fragmentContainer = R.id.fragmentContainer;
    public static final int fragment_mail_display_top_view = R.id.fragment_mail_display_top_view;
    public static final int fragment_mail_list_recyclerview = R.id.fragment_mail_list_recyclerview;
    public static final int fragment_mail_title_textview = R.id.fragment_mail_title_textview;
    public static final int frame_view = R.id.frame_view;
    public static final int from_name_view = R.id.from_name_view;
    public static final int from_view = R.id.from_view;
    public static final int header = R.id.header;
    public static final int headerExtra = R.id.headerExtra;
    public static final int header_container = R.id.header_container;
    public static final int header_divider = R.id.header_divider;
    public static final int header_text = R.id.header_text;
    public static final int header_view = R.id.header_view;
    public static final int hint_text_view = R.id.hint_text_view;
    public static final int homeFragmentContainer = R.id.homeFragmentContainer;
    public static final int id_action_bar_left = R.id.id_action_bar_left;
    public static final int id_action_bar_right_1 = R.id.id_action_bar_right_1;
    public static final int id_divider = R.id.id_divider;
    public static final int id_name = R.id.id_name;
    public static final int id_right_arrow = R.id.id_right_arrow;
    public static final int id_summary = R.id.id_summary;
    public static final int id_tag_icon = R.id.id_tag_icon;
    public static final int imapCheckButton = R.id.imapCheckButton;
    public static final int imapEmailEdit = R.id.imapEmailEdit;
    public static final int imapPasswordEdit = R.id.imapPasswordEdit;
    public static final int imapPortEdit = R.id.imapPortEdit;
    public static final int imapServerEdit = R.id.imapServerEdit;
    public static final int imapSslToggle = R.id.imapSslToggle;
    public static final int incomingPortEdit = R.id.incomingPortEdit;
    public static final int incomingServerEdit = R.id.incomingServerEdit;
    public static final int incomingSslToggle = R.id.incomingSslToggle;
    public static final int itemAccessory = R.id.itemAccessory;
    public static final int itemAddress = R.id.itemAddress;
    public static final int itemName = R.id.itemName;
    public static final int itemText = R.id.itemText;
    public static final int itemTitle = R.id.itemTitle;
    public static final int itemViewTypeTag = R.id.itemViewTypeTag;
    public static final int leftActionContainer = R.id.leftActionContainer;
    public static final int leftButton = R.id.leftButton;
    public static final int listContainer = R.id.listContainer;
    public static final int listView = R.id.listView;
    /**
     * list_view and listView just above read two R.id entries that differ only in style, and the
     * nested id class adds a third, listview; none of them is an alias of another.
     */
    public static final int list_view = R.id.list_view;
    public static final int loadingLayout = R.id.loadingLayout;
    public static final int loadingTextView = R.id.loadingTextView;
    public static final int loadingView = R.id.loadingView;
    public static final int loadingWheel = R.id.loadingWheel;
    public static final int loading_view = R.id.loading_view;
    public static final int loginButton = R.id.loginButton;
    public static final int loginUserNameEdit = R.id.loginUserNameEdit;
    public static final int mailDate = R.id.mailDate;
    public static final int mailEdit = R.id.mailEdit;
    public static final int mailFlag = R.id.mailFlag;
    public static final int mailListContainer = R.id.mailListContainer;
    public static final int mailPreview = R.id.mailPreview;
    /**
     * mailRecyclerView, recyclerView and fragment_mail_list_recyclerview each read their own R.id
     * entry, so a view found by one name is not found by the others.
     */
    public static final int mailRecyclerView = R.id.mailRecyclerView;
    public static final int mailSender = R.id.mailSender;
    public static final int mailSnippet = R.id.mailSnippet;
    public static final int mailState = R.id.mailState;
    public static final int mailSubject = R.id.mailSubject;
    public static final int unreadIndicator = R.id.unreadIndicator;
    public static final int senderName = R.id.senderName;
    public static final int senderAvatar = R.id.senderAvatar;
    public static final int mailTime = R.id.mailTime;
    public static final int mailItemContainer = R.id.mailItemContainer;
    public static final int moreContainer = R.id.moreContainer;
    public static final int mailTags = R.id.mailTags;
    public static final int mail_header_view = R.id.mail_header_view;
    /**
     * mail_snippet_tag completes the trio with mailModelTag and mailSnippetTag; all three read
     * R.id.mail_snippet_tag.
     */
    public static final int mail_snippet_tag = R.id.mail_snippet_tag;
    public static final int mailboxListView = R.id.mailboxListView;
    public static final int main_navigation_activity_toolbar = R.id.main_navigation_activity_toolbar;
    public static final int markedTag11Indicator = R.id.markedTag11Indicator;
    public static final int messageListContainer = R.id.messageListContainer;
    /**
     * more equals R.id.more, and toolbar_view further down is set to the same R.id.more. A switch
     * over constant ids cannot list both names as cases.
     */
    public static final int more = R.id.more;
    public static final int more_action_cancel = R.id.more_action_cancel;
    public static final int more_action_icons = R.id.more_action_icons;
    public static final int more_action_list = R.id.more_action_list;
    public static final int more_action_logo = R.id.more_action_logo;
    public static final int more_action_sender = R.id.more_action_sender;
    public static final int more_action_subject = R.id.more_action_subject;
    public static final int noteEntryId = R.id.noteEntryId;
    public static final int participantList = R.id.participantList;
    public static final int participant_address = R.id.participant_address;
    public static final int participant_avatar = R.id.participant_avatar;
    public static final int participant_badge = R.id.participant_badge;
    public static final int participant_divider = R.id.participant_divider;
    public static final int participant_header_label = R.id.participant_header_label;
    public static final int participant_name = R.id.participant_name;
    public static final int participant_status = R.id.participant_status;
    public static final int passwordEdit = R.id.passwordEdit;
    public static final int passwordToggle = R.id.passwordToggle;
    public static final int phoneInput = R.id.phoneInput;
    public static final int previewContainer = R.id.previewContainer;
    public static final int preview_view = R.id.preview_view;
    public static final int primary_action_text = R.id.primary_action_text;
    /**
     * primary_action_view equals R.id.quick_reply, which none of the quickReply fields below read.
     * Each of those has its own R.id entry, so primary_action_view is not interchangeable with,
     * for example, quickReplyContent.
     */
    public static final int primary_action_view = R.id.quick_reply; // the reply box: MailBaseDetailFragment.onClick opens the quick reply for it
    public static final int priorityIndicator = R.id.priorityIndicator;
    public static final int privacy_layout = R.id.privacy_layout;
    public static final int privacy_link = R.id.privacy_link;
    public static final int progressBar = R.id.progressBar;
    public static final int progressWheel = R.id.progressWheel;
    public static final int quickReplyContent = R.id.quickReplyContent;
    public static final int quickReplyCounter = R.id.quickReplyCounter;
    public static final int quickReplyExpand = R.id.quickReplyExpand;
    public static final int quickReplyKeyboard = R.id.quickReplyKeyboard;
    public static final int quickReplyMore = R.id.quickReplyMore;
    public static final int quickReplyPhraseList = R.id.quickReplyPhraseList;
    public static final int quickReplyRecipient = R.id.quickReplyRecipient;
    public static final int quickReplySend = R.id.quickReplySend;
    public static final int quickReplySender = R.id.quickReplySender;
    public static final int quickReplySenderSwitch = R.id.quickReplySenderSwitch;
    public static final int quickReplySenderText = R.id.quickReplySenderText;
    public static final int quickReplyTitle = R.id.quickReplyTitle;
    public static final int quoteContentItem = R.id.quoteContentItem;
    public static final int replied_icon = R.id.replied_icon;
    public static final int retryView = R.id.retryView;
    public static final int revokeFailListView = R.id.revokeFailListView;
    public static final int revokeLayout = R.id.revokeLayout;
    public static final int revokeStatus = R.id.revokeStatus;
    public static final int revoke_avatar = R.id.revoke_avatar;
    public static final int revoke_email = R.id.revoke_email;
    public static final int revoke_error = R.id.revoke_error;
    public static final int revoke_header_text = R.id.revoke_header_text;
    public static final int revoke_name = R.id.revoke_name;
    public static final int rightActionContainer = R.id.rightActionContainer;
    public static final int scan = R.id.scan;
    public static final int searchEmptyHint = R.id.searchEmptyHint;
    public static final int searchHistoryContainer = R.id.searchHistoryContainer;
    public static final int searchHistoryFlowLayout = R.id.searchHistoryFlowLayout;
    public static final int searchResultContainer = R.id.searchResultContainer;
    public static final int searchResultListView = R.id.searchResultListView;
    public static final int searchResultTitle = R.id.searchResultTitle;
    public static final int second_tab = R.id.second_tab;
    public static final int secret_entry = R.id.secret_entry;
    public static final int sectionTitle = R.id.sectionTitle;
    public static final int selectAll = R.id.selectAll;
    public static final int selectedCount = R.id.selectedCount;
    public static final int selected_tag_cnt = R.id.selected_tag_cnt;
    public static final int sendCodeButton = R.id.sendCodeButton;
    public static final int sendTimeItem = R.id.sendTimeItem;
    public static final int send_time_view = R.id.send_time_view;
    public static final int sender_name = R.id.sender_name;
    public static final int sent_view = R.id.sent_view;
    public static final int separatedSendToggle = R.id.separatedSendToggle;
    public static final int serverList = R.id.serverList;
    public static final int session_container = R.id.session_container;
    public static final int sign_status_desc = R.id.sign_status_desc;
    public static final int sign_status_title = R.id.sign_status_title;
    // the main screen's drawer menu (MainActivity's menuContainer, alm_activity_home), which the mail list fills
    public static final int slideMenuContainer = R.id.menu;
    public static final int smimeEncryptLayout = R.id.smimeEncryptLayout;
    public static final int smimeEncryptToggle = R.id.smimeEncryptToggle;
    public static final int smimeSignatureLayout = R.id.smimeSignatureLayout;
    public static final int smimeSignatureToggle = R.id.smimeSignatureToggle;
    public static final int smtpEmailEdit = R.id.smtpEmailEdit;
    public static final int smtpPasswordEdit = R.id.smtpPasswordEdit;
    public static final int smtpPortEdit = R.id.smtpPortEdit;
    public static final int smtpServerEdit = R.id.smtpServerEdit;
    public static final int smtpSslToggle = R.id.smtpSslToggle;
    public static final int starIcon = R.id.starIcon;
    public static final int statusIcon = R.id.statusIcon;
    public static final int statusLayout = R.id.statusLayout;
    public static final int statusText = R.id.statusText;
    public static final int stubInflatedId = R.id.stubInflatedId;
    public static final int stubTextView = R.id.stubTextView;
    public static final int subTitleContainer = R.id.subTitleContainer;
    public static final int subject = R.id.subject;
    public static final int subject_row = R.id.subject_row;
    public static final int subject_view = R.id.subject_view;
    public static final int submitButton = R.id.submitButton;
    public static final int summary_content = R.id.summary_content;
    public static final int summary_icon = R.id.summary_icon;
    public static final int summary_title = R.id.summary_title;
    public static final int tag_list_view = R.id.tag_list_view;
    public static final int tag_view = R.id.tag_view;
    public static final int third_tab = R.id.third_tab;
    public static final int time = R.id.time;
    public static final int timedSendToggle = R.id.timedSendToggle;
    public static final int title = R.id.title;
    public static final int titleBarContainer = R.id.titleBarContainer;
    public static final int titleView = R.id.titleView;
    public static final int title_bar_web_view = R.id.title_bar_web_view;
    public static final int title_row = R.id.title_row;
    public static final int toggle_button = R.id.toggle_button;
    public static final int toggle_text_view = R.id.toggle_text_view;
    public static final int toolbar = R.id.toolbar;
    /**
     * toolbar_view reads no R entry named toolbar. It equals more, while toolbar above is a
     * different id, R.id.toolbar.
     */
    public static final int toolbar_view = R.id.more; // the toolbar's more button: MailBaseDetailFragment.onClick opens the more actions for it
    public static final int topView = R.id.topView;
    public static final int top_padding_view = R.id.top_padding_view;
    public static final int translate_tool = R.id.translate_tool;
    public static final int unreadCount = R.id.unreadCount;
    public static final int unreadDot = R.id.unreadDot;
    public static final int unread_indicator = R.id.unread_indicator;
    public static final int urgent_icon = R.id.urgent_icon;
    public static final int verifyCodeEdit = R.id.verifyCodeEdit;
    public static final int verifyDescription = R.id.verifyDescription;
    public static final int verifyErrorContainer = R.id.verifyErrorContainer;
    public static final int verifyPhone = R.id.verifyPhone;
    public static final int verifyRequestCode = R.id.verifyRequestCode;
    public static final int verifySubmit = R.id.verifySubmit;
    public static final int verifyTitle = R.id.verifyTitle;
    public static final int viewTypeTag = R.id.viewTypeTag;
    /**
     * webView and WEB_VIEW come from two R entries whose names differ only in case. Java names are
     * case sensitive, so they are two distinct ids.
     */
    public static final int webView = R.id.webView;
    public static final int webViewContainer = R.id.webViewContainer;

    /**
     * The nested classes from here follow R's own grouping, so a value's kind can be read from its
     * path, as in ResourceIds.array.alm_mail_search_strings. The flat list above mixes view ids
     * and strings, while each nested class holds one kind only.
     */
    public static final class array {
        /**
         * An array field holds the id of an array resource, not the array itself. The contents
         * come from Resources, for example getStringArray for an array of strings.
         */
        public static final int alm_mail_search_strings = R.array.alm_mail_search_strings;
    }

    public static final class color {
        /**
         * Each color field is a resource id, not a color. Passing one where an ARGB int is
         * expected compiles but draws the wrong color; the real color comes from a lookup such as
         * Resources.getColor.
         */
        public static final int alm_attachment_wheel_bar_color = R.color.alm_attachment_wheel_bar_color;
        public static final int alm_attachment_wheel_contour_color = R.color.alm_attachment_wheel_contour_color;
        public static final int alm_attachment_wheel_rim_color = R.color.alm_attachment_wheel_rim_color;
        public static final int alm_attachment_wheel_text_color = R.color.alm_attachment_wheel_text_color;
        public static final int alm_base_color_icon3 = R.color.alm_base_color_icon3;
        public static final int alm_base_color_notice3 = R.color.alm_base_color_notice3;
        public static final int alm_clickable_text_color = R.color.alm_clickable_text_color;
        /**
         * Like the rest of this class, color_ff000000 holds an R.color id and no color number. It
         * has to be resolved through Resources like the other entries.
         */
        public static final int color_ff000000 = R.color.color_ff000000;
        public static final int search_canceled_dim_background_color = R.color.search_canceled_dim_background_color;
    }

    public static final class dimen {
        /**
         * Dimension fields are ids too. Resources.getDimension returns a float in pixels for the
         * current display, getDimensionPixelSize rounds it to an int and getDimensionPixelOffset
         * truncates it. A dimension of 10.5 pixels gives 11 from the first and 10 from the second.
         */
        public static final int alm_download_attachment_wheel_bar_length = R.dimen.alm_download_attachment_wheel_bar_length;
        public static final int alm_download_attachment_wheel_bar_width = R.dimen.alm_download_attachment_wheel_bar_width;
        public static final int alm_download_attachment_wheel_contour_size = R.dimen.alm_download_attachment_wheel_contour_size;
        public static final int alm_download_attachment_wheel_rim_width = R.dimen.alm_download_attachment_wheel_rim_width;
        public static final int alm_download_attachment_wheel_text_size = R.dimen.alm_download_attachment_wheel_text_size;
        public static final int alm_login_pop_window_adjust_width_offset = R.dimen.alm_login_pop_window_adjust_width_offset;
        public static final int base_dimen_2dp = R.dimen.base_dimen_2dp;
    }

    public static final class drawable {
        /**
         * Drawable fields are ids for Resources.getDrawable or ImageView.setImageResource.
         * Drawables loaded from the same resource can share state, so changing one without calling
         * mutate() first can also change others.
         */
        public static final int alimei_logo_internation = R.drawable.alimei_logo_internation;
        public static final int alm_danger = R.drawable.alm_danger;
        public static final int alm_delete_text_normal = R.drawable.alm_delete_text_normal;
        public static final int alm_login_password_normal = R.drawable.alm_login_password_normal;
        public static final int alm_login_password_show = R.drawable.alm_login_password_show;
        public static final int alm_login_password_show_hide = R.drawable.alm_login_password_show_hide;
        public static final int alm_safe = R.drawable.alm_safe;
        public static final int alm_warning = R.drawable.alm_warning;
    }

    public static final class id {
        /**
         * This nested id class is a second home for view ids beside the flat list, reached as
         * ResourceIds.id.account_email rather than ResourceIds.accountInput. None of the names
         * here also appears in the flat list, so each name exists in only one of the two places.
         */
        public static final int account_email = R.id.account_email;
        public static final int account_password = R.id.account_password;
        public static final int actionbar_container = R.id.actionbar_container;
        public static final int alm_login_scroll_view = R.id.alm_login_scroll_view;
        public static final int alm_logo = R.id.alm_logo;
        public static final int alm_privacy_check = R.id.alm_privacy_check;
        public static final int alm_privacy_policy = R.id.alm_privacy_policy;
        public static final int alm_search_indicator = R.id.alm_search_indicator;
        public static final int base_actionbar_left = R.id.base_actionbar_left;
        public static final int btn_download = R.id.btn_download;
        public static final int btn_preview = R.id.btn_preview;
        /**
         * candidate_filter0 to candidate_filter4 are five separate R.id entries. They are fields,
         * not an array, so code that walks them by index has to list them itself.
         */
        public static final int candidate_filter0 = R.id.candidate_filter0;
        public static final int candidate_filter1 = R.id.candidate_filter1;
        public static final int candidate_filter2 = R.id.candidate_filter2;
        public static final int candidate_filter3 = R.id.candidate_filter3;
        public static final int candidate_filter4 = R.id.candidate_filter4;
        public static final int download_container = R.id.download_container;
        public static final int download_progress = R.id.download_progress;
        public static final int file_icon = R.id.file_icon;
        public static final int fogot_password = R.id.fogot_password;
        public static final int image = R.id.image;
        /**
         * listview, all in lowercase, is a different R.id entry from listView and list_view in the
         * flat list. Field names are case sensitive, so the three are not interchangeable.
         */
        public static final int listview = R.id.listview;
        public static final int loading = R.id.loading;
        public static final int login_account_tip = R.id.login_account_tip;
        public static final int next = R.id.next;
        public static final int progress = R.id.progress;
        public static final int progress_bar = R.id.progress_bar;
        public static final int progress_loading = R.id.progress_loading;
        public static final int rescan = R.id.rescan;
        public static final int root_view = R.id.root_view;
        public static final int search_candidate_container_inner = R.id.search_candidate_container_inner;
        public static final int search_more_progress = R.id.search_more_progress;
        public static final int search_more_progress_container = R.id.search_more_progress_container;
        public static final int search_remote_container = R.id.search_remote_container;
        public static final int search_remote_progress_container = R.id.search_remote_progress_container;
        public static final int search_remote_textview = R.id.search_remote_textview;
        public static final int searching_text = R.id.searching_text;
        public static final int tv_file_size = R.id.tv_file_size;
        public static final int tv_name = R.id.tv_name;
        public static final int view_container = R.id.view_container;
        public static final int view_pager = R.id.view_pager;
        public static final int virus_layout = R.id.virus_layout;
        public static final int virus_scan_img = R.id.virus_scan_img;
        public static final int virus_scan_layout = R.id.virus_scan_layout;
        public static final int virus_status_desc = R.id.virus_status_desc;
        public static final int virus_status_img = R.id.virus_status_img;
        public static final int virus_status_layout = R.id.virus_status_layout;
    }

    public static final class layout {
        /**
         * Layout fields name whole layout files, not single views. They are passed to
         * LayoutInflater.inflate or Activity.setContentView, and the views inside are then found
         * by the R.id values above.
         */
        public static final int alimei_common_login_activity = R.layout.alimei_common_login_activity;
        public static final int alimei_login_activity = R.layout.alimei_login_activity;
        public static final int alm_attachment_document = R.layout.alm_attachment_document;
        public static final int alm_attachment_download_fragment = R.layout.alm_attachment_download_fragment;
        public static final int alm_attachment_image_preview_item = R.layout.alm_attachment_image_preview_item;
        public static final int alm_attachment_image_preview_layout = R.layout.alm_attachment_image_preview_layout;
        public static final int alm_mail_search_activity = R.layout.alm_mail_search_activity;
        public static final int alm_mail_search_fragment = R.layout.alm_mail_search_fragment;
        public static final int alm_search_tab_item = R.layout.alm_search_tab_item;
        public static final int search_canceled_view = R.layout.search_canceled_view;
        public static final int search_more_footer = R.layout.search_more_footer;
        public static final int welcome_loading = R.layout.welcome_loading;
    }

    public static final class string {
        /**
         * String fields are ids. getString(id) returns the text, and getString(id, args) fills in
         * format arguments when the text has placeholders. The capitalised string names near the
         * top of the class, such as BACK, are also R.string values but live outside this nested
         * class, so which path reaches a string depends on its name.
         */
        public static final int account_password_spaces_error = R.string.account_password_spaces_error;
        public static final int add_account_label = R.string.add_account_label;
        public static final int alm_attachment_detail = R.string.alm_attachment_detail;
        public static final int alm_continue_download = R.string.alm_continue_download;
        public static final int alm_danger = R.string.alm_danger;
        public static final int alm_danger_warning = R.string.alm_danger_warning;
        public static final int alm_download_progress = R.string.alm_download_progress;
        public static final int alm_icon_back_android = R.string.alm_icon_back_android;
        public static final int alm_icon_checkoff = R.string.alm_icon_checkoff;
        public static final int alm_icon_checkon = R.string.alm_icon_checkon;
        public static final int alm_icon_close = R.string.alm_icon_close;
        public static final int alm_icon_more_android = R.string.alm_icon_more_android;
        public static final int alm_invalid_email_reminder = R.string.alm_invalid_email_reminder;
        public static final int alm_login_check_privacy_policy_on = R.string.alm_login_check_privacy_policy_on;
        public static final int alm_logining = R.string.alm_logining;
        public static final int alm_mail_download_failed = R.string.alm_mail_download_failed;
        public static final int alm_mail_search_hint = R.string.alm_mail_search_hint;
        public static final int alm_no_network = R.string.alm_no_network;
        public static final int alm_no_scan_warning = R.string.alm_no_scan_warning;
        public static final int alm_none_wifi = R.string.alm_none_wifi;
        public static final int alm_preview_error = R.string.alm_preview_error;
        public static final int alm_preview_fail = R.string.alm_preview_fail;
        public static final int alm_safe = R.string.alm_safe;
        public static final int alm_safe_warning = R.string.alm_safe_warning;
        public static final int alm_save_action = R.string.alm_save_action;
        public static final int alm_save_complete = R.string.alm_save_complete;
        public static final int alm_save_fail = R.string.alm_save_fail;
        public static final int alm_scan_fail = R.string.alm_scan_fail;
        public static final int alm_server_settings_error = R.string.alm_server_settings_error;
        public static final int alm_view = R.string.alm_view;
        public static final int alm_view_with_other_apps = R.string.alm_view_with_other_apps;
        public static final int alm_warning = R.string.alm_warning;
        public static final int alm_warning_msg = R.string.alm_warning_msg;
        public static final int base_save_fail = R.string.base_save_fail;
        public static final int base_save_to = R.string.base_save_to;
        public static final int base_sdcard_unavailable = R.string.base_sdcard_unavailable;
        public static final int cancel_action = R.string.cancel_action;
        public static final int connectivity_error = R.string.connectivity_error;
        public static final int download_and_open = R.string.download_and_open;
        public static final int download_attachment_failed_retry = R.string.download_attachment_failed_retry;
        public static final int imap_163_login_tips = R.string.imap_163_login_tips;
        public static final int imap_qq_login_tips = R.string.imap_qq_login_tips;
        public static final int login_message_error_email = R.string.login_message_error_email;
        public static final int login_message_login_failed = R.string.login_message_login_failed;
        public static final int login_message_no_network = R.string.login_message_no_network;
        public static final int login_message_title_error_title = R.string.login_message_title_error_title;
        public static final int login_with_aliyun_account = R.string.login_with_aliyun_account;
        public static final int login_with_aliyun_account_des = R.string.login_with_aliyun_account_des;
        public static final int okay_action = R.string.okay_action;
        /**
         * The search_more_on_server fields come as a plain form and a _1_2 form of both continue
         * and searching, plus two finished forms. Each is a separate R.string entry, so the caller
         * chooses among them.
         */
        public static final int search_more_on_server_continue = R.string.search_more_on_server_continue;
        public static final int search_more_on_server_continue_1_2 = R.string.search_more_on_server_continue_1_2;
        public static final int search_more_on_server_finished = R.string.search_more_on_server_finished;
        public static final int search_more_on_server_finished_no_more_data = R.string.search_more_on_server_finished_no_more_data;
        public static final int search_more_on_server_searching = R.string.search_more_on_server_searching;
        /**
         * This is the last entry of the class. A string added here must have the same name in
         * R.string, or this class fails to compile.
         */
        public static final int search_more_on_server_searching_1_2 = R.string.search_more_on_server_searching_1_2;
    }
}
