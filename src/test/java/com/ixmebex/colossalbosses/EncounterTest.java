/*
 * Runs the server side of the encounter. It covers stage durations in each health phase, who
 * slams, swipes and waves hit or spare, boss bar range, focus choice, rune-only damage, and the
 * kill reward. It also covers how health, slam count and the damage ledger survive a reload, and
 * how keystones save, load and keep unreadable data. The host and op fields are set by start(),
 * which summon() and the keystone tests call first. lasts() pins each stage to an exact tick
 * count, and until() advances to a stage within 1000 ticks.
 */
package com.ixmebex.colossalbosses;

import static com.ixmebex.colossalbosses.EncounterRules.Stage.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import standin.Host;

class EncounterTest {
    private static final AABB WORLD = new AABB(-300, -64, -300, 300, 320, 300);
    private Host host;
    private ServerPlayer op;

    /** A fresh world with an op in Survival at spawn, looking toward +z. */
    private void start() {
        host = Host.get();
        host.startServer();
        op = host.join("Op", 0.5, 64, 0.5, 0.0F);
        op.permissionLevel = 2;
    }

    /** The op summons a colossus, which stands in REST at (0.5, 64, -27.5) with the op in its arena. */
    private StoneColossus summon() {
        start();
        host.command(op, "/colossalbosses summon");
        return host.overworld.getEntitiesOfClass(StoneColossus.class, WORLD).get(0);
    }

    /** The boss is in the stage, stays there for the ticks, and leaves it on the last one. */
    private void lasts(StoneColossus boss, EncounterRules.Stage stage, int ticks) {
        // The stage must already be current, still hold after ticks − 1 more ticks, and change on
        // the next one. Example: lasts(REST, 45) means REST lasts exactly 45 ticks.
        assertEquals(stage, boss.stage());
        host.tick(ticks - 1);
        assertEquals(stage, boss.stage());
        host.tick();
        assertTrue(boss.stage() != stage, stage + " outlasted " + ticks);
    }

    private void until(StoneColossus boss, EncounterRules.Stage stage) {
        // Capped at 1000 ticks; the assert fails the test if the stage never comes.
        for (int i = 0; i < 1000 && boss.stage() != stage; i++) host.tick();
        assertEquals(stage, boss.stage());
    }

    /**
     * Restores every player to 20 health so the next hit's damage can be read from the remaining
     * health.
     */
    private void heal() { host.overworld.players().forEach(p -> p.setHealth(20)); }

    private static Entity part(StoneColossus boss, int index) { return boss.getParts()[index]; }

    @Test
    void summonedColossusSlamsTheOpAndCyclesBackToRestWithTheOtherHand() {
        StoneColossus boss = summon();
        assertEquals(new Vec3(0.5, 64, -27.5), boss.position());
        int hand = boss.activeHand();
        // Phase 1 runs REST 45, WINDUP 130, SLAM 12, EXPOSED 100 and RECOVER 30 ticks.
        lasts(boss, REST, 45);
        // The strike spot is where the op stood when REST ended.
        assertEquals(new Vec3(0.5, 64, 0.5), boss.strikePosition());
        assertFalse(op.bossEvents.isEmpty());
        lasts(boss, WINDUP, 130);
        lasts(boss, SLAM, 12);
        // The slam takes the op from 20 to 6 health.
        assertEquals(6.0F, op.getHealth());
        lasts(boss, EXPOSED, 100);
        lasts(boss, RECOVER, 30);
        assertEquals(REST, boss.stage());
        // Each cycle switches to the other hand.
        assertEquals(1 - hand, boss.activeHand());
    }

    @Test
    void slamHitsWithin22BlocksAndPushesAwayAndTheBarReaches100Blocks() {
        StoneColossus boss = summon();
        // Edge stands √(16² + 16²) ≈ 22.6 blocks from the strike at (0.5, 0.5), just outside the
        // 22-block reach.
        ServerPlayer edge = host.join("Edge", 16.5, 64, 16.5, 0.0F);
        // Near is 97.5 blocks from the boss at z −27.5 and Far is 102.5, on either side of the
        // 100-block bar range.
        ServerPlayer near = host.join("Near", 0.5, 64, 70, 0.0F), far = host.join("Far", 0.5, 64, 75, 0.0F);
        ServerPlayer spectator = host.join("Spectator", 0.5, 64, 1.5, 0.0F);
        // Spectators get no bar even standing next to the op.
        spectator.setGameMode(GameType.SPECTATOR);
        until(boss, WINDUP);
        assertFalse(near.bossEvents.isEmpty());
        assertTrue(far.bossEvents.isEmpty());
        assertTrue(spectator.bossEvents.isEmpty());
        // The op moves after the strike spot is chosen. The op is still within reach and is pushed
        // away from the spot, toward +x.
        op.moveTo(6.5, 64, 0.5, 0.0F, 0.0F);
        until(boss, EXPOSED);
        assertEquals(6.0F, op.getHealth());
        assertTrue(op.getDeltaMovement().x > 1.0, "pushed away from the strike toward +x");
        assertEquals(20.0F, edge.getHealth());
    }

