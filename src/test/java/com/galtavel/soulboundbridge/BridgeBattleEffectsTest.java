/*
 * Checks BridgeBattleEffects.afterBash, which takes the log text of a bash and appends one line
 * for each status effect the actor's weapon rule lands, writing that effect into the shared
 * BattleState. The bash helper installs a single "trident" weapon rule, equips that item on
 * alice's BattleData record, and then calls afterBash with a target index. In these tests, index 0
 * and index -1 reach the primary enemy (id 3, "Zombie"), index 1 reaches the extra enemy (id 7,
 * "Husk"), and index 2 reaches nobody.
 */
package com.galtavel.soulboundbridge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pixelcite.turnbattle.BattleData;
import com.pixelcite.turnbattle.BattleState;
import com.pixelcite.turnbattle.WeaponStats;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The status effects a weapon's rule lands after a bash: on whom, for how long, and what the log says. */
class BridgeBattleEffectsTest {
    private final MinecraftServer server = new MinecraftServer();
    private final class_3222 player = new class_3222(server, "alice");
    private final UUID alice = player.method_5667();
    private final BattleState state = new BattleState();

    @BeforeEach
    void startBattle() {
        state.playerUuid = alice;
        state.participantNames.put(alice, "alice");
        state.entityName = "Zombie";
        state.enemyNames.put(7, "Husk");
        // The primary enemy takes its name from entityName, while each extra enemy is named
        // through enemyNames by its id.
        state.primaryEnemyId = 3;
        state.extraEnemyIds.add(7);
    }

    private static BridgeData.WeaponEffectRule effect(String name, String target, int turns, float amount) {
        // Chance 1.0 and an empty log mean an effect built here lands whenever its target allows
        // it and prints the default bracketed line.
        return new BridgeData.WeaponEffectRule(name, target, 1.0F, turns, amount, "");
    }

    /** Gives the actor's weapon these effects, then bashes the target index. */
    private String bash(UUID actor, int target, BridgeData.WeaponEffectRule... effects) {
        // All six synced maps are replaced at once, so each call drops the previous call's rules
        // and leaves only this one trident rule.
        BridgeData.replaceSyncedData(Map.of("trident", new BridgeData.WeaponRule(null, new BridgeData.CustomWeaponTier(
                new BridgeData.TierDisplay("Storm", 0), 1, 1, 0, 0, 0.0F, 0.0F, WeaponStats.Tier.WOOD, null, List.of(effects)))), Map.of(), Map.of(), Map.of(), Map.of(), Map.of());
        // The weapon always goes on alice's record, whichever actor is passed; a party member
        // reads partyEquippedWeapon instead, as the last test shows.
        BattleData.get(server).getOrCreate(alice).equippedWeapon = new class_1799(class_7923.field_41178.method_10223(class_2960.method_12829("trident")));
        return BridgeBattleEffects.afterBash(player, actor, state, target, "hit");
    }

    @Test
    void enemyEffectsNeverShortenAndMirrorOnlyThePrimary() {
        // The primary already burns for 5 turns, so the 3-turn burn keeps 5, and a down effect of
        // 0 turns is logged as 1 turn.
        state.enemyBurnTurnsMap.put(3, 5);
        assertEquals("hit\n[Zombie burns for 5 turns!]\n[Zombie is down for 1 turns!]", bash(alice, 0, effect("burn", "enemy", 3, 0), effect("down", "enemy", 0, 0)));
        assertEquals(5, state.enemyBurnTurns);
        assertEquals("hit\n[Husk is frozen for 4 turns!]\n[Husk is down for 2 turns!]", bash(alice, 1, effect("freeze", "enemy", 4, 0), effect("down", "enemy", 2, 0)));
        // An effect on an extra enemy is stored only under its id, so the primary's scalar freeze
        // counter stays at 0.
        assertEquals(Map.of(7, 4), state.enemyFreezeTurnsMap);
        assertEquals(0, state.enemyFreezeTurns);
    }

