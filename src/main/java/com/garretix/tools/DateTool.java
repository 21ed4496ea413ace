/*
 * Time utilities: a client-to-reference clock offset, interval counts, parsing, and many ways of
 * turning a timestamp into display text, from relative forms such as minutes or hours ago to
 * locale-dependent absolute dates. Several formatters take seconds and multiply by 1000.
 * localToMinute, shareToMinute and the detailMinute methods take milliseconds, and formatToMinute
 * reads the number's digits as yyyyMMddHHmmss. Unit words come from app resources through a
 * statically held application context, and the language check goes through DeviceTool.
 */
package com.garretix.tools;

import android.content.Context;

import com.garretix.R;
import com.garretix.common.BendiApp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * 操作日期
 * 
 */
public class DateTool
{
    /**
     * 日期时间格式  yyyy-MM-dd HH:mm:ss
     */
    public final static String D_T_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public final static String D_FORMAT = "yyyy-MM-dd";
    
    public final static String T_FORMAT = "HH:mm:ss";
    
    public final static String YEAR = "yyyy"; 
    
    public final static String MONTH = "MM";
    
    public final static String DAY = "dd";
    
    /**
     * Resolved when the class is initialized. Relative-time methods take their unit words from it,
     * and areaDetailTime does so even though it receives a Context.
     */
    private static Context context = BendiApp.getInstance().getApplicationContext();
    
    /**
     * Milliseconds to add to the local clock to get reference time. It stays 0 until
     * setTimeDifference is called.
     */
    private static long TIME_DIFFERENCE;
    
    private static final long ONE_DAY = 24 * 60 * 60 * 1000;

    public static final int TYPE_LEVEL_1 = 1;
    
    public static final int TYPE_LEVEL_2 = 2;
    
    public static final int TYPE_LEVEL_3 = 3;
    
    public static final int TYPE_LEVEL_4 = 4;
    
    public static final int TYPE_LEVEL_5 = 5;
    
    public static final int TYPE_LEVEL_6 = 6;
    
    /**
     * 设置时间差
     * 
     * @param sysTime
     *            标准系统时间
     */
    public static void setTimeDifference(long sysTime)
    {
        // Example: a reference time of 1,000,500 ms while the local clock reads 1,000,000 stores
        // 500, so getTimestamp later returns local time plus 500.
        TIME_DIFFERENCE = sysTime - getCurrentTime();
    }
    
    /**
     * 获得时间差
     * 
     * @return
     */
    public static long getTimeDifference()
    {
        return TIME_DIFFERENCE;
    }
    
    /**
     * 获取标准时间戳
     * 
     * @return
     */
    public static long getTimestamp()
    {
        
        return getCurrentTime() + TIME_DIFFERENCE;
    }
    
    /**
     * 获取当前时间戳
     * 
     * @return
     */
    public static long getCurrentTime()
    {
        return System.currentTimeMillis();
    }
    
    /**
     * 判断两个日期相隔几个月
     */
    public static int differMonth(String d1, String t1, String d2, String t2)
    {
        // The d arguments are weighted by 12 and the t arguments by 1, so they act as years and
        // months, and non-numeric text throws NumberFormatException. Example: d1=1, t1=11, d2=2,
        // t2=2 gives 12*1 + (2-11) = 3.
        return 12 * (Integer.parseInt(d2) - Integer.parseInt(d1)) + (Integer.parseInt(t2) - Integer.parseInt(t1));
    }
    
