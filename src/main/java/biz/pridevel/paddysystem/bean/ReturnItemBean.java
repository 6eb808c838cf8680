/*
 * Holds eight string fields of one return line and lets Android pass it between components as a
 * Parcelable. writeToParcel writes the fields in a fixed order, and the Parcel constructor,
 * reached through CREATOR.createFromParcel, reads them back in that same order, so both lists must
 * change together. Fields are public and may be null; the private accessors only read or assign
 * them from inside the class.
 */
package biz.pridevel.paddysystem.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ReturnItemBean implements Parcelable {

    public String resoQnt;
    public String resoLotto;
    public String resoLottoDasca;
    public String resoLottoDescr;
    public String resoCausale;
    public String resoCausaleDescr;
    public String movcassa;
    public String movmaga;


    /**
     * Rebuilds an instance from a Parcel. Each readString consumes the next value, so this
     * sequence must match writeToParcel field for field or values land in the wrong fields, for
     * example resoLotto would receive what was written as resoQnt.
     */
    public ReturnItemBean(Parcel source) {
        this.resoQnt = source.readString();
        this.resoLotto = source.readString();
        this.resoLottoDasca = source.readString();
        this.resoLottoDescr = source.readString();
        this.resoCausale = source.readString();
        this.resoCausaleDescr = source.readString();
        this.movcassa = source.readString();
        this.movmaga = source.readString();
    }

    
    /**
     * Stores the given values as they are, with no checks; a null is kept and later written to the
     * parcel as a null string.
     */
    public ReturnItemBean(String resoQnt, String resoLotto, String resoLottoDasca, String resoLottoDescr, String resoCausale, String resoCausaleDescr, String movcassa, String movmaga) {
		super();
		this.resoQnt = resoQnt;
		this.resoLotto = resoLotto;
		this.resoLottoDasca = resoLottoDasca;
		this.resoLottoDescr = resoLottoDescr;
		this.resoCausale = resoCausale;
		this.resoCausaleDescr = resoCausaleDescr;
		this.movcassa = movcassa;
		this.movmaga = movmaga;
	}


	@Override
	public String toString() {
		// The text covers six fields; movcassa and movmaga are left out of it.
		return "ReturnItemBean [resoQnt=" + resoQnt + ", resoLotto="
				+ resoLotto + ", resoLottoDasca=" + resoLottoDasca
				+ ", resoLottoDescr=" + resoLottoDescr + ", resoCausale="
				+ resoCausale + ", resoCausaleDescr=" + resoCausaleDescr + "]";
	}


	/**
	 * @return the resoQnt
	 */
	private String getResoQnt() {
		return resoQnt;
	}

	/**
	 * @param resoQnt the resoQnt to set
	 */
	private void setResoQnt(String resoQnt) {
		this.resoQnt = resoQnt;
	}

	/**
	 * @return the resoLotto
	 */
	private String getResoLotto() {
		return resoLotto;
	}

	/**
	 * @param resoLotto the resoLotto to set
	 */
	private void setResoLotto(String resoLotto) {
		this.resoLotto = resoLotto;
	}

	/**
	 * @return the resoLottoDasca
	 */
	private String getResoLottoDasca() {
		return resoLottoDasca;
	}

	/**
	 * @param resoLottoDasca the resoLottoDasca to set
	 */
	private void setResoLottoDasca(String resoLottoDasca) {
		this.resoLottoDasca = resoLottoDasca;
	}

	/**
	 * @return the resoLottoDescr
	 */
	private String getResoLottoDescr() {
		return resoLottoDescr;
	}

	/**
	 * @param resoLottoDescr the resoLottoDescr to set
	 */
	private void setResoLottoDescr(String resoLottoDescr) {
		this.resoLottoDescr = resoLottoDescr;
	}

	/**
	 * @return the resoCausale
	 */
	private String getResoCausale() {
		return resoCausale;
	}

	/**
	 * @param resoCausale the resoCausale to set
	 */
	private void setResoCausale(String resoCausale) {
		this.resoCausale = resoCausale;
	}

	/**
	 * @return the resoCausaleDescr
	 */
	private String getResoCausaleDescr() {
		return resoCausaleDescr;
	}

	/**
	 * @param resoCausaleDescr the resoCausaleDescr to set
	 */
	private void setResoCausaleDescr(String resoCausaleDescr) {
		this.resoCausaleDescr = resoCausaleDescr;
	}

	/**
	 * @return the movcassa
	 */
	private String getMovcassa() {
		return movcassa;
	}

	/**
	 * @param movcassa the movcassa to set
	 */
	private void setMovcassa(String movcassa) {
		this.movcassa = movcassa;
	}

	/**
	 * @return the movmaga
	 */
	private String getMovmaga() {
		return movmaga;
	}

	/**
	 * @param movmaga the movmaga to set
	 */
	private void setMovmaga(String movmaga) {
		this.movmaga = movmaga;
	}

	/**
	 * Returns 0 because no field is a file descriptor, so no special content flag applies.
	 */
	@Override
    public int describeContents() {
        return 0;
    }

	
    @Override
	public void writeToParcel(Parcel dest, int flags) {
        // This order defines the parcel layout, eight strings from resoQnt first to movmaga last;
        // the flags argument is not used.
        dest.writeString(this.resoQnt);
        dest.writeString(this.resoLotto);
        dest.writeString(this.resoLottoDasca);
        dest.writeString(this.resoLottoDescr);
        dest.writeString(this.resoCausale);
        dest.writeString(this.resoCausaleDescr);
        dest.writeString(this.movcassa);
        dest.writeString(this.movmaga);
    }
    
    /**
     * Reads the same eight strings in the same order as the Parcel constructor, overwriting every
     * field of this instance.
     */
    private void readFromParcel(Parcel src) {
        resoQnt = src.readString();
       	resoLotto = src.readString();
       	resoLottoDasca = src.readString();
       	resoLottoDescr = src.readString();
       	resoCausale = src.readString();
       	resoCausaleDescr = src.readString();
       	movcassa = src.readString();
       	movmaga = src.readString();
    }
    
    /**
     * Android calls createFromParcel to rebuild one item through the Parcel constructor and
     * newArray to allocate an array of the given size with all slots null.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public ReturnItemBean createFromParcel(Parcel in) {
            return new ReturnItemBean(in);
        }

        public ReturnItemBean[] newArray(int size) {
            return new ReturnItemBean[size];
        }
    };
    

}
