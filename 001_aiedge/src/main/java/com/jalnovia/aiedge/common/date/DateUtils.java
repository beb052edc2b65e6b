/*
 * Holds static date helpers. One measures the gap between two Dates in a chosen TimeUnit, and the
 * other formats a Date as a date-time text.
 */
package com.jalnovia.aiedge.common.date;

import java.time.Duration;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.format.datetime.DateFormatter;

public class DateUtils {

	/**
	 * 计算时间差，天时分秒微毫秒纳秒
	 * @param startDate
	 * @param endDate
	 * @param timeUnit
	 * @return 时间差
	 */
	public static long getTimeInterval(Date startDate, Date endDate, TimeUnit timeUnit){
		// Converting both dates with the same zone leaves the Duration equal to the gap between
		// the two instants.
		ZonedDateTime start = startDate.toInstant().atZone(ZoneId.systemDefault());
		ZonedDateTime end = endDate.toInstant().atZone(ZoneId.systemDefault());
		Duration duration = Duration.between(start,end);
		// Days, hours and minutes are whole units truncated toward zero, so a 47-hour gap gives 1
		// day.
		long days = duration.toDays();
		long hours = duration.toHours();
		long minutes = duration.toMinutes();
		long seconds = duration.getSeconds();
		int nanos = duration.getNano();
		if(timeUnit.equals(TimeUnit.DAYS)){
			return days;
		}else if(timeUnit.equals(TimeUnit.HOURS)){
			return hours;
		}else if(timeUnit.equals(TimeUnit.MINUTES)){
			return minutes;
		}else if(timeUnit.equals(TimeUnit.SECONDS)){
			return seconds;
		}else if(timeUnit.equals(TimeUnit.MILLISECONDS)){
			// Whole seconds plus the nanosecond part gives exact milliseconds. 1.5 s is seconds 1
			// and nanos 500000000, giving 1500. A gap of -1.5 s is seconds -2 and nanos 500000000,
			// giving -1500.
			return seconds*1000+nanos/1000000;
		}else if(timeUnit.equals(TimeUnit.MICROSECONDS)){
			return seconds*1000000+nanos/1000;
		}else {
			// Any unit not matched above, NANOSECONDS included, returns nanoseconds.
			return seconds*1000000000+nanos;
		}
	}

	/**
	 * 日期格式化 yyyy-MM-dd HH:mm:ss
	 * @param date
	 */

	public static String getDateTime(Date date){
		DateFormatter dateFormat=new DateFormatter("yyyy-MM-dd HH:mm:ss");
		return dateFormat.print(date, LocaleContextHolder.getLocale());
	}

}
