/*
 * Callbacks for PenStrokesSyncTask: a save result count, or loaded page strokes.
 */
package com.cylalix.bluetooth.note.util;

import java.util.ArrayList;

import kr.neolab.sdk.ink.structure.Stroke;

public interface PenStrokesImp {

	public void saveDataFinish(int sum);

	public void loadDataFinish(ArrayList<Stroke> list);

}
