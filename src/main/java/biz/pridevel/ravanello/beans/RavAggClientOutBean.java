package biz.pridevel.ravanello.beans;

import java.io.Serializable;

/**
 * Description: RavAggClientOut Aggiornamenti client
 */
public final class RavAggClientOutBean implements Serializable {

	/**
	 * Callers access the public fields; the accessors are private.
	 */
	public String userCode;

	/**
	 * A primitive that reads 0 when never set.
	 */
	public int page;

	public String domain;

	public RavAggClientOutBean() {

	}

	private String getUserCode() {
		return userCode;
	}

	private void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	private int getPage() {
		return page;
	}

	private void setPage(int page) {
		this.page = page;
	}

	private String getDomain() {
		return domain;
	}

	private void setDomain(String domain) {
		this.domain = domain;
	}

}
