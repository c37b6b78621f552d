// Stand-in for Blaze3D's DefaultVertexFormat: the vertex formats the mod and the entity render types use.
package com.mojang.blaze3d.vertex;

public final class DefaultVertexFormat {
    public static final VertexFormat POSITION_COLOR = new VertexFormat("Position", "Color");
    public static final VertexFormat POSITION_TEX_COLOR_NORMAL = new VertexFormat("Position", "UV0", "Color", "Normal");
    public static final VertexFormat NEW_ENTITY = new VertexFormat("Position", "Color", "UV0", "UV1", "UV2", "Normal");

    private DefaultVertexFormat() {
    }
}
