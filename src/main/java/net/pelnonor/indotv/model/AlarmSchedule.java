/*
 * Plain mutable holder for an alarm's id, schedule text, numeric type and title, filled through
 * setters after the no-argument constructor; nothing is validated, so fields that are never set
 * stay 0 or null.
 */
package net.pelnonor.indotv.model;

public class AlarmSchedule {
	
	private long alarmId;
	private String alarmSchedule;
	private int alarmType;
	private String alarmTitle;
	
	public AlarmSchedule() {}

	public long getAlarmId() {
		return alarmId;
	}

	public void setAlarmId(long alarmId) {
		this.alarmId = alarmId;
	}

	public int getAlarmType() {
		return alarmType;
	}

	public void setAlarmType(int alarmType) {
		this.alarmType = alarmType;
	}

	public String getAlarmSchedule() {
		return alarmSchedule;
	}

	public void setAlarmSchedule(String alarmSchedule) {
		this.alarmSchedule = alarmSchedule;
	}

	public String getAlarmTitle() {
		return alarmTitle;
	}

	public void setAlarmTitle(String alarmTitle) {
		this.alarmTitle = alarmTitle;
	}
}
