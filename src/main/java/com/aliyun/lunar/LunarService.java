/*
 * Provides Chinese lunar calendar text through a bound Android service: lunar and solar festival
 * names, solar terms, lunar day and month names, and whether a date is a listed work day or
 * holiday. The synchronized entry points hand this service to LunarCalendar.solarToLunar and then
 * read the lunarYear, lunarMonth, lunarDay, solarYear, solarMonth and solarDay fields. Those
 * fields are shared state between that conversion and the reads that follow it, and
 * synchronization keeps the pair together. onCreate must load the localized names and date lists
 * before any text method runs, because those methods index the loaded arrays. Remote callers reach
 * the same methods through LunarBinder, which forwards each call.
 */
package com.aliyun.lunar;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.alibaba.cloudmail.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class LunarService extends Service{
    // Bit offsets used to pack a date (years since 1900, month, day) into one int.
    public static int yearShift = 9;
    /**
     * Days use the low five bits and months the next four, so day must stay within 0..31 and month
     * within 0..15 or the fields overlap; for example 2024, 10, 1 packs to (124<<9)|(10<<5)|1 =
     * 63488+320+1 = 63809.
     */
    public static int monthShift = 5;
    /**
     * Appended to results by getLunarText when tags is true, and returned to remote callers by
     * getSeparator and getSpecialTag so they can split the tag off.
     */
    private final String separator = ",";
    private final String specialTag = "special";
    private final String commonTag = "common";
    /**
     * Twenty-four term constants, two per solar month in month order, so term index i falls in
     * 0-based month i/2; used for every year up to 1999, including years before 1900.
     */
    private static final double[] solarTermCoefs1900 = {6.11, 20.84, 4.6295, 19.4599, 6.3826, 21.4155, 5.59,
            20.888, 6.318, 21.86, 6.500, 22.200, 7.928, 23.650, 8.38,
            23.950, 8.440, 23.822, 9.098, 24.218, 8.218, 23.080, 7.900, 22.600};
    /**
     * Same layout as solarTermCoefs1900, used for years from 2000 on, where the year offset
     * restarts at 2000.
     */
    private static final double[] solarTermCoefs2000 = {5.4055, 20.12, 3.87, 18.73, 5.63, 20.646, 4.81, 20.100, 5.52,
            21.04, 5.678, 21.37, 7.108, 22.83, 7.500, 23.13, 7.646, 23.042, 8.318, 23.438, 7.438, 22.360, 7.180, 21.94};
    /**
     * Static, so every instance shares them; filled by parseDateList from resources and searched
     * with contains, which scans the list linearly.
     */
    private static List<Integer> workDays = new ArrayList<Integer>();
    private static List<Integer> holidays = new ArrayList<Integer>();
    /**
     * Created once in the constructor and handed to every client that binds.
     */
    private final IBinder binder;
    /**
     * Null until loadResources runs; the text methods index these arrays, so calling them before
     * onCreate throws NullPointerException.
     */
    private String zeroText = null;
    private String[] monthNames = null;
    private String[] tenNames = null;
    private String[] zodiacNames = null;
    private String[] termNames = null;
    private String leapPrefix = null;
    private String monthSuffix = null;
    private String firstMonthName = null;
    /**
     * Read after LunarCalendar.solarToLunar has been given this service; getLunarText and
     * getLunarInfo treat any of the three as zero to mean no date and return null.
     */
    public int lunarYear = 0;
    public int lunarMonth = 0;
    public int lunarDay = 0;
    /**
     * solarMonth is compared against 0..11, the same numbering as Calendar.MONTH, while lunarMonth
     * is compared against 1..12.
     */
    public int solarYear = 0;
    public int solarMonth = 0;
    public int solarDay = 0;
    /**
     * Empties four of the lunar festivals and is also passed as the leap flag by getLunarMonthName
     * and getLunarDate.
     */
    public boolean hideFestivals = false;

    public LunarService(){
        // The binder holds this service only weakly, so the binder object alone does not keep the
        // service reachable.
        binder = new LunarBinder(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before any binder call is served, since the text methods dereference the arrays
        // filled here.
        loadResources();
    }

    /**
     * Each name array is filled only while it is still null, so a second call keeps the first
     * strings; zeroText and the two date lists are reloaded on every call.
     */
    private void loadResources(){
        zeroText = resString(R.string.chineseNumber0);
        if (monthNames == null) {
            monthNames = new String[12];
            monthNames[0] = resString(R.string.chineseNumber1);
            monthNames[1] = resString(R.string.chineseNumber2);
            monthNames[2] = resString(R.string.chineseNumber3);
            monthNames[3] = resString(R.string.chineseNumber4);
            monthNames[4] = resString(R.string.chineseNumber5);
            monthNames[5] = resString(R.string.chineseNumber6);
            monthNames[6] = resString(R.string.chineseNumber7);
            monthNames[7] = resString(R.string.chineseNumber8);
            monthNames[8] = resString(R.string.chineseNumber9);
            monthNames[9] = resString(R.string.chineseNumber10);
            monthNames[10] = resString(R.string.chineseNumber11);
            monthNames[11] = resString(R.string.chineseNumber12);
        }
        if (tenNames == null) {
            tenNames = new String[5];
            tenNames[0] = resString(R.string.chineseTen0);
            tenNames[1] = resString(R.string.chineseTen1);
            tenNames[2] = resString(R.string.chineseTen2);
            tenNames[3] = resString(R.string.chineseTen3);
            tenNames[4] = resString(R.string.chineseTen4);
        }
        if (zodiacNames == null) {
            zodiacNames = new String[12];
            zodiacNames[0] = resString(R.string.animals0);
            zodiacNames[1] = resString(R.string.animals1);
            zodiacNames[2] = resString(R.string.animals2);
            zodiacNames[3] = resString(R.string.animals3);
            zodiacNames[4] = resString(R.string.animals4);
            zodiacNames[5] = resString(R.string.animals5);
            zodiacNames[6] = resString(R.string.animals6);
            zodiacNames[7] = resString(R.string.animals7);
            zodiacNames[8] = resString(R.string.animals8);
            zodiacNames[9] = resString(R.string.animals9);
            zodiacNames[10] = resString(R.string.animals10);
            zodiacNames[11] = resString(R.string.animals11);
        }
        if (leapPrefix == null) {
            leapPrefix = resString(R.string.leap_month);
        }
        if (monthSuffix == null) {
            monthSuffix = resString(R.string.month);
        }
        if (firstMonthName == null) {
            firstMonthName = resString(R.string.zheng);
        }
        if (termNames == null) {
            termNames = new String[24];
            termNames[0] = resString(R.string.terms0);
            termNames[1] = resString(R.string.terms1);
            termNames[2] = resString(R.string.terms2);
            termNames[3] = resString(R.string.terms3);
            termNames[4] = resString(R.string.terms4);
            termNames[5] = resString(R.string.terms5);
            termNames[6] = resString(R.string.terms6);
            termNames[7] = resString(R.string.terms7);
            termNames[8] = resString(R.string.terms8);
            termNames[9] = resString(R.string.terms9);
            termNames[10] = resString(R.string.terms10);
            termNames[11] = resString(R.string.terms11);
            termNames[12] = resString(R.string.terms12);
            termNames[13] = resString(R.string.terms13);
            termNames[14] = resString(R.string.terms14);
            termNames[15] = resString(R.string.terms15);
            termNames[16] = resString(R.string.terms16);
            termNames[17] = resString(R.string.terms17);
            termNames[18] = resString(R.string.terms18);
            termNames[19] = resString(R.string.terms19);
            termNames[20] = resString(R.string.terms20);
            termNames[21] = resString(R.string.terms21);
            termNames[22] = resString(R.string.terms22);
            termNames[23] = resString(R.string.terms23);
        }
        // breaking_days entries go to holidays and working_days entries go to workDays;
        // parseDateList appends to the static lists and does not clear them first.
        String[] strings = getResources().getStringArray(R.array.working_days);
        String[] use = getResources().getStringArray(R.array.breaking_days);
        parseDateList(use, holidays);
        parseDateList(strings, workDays);
    }

    // Each entry is "year,month,day"; stored packed with yearShift/monthShift.
    private void parseDateList(String[] list, List<Integer> dest){
        // Each entry needs at least three comma-separated decimal fields; fewer fields throws
        // ArrayIndexOutOfBoundsException, and spaces or other text in a field make Integer.valueOf
        // throw NumberFormatException, which aborts onCreate.
        for (int i = 0; i < list.length; i++){
            String value = list[i];
            String[] dateItems = value.split(",");
            String yeStr = dateItems[0];
            int year = Integer.valueOf(yeStr);
            // Storing the year as an offset from 1900 keeps it small, so 2024 becomes 124 before
            // the shift.
            year -= 1900;
            int val =  0 | (year << yearShift);
            String moStr = dateItems[1];
            int month = Integer.valueOf(moStr);
            val |= (month << monthShift);
            String daStr = dateItems[2];
            int day = Integer.valueOf(daStr);
            val |= day;
            dest.add(val);
        }
    }

    private String resString(int id){
        return getResources().getString(id);
    }

    /**
     * Uses whatever lunar date the last conversion left in the fields.
     */
    public String getFestival(){
        return getLunarFestival(lunarYear,lunarMonth,lunarDay);
    }

    /**
     * Months and days are 1-based lunar values, and the first matching branch wins; year is used
     * only by the last-day test for the 12th month.
     */
    public String getLunarFestival(int year, int month, int day){
            if (month == 1 && day == 1){
                return resString(R.string.chunjie);
            } else if (month == 1 && day == 15){
                return resString(R.string.yuanxiao);
            } else if (month == 5 && day == 5){
                // hideFestivals affects only the duanwu, qixi, zhongqiu and chongyang branches;
                // the other lunar festivals are returned regardless.
                if (hideFestivals){
                    return "";
                }
                return resString(R.string.duanwu);
            } else if (month == 7 && day == 7){
                if (hideFestivals){
                    return "";
                }
                return resString(R.string.qixi);
            } else if (month == 8 && day == 15){
                if (hideFestivals){
                    return "";
                }
                return resString(R.string.zhongqiu);
            } else if (month == 9 && day == 9){
                if (hideFestivals){
                    return "";
                }
                return resString(R.string.chongyang);
            } else if (month == 12 && day == 8){
                return resString(R.string.laba);
            } else if (month == 12 && day == 23){
                return resString(R.string.xiaonian);
            } else if (month == 12 && day == LunarCalendar.monthDays(year, month)){
                return resString(R.string.chuxi);
            }
        return "";
    }

    public String getSolarFestival(){
        return getSolarFestival(solarMonth, solarDay);
    }

    /**
     * month is 0-based, so month 0 day 1 is January 1 and month 9 day 1 is October 1; returns ""
     * when nothing matches.
     */
    public String getSolarFestival(int month, int day){
        if (month == 0 && day == 1){
            return resString(R.string.new_Year_day);
        } else if (month == 1 && day == 14){
            return resString(R.string.valentin_day);
        } else if (month == 2 && day == 8){
            return resString(R.string.women_day);
        } else if (month == 2 && day == 12){
            return resString(R.string.arbor_day);
        } else if (month == 4 && day == 1){
            return resString(R.string.labol_day);
        } else if (month == 4 && day == 4){
            return resString(R.string.youth_day);
        } else if (month == 5 && day == 1){
            return resString(R.string.children_day);
        } else if (month == 6 && day == 1){
            return resString(R.string.founding_day);
        } else if (month == 7 && day == 1){
            return resString(R.string.army_day);
        } else if (month == 8 && day == 10){
            return resString(R.string.teacher_day);
        } else if (month == 9 && day == 1){
            return resString(R.string.national_day);
        } else if (month == 11 && day == 25){
            return resString(R.string.christmas_day);
        }
        return "";
    }

    // Per-year corrections to the day computed by the solar term formula.
    private int adjustTermDay(int year, int day, int i){
        // Compares the solarMonth field rather than a parameter, so a correction only applies
        // while the date being checked lies in that month; i is the term index 0..23 and each rule
        // shifts one term by one day.
        if (year == 1902 && solarMonth == 5 && i == 10)
            day = day + 1;
        if ((year == 1925 || year == 2016) && solarMonth == 6 && i == 12)
            day = day + 1;
        if (year == 1927 && solarMonth == 8 && i == 16)
            day = day + 1;
        if (year == 1928 && solarMonth == 6 && i == 11)
            day = day + 1;
        if (year == 1942 && solarMonth == 8 && i == 17)
            day = day + 1;
        if (year == 1954 && solarMonth == 11 && i == 22)
            day = day + 1;
        // The year != 1982 clause leaves 2019 as the only year whose first term moves one day
        // earlier.
        if ((year == 1982 || year == 2019) && solarMonth == 0 && i == 0 && year != 1982)
            day = day - 1;
        if (year == 1978 && solarMonth == 10 && i == 21)
            day = day + 1;
        if (year == 1922 && solarMonth == 6 && i == 13)
            day = day + 1;
        if (year == 2002 && solarMonth == 7 && i == 14)
            day = day + 1;
        if (year == 2008 && solarMonth == 4 && i == 9)
            day = day + 1;
        if (year == 2084 && solarMonth == 2 && i == 5)
            day = day + 1;
        if (year == 2089 && solarMonth == 9 && i == 19)
            day = day + 1;
        if (year == 2089 && solarMonth == 10 && i == 20)
            day = day + 1;
        if (year == 1911 && solarMonth == 4 && i == 8)
            day = day + 1;
        if (year == 2082 && solarMonth == 0 && i == 1)
            day = day + 1;
        // In 1918 and 2021 the last term of month 11 moves one day earlier.
        if ((year == 1918 || year == 2021) && solarMonth == 11 && i == 23)
            day = day - 1;
        return day;
    }

    /**
     * The year picks the table and the offset, but the day being tested comes from the solarMonth
     * and solarDay fields; returns the name of the term whose computed day equals solarDay in that
     * month, or "".
     */
    public String getSolarTerm(int year){
        double[] coefficients;
        int century;
        if (year>1999) {
            century = year - 2000;
            coefficients = solarTermCoefs2000;
        } else {
            century = year - 1900;
            coefficients = solarTermCoefs1900;
        }
        double factor = 0.2422;
        int switchpoint = 4;

        double firstFactor;
        // (century - 1) / switchpoint is int division, so the fraction is dropped before widening
        // to double; for year 2000, century is 0 and (-1)/4 is 0 because Java truncates toward
        // zero.
        double pullBack = (century - 1) / switchpoint;
        double pullBackStart = century / switchpoint;
        firstFactor = century * factor;
        // Example for 2024: century 24, firstFactor 24*0.2422 = 5.8128, pullBack 23/4 = 5,
        // pullBackStart 24/4 = 6; term 0 gives floor(5.8128+5.4055-5) = floor(6.2183) = 6, and
        // term 4 gives floor(5.8128+5.63-6) = 5.
        for (int i = 0; i < coefficients.length; i++){
            double result = coefficients[i];
            double sum = firstFactor + result;
            double resultRounded;
            // The first four terms, in solar months 0 and 1, subtract the count for century - 1,
            // and all later terms subtract the count for century.
            if (i < switchpoint){
                sum = sum - pullBack;
                resultRounded = Math.floor(sum);
            } else {
                sum = sum - pullBackStart;
                resultRounded = Math.floor(sum);
            }
            int day = (int) resultRounded;
            day = adjustTermDay(year, day, i);
            // Each branch amounts to solarMonth == i/2 and solarDay == day and returns the terms
            // string with index i; the loop keeps computing later terms until one matches.
            if (solarMonth == 0 && solarDay == day && i == 0){
                return resString(R.string.terms0);
            } else if (solarMonth == 0 && solarDay == (day) && i == 1){
                return resString(R.string.terms1);
            } else if (solarMonth == 1 && solarDay == day && i == 2){
                return resString(R.string.terms2);
            } else if (solarMonth == 1 && solarDay == day && i == 3){
                return resString(R.string.terms3);
            } else if (solarMonth == 2 && solarDay == day && i == 4){
                return resString(R.string.terms4);
            } else if (solarMonth == 2 && solarDay == day && i == 5){
                return resString(R.string.terms5);
            } else if (solarMonth == 3 && solarDay == day && i == 6){
                return resString(R.string.terms6);
            } else if (solarMonth == 3 && solarDay == day && i == 7){
                return resString(R.string.terms7);
            } else if (solarMonth == 4 && solarDay == day && i == 8){
                return resString(R.string.terms8);
            } else if (solarMonth == 4 && solarDay == day && i == 9){
                return resString(R.string.terms9);
            } else if (solarMonth == 5 && solarDay == day && i == 10){
                return resString(R.string.terms10);
            } else if (solarMonth == 5 && solarDay == day && i == 11){
                return resString(R.string.terms11);
            } else if (solarMonth == 6 && solarDay == day && i == 12){
                return resString(R.string.terms12);
            } else if (solarMonth == 6 && solarDay == day && i == 13){
                return resString(R.string.terms13);
            } else if (solarMonth == 7 && solarDay == day && i == 14){
                return resString(R.string.terms14);
            } else if (solarMonth == 7 && solarDay == day && i == 15){
                return resString(R.string.terms15);
            } else if (solarMonth == 8 && solarDay == day && i == 16){
                return resString(R.string.terms16);
            } else if (solarMonth == 8 && solarDay == day && i == 17){
                return resString(R.string.terms17);
            } else if (solarMonth == 9 && solarDay == day && i == 18){
                return resString(R.string.terms18);
            } else if (solarMonth == 9 && solarDay == day && i == 19){
                return resString(R.string.terms19);
            } else if (solarMonth == 10 && solarDay == day && i == 20){
                return resString(R.string.terms20);
            } else if (solarMonth == 10 && solarDay == day && i == 21){
                return resString(R.string.terms21);
            } else if (solarMonth == 11 && solarDay == day && i == 22){
                return resString(R.string.terms22);
            } else if (solarMonth == 11 && solarDay == day && i == 23){
                return resString(R.string.terms23);
            }
        }
        return "";
    }

    public String getYearGanZhi(){
        return getZodiac(lunarYear);
    }

    /**
     * Indexes by (year-4)%12, so 2024 gives 2020%12 = 4 and zodiacNames[4]; years below 4 give a
     * negative remainder.
     */
    public String getZodiac(int year) {
        int i = (year-4)%12;
        return zodiacNames[i];
    }

    public String getLunarMonthName(){
        return getMonthName(lunarMonth, hideFestivals);
    }

    /**
     * Month 1 uses firstMonthName and the others use monthNames[month-1]; for example month 3 with
     * leap gives leapPrefix + monthNames[2] + monthSuffix.
     */
    public String getMonthName(int month, boolean leap){
        String base = leap?leapPrefix:"";
        String score = month==1?firstMonthName:monthNames[month - 1];
        return base +  score + monthSuffix;
    }

    public String getLunarDate(boolean showMonth){
        return getDayName(lunarMonth, lunarDay, hideFestivals, showMonth);
    }

    /**
     * Days above 30 give ""; day 1 with showMonth gives the month name instead of a day name.
     */
    public String getDayName(int month, int day, boolean leap, boolean showMonth){
        String text = "";
        if (day > 30){
            return text;
        } else if (day == 1 && showMonth){
            return getMonthName(month, leap);
        } else if (day == 10){
            return tenNames[0] + tenNames[1];
        } else if (day == 20){
            return tenNames[4] + tenNames[1];
        } else {
            // i is the tens digit and (day+9)%10 maps ones digit 1..9 to index 0..8 and 0 to index
            // 9; day 15 gives tenNames[1]+monthNames[4], and day 30 gives
            // tenNames[3]+monthNames[9].
            int i = day / 10;
            return tenNames[i] + monthNames[(day + 9) % 10];
        }
    }

    public String getYearString(){
        return toYearString(lunarYear);
    }

    public String toYearString(int number){
        return String.valueOf(number);
    }

    /**
     * Tries the lunar festival, then the solar festival, then the solar term, then the lunar day
     * name, and returns the first non-blank one; festivals and terms get the special tag, day
     * names the common tag.
     */
    public String getLunarText(boolean tags){
        String special = "";
        String common = "";
        if (tags){
            special = separator + specialTag;
            common = separator + commonTag;
        }
        // Null means no lunar date has been set yet.
        if ((lunarYear == 0) || (lunarMonth == 0) || (lunarDay == 0)){
           return null;
        }
        String festivals = getFestival();
        if (festivals != null && !festivals.trim().equals("")){
            return festivals + special;
        }
        String ghftivals = getSolarFestival();
        if (ghftivals != null && !ghftivals.trim().equals("")){
            return ghftivals + special;
        }
        String solarTerm = getSolarTerm(solarYear);
        if (solarTerm != null && !solarTerm.trim().equals("")){
            return solarTerm + special;
        }
        String lunarText = getLunarDate(true);
        // By getDayName, tenNames[0]+monthNames[0] is the day-1 name without the month, and a
        // match is replaced by the lunar month name.
        String zeroTen = tenNames[0] + monthNames[0];
        if (zeroTen.equals(lunarText)){
            return getLunarMonthName() + common;
        }
        // By getDayName, these are the texts for days 11 and 21; each is replaced by its tens word
        // followed by zeroText.
        String preTwenty = tenNames[1] + monthNames[0];
        String twenty = tenNames[2] + monthNames[0];
        if (preTwenty.equals(lunarText)){
            return tenNames[1] + zeroText + common;
        }
        if (twenty.equals(lunarText)){
            return tenNames[2] + zeroText + common;
        }
        return lunarText + common;
    }

    /**
     * Index 0 is always "", 1 the month name, 2 the day name with month shown on day 1, 3 the
     * lunar festival, 4 the solar festival, 5 the solar term; returns null when no lunar date is
     * set.
     */
    public String[] getLunarInfo(){
        if ((lunarYear == 0) || (lunarMonth == 0) || (lunarDay == 0)){
            return null;
        }
        String[] result = new String[6];
        result[0] = "";
        result[1] = getLunarMonthName();
        result[2] = getLunarDate(true);
        result[3] = getFestival();
        result[4] = getSolarFestival();
        result[5] = getSolarTerm(solarYear);
        return result;
    }

    /**
     * Converts the date, then returns the first non-blank of lunar festival, solar festival and
     * solar term, or else the lunar label string followed by month and day names; returns "" when
     * conversion left a zero field.
     */
    public synchronized String getLunarLabel(int year, int month, int day){
        LunarCalendar.solarToLunar(year, month, day, this);
        String[] lunarDate = getLunarInfo();
        if (lunarDate == null){
            return "";
        }
        if (lunarDate[3] != null && !lunarDate[3].trim().equals("")) {
            return lunarDate[3];
        } else if (lunarDate[4] != null && !lunarDate[4].trim().equals("")) {
            return lunarDate[4];
        } else if (lunarDate[5] != null && !lunarDate[5].trim().equals("")) {
            return lunarDate[5];
        }
        String label = getString(R.string.lunar);
        // On day 1 the day name equals the month name, so the label shows the month once followed
        // by chineseTen0 and chineseNumber0.
        if (lunarDate[2].equals(lunarDate[1])) {
            return label + lunarDate[1] +
                    getString(R.string.chineseTen0) + getString(R.string.chineseNumber0);
        }
        // Same substitution as getLunarText: the day-11 and day-21 texts end in chineseNumber0
        // instead of chineseNumber1.
        if (lunarDate[2].equals(getString(R.string.chineseTen1) + getString(R.string.chineseNumber1)))
            lunarDate[2] = getString(R.string.chineseTen1) + getString(R.string.chineseNumber0);
        else if (lunarDate[2].equals(getString(R.string.chineseTen2) + getString(R.string.chineseNumber1)))
            lunarDate[2] = getString(R.string.chineseTen2) + getString(R.string.chineseNumber0);
        return getString(R.string.lunar) + lunarDate[1] + lunarDate[2];
    }

    /**
     * Conversion and the read of the fields happen under one lock, so another thread's conversion
     * cannot interleave between them.
     */
    public synchronized String getLunarTextFor(int year, int month, int day, boolean tags) {
        LunarCalendar.solarToLunar(year, month, day, this);
        return getLunarText(tags);
    }

    /**
     * Returns one tagged text per day of the given month, where month uses Calendar.MONTH
     * numbering; entries can be null if a conversion leaves a zero field.
     */
    public synchronized String[] getCalendarDays(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // Setting day 1 before year and month keeps a current day such as 31 from rolling the date
        // into the next month once Calendar resolves its fields.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        int minDay = calendar.getActualMinimum(Calendar.DAY_OF_MONTH);
        int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        String[] result = new String[maxDay - minDay + 1];
        for(int day = minDay; day <= maxDay; day ++) {
            // Index day - 1 relies on the Gregorian minimum day of 1; each nested getLunarTextFor
            // call re-enters the same monitor, which Java allows.
            result[day - 1] = getLunarTextFor(year, month, day, true);
        }
        return result;
    }

    /**
     * Packs the date exactly as parseDateList does, so month must use the same numbering as the
     * working_days resource entries.
     */
    public boolean isWorkDay(int year, int month, int day){
        year -= 1900;
        int past =  0 | (year << yearShift);
        past |= (month << monthShift);
        past |= day;
        return workDays.contains(past);
    }

    /**
     * Same packing as isWorkDay, checked against the breaking_days entries.
     */
    public boolean isHoliday(int year, int month, int day){
        year -= 1900;
        int past =  0 | (year << yearShift);
        past |= (month << monthShift);
        past |= day;
        return holidays.contains(past);
    }

    /**
     * Each override forwards to the service when it is still reachable and otherwise returns null,
     * or false for the boolean queries.
     */
    static class LunarBinder extends ILunarService.Stub {

        WeakReference<LunarService> serviceRef;

        LunarBinder(LunarService service) {
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public String getFestival() {
            LunarService service = getService();
            if (service != null) {
                return service.getFestival();
            }
            return null;
        }

        @Override
        public String getLunarFestival(int year, int month, int day) {
            LunarService service = getService();
            if (service != null) {
                return service.getLunarFestival(year, month, day);
            }
            return null;
        }

        @Override
        public String getSolarFestival() {
            LunarService service = getService();
            if (service != null) {
                return service.getSolarFestival();
            }
            return null;
        }

        @Override
        public String getSolarFestival(int month, int day) {
            LunarService service = getService();
            if (service != null) {
                return service.getSolarFestival(month, day);
            }
            return null;
        }

        @Override
        public String getSolarTerm(int year) {
            LunarService service = getService();
            if (service != null) {
                return service.getSolarTerm(year);
            }
            return null;
        }

        @Override
        public String getYearGanZhi() {
            LunarService service = getService();
            if (service != null) {
                return service.getYearGanZhi();
            }
            return null;
        }

        @Override
        public String getZodiac(int year) {
            LunarService service = getService();
            if (service != null) {
                return service.getZodiac(year);
            }
            return null;
        }

        @Override
        public String getLunarMonthName() {
            LunarService service = getService();
            if (service != null) {
                return service.getLunarMonthName();
            }
            return null;
        }

        @Override
        public String getMonthName(int number, boolean leap) {
            LunarService service = getService();
            if (service != null) {
                return service.getMonthName(number, leap);
            }
            return null;
        }

        @Override
        public String getLunarDate(boolean showMonth) {
            LunarService service = getService();
            if (service != null) {
                return service.getLunarDate(showMonth);
            }
            return null;
        }

        @Override
        public String getDayName(int month, int day, boolean leap, boolean showMonth) {
            LunarService service = getService();
            if (service != null) {
                return service.getDayName(month, day, leap, showMonth);
            }
            return null;
        }

        @Override
        public String getYearString() {
            LunarService service = getService();
            if (service != null) {
                return service.getYearString();
            }
            return null;
        }

        @Override
        public String toYearString(int number) {
            LunarService service = getService();
            if (service != null) {
                return service.toYearString(number);
            }
            return null;
        }

        /**
         * Passes false, so remote callers get no tag suffix; the result reflects whatever the last
         * conversion left in the fields.
         */
        @Override
        public String getLunarText() {
            LunarService service = getService();
            if (service != null) {
                return service.getLunarText(false);
            }
            return null;
        }

        @Override
        public String getLunarLabel(int year, int month, int day) {
            LunarService service = getService();
            if (service != null) {
                return service.getLunarLabel(year, month, day);
            }
            return null;
        }

        /**
         * Untagged variant of getLunarTextFor, unlike getCalendarDays below, whose entries carry
         * the separator and tag.
         */
        @Override
        public String getLunarTextFor(int year, int month, int day) {
            LunarService service = getService();
            if (service != null) {
                return service.getLunarTextFor(year, month, day, false);
            }
            return null;
        }

        /**
         * Lets remote callers split tagged texts from getCalendarDays without hard-coding the
         * separator.
         */
        @Override
        public String getSeparator() {
            LunarService service = getService();
            if (service != null) {
                return service.separator;
            }
            return null;
        }

        @Override
        public String getSpecialTag() {
            LunarService service = getService();
            if (service != null) {
                return service.specialTag;
            }
            return null;
        }

        @Override
        public String[] getCalendarDays(int year, int month) {
            LunarService service = getService();
            if (service != null) {
               return service.getCalendarDays(year, month);
            }
            return null;
        }

        @Override
        public boolean isWorkDay(int year, int month, int day) {
            LunarService service = getService();
            if (service != null) {
                return service.isWorkDay(year, month, day);
            }
            // A missing service yields false, the same answer as a date that is not listed.
            return false;
        }

        @Override
        public boolean isHoliday(int year, int month, int day) {
            LunarService service = getService();
            if (service != null) {
                return service.isHoliday(year, month, day);
            }
            return false;
        }

        /**
         * Returns null once the service has been garbage collected.
         */
        private LunarService getService() {
            return serviceRef.get();
        }
    }
}
