/*
 * Parcelable wrapper for a single item id string, so the id can be passed between Android
 * components.
 */
package biz.pridevel.paddysystem.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ItemInfoBean implements Parcelable {
    /**
     * Creator that rebuilds an ItemInfoBean from a parcel and allocates typed arrays for Android.
     */
    public static final Creator CREATOR = new Creator() {
        private static ItemInfoBean fromParcel(Parcel source) {
            return new ItemInfoBean(source);
        }

        private static ItemInfoBean[] newTypedArray(int size) {
            return new ItemInfoBean[size];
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
    public String itemId;

    public ItemInfoBean(String itemId_) {
        this.itemId = itemId_;
    }

    /**
     * Reads the single string that writeToParcel wrote; the id is null if a null was written.
     */
    public ItemInfoBean(Parcel in) {
        this.itemId = in.readString();
    }

    private String getItemId() {
        return this.itemId;
    }

    private void setItemId(String itemId_) {
        this.itemId = itemId_;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.itemId);
    }

    /**
     * Replaces itemId in place from a parcel.
     */
    private void readFromParcel(Parcel in) {
        this.itemId = in.readString();
    }
}
