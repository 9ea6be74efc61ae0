/*
 * Defines 188 constant int arrays. The single static initializer below assigns each one once, and
 * the arrays are then reached only through their public fields. No method is declared, so the
 * class has no logic and no instance state. What matters is the exact content and order of each
 * array, because any reader that takes an element by its index depends on that order. Every value
 * lies in one of two bands, 16,842,752 to 16,844,359 or 2,130,968,576 to 2,130,969,958. Within
 * each array the values rise strictly from the first element to the last, so low-band entries
 * always come before high-band ones.
 */
package app.resources2;

/**
 * Attribute id arrays used to read styled attributes.
 */
public final class StyleableIds extends java.lang.Object {

	/**
	 * The fields have no initializers, so they are blank finals. The Java compiler therefore
	 * requires the static block to assign each of them exactly once. Deleting or duplicating any
	 * of the 188 assignments stops the class from compiling, and so does adding a field without a
	 * matching assignment.
	 */
	public static final int[] attrIdSet1;

	public static final int[] attrIdSet2;

	public static final int[] attrIdSet3;

	public static final int[] attrIdSet4;

	/**
	 * attrIdSet5 holds the same single value as attrIdSet65. That value, 16842931, is also the
	 * first element of attrIdSet53 and attrIdSet89.
	 */
	public static final int[] attrIdSet5;

	/**
	 * attrIdSet6 holds only 16843071. The same value sits at index 0 of attrIdSet36, index 11 of
	 * attrIdSet47, index 9 of attrIdSet48 and index 3 of attrIdSet174, so a single id can be found
	 * at different positions in different arrays.
	 */
	public static final int[] attrIdSet6;

	/**
	 * attrIdSet7 is one of four arrays assigned with no elements; the others are attrIdSet81,
	 * attrIdSet82 and attrIdSet83. Each is a real array of length 0, not null.
	 */
	public static final int[] attrIdSet7;

	public static final int[] attrIdSet8;

	public static final int[] attrIdSet9;

	public static final int[] attrIdSet10;

	public static final int[] attrIdSet11;

	public static final int[] attrIdSet12;

	/**
	 * attrIdSet13 has the same six values in the same order as attrIdSet159. The two fields still
	 * point to separate array objects, so comparing them with == gives false while
	 * java.util.Arrays.equals gives true.
	 */
	public static final int[] attrIdSet13;

	public static final int[] attrIdSet14;

	public static final int[] attrIdSet15;

	public static final int[] attrIdSet16;

	public static final int[] attrIdSet17;

	public static final int[] attrIdSet18;

	public static final int[] attrIdSet19;

	public static final int[] attrIdSet20;

	public static final int[] attrIdSet21;

	public static final int[] attrIdSet22;

	/**
	 * attrIdSet23 and attrIdSet185 are the two largest arrays here, with 127 elements each.
	 */
	public static final int[] attrIdSet23;

	public static final int[] attrIdSet24;

	public static final int[] attrIdSet25;

	public static final int[] attrIdSet26;

	public static final int[] attrIdSet27;

	public static final int[] attrIdSet28;

	public static final int[] attrIdSet29;

	public static final int[] attrIdSet30;

	public static final int[] attrIdSet31;

	public static final int[] attrIdSet32;

	public static final int[] attrIdSet33;

	public static final int[] attrIdSet34;

	public static final int[] attrIdSet35;

	public static final int[] attrIdSet36;

	public static final int[] attrIdSet37;

	public static final int[] attrIdSet38;

	public static final int[] attrIdSet39;

	public static final int[] attrIdSet40;

	public static final int[] attrIdSet41;

	public static final int[] attrIdSet42;

	public static final int[] attrIdSet43;

	public static final int[] attrIdSet44;

	public static final int[] attrIdSet45;

	public static final int[] attrIdSet46;

	/**
	 * attrIdSet47, attrIdSet48, attrIdSet50 and attrIdSet87 share a long run of values from
	 * 2130969298 to 2130969348. Because their leading entries differ, the shared values fall at
	 * different indices in each array.
	 */
	public static final int[] attrIdSet47;

	public static final int[] attrIdSet48;

	public static final int[] attrIdSet49;

	public static final int[] attrIdSet50;

	public static final int[] attrIdSet51;

	public static final int[] attrIdSet52;

	public static final int[] attrIdSet53;

	public static final int[] attrIdSet54;

	public static final int[] attrIdSet55;

	public static final int[] attrIdSet56;

	public static final int[] attrIdSet57;

	public static final int[] attrIdSet58;

	public static final int[] attrIdSet59;

	public static final int[] attrIdSet60;

	public static final int[] attrIdSet61;

	public static final int[] attrIdSet62;

	public static final int[] attrIdSet63;

	public static final int[] attrIdSet64;

	public static final int[] attrIdSet65;

	public static final int[] attrIdSet66;

	public static final int[] attrIdSet67;

	public static final int[] attrIdSet68;

	public static final int[] attrIdSet69;

	public static final int[] attrIdSet70;

	public static final int[] attrIdSet71;

	public static final int[] attrIdSet72;

	public static final int[] attrIdSet73;

	public static final int[] attrIdSet74;

	public static final int[] attrIdSet75;

	public static final int[] attrIdSet76;

	public static final int[] attrIdSet77;

	public static final int[] attrIdSet78;

	public static final int[] attrIdSet79;

	/**
	 * attrIdSet79, attrIdSet80 and attrIdSet85 begin with closely related groups of low-band
	 * values and then carry the same six high-band values. Only their tails and a few early
	 * entries differ.
	 */
	public static final int[] attrIdSet80;

	public static final int[] attrIdSet81;

	public static final int[] attrIdSet82;

	public static final int[] attrIdSet83;

	public static final int[] attrIdSet84;

	public static final int[] attrIdSet85;

	public static final int[] attrIdSet86;

	public static final int[] attrIdSet87;

	public static final int[] attrIdSet88;

	public static final int[] attrIdSet89;

	public static final int[] attrIdSet90;

	public static final int[] attrIdSet91;

	public static final int[] attrIdSet92;

	public static final int[] attrIdSet93;

	public static final int[] attrIdSet94;

	public static final int[] attrIdSet95;

	public static final int[] attrIdSet96;

	public static final int[] attrIdSet97;

	public static final int[] attrIdSet98;

	public static final int[] attrIdSet99;

	public static final int[] attrIdSet100;

	public static final int[] attrIdSet101;

	public static final int[] attrIdSet102;

	public static final int[] attrIdSet103;

	public static final int[] attrIdSet104;

	/**
	 * attrIdSet105 and attrIdSet106 hold the same two values in the same order but are assigned
	 * distinct arrays.
	 */
	public static final int[] attrIdSet105;

	public static final int[] attrIdSet106;

	/**
	 * attrIdSet107 holds the pair 2130969651, 2130969654. The same pair also appears, always next
	 * to each other, in attrIdSet32, attrIdSet37, attrIdSet62, attrIdSet100, attrIdSet104,
	 * attrIdSet125, attrIdSet150 and attrIdSet171.
	 */
	public static final int[] attrIdSet107;

	public static final int[] attrIdSet108;

	public static final int[] attrIdSet109;

	public static final int[] attrIdSet110;

	public static final int[] attrIdSet111;