    @Test
    void immunitiesAndPrimaryOnlyEffectsAreRejected() {
        state.burnImmune = true;
        // With burnImmune set, the burn is refused, and explode adds no line either.
        assertEquals("hit", bash(alice, 0, effect("burn", "enemy", 3, 0), effect("explode", "enemy", 3, 0)));
        // Sleep, confuse and weaken land only on the primary, so none of them adds a line on Husk.
        assertEquals("hit", bash(alice, 1, effect("sleep", "enemy", 2, 0), effect("confuse", "enemy", 2, 0), effect("weaken", "enemy", 2, 0)));
        assertEquals("hit\n[Zombie falls asleep for 2 turns!]\n[Zombie is confused for 2 turns!]\n[Zombie is weakened for 2 turns!]",
                bash(alice, -1, effect("sleep", "enemy", 2, 0), effect(" Confusion ", "enemy", 2, 0), effect("weaken", "enemy", 2, 0)));
        // This weaker, shorter weaken leaves in place the 0.25 reduction and the 2 turns set by
        // the amount-0 weaken above.
        bash(alice, 0, effect("weakness", "enemy", 1, 0.1F));
        assertTrue(state.enemyConfused);
        assertEquals(0.25F, state.enemyAttackReduce);
        assertEquals(2, state.enemyWeakenTurns);
    }

    @Test
    void userEffectsTakeDefaultAmounts() {
        assertEquals("hit\n[alice gains a 25% shield for 2 turns!]\n[alice powers up for 3 turns!]\n[alice is frozen for 1 turns!]",
                bash(alice, 0, effect("shield", "user", 2, 0), effect("Attack-Up ", "user", 3, 0.8F), effect("freeze", "user", 1, 0)));
        assertEquals(0.25F, state.shieldReduction.get(alice));
        assertEquals(1.0F, state.attackBoostMult.get(alice));
        bash(alice, 0, effect("power", "user", 1, 0), effect("sleep", "user", 2, 0), effect("confuse", "user", 2, 0));
        // An amount of 0 gives the default multiplier of 1.25, and the 3 turns already set are not
        // cut to 1.
        assertEquals(1.25F, state.attackBoostMult.get(alice));
        assertEquals(3, state.attackBoostTurns.get(alice));
        assertEquals(Map.of(alice, 2), state.playerConfusionMap);
    }

    @Test
    void customLogsFillTheirPlaceholders() {
        // In a custom log, {user} becomes the actor's name, {enemy} the bashed enemy's name and
        // {target} whoever receives the effect: Husk here, and alice for the shield.
        BridgeData.WeaponEffectRule onEnemy = new BridgeData.WeaponEffectRule("burn", "enemy", 1.0F, 2, 0, "{user} scorches {enemy}, {target} smokes");
        BridgeData.WeaponEffectRule onUser = new BridgeData.WeaponEffectRule("shield", "user", 1.0F, 2, 0, "{target} hides from {enemy}");
        assertEquals("hit\nalice scorches Husk, Husk smokes\nalice hides from Husk", bash(alice, 1, onEnemy, onUser));
    }

    @Test
    void nothingLandsInPvpOnAGoneTargetOrByChance() {
        BridgeData.WeaponEffectRule burn = effect("burn", "enemy", 2, 0);
        assertEquals("hit", bash(alice, 2, burn));
        assertEquals("hit", bash(alice, 0, new BridgeData.WeaponEffectRule("burn", "enemy", 0.0F, 2, 0, "")));
        assertEquals("Target is gone!", BridgeBattleEffects.afterBash(player, alice, state, 0, "Target is gone!"));
        // Nothing lands in PvP, and the empty map shows that no earlier call in this test stored a
        // burn either.
        state.isPvp = true;
        assertEquals("hit", bash(alice, 0, burn));
        assertTrue(state.enemyBurnTurnsMap.isEmpty());
    }

    @Test
    void partyMembersUseTheOwnersPartyWeapon() {
        state.participantNames.put(BattleState.PARTY_MEMBER_UUID_2, "Pal");
        BridgeData.WeaponEffectRule shield = effect("shield", "user", 2, 0.5F);
        assertEquals("hit", bash(BattleState.PARTY_MEMBER_UUID_2, 0, shield));
        // Copying the stack into the owner's partyEquippedWeapon gives the party member the
        // trident rule.
        BattleData.get(server).getOrCreate(alice).partyEquippedWeapon = BattleData.get(server).getOrCreate(alice).equippedWeapon;
        // An amount of 0.5 prints as a 50% shield and is recorded under the party member's UUID.
        assertEquals("hit\n[Pal gains a 50% shield for 2 turns!]", BridgeBattleEffects.afterBash(player, BattleState.PARTY_MEMBER_UUID_2, state, 0, "hit"));
        assertEquals(Map.of(BattleState.PARTY_MEMBER_UUID_2, 2), state.shieldTurnsLeft);
    }
}
