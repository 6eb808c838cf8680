/*
 * Holds a whole document: its rows in order, a transaction id printed in the PDF page header
 * (default "nd"), and a flag set once the rows are wrapped.
 */
package biz.pridevel.paddysystem.docbuilder;

import java.util.ArrayList;
import java.util.List;

public class DocFullObj {
	boolean formatted = false;
	String transactionID = "nd";
	List<DocRowObj> rows = new ArrayList<>();
	
	private List<DocRowObj> getRows() {
		return rows;
	}
	private void setRows(List<DocRowObj> rows) {
		this.rows = rows;
	}
	private boolean isFormatted() {
		return formatted;
	}
	private void setFormatted() {
		this.formatted = true;
	}
	private String getTransactionID() {
		return transactionID;
	}
	private void setTransactionID(String transactionID) {
		this.transactionID = transactionID;
	}
	
}
