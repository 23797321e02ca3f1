/*
 * Holds the counts for a sync run: four per-category counts set directly, plus a running total and
 * a progress count. Both the total and the progress only grow and start from zero.
 */
package net.pelnonor.indotv.service;

public class SyncCounter {

	private int stationCount;
	private int indovisionChannelCount;
	private int userChannelCount;
	private int userContentCount;
	
	private int total;
	
	private int progress;
	
	public int getStationCount() {
		return stationCount;
	}
	public void setStationCount(int stationCount) {
		this.stationCount = stationCount;
	}
	public int getIndovisionChannelCount() {
		return indovisionChannelCount;
	}
	public void setIndovisionChannelCount(int indovisionChannelCount) {
		this.indovisionChannelCount = indovisionChannelCount;
	}
	public int getUserChannelCount() {
		return userChannelCount;
	}
	public void setUserChannelCount(int userChannelCount) {
		this.userChannelCount = userChannelCount;
	}
	public int getUserContentCount() {
		return userContentCount;
	}
	public void setUserContentCount(int userContentCount) {
		this.userContentCount = userContentCount;
	}
	public int getTotal() {
		return total;
	}
	/**
	 * Nothing keeps progress within total, so callers decide when progress reaching total means
	 * done.
	 */
	public void addTotal(int inc) {
		this.total += inc;
	}
	public int getProgress() {
		return progress;
	}
	public void addProgress() {
		this.progress++;
	}
	public void addProgress(int progress) {
		this.progress += progress;
	}
	
	
	
}
