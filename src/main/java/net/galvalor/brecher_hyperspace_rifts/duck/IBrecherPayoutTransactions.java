package net.galvalor.brecher_hyperspace_rifts.duck;

import net.galvalor.brecher_hyperspace_rifts.persistence.PlayerPayoutTransactions;

/**
 * Duck for per-player payout transaction persistence.
 */
public interface IBrecherPayoutTransactions {
	/**
	 * Accessor for this player's payout transaction persistence state, per the interface's
	 * purpose.
	 */
	PlayerPayoutTransactions bhr_payoutTransactions();
}