    /**
     * 判断两个日期相隔几分钟
     */
    public static int differMinute(Date date1, Date date2)
    {
        Calendar cal1, cal2;
        int minute = 0;

        cal1 = Calendar.getInstance();
        // A null on either side gives 0, the same as equal dates.
        if (date1 == null || date2 == null)
        {
            return 0;
        }
        cal1.setTime(date1);
        cal2 = Calendar.getInstance();
        cal2.setTime(date2);
        
        // The result is positive when date1 is later. Division truncates toward zero, so 90
        // seconds apart counts as 1 minute and -90 seconds as -1.
        minute = (int)((cal1.getTimeInMillis()-cal2.getTimeInMillis())/(1000*60));
        return minute;
    }
    /**
     * 判断两个日期相隔几秒钟
     */
    public static int differSecond(Date date1, Date date2)
    {
        Calendar cal1, cal2;
        int second = 0;

        cal1 = Calendar.getInstance();
        if (date1 == null || date2 == null)
        {
            return 0;
        }
        cal1.setTime(date1);
        cal2 = Calendar.getInstance();
        cal2.setTime(date2);
        
        // Same sign rule. The cast to int means gaps beyond about 68 years no longer fit.
        second = (int)((cal1.getTimeInMillis()-cal2.getTimeInMillis())/(1000));
        return second;
    }
    /**
     * 计算发表时间：根据现在时间和发布时间的间隔计算出相应时间
     * 
     * @param date
     * @return
     */
    public static String LocalAndCommentDate(long date)
    {
    	// Input is in seconds. A value of 0 skips all work and returns null.
    	date = date*1000l;
        String year = null;
        String month = null;
        String day = null;
        String hours = null;
        String minutes = null;
        String returnDate = null;
        Date current_date = null;

        // 创建一个使用默认时区和语言环境的日历
        Calendar calendar = Calendar.getInstance();
        
        current_date = new Date(calendar.getTimeInMillis());
        
        if (date != 0 && current_date != null)
        {
            
            long time_long = current_date.getTime() - date;
            // The gap is split using fixed 365-day years and 30-day months, then days, hours and
            // minutes come from each remainder. A 40-day gap gives 0 years, 1 month and 10 days;
            // the month is the largest nonzero unit, giving '1' plus the month word.
            long year_long = time_long / (365l * 24 * 60 * 60 * 1000);
            // A future timestamp makes these parts negative; the year, month, hour and minute
            // steps set them to 0.
            if(year_long<0){
            	year_long = 0;
            }
            year = String.valueOf(year_long);
            long month_long = (time_long % (365l * 24 * 60 * 60 * 1000)) / (30l * 24 * 60 * 60 * 1000);
            if(month_long < 0){
            	month_long = 0;
            }
            month = String.valueOf(month_long);
            long day_long = ((time_long % (365l * 24 * 60 * 60 * 1000)) % (30l * 24 * 60 * 60 * 1000)) / (24 * 60 * 60 * 1000);
            day = String.valueOf(day_long);
            long hours_long = (((time_long % (365l * 24 * 60 * 60 * 1000)) % (30l * 24 * 60 * 60 * 1000)) % (24 * 60 * 60 * 1000)) / (60 * 1000 * 60);
            if(hours_long<0){
            	hours_long = 0;
            }
            hours = String.valueOf(hours_long);
            long minute_long = ((((time_long % (365l * 24 * 60 * 60 * 1000)) % (30l * 24 * 60 * 60 * 1000)) % (24 * 60 * 60 * 1000)) % (60 * 1000 * 60)) / (1000 * 60);
            if(minute_long<0){
            	minute_long = 0;
            }
            minutes = String.valueOf(minute_long);
            if (year_long != 0)
            {
            	// A gap of a year or more switches to an absolute date from localToMinute, which
            	// receives the already-scaled milliseconds.
            	returnDate = localToMinute(date);
            }
            else if (month_long != 0)
            {
                returnDate = month + context.getResources().getString(R.string.month);
            }
            else if (day_long != 0)
            {
                returnDate = day + context.getResources().getString(R.string.day);
            }
            else if (hours_long != 0)
            {
                returnDate = hours + context.getResources().getString(R.string.hour);
            }
            else if (minute_long != 0)
            {
                returnDate = minutes + context.getResources().getString(R.string.minute);
            }
            // Reached when every unit is 0, that is, the times are less than one minute apart.
            if (returnDate == null)
            {
                returnDate = context.getResources().getString(R.string.just);
            }
            
        }
        return returnDate;
    }
    
    /**
     * 动态详情时间格式
     * 
     * @param dateStr
     * @return
     */
    public static String statusDetailDate(long dateStr)
    {
    	
    	// Input is in seconds. A timestamp in the current calendar year drops the year
    	// (detailMinute1), and any other year keeps it (detailMinute2).
    	dateStr = dateStr*1000l;
        String detailDateStr = null;
        boolean isYear;
        isYear = isYear(dateStr);
        if (isYear)
        {
        	detailDateStr = detailMinute1(dateStr);
        }
        else
        {
        	detailDateStr = detailMinute2(dateStr);
        }
        return detailDateStr;
    }
    
