package biz.pridevel.ravanello.beans;

import java.io.Serializable;

/**
 * Description: RavAgendaIn Aggiornamenti server
 */
public final class RavAgendaInAggServerBean implements Serializable {

	/**
	 * entTable is private, so code outside this class cannot read or set it.
	 */
	private String entTable;

	/**
	 * Callers use the public fields. The accessors are private and visible only inside this class.
	 */
	public String entCode;

	public String s;

	public String u;

	public RavAgendaInAggServerBean() {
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


	private String getS() {
		return s;
	}

	private void setS(String s) {
		this.s = s;
	}


	private void setU(String u) {
		this.u = u;
	}

	private String getU() {
		return u;
	}

}
