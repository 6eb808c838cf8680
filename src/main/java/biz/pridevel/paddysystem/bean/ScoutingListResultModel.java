package biz.pridevel.paddysystem.bean;

import java.util.List;

/**
 * Result envelope: a list of ContactScoutingJsonModel, a message and a success flag. success is
 * false and the others null until assigned.
 */
public class ScoutingListResultModel {

	/**
	 * @return the result
	 */
	private List<ContactScoutingJsonModel> getResult() {
		return result;
	}
	/**
	 * @param result the result to set
	 */
	private void setResult(List<ContactScoutingJsonModel> result) {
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
	/**
	 * @return the message
	 */
	private String getMessage() {
		return message;
	}
	/**
	 * @param message the message to set
	 */
	private void setMessage(String message) {
		this.message = message;
	}
	public List<ContactScoutingJsonModel> result;
	public String message;
	public boolean success;

}
