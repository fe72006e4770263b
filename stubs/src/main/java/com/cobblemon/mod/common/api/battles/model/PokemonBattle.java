// Stand-in for Cobblemon's com.cobblemon.mod.common.api.battles.model.PokemonBattle: not the real mod; only what the mod calls.
// The mod's PokemonBattleMixin injects at RETURN of turn(I)V and shadows getBattleId().
package com.cobblemon.mod.common.api.battles.model;

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleFledEvent;
import com.cobblemon.mod.common.battles.ActiveBattlePokemon;
import com.cobblemon.mod.common.battles.BattleFormat;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.battles.BattleSide;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.cobblemon.mod.common.battles.actor.PokemonBattleActor;
import com.cobblemon.mod.common.battles.dispatch.DispatchResult;
import com.cobblemon.mod.common.battles.dispatch.DispatchResultKt;
import com.cobblemon.mod.common.battles.interpreter.ContextManager;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.battles.runner.ShowdownService;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.UUID;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * A battle: two sides of actors, their active Pokémon, turn counter, contexts, a queue of dispatched
 * actions run on battle ticks, and the chat it broadcast. Showdown itself is not run: what is written
 * to it goes to {@link ShowdownService}; its answers come in through ShowdownInterpreter.
 */
public class PokemonBattle {
    private final UUID battleId = UUID.randomUUID();
    private final BattleFormat format;
    private final BattleSide side1;
    private final BattleSide side2;
    private final ContextManager contextManager = new ContextManager();
    private final Deque<Function0<DispatchResult>> dispatches = new ArrayDeque<>();
    private final List<class_2561> chatLog = new ArrayList<>();
    private final List<Pair<UUID, Object>> sentPackets = new ArrayList<>();
    private DispatchResult dispatchResult;
    private int dispatchWait;
    private int turn;
    private boolean ended;

    public PokemonBattle(BattleFormat format, BattleSide side1, BattleSide side2) {
        this.format = format;
        this.side1 = side1;
        this.side2 = side2;
        int n = 1;
        // Showdown numbers actors p1, p2... alternating sides as Cobblemon does for 1v1 and 2v2.
        int max = Math.max(side1.getActors().length, side2.getActors().length);
        for (int i = 0; i < max; i++) {
            if (i < side1.getActors().length) setUpActor(side1.getActors()[i], "p" + (n++));
            if (i < side2.getActors().length) setUpActor(side2.getActors()[i], "p" + (n++));
        }
    }

    private void setUpActor(BattleActor actor, String showdownId) {
        actor.battle = this;
        actor.setShowdownId(showdownId);
        List<BattlePokemon> able = actor.getPokemonList().stream()
                .filter(p -> !p.getEffectedPokemon().isFainted()).toList();
        for (int slot = 0; slot < format.getActiveSlots(); slot++) {
            actor.getActivePokemon().add(new ActiveBattlePokemon(actor, slot, slot < able.size() ? able.get(slot) : null));
        }
    }

    public UUID getBattleId() { return battleId; }
    public BattleSide getSide1() { return side1; }
    public BattleSide getSide2() { return side2; }
    public ContextManager getContextManager() { return contextManager; }
    public int getTurn() { return turn; }
    public boolean getEnded() { return ended; }

    /** Every actor of both sides. */
    public List<BattleActor> getActors() {
        List<BattleActor> out = new ArrayList<>(List.of(side1.getActors()));
        out.addAll(List.of(side2.getActors()));
        return out;
    }

    /** The actor with this uuid (a player's uuid for a player actor), or null. */
    public BattleActor getActor(UUID uuid) {
        for (BattleActor a : getActors()) if (a.getUuid().equals(uuid)) return a;
        return null;
    }

    /** The online players of the battle's player actors. */
    public List<class_3222> getPlayers() {
        List<class_3222> out = new ArrayList<>();
        for (BattleActor a : getActors()) {
            if (a instanceof PlayerBattleActor pa && pa.getEntity() != null) out.add(pa.getEntity());
        }
        return out;
    }

    /** "p2a" -> (actor p2, its first active slot); null when nothing matches. */
    public Pair<BattleActor, ActiveBattlePokemon> getActorAndActiveSlotFromPNX(String pnx) {
        if (pnx == null || pnx.length() < 2) return null;
        String actorId = pnx.length() > 2 && Character.isLetter(pnx.charAt(pnx.length() - 1))
                ? pnx.substring(0, pnx.length() - 1) : pnx;
        int slot = pnx.length() > actorId.length() ? pnx.charAt(pnx.length() - 1) - 'a' : 0;
        for (BattleActor a : getActors()) {
            if (a.getShowdownId().equals(actorId)) {
                ActiveBattlePokemon active = slot >= 0 && slot < a.getActivePokemon().size() ? a.getActivePokemon().get(slot) : null;
                return new Pair<>(a, active);
            }
        }
        return null;
    }

    /** A new turn begins: the turn counter moves on and last turn's forced actions are cleared. */
    public void turn(int newTurnNumber) {
        this.turn = newTurnNumber;
        for (BattleActor a : getActors()) a.getForcedActions().clear();
    }

