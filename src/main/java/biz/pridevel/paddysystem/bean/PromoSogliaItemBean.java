/*
 * Parcelable holder for a min string, a max string and a string array s. Both constructors are
 * private, so other classes get instances through CREATOR when unparcelling. Parceling writes min,
 * then max, then s, and the parcel constructor and readFromParcel read them back in that order.
 */
package biz.pridevel.paddysystem.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class PromoSogliaItemBean implements Parcelable {
    public static final Creator CREATOR = new Creator() {
        private static PromoSogliaItemBean fromParcel(Parcel source) {
            return new PromoSogliaItemBean(source);
        }

        private static PromoSogliaItemBean[] newTypedArray(int size) {
            return new PromoSogliaItemBean[size];
        }

        @Override
        public final Object createFromParcel(Parcel source) {
            return fromParcel(source);
        }

        @Override
        public final Object[] newArray(int size) {
            return newTypedArray(size);
        }
    };
    public String min;
    public String max;
    public String[] s;

    private PromoSogliaItemBean(Parcel in) {
        this.min = in.readString();
        this.max = in.readString();
        // createStringArray reads back the array that writeStringArray wrote: its length first,
        // then each element.
        this.s = in.createStringArray();
    }

    private PromoSogliaItemBean(String min_, String max_, String[] s_) {
        this.min = min_;
        this.max = max_;
        this.s = s_;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the array's contents. For example, min "1", max "5" and s
        // {"a","b"} give "PromoSogliaItemBean [min=1, max=5, s=[a, b]]", and a null s prints as
        // "null".
        return "PromoSogliaItemBean [min=" + this.min + ", max=" + this.max + ", s=" + Arrays.toString(this.s) + "]";
    }

    private String getMin() {
        return this.min;
    }

    private void setMin(String min) {
        this.min = min;
    }

    private String getMax() {
        return this.max;
    }

    private void setMax(String max) {
        this.max = max;
    }

    private String[] getS() {
        return this.s;
    }

    private void setS(String[] s) {
        this.s = s;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the reads in the constructor and in readFromParcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.min);
        dest.writeString(this.max);
        dest.writeStringArray(this.s);
    }

    private void readFromParcel(Parcel in) {
        this.min = in.readString();
        this.max = in.readString();
        this.s = in.createStringArray();
    }
}
