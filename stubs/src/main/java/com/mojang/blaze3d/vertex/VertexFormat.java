// Stand-in for Blaze3D's VertexFormat: the ordered names of a vertex's elements.
package com.mojang.blaze3d.vertex;

import java.util.List;

public class VertexFormat {
    private final List<String> elements;

    public VertexFormat(String... elements) {
        this.elements = List.of(elements);
    }

    @Override
    public String toString() {
        return "VertexFormat" + this.elements;
    }

    /**
     * Only QUADS, unlike Blaze3D's several modes.
     */
    public enum Mode {
        QUADS
    }
}
