package biz.pridevel.ravanello.beans;

import java.io.Serializable;

/**
 * Description: RavAggServerIn Aggiornamenti server
 */
public class RavAggServerInBean implements Serializable {

	/**
	 * Every field is a String and null until set. maxDateTime and deleteOldData are stored
	 * unparsed.
	 */
	public String entCode;

	public String maxDateTime;

	/**
	 * Kept as text; nothing in this class interprets it as a flag.
	 */
	public String deleteOldData;

	public String info;

	public RavAggServerInBean() {
	}

	private String getEntCode() {
		return entCode;
	}

	private void setEntCode(String entCode) {
		this.entCode = entCode;
	}

	private String getMaxDateTime() {
		return maxDateTime;
	}

	private void setMaxDateTime(String maxDateTime) {
		this.maxDateTime = maxDateTime;
	}

	private String getDeleteOldData() {
		return deleteOldData;
	}

	private void setDeleteOldData(String deleteOldData) {
		this.deleteOldData = deleteOldData;
	}

	private String getInfo() {
		return info;
	}

	private void setInfo(String info) {
		this.info = info;
	}

}
