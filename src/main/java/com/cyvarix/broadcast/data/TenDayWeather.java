/*
 * Wraps an ordered list of daily forecasts. getList hands out the live list, so callers' changes
 * show here, and clear empties it in place.
 */
package com.cyvarix.broadcast.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TenDayWeather implements Serializable{
	private static final long serialVersionUID = 1L;
	private List<TenDayData> tenDayWeatherList = new ArrayList<TenDayData>();
    
    public TenDayData getTenDayData(int position) {
        // Throws IndexOutOfBoundsException for a position outside the list.
        return tenDayWeatherList.get(position);
    }
    
    public void add(TenDayData tenDayData) {
        tenDayWeatherList.add(tenDayData);
    }
    
    public List<TenDayData> getList() {
        return tenDayWeatherList;
    }
    
    public void clear() {
        tenDayWeatherList.clear();
    }
}
