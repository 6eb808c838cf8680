package biz.pridevel.paddysystem.docbuilder;

import java.util.ArrayList;
import java.util.List;

public final class DocRowObj {

	int mm = 3; // row height in mm
	/**
	 * Same values as a cell's ln, drawn under the whole row; after wrapping it stays only on the
	 * last line, or on every line when -1.
	 */
	int ln = 0;
	int pb = -1; // 1: starts a block kept on one page, 0: ends it, 2: both, -1: neither
	List<DocCellObj> cs = new ArrayList<>();
	
	private int getMm() {
		return mm;
	}
	private void setMm(int mm) {
		this.mm = mm;
	}
	private List<DocCellObj> getCs() {
		return cs;
	}
	private void setCs(List<DocCellObj> cs) {
		this.cs = cs;
	}
	private int getLn() {
		return ln;
	}
	private void setLn(int ln) {
		this.ln = ln;
	}
	private int getPb() {
		return this.pb;
	}
	private void setPb(int pb) {
		this.pb = pb;
	}
	
	
	
}