	public static final int[] attrIdSet112;

	public static final int[] attrIdSet113;

	public static final int[] attrIdSet114;

	public static final int[] attrIdSet115;

	public static final int[] attrIdSet116;

	public static final int[] attrIdSet117;

	public static final int[] attrIdSet118;

	public static final int[] attrIdSet119;

	public static final int[] attrIdSet120;

	public static final int[] attrIdSet121;

	public static final int[] attrIdSet122;

	public static final int[] attrIdSet123;

	public static final int[] attrIdSet124;

	public static final int[] attrIdSet125;

	public static final int[] attrIdSet126;

	public static final int[] attrIdSet127;

	public static final int[] attrIdSet128;

	public static final int[] attrIdSet129;

	public static final int[] attrIdSet130;

	public static final int[] attrIdSet131;

	public static final int[] attrIdSet132;

	public static final int[] attrIdSet133;

	public static final int[] attrIdSet134;

	public static final int[] attrIdSet135;

	public static final int[] attrIdSet136;

	public static final int[] attrIdSet137;

	public static final int[] attrIdSet138;

	public static final int[] attrIdSet139;

	public static final int[] attrIdSet140;

	public static final int[] attrIdSet141;

	public static final int[] attrIdSet142;

	public static final int[] attrIdSet143;

	public static final int[] attrIdSet144;

	public static final int[] attrIdSet145;

	public static final int[] attrIdSet146;

	public static final int[] attrIdSet147;

	public static final int[] attrIdSet148;

	public static final int[] attrIdSet149;

	public static final int[] attrIdSet150;

	public static final int[] attrIdSet151;

	public static final int[] attrIdSet152;

	public static final int[] attrIdSet153;

	public static final int[] attrIdSet154;

	public static final int[] attrIdSet155;

	public static final int[] attrIdSet156;

	public static final int[] attrIdSet157;

	public static final int[] attrIdSet158;

	public static final int[] attrIdSet159;

	public static final int[] attrIdSet160;

	public static final int[] attrIdSet161;

	public static final int[] attrIdSet162;

	public static final int[] attrIdSet163;

	public static final int[] attrIdSet164;

	public static final int[] attrIdSet165;

	public static final int[] attrIdSet166;

	public static final int[] attrIdSet167;

	public static final int[] attrIdSet168;

	public static final int[] attrIdSet169;

	public static final int[] attrIdSet170;

	public static final int[] attrIdSet171;

	public static final int[] attrIdSet172;

	public static final int[] attrIdSet173;

	public static final int[] attrIdSet174;

	public static final int[] attrIdSet175;

	public static final int[] attrIdSet176;

	public static final int[] attrIdSet177;

	public static final int[] attrIdSet178;

	public static final int[] attrIdSet179;

	public static final int[] attrIdSet180;

	public static final int[] attrIdSet181;

	public static final int[] attrIdSet182;

	public static final int[] attrIdSet183;

	public static final int[] attrIdSet184;

	public static final int[] attrIdSet185;

	public static final int[] attrIdSet186;

	public static final int[] attrIdSet187;

	/**
	 * attrIdSet188 is the last field. Its assignment closes the static block, which runs once when
	 * the class is first initialized.
	 */
	public static final int[] attrIdSet188;

