/*
 * Holds a currency's code and money format and travels between screens as a Parcelable.
 * CurrencyTask builds these from the stored currency list and matches the customer's choice by
 * comparing getCurrency with equals.
 */
package plobalapps.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

/** A currency the shop sells in. */
public class CurrencyModel implements Parcelable {

    /** The money format, HTML-escaped, e.g. "&euro;{{amount}}". */
    private String currency_format;
    /** The currency's ISO code, e.g. "EUR". */
    private String currency;

    public CurrencyModel() {
    }

    /**
     * Format first, then code, the same order writeToParcel uses.
     */
    protected CurrencyModel(Parcel in) {
        currency_format = in.readString();
        currency = in.readString();
    }

    public String getCurrency_format() {
        return currency_format;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep in step with the parcel constructor.
        dest.writeString(currency_format);
        dest.writeString(currency);
    }

    /**
     * Used by Android to rebuild currencies from a parcel, for instance the list put in a Bundle
     * with putParcelableArrayList.
     */
    public static final Creator<CurrencyModel> CREATOR = new Creator<CurrencyModel>() {
        @Override
        public CurrencyModel createFromParcel(Parcel in) {
            return new CurrencyModel(in);
        }

        @Override
        public CurrencyModel[] newArray(int size) {
            return new CurrencyModel[size];
        }
    };

    public void setCurrency_format(String currency_format) {
        this.currency_format = currency_format;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }
}
