// Stand-in for the smart-pen SDK (kr.neolab.sdk), a device library that no registry serves:
// lookup of the symbols printed on a note's pages.
package kr.neolab.sdk.metadata;

import kr.neolab.sdk.metadata.structure.Symbol;

public interface IMetadataCtrl {

	Symbol[] findApplicableSymbols(int noteId, int pageId);

	Symbol[] findApplicableSymbols(int noteId, int pageId, float x, float y);
}
