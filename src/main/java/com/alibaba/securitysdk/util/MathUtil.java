package com.alibaba.securitysdk.util;

public class MathUtil
{

	/**
	 * 计算两点之间直线距离
	 *
	 * @param x1
	 * @param y1
	 * @param x2
	 * @param y2
	 */
	public static double distance(double x1, double y1, double x2, double y2)
	{
		return Math.sqrt(Math.abs(x1 - x2) * Math.abs(x1 - x2)
				+ Math.abs(y1 - y2) * Math.abs(y1 - y2));
	}

	/**
	 * 计算点(x,y)与水平方向的偏移角度（单位：度）
	 *
	 * @param y
	 * @param x
	 */
	public static double pointTotoDegrees(double y, double x)
	{
		return Math.toDegrees(Math.atan2(y, x));
	}
}