    @Test
    void phaseTwoSwipeSparesOnlyPlayersCrouchingOnTheGroundAndHitsOthersOnce() {
        // With 600 max health, above 400 is phase 1, 201 to 400 is phase 2, and 200 or less is
        // phase 3.
        assertEquals(1, EncounterRules.phase(401, 600));
        assertEquals(2, EncounterRules.phase(400, 600));
        assertEquals(2, EncounterRules.phase(201, 600));
        assertEquals(3, EncounterRules.phase(200, 600));
        StoneColossus boss = summon();
        ServerPlayer crouching = host.join("Crouching", 10.5, 64, 5.5, 0.0F);
        // Both crouch, but Airborne is 2 blocks up, so only Crouching is crouching on the ground.
        ServerPlayer airborne = host.join("Airborne", -9.5, 66, 5.5, 0.0F);
        crouching.setShiftKeyDown(true);
        airborne.setShiftKeyDown(true);
        boss.setHealth(400);
        lasts(boss, REST, 45);
        // Phase 2 shortens WINDUP to 120 and EXPOSED to 80.
        lasts(boss, WINDUP, 120);
        lasts(boss, SLAM, 12);
        lasts(boss, EXPOSED, 80);
        lasts(boss, RECOVER, 30);
        assertEquals(REST, boss.stage());
        // Players are healed after each slam so the final health shows only the swipe's damage.
        heal();
        until(boss, RECOVER);
        lasts(boss, RECOVER, 30);
        heal();
        int hand = boss.activeHand();
        // The second slam in phase 2 leads to the swipe chain: SWIPE_WINDUP 20, SWIPE_SLAM 10,
        // SWIPE_HOLD 40, SWIPE 20, BACK_EXPOSED 40, SWIPE_RECOVER 20.
        lasts(boss, SWIPE_WINDUP, 20);
        lasts(boss, SWIPE_SLAM, 10);
        lasts(boss, SWIPE_HOLD, 40);
        lasts(boss, SWIPE, 20);
        host.attack(op, part(boss, 2 + hand));
        host.attack(op, part(boss, 4));
        // Two hits, on the active rune and on part 4, lower health by only 1 in total.
        assertEquals(399.0F, boss.getHealth());
        lasts(boss, BACK_EXPOSED, 40);
        lasts(boss, SWIPE_RECOVER, 20);
        assertEquals(REST, boss.stage());
        // The swipe hits the op and Airborne once each, from 20 to 8, and spares Crouching.
        assertEquals(8.0F, op.getHealth());
        assertEquals(8.0F, airborne.getHealth());
        assertEquals(20.0F, crouching.getHealth());
    }

    @Test
    void phaseThreeSlamLeadsToAWaveThatHitsGroundedPlayersOnce() {
        StoneColossus boss = summon();
        // Jumping stands one block above the ground, so the wave does not count it as grounded.
        ServerPlayer jumping = host.join("Jumping", 0.5, 65, 10.5, 0.0F);
        boss.setHealth(200);
        lasts(boss, REST, 45);
        // Phase 3 shortens WINDUP to 110 and EXPOSED to 60, and adds a 70-tick WAVE after RECOVER.
        lasts(boss, WINDUP, 110);
        lasts(boss, SLAM, 12);
        lasts(boss, EXPOSED, 60);
        lasts(boss, RECOVER, 30);
        heal();
        lasts(boss, WAVE, 70);
        assertEquals(REST, boss.stage());
        // After the heal, the wave alone takes the op from 20 to 6 while Jumping keeps 20.
        assertEquals(6.0F, op.getHealth());
        assertEquals(20.0F, jumping.getHealth());
    }

    @Test
    void focusIsTheTopContributorTiesGoToTheNearestAndAnEmptyArenaRests() {
        StoneColossus boss = summon();
        ServerPlayer other = host.join("Other", 0.5, 64, 12.5, 0.0F);
        host.tick();
        // No one has dealt damage yet, so the tie goes to the nearer player. The op is 28 blocks
        // from the boss and Other is 40.
        assertEquals(Optional.of(op.getUUID()), boss.focusPlayerId());
        until(boss, EXPOSED);
        host.attack(other, part(boss, 2 + boss.activeHand()));
        host.tick();
        // One rune hit makes Other the top contributor and takes the focus.
        assertEquals(Optional.of(other.getUUID()), boss.focusPlayerId());

        // A Creative player in the arena does not keep the encounter going. With the others 30
        // blocks out, the boss falls back to REST.
        host.join("Builder", 0.5, 64, 0.5, 0.0F).setGameMode(GameType.CREATIVE);
        op.moveTo(0.5, 64, 30.5, 0.0F, 0.0F);
        other.moveTo(30.5, 64, 0.5, 0.0F, 0.0F);
        host.tick(300);
        assertEquals(REST, boss.stage());
        op.moveTo(0.5, 64, 0.5, 0.0F, 0.0F);
        // Once the op returns, REST again lasts its full 45 ticks.
        lasts(boss, REST, 45);
    }