    /**聊天界面时间显示
     * @param lms
     * @return
     */
    public static String chattingTime(Context con, long lms)
    {
    	lms = lms*1000l;
	    String timeStr = "";
	    SimpleDateFormat matter;
	    Calendar cal = new GregorianCalendar();
	    Calendar calNow = new GregorianCalendar();
	    cal.setTimeInMillis(lms);
	    calNow.setTime(new Date());
	    
	    // Calendar fields are compared, not elapsed time. A different year or month, or a day of
	    // month more than one below today, gets the full date and time. Exactly one below gets the
	    // yesterday word plus HH:mm, and anything else gets HH:mm alone. So the last day of one
	    // month, seen on the first of the next, takes the full form.
	    int calY = cal.get(Calendar.YEAR);
	    int calM = cal.get(Calendar.MONTH);
	    int calD = cal.get(Calendar.DAY_OF_MONTH);
	    
	    int calYN = calNow.get(Calendar.YEAR);
	    int calMN = calNow.get(Calendar.MONTH);
	    int calDN = calNow.get(Calendar.DAY_OF_MONTH);
	    
	    // 如果不是今天或昨天
	    if(calYN != calY || calMN != calM || calDN - calD > 1){
	    	timeStr = "";
	    	matter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
	    }else{
	    	 if (calDN - calD == 1)
	    	 {
	    		 timeStr = con.getResources().getString(R.string.date_yesterday)+ " ";
	    		 matter = new SimpleDateFormat("HH:mm", Locale.getDefault());
	    	}else{
	    		timeStr = "";
	    		matter = new SimpleDateFormat("HH:mm", Locale.getDefault());
	    	}
	    }
	    // The long is passed to format directly; DateFormat accepts a Number and treats it as
	    // epoch milliseconds.
	    return timeStr + matter.format(lms);
    }
    
	/**
     * 详情区域的时间格式
     * 
     * @param lms
     * @return
     */
    public static String areaDetailTime(Context con, long lms)
    {
    	String timeStr = "";
    	SimpleDateFormat matter = null;
    	lms = lms*1000l;

	    Calendar cal = new GregorianCalendar();
	    Calendar calNow = new GregorianCalendar();
	    cal.setTimeInMillis(lms);
	    calNow.setTime(new Date());
	    
	    int calY = cal.get(Calendar.YEAR);
	    int calM = cal.get(Calendar.MONTH);
	    int calD = cal.get(Calendar.DAY_OF_MONTH);
	    int	cale = cal.get(Calendar.HOUR_OF_DAY);
	    int calm = cal.get(Calendar.MINUTE);
	    
	    int calYN = calNow.get(Calendar.YEAR);
	    int calMN = calNow.get(Calendar.MONTH);
	    int calDN = calNow.get(Calendar.DAY_OF_MONTH);
	    int calEN = calNow.get(Calendar.HOUR_OF_DAY);
	    int calmN = calNow.get(Calendar.MINUTE);
	    
	    // Differences are between calendar fields, not elapsed time. 23:50 seen at 00:10 the next
	    // day in the same month gives a day difference of 1 and prints '1' plus the day word,
	    // although only 20 minutes passed.
	    int estimateY = calYN - calY;
	    int estimateM = calMN - calM;
	    int estimateD = calDN - calD;
	    int estimateE = calEN - cale;
	    int estimateMi = calmN - calm;
	    
	    if (estimateY < 0)
	    {
	        estimateY = 0;
	    }
	    if (estimateY != 0)
	    {
		    if (estimateY > 0)
		    {
		        // An earlier year gives the two-digit-year form 'yy-M-d'. The rest of the cascade
		        // runs only within the same year.
		        matter = new SimpleDateFormat("yy-M-d", Locale.getDefault());
		    }
		    else
		    {
		        matter = new SimpleDateFormat("M-d", Locale.getDefault());
		    }
		    if (matter != null)
		    {
		    	timeStr = matter.format(lms);
		    }
		}
		else
		{
		    if (estimateM != 0)
		    {
		        if (estimateM > 0)
		        {
		            // Within the same year, an earlier month gives month-day text.
		            matter = new SimpleDateFormat("M-d", Locale.getDefault());
		        }
		        if (matter != null)
		        {
		        	timeStr = matter.format(lms);
		        }
		    }
		    else
		    {
		        // From here only the first nonzero field (day, then hour, then minute) is shown,
		        // followed by its unit word. If all are equal, the just-now word is shown.
		        if (estimateD != 0)
		        {
		            timeStr += estimateD + context.getResources().getString(R.string.day);
		        }
		        else
		        {
		            if (estimateE != 0)
		            {
		                timeStr += estimateE + context.getResources().getString(R.string.hour);
		            }
		            else
		            {
		                if (estimateMi != 0)
		                {
		                    timeStr += estimateMi + context.getResources().getString(R.string.minute);
		                }
		                else
		                {
		                    timeStr += context.getResources().getString(R.string.just);
		                }
		            }
		        }
		    }
		}
		if(timeStr==null){
			timeStr = context.getResources().getString(R.string.just);
		}
		return timeStr;
    }

