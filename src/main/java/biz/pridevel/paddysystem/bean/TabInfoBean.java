/*
 * Carries four client strings in one object and makes them Parcelable for Android. writeToParcel
 * writes clienteId, clienteIdDestinazione, descrizioneId and subDescrizioneCliente in that order,
 * and the Parcel constructor, used by CREATOR, reads them back in the same order, so any added
 * field must go into both at the same position.
 */
package biz.pridevel.paddysystem.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class TabInfoBean implements Parcelable {

	public TabInfoBean(String clienteId, String clienteIdDestinazione,
			String descrizioneId, String subDescrizioneCliente) {
		super();
		this.clienteId = clienteId;
		this.clienteIdDestinazione = clienteIdDestinazione;
		this.descrizioneId = descrizioneId;
		this.subDescrizioneCliente = subDescrizioneCliente;
	}
    
    /**
     * Reads the four strings in the order writeToParcel writes them; a mismatch would shift each
     * value into the wrong field.
     */
    public TabInfoBean(Parcel in) {
        clienteId = in.readString();
        clienteIdDestinazione = in.readString();
        descrizioneId = in.readString();
        subDescrizioneCliente = in.readString();
    }

	/**
	 * @return the clienteId
	 */
	private String getClienteId() {
		return clienteId;
	}
	/**
	 * @param clienteId the clienteId to set
	 */
	private void setClienteId(String clienteId) {
		this.clienteId = clienteId;
	}
	/**
	 * @return the clienteIdDestinazione
	 */
	private String getClienteIdDestinazione() {
		return clienteIdDestinazione;
	}
	/**
	 * @param clienteIdDestinazione the clienteIdDestinazione to set
	 */
	private void setClienteIdDestinazione(String clienteIdDestinazione) {
		this.clienteIdDestinazione = clienteIdDestinazione;
	}
	/**
	 * @return the descrizioneId
	 */
	private String getDescrizioneId() {
		return descrizioneId;
	}
	/**
	 * @param descrizioneId the descrizioneId to set
	 */
	private void setDescrizioneId(String descrizioneId) {
		this.descrizioneId = descrizioneId;
	}
	/**
	 * @return the subDescrizioneCliente
	 */
	private String getSubDescrizioneCliente() {
		return subDescrizioneCliente;
	}
	/**
	 * @param subDescrizioneCliente the subDescrizioneCliente to set
	 */
	private void setSubDescrizioneCliente(String subDescrizioneCliente) {
		this.subDescrizioneCliente = subDescrizioneCliente;
	}
	
	/**
	 * Callers read and set these public fields directly, since the accessors above are private.
	 */
	public String clienteId;
	public String clienteIdDestinazione;
	public String descrizioneId;
	public String subDescrizioneCliente;
	
	@Override
	public String toString() {
		return "TabInfoBean [clienteId=" + clienteId
				+ ", clienteIdDestinazione=" + clienteIdDestinazione
				+ ", descrizioneId=" + descrizioneId
				+ ", subDescrizioneCliente=" + subDescrizioneCliente + "]";
	}

	/**
	 * Returns 0 because no file descriptors are written.
	 */
	@Override
    public int describeContents() {
        return 0;
    }

    @Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.clienteId);
		dest.writeString(this.clienteIdDestinazione);
		dest.writeString(this.descrizioneId);
		dest.writeString(this.subDescrizioneCliente);
    }
    
    /**
     * Uses the same four-string order as the Parcel constructor and overwrites every field.
     */
    private void readFromParcel(Parcel src) {
		clienteId = src.readString();
		clienteIdDestinazione = src.readString();
		descrizioneId = src.readString();
		subDescrizioneCliente = src.readString();
    }
    
    /**
     * Android uses this to recreate instances through the Parcel constructor and to allocate
     * arrays whose slots start as null.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public TabInfoBean createFromParcel(Parcel in) {
            return new TabInfoBean(in);
        }

        public TabInfoBean[] newArray(int size) {
            return new TabInfoBean[size];
        }
    };
}
