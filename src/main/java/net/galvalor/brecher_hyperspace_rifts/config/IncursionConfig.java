package net.galvalor.brecher_hyperspace_rifts.config;

/** Incursion configuration. */
public final class IncursionConfig {

	private IncursionConfig() {}

	// Internal tuning constants for multi-stage raids.

	/** Default settle countdown after a stage clear, in ticks. */
	static final long DEFAULT_BETWEEN_STAGE_SETTLE_TICKS = 60L;

	/** Default between-stage countdown duration, in ticks. */
	static final long DEFAULT_BETWEEN_STAGE_COUNTDOWN_TICKS = 200L;

	/** Default completion-lobby auto-close delay, in ticks. */
	static final long DEFAULT_COMPLETION_LOBBY_TICKS = 6000L;

	/** Returns the settle countdown in ticks. */
	public static long betweenStageSettleTicks() {
		// Always 60 ticks, which is 3 seconds. Nothing in this class reads config for it.
		return DEFAULT_BETWEEN_STAGE_SETTLE_TICKS;
	}

	/** Returns the between-stage countdown duration in ticks. */
	public static long betweenStageCountdownTicks() {
		// Always 200 ticks, which is 10 seconds.
		return DEFAULT_BETWEEN_STAGE_COUNTDOWN_TICKS;
	}

	/** Returns the default completion-lobby auto-close delay in ticks. */
	public static long completionLobbyTicks() {
		// Always 6000 ticks, which is 5 minutes.
		return DEFAULT_COMPLETION_LOBBY_TICKS;
	}
	/** How a stage facet draft's votes are counted before the draft resolves. */
	public enum FacetVoteMode {
		/** Resolve once more than half of the contributors have chosen. */
		MAJORITY,
		/** Resolve only once every contributor has chosen. */
		UNANIMOUS
	}

	/** Default vote mode. */
	static final FacetVoteMode DEFAULT_FACET_VOTE_MODE = FacetVoteMode.MAJORITY;

	/** Default draft window, in ticks (45 s). */
	static final long DEFAULT_FACET_DRAFT_WINDOW_TICKS = 900L;

	/** Default inter-stage healing cap, as a fraction of max HP. */
	static final float DEFAULT_FACET_HEAL_CAP_FRACTION = 0.4f;

	/** Returns the facet vote mode. */
	public static FacetVoteMode facetVoteMode() {
		// Always MAJORITY. UNANIMOUS is never returned here.
		return DEFAULT_FACET_VOTE_MODE;
	}

	/** Returns the facet-draft window, in ticks. */
	public static long facetDraftWindowTicks() {
		return DEFAULT_FACET_DRAFT_WINDOW_TICKS;
	}

	/** Returns the inter-stage healing-cap fraction. */
	public static float facetHealCapFraction() {
		// For example, a Pokémon with 100 max HP can be healed by at most 40 HP between stages.
		return DEFAULT_FACET_HEAL_CAP_FRACTION;
	}
}
