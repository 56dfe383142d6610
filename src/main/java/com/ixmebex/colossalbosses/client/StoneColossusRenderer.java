/*
 * Draws the stone colossus entity as many scaled and rotated copies of one precomputed lumpy
 * ellipsoid mesh, each textured with a block's particle sprite from the block atlas. render builds
 * a pose hierarchy from the entity's animation getters: a body frame for the torso, then a nested
 * head frame, a back rune frame, and arm segments and fist frames for each hand, every push
 * matched by a pop. A per-call Sculptor holds the pose stack, buffer source and light, and caches
 * sprites per block. Each shape passes through its volume method, which emits the shared VERTICES
 * quads. The boss stage, active hand and awakened state choose between lit rune and eye pieces and
 * plain stone.
 */
package com.ixmebex.colossalbosses.client;

import com.ixmebex.colossalbosses.ColossusGeometry;
import com.ixmebex.colossalbosses.EncounterRules;
import com.ixmebex.colossalbosses.StoneColossus;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Renders the stone colossus as an assembly of carved stone volumes and
 * rune tiles.
 */
public final class StoneColossusRenderer extends EntityRenderer<StoneColossus> {
    /**
     * Longitude divisions of the shared mesh; with RINGS this fixes 12*8*4 = 384 vertices (96
     * quads), emitted for every shape drawn.
     */
    private static final int SLICES = 12;
    /**
     * Latitude bands from pole to pole; ring 0 touches the top pole and the last ring reaches the
     * bottom pole.
     */
    private static final int RINGS = 8;
    /**
     * Built once at class load; each row holds position in slots 0..2, cell UV in 3..4 and shade
     * in 7, while slots 5 and 6 stay zero and are not read.
     */
    private static final float[][] VERTICES = mesh();
    /**
     * Supplies the block model shaper from which Sculptor looks up particle sprites.
     */
    private final BlockRenderDispatcher blocks;

