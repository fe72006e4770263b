// Showdown condition for the raid boss (volatile id 'bhrraidboss', added to side 2's first mon).
// The server loads this file, strips the line comments, joins the lines and sends it inside
// one >eval as an object literal ("var cond=<this file>;"), so every statement ends with ';'.
// The raid's shared health pool is authoritative: every hit on the boss is reported with a
// split line '|split|p2', '|-bhr_raiddamage|<boss>|<amount>' (twice: private then public), and
// the boss's own HP in the sim is left untouched, so it only faints when the server ends the raid.
// Heals are reported the same way with '-bhr_raidheal'.
({
  name: 'bhr_raidboss',
  noCopy: true,
  onDamage: function (damage, target, source, effect) {
    if (typeof damage === 'number' && damage > 0) {
      var amount = String(Math.floor(damage));
      this.addSplit(target.side.id, ['-bhr_raiddamage', target, amount], ['-bhr_raiddamage', target, amount]);
    }
    return 0;
  },
  onTryHeal: function (heal, target, source, effect) {
    if (typeof heal === 'number' && heal > 0) {
      var amount = String(Math.floor(heal));
      this.addSplit(target.side.id, ['-bhr_raidheal', target, amount], ['-bhr_raidheal', target, amount]);
    }
    return heal;
  }
})
