/*
 * Derives a bounded cache size from the runtime's free heap and formats byte counts into short
 * strings with binary units.
 */
package app.util2;

import java.text.NumberFormat;

public class MemoryUtils
{
	public static int getMemoryCacheSize()
	{
		// Free bytes divided by 512, then clamped to 300..1000; e.g. 256000 free bytes gives 500,
		// while 100000 gives 195, which is raised to 300.
		int cacheSize = (int)(getFreeMemory() / 512) ;
		if ( cacheSize < 300 )
			cacheSize = 300;
		if ( cacheSize > 1000 )
			cacheSize = 1000;
		return cacheSize;
	}

	public static long getFreeMemory()
	{
		System.out.println("空闲内存大小---->>>"+Runtime.getRuntime().freeMemory());
		return Runtime.getRuntime().freeMemory();
	}

    public static String formatSize(long size)
	{
        if (size < 1024) {
            return size + "B";
        }
        double value;
        String unit;
        if (size < 1024 * 1024) {
            value = size * 1.0 / 1024;
            unit = "KB";
        } else if (size < 1024 * 1024 * 1024) {
            value = size * 1.0 / 1048576;
            unit = "M";
        } else if (size < 1024 * 1024 * 1024 * 1024L) {
            value = size * 1.0 / 1073741824;
            unit = "G";
        } else {
            value = size * 1.0 / 1099511627776L;
            unit = "T";
        }
        // Whole values are printed without a fraction, others with at most one digit
        Double result = value;
        // E.g. 1536 bytes gives 1.5 and prints 1.5KB, while 2048 gives exactly 2 and prints 2KB;
        // the separator follows the default locale.
        if (result.longValue() == value) {
            return result.longValue() + unit;
        }
        NumberFormat format = NumberFormat.getNumberInstance();
        format.setMaximumFractionDigits(1);
        return format.format(value) + unit;
    }
}
