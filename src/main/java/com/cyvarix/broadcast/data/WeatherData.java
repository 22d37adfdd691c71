/*
 * Bundles the current, hourly, ten-day and radar weather for one place. clear drops the current
 * reading but empties the other three in place, so code holding those objects sees them empty
 * rather than stale.
 */
package com.cyvarix.broadcast.data;

import java.io.Serializable;

public class WeatherData implements Serializable {

	private static final long serialVersionUID = 1L;
	private CurrentWeather currentWeather;
    private HourlyWeather hourlyWeather;
    private TenDayWeather tendayWeather;
    private RadarWeather radarWeather;
    
    public CurrentWeather getCurrentWeather() {
        return currentWeather;
    }
    
    public void setCurrentWeather(CurrentWeather currentWeather) {
        this.currentWeather = currentWeather;
    }
    
    public void setHourlyWeather(HourlyWeather hourlyWeather) {
        this.hourlyWeather = hourlyWeather;
    }
    
    public HourlyWeather getHourlyWeather() {
        return hourlyWeather;
    }
    
    public void setTendayWeather(TenDayWeather tendayWeather) {
        this.tendayWeather = tendayWeather;
    }
    
    public TenDayWeather getTenDayWeather() {
        return tendayWeather;
    }
    
    public void setRadarWeather(RadarWeather radarWeather) {
        this.radarWeather = radarWeather;
    }
    
    public RadarWeather getRadarWeather() {
        return radarWeather;
    }
    
    public void clear() {
        // The current reading is released outright, so getCurrentWeather returns null until a new
        // one is set.
        currentWeather = null;
        
        // Each part may never have been set, hence the null checks; the containers themselves stay
        // attached.
        if(hourlyWeather != null) {
        	hourlyWeather.clear();
        }
        
        if(tendayWeather != null) {
        	tendayWeather.clear();
        }
        
        if(radarWeather != null) {
        	radarWeather.clear();
        }
    }
}
