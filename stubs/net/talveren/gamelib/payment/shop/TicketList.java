// Part of the stand-in for the maker's payment library and its server (no registry serves them):
// the player's tickets.
package net.talveren.gamelib.payment.shop;

import java.util.List;

public class TicketList {

    private final List<Ticket> mTickets;

    TicketList(List<Ticket> tickets) {
        mTickets = tickets;
    }

    public List<Ticket> getTickets() {
        return mTickets;
    }
}
