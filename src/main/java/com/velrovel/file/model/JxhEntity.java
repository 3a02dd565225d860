/*
 * Mutable bean that holds one record as separate fields, filled through setters and read back
 * through getters; nothing here parses, validates or converts. Every field but beijingTime and
 * worldTime is text exactly as the caller supplied it, so numeric-looking values keep their
 * original formatting. Every field stays null until its setter is called.
 */
package com.velrovel.file.model;

import java.util.Date;

/**
 * 城镇报 (jxh) 一行: file-name parts, title lines, station header and the element columns, all as read.
 */
public class JxhEntity {

	/**
	 * Set independently of files1 to files11; nothing keeps the whole name and its parts
	 * consistent.
	 */
	private String fileName;
	/**
	 * files1 to files11 each hold one part of the file name as its own text. The bean neither
	 * splits the name into them nor joins them back, so a caller that needs the parts must set
	 * each one.
	 */
	private String files1;
	private String files2;
	private String files3;
	private String files4;
	private String files5;
	private String files6;
	private String files7;
	private String files8;
	private String files9;
	private String files10;
	private String files11;
	/**
	 * title1 to title8 hold the title lines, one per field. A record with fewer lines simply
	 * leaves the remaining fields null.
	 */
	private String title1;
	private String title2;
	private String title3;
	private String title4;
	private String title5;
	private String title6;
	private String title7;
	private String title8;
	/**
	 * Station header fields run from stationCode to stationName. lon, lat and altitude are text,
	 * so comparing them as strings is not numeric order; for example, "10.5" sorts before "9.0".
	 */
	private String stationCode;
	private String lon;
	private String lat;
	private String altitude;
	/**
	 * station5 and station6 are kept as they stand, with no check and no link to the other header
	 * fields.
	 */
	private String station5;
	private String station6;
	private String stationName;
	/**
	 * The element columns start here, and each is stored as given, with no unit or range check. An
	 * empty string and null remain different values.
	 */
	private String hours;
	private String temperature;
	private String relativeHumidity;
	private String wind;
	private String windSpeed;
	private String airPressure;
	private String rainfall;
	private String cloudAlways;
	private String lowCloud;
	private String weatherPhenomenon;
	private String visibility;
	private String highestTemperature;
	private String minimumTemperature;
	private String maximumRelativeHumidity;
	private String leastRelativeHumidity;
	/**
	 * Fields with a 24 or 12 suffix are separate from the unsuffixed fields of the same name;
	 * setting one never changes the other.
	 */
	private String totalPrecipitation24;
	private String totalPrecipitation12;
	private String totalCloud12;
	private String lowCloud12;
	private String weatherPhenomenon12;
	private String wind12;
	private String windSpeed12;
	/**
	 * Dates are stored and returned by reference, so changing a Date after passing it to
	 * setBeijingTime, or after getting it from getBeijingTime, changes the value held here.
	 */
	private Date beijingTime;
	/**
	 * Independent of beijingTime: the bean does not derive one time from the other, so a caller
	 * that needs both must set both.
	 */
	private Date worldTime;
	/**
	 * Unlike the two times above, insertTime is kept as text, so its format is whatever the caller
	 * supplies.
	 */
	private String insertTime;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFiles1() {
		return files1;
	}

	public void setFiles1(String files1) {
		this.files1 = files1;
	}

	public String getFiles2() {
		return files2;
	}

	public void setFiles2(String files2) {
		this.files2 = files2;
	}

	public String getFiles3() {
		return files3;
	}

	public void setFiles3(String files3) {
		this.files3 = files3;
	}

	public String getFiles4() {
		return files4;
	}

	public void setFiles4(String files4) {
		this.files4 = files4;
	}

	public String getFiles5() {
		return files5;
	}

	public void setFiles5(String files5) {
		this.files5 = files5;
	}

	public String getFiles6() {
		return files6;
	}

	public void setFiles6(String files6) {
		this.files6 = files6;
	}

	public String getFiles7() {
		return files7;
	}

	public void setFiles7(String files7) {
		this.files7 = files7;
	}

	public String getFiles8() {
		return files8;
	}

	public void setFiles8(String files8) {
		this.files8 = files8;
	}

	public String getFiles9() {
		return files9;
	}

	public void setFiles9(String files9) {
		this.files9 = files9;
	}

	public String getFiles10() {
		return files10;
	}

	public void setFiles10(String files10) {
		this.files10 = files10;
	}

	public String getFiles11() {
		return files11;
	}

	public void setFiles11(String files11) {
		this.files11 = files11;
	}

	public String getTitle1() {
		return title1;
	}

	public void setTitle1(String title1) {
		this.title1 = title1;
	}

	public String getTitle2() {
		return title2;
	}

	public void setTitle2(String title2) {
		this.title2 = title2;
	}

	public String getTitle3() {
		return title3;
	}

	public void setTitle3(String title3) {
		this.title3 = title3;
	}

	public String getTitle4() {
		return title4;
	}

	public void setTitle4(String title4) {
		this.title4 = title4;
	}

	public String getTitle5() {
		return title5;
	}

	public void setTitle5(String title5) {
		this.title5 = title5;
	}

	public String getTitle6() {
		return title6;
	}

