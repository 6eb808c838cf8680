package biz.pridevel.ravanello.beans;

import java.io.Serializable;

/**
 * Description: RavAggServerOut Aggiornamenti server
 */
public final class RavAggServerOutBean implements Serializable {

	/**
	 * Callers use these public fields; the accessors are private to this class.
	 */
	public String entCode;

	public String userCode;

	public String domain;

	/**
	 * A single String, unlike the array entData in RavAggClientInBean.
	 */
	public String entData;

	public RavAggServerOutBean() {
	}

	private String getEntCode() {
		return entCode;
	}

	private void setEntCode(String entCode) {
		this.entCode = entCode;
	}

	private String getEntData() {
		return entData;
	}

	private void setEntData(String entData) {
		this.entData = entData;
	}

	private String getUserCode() {
		return userCode;
	}

	private void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	private String getDomain() {
		return domain;
	}

	private void setDomain(String domain) {
		this.domain = domain;
	}

}
