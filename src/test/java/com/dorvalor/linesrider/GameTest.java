/*
 * Plain JUnit tests of Game without Android. They check how startNewLevel() and update() build the
 * tunnel chain ahead of the ball, and how touching a wall or ceiling ends the run and freezes the
 * distance.
 */
package com.dorvalor.linesrider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameTest {

    @Test
    public void tunnelsAlternateJoinAndStayAheadOfTheBall() {
        Game game = new Game();
        game.startNewLevel();
        // Straight up the first shaft, still short of its top.
        for (int i = 0; i < 150; i++) {
            game.update();
        }
        assertFalse(game.isGameOver);
        assertTrue(game.lastTunnel.topY >= game.metersReached + game.clippingLine);

        // Checks each pair of neighbours from the second tunnel up to the last one.
        for (Game.Tunnel t = game.firstTunnel.nextTunnel; t != game.lastTunnel; t = t.nextTunnel) {
            Game.Tunnel next = t.nextTunnel;
            // Shafts and horizontals alternate, and each tunnel starts where the one below it
            // ends.
            assertNotEquals(t.lineType, next.lineType);
            assertEquals(t.topY, next.bottomY, 0f);
            // Every tunnel stays within x -0.99 to 0.99.
            assertTrue(next.leftX >= -0.99f && next.rightX <= 0.99f);
            if (next.lineType == Game.Tunnel.LINE_TYPE_HORIZONTAL) {
                // Horizontal heights run from 0.2 to 0.29, with 1e-5 slack for float rounding.
                assertTrue(next.topY - next.bottomY >= 0.2f - 1e-5f && next.topY - next.bottomY <= 0.29f + 1e-5f);
                // Anchored on the side of the shaft below, given by leftOrRight.
                assertEquals(next.leftOrRight == Game.Tunnel.LEFT ? t.leftX : t.rightX,
                        next.leftOrRight == Game.Tunnel.LEFT ? next.leftX : next.rightX, 0f);
            } else {
                assertEquals(0.19f, next.rightX - next.leftX, 1e-5f);
                // The shaft sits at the far end of the horizontal below.
                assertEquals(t.leftOrRight == Game.Tunnel.LEFT ? t.rightX : t.leftX,
                        t.leftOrRight == Game.Tunnel.LEFT ? next.rightX : next.leftX, 0f);
            }
        }
    }

    @Test
    public void wallsAndCeilingsEndTheRun() {
        Game game = new Game();
        game.startNewLevel();
        game.ballX = 0.09f;
        while (game.metersReached < 1f) {
            game.update();
        }
        assertFalse(game.isGameOver);
        // Together with the 0.09 above, this places the first shaft's right wall between x 0.09
        // and 0.11 at this height.
        game.ballX = 0.11f;
        game.update();
        assertTrue(game.isGameOver);
        float meters = game.metersReached;
        // Once the run is over, update() no longer advances metersReached.
        game.update();
        assertEquals(meters, game.metersReached, 0f);

        // Right of the shaft above, the first horizontal's ceiling stops the ball.
        game.startNewLevel();
        game.ballX = 0.5f;
        while (!game.isGameOver) {
            game.update();
        }
        // The ceiling stops the ball at about 0.65 meters, within 0.01.
        assertEquals(0.65f, game.metersReached, 0.01f);
    }
}
