/*
 * Wraps an ordered, growable list of hourly readings. getList returns the live list, so changes
 * made through it show here.
 */
package com.cyvarix.broadcast.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HourlyWeather implements Serializable{

	private static final long serialVersionUID = 1L;
	private List<HourlyData> hourlyWeatherList = new ArrayList<HourlyData>();
   
    public HourlyData getHourlyData(int position) {
        // Throws IndexOutOfBoundsException for a position outside 0 to size minus 1.
        return hourlyWeatherList.get(position);
    }
    
    public void add(HourlyData hourlyData) {
        hourlyWeatherList.add(hourlyData);
    }
    
    public List<HourlyData> getList() {
        return hourlyWeatherList;
    }
    
    public void clear() {
        hourlyWeatherList.clear();
    }
}