    /**
     * True when the timestamp, in milliseconds, falls in the same calendar year as now, compared
     * as four-digit year strings in the default time zone.
     */
    public static boolean isYear(long milliseconds)
    {
    	boolean isYear = false;
        String dateStr = null;
        String strDateStrNew = null;
        Date strDate = new Date(milliseconds);
        Date nowDate = new Date();
        if (strDate != null)
        {
            dateStr = dateFormater2.get().format(nowDate);
            strDateStrNew = dateFormater2.get().format(strDate);
            if (dateStr.equals(strDateStrNew))
            {
            	isYear = true;
            }
        }
        return isYear;
    }
    
    /**
     * 将字符串转位日期类型
     * 
     * @param sdate
     * @return
     */
    public static Date toDate(String sdate)
    {
        Date date = null;
        try
        {
            // Parses text in yyyy-MM-dd HH:mm:ss form. Text that does not parse gives null.
            date = dateFormater.get().parse(sdate);
        }
        catch (ParseException e)
        {
            
        }
        return date;
    }

    /**
     * SimpleDateFormat keeps mutable state, so each thread gets its own instance instead of
     * sharing one.
     */
    private final static ThreadLocal<SimpleDateFormat> dateFormater = new ThreadLocal<SimpleDateFormat>()
    {
        @Override
        protected SimpleDateFormat initialValue()
        {
            return new SimpleDateFormat(D_T_FORMAT);
        }
    };

    private final static ThreadLocal<SimpleDateFormat> dateFormater2 = new ThreadLocal<SimpleDateFormat>()
    {
        @Override
        protected SimpleDateFormat initialValue()
        {
            return new SimpleDateFormat(YEAR);
        }
    };
    
    /**
     * 按与当前时间的间隔格式化时间
     * 
     * @param date
     * @return
     */
    
    public static String formatTimeSensitive(long date){
    	
    	// The value is scaled by 1000, and then its decimal digits are read with the
    	// yyyyMMddHHmmss pattern below rather than as epoch time.
    	date = date*1000l;
	    String predictDate = "";
	    
	    //判断选取最合适的时间格式进行格式化 1 晚于当前时间 2 1分钟内 3 XX分钟之前 4 XX小时之前 5 昨天 6 MM-dd
	    int countType=-1;
	    
	    Calendar cal = Calendar.getInstance();
	    Date curDate = new Date(cal.getTimeInMillis());
	    SimpleDateFormat df_h = new SimpleDateFormat("H");
	    SimpleDateFormat df_m = new SimpleDateFormat("m");
	    SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
	    
	    int cur_h = Integer.parseInt(df_h.format(curDate));
	    int cur_m = Integer.parseInt(df_m.format(curDate));
	    
	    String curTimeStr = df.format(curDate);
	    long curT = 0;
	    try
		{
			// Formatting now and parsing it back drops the milliseconds, so both sides of the
			// subtraction are whole seconds.
			curT = df.parse(curTimeStr).getTime();
		}
		catch (ParseException e1)
		{
			e1.printStackTrace();
		}
	    
	    long oldT = 0;
		try
		{
			oldT = df.parse(date+"").getTime();
		} 	
		catch (ParseException e1)
		{
			e1.printStackTrace();
		}
		
	    //以秒为单位
		long minusResult = (curT-oldT)/1000;
		
		// Buckets by seconds elapsed: future, under a minute, under an hour, under a day, then
		// yesterday or older. (cur_h*60+cur_m)*60 is the number of seconds since today's midnight,
		// so a gap between that and that plus 24 hours falls on yesterday. At 10:30 this range is
		// 37800 to 124200 s, but gaps below 86400 are already taken by the hour bucket.
		if(minusResult<0){
			countType = 1;
		}else if(minusResult>=0&&minusResult<60){
			countType = 2;
		}else if(minusResult>=60&&minusResult<60*60){
			countType = 3;
		}else if(minusResult>=60*60&&minusResult<60*60*24){
			countType = 4;
		}else if(minusResult>=(cur_h*60+cur_m)*60&&minusResult<(cur_h*60+cur_m+24*60)*60){
			countType = 5;
		}else if(minusResult>=(cur_h*60+cur_m+24*60)*60){
			countType = 6;
		}
		
	    SimpleDateFormat df3 = new SimpleDateFormat("HH:mm");
	    SimpleDateFormat df4 = new SimpleDateFormat("MM-dd");
	    switch(countType){
	    case 1:
	    	predictDate = formatToMinute(date);
	    	break;
	    case 2:
	    	// Anything under a minute is shown as 1 plus the minute word.
	    	predictDate = 1+context.getResources().getString(R.string.minute);
			break;
		case 3:
			//以分钟为单位
			int m_m = (int)(minusResult/60);
			predictDate = m_m+context.getResources().getString(R.string.minute);
			break;
		case 4:
			int m_h = (int)(minusResult/3600);
			predictDate = m_h+context.getResources().getString(R.string.hour);
			break;
		case 5:
			try {
				Date date2 = df.parse(date+"");
				// The yesterday word followed by HH:mm of the parsed time.
				predictDate = context.getResources().getString(R.string.yesterday)+df3.format(date2);
		    } catch (ParseException e) {
		    	e.printStackTrace();
		    }
			break;
		case 6:
			try {
				Date date2 = df.parse(date+"");
				predictDate = df4.format(date2);
		    } catch (ParseException e) {
		    	e.printStackTrace();
		    }
			break;
		default:
			predictDate = formatToMinute(date);
			break;
				
	    }
	    
	    if(predictDate==null){
	    	predictDate = context.getResources().getString(R.string.just);
		}
		return predictDate;
    	
    }
    /**
     * 格式化时间为 yyyy-MM-dd
     * 
     * @param date
     * @return
     */
    
