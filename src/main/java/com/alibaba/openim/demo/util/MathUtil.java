/*
 * Integer helpers: a root-mean-square reducer that shrinks a list by collapsing fixed-size groups,
 * and a log curve that maps a duration to a length between 8 and 60. All the arithmetic truncates
 * toward whole numbers.
 */
package com.alibaba.openim.demo.util;

import android.util.Log;

import java.util.LinkedList;
import java.util.List;

public class MathUtil {

    private final static String TAG = MathUtil.class.getSimpleName();
    
    /**
     * 计算平均值,List<Integer>中的数据平方平均之后再开根号
     * @param list
     * @return
     */
    public static int getQuadraticMean(List<Integer> list) {
        // Null or empty input logs an error and returns 0 instead of dividing by zero.
        if (list == null || list.size() < 1) {
            Log.e(TAG, "getQuadraticMean: empty list!");
            return 0 ;
        }
        int total = 0 ;
        int number = list.size() ;
        int result = 0 ;
        
        for (int i : list) {
            // Squares are summed in an int, and total / number divides as integers before the
            // root, so [3, 4] gives 25 / 2 = 12 and sqrt(12) truncates to 3.
            total+=i*i;
        }
        result = (int) Math.sqrt(total/number);
        return result;
    }
    
    /**
     * 从list中按步长分组取平方平均值
     * @param list 原始列表
     * @param maxSize 需要选取的元素个数
     * @return 选取的元素列表，注意这里会调用MathUtil.getQuadraticMean对原始元素进行再次计算
     */
    public static List<Integer> selectQuadraticList(List<Integer> list , int maxSize) {

        // maxSize must be non-zero; a list shorter than twice maxSize gives step <= 1 and comes
        // back as a plain copy.
        int step = list.size() / maxSize ;

        LinkedList<Integer> temp = new LinkedList<Integer>();
        if (step <= 1) {
            temp.addAll(list);
            return temp;
        } 
        
        LinkedList<Integer> tempStep = new LinkedList<Integer>();
        for (int count = 0  ; count < list.size() ; count++) {
            // Every step-th element closes a group, which is reduced to its RMS, and elements left
            // after the last full group are dropped; for 10 items with maxSize 4, step is 2 and
            // the result has 5 values, more than maxSize.
            if ((count+1)%step!=0) {
                tempStep.add(list.get(count));
            } else {
                tempStep.add(list.get(count));
                temp.add(MathUtil.getQuadraticMean(tempStep));
                tempStep.clear();
            }
        }        
        return temp ;
    }

    /**
     * 根据录音时间长度计算波形长度，最大为60
     * @param time 录音时间长度
     * @return 波形长度
     */
    public static int getLogValue(int time) {
        int result = 8 ;//默认最小size ；
        if (time<=1) {//不超过1时取默认最小值
            return result;
        }

        else if (time >20) {// 超过20时取最大值60
            result = 60 ;
        }

        else {// 按以20为底的对数缩放到60以内
            // 60 times the base-20 log of time, truncated: time 2 gives 13, time 10 gives 46 and
            // time 20 gives 60.
            result = (int)(20*3 *(Math.log(time)/Math.log(20.)));
        }
        return result;
    }

    /**
     * Prints two candidate curves side by side; main runs nothing else.
     */
    private static void test() {
        for (int i = 1 ; i<=60; i++) {
            System.out.println("log"+i + " = "+50*(Math.log(i)/Math.log(20)));
        }

        System.out.println();

        for (int i = 1 ; i<=60; i++) {
            System.out.println("ln"+i + " = "+ 3*4  *Math.log1p(i));
        }
    }

    public static void main(String[] args) {
        test();
    }
}
