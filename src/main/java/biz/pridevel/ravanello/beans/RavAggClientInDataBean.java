package biz.pridevel.ravanello.beans;

import java.io.Serializable;

/**
 * Description: RavAggClientIn Aggiornamenti client
 */
public final class RavAggClientInDataBean implements Serializable {

	/**
	 * The explicit 0 matches the Java default for an int field.
	 */
	public int o = 0;

	/**
	 * Null until assigned.
	 */
	public String[] d;

	public RavAggClientInDataBean() {

	}

	private int getO() {
		return o;
	}

	private void setO(int o) {
		this.o = o;
	}

	private String[] getD() {
		return d;
	}

	private void setD(String[] d) {
		this.d = d;
	}


}
