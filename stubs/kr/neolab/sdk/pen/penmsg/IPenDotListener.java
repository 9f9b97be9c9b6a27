// Stand-in for the smart-pen SDK (kr.neolab.sdk), a device library that no registry serves:
// receives each dot the pen writes.
package kr.neolab.sdk.pen.penmsg;

import kr.neolab.sdk.ink.structure.Dot;

public interface IPenDotListener {

	void onReceiveDot(Dot dot);
}
