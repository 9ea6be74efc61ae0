package com.taobao.barrier.utils;

import java.util.Random;

public class RandomUtil {

    /**
     * The fixed seed gives the same hit sequence in every process.
     */
    public static Random random = new Random(10000);

    /**
     * nextInt() includes negatives, so a rate of 0 returns true about half the time.
     */
    public static boolean hit(int rate) {
        return random.nextInt() < rate;
    }

}