	public void setTitle6(String title6) {
		this.title6 = title6;
	}

	public String getTitle7() {
		return title7;
	}

	public void setTitle7(String title7) {
		this.title7 = title7;
	}

	public String getTitle8() {
		return title8;
	}

	public void setTitle8(String title8) {
		this.title8 = title8;
	}

	public String getStationCode() {
		return stationCode;
	}

	public void setStationCode(String stationCode) {
		this.stationCode = stationCode;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getAltitude() {
		return altitude;
	}

	public void setAltitude(String altitude) {
		this.altitude = altitude;
	}

	public String getStation5() {
		return station5;
	}

	public void setStation5(String station5) {
		this.station5 = station5;
	}

	public String getStation6() {
		return station6;
	}

	public void setStation6(String station6) {
		this.station6 = station6;
	}

	public String getStationName() {
		return stationName;
	}

	public void setStationName(String stationName) {
		this.stationName = stationName;
	}

	public String getHours() {
		return hours;
	}

	public void setHours(String hours) {
		this.hours = hours;
	}

	public String getTemperature() {
		return temperature;
	}

	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}

	public String getRelativeHumidity() {
		return relativeHumidity;
	}

	public void setRelativeHumidity(String relativeHumidity) {
		this.relativeHumidity = relativeHumidity;
	}

	public String getWind() {
		return wind;
	}

	public void setWind(String wind) {
		this.wind = wind;
	}

	public String getWindSpeed() {
		return windSpeed;
	}

	public void setWindSpeed(String windSpeed) {
		this.windSpeed = windSpeed;
	}

	public String getAirPressure() {
		return airPressure;
	}

	public void setAirPressure(String airPressure) {
		this.airPressure = airPressure;
	}

	public String getRainfall() {
		return rainfall;
	}

	public void setRainfall(String rainfall) {
		this.rainfall = rainfall;
	}

	public String getCloudAlways() {
		return cloudAlways;
	}

	public void setCloudAlways(String cloudAlways) {
		this.cloudAlways = cloudAlways;
	}

	public String getLowCloud() {
		return lowCloud;
	}

	public void setLowCloud(String lowCloud) {
		this.lowCloud = lowCloud;
	}

	public String getWeatherPhenomenon() {
		return weatherPhenomenon;
	}

	public void setWeatherPhenomenon(String weatherPhenomenon) {
		this.weatherPhenomenon = weatherPhenomenon;
	}

	public String getVisibility() {
		return visibility;
	}

	public void setVisibility(String visibility) {
		this.visibility = visibility;
	}

	public String getHighestTemperature() {
		return highestTemperature;
	}

	public void setHighestTemperature(String highestTemperature) {
		this.highestTemperature = highestTemperature;
	}

	public String getMinimumTemperature() {
		return minimumTemperature;
	}

	public void setMinimumTemperature(String minimumTemperature) {
		this.minimumTemperature = minimumTemperature;
	}

	public String getMaximumRelativeHumidity() {
		return maximumRelativeHumidity;
	}

	public void setMaximumRelativeHumidity(String maximumRelativeHumidity) {
		this.maximumRelativeHumidity = maximumRelativeHumidity;
	}

	public String getLeastRelativeHumidity() {
		return leastRelativeHumidity;
	}

	public void setLeastRelativeHumidity(String leastRelativeHumidity) {
		this.leastRelativeHumidity = leastRelativeHumidity;
	}

	public String getTotalPrecipitation24() {
		return totalPrecipitation24;
	}

	public void setTotalPrecipitation24(String totalPrecipitation24) {
		this.totalPrecipitation24 = totalPrecipitation24;
	}

	public String getTotalPrecipitation12() {
		return totalPrecipitation12;
	}

	public void setTotalPrecipitation12(String totalPrecipitation12) {
		this.totalPrecipitation12 = totalPrecipitation12;
	}

	public String getTotalCloud12() {
		return totalCloud12;
	}

	public void setTotalCloud12(String totalCloud12) {
		this.totalCloud12 = totalCloud12;
	}

	public String getLowCloud12() {
		return lowCloud12;
	}

	public void setLowCloud12(String lowCloud12) {
		this.lowCloud12 = lowCloud12;
	}

	public String getWeatherPhenomenon12() {
		return weatherPhenomenon12;
	}

	public void setWeatherPhenomenon12(String weatherPhenomenon12) {
		this.weatherPhenomenon12 = weatherPhenomenon12;
	}

	public String getWind12() {
		return wind12;
	}

	public void setWind12(String wind12) {
		this.wind12 = wind12;
	}

	public String getWindSpeed12() {
		return windSpeed12;
	}

	public void setWindSpeed12(String windSpeed12) {
		this.windSpeed12 = windSpeed12;
	}

	public Date getBeijingTime() {
		return beijingTime;
	}

	public void setBeijingTime(Date beijingTime) {
		this.beijingTime = beijingTime;
	}

	public Date getWorldTime() {
		return worldTime;
	}

	/**
	 * Accepts null, which clears the stored time.
	 */
	public void setWorldTime(Date worldTime) {
		this.worldTime = worldTime;
	}

	public String getInsertTime() {
		return insertTime;
	}

	public void setInsertTime(String insertTime) {
		this.insertTime = insertTime;
	}
}
