// Part of the stand-in for the maker's payment library and its server (no registry serves them):
// what a paid ticket product holds.
package net.talveren.gamelib.payment.shop;

public class Ticket {

    private final String mAmenityLabel;
    private final String mTicketStartDatetime;
    private final String mTicketEndDatetime;
    private final boolean mAllowNextPurchase;
    private final int mValidDays;

    Ticket(String amenityLabel, String ticketStartDatetime, String ticketEndDatetime, boolean allowNextPurchase, int validDays) {
        mAmenityLabel = amenityLabel;
        mTicketStartDatetime = ticketStartDatetime;
        mTicketEndDatetime = ticketEndDatetime;
        mAllowNextPurchase = allowNextPurchase;
        mValidDays = validDays;
    }

    public String getAmenityLabel() {
        return mAmenityLabel;
    }

    public String getTicketStartDatetime() {
        return mTicketStartDatetime;
    }

    public String getTicketEndDatetime() {
        return mTicketEndDatetime;
    }

    public boolean getAllowNextPurchase() {
        return mAllowNextPurchase;
    }

    public int getValidDays() {
        return mValidDays;
    }
}
