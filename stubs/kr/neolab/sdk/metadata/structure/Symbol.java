// Stand-in for the smart-pen SDK (kr.neolab.sdk), a device library that no registry serves:
// a named area on a printed page (note, page, rectangle in paper units) that a pen stroke can hit.
package kr.neolab.sdk.metadata.structure;

public class Symbol {
	public int noteId;
	public int pageId;
	public String id;
	public String name;
	public float x;
	public float y;
	public float width;
	public float height;

	public Symbol(int noteId, int pageId, String id, String name, float x, float y, float width, float height) {
		this.noteId = noteId;
		this.pageId = pageId;
		this.id = id;
		this.name = name;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	public boolean contains(float px, float py) {
		return px >= x && px <= x + width && py >= y && py <= y + height;
	}
}
