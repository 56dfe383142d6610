// Stand-in for Minecraft's MultiBufferSource: one vertex buffer per render type; BufferSource records every vertex.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    /**
     * Unlike Minecraft's BufferSource, which batches vertices for drawing, this one draws nothing
     * and keeps every vertex in memory, keyed by render type in first-use order.
     */
    class BufferSource implements MultiBufferSource {
        public final Map<RenderType, List<Vertex>> vertices = new LinkedHashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            List<Vertex> buffer = vertices.computeIfAbsent(type, t -> new ArrayList<>());
            return new VertexConsumer() {
                private Vertex last() { return buffer.get(buffer.size() - 1); }
                @Override public VertexConsumer addVertex(float x, float y, float z) { buffer.add(new Vertex(x, y, z)); return this; }
                @Override public VertexConsumer setColor(float r, float g, float b, float a) { Vertex v = last(); v.red = r; v.green = g; v.blue = b; v.alpha = a; return this; }
                @Override public VertexConsumer setUv(float u, float v) { last().u = u; last().v = v; return this; }
                @Override public VertexConsumer setOverlay(int overlay) { last().overlay = overlay; return this; }
                @Override public VertexConsumer setLight(int light) { last().light = light; return this; }
                @Override public VertexConsumer setNormal(float x, float y, float z) { Vertex v = last(); v.nx = x; v.ny = y; v.nz = z; return this; }
            };
        }
    }

    final class Vertex {
        public final float x, y, z;
        public float red, green, blue, alpha, u, v, nx, ny, nz;
        public int overlay, light;

        Vertex(float x, float y, float z) { this.x = x; this.y = y; this.z = z; }
    }
}
