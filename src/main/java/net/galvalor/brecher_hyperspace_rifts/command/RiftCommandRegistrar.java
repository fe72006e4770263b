/*
 * Wraps a new literal builder named rift in the caller's registration function and returns
 * whatever builder that function returns.
 */
package net.galvalor.brecher_hyperspace_rifts.command;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.Objects;
import java.util.function.UnaryOperator;

import net.minecraft.class_2168;
import net.minecraft.class_2170;

/** Adds the {@code rift} branch to the composing command tree. */
final class RiftCommandRegistrar {

	private RiftCommandRegistrar() {}

	static LiteralArgumentBuilder<class_2168> branch(
			UnaryOperator<LiteralArgumentBuilder<class_2168>> registration
	) {
		// The registration null check comes first, so a null function throws before any literal is
		// built.
		return Objects.requireNonNull(registration, "registration").apply(class_2170.method_9247("rift"));
	}
}
