/*
 * Carries one schedule entry as five strings set one by one. Date, time and duration stay text, so
 * no parsing, format check or time zone applies here, and each field is null until its setter
 * runs.
 */
package net.pelnonor.indotv.model;

/**
 * Plain holder for one show: date and time as stored, title, duration and the channel it plays on.
 */
public class Schedule {

	private String date;
	private String time;
	private String title;
	private String duration;
	private String channel;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}
}
