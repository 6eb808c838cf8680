package biz.pridevel.ravanello.beans;

import java.io.Serializable;

/**
 * Description: RavResponseBean Auth client
 */
public final class RavResponseBean implements Serializable {

	/**
	 * Callers use the public fields; the accessors are private.
	 */
	public String userCode;

	public boolean response;

	public String info;

	public String domain;

	public int type;

	public RavResponseBean() {
	}

	private int getType() {
		return type;
	}

	private void setType(int type) {
		this.type = type;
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

	/**
	 * Boxes the primitive, so the result is never null.
	 */
	private Boolean getResponse() {
		return response;
	}

	/**
	 * Passing null throws NullPointerException when it is unboxed into the primitive field.
	 */
	private void setResponse(Boolean response) {
		this.response = response;
	}

	private String getInfo() {
		return info;
	}

	private void setInfo(String info) {
		this.info = info;
	}
}
