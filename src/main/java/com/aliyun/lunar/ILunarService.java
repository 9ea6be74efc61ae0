package com.aliyun.lunar;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * What LunarService answers its bound clients in this process: lunar dates, festivals, solar
 * terms and work days of a solar date.
 */
public interface ILunarService extends IInterface {

    String getFestival();

    String getLunarFestival(int year, int month, int day);

    String getSolarFestival();

    String getSolarFestival(int month, int day);

    String getSolarTerm(int year);

    String getYearGanZhi();

    String getZodiac(int year);

    String getLunarMonthName();

    String getMonthName(int number, boolean leap);

    String getLunarDate(boolean showMonth);

    String getDayName(int month, int day, boolean leap, boolean showMonth);

    String getYearString();

    String toYearString(int number);

    String getLunarText();

    String getLunarLabel(int year, int month, int day);

    String getLunarTextFor(int year, int month, int day);

    String getSeparator();

    String getSpecialTag();

    String[] getCalendarDays(int year, int month);

    boolean isWorkDay(int year, int month, int day);

    boolean isHoliday(int year, int month, int day);

    /**
     * The service side: a binder that hands itself to clients of the same process.
     */
    abstract class Stub extends Binder implements ILunarService {
        private static final String DESCRIPTOR = "com.aliyun.lunar.ILunarService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ILunarService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof ILunarService ? (ILunarService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
