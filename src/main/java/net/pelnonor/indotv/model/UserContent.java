/*
 * Carries one piece of user channel content as four unchecked strings. UserContentAdapter shows
 * label in list rows. Because type is kept as text, it must be converted before it can be used as
 * the enum.
 */
package net.pelnonor.indotv.model;

/**
 * Plain holder for one content of a user channel. type is the name of a StreamItem.Type.
 */
public class UserContent {

	private String label;
	private String content;
	private String tags;
	private String type;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
