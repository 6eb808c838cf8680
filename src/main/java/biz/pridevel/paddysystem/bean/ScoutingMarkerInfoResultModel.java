package biz.pridevel.paddysystem.bean;

/**
 * Wraps one ContactMarkerClusterItem with a success flag. success is false until set.
 */
public class ScoutingMarkerInfoResultModel {

	/**
	 * @return the result
	 */
	private ContactMarkerClusterItem getResult() {
		return result;
	}
	/**
	 * @param result the result to set
	 */
	private void setResult(ContactMarkerClusterItem result) {
		this.result = result;
	}
	/**
	 * @return the success
	 */
	private boolean getSuccess() {
		return success;
	}
	/**
	 * @param success the success to set
	 */
	private void setSuccess(boolean success) {
		this.success = success;
	}
	public ContactMarkerClusterItem result;

	public boolean success;

}
