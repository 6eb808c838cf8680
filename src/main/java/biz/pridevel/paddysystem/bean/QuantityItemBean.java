package biz.pridevel.paddysystem.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Lot row passed between Android components as a Parcelable. Every field is a String and may be
 * null, since writeString and readString carry null through.
 */
public class QuantityItemBean implements Parcelable {

    // Lotto prodotto | lotto dasca | lotto descr | lottodescr html | lotto Qnt | lotto Giac | lotto Oma1 | lotto Oma2 | lotto Oma3 | lotto Oma4
    public String lotto;
    public String lottoDasca;
    public String lottoDescr;
    public String lottoDescrHtml;
    public String lottoQnt;
    public String lottoGiac;
    public String lottoOma1;
    public String lottoOma2;
    public String lottoOma3;
    public String lottoOma4;

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field means changing both methods together, otherwise every value after the change lands
     * in the wrong field.
     */
    public QuantityItemBean(Parcel source) {
        this.lotto = source.readString();
        this.lottoDasca = source.readString();
        this.lottoDescr = source.readString();
        this.lottoDescrHtml = source.readString();
        this.lottoQnt = source.readString();
        this.lottoGiac = source.readString();
        this.lottoOma1 = source.readString();
        this.lottoOma2 = source.readString();
        this.lottoOma3 = source.readString();
        this.lottoOma4 = source.readString();
    }

    
    public QuantityItemBean(String lotto, String lottoDasca, String lottoDescr, String lottoDescrHtml, String lottoQnt, String lottoGiac, String lottoOma1, String lottoOma2, String lottoOma3, String lottoOma4) {
		super();
		this.lotto = lotto;
		this.lottoDasca = lottoDasca;
		this.lottoDescr = lottoDescr;
		this.lottoDescrHtml = lottoDescrHtml;
		this.lottoQnt = lottoQnt;
		this.lottoGiac = lottoGiac;
		this.lottoOma1 = lottoOma1;
		this.lottoOma2 = lottoOma2;
		this.lottoOma3 = lottoOma3;
		this.lottoOma4 = lottoOma4;
	}


	/**
	 * Lists all ten fields.
	 */
	@Override
    public String toString() {
        return "QuantityItemBean [lotto=" + lotto + ", lottoDasca="
				+ lottoDasca + ", lottoDescr=" + lottoDescr
				+ ", lottoDescrHtml=" + lottoDescrHtml + ", lottoQnt="
				+ lottoQnt + ", lottoGiac=" + lottoGiac + ", lottoOma1="
				+ lottoOma1 + ", lottoOma2=" + lottoOma2 + ", lottoOma3="
				+ lottoOma3 + ", lottoOma4=" + lottoOma4 + "]";
	}


	/**
	 * @return the lotto
	 */
	private String getLotto() {
		return lotto;
	}

	/**
	 * @param lotto the lotto to set
	 */
	private void setLotto(String lotto) {
		this.lotto = lotto;
	}

	/**
	 * @return the lottoDasca
	 */
	private String getLottoDasca() {
		return lottoDasca;
	}

	/**
	 * @param lottoDasca the lottoDasca to set
	 */
	private void setLottoDasca(String lottoDasca) {
		this.lottoDasca = lottoDasca;
	}

	/**
	 * @return the lottoDescr
	 */
	private String getLottoDescr() {
		return lottoDescr;
	}

	/**
	 * @param lottoDescr the lottoDescr to set
	 */
	private void setLottoDescr(String lottoDescr) {
		this.lottoDescr = lottoDescr;
	}

	/**
	 * @return the lottoDescrHtml
	 */
	private String getLottoDescrHtml() {
		return lottoDescrHtml;
	}

	/**
	 * @param lottoDescrHtml the lottoDescrHtml to set
	 */
	private void setLottoDescrHtml(String lottoDescrHtml) {
		this.lottoDescrHtml = lottoDescrHtml;
	}

	/**
	 * @return the lottoQnt
	 */
	private String getLottoQnt() {
		return lottoQnt;
	}

	/**
	 * @param lottoQnt the lottoQnt to set
	 */
	private void setLottoQnt(String lottoQnt) {
		this.lottoQnt = lottoQnt;
	}

	/**
	 * @return the lottoGiac
	 */
	private String getLottoGiac() {
		return lottoGiac;
	}

	/**
	 * @param lottoGiac the lottoGiac to set
	 */
	private void setLottoGiac(String lottoGiac) {
		this.lottoGiac = lottoGiac;
	}

	/**
	 * @return the lottoOma1
	 */
	private String getLottoOma1() {
		return lottoOma1;
	}

	/**
	 * @param lottoOma1 the lottoOma1 to set
	 */
	private void setLottoOma1(String lottoOma1) {
		this.lottoOma1 = lottoOma1;
	}

	/**
	 * @return the lottoOma2
	 */
	private String getLottoOma2() {
		return lottoOma2;
	}

	/**
	 * @param lottoOma2 the lottoOma2 to set
	 */
	private void setLottoOma2(String lottoOma2) {
		this.lottoOma2 = lottoOma2;
	}

	/**
	 * @return the lottoOma3
	 */
	private String getLottoOma3() {
		return lottoOma3;
	}

	/**
	 * @param lottoOma3 the lottoOma3 to set
	 */
	private void setLottoOma3(String lottoOma3) {
		this.lottoOma3 = lottoOma3;
	}

	/**
	 * @return the lottoOma4
	 */
	private String getLottoOma4() {
		return lottoOma4;
	}

	/**
	 * @param lottoOma4 the lottoOma4 to set
	 */
	private void setLottoOma4(String lottoOma4) {
		this.lottoOma4 = lottoOma4;
	}

	@Override
	public int describeContents() {
        // 0 because only Strings are written and no file descriptors.
        return 0;
    }

    @Override
	public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the contract for the Parcel constructor and readFromParcel.
        dest.writeString(this.lotto);
        dest.writeString(this.lottoDasca);
		dest.writeString(this.lottoDescr);
		dest.writeString(this.lottoDescrHtml);
		dest.writeString(this.lottoQnt);
		dest.writeString(this.lottoGiac);
		dest.writeString(this.lottoOma1);
		dest.writeString(this.lottoOma2);
		dest.writeString(this.lottoOma3);
		dest.writeString(this.lottoOma4);
    }
    
    /**
     * Same order as the Parcel constructor. It has to change together with writeToParcel.
     */
    private void readFromParcel(Parcel src) {
    	lotto = src.readString();
    	lottoDasca = src.readString();
    	lottoDescr = src.readString();
    	lottoDescrHtml = src.readString();
    	lottoQnt = src.readString();
    	lottoGiac = src.readString();
    	lottoOma1 = src.readString();
    	lottoOma2 = src.readString();
    	lottoOma3 = src.readString();
    	lottoOma4 = src.readString();
    }
    
    /**
     * Android looks for a public static field named CREATOR to rebuild instances from a Parcel. It
     * is declared with the raw Creator type, so the element type is not checked at compile time.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public QuantityItemBean createFromParcel(Parcel in) {
            return new QuantityItemBean(in);
        }

        // The returned array has size slots, all null.
        public QuantityItemBean[] newArray(int size) {
            return new QuantityItemBean[size];
        }
    };
    

}