    @Test
    void aPlayerInTheArenaHurtsTheExposedRune() {
        StoneColossus boss = summon();
        until(boss, EXPOSED);
        host.attack(op, part(boss, 2 + boss.activeHand()));
        assertEquals(599.0F, boss.getHealth());
        // Each counted hit removes 1 health and adds 1 to that player's ledger entry.
        assertEquals(1.0, boss.damageDealtBy(op.getUUID()));
    }

    @Test
    void handsOtherRunesWrongStagesAndPlayersOutsideTheArenaDoNoDamage() {
        StoneColossus boss = summon();
        ServerPlayer outside = host.join("Outside", 0.5, 64, 25.5, 0.0F);
        // This hit lands before EXPOSED and is ignored.
        host.attack(op, part(boss, 2 + boss.activeHand()));
        until(boss, EXPOSED);
        int hand = boss.activeHand();
        // Parts 0 and 1, the inactive hand's rune and part 4 all ignore hits during EXPOSED.
        for (int i : new int[]{0, 1, 2 + (1 - hand), 4}) host.attack(op, part(boss, i));
        host.attack(outside, part(boss, 2 + hand));
        assertEquals(600.0F, boss.getHealth());
        assertEquals(0.0, boss.damageDealtBy(outside.getUUID()));
    }

    @Test
    void onlyGenericKillHurtsTheBodyAndAPlayersKillingBlowRecordsLostHealthAndDropsAStar() {
        StoneColossus boss = summon();
        // A player's hit on the body does nothing; only genericKill, as below, hurts it.
        host.attack(op, boss);
        assertEquals(600.0F, boss.getHealth());
        boss.hurt(boss.damageSources().genericKill(), 5);
        assertEquals(595.0F, boss.getHealth());
        until(boss, EXPOSED);
        boss.setHealth(10);
        part(boss, 2 + boss.activeHand()).hurt(op.damageSources().playerAttack(op), 25);
        assertFalse(boss.isAlive());
        // The ledger records the 10 health the boss had left, not the 25 the blow dealt.
        assertEquals(10.0, boss.damageDealtBy(op.getUUID()));
        List<ItemEntity> drops = host.overworld.getEntitiesOfClass(ItemEntity.class, WORLD);
        assertEquals(1, drops.size());
        assertEquals(Items.NETHER_STAR, drops.get(0).getItem().getItem());
        assertEquals(boss.position(), drops.get(0).position());
    }

    @Test
    void aReloadedColossusKeepsSlamsAndLedgerAndRestarts() {
        StoneColossus boss = summon();
        ServerPlayer ally = host.join("Ally", 0.5, 64, 5.5, 0.0F);
        until(boss, EXPOSED);
        host.attack(op, part(boss, 2 + boss.activeHand()));
        // Two op hits and one ally hit leave 597 health, and the ledger shows 2 and 1.
        host.attack(op, part(boss, 2 + boss.activeHand()));
        host.attack(ally, part(boss, 2 + boss.activeHand()));
        until(boss, WINDUP);
        StoneColossus loaded = host.reload(boss);
        assertTrue(boss.isRemoved());
        assertEquals(597.0F, loaded.getHealth());
        assertEquals(2.0, loaded.damageDealtBy(op.getUUID()));
        assertEquals(1.0, loaded.damageDealtBy(ally.getUUID()));
        // The slam finished before the reload is counted in CompletedSlams, and the reloaded boss
        // starts over in REST.
        assertEquals(1, loaded.saveWithoutId(new CompoundTag()).getInt("CompletedSlams"));
        lasts(loaded, REST, 45);
    }

    private StoneColossus reloaded(CompoundTag tag) {
        StoneColossus boss = ColossalBosses.STONE_COLOSSUS.get().create(host.overworld);
        boss.load(tag);
        host.overworld.addFreshEntity(boss);
        // The tag-built boss is added and then reloaded, so it goes through a save and load before
        // the test reads it.
        return host.reload(boss);
    }

