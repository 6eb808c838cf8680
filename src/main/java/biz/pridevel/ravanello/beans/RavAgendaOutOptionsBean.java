package biz.pridevel.ravanello.beans;

import java.io.Serializable;

/**
 * Description: RavAgendaOutOptionsBean Aggiornamenti server
 */
public final class RavAgendaOutOptionsBean implements Serializable {

	public int sync;

	public int toDoServer = -1;

	/**
	 * Private, so outside code cannot read or change this -1 default.
	 */
	private int toDoClient = -1;

	public int toDoLogout = -1;


	public RavAgendaOutOptionsBean() {
	}

	private int getSync() {
		return sync;
	}

	private void setSync(int sync) {
		this.sync = sync;
	}

	private int getToDoServer() {
		return toDoServer;
	}

	private void setToDoServer(int toDoServer) {
		this.toDoServer = toDoServer;
	}

	private int getToDoClient() {
		return toDoClient;
	}

	private void setToDoClient(int toDoClient) {
		this.toDoClient = toDoClient;
	}

	private void setToDoLogout(int toDoLogout) {
		this.toDoLogout = toDoLogout;
	}

	private int getToDoLogout() {
		return toDoLogout;
	}

}
