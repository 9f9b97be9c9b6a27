// Stand-in for the smart-pen SDK (kr.neolab.sdk), a device library that no registry serves:
// one stroke, the dots from pen-down to pen-up on one page. The first dot added sets
// timeStampStart; thickness and penTipType are set by the app.
package kr.neolab.sdk.ink.structure;

import java.util.ArrayList;

public class Stroke {
	public int sectionId;
	public int ownerId;
	public int noteId;
	public int pageId;
	public int color;
	public int penTipType;
	public int thickness;
	public long timeStampStart;
	public long timeStampEnd;

	private final ArrayList<Dot> dots = new ArrayList<Dot>();

	public Stroke(int sectionId, int ownerId, int noteId, int pageId, int color) {
		this.sectionId = sectionId;
		this.ownerId = ownerId;
		this.noteId = noteId;
		this.pageId = pageId;
		this.color = color;
	}

	public void add(Dot dot) {
		if (dots.isEmpty()) {
			timeStampStart = dot.timestamp;
		}
		timeStampEnd = dot.timestamp;
		dots.add(dot);
	}

	public Dot get(int index) {
		return dots.get(index);
	}

	public ArrayList<Dot> getDots() {
		return dots;
	}

	public int size() {
		return dots.size();
	}
}
