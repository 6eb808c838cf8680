package biz.pridevel.ravanello.beans;

import java.io.Serializable;

/**
 * Description: RavErrorBean Errore
 */
public class RavErrorBean implements Serializable {

	/**
	 * Callers use the public fields; the accessors are private to this class.
	 */
	public String errorCode;

	public String info;

	public String entCode;

	/**
	 * A primitive that reads 0 when never set.
	 */
	public int type;

	public RavErrorBean() {
	}

	private String getErrorCode() {
		return errorCode;
	}

	private void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}


	private String getInfo() {
		return info;
	}

	private void setInfo(String info) {
		this.info = info;
	}


	private int getType() {
		return type;
	}

	private void setType(int type) {
		this.type = type;
	}

	private void setEntCode(String entCode) {
		this.entCode = entCode;
	}

	private String getEntCode() {
		return entCode;
	}
}