	static {
		// Each assignment builds a new array from literals and reads no other field, so the order
		// of assignments inside this block has no effect on the result. attrIdSet1 has one
		// element, so index 0 is its only valid position.
		attrIdSet1 = new int[] {
				2130969226
		};
		// attrIdSet2 has eight values. The six low-band values occupy indices 0 to 5, and
		// 2130969209 and 2130969210 sit at indices 6 and 7. Inserting a value anywhere before the
		// end would move those two to indices 7 and 8.
		attrIdSet2 = new int[] {
				16843003,
				16843004,
				16843006,
				16843009,
				16843051,
				16843313,
				2130969209,
				2130969210
		};
		// Four of these twelve values, 2130968959, 2130968960, 2130968970 and 2130969602, also
		// appear in attrIdSet12, which is assigned below. The last six values, 2130969645 to
		// 2130969650, form a consecutive run.
		attrIdSet3 = new int[] {
				2130968959,
				2130968960,
				2130968970,
				2130969591,
				2130969602,
				2130969643,
				2130969645,
				2130969646,
				2130969647,
				2130969648,
				2130969649,
				2130969650
		};
		// All 29 entries here are high-band. Five of them, 2130968707, 2130968714, 2130969146,
		// 2130969728 and 2130969842, also appear in attrIdSet8. 2130968835 is in attrIdSet8 but
		// not here.
		attrIdSet4 = new int[] {
				2130968707,
				2130968714,
				2130968715,
				2130968884,
				2130968885,
				2130968886,
				2130968887,
				2130968888,
				2130968889,
				2130968932,
				2130968968,
				2130968969,
				2130969000,
				2130969146,
				2130969153,
				2130969211,
				2130969212,
				2130969220,
				2130969235,
				2130969258,
				2130969383,
				2130969509,
				2130969571,
				2130969578,
				2130969579,
				2130969725,
				2130969728,
				2130969832,
				2130969842
		};
		attrIdSet5 = new int[] {
				16842931
		};
		attrIdSet6 = new int[] {
				16843071
		};
		// Because this array is empty, a loop over it does nothing. Reading index 0 throws
		// ArrayIndexOutOfBoundsException.
		attrIdSet7 = new int[] {
		};
		attrIdSet8 = new int[] {
				2130968707,
				2130968714,
				2130968835,
				2130969146,
				2130969728,
				2130969842
		};
		attrIdSet9 = new int[] {
				2130969030,
				2130969241
		};
		attrIdSet10 = new int[] {
				2130969659
		};
		// The one low-band value, 16842994, comes first. It also appears in attrIdSet166 and
		// attrIdSet181, where it sits at index 1 in both.
		attrIdSet11 = new int[] {
				16842994,
				2130968769,
				2130968770,
				2130969369,
				2130969370,
				2130969504,
				2130969679,
				2130969682
		};
		attrIdSet12 = new int[] {
				2130968873,
				2130968874,
				2130968875,
				2130968876,
				2130968877,
				2130968878,
				2130968879,
				2130968959,
				2130968960,
				2130968961,
				2130968970,
				2130969602
		};
		// These are the same six values, in the same order, that attrIdSet159 receives further
		// down.
		attrIdSet13 = new int[] {
				16843036,
				16843156,
				16843157,
				16843158,
				16843532,
				16843533
		};
		attrIdSet14 = new int[] {
				16842960,
				16843161
		};
		attrIdSet15 = new int[] {
				16843161,
				16843849,
				16843850,
				16843851
		};
		attrIdSet16 = new int[] {
				16842964,
				16843919,
				16844096,
				2130969000,
				2130969031,
				2130969355,
				2130969356,
				2130969716
		};
		attrIdSet17 = new int[] {
				2130969710,
				2130969711,
				2130969713,
				2130969714
		};
		attrIdSet18 = new int[] {
				2130969352,
				2130969353
		};
		attrIdSet19 = new int[] {
				16843033,
				2130969701,
				2130969830,
				2130969831
		};
		attrIdSet20 = new int[] {
				16843074,
				2130969818,
				2130969819,
				2130969820
		};
		// attrIdSet21, attrIdSet22, attrIdSet37, attrIdSet109, attrIdSet172 and attrIdSet174 all
		// begin with 16842804. This follows from sorting, because 16842804 is smaller than every
		// other value in those arrays.
		attrIdSet21 = new int[] {
				16842804,
				16843117,
				16843118,
				16843119,
				16843120,
				16843666,
				16843667
		};
		attrIdSet22 = new int[] {
				16842804,
				2130968698,
				2130968699,
				2130968700,
				2130968701,
				2130968702,
				2130968981,
				2130968982,
				2130968983,
				2130968984,
				2130968986,
				2130968987,
				2130968988,
				2130968989,
				2130969054,
				2130969079,
				2130969089,
				2130969288,
				2130969358,
				2130969772,
				2130969801
		};
		// Among the high-band entries is a run from 2130968578 to 2130968610 that leaves out only
		// 2130968591. That missing value appears instead in attrIdSet113.
		attrIdSet23 = new int[] {
				16842839,
				16842926,
				2130968578,
				2130968579,
				2130968580,
				2130968581,
				2130968582,
				2130968583,
				2130968584,
				2130968585,
				2130968586,
				2130968587,
				2130968588,
				2130968589,
				2130968590,
				2130968592,
				2130968593,
				2130968594,
				2130968595,
				2130968596,
				2130968597,
				2130968598,
				2130968599,
				2130968600,
				2130968601,
				2130968602,
				2130968603,
				2130968604,
				2130968605,
				2130968606,
				2130968607,
				2130968608,
				2130968609,
				2130968610,
				2130968619,
				2130968621,
				2130968622,
				2130968623,
				2130968624,
				2130968697,
				2130968744,
				2130968762,
				2130968763,
				2130968764,
				2130968765,
				2130968766,
				2130968772,
				2130968773,
				2130968788,
				2130968797,
				2130968843,
				2130968844,
				2130968845,
				2130968846,
				2130968847,
				2130968848,
				2130968849,
				2130968856,
				2130968857,
				2130968864,
				2130968901,
				2130968962,
				2130968963,
				2130968964,
				2130968971,
				2130968973,
				2130968991,
				2130968992,
				2130968997,
				2130968998,
				2130968999,
				2130969211,
				2130969233,
				2130969365,
				2130969366,
				2130969367,
				2130969368,
				2130969371,
				2130969372,
				2130969373,
				2130969374,
				2130969375,
				2130969376,
				2130969377,
				2130969378,
				2130969379,
				2130969547,
				2130969548,
				2130969549,
				2130969570,
				2130969572,
				2130969584,
				2130969587,
				2130969588,
				2130969589,
				2130969619,
				2130969620,
				2130969621,
				2130969622,
				2130969696,
				2130969697,
				2130969737,
				2130969783,
				2130969785,
				2130969786,
				2130969787,
				2130969789,
				2130969790,
				2130969791,
				2130969792,
				2130969795,
				2130969796,
				2130969847,
				2130969848,
				2130969849,
				2130969850,
				2130969897,
				2130969938,
				2130969939,
				2130969940,
				2130969941,
				2130969942,
				2130969943,
				2130969944,
				2130969947,
				2130969948,
				2130969950
		};
		// The 14 values from 2130968675 to 2130968688 are consecutive. attrIdSet28 holds a similar
		// run of 13 values, from 2130968657 to 2130968669.
		attrIdSet24 = new int[] {
				2130968675,
				2130968676,
				2130968677,
				2130968678,
				2130968679,
				2130968680,
				2130968681,
				2130968682,
				2130968683,
				2130968684,
				2130968685,
				2130968686,
				2130968687,
				2130968688
		};
		attrIdSet25 = new int[] {
				2130969354,
				2130969599
		};
		attrIdSet26 = new int[] {
				2130968705,
				2130968706
		};
		attrIdSet27 = new int[] {
				2130968708,
				2130968718,
				2130968720,
				2130969214,
				2130969427,
				2130969520,
				2130969896
		};
		attrIdSet28 = new int[] {
				2130968657,
				2130968658,
				2130968659,
				2130968660,
				2130968661,
				2130968662,
				2130968663,
				2130968664,
				2130968665,
				2130968666,
				2130968667,
				2130968668,
				2130968669
		};
		attrIdSet29 = new int[] {
				16843065,
				2130969151,
				2130969236,
				2130969439,
				2130969657,
				2130969663,
				2130969858,
				2130969861,
				2130969863
		};
		// attrIdSet30 and attrIdSet31 both begin with 2130968716 and 2130969000 at indices 0 and 1
		// and differ from index 2 onward. attrIdSet30 ends with the same three values that make up
		// attrIdSet78.
		attrIdSet30 = new int[] {
				2130968716,
				2130969000,
				2130969042,
				2130969043,
				2130969044,
				2130969045,
				2130969046,
				2130969154,
				2130969540,
				2130969542,
				2130969543
		};
		attrIdSet31 = new int[] {
				2130968716,
				2130969000,
				2130969249,
				2130969252,
				2130969254,
				2130969255,
				2130969259,
				2130969271,
				2130969272,
				2130969273,
				2130969285,
				2130969436
		};
		attrIdSet32 = new int[] {
				16843840,
				2130968716,
				2130968729,
				2130968730,
				2130968731,
				2130968732,
				2130968733,
				2130968735,
				2130968736,
				2130968737,
				2130969101,
				2130969651,
				2130969654
		};
		attrIdSet33 = new int[] {
				2130968632
		};
		attrIdSet34 = new int[] {
				2130968576,
				2130968577,
				2130968614,
				2130968615,
				2130968616,
				2130968617,
				2130968935,
				2130968936,
				2130968945,
				2130968946,
				2130969380,
				2130969381,
				2130969382,
				2130969530,
				2130969531,
				2130969720,
				2130969722,
				2130969723,
				2130969770,
				2130969771
		};
		attrIdSet35 = new int[] {
				2130969582,
				2130969656
		};
		attrIdSet36 = new int[] {
				16843071,
				16843072,
				2130968778,
				2130968779,
				2130968780,
				2130968782,
				2130968783,
				2130968784,
				2130968890,
				2130968891,
				2130968893,
				2130968894,
				2130968896
		};
		// 42 values, seven low-band and 35 high-band, so the first high-band value, 2130968791, is
		// at index 7. It ends with 2130969651, 2130969654, 2130969670, 2130969797 and 2130969802.
		attrIdSet37 = new int[] {
				16842804,
				16842901,
				16842904,
				16842923,
				16843039,
				16843087,
				16843237,
				2130968791,
				2130968792,
				2130968795,
				2130968796,
				2130968798,
				2130968799,
				2130968800,
				2130968802,
				2130968803,
				2130968804,
				2130968805,
				2130968806,
				2130968807,
				2130968808,
				2130968813,
				2130968814,
				2130968815,
				2130968817,
				2130968828,
				2130968829,
				2130968830,
				2130968831,
				2130968832,
				2130968833,
				2130968834,
				2130969014,
				2130969152,
				2130969221,
				2130969225,
				2130969605,
				2130969651,
				2130969654,
				2130969670,
				2130969797,
				2130969802
		};
		attrIdSet38 = new int[] {
				2130968790,
				2130968809,
				2130968810,
				2130968811,
				2130969623,
				2130969684,
				2130969685
		};
		attrIdSet39 = new int[] {
				2130969237,
				2130969239,
				2130969240
		};
		attrIdSet40 = new int[] {
				2130968824,
				2130968827
		};
		attrIdSet41 = new int[] {
				2130968825,
				2130969419,
				2130969624
		};
		attrIdSet42 = new int[] {
				2130968839,
				2130968840,
				2130968897,
				2130969033,
				2130969034,
				2130969035,
				2130969036,
				2130969037,
				2130969038,
				2130969039,
				2130969432,
				2130969613,
				2130969615,
				2130969717,
				2130969832,
				2130969833,
				2130969846
		};
		attrIdSet43 = new int[] {
				2130969296,
				2130969297
		};
		attrIdSet44 = new int[] {
				16843173,
				16843551,
				16844359,
				2130968670,
				2130969277
		};
		attrIdSet45 = new int[] {
				2130968776
		};
		attrIdSet46 = new int[] {
				16843015,
				2130968767,
				2130968774,
				2130968775
		};
		// 109 values. Compared with attrIdSet50, this array lacks 16843189, 16843190 and
		// 2130968955 and adds 2130969898. For example, 2130968673 is at index 27 here but at index
		// 29 in attrIdSet50, since the two extra low-band values come earlier there.
		attrIdSet47 = new int[] {
				16842948,
				16842960,
				16842972,
				16842996,
				16842997,
				16842999,
				16843000,
				16843001,
				16843002,
				16843039,
				16843040,
				16843071,
				16843072,
				16843551,
				16843552,
				16843553,
				16843554,
				16843555,
				16843556,
				16843557,
				16843558,
				16843559,
				16843560,
				16843701,
				16843702,
				16843770,
				16843840,
				2130968673,
				2130968724,
				2130968725,
				2130968726,
				2130968786,
				2130968871,
				2130968980,
				2130969058,
				2130969059,
				2130969060,
				2130969061,
				2130969062,
				2130969063,
				2130969064,
				2130969065,
				2130969066,
				2130969067,
				2130969068,
				2130969069,
				2130969070,
				2130969072,
				2130969073,
				2130969074,
				2130969075,
				2130969076,
				2130969298,
				2130969299,
				2130969300,
				2130969301,
				2130969302,
				2130969303,
				2130969304,
				2130969305,
				2130969306,
				2130969307,
				2130969308,
				2130969309,
				2130969310,
				2130969311,
				2130969312,
				2130969313,
				2130969314,
				2130969315,
				2130969316,
				2130969317,
				2130969318,
				2130969319,
				2130969320,
				2130969321,
				2130969322,
				2130969323,
				2130969324,
				2130969325,
				2130969326,
				2130969327,
				2130969328,
				2130969329,
				2130969330,
				2130969331,
				2130969332,
				2130969333,
				2130969334,
				2130969335,
				2130969336,
				2130969337,
				2130969338,
				2130969339,
				2130969341,
				2130969342,
				2130969343,
				2130969344,
				2130969345,
				2130969346,
				2130969347,
				2130969348,
				2130969498,
				2130969499,
				2130969557,
				2130969564,
				2130969867,
				2130969869,
				2130969898
		};
		// 90 values. The shared run from 2130969298 to 2130969348 leaves out 2130969340, as
		// attrIdSet47 and attrIdSet50 also do, and the array ends with 2130969351. The omitted
		// 2130969340 appears in attrIdSet53.
		attrIdSet48 = new int[] {
				16842948,
				16842965,
				16842966,
				16842967,
				16842968,
				16842969,
				16842972,
				16843039,
				16843040,
				16843071,
				16843072,
				16843699,
				16843700,
				16843840,
				2130968724,
				2130968725,
				2130968726,
				2130968786,
				2130968868,
				2130968871,
				2130969058,
				2130969059,
				2130969060,
				2130969061,
				2130969062,
				2130969063,
				2130969064,
				2130969065,
				2130969066,
				2130969067,
				2130969068,
				2130969069,
				2130969070,
				2130969072,
				2130969073,
				2130969074,
				2130969075,
				2130969076,
				2130969290,
				2130969298,
				2130969299,
				2130969300,
				2130969301,
				2130969302,
				2130969303,
				2130969304,
				2130969305,
				2130969306,
				2130969307,
				2130969308,
				2130969309,
				2130969310,
				2130969311,
				2130969312,
				2130969313,
				2130969314,
				2130969315,
				2130969316,
				2130969317,
				2130969318,
				2130969319,
				2130969320,
				2130969321,
				2130969322,
				2130969323,
				2130969324,
				2130969325,
				2130969326,
				2130969327,
				2130969328,
				2130969329,
				2130969330,
				2130969331,
				2130969332,
				2130969333,
				2130969334,
				2130969335,
				2130969336,
				2130969337,
				2130969338,
				2130969339,
				2130969341,
				2130969342,
				2130969343,
				2130969344,
				2130969345,
				2130969346,
				2130969347,
				2130969348,
				2130969351
		};
		attrIdSet49 = new int[] {
				2130968881,
				2130969568
		};
		// 111 values. This is the largest of the four arrays that share the 2130969298 to
		// 2130969348 run, because it carries both extra low-band ids and 2130968955.
		attrIdSet50 = new int[] {
				16842948,
				16842960,
				16842972,
				16842996,
				16842997,
				16842999,
				16843000,
				16843001,
				16843002,
				16843039,
				16843040,
				16843071,
				16843072,
				16843189,
				16843190,
				16843551,
				16843552,
				16843553,
				16843554,
				16843555,
				16843556,
				16843557,
				16843558,
				16843559,
				16843560,
				16843701,
				16843702,
				16843770,
				16843840,
				2130968673,
				2130968724,
				2130968725,
				2130968726,
				2130968786,
				2130968871,
				2130968955,
				2130968980,
				2130969058,
				2130969059,
				2130969060,
				2130969061,
				2130969062,
				2130969063,
				2130969064,
				2130969065,
				2130969066,
				2130969067,
				2130969068,
				2130969069,
				2130969070,
				2130969072,
				2130969073,
				2130969074,
				2130969075,
				2130969076,
				2130969298,
				2130969299,
				2130969300,
				2130969301,
				2130969302,
				2130969303,
				2130969304,
				2130969305,
				2130969306,
				2130969307,
				2130969308,
				2130969309,
				2130969310,
				2130969311,
				2130969312,
				2130969313,
				2130969314,
				2130969315,
				2130969316,
				2130969317,
				2130969318,
				2130969319,
				2130969320,
				2130969321,
				2130969322,
				2130969323,
				2130969324,
				2130969325,
				2130969326,
				2130969327,
				2130969328,
				2130969329,
				2130969330,
				2130969331,
				2130969332,
				2130969333,
				2130969334,
				2130969335,
				2130969336,
				2130969337,
				2130969338,
				2130969339,
				2130969341,
				2130969342,
				2130969343,
				2130969344,
				2130969345,
				2130969346,
				2130969347,
				2130969348,
				2130969498,
				2130969499,
				2130969557,
				2130969564,
				2130969867,
				2130969869
		};
		attrIdSet51 = new int[] {
				2130968880,
				2130969056,
				2130969248,
				2130969257,
				2130969698
		};
		attrIdSet52 = new int[] {
				2130969276,
				2130969715
		};
		// This array starts with 16842931, the single value of attrIdSet5 and attrIdSet65. It also
		// holds 2130969340, which is left out of the run in attrIdSet47, attrIdSet48, attrIdSet50
		// and attrIdSet87.
		attrIdSet53 = new int[] {
				16842931,
				2130969293,
				2130969294,
				2130969295,
				2130969340,
				2130969349,
				2130969350
		};
		attrIdSet54 = new int[] {
				2130968696,
				2130968926,
				2130968927,
				2130968928,
				2130968929,
				2130968930,
				2130968931,
				2130968933,
				2130968934
		};
		attrIdSet55 = new int[] {
				2130969535,
				2130969536,
				2130969537,
				2130969538
		};
		attrIdSet56 = new int[] {
				2130968741,
				2130968742
		};
		attrIdSet57 = new int[] {
				2130968618,
				2130968956,
				2130968957,
				2130968958,
				2130968974,
				2130969363,
				2130969515
		};
		attrIdSet58 = new int[] {
				2130968693,
				2130968694,
				2130968722,
				2130968842,
				2130968985,
				2130969100,
				2130969694,
				2130969806
		};
		attrIdSet59 = new int[] {
				2130969191,
				2130969192,
				2130969193,
				2130969194,
				2130969195,
				2130969199,
				2130969201,
				2130969202,
				2130969203
		};
		attrIdSet60 = new int[] {
				2130968838,
				2130969000,
				2130969040,
				2130969152,
				2130969670,
				2130969681
		};
		attrIdSet61 = new int[] {
				2130968727,
				2130968728
		};
		attrIdSet62 = new int[] {
				16842766,
				2130968634,
				2130968635,
				2130968636,
				2130968637,
				2130968638,
				2130968639,
				2130968640,
				2130968641,
				2130968642,
				2130968643,
				2130968644,
				2130968645,
				2130968646,
				2130968647,
				2130968648,
				2130968649,
				2130968650,
				2130968716,
				2130968717,
				2130968743,
				2130969000,
				2130969014,
				2130969047,
				2130969048,
				2130969152,
				2130969219,
				2130969431,
				2130969577,
				2130969605,
				2130969651,
				2130969654,
				2130969670,
				2130969892
		};
		// The single value here, 2130968727, is also the first element of attrIdSet61.
		attrIdSet63 = new int[] {
				2130968727
		};
		attrIdSet64 = new int[] {
				16842927,
				2130969267,
				2130969359
		};
		attrIdSet65 = new int[] {
				16842931
		};
		attrIdSet66 = new int[] {
				2130969081,
				2130969082,
				2130969083,
				2130969084,
				2130969085,
				2130969086,
				2130969087
		};
		attrIdSet67 = new int[] {
				16844082,
				16844083,
				16844095,
				16844143,
				16844144,
				2130969077,
				2130969088,
				2130969089,
				2130969090,
				2130969874
		};
		attrIdSet68 = new int[] {
				16843017,
				16843264,
				2130969091
		};
		attrIdSet69 = new int[] {
				16842755,
				16842960,
				16842961
		};
		// This is attrIdSet69 with its middle value 16842960 removed. As a result, 16842961 moves
		// from index 2 to index 1.
		attrIdSet70 = new int[] {
				16842755,
				16842961
		};
		attrIdSet71 = new int[] {
				16843165,
				16843166,
				16843169,
				16843170,
				16843171,
				16843172,
				16843265,
				16843275,
				16844048,
				16844049,
				16844050,
				16844051
		};
		attrIdSet72 = new int[] {
				16843173,
				16844052
		};
		attrIdSet73 = new int[] {
				16842930,
				16843049,
				2130969196,
				2130969198,
				2130969200,
				2130969206,
				2130969207,
				2130969208
		};
		attrIdSet74 = new int[] {
				2130969107
		};
		attrIdSet75 = new int[] {
				2130969080,
				2130969229
		};
		attrIdSet76 = new int[] {
				2130968672,
				2130968761,
				2130968900,
				2130968923,
				2130969534,
				2130969606,
				2130969607,
				2130969608,
				2130969900
		};
		attrIdSet77 = new int[] {
				2130969625,
				2130969626,
				2130969627,
				2130969628,
				2130969629,
				2130969630,
				2130969631,
				2130969632,
				2130969633,
				2130969634,
				2130969635,
				2130969636,
				2130969637,
				2130969638,
				2130969639,
				2130969640,
				2130969641,
				2130969642
		};
		attrIdSet78 = new int[] {
				2130969540,
				2130969542,
				2130969543
		};
		// 18 values. The low-band part is 16843551 to 16843560, then 16843770 and 16843840. It
		// ends with the high-band values 2130969867 and 2130969869.
		attrIdSet79 = new int[] {
				16843551,
				16843552,
				16843553,
				16843554,
				16843555,
				16843556,
				16843557,
				16843558,
				16843559,
				16843560,
				16843770,
				16843840,
				2130968925,
				2130969095,
				2130969498,
				2130969500,
				2130969867,
				2130969869
		};
		// 20 values. Compared with attrIdSet79, this leaves out 16843552 and 16843553 and ends
		// with the run 2130969902 to 2130969905.
		attrIdSet80 = new int[] {
				16843551,
				16843554,
				16843555,
				16843556,
				16843557,
				16843558,
				16843559,
				16843560,
				16843770,
				16843840,
				2130968925,
				2130969095,
				2130969498,
				2130969500,
				2130969867,
				2130969869,
				2130969902,
				2130969903,
				2130969904,
				2130969905
		};
		// Like attrIdSet7, attrIdSet81, attrIdSet82 and attrIdSet83 are assigned zero-length
		// arrays, so their length is 0 and any indexed read throws.
		attrIdSet81 = new int[] {
		};
		attrIdSet82 = new int[] {
		};
		attrIdSet83 = new int[] {
		};
		attrIdSet84 = new int[] {
				2130968925,
				2130968980,
				2130969095,
				2130969274,
				2130969500,
				2130969557,
				2130969559,
				2130969560,
				2130969561,
				2130969562,
				2130969686,
				2130969867
		};
		// This matches attrIdSet80 except for the tail, which is 2130969901 to 2130969904 instead
		// of 2130969902 to 2130969905. Both arrays have 20 elements, so only the last four
		// positions differ.
		attrIdSet85 = new int[] {
				16843551,
				16843554,
				16843555,
				16843556,
				16843557,
				16843558,
				16843559,
				16843560,
				16843770,
				16843840,
				2130968925,
				2130969095,
				2130969498,
				2130969500,
				2130969867,
				2130969869,
				2130969901,
				2130969902,
				2130969903,
				2130969904
		};
		attrIdSet86 = new int[] {
				2130969095,
				2130969500,
				2130969501,
				2130969502,
				2130969523,
				2130969525,
				2130969527,
				2130969871,
				2130969872,
				2130969873
		};
		// 67 values. The shared 2130969298 to 2130969348 run here leaves out both 2130969329 and
		// 2130969340. 2130969329 appears in attrIdSet131.
		attrIdSet87 = new int[] {
				16842948,
				16842996,
				16842997,
				16842999,
				16843000,
				16843001,
				16843002,
				16843701,
				16843702,
				2130968724,
				2130968725,
				2130968726,
				2130968786,
				2130968871,
				2130969298,
				2130969299,
				2130969300,
				2130969301,
				2130969302,
				2130969303,
				2130969304,
				2130969305,
				2130969306,
				2130969307,
				2130969308,
				2130969309,
				2130969310,
				2130969311,
				2130969312,
				2130969313,
				2130969314,
				2130969315,
				2130969316,
				2130969317,
				2130969318,
				2130969319,
				2130969320,
				2130969321,
				2130969322,
				2130969323,
				2130969324,
				2130969325,
				2130969326,
				2130969327,
				2130969328,
				2130969330,
				2130969331,
				2130969332,
				2130969333,
				2130969334,
				2130969335,
				2130969336,
				2130969337,
				2130969338,
				2130969339,
				2130969341,
				2130969342,
				2130969343,
				2130969344,
				2130969345,
				2130969346,
				2130969347,
				2130969348,
				2130969428,
				2130969434,
				2130969438,
				2130969444
		};
		attrIdSet88 = new int[] {
				16842927,
				16842948,
				16843046,
				16843047,
				16843048,
				2130968969,
				2130968972,
				2130969435,
				2130969664
		};
		attrIdSet89 = new int[] {
				16842931,
				16842996,
				16842997,
				16843137
		};
		attrIdSet90 = new int[] {
				2130969234,
				2130969238
		};
		attrIdSet91 = new int[] {
				16843436,
				16843437
		};
		attrIdSet92 = new int[] {
				2130968819,
				2130969231,
				2130969232
		};
		attrIdSet93 = new int[] {
				2130968979
		};
		attrIdSet94 = new int[] {
				2130969945,
				2130969946,
				2130969949,
				2130969951,
				2130969952,
				2130969953
		};
		attrIdSet95 = new int[] {
				2130969003,
				2130969505
		};
		attrIdSet96 = new int[] {
				2130968965
		};
		attrIdSet97 = new int[] {
				2130968709,
				2130968710,
				2130968711,
				2130968712
		};
		attrIdSet98 = new int[] {
				2130969396,
				2130969397,
				2130969398,
				2130969399,
				2130969400
		};
		attrIdSet99 = new int[] {
				16843296
		};
		attrIdSet100 = new int[] {
				16842964,
				16843191,
				16843192,
				16843193,
				16843194,
				16843237,
				2130968716,
				2130968717,
				2130968909,
				2130969000,
				2130969220,
				2130969222,
				2130969223,
				2130969224,
				2130969227,
				2130969228,
				2130969605,
				2130969651,
				2130969654,
				2130969718,
				2130969719
		};
		attrIdSet101 = new int[] {
				2130968789,
				2130969623,
				2130969685
		};
		attrIdSet102 = new int[] {
				16843277,
				2130968938,
				2130968939,
				2130968942,
				2130968943,
				2130969513,
				2130969586,
				2130969955,
				2130969956,
				2130969957
		};
		attrIdSet103 = new int[] {
				16843191,
				16843192,
				16843193,
				16843194,
				2130969250,
				2130969260,
				2130969261,
				2130969268,
				2130969269,
				2130969273
		};
		attrIdSet104 = new int[] {
				16843237,
				2130968781,
				2130968791,
				2130968793,
				2130968794,
				2130968795,
				2130969605,
				2130969651,
				2130969654,
				2130969712,
				2130969718,
				2130969719
		};
		attrIdSet105 = new int[] {
				2130968774,
				2130969893
		};
		// This has the same contents as attrIdSet105, assigned as a separate array.
		attrIdSet106 = new int[] {
				2130968774,
				2130969893
		};
		attrIdSet107 = new int[] {
				2130969651,
				2130969654
		};
		// attrIdSet108 and attrIdSet109 differ only at index 0, where one holds 16843958 and the
		// other 16842804. Indices 1 and 2 match in both.
		attrIdSet108 = new int[] {
				16843958,
				16844159,
				2130969358
		};
		attrIdSet109 = new int[] {
				16842804,
				16844159,
				2130969358
		};
		attrIdSet110 = new int[] {
				2130968826,
				2130969275
		};
		attrIdSet111 = new int[] {
				2130969508
		};
		attrIdSet112 = new int[] {
				16842766,
				16842960,
				16843156,
				16843230,
				16843231,
				16843232
		};
		attrIdSet113 = new int[] {
				16842754,
				16842766,
				16842960,
				16843014,
				16843156,
				16843230,
				16843231,
				16843233,
				16843234,
				16843235,
				16843236,
				16843237,
				16843375,
				2130968591,
				2130968611,
				2130968613,
				2130968671,
				2130968883,
				2130969227,
				2130969228,
				2130969522,
				2130969658,
				2130969852
		};
		attrIdSet114 = new int[] {
				16842926,
				16843052,
				16843053,
				16843054,
				16843055,
				16843056,
				16843057,
				2130969576,
				2130969721
		};
		attrIdSet115 = new int[] {
				2130969445,
				2130969446,
				2130969447,
				2130969448,
				2130969449,
				2130969450
		};
		attrIdSet116 = new int[] {
				2130969477,
				2130969478,
				2130969479,
				2130969480,
				2130969481,
				2130969482,
				2130969483,
				2130969484,
				2130969485,
				2130969486,
				2130969487,
				2130969488,
				2130969489,
				2130969490,
				2130969491,
				2130969492,
				2130969493,
				2130969494
		};
		attrIdSet117 = new int[] {
				2130969004,
				2130969451,
				2130969452,
				2130969453,
				2130969454,
				2130969455,
				2130969456,
				2130969457,
				2130969458,
				2130969459,
				2130969460,
				2130969461,
				2130969462,
				2130969463,
				2130969464,
				2130969465,
				2130969466,
				2130969467,
				2130969468,
				2130969469,
				2130969470,
				2130969471,
				2130969472,
				2130969473,
				2130969474,
				2130969475,
				2130969476
		};
		attrIdSet118 = new int[] {
				2130969914,
				2130969915,
				2130969916,
				2130969917,
				2130969918
		};
		attrIdSet119 = new int[] {
				2130968882,
				2130968909,
				2130969718,
				2130969719
		};
		attrIdSet120 = new int[] {
				2130968673,
				2130968980,
				2130969497,
				2130969499,
				2130969557,
				2130969867
		};
		attrIdSet121 = new int[] {
				2130969524,
				2130969528
		};
		attrIdSet122 = new int[] {
				2130968690,
				2130968924,
				2130969290,
				2130969495,
				2130969498,
				2130969674
		};
		attrIdSet123 = new int[] {
				2130968947,
				2130969291
		};
		attrIdSet124 = new int[] {
				2130969767,
				2130969768,
				2130969769
		};
		attrIdSet125 = new int[] {
				16842964,
				16842973,
				16843039,
				2130969000,
				2130969129,
				2130969249,
				2130969251,
				2130969253,
				2130969254,
				2130969255,
				2130969256,
				2130969260,
				2130969261,
				2130969262,
				2130969263,
				2130969264,
				2130969265,
				2130969266,
				2130969270,
				2130969273,
				2130969436,
				2130969651,
				2130969654
		};
		attrIdSet126 = new int[] {
				2130968822,
				2130969766
		};
		attrIdSet127 = new int[] {
				2130968975,
				2130968977,
				2130968978,
				2130969357,
				2130969424,
				2130969433,
				2130969503,
				2130969511,
				2130969529,
				2130969854,
				2130969855,
				2130969856
		};
		attrIdSet128 = new int[] {
				16843126,
				16843465,
				2130969532
		};
		attrIdSet129 = new int[] {
				2130969709
		};
		attrIdSet130 = new int[] {
				2130968721,
				2130968723,
				2130968818,
				2130968865,
				2130968898,
				2130968899,
				2130968952,
				2130969386,
				2130969387,
				2130969388,
				2130969389,
				2130969390,
				2130969391,
				2130969392,
				2130969393,
				2130969394,
				2130969395,
				2130969585,
				2130969603,
				2130969604,
				2130969687,
				2130969695,
				2130969803,
				2130969937
		};
		// Five values. It includes 2130969329, which is missing from the shared run in
		// attrIdSet87.
		attrIdSet131 = new int[] {
				16842972,
				16843551,
				2130969329,
				2130969498,
				2130969898
		};
		attrIdSet132 = new int[] {
				2130969419
		};
		attrIdSet133 = new int[] {
				2130969442,
				2130969894
		};
		attrIdSet134 = new int[] {
				16842901,
				16842906,
				16843088
		};
		attrIdSet135 = new int[] {
				2130969539,
				2130969545
		};
		attrIdSet136 = new int[] {
				16842948,
				16842987,
				16842993,
				2130969049,
				2130969050,
				2130969051,
				2130969052,
				2130969053,
				2130969292,
				2130969598,
				2130969693,
				2130969702
		};
		attrIdSet137 = new int[] {
				2130968746,
				2130969437,
				2130969514,
				2130969853
		};
		attrIdSet138 = new int[] {
				2130968967
		};
		attrIdSet139 = new int[] {
				2130968704,
				2130968951
		};
		attrIdSet140 = new int[] {
				2130969242
		};
		attrIdSet141 = new int[] {
				2130968734
		};
		attrIdSet142 = new int[] {
				16842970,
				16843039,
				16843296,
				16843364,
				2130968828,
				2130968867,
				2130968949,
				2130969102,
				2130969230,
				2130969289,
				2130969580,
				2130969581,
				2130969617,
				2130969618,
				2130969724,
				2130969732,
				2130969899
		};
		attrIdSet143 = new int[] {
				2130969644
		};
		attrIdSet144 = new int[] {
				2130969600,
				2130969601
		};
		attrIdSet145 = new int[] {
				2130968787,
				2130969243
		};
		attrIdSet146 = new int[] {
				2130968994,
				2130968995,
				2130968996
		};
		attrIdSet147 = new int[] {
				2130969247,
				2130969526
		};
		// 32 values, made up of 2130968823 followed by the consecutive run from 2130969159 to
		// 2130969189.
		attrIdSet148 = new int[] {
				2130968823,
				2130969159,
				2130969160,
				2130969161,
				2130969162,
				2130969163,
				2130969164,
				2130969165,
				2130969166,
				2130969167,
				2130969168,
				2130969169,
				2130969170,
				2130969171,
				2130969172,
				2130969173,
				2130969174,
				2130969175,
				2130969176,
				2130969177,
				2130969178,
				2130969179,
				2130969180,
				2130969181,
				2130969182,
				2130969183,
				2130969184,
				2130969185,
				2130969186,
				2130969187,
				2130969188,
				2130969189
		};
		attrIdSet149 = new int[] {
				2130968904,
				2130968905,
				2130968906,
				2130968907,
				2130968908,
				2130968912,
				2130968913,
				2130968914,
				2130968915,
				2130968916
		};
		attrIdSet150 = new int[] {
				2130968890,
				2130968891,
				2130968892,
				2130968893,
				2130968894,
				2130968895,
				2130968896,
				2130969651,
				2130969654,
				2130969718,
				2130969719
		};
		attrIdSet151 = new int[] {
				2130968771,
				2130968860,
				2130969612
		};
		attrIdSet152 = new int[] {
				2130969360,
				2130969361,
				2130969362
		};
		attrIdSet153 = new int[] {
				2130968777,
				2130969029,
				2130969688
		};
		attrIdSet154 = new int[] {
				16842766,
				16842788,
				16843078,
				16843486,
				16843487,
				2130969105,
				2130969106,
				2130969278,
				2130969279,
				2130969807,
				2130969808,
				2130969809,
				2130969810,
				2130969811,
				2130969815,
				2130969816,
				2130969817,
				2130969821,
				2130969858,
				2130969859,
				2130969860,
				2130969862
		};
		attrIdSet155 = new int[] {
				2130969690,
				2130969691,
				2130969692
		};
		attrIdSet156 = new int[] {
				16843039,
				2130968612,
				2130968674,
				2130968713,
				2130968716,
				2130968717,
				2130969000,
				2130969425
		};
		attrIdSet157 = new int[] {
				16842930,
				16843126,
				16843131,
				16843362,
				2130969571
		};
		attrIdSet158 = new int[] {
				16842960,
				2130968872
		};
		// This has the same content as attrIdSet13, but it is a separate array object.
		attrIdSet159 = new int[] {
				16843036,
				16843156,
				16843157,
				16843158,
				16843532,
				16843533
		};
		attrIdSet160 = new int[] {
				16843161
		};
		attrIdSet161 = new int[] {
				2130968950
		};
		attrIdSet162 = new int[] {
				2130968695,
				2130969546,
				2130969583,
				2130969700,
				2130969822,
				2130969958
		};
		attrIdSet163 = new int[] {
				2130969734
		};
		attrIdSet164 = new int[] {
				16843044,
				16843045,
				16843074,
				2130969676,
				2130969699,
				2130969735,
				2130969736,
				2130969738,
				2130969812,
				2130969813,
				2130969814,
				2130969857,
				2130969864,
				2130969865
		};
		attrIdSet165 = new int[] {
				2130969893
		};
		attrIdSet166 = new int[] {
				16842754,
				16842994,
				16843087
		};
		// 26 values running from 2130969739 to 2130969765, with only 2130969762 missing. Every
		// element from index 23 on therefore sits one place earlier than an unbroken run would put
		// it.
		attrIdSet167 = new int[] {
				2130969739,
				2130969740,
				2130969741,
				2130969742,
				2130969743,
				2130969744,
				2130969745,
				2130969746,
				2130969747,
				2130969748,
				2130969749,
				2130969750,
				2130969751,
				2130969752,
				2130969753,
				2130969754,
				2130969755,
				2130969756,
				2130969757,
				2130969758,
				2130969759,
				2130969760,
				2130969761,
				2130969763,
				2130969764,
				2130969765
		};
		attrIdSet168 = new int[] {
				2130968633,
				2130968651,
				2130968652,
				2130968653,
				2130968654,
				2130968655,
				2130968656
		};
		attrIdSet169 = new int[] {
				16842901,
				16842902,
				16842903,
				16842904,
				16842906,
				16842907,
				16843105,
				16843106,
				16843107,
				16843108,
				16843692,
				16844165,
				2130969079,
				2130969089,
				2130969772,
				2130969801
		};
		attrIdSet170 = new int[] {
				2130969799
		};
		// 63 values. Three are low-band, starting with 16842766. It includes the pair 2130969651,
		// 2130969654 at indices 53 and 54.
		attrIdSet171 = new int[] {
				16842766,
				16842906,
				16843088,
				2130968750,
				2130968751,
				2130968752,
				2130968753,
				2130968754,
				2130968755,
				2130968756,
				2130968757,
				2130968758,
				2130968759,
				2130968760,
				2130968917,
				2130968918,
				2130968919,
				2130968920,
				2130968921,
				2130968922,
				2130969006,
				2130969007,
				2130969008,
				2130969009,
				2130969010,
				2130969011,
				2130969015,
				2130969016,
				2130969017,
				2130969018,
				2130969019,
				2130969020,
				2130969021,
				2130969032,
				2130969147,
				2130969148,
				2130969149,
				2130969150,
				2130969155,
				2130969156,
				2130969157,
				2130969158,
				2130969550,
				2130969551,
				2130969552,
				2130969553,
				2130969554,
				2130969565,
				2130969566,
				2130969567,
				2130969573,
				2130969574,
				2130969575,
				2130969651,
				2130969654,
				2130969704,
				2130969705,
				2130969706,
				2130969707,
				2130969708,
				2130969729,
				2130969730,
				2130969731
		};
		attrIdSet172 = new int[] {
				16842804,
				2130969012,
				2130969013
		};
		attrIdSet173 = new int[] {
				16842927,
				16843072,
				2130968768,
				2130968836,
				2130968837,
				2130968884,
				2130968885,
				2130968886,
				2130968887,
				2130968888,
				2130968889,
				2130969383,
				2130969384,
				2130969426,
				2130969436,
				2130969506,
				2130969507,
				2130969571,
				2130969725,
				2130969726,
				2130969727,
				2130969832,
				2130969834,
				2130969835,
				2130969836,
				2130969837,
				2130969838,
				2130969839,
				2130969840,
				2130969841
		};
		attrIdSet174 = new int[] {
				16842804,
				16842965,
				16842998,
				16843071,
				16843072,
				16843087,
				2130968716
		};
		// These are the low-band values of attrIdSet79 without 16843551, from 16843552 to 16843560
		// followed by 16843770 and 16843840, for 11 elements in all.
		attrIdSet175 = new int[] {
				16843552,
				16843553,
				16843554,
				16843555,
				16843556,
				16843557,
				16843558,
				16843559,
				16843560,
				16843770,
				16843840
		};
		attrIdSet176 = new int[] {
				16842960,
				2130968703,
				2130968869,
				2130968870,
				2130968993,
				2130969291,
				2130969496,
				2130969557,
				2130969703,
				2130969866,
				2130969868
		};
		attrIdSet177 = new int[] {
				2130968872,
				2130969592,
				2130969593,
				2130969594,
				2130969595
		};
		attrIdSet178 = new int[] {
				16842752,
				16842970,
				2130969541,
				2130969544,
				2130969804
		};
		attrIdSet179 = new int[] {
				16842964,
				2130968716,
				2130968717
		};
		attrIdSet180 = new int[] {
				16842948
		};
		attrIdSet181 = new int[] {
				16842960,
				16842994,
				16842995
		};
		attrIdSet182 = new int[] {
				2130968903,
				2130968910,
				2130968911,
				2130969092,
				2130969093,
				2130969094,
				2130969096,
				2130969097,
				2130969103,
				2130969104,
				2130969280,
				2130969281,
				2130969282,
				2130969283,
				2130969284,
				2130969286,
				2130969287,
				2130969385,
				2130969597,
				2130969609,
				2130969610,
				2130969611,
				2130969675
		};
		attrIdSet183 = new int[] {
				2130969933,
				2130969934
		};
		// 16 values. Together with attrIdSet118 (2130969914 to 2130969918) and attrIdSet183
		// (2130969933, 2130969934), these arrays cover every value from 2130969913 to 2130969935
		// exactly once.
		attrIdSet184 = new int[] {
				2130969913,
				2130969919,
				2130969920,
				2130969921,
				2130969922,
				2130969923,
				2130969924,
				2130969925,
				2130969926,
				2130969927,
				2130969928,
				2130969929,
				2130969930,
				2130969931,
				2130969932,
				2130969935
		};
		// 127 values, all high-band. The span runs from 2130968620 to 2130969954.
		attrIdSet185 = new int[] {
				2130968620,
				2130968625,
				2130968626,
				2130968627,
				2130968628,
				2130968629,
				2130968630,
				2130968631,
				2130968692,
				2130968739,
				2130968740,
				2130968866,
				2130968937,
				2130968940,
				2130968941,
				2130968944,
				2130968948,
				2130968966,
				2130968976,
				2130969005,
				2130969022,
				2130969023,
				2130969024,
				2130969025,
				2130969026,
				2130969027,
				2130969028,
				2130969055,
				2130969078,
				2130969079,
				2130969098,
				2130969099,
				2130969108,
				2130969109,
				2130969110,
				2130969111,
				2130969112,
				2130969113,
				2130969114,
				2130969115,
				2130969116,
				2130969117,
				2130969118,
				2130969119,
				2130969120,
				2130969121,
				2130969122,
				2130969123,
				2130969124,
				2130969125,
				2130969126,
				2130969127,
				2130969128,
				2130969130,
				2130969131,
				2130969132,
				2130969133,
				2130969134,
				2130969135,
				2130969136,
				2130969137,
				2130969138,
				2130969139,
				2130969140,
				2130969141,
				2130969142,
				2130969143,
				2130969144,
				2130969145,
				2130969213,
				2130969215,
				2130969216,
				2130969217,
				2130969218,
				2130969246,
				2130969429,
				2130969430,
				2130969440,
				2130969441,
				2130969516,
				2130969517,
				2130969518,
				2130969519,
				2130969521,
				2130969533,
				2130969555,
				2130969556,
				2130969596,
				2130969616,
				2130969660,
				2130969661,
				2130969662,
				2130969665,
				2130969666,
				2130969667,
				2130969668,
				2130969669,
				2130969671,
				2130969672,
				2130969673,
				2130969677,
				2130969678,
				2130969680,
				2130969683,
				2130969733,
				2130969798,
				2130969823,
				2130969824,
				2130969825,
				2130969826,
				2130969827,
				2130969828,
				2130969829,
				2130969843,
				2130969844,
				2130969845,
				2130969875,
				2130969895,
				2130969906,
				2130969907,
				2130969908,
				2130969909,
				2130969910,
				2130969911,
				2130969912,
				2130969936,
				2130969954
		};
		attrIdSet186 = new int[] {
				2130968738
		};
		attrIdSet187 = new int[] {
				2130969876,
				2130969877,
				2130969878
		};
		// The 13 consecutive values from 2130969879 to 2130969891 follow directly on from
		// attrIdSet187 (2130969876 to 2130969878). The two arrays together cover 2130969876 to
		// 2130969891 with no gap or overlap.
		attrIdSet188 = new int[] {
				2130969879,
				2130969880,
				2130969881,
				2130969882,
				2130969883,
				2130969884,
				2130969885,
				2130969886,
				2130969887,
				2130969888,
				2130969889,
				2130969890,
				2130969891
		};
	}
}
