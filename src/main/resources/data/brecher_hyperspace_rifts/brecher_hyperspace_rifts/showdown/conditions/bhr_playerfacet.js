// Showdown condition for the players' facets (volatile id 'bhrplayerfacet', on side 1's mons).
// The server loads this file, strips the line comments, joins the lines and sends it inside
// one >eval as an object literal ("var cond=<this file>;"), so every statement ends with ';'.
// Its numbers come from battle.bhrFacetConfig, which the server sets before adding the volatile
// and then also stores on each volatile as .config:
//   {statBoosts:{atk:1,...}, unconditionalDamage, superEffectiveDamage, criticalRatioBonus,
//    hostileStatusBlocks}
// Wards used are counted on the side as bhrFacetWardConsumed (read by the server's probe).
({
  name: 'bhr_playerfacet',
  noCopy: true,
  onStart: function (pokemon) {
    var cfg = this.bhrFacetConfig || {};
    var boosts = {};
    var any = false;
    for (var stat in (cfg.statBoosts || {})) {
      if (cfg.statBoosts[stat]) {
        boosts[stat] = cfg.statBoosts[stat];
        any = true;
      }
    }
    if (any && pokemon.isActive) this.boost(boosts, pokemon, pokemon);
  },
  onModifyDamage: function (damage, source, target, move) {
    var v = source.volatiles['bhrplayerfacet'];
    var cfg = (v && v.config) || this.bhrFacetConfig || {};
    var mult = cfg.unconditionalDamage || 1;
    var hit = target && move ? target.getMoveHitData(move) : null;
    if (hit && hit.typeMod > 0) mult *= (cfg.superEffectiveDamage || 1);
    // The server caps the combined multiplier at 1.5 (FacetSession.MAX_PLAYER_DAMAGE_MULTIPLIER).
    mult = Math.min(1.5, mult);
    if (mult !== 1) return this.chainModify(mult);
  },
  onModifyCritRatio: function (critRatio, source, target, move) {
    var v = source.volatiles['bhrplayerfacet'];
    var cfg = (v && v.config) || this.bhrFacetConfig || {};
    return critRatio + (cfg.criticalRatioBonus || 0);
  },
  onSetStatus: function (status, target, source, effect) {
    if (!source || source.side === target.side) return;
    var v = target.volatiles['bhrplayerfacet'];
    var cfg = (v && v.config) || this.bhrFacetConfig || {};
    var used = target.side.bhrFacetWardConsumed || 0;
    if (used < (cfg.hostileStatusBlocks || 0)) {
      target.side.bhrFacetWardConsumed = used + 1;
      return false;
    }
  }
})
