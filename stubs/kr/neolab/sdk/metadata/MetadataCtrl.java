// Stand-in for the smart-pen SDK (kr.neolab.sdk), a device library that no registry serves:
// the symbol store. The app loads no note metadata files, so it holds no symbols. Lookups answer
// an empty array when nothing matches.
package kr.neolab.sdk.metadata;

import java.util.ArrayList;
import java.util.List;

import kr.neolab.sdk.metadata.structure.Symbol;

public class MetadataCtrl implements IMetadataCtrl {
	private static MetadataCtrl instance;

	private final List<Symbol> symbols = new ArrayList<Symbol>();

	public static synchronized MetadataCtrl getInstance() {
		if (instance == null) {
			instance = new MetadataCtrl();
		}
		return instance;
	}

	@Override
	public synchronized Symbol[] findApplicableSymbols(int noteId, int pageId) {
		List<Symbol> found = new ArrayList<Symbol>();
		for (Symbol s : symbols) {
			if (s.noteId == noteId && s.pageId == pageId) {
				found.add(s);
			}
		}
		return found.toArray(new Symbol[found.size()]);
	}

	@Override
	public synchronized Symbol[] findApplicableSymbols(int noteId, int pageId, float x, float y) {
		List<Symbol> found = new ArrayList<Symbol>();
		for (Symbol s : symbols) {
			if (s.noteId == noteId && s.pageId == pageId && s.contains(x, y)) {
				found.add(s);
			}
		}
		return found.toArray(new Symbol[found.size()]);
	}
}
