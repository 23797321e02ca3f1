/*
 * Pairs a stream address with the player type it needs; the constructor fixes both, and they can
 * only be read afterwards.
 */
package net.pelnonor.indotv.model;

/**
 * One stream of a station: its address and the kind of player it needs.
 */
public class StreamItem {

	public enum Type {
		FLASH_VIDEO, VITAMIO_VIDEO, HLS_VIDEO, HLS_3GP, YOUTUBE
	}

	private String uri;
	private Type type;

	public StreamItem(String uri, Type type) {
		this.uri = uri;
		this.type = type;
	}

	public String getUri() {
		return uri;
	}

	public Type getType() {
		return type;
	}
}
