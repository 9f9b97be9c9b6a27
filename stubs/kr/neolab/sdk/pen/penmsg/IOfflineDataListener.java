// Stand-in for the smart-pen SDK (kr.neolab.sdk), a device library that no registry serves:
// receives the strokes the pen stored while it was not connected, one note at a time.
package kr.neolab.sdk.pen.penmsg;

import kr.neolab.sdk.ink.structure.Stroke;

public interface IOfflineDataListener {

	void onReceiveOfflineStrokes(Stroke[] strokes, int sectionId, int ownerId, int noteId);
}
