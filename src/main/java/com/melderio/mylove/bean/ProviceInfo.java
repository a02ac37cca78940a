/*
 * A serializable province entry: a name plus its cities, where each CityInfo holds a city name and
 * a list of strings.
 */
package com.melderio.mylove.bean;

import java.io.Serializable;
import java.util.List;

public class ProviceInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	public String proname;
	public List<CityInfo> citydata;
	
	public class CityInfo{
		public String cityname;
		public List<String> distancedata;
	}
}
