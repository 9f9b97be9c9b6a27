// Stand-in for the smart-pen SDK (kr.neolab.sdk), a device library that no registry serves:
// reader of the offline-data files that a protocol-1 pen leaves in getOfflineFilePath(). The
// stand-in pen speaks protocol 2 and leaves none. A file there is read in this stand-in's own
// layout (DataInputStream, big-endian): int sectionId, ownerId, noteId, pageId, int strokeCount;
// per stroke int color, int dotCount; per dot float x, float y, int pressure, long timestamp.
package kr.neolab.sdk.pen.offline;

import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import kr.neolab.sdk.ink.structure.Dot;
import kr.neolab.sdk.ink.structure.DotType;
import kr.neolab.sdk.ink.structure.Stroke;

public class OfflineFileParser {
	private final File file;

	public OfflineFileParser(String path) {
		file = new File(path);
	}

	public static String getOfflineFilePath() {
		return new File(Environment.getExternalStorageDirectory(), "neolab/offline").getPath();
	}

	public static String[] getOfflineFiles() {
		List<String> paths = new ArrayList<String>();
		File[] files = new File(getOfflineFilePath()).listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isFile()) {
					paths.add(f.getPath());
				}
			}
		}
		return paths.toArray(new String[paths.size()]);
	}

	public Stroke[] parse() throws IOException {
		DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
		try {
			int sectionId = in.readInt();
			int ownerId = in.readInt();
			int noteId = in.readInt();
			int pageId = in.readInt();
			Stroke[] strokes = new Stroke[in.readInt()];
			for (int i = 0; i < strokes.length; i++) {
				int color = in.readInt();
				int dotCount = in.readInt();
				Stroke stroke = new Stroke(sectionId, ownerId, noteId, pageId, color);
				for (int j = 0; j < dotCount; j++) {
					float x = in.readFloat();
					float y = in.readFloat();
					int pressure = in.readInt();
					long timestamp = in.readLong();
					DotType type = j == 0 ? DotType.PEN_ACTION_DOWN : (j == dotCount - 1 ? DotType.PEN_ACTION_UP : DotType.PEN_ACTION_MOVE);
					stroke.add(new Dot(x, y, pressure, type.getValue(), timestamp, sectionId, ownerId, noteId, pageId, color, 0, 0, 0, 0));
				}
				strokes[i] = stroke;
			}
			return strokes;
		} finally {
			in.close();
		}
	}

	public boolean delete() {
		return file.delete();
	}
}
