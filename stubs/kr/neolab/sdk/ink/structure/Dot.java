// Stand-in for the smart-pen SDK (kr.neolab.sdk), a device library that no registry serves:
// one pen sample. x/y are in paper units; pressure runs 0-255; dotType is a DotType value.
// Parcelable, since the app passes dots in Intents (extra "dot").
package kr.neolab.sdk.ink.structure;

import android.os.Parcel;
import android.os.Parcelable;

public class Dot implements Parcelable {
	public float x;
	public float y;
	public int pressure;
	public int dotType;
	public long timestamp;
	public int sectionId;
	public int ownerId;
	public int noteId;
	public int pageId;
	public int color;
	public int penTipType;
	public int tiltX;
	public int tiltY;
	public int twist;

	public Dot(float x, float y, int pressure, int dotType, long timestamp, int sectionId, int ownerId, int noteId, int pageId,
			int color, int penTipType, int tiltX, int tiltY, int twist) {
		this.x = x;
		this.y = y;
		this.pressure = pressure;
		this.dotType = dotType;
		this.timestamp = timestamp;
		this.sectionId = sectionId;
		this.ownerId = ownerId;
		this.noteId = noteId;
		this.pageId = pageId;
		this.color = color;
		this.penTipType = penTipType;
		this.tiltX = tiltX;
		this.tiltY = tiltY;
		this.twist = twist;
	}

	protected Dot(Parcel in) {
		this(in.readFloat(), in.readFloat(), in.readInt(), in.readInt(), in.readLong(), in.readInt(), in.readInt(), in.readInt(),
				in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt());
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeFloat(x);
		dest.writeFloat(y);
		dest.writeInt(pressure);
		dest.writeInt(dotType);
		dest.writeLong(timestamp);
		dest.writeInt(sectionId);
		dest.writeInt(ownerId);
		dest.writeInt(noteId);
		dest.writeInt(pageId);
		dest.writeInt(color);
		dest.writeInt(penTipType);
		dest.writeInt(tiltX);
		dest.writeInt(tiltY);
		dest.writeInt(twist);
	}

	public static final Creator<Dot> CREATOR = new Creator<Dot>() {
		@Override
		public Dot createFromParcel(Parcel in) {
			return new Dot(in);
		}

		@Override
		public Dot[] newArray(int size) {
			return new Dot[size];
		}
	};

	@Override
	public String toString() {
		return "Dot [x=" + x + ", y=" + y + ", pressure=" + pressure + ", dotType=" + dotType + ", timestamp=" + timestamp + ", page="
				+ sectionId + "_" + ownerId + "_" + noteId + "_" + pageId + "]";
	}
}
