/*
 * Carries one user channel as a mutable bean: a long id, a name, a separate name for display and
 * an int type, none of them checked. A new object holds 0 and null.
 */
package net.pelnonor.indotv.model;

/**
 * Plain holder for one user channel row.
 */
public class UserChannel {

	private long id;
	private String name;
	private String displayName;
	private int type;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