    public StoneColossusRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.blocks = context.getBlockRenderDispatcher();
        this.shadowRadius = 0f;
    }

    @Override
    public ResourceLocation getTextureLocation(StoneColossus entity) {
        // Every part samples sprites from the block atlas, so the atlas is the reported texture.
        return TextureAtlas.LOCATION_BLOCKS;
    }

    @Override
    public void render(StoneColossus boss, float yaw, float partial, PoseStack pose,
            MultiBufferSource buffers, int light) {
        // This outer frame is popped at the end of render, so every nested push below must be
        // matched to restore it.
        pose.pushPose();
        // Rotations compose outer to inner: entity yaw, then bob, body yaw, roll and lean, so each
        // later rotation acts in the frame already turned by the earlier ones.
        pose.mulPose(Axis.YP.rotationDegrees(-boss.getYRot()));
        pose.translate(0, boss.bodyBob(partial), 0);
        pose.mulPose(Axis.YP.rotationDegrees(-boss.bodyYaw(partial)));
        pose.mulPose(Axis.ZP.rotationDegrees(boss.bodyRoll(partial)));
        pose.mulPose(Axis.XP.rotationDegrees(boss.bodyLean(partial)));

        // The carved mass is drawn at four times scale.
        pose.scale(ColossusGeometry.SCALE, ColossusGeometry.SCALE, ColossusGeometry.SCALE);
        // Applied after the scale, so WAIST is in model units and the torso coordinates below (y
        // about 22 to 37) pivot around the waist.
        pose.translate(0f, -ColossusGeometry.WAIST, 0f);
        // Created per frame, so its sprite cache lasts only for this render call.
        Sculptor stone = new Sculptor(pose, buffers, light);
        // Breath oscillates between 0.982 and 1.018 with world time plus partial tick; a 10.0
        // chest radius therefore swings between 9.82 and 10.18.
        double breath = 1 + Math.sin((boss.level().getGameTime() + partial) * 0.025) * 0.018;

        // Pelvis, spine mass, and the protruding trapezoid plates.
        stone.rock(Blocks.DEEPSLATE, 0, 22.0, -1.0, 8.0, 4.0, 5.5);
        // Arguments are centre x, y, z and then half-extents, since the unit mesh spans -1 to 1 on
        // each axis.
        stone.rock(Blocks.TUFF, 0, 27.0, -1.0, 8.4 * breath, 6.0, 5.1);
        stone.rock(Blocks.ANDESITE, 0, 31.5, -1.0, 10.0 * breath, 5.0, 5.6);
        // Side -1 and 1 mirror each piece across x = 0, and angles multiplied by side tilt
        // mirrored pieces the opposite way.
        for (int side : new int[] { -1, 1 }) {
            stone.rock(Blocks.TUFF, side * 4.5, 31.0, 3.4, 4.8 * breath, 3.5, 2.8);
            stone.rock(Blocks.DEEPSLATE, side * 8.0, 27.5, 1.8, 2.6, 5.0, 3.2);
            stone.rock(Blocks.STONE, side * 12.2, 33.0, -0.5, 4.8, 4.3, 4.8);
            for (int rib = 0; rib < 4; rib++) {
                // Each rib steps 0.35 inward, 1.8 up and 4 degrees more roll: rib 0 sits at x =
                // ±7.3 with roll ±18, rib 3 at x = ±6.25 with roll ±30.
                stone.angled(Blocks.COBBLESTONE, side * (7.3 - rib * 0.35),
                        25.0 + rib * 1.8, 3.8, 1.5, 0.7, 1.4, side * (18 + rib * 4), 0);
            }
            for (int ab = 0; ab < 3; ab++) {
                stone.rock(Blocks.TUFF, side * 2.1, 24.5 + ab * 2.2, 4.2, 2.0, 1.3, 1.7);
            }
            for (int plate = 0; plate < 5; plate++) {
                // Plates alternate brick type by parity and lose 0.25 depth each; roll runs from
                // side*-24 at plate 0 to side*28 at plate 4, along a sine arc in y.
                stone.angled(plate % 2 == 0 ? Blocks.DEEPSLATE_BRICKS : Blocks.CRACKED_DEEPSLATE_BRICKS,
                        side * (8.4 + plate * 0.85), 33.2 + Math.sin(plate * 0.7) * 1.6, 0.5,
                        1.8, 0.85, 3.5 - plate * 0.25, side * (plate * 13 - 24), 15);
            }
        }
        // Thin basalt slivers scattered across the chest front by sin(seam*2.1), alternating
        // between 20 and -28 degrees of roll.
        for (int seam = 0; seam < 5; seam++) {
            stone.angled(Blocks.POLISHED_BASALT, Math.sin(seam * 2.1) * 5.0,
                    25.0 + seam * 1.7, 5.3, 0.12, 1.25, 0.13, seam % 2 == 0 ? 20 : -28, 0);
        }

        // Neck and head.
        stone.rock(Blocks.DEEPSLATE, 0, 36.0, -0.5, 3.4, 3.1, 3.6);
        // The head frame pivots at neck height 37, so head yaw and pitch turn about the neck and
        // the head offsets below are relative to it.
        pose.pushPose();
        pose.translate(0f, 37.0f, 0f);
        pose.mulPose(Axis.YP.rotationDegrees(-boss.headYaw(partial)));
        pose.mulPose(Axis.XP.rotationDegrees(boss.headPitch(partial)));
        stone.rock(Blocks.TUFF, 0, 6.0, 0, 5.3, 4.8, 4.6);
        stone.rock(Blocks.ANDESITE, 0, 2.5, 0.9, 4.1, 2.5, 3.7);
        for (int side : new int[] { -1, 1 }) {
            stone.angled(Blocks.STONE, side * 3.6, 4.4, 3.6, 1.8, 2.5, 1.4, side * 18, 0);
            stone.rock(Blocks.DEEPSLATE, side * 2.1, 6.3, 4.5, 2.2, 1.25, 0.9);
            if (boss.awakened()) {
                stone.redEye(side * 2.1, 6.3, 5.3, boss.awakeningLight(partial));
            } else {
                stone.glow(Blocks.OCHRE_FROGLIGHT, side * 2.1, 6.3, 5.3, 1.15, 0.43, 0.32);
            }
            stone.angled(Blocks.DEEPSLATE, side * 2.1, 7.25, 4.7,
                    2.5, 0.75, 1.1, side * 13, 0);
            stone.rock(Blocks.COBBLESTONE, side * 5.1, 5.4, -0.2, 0.95, 1.9, 1.5);
        }
        stone.rock(Blocks.STONE, 0, 5.2, 5.0, 0.95, 2.05, 1.25);
        stone.rock(Blocks.DEEPSLATE, 0, 2.7, 4.25, 2.75, 0.42, 0.5);
        stone.rock(Blocks.ANDESITE, 0, 1.1, 3.4, 2.8, 1.0, 1.6);
        // Six calcite teeth from x = -2.1 to 2.1 in steps of 0.84.
        for (int tooth = 0; tooth < 6; tooth++) {
            stone.rock(Blocks.CALCITE, -2.1 + tooth * 0.84, 2.9, 4.65, 0.3, 0.45, 0.2);
        }
        // Eight crown pieces at 45 degree steps on an ellipse of radius 3.8 in x and 3.0 in z,
        // tilted according to their angle.
        for (int crown = 0; crown < 8; crown++) {
            double angle = crown * Math.PI / 4;
            stone.angled(Blocks.CRACKED_DEEPSLATE_BRICKS, Math.cos(angle) * 3.8,
                    9.4, Math.sin(angle) * 3.0, 1.0, 1.5, 1.1,
                    Math.sin(angle) * 20, Math.cos(angle) * 16);
        }
        stone.angled(Blocks.POLISHED_BASALT, -1.5, 8.6, 3.8, 0.12, 1.45, 0.20, -23, 0);
        stone.angled(Blocks.POLISHED_BASALT, 3.2, 4.4, 4.4, 0.12, 1.2, 0.16, 33, 0);
        pose.popPose();

        // Back rune, attached to the moving spine and aimed by the boss.
        pose.pushPose();
        // worldToBody maps the rune's world position into body-frame coordinates so it rides the
        // animated spine; the next three rotations undo lean, roll and body yaw in reverse order
        // before the rune is aimed.
        Vec3 back = boss.worldToBody(boss.backRunePosition(partial), partial);
        pose.translate(back.x, back.y, back.z);
        pose.mulPose(Axis.XP.rotationDegrees(-boss.bodyLean(partial)));
        pose.mulPose(Axis.ZP.rotationDegrees(-boss.bodyRoll(partial)));
        pose.mulPose(Axis.YP.rotationDegrees(boss.bodyYaw(partial)));
        // Adding the facing direction to the boss position gives a world point whose local x and z
        // give a heading by atan2(x, z): facing +z yields 0 degrees and facing +x yields 90.
        Vec3 backFacing = boss.worldToLocal(boss.position().add(boss.backFacing(partial)));
        pose.mulPose(Axis.YP.rotationDegrees((float) Math.toDegrees(
                Math.atan2(backFacing.x, backFacing.z))));
        stone.rock(Blocks.DEEPSLATE, 0, 1.4, -0.4, 2.0, 1.9, 1.1);
        // Lit only during BACK_EXPOSED while the boss is alive; otherwise a dark cracked tile
        // takes its place.
        if (boss.stage() == EncounterRules.Stage.BACK_EXPOSED && boss.isAlive()) {
            stone.glow(Blocks.SEA_LANTERN, 0, 1.4, 0.65, 1.3, 1.3, 0.15);
        } else {
            stone.rock(Blocks.CRACKED_DEEPSLATE_TILES, 0, 1.4, 0.65, 1.3, 1.3, 0.15);
        }
        // Eight shards at 45 degree steps on a radius 1.65 circle around the rune centre (0, 1.4);
        // rolling each by -45 per step points it radially outward.
        for (int shard = 0; shard < 8; shard++) {
            double angle = shard * Math.PI / 4;
            stone.angled(Blocks.PRISMARINE_BRICKS, Math.sin(angle) * 1.65,
                    1.4 + Math.cos(angle) * 1.65, 0.72, 0.25, 0.50, 0.18, -shard * 45, 0);
        }
        pose.popPose();

        // Arms are drawn in the body frame; each fist then gets its own nested
        // transform for the palm rune and finger carvings.
        for (int hand = 0; hand < 2; hand++) {
            int side = hand == 0 ? -1 : 1;
            Vec3 palm = boss.worldToBody(boss.handPosition(hand, partial), partial);
            // The shoulder is fixed in the body frame, while elbow and wrist follow world
            // positions reported by the boss.
            Vec3 shoulder = new Vec3(side * 12.5, 33.0, -0.5);
            Vec3 elbow = boss.worldToBody(boss.elbowPosition(hand, partial), partial);
            // The wrist is taken 10.8 world units above the hand position before conversion into
            // the body frame.
            Vec3 wrist = boss.worldToBody(boss.handPosition(hand, partial).add(0, 10.8, 0), partial);
            stone.limb(Blocks.TUFF, shoulder, elbow, 3.4, 3.0);
            stone.rock(Blocks.DEEPSLATE, elbow.x, elbow.y, elbow.z, 3.3, 3.1, 3.2);
            stone.limb(Blocks.STONE, elbow, wrist, 2.6, 2.4);
            // Bands sit at 1/4, 1/2 and 3/4 of the forearm.
            for (int band = 1; band <= 3; band++) {
                Vec3 point = elbow.lerp(wrist, band / 4.0);
                stone.rock(Blocks.COBBLESTONE, point.x, point.y, point.z, 2.5, 1.2, 2.5);
            }
            // The fist frame uses the same counter-rotation and aiming as the back rune, driven by
            // this hand's facing.
            pose.pushPose();
            pose.translate(palm.x, palm.y, palm.z);
            pose.mulPose(Axis.XP.rotationDegrees(-boss.bodyLean(partial)));
            pose.mulPose(Axis.ZP.rotationDegrees(-boss.bodyRoll(partial)));
            pose.mulPose(Axis.YP.rotationDegrees(boss.bodyYaw(partial)));
            Vec3 facing = boss.worldToLocal(boss.position().add(boss.handFacing(hand, partial)));
            pose.mulPose(Axis.YP.rotationDegrees((float) Math.toDegrees(
                    Math.atan2(facing.x, facing.z))));
            stone.rock(Blocks.TUFF, 0, 1.9, -0.2, 3.3, 1.9, 2.9);
            for (int finger = 0; finger < 4; finger++) {
                // Fingers run from x = -2.35 to 2.36 in steps of 1.57, each built from three
                // segments stepping forward and down.
                double x = -2.35 + finger * 1.57;
                stone.rock(Blocks.ANDESITE, x, 2.85, 1.65, 0.79, 1.0, 1.1);
                stone.rock(Blocks.COBBLESTONE, x, 2.0, 2.6, 0.71, 0.9, 0.75);
                stone.rock(Blocks.TUFF, x, 0.9, 2.65, 0.63, 0.8, 0.7);
            }
            // The thumb goes on the outer side, mirrored by side.
            stone.angled(Blocks.STONE, side * 3.0, 1.6, 0.8, 0.75, 1.3, 1.2, side * 25, 0);

            double runeY = 0.075;
            double runeZ = 3.6;
            stone.rock(Blocks.DEEPSLATE, 0, runeY + 1.4, runeZ,
                    1.4, 1.4, 0.55);
            // Only the active hand's rune glows, and only in the EXPOSED stage while alive; the
            // other hand stays dark.
            boolean exposed = boss.stage() == EncounterRules.Stage.EXPOSED
                    && boss.activeHand() == hand && boss.isAlive();
            if (exposed) {
                stone.glow(Blocks.SEA_LANTERN, 0, runeY + 1.25, runeZ + 0.55, 0.95, 0.95, 0.16);
            } else {
                stone.rock(Blocks.CRACKED_DEEPSLATE_TILES, 0, runeY + 1.25, runeZ + 0.55,
                        0.95, 0.95, 0.16);
            }
            // Carved rune shards around the palm rune.
            for (int shard = 0; shard < 6; shard++) {
                // Six shards at 60 degree steps on a radius 1.12 circle around the palm rune.
                double angle = shard * Math.PI / 3;
                stone.angled(Blocks.PRISMARINE_BRICKS, Math.sin(angle) * 1.12,
                        runeY + 1.25 + Math.cos(angle) * 1.12, runeZ + 0.62,
                        0.23, 0.48, 0.16, -shard * 60, 0);
            }
            pose.popPose();
        }
        // Closes the outer frame pushed at the start of render.
        pose.popPose();
    }

    /** Material-aware block carving helper. */
    private final class Sculptor {
        private final PoseStack pose;
        private final MultiBufferSource buffers;
        private final int light;
        /**
         * Caches each block's particle sprite so repeated materials are looked up once per frame.
         */
        private final Map<Block, TextureAtlasSprite> sprites = new HashMap<>();

        Sculptor(PoseStack pose, MultiBufferSource buffers, int light) {
            this.pose = pose;
            this.buffers = buffers;
            this.light = light;
        }

        /**
         * Lit by the entity's world light.
         */
        void rock(Block material, double x, double y, double z, double rx, double ry, double rz) {
            volume(material, x, y, z, rx, ry, rz, light);
        }

        /**
         * Full-bright light keeps the piece glowing regardless of surroundings.
         */
        void glow(Block material, double x, double y, double z, double rx, double ry, double rz) {
            volume(material, x, y, z, rx, ry, rz, LightTexture.FULL_BRIGHT);
        }

        /**
         * A white texture tinted by intensity: 0 gives near-black (0.03, 0.015, 0.01), 1 gives red
         * (1.0, 0.035, 0.01).
         */
        void redEye(double x, double y, double z, float intensity) {
            volume(Blocks.WHITE_CONCRETE, x, y, z, 1.15, 0.43, 0.32,
                    LightTexture.FULL_BRIGHT, 0.03f + 0.97f * intensity,
                    0.015f + 0.02f * intensity, 0.01f);
        }

        /**
         * Rotates about the piece's own centre: roll about Z first, then pitch about X in the
         * rolled frame.
         */
        void angled(Block material, double x, double y, double z, double rx, double ry, double rz,
                double roll, double pitch) {
            pose.pushPose();
            pose.translate(x, y, z);
            pose.mulPose(Axis.ZP.rotationDegrees((float) roll));
            pose.mulPose(Axis.XP.rotationDegrees((float) pitch));
            rock(material, 0, 0, 0, rx, ry, rz);
            pose.popPose();
        }

        /**
         * rotationTo turns +y onto the from-to direction, and the volume is centred at half length
         * with a y radius half length + 0.5, so from (0,0,0) to (0,10,0) spans -0.5 to 10.5,
         * overlapping each joint.
         */
        void limb(Block material, Vec3 from, Vec3 to, double radiusX, double radiusZ) {
            Vec3 delta = to.subtract(from);
            pose.pushPose();
            pose.translate(from.x, from.y, from.z);
            pose.mulPose(new Quaternionf().rotationTo(new Vector3f(0, 1, 0),
                    new Vector3f((float) delta.x, (float) delta.y, (float) delta.z).normalize()));
            rock(material, 0, delta.length() / 2, 0, radiusX, delta.length() / 2 + 0.5, radiusZ);
            pose.popPose();
        }

        void volume(Block material, double x, double y, double z, double rx, double ry, double rz,
                int packedLight) {
            volume(material, x, y, z, rx, ry, rz, packedLight, 1f, 1f, 1f);
        }

        /**
         * Scaling the pose by the radii stretches the unit mesh; each normal reuses the vertex
         * position, and colour is the vertex shade times the tint.
         */
        void volume(Block material, double x, double y, double z, double rx, double ry, double rz,
                int packedLight, float red, float green, float blue) {
            pose.pushPose();
            pose.translate(x, y, z);
            pose.scale((float) rx, (float) ry, (float) rz);
            TextureAtlasSprite sprite = sprites.computeIfAbsent(material,
                    block -> blocks.getBlockModelShaper().getParticleIcon(block.defaultBlockState()));
            // Every volume shares one render type on the block atlas, with back faces drawn.
            VertexConsumer consumer = buffers.getBuffer(
                    RenderType.entityCutoutNoCull(TextureAtlas.LOCATION_BLOCKS));
            // Cell UVs of 0 or 1 map through getU and getV onto the sprite's atlas region, so each
            // mesh cell shows the whole sprite.
            for (float[] v : VERTICES) {
                consumer.addVertex(pose.last(), v[0], v[1], v[2])
                        .setColor(v[7] * red, v[7] * green, v[7] * blue, 1f)
                        .setUv(sprite.getU(v[3]), sprite.getV(v[4]))
                        .setOverlay(OverlayTexture.NO_OVERLAY)
                        .setLight(packedLight)
                        .setNormal(pose.last(), v[0], v[1], v[2]);
            }
            pose.popPose();
        }
    }

    /** A reusable rounded volume with slightly irregular carved facets. */
    private static float[][] mesh() {
        // Each cell stores four corners ordered (0,0), (1,0), (1,1), (0,1) in (dx, dy), forming
        // one quad outline.
        float[][] result = new float[SLICES * RINGS * 4][8];
        int index = 0;
        for (int ring = 0; ring < RINGS; ring++) {
            for (int slice = 0; slice < SLICES; slice++) {
                for (int corner = 0; corner < 4; corner++) {
                    int dy = corner >= 2 ? 1 : 0;
                    int dx = corner == 1 || corner == 2 ? 1 : 0;
                    double latitude = Math.PI * (ring + dy) / RINGS;
                    double longitude = Math.PI * 2 * (slice + dx) / SLICES;
                    // Pole rows keep radius 1 so all corners meeting at a pole coincide; other
                    // rows range from 0.93 to 1.0, and slice wrapping modulo SLICES makes the last
                    // seam match slice 0.
                    double irregularity = ring + dy == 0 || ring + dy == RINGS ? 1.0
                            : 0.965 + 0.035 * Math.sin((ring + dy) * 7.1
                            + ((slice + dx) % SLICES) * 3.7);
                    float[] v = result[index++];
                    // Spherical to Cartesian conversion with the y axis running through the poles.
                    v[0] = (float) (Math.sin(latitude) * Math.cos(longitude) * irregularity);
                    v[1] = (float) (Math.cos(latitude) * irregularity);
                    v[2] = (float) (Math.sin(latitude) * Math.sin(longitude) * irregularity);
                    v[3] = dx;
                    v[4] = dy;
                    // Deterministic per-cell shading.
                    v[7] = (float) (0.89 + 0.11 * Math.sin(ring * 2.4 + slice * 1.7)
                            * Math.sin(ring * 2.4 + slice * 1.7));
                }
            }
        }
        return result;
    }
}
