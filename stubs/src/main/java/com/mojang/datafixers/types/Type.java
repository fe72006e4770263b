// Stand-in for DataFixerUpper's com.mojang.datafixers.types.Type: not the real library; only what the mod and the other stand-ins call.
package com.mojang.datafixers.types;

/**
 * A data-fixer schema type. Only named as the parameter of BlockEntityType.Builder.build, to which
 * the mod passes null (no data fixing), so it has no members.
 */
public interface Type<A> {
}