    /** Writes actions to Showdown (kept by the stand-in ShowdownService). */
    public void writeShowdownAction(String... messages) {
        ShowdownService.Companion.getService().send(battleId, messages);
    }

    /** Sends a chat line to every player in the battle and keeps it in the battle's chat log. */
    public void broadcastChatMessage(class_2561 component) {
        chatLog.add(component);
        for (class_3222 p : getPlayers()) p.method_7353(component, false);
    }

    public List<class_2561> getChatLog() { return chatLog; }

    /**
     * Sends {@code allyPacket} to the players on {@code source}'s side and {@code opponentPacket} to the
     * others (kept in {@link #getSentPackets()} as player uuid -> packet).
     */
    public void sendSidedUpdate(BattleActor source, Object allyPacket, Object opponentPacket, boolean abortUnsynced) {
        boolean sourceOnSide1 = List.of(side1.getActors()).contains(source);
        for (BattleActor a : getActors()) {
            boolean ally = List.of(side1.getActors()).contains(a) == sourceOnSide1;
            for (UUID player : a.getPlayerUUIDs()) sentPackets.add(new Pair<>(player, ally ? allyPacket : opponentPacket));
        }
    }

    public List<Pair<UUID, Object>> getSentPackets() { return sentPackets; }

    /** Queues an action; its result says how long the next one waits. */
    public void dispatch(Function0<DispatchResult> dispatcher) { dispatches.add(dispatcher); }

    /** Queues an action after which the next one runs at once. */
    public void dispatchGo(Function0<Unit> dispatcher) {
        dispatch(() -> { dispatcher.invoke(); return DispatchResultKt.getGO(); });
    }

    /** Queues an action after which the next one waits {@code delaySeconds}. */
    public void dispatchWaiting(float delaySeconds, Function0<Unit> dispatcher) {
        dispatch(() -> { dispatcher.invoke(); return DispatchResultKt.waitSeconds(delaySeconds); });
    }

    /** Dispatches not yet run. */
    public Deque<Function0<DispatchResult>> getDispatches() { return dispatches; }

    /** The result of the last dispatch run, or null before any. */
    public DispatchResult getDispatchResult() { return dispatchResult; }

    /** Runs queued dispatches until one asks to wait (or none are left). */
    public void runReadyDispatches() {
        while (dispatchWait <= 0 && !dispatches.isEmpty()) {
            DispatchResult r = dispatches.poll().invoke();
            dispatchResult = r;
            dispatchWait = r == null ? 0 : r.waitTicks();
        }
    }

    /** One server tick: waits run down, dispatches run, and a player too far from a wild foe flees. */
    public void tick() {
        if (dispatchWait > 0) dispatchWait--;
        runReadyDispatches();
        if (!ended) checkFlee();
    }

    private void checkFlee() {
        for (BattleActor a : getActors()) {
            if (!(a instanceof PokemonBattleActor wild) || wild.getFleeDistance() <= 0) continue;
            PokemonEntity e = wild.getEntity();
            if (e == null) continue;
            for (BattleActor other : getActors()) {
                if (!(other instanceof PlayerBattleActor pa) || pa.getEntity() == null) continue;
                class_3222 player = pa.getEntity();
                double max = wild.getFleeDistance();
                if (player.method_37908() != e.method_37908() || player.method_5858(e) > max * max) {
                    end();
                    CobblemonEvents.BATTLE_FLED.post(new BattleFledEvent(this, pa));
                    return;
                }
            }
        }
    }

    /** Called by the registry when the battle starts: marks its wild Pokémon busy and tells Showdown. */
    public void start() {
        for (BattleActor a : getActors()) {
            for (BattlePokemon p : a.getPokemonList()) {
                if (p.getEntity() != null) {
                    p.getEntity().getBusyLocks().add(this);
                    p.getEntity().setBattleId(battleId);
                }
            }
        }
        List<String> lines = new ArrayList<>();
        lines.add(">start {\"formatid\":\"" + format.getShowdownId() + "\"}");
        for (BattleActor a : getActors()) lines.add(">player " + a.getShowdownId() + " {\"name\":\"" + a.getUuid() + "\"}");
        writeShowdownAction(lines.toArray(new String[0]));
    }

    /** Ends the battle: it leaves the registry and its Pokémon entities are released. */
    public void end() {
        if (ended) return;
        ended = true;
        for (BattleActor a : getActors()) {
            for (BattlePokemon p : a.getPokemonList()) {
                PokemonEntity e = p.getEntity();
                if (e != null) {
                    e.getBusyLocks().remove(this);
                    if (battleId.equals(e.getBattleId())) e.setBattleId(null);
                    p.getPostBattleEntityOperation().invoke(e);
                }
            }
        }
        BattleRegistry.closeBattle(this);
    }

    /** Stops the battle at once (no winner): ends it and tells Showdown to stop. */
    public void stop() {
        if (ended) return;
        end();
        writeShowdownAction(">forcetie");
    }
}
