/*
 * Robolectric tests of the drawing helpers without a GL thread. They check Text's layout widths
 * with the shipped font, MatrixStack's copying, and Font parsing of a test asset whose character
 * list goes bad partway.
 */
package com.dorvalor.linesrider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RenderingTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void textWidthSkipsMissingCharactersAndLabelsFitTheirButtons() {
        // No Renderer is given, because update() and getTextWidth() never touch it; only render()
        // does.
        Font font = new Font(null, context.getAssets(), "Arial48.xml");
        float scale = Text.LINE_HEIGHT / font.font_height;
        Text text = new Text(font, 20);

        text.update(new StringBuilder("ab"));
        // The expected width is the sum of the xadvances times the scale.
        float width = (font.chars.get((int) 'a').xadvance + font.chars.get((int) 'b').xadvance) * scale;
        assertEquals(width, text.getTextWidth(), 1e-6f);

        // The font has no é, so it is skipped and the width stays that of "ab".
        text.update(new StringBuilder("a\u00e9b"));
        assertEquals(width, text.getTextWidth(), 1e-6f);

        // Only capacity characters are laid out.
        Text one = new Text(font, 1);
        // With capacity 1, only 'a' is laid out.
        one.update(new StringBuilder("ab"));
        assertEquals(font.chars.get((int) 'a').xadvance * scale, one.getTextWidth(), 1e-6f);

        // Drawn at x scale 1.3, each button label stays inside the 1.5 wide button that Controller hit-tests.
        for (int label : new int[]{R.string.share, R.string.try_again, R.string.leaderboard}) {
            String content = context.getString(label);
            // Capacity equals the string length, so every character fits.
            Text button = new Text(font, content.length());
            button.update(new StringBuilder(content));
            assertTrue(content, 1.3f * button.getTextWidth() < 1.5f);
        }
    }

    @Test
    public void matrixStackCopiesOnPushAndRestoresOnPop() {
        MatrixStack stack = new MatrixStack(0, 4);
        float[] base = new float[16];
        android.opengl.Matrix.setIdentityM(base, 0);
        stack.push(base);
        float[] moved = base.clone();
        // translateM puts x 1 at index 12 of the column-major matrix.
        android.opengl.Matrix.translateM(moved, 0, 1f, 2f, 0f);
        stack.push(moved);
        // Changing the caller's array after push leaves the stacked copy at 1.
        moved[12] = 5f;
        assertEquals(1f, stack.getTop()[12], 0f);

        stack.pop();
        // pop() brings back the identity below it.
        assertArrayEquals(base, stack.getTop(), 0f);
    }

    @Test
    public void fontStopsParsingAtACharWithAnotherChannelCount() {
        Font font = new Font(null, context.getAssets(), "BadChannel.xml");
        // Characters before the bad one are kept, those after it are not, and no page textures are
        // made.
        assertTrue(font.chars.containsKey((int) 'A'));
        assertFalse(font.chars.containsKey((int) 'C'));
        assertNull(font.pagesIds);
    }
}
