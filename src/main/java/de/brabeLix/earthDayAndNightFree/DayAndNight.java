package de.brabeLix.earthDayAndNightFree;

import android.text.format.Time;

public class DayAndNight {
	
	public double calcDeclination(){
		// approximate solar declination in degrees for the current day of the year
		Time t = new Time();
		t.setToNow();
		int currentDay = t.yearDay;
		// Ranges from -23.45° to +23.45°. Day 80 gives about -0.40° and day 172 gives about
		// +23.45°.
		double declination = 23.45*Math.sin(2.0*Math.PI*((284.0+currentDay)/365.0));
		// zero would make tan(declination) zero in the terminator formula
		if(declination==0)declination = 0.0001;
		
		return declination;
	}
}
