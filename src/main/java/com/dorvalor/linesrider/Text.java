/*
 * update() turns a string into quads. For each character the Font knows, it writes four corner
 * positions, scaled from font pixels to world units, and four texture coordinates on that
 * character's page, and it records the page. getTextWidth() then gives the pen position reached.
 * render() draws the quads through the Font's Renderer, binding each character's page texture
 * before its own draw, so update() must run first.
 */
package com.dorvalor.linesrider;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A line of text in a Font, laid out as one textured quad per character. It hangs down from its
 * origin: the font's base line lies LINE_HEIGHT below it.
 */
class Text {
    /**
     * World units from the origin down to the base line.
     */
    public static final float LINE_HEIGHT = 0.1f;

    private Font font;

    /**
     * The most characters laid out; it fixes the sizes of the buffers and of pages.
     */
    private int capacity;

    private FloatBuffer vertices;
    private FloatBuffer texCoords;

    /**
     * The page of each laid out character, for binding its texture.
     */
    private int[] pages;

    /**
     * Characters laid out by the last update(), at most capacity; render() draws exactly these.
     */
    private int length;

    private float width;

    public Text(Font font, int capacity) {
        this.font = font;
        this.capacity = capacity;
        pages = new int[capacity];
        // 4 vertices x 2 floats x 4 bytes per character, for positions and texture coordinates.
        vertices = ByteBuffer.allocateDirect(capacity * 32).order(ByteOrder.nativeOrder()).asFloatBuffer();
        texCoords = ByteBuffer.allocateDirect(capacity * 32).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    /**
     * Lays out at most capacity characters; those the font lacks are skipped.
     */
    public void update(StringBuilder text) {
        // Converts font pixels to world units. With the shipped font_height of 44, scale is 0.1 /
        // 44 ≈ 0.00227, so a glyph 44 px tall is LINE_HEIGHT high.
        float scale = LINE_HEIGHT / font.font_height;
        float x = 0;

        vertices.position(0);
        texCoords.position(0);
        length = 0;

        // Skipped characters don't count toward capacity, because length grows only for laid out
        // ones.
        for (int i = 0; i < text.length() && length < capacity; i++) {
            Font.Character c = font.chars.get((int) text.charAt(i));
            if (c == null) {
                continue;
            }

            float left = x + c.xoffset * scale;
            // Font offsets grow downward while world y grows upward, so both are negated. For
            // example, yoffset 10 and height 30 at scale 0.1 / 44 give top ≈ -0.0227 and bottom ≈
            // -0.0909.
            float top = -c.yoffset * scale;
            float right = left + c.width * scale;
            float bottom = top - c.height * scale;
            // The corners go top-left, top-right, bottom-right, bottom-left, the order
            // GL_TRIANGLE_FAN needs to fill the quad.
            vertices.put(new float[]{left, top, right, top, right, bottom, left, bottom});

            Bitmap page = font.pages.get(c.page);
            // The glyph's pixel rectangle becomes 0..1 coordinates of its page; for example, x 128
            // on a 512 wide page gives u0 0.25.
            float u0 = (float) c.x / page.getWidth();
            float v0 = (float) c.y / page.getHeight();
            float u1 = (float) (c.x + c.width) / page.getWidth();
            float v1 = (float) (c.y + c.height) / page.getHeight();
            texCoords.put(new float[]{u0, v0, u1, v0, u1, v1, u0, v1});

            pages[length++] = c.page;
            // Advances by xadvance, not width, so spacing follows the font's metrics.
            x += c.xadvance * scale;
        }

        // Rewound so glVertexAttribPointer reads from the first character.
        vertices.position(0);
        texCoords.position(0);
        width = x;
    }

    public float getTextWidth() {
        return width;
    }

    public void render(float r, float g, float b, float a) {
        Renderer renderer = font.renderer;

        renderer.enableTextureMapping();
        GLES20.glUniform1i(renderer.texture_uniform_location, 0);
        // Sets one constant colour for every vertex; a constant attribute applies while that
        // attribute's array is disabled.
        GLES20.glVertexAttrib4f(renderer.color_attribute_location, r, g, b, a);
        GLES20.glEnableVertexAttribArray(renderer.position_attribute_location);
        GLES20.glEnableVertexAttribArray(renderer.texcoord_attribute_location);
        GLES20.glVertexAttribPointer(renderer.position_attribute_location, 2, GLES20.GL_FLOAT, false, 0, vertices);
        GLES20.glVertexAttribPointer(renderer.texcoord_attribute_location, 2, GLES20.GL_FLOAT, false, 0, texCoords);

        // One draw per character, since each may sit on a different page; the first vertex is i *
        // 4 because every quad holds four.
        for (int i = 0; i < length; i++) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, font.pagesIds[pages[i]]);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, i * 4, 4);
        }

        // Unbound and disabled so later draws don't read these buffers or this texture.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glDisableVertexAttribArray(renderer.position_attribute_location);
        GLES20.glDisableVertexAttribArray(renderer.texcoord_attribute_location);
        renderer.disableTextureMapping();
    }
}
