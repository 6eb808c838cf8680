package biz.pridevel.paddysystem.docbuilder;

/**
 * One cell of a row; wrapping is at c - 1 chars.
 */
public final class DocCellObj {

	int c; // width in chars
	String al = "L"; //L C R
	String t; // text
	/**
	 * Same values apply to a row's ln, drawn under the whole row.
	 */
	int ln = 0; // -1:inverse; 0:no line; 1:dot; >1:line 
	String f; // number format
	String g; // image name
	int ev = 0; // > 0 prints text in red
	
	private int getC() {
		return c;
	}
	private void setC(int c) {
		this.c = c;
	}
	private String getAl() {
		return al;
	}
	private void setAl(String al) {
		this.al = al;
	}
	private String getT() {
		return t;
	}
	private void setT(String t) {
		this.t = t;
	}
	private int getLn() {
		return ln;
	}
	private void setLn(int ln) {
		this.ln = ln;
	}
	private String getF() {
		return f;
	}
	private void setF(String f) {
		this.f = f;
	}
	private String getG() {
		return g;
	}
	private void setG(String g) {
		this.g = g;
	}
	private int getEv() {
		return ev;
	}
	private void setEv(int ev) {
		this.ev = ev;
	}	

}
