/*
 * Holds one channel as a mutable bean: its name, its numeric id and a selected flag, each changed
 * in place by its setter with no checks. A new object starts with null, 0 and false.
 */
package net.pelnonor.indotv.model;

/**
 * Plain holder for one Indovision channel: its name, its id on the server and whether the user
 * picked it.
 */
public class Channel {

	private String channel;
	private int channelId;
	private boolean selected;

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public int getChannelId() {
		return channelId;
	}

	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
