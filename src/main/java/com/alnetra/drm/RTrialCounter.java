/*
 * Counts trial days by keeping a list of the distinct calendar days on which it was queried, saved
 * as a count followed by that many Time values. GetDaysLeft records today, saving only when the
 * day is new, and then measures the span from the earliest to the latest recorded day against a
 * 14-day allowance. A load failure in the constructor is printed and leaves the list empty, which
 * gives the full allowance.
 */
package com.alnetra.drm;

import android.text.format.Time;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class RTrialCounter {

	RTrialCounter(String aFileName) {
		iFileName = aFileName;
		try {
			LoadL();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// day is not taken into account
	int GetDaysLeft() {
		Time today = new Time();
		today.setToNow();
		AddDayL(today);
		return DaysLeft();
	}

	// day is not taken into account
	private void AddDayL(Time aDay) {
		if (!DayExists(aDay)) {
			iDayArray.add(aDay);
			try {
				SaveL();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	// day is not taken into account
	private boolean DayExists(Time aDay) {
		boolean found = false;
		for (Iterator<Time> it = iDayArray.iterator(); it.hasNext(); ) {
			Time day = it.next();
			if (IsSameDay(aDay, day)) {
				found = true;
				break;
			}
		}
		return found;
	}

	// 12-12-2010 and 13-12-2010 return one day difference
	private static long daysDiff(Time a, Time b) {
		final long ONE_HOUR = 60 * 60 * 1000;
		return (b.toMillis(false) - a.toMillis(false) + ONE_HOUR) / (24 * ONE_HOUR);
	}

	/**
	 * With zero or one recorded day the full 14 is returned. Otherwise the list is sorted oldest
	 * first and the calendar span is subtracted, so days without use in between still count. For
	 * example, a first use on the 1st and a latest on the 10th give a span of 9 and 5 days left;
	 * spans over 14 clamp to 0.
	 */
	private int DaysLeft() {
		int dayCount = iDayArray.size();
		int usedDays = 14;
		if (dayCount > 1) {
			Collections.sort(iDayArray, new Comparator<Time>() {

				@Override
				public int compare(Time aTime1, Time aTime2) {
					return Time.compare(aTime1, aTime2);
				}

			});
			usedDays = (int) daysDiff(iDayArray.get(0), iDayArray.get(dayCount - 1));
			usedDays = 14 - usedDays;
		}
		return Math.max(0, usedDays);
	}

	/**
	 * Compares only the date fields, ignoring time of day.
	 */
	private static boolean IsSameDay(Time aDate1, Time aDate2) {
		return aDate1.monthDay == aDate2.monthDay
			&& aDate1.month == aDate2.month
			&& aDate1.year == aDate2.year;
	}

	private ArrayList<Time> iDayArray = new ArrayList<Time>(); 
	private String iFileName;

	private void LoadL() throws IOException {
		BufferedInputStream file = null;
		try {
			file = new BufferedInputStream(new FileInputStream(iFileName), 8192);
			int count = ReadWriteUtils.ReadIntL(file);
			for (int i = 0; i < count; i++) {
				Time day = ReadWriteUtils.ReadTimeL(file);
				iDayArray.add(day);
			}
		} finally {
			if (file != null) {
				file.close();
			}
		}
	}

	/**
	 * Creates missing parent directories, which the external-storage copy needs when its folder
	 * does not exist yet.
	 */
	private void SaveL() throws IOException {
		File f = new File(iFileName);
		if (!f.exists()) {
			f.getParentFile().mkdirs();
			f.createNewFile();
		}
		BufferedOutputStream file = null;
		try {
			file = new BufferedOutputStream(new FileOutputStream(f), 8192);
			int count = iDayArray.size();
			ReadWriteUtils.WriteIntL(file, count);
			for (int i = 0; i < count; i++) {
				ReadWriteUtils.WriteTimeL(file, iDayArray.get(i));
			}
		} finally {
			if (file != null) {
				file.close();
			}
		}
	}

}
