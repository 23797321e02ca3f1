/*
 * Carries one station as a mutable bean of int id, name, int type and a selected flag. Nothing is
 * checked here, so what a type number means is settled by the code that reads it.
 */
package net.pelnonor.indotv.model;

/**
 * Plain holder for one TV station row: id, name, type (10 for a station with channels) and whether
 * it is active.
 */
public class Station {

	private int id;
	private String name;
	private int type;
	private boolean selected;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
