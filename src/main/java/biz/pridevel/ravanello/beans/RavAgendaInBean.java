package biz.pridevel.ravanello.beans;

import java.io.Serializable;

/**
 * Description: RavAgendaIn Aggiornamenti client
 */
public class RavAgendaInBean implements Serializable {

	/**
	 * Callers exchange this bean through its public fields. Every accessor is private.
	 */
	public String userCode;
	public String role;

	public String name;

	public String surname;

	public String mail;

	public String phone;

	public String pass;

	/**
	 * ravDomain and dateTime are private with private accessors only, so outside code cannot reach
	 * them.
	 */
	private String ravDomain;

	private String dateTime;

	/**
	 * Null until assigned; an empty array and null are distinct states.
	 */
	public RavAgendaInAggServerBean[] aggServerInfo;

	/**
	 * Boxed, so null means never set, which is distinct from false.
	 */
	public Boolean toLogout;

	/**
	 * Null until assigned, like aggServerInfo.
	 */
	public RavAgendaInAggClientBean[] aggClientInfo;

	/**
	 * A primitive, so it reads 0 when never set.
	 */
	public int aggClientPages;

	public String toUpdate;

	public RavAgendaInBean() {
	}

	private String getUserCode() {
		return userCode;
	}

	private void setUserCode(String userCode) {
		this.userCode = userCode;
	}


	private String getName() {
		return name;
	}

	private void setName(String name) {
		this.name = name;
	}

	private String getSurname() {
		return surname;
	}

	private void setSurname(String surname) {
		this.surname = surname;
	}

	private String getMail() {
		return mail;
	}

	private void setMail(String mail) {
		this.mail = mail;
	}

	private String getPhone() {
		return phone;
	}

	private void setPhone(String phone) {
		this.phone = phone;
	}


	private String getRavDomain() {
		return ravDomain;
	}

	private void setRavDomain(String ravDomain) {
		this.ravDomain = ravDomain;
	}

	private String getDateTime() {
		return dateTime;
	}

	private void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	private RavAgendaInAggServerBean[] getAggServerInfo() {
		return aggServerInfo;
	}

	private void setAggServerInfo(RavAgendaInAggServerBean[] aggServerInfo) {
		this.aggServerInfo = aggServerInfo;
	}

	private Boolean getToLogout() {
		return toLogout;
	}

	private void setToLogout(Boolean toLogout) {
		this.toLogout = toLogout;
	}

	private String getToUpdate() {
		return toUpdate;
	}

	private void setToUpdate(String toUpdate) {
		this.toUpdate = toUpdate;
	}

	private int getAggClientPages() {
		return aggClientPages;
	}

	private void setAggClientPages(int aggClientPages) {
		this.aggClientPages = aggClientPages;
	}

	private RavAgendaInAggClientBean[] getAggClientInfo() {
		return aggClientInfo;
	}

	private void setAggClientInfo(RavAgendaInAggClientBean[] aggClientInfo) {
		this.aggClientInfo = aggClientInfo;
	}

	private String getRole() {
		return role;
	}

	private void setRole(String role) {
		this.role = role;
	}

	private void setPass(String pass) {
		this.pass = pass;
	}

	private String getPass() {
		return pass;
	}

}
