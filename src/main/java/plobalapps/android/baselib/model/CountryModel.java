/*
 * Holds a country or province for shipping and tax. It is not Parcelable or Serializable. Most
 * fields can only be set; only name and provinces can be read here. A country's provinces are
 * CountryModels as well.
 */
package plobalapps.android.baselib.model;

import java.util.ArrayList;

/** A country the shop ships to, or one of its provinces. */
public class CountryModel {

    private long id;
    private String name;
    private String code;
    /**
     * Defaults to 0 until set.
     */
    private double tax;
    private String tax_name;
    private String tax_type;
    private long country_id;
    /**
     * Null until setProvinces is called, so readers must handle a missing list.
     */
    private ArrayList<CountryModel> provinces;

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setTax(double tax) {
        this.tax = tax;
    }

    public void setTax_name(String tax_name) {
        this.tax_name = tax_name;
    }

    public void setTax_type(String tax_type) {
        this.tax_type = tax_type;
    }

    public void setCountry_id(long country_id) {
        this.country_id = country_id;
    }

    public ArrayList<CountryModel> getProvinces() {
        return provinces;
    }

    public void setProvinces(ArrayList<CountryModel> provinces) {
        this.provinces = provinces;
    }
}
