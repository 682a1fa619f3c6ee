// Part of the stand-in for the city picker library (called as f.e.a.b.a), which is not served.
package f.e.a.b;

public interface OnAddressPickedListener {
    /**
     * The picked province and city; district is null, as the picker's data has none.
     */
    void onAddressPicked(AddressItem province, AddressItem city, AddressItem district);
}
