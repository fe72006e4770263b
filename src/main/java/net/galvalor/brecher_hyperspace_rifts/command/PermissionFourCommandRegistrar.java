/*
 * Builds a literal branch that is usable only by sources for which method_9259(4) is true, then
 * passes it to the caller's registration function. The one-argument form uses the name debug.
 */
package net.galvalor.brecher_hyperspace_rifts.command;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.Objects;
import java.util.function.UnaryOperator;

import net.minecraft.class_2168;
import net.minecraft.class_2170;

/** Adds a permission-level-4-only branch (default literal {@code debug}) to the composing command tree. */
final class PermissionFourCommandRegistrar {

	private PermissionFourCommandRegistrar() {}

	static LiteralArgumentBuilder<class_2168> branch(
		UnaryOperator<LiteralArgumentBuilder<class_2168>> registration
	) {
		return branch("debug", registration);
	}

	static LiteralArgumentBuilder<class_2168> branch(
		String literal,
		UnaryOperator<LiteralArgumentBuilder<class_2168>> registration
	) {
		LiteralArgumentBuilder<class_2168> branch = class_2170
				.method_9247(Objects.requireNonNull(literal, "literal"))
				.requires(source -> canUse(source.method_9259(4)));
		return Objects.requireNonNull(registration, "registration").apply(branch);
	}

	/**
	 * Passes the flag through unchanged, keeping the access decision in one place.
	 */
	static boolean canUse(boolean permissionLevelFour) {
		return permissionLevelFour;
	}
}
