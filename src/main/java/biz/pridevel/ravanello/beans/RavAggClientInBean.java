package biz.pridevel.ravanello.beans;

import java.io.Serializable;

/**
 * Description: RavAggClientIn Aggiornamenti client
 */
public class RavAggClientInBean implements Serializable {

	/**
	 * Callers use the public fields; the accessors are private to this class.
	 */
	public String entCode;

	/**
	 * Null until assigned.
	 */
	public RavAggClientInDataBean[] entData;

	public RavAggClientInBean() {
	}

	private String getEntCode() {
		return entCode;
	}

	private void setEntCode(String entCode) {
		this.entCode = entCode;
	}

	private RavAggClientInDataBean[] getEntData() {
		return entData;
	}

	private void setEntData(RavAggClientInDataBean[] entData) {
		this.entData = entData;
	}

}