    public static String formatToMinute(long date){
    	
    	String st1 = "";
	    java.text.SimpleDateFormat df = new java.text.SimpleDateFormat("yyyyMMddHHmmss");
	    java.text.SimpleDateFormat df1 = new java.text.SimpleDateFormat("yyyy-MM-dd");
	    try {
			// The number's digits are parsed as yyyyMMddHHmmss and printed again as yyyy-MM-dd.
			// Digits that do not parse give empty text.
			java.util.Date d = df.parse(""+date);
			st1 = df1.format(d);
			
	    } catch (ParseException e) {
	    	e.printStackTrace();
	    }
		return st1;
    	
    }
    /**
     * 本日联系人时间格式化
     * @param date
     * @return
     */
    public static String localToMinute(long date){
    	
	    String st1 = "";
	    SimpleDateFormat df1 = null;
	    // Milliseconds in. A device language without 'zh' gets a slash-separated year/month/day;
	    // otherwise the Chinese year-month-day form is used.
	    if(DeviceTool.getLanguage().indexOf("zh") == -1){
			df1 = new SimpleDateFormat("yyyy/MM/dd");
		}else{
			df1 = new SimpleDateFormat("yyyy年MM月dd日");
		}
	    
	    try {
	    	st1 = df1.format(date);
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
		return st1;
    	
    }
    /**
     * 分享界面时间格式化
     * @param date
     * @return
     */
    public static String shareToMinute(long date){
    	
	    String st1 = "";
	    SimpleDateFormat df1 = null;
	    // hh is SimpleDateFormat's 12-hour field, unlike the HH used by the other formatters here.
	    df1 = new SimpleDateFormat("yyyy/MM/dd hh:mm");
	    try {
	    	st1 = df1.format(date);
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
		return st1;
    	
    }
    
    /**
     * 格式化时间至分钟
     * 
     * @param date
     * @return
     */
    public static String detailMinute1(long date){
    	
	    String st1 = "";
	    SimpleDateFormat df1 = null;
	    // Month, day and 24-hour time without the year, in slash or Chinese form depending on
	    // whether the language contains 'zh'.
	    if(DeviceTool.getLanguage().indexOf("zh") == -1){
			df1 = new SimpleDateFormat("MM/dd HH:mm");
		}else{
			df1 = new SimpleDateFormat("MM月dd日 HH:mm");
		}
	    
	    try {
			st1 = df1.format(date);
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
		return st1;
    	
    }
    /**
     * 格式化时间至分钟
     * 
     * @param date
     * @return
     */
    public static String detailMinute2(long date){
    	
	    String st1 = "";
	    SimpleDateFormat df1 = null;
	    // Same as detailMinute1, but with the year in front.
	    if(DeviceTool.getLanguage().indexOf("zh") == -1){
			df1 = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		}else{
			df1 = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
		}
	    
	    try {
			st1 = df1.format(date);
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
		return st1;
    	
    }
    
    /**
     * 格式化时间为 yyyy-MM-dd 
     */
    public static String groupSettingDate(long date){
    	// Seconds in, printed as yyyy-MM-dd in the default time zone.
    	date = date*1000l;
	    String st1 = "";
	    SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd");
	    try {
			st1 = df1.format(date);
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
		return st1;
    	
    }
    
}