    private static CompoundTag entry(UUID player, double damage) {
        CompoundTag entry = new CompoundTag();
        entry.putUUID("Player", player);
        entry.putDouble("Damage", damage);
        return entry;
    }

    @Test
    void savedLedgerSumsRepeatsAndKeepsUnreadableRecords() {
        start();
        UUID a = UUID.randomUUID(), b = UUID.randomUUID();
        CompoundTag noPlayer = new CompoundTag(), zero = entry(b, 0);
        noPlayer.putDouble("Damage", 3);
        ListTag ledger = new ListTag();
        // Two entries for a (4 + 3 = 7), one for b, one with no Player, and one with zero damage.
        ledger.addAll(List.of(entry(a, 4), entry(a, 3), entry(b, 5), noPlayer, zero));
        CompoundTag tag = new CompoundTag();
        tag.put("DamageContributions", ledger);
        tag.putBoolean("Awakened", true);
        StoneColossus boss = reloaded(tag);
        assertTrue(boss.awakened());
        assertEquals(7.0, boss.damageDealtBy(a));
        assertEquals(5.0, boss.damageDealtBy(b));
        // Saving twice shows that a repeated save does not add more copies of the kept records.
        boss.saveWithoutId(new CompoundTag());
        ListTag saved = boss.saveWithoutId(new CompoundTag()).getList("DamageContributions", 10);
        // a and b come out as one entry each, and the entry with no Player and the zero-damage
        // entry are kept as they were: 4 in all.
        assertEquals(4, saved.size());
        assertTrue(saved.containsAll(List.of(noPlayer, zero)));

        CompoundTag recovery = new CompoundTag(), bad = new CompoundTag();
        recovery.putInt("Old", 1);
        bad.put("ContributionRecovery", recovery.copy());
        bad.putString("DamageContributions", "unreadable");
        // A ledger stored as a string cannot be read. It is moved into the existing
        // ContributionRecovery as UnparsedLedger1, next to the Old key already there.
        recovery.put("UnparsedLedger1", bad.get("DamageContributions"));
        assertEquals(recovery, reloaded(bad).saveWithoutId(new CompoundTag()).get("ContributionRecovery"));
    }

    private KeystoneBlockEntity keystone(BlockPos pos) {
        host.command(op, "/colossalbosses keystone");
        assertTrue(host.place(op, pos));
        return (KeystoneBlockEntity) host.overworld.getBlockEntity(pos);
    }

    @Test
    void aFiredKeystoneSavesAndLoadsItsUsedFlagAndBoss() {
        start();
        KeystoneBlockEntity fired = keystone(new BlockPos(0, 64, 3));
        // One tick lets the keystone fire and spawn the colossus.
        host.tick();
        UUID boss = host.overworld.getEntitiesOfClass(StoneColossus.class, WORLD).get(0).getUUID();
        KeystoneBlockEntity loaded = new KeystoneBlockEntity(fired.getBlockPos(), fired.getBlockState());
        // A copy loaded from the saved tag has the used flag and boss id of the keystone that
        // fired.
        loaded.loadWithComponents(fired.saveWithoutMetadata(null), null);
        assertTrue(loaded.used());
        assertEquals(boss, loaded.bossId());
    }

    @Test
    void aKeystoneWithAnUnreadableUsedOrEncounterKeepsItAndNeverFires() {
        start();
        KeystoneBlockEntity badUsed = keystone(new BlockPos(0, 64, 3)), badBoss = keystone(new BlockPos(2, 64, 3));
        CompoundTag used = new CompoundTag(), boss = new CompoundTag();
        used.putString("Used", "yes");
        boss.putBoolean("Used", false);
        boss.putString("Encounter", "not a uuid");
        badUsed.loadWithComponents(used, null);
        // One keystone has Used stored as a string; the other has an Encounter that is not a UUID.
        badBoss.loadWithComponents(boss, null);
        host.tick(40);
        // Neither keystone spawns a colossus within 40 ticks, since both now count as used.
        assertTrue(host.overworld.getEntitiesOfClass(StoneColossus.class, WORLD, Entity::isAlive).isEmpty());
        assertTrue(badUsed.used() && badBoss.used());
        assertNull(badBoss.bossId());
        KeystoneBlockEntity again = new KeystoneBlockEntity(badUsed.getBlockPos(), badUsed.getBlockState());
        again.loadWithComponents(badUsed.saveWithoutMetadata(null), null);
        // The whole unreadable tag is kept under Recovery and survives another save and load.
        assertEquals(used, again.saveWithoutMetadata(null).getCompound("Recovery"));
        // For the bad Encounter, the stored string is kept under Recovery while bossId stays null.
        assertEquals(boss.get("Encounter"), badBoss.saveWithoutMetadata(null).getCompound("Recovery").get("Encounter"));
    }
}
