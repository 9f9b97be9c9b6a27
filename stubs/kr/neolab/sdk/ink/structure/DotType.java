// Stand-in for the smart-pen SDK (kr.neolab.sdk), a device library that no registry serves:
// where a dot falls in its stroke. 18 (move) is the value the app writes for the dots it reads
// back from its own stroke files.
package kr.neolab.sdk.ink.structure;

public enum DotType {
	PEN_ACTION_DOWN(17), PEN_ACTION_MOVE(18), PEN_ACTION_UP(20);

	private final int value;

	DotType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public static boolean isPenActionDown(int dotType) {
		return dotType == PEN_ACTION_DOWN.value;
	}

	public static boolean isPenActionMove(int dotType) {
		return dotType == PEN_ACTION_MOVE.value;
	}

	public static boolean isPenActionUp(int dotType) {
		return dotType == PEN_ACTION_UP.value;
	}
}
