/*
 * Picks a facet from player votes without side effects, so the same inputs always give the same
 * result. resolveUnanimous requires every connected voter to agree. resolveMajority first accepts
 * any option with a strict majority. If every connected voter has voted, it falls back to a
 * plurality, then to the host's vote, then to option order.
 */
package net.galvalor.brecher_hyperspace_rifts.incursion;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_2960;

/** Pure deterministic selection seams retained by between-stage decisions. */
final class FacetVoteResolver {
    private FacetVoteResolver() {}

    /** Empty unless every connected voter has cast the same vote. */
    static Optional<class_2960> resolveUnanimous(List<UUID> connectedVoters,
                                                 Map<UUID, class_2960> votes) {
        // If connectedVoters is empty, agreed stays null and the result is empty.
        class_2960 agreed = null;
        for (UUID voterId : connectedVoters) {
            class_2960 vote = votes.get(voterId);
            if (vote == null) return Optional.empty();
            if (agreed == null) {
                agreed = vote;
            } else if (!agreed.equals(vote)) {
                return Optional.empty();
            }
        }
        return Optional.ofNullable(agreed);
    }

    static Optional<class_2960> resolveMajority(List<class_2960> orderedOptions,
                                                List<UUID> connectedVoters,
                                                Map<UUID, class_2960> votes,
                                                UUID hostId) {
        // With no options or no voters there is nothing to count, so the result is empty.
        if (orderedOptions.isEmpty() || connectedVoters.isEmpty()) return Optional.empty();

        // Seeding every option with zero in order keeps option order for the tie-breaks below and
        // marks which facets are valid.
        Map<class_2960, Integer> tally = new LinkedHashMap<>();
        for (class_2960 option : orderedOptions) tally.put(option, 0);
        int votesCast = 0;
        for (UUID voterId : connectedVoters) {
            class_2960 vote = votes.get(voterId);
            // Votes for facets not on offer are skipped and do not count toward votesCast.
            if (vote == null || !tally.containsKey(vote)) continue;
            tally.put(vote, tally.get(vote) + 1);
            votesCast++;
        }
        if (votesCast == 0) return Optional.empty();

        // Example: 4 voters need 3 votes and 5 voters need 3; absent voters still raise the
        // threshold.
        int strictMajority = connectedVoters.size() / 2 + 1;
        for (class_2960 option : orderedOptions) {
            if (tally.get(option) >= strictMajority) return Optional.of(option);
        }
        // Until every connected voter has cast a valid vote, only a strict majority can decide.
        if (votesCast < connectedVoters.size()) return Optional.empty();

        int maxCount = tally.values().stream().mapToInt(Integer::intValue).max().orElse(0);
        int tiedAtTop = 0;
        class_2960 soleWinner = null;
        for (class_2960 option : orderedOptions) {
            if (tally.get(option) != maxCount) continue;
            tiedAtTop++;
            soleWinner = option;
        }
        // Example: options A, B, C with votes A, A, B, B. There is no majority of 3, and A and B
        // tie at 2. If the host voted B, the result is B; without a host vote the result is A, the
        // first in order.
        if (tiedAtTop == 1) return Optional.of(soleWinner);

        // Ties are broken by the host's vote, then by option order.
        if (hostId != null && connectedVoters.contains(hostId)) {
            class_2960 hostVote = votes.get(hostId);
            if (hostVote != null
                    && tally.getOrDefault(hostVote, 0) == maxCount) {
                return Optional.of(hostVote);
            }
        }
        for (class_2960 option : orderedOptions) {
            if (tally.get(option) == maxCount) return Optional.of(option);
        }
        return Optional.empty();
    }
}
