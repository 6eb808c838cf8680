package biz.pridevel.ravanello.beans;

import java.io.Serializable;

/**
 * Description: RavAgendaOut Aggiornamenti server
 */
public final class RavAgendaOutBean implements Serializable {

	/**
	 * Callers use these public fields directly; the private accessors are visible only inside this
	 * class.
	 */
	public String idHw;

	public String domain;

	public String userCode;

	public String password;

	public String swVersion;

	/**
	 * Null until assigned; no default options object is created.
	 */
	public RavAgendaOutOptionsBean options;

	public RavAgendaOutBean() {
	}

	private String getUserCode() {
		return userCode;
	}

	private void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	private String getPassword() {
		return password;
	}

	private void setPassword(String password) {
		this.password = password;
	}

	private String getIdHw() {
		return idHw;
	}

	private void setIdHw(String idHw) {
		this.idHw = idHw;
	}

	private String getSwVersion() {
		return swVersion;
	}

	private void setSwVersion(String swVersion) {
		this.swVersion = swVersion;
	}

	private String getDomain() {
		return domain;
	}

	private void setDomain(String domain) {
		this.domain = domain;
	}

	private RavAgendaOutOptionsBean getOptions() {
		return options;
	}

	private void setOptions(RavAgendaOutOptionsBean options) {
		this.options = options;
	}

}
