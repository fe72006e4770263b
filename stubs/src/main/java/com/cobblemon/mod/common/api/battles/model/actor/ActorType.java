// Stand-in for Cobblemon's com.cobblemon.mod.common.api.battles.model.actor.ActorType: not the real mod; only what the mod calls.
package com.cobblemon.mod.common.api.battles.model.actor;

public enum ActorType {
    PLAYER, WILD, NPC
}
