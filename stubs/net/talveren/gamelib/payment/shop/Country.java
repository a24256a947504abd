// Part of the stand-in for the maker's payment library and its server (no registry serves them):
// the player's country.
package net.talveren.gamelib.payment.shop;

public class Country {

    private final String mCountryCode;

    Country(String countryCode) {
        mCountryCode = countryCode;
    }

    public String getCountryCode() {
        return mCountryCode;
    }
}
