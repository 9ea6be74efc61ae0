package com.taobao.barrier.utils;

import java.util.Random;

public class RandomUtil {

    /**
     * The fixed seed gives the same hit sequence in every process.
     */
    public static Random random = new Random(10000);

    /**
     * Draws a value from 0 to 99, so rate is a percentage.
     */
    public static boolean hit(int rate) {
        return random.nextInt(100) < rate;
    }

}
