/*
 * Holds six contact filter values (state, result, category, type, origin and user) and passes
 * between Android components as a Parcelable. The string "%%" marks a field as unset. The no-arg
 * constructor and reset fill every field with it, and isEmpty reports true only when all six still
 * hold it. The parcel constructor and readFromParcel read the fields in the same order that
 * writeToParcel writes them.
 */
package biz.pridevel.paddysystem.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ContactsFilterBean implements Parcelable {
    /**
     * Raw Creator that Android uses to rebuild instances from a parcel. createFromParcel delegates
     * to the private Parcel constructor, and newArray returns a ContactsFilterBean array of the
     * requested size.
     */
    public static final Creator CREATOR = new Creator() {
        private static ContactsFilterBean fromParcel(Parcel source) {
            return new ContactsFilterBean(source);
        }

        private static ContactsFilterBean[] newTypedArray(int size) {
            return new ContactsFilterBean[size];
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
    public String contactState;
    public String contactResult;
    public String contactCategory;
    public String contactType;
    public String contactOrigin;
    public String contactUser;

    public ContactsFilterBean() {
        this.contactState = "%%";
        this.contactResult = "%%";
        this.contactCategory = "%%";
        this.contactType = "%%";
        this.contactOrigin = "%%";
        this.contactUser = "%%";
    }

    /**
     * Stores the arguments as given. A null here makes isEmpty throw, since isEmpty calls
     * equalsIgnoreCase on each field.
     */
    public ContactsFilterBean(String state, String result, String category, String type, String origin,
                              String user) {
        this.contactState = state;
        this.contactResult = result;
        this.contactCategory = category;
        this.contactType = type;
        this.contactOrigin = origin;
        this.contactUser = user;
    }

    /**
     * Must read in the writeToParcel order; swapping two reads would silently exchange those two
     * fields.
     */
    private ContactsFilterBean(Parcel in) {
        this.contactState = in.readString();
        this.contactResult = in.readString();
        this.contactCategory = in.readString();
        this.contactType = in.readString();
        this.contactOrigin = in.readString();
        this.contactUser = in.readString();
    }

    private String getContactState() {
        return this.contactState;
    }

    private void setContactState(String contactState) {
        this.contactState = contactState;
    }

    private String getContactResult() {
        return this.contactResult;
    }

    private void setContactResult(String contactResult) {
        this.contactResult = contactResult;
    }

    private String getContactCategory() {
        return this.contactCategory;
    }

    private void setContactCategory(String contactCategory) {
        this.contactCategory = contactCategory;
    }

    private String getContactType() {
        return this.contactType;
    }

    private void setContactType(String contactType) {
        this.contactType = contactType;
    }

    private String getContactOrigin() {
        return this.contactOrigin;
    }

    private void setContactOrigin(String contactOrigin) {
        this.contactOrigin = contactOrigin;
    }

    private String getContactUser() {
        return this.contactUser;
    }

    private void setContactUser(String contactUser) {
        this.contactUser = contactUser;
    }

    private void reset() {
        this.contactState = "%%";
        this.contactResult = "%%";
        this.contactCategory = "%%";
        this.contactType = "%%";
        this.contactOrigin = "%%";
        this.contactUser = "%%";
    }

    public final boolean isEmpty() {
        // All six fields must match, so a default bean whose contactUser alone holds another value
        // gives false. The && chain stops at the first field that differs.
        return this.contactState.equalsIgnoreCase("%%") && this.contactResult.equalsIgnoreCase("%%")
                && this.contactCategory.equalsIgnoreCase("%%") && this.contactType.equalsIgnoreCase("%%")
                && this.contactOrigin.equalsIgnoreCase("%%")
                && this.contactUser.equalsIgnoreCase("%%");
    }

    /**
     * Returns 0 because only strings are written, with no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes in the order state, result, category, type, origin, user; both readers depend on this
     * order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.contactState);
        dest.writeString(this.contactResult);
        dest.writeString(this.contactCategory);
        dest.writeString(this.contactType);
        dest.writeString(this.contactOrigin);
        dest.writeString(this.contactUser);
    }

    /**
     * Overwrites this instance in place from a parcel, using the same field order as the
     * constructor.
     */
    private void readFromParcel(Parcel in) {
        this.contactState = in.readString();
        this.contactResult = in.readString();
        this.contactCategory = in.readString();
        this.contactType = in.readString();
        this.contactOrigin = in.readString();
        this.contactUser = in.readString();
    }
}
