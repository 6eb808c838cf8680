package biz.pridevel.ravanello.beans;

import java.io.Serializable;

/**
 * Description: RavAgendaIn Aggiornamenti client
 */
public final class RavAgendaInAggClientBean implements Serializable {

	/**
	 * Unlike the other fields, entTable is private and is reached only through private accessors.
	 */
	private String entTable;

	/**
	 * Callers read and write the public fields directly. The accessors are private, so only this
	 * class can call them.
	 */
	public String u;

	public String entCode;

	public String i;

	public String d;

	public RavAgendaInAggClientBean() {
	}

	private String getEntCode() {
		return entCode;
	}

	private void setEntCode(String entCode) {
		this.entCode = entCode;
	}


	private String getEntTable() {
		return entTable;
	}

	private void setEntTable(String entTable) {
		this.entTable = entTable;
	}


	private String getI() {
		return i;
	}

	private void setI(String i) {
		this.i = i;
	}


	private String getU() {
		return u;
	}

	private void setU(String u) {
		this.u = u;
	}

	private String getD() {
		return d;
	}

	private void setD(String d) {
		this.d = d;
	}

}
