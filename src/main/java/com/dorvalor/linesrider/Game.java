/*
 * Models an endless climb through a chain of axis-aligned rectangles ("tunnels") that alternate
 * between horizontal and vertical. The tunnels live in a fixed ring of 17 reused objects, and
 * firstTunnel through lastTunnel is the live window. Each update() may append a tunnel ahead of
 * the ball. It then moves the ball up by 0.009 along y (metersReached), tests the ball against
 * each tunnel that contains its y, and drops the first tunnel once it falls out of view. Every
 * tunnel's four corners are copied into its own direct FloatBuffer for drawing, with the buffer
 * itself used as the lock.
 */
package com.dorvalor.linesrider;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Random;

class Game {

    public static final int MAX_TUNNELS_ON_SCREEN = 17;

    public static final float BALL_DIAMETER = 0.1f;

    /**
     * scores grows by 0.25 per update and metersReached by 0.009. After 400 updates they are 100
     * and 3.6.
     */
    public float scores;
    public float metersReached;

    public int tunnelsOnScreen;

    Random random = new Random();

    public float ballX;
    public boolean isGameOver;
    /**
     * Half the visible height in world units. Controller maps the screen height onto
     * ±clippingLine.
     */
    public float clippingLine = 1.6f;

    /**
     * 64 bytes hold exactly 16 four-byte floats: four vertices of (x, y, z, w).
     */
    public final int FLOATBUFFER_SIZE = 64;

    public Tunnel firstTunnel;
    public Tunnel lastTunnel;

    private float[] temporaryBuffer = new float[16];

    /**
     * Boxed, because Controller synchronizes on this object.
     */
    public Integer highScores = 0;

    public class Tunnel {
        public FloatBuffer vertices;

        public float leftX, rightX;
        public float topY, bottomY;

        public int lineType;
        /**
         * Assigned only to horizontal tunnels, as the side they share with the previous vertical
         * tunnel. The next vertical tunnel reads it from there.
         */
        public int leftOrRight;
        public Tunnel nextTunnel;
        public Tunnel prevTunnel;

        public Tunnel() {
            // Direct memory in native byte order, so the buffer can be passed to OpenGL.
            vertices = ByteBuffer.allocateDirect(FLOATBUFFER_SIZE).order(
                    ByteOrder.nativeOrder()).asFloatBuffer();
        }

        public static final int RIGHT = 1;
        public static final int LEFT  = 0;

        public static final int LINE_TYPE_VERTICAL = 0;
        public static final int LINE_TYPE_HORIZONTAL = 1;
    }

    /**
     * Links 17 tunnels into a circular doubly linked ring. The last links forward to the first and
     * the first links back to the last, so new tunnels are taken by walking nextTunnel from
     * lastTunnel.
     */
    public Game() {
        firstTunnel = new Tunnel();

        Tunnel lastCurrentTunnel = firstTunnel;

        for (int i = 0; i < MAX_TUNNELS_ON_SCREEN - 1; i++) {
            lastCurrentTunnel.nextTunnel = new Tunnel();
            lastCurrentTunnel.nextTunnel.prevTunnel = lastCurrentTunnel;
            lastCurrentTunnel = lastCurrentTunnel.nextTunnel;
        }

        lastCurrentTunnel.nextTunnel = firstTunnel;
        lastTunnel = lastCurrentTunnel;
        firstTunnel.prevTunnel = lastCurrentTunnel;
    }

    /**
     * Resets the window to two tunnels: a full-width horizontal floor from -1.2 to 0.7, which
     * holds the ball's start point (0, 0), and a vertical column 0.3 wide above it that reaches
     * clippingLine. firstTunnel keeps its current ring slot.
     */
    public void startNewLevel() {
        metersReached = scores = 0;
        ballX = 0;
        isGameOver = false;

        tunnelsOnScreen = 2;

        firstTunnel.leftX = -1;
        firstTunnel.rightX = 1;
        firstTunnel.bottomY = -1.2f;
        firstTunnel.topY = 0.7f;
        firstTunnel.lineType = Tunnel.LINE_TYPE_HORIZONTAL;

        final Tunnel secondTunnel = firstTunnel.nextTunnel;

        secondTunnel.leftX = -0.15f;
        secondTunnel.rightX = 0.15f;
        secondTunnel.bottomY = firstTunnel.topY;
        secondTunnel.topY = clippingLine;
        secondTunnel.lineType = Tunnel.LINE_TYPE_VERTICAL;

        lastTunnel = secondTunnel;

        generateOpenGLInfo(firstTunnel);
        generateOpenGLInfo(firstTunnel.nextTunnel);
    }

    /**
     * Corners are written top-left, top-right, bottom-right, bottom-left, each with z 0 and w 1.
     * The position is rewound after the put so a reader starts at the first vertex.
     */
    private void generateOpenGLInfo(Tunnel tunnel) {
        temporaryBuffer[0] = tunnel.leftX;
        temporaryBuffer[1] = tunnel.topY;
        temporaryBuffer[2] = 0;
        temporaryBuffer[3] = 1;

        temporaryBuffer[4] = tunnel.rightX;
        temporaryBuffer[5] = tunnel.topY;
        temporaryBuffer[6] = 0;
        temporaryBuffer[7] = 1;

        temporaryBuffer[8] = tunnel.rightX;
        temporaryBuffer[9] = tunnel.bottomY;
        temporaryBuffer[10] = 0;
        temporaryBuffer[11] = 1;

        temporaryBuffer[12] = tunnel.leftX;
        temporaryBuffer[13] = tunnel.bottomY;
        temporaryBuffer[14] = 0;
        temporaryBuffer[15] = 1;

        FloatBuffer vertices;
        synchronized (tunnel) {
            vertices = tunnel.vertices;
        }
        synchronized (vertices) {
            vertices.position(0);
            vertices.put(temporaryBuffer);
            vertices.position(0);
        }
    }

    /**
     * Reuses the next ring slot, switches the type from the last tunnel's, and starts the new
     * tunnel at the last one's top so the path has no gaps.
     */
    private void generateNewTunnel() {
        Tunnel newTunnel = lastTunnel.nextTunnel;

        tunnelsOnScreen++;

        switch (lastTunnel.lineType) {
            case Tunnel.LINE_TYPE_VERTICAL:
                newTunnel.lineType = Tunnel.LINE_TYPE_HORIZONTAL;
                break;

            case Tunnel.LINE_TYPE_HORIZONTAL:
                newTunnel.lineType = Tunnel.LINE_TYPE_VERTICAL;
                break;
        }

        /*
        * 0 - left
        * 1 - right
         */
        newTunnel.bottomY = lastTunnel.topY;

        switch (newTunnel.lineType) {
            case Tunnel.LINE_TYPE_HORIZONTAL:
                // A horizontal tunnel gets a width between 0.31 and 1, anchored on one edge of the
                // previous tunnel and clamped to ±0.99. For example, after a column from -0.15 to
                // 0.15, a LEFT anchor with a draw of 0.8 gives -0.15 to 0.65. Its height is
                // clamped to 0.2–0.29.
                float minLength = 0.31f;

                float randomLength = random.nextFloat();
                if (randomLength < minLength) {
                    randomLength = minLength;
                }

                int leftOrRight = random.nextInt(2);
                if (leftOrRight == Tunnel.LEFT) {
                    newTunnel.leftX = lastTunnel.leftX;
                    newTunnel.rightX = (newTunnel.leftX + randomLength > 0.99f) ? 0.99f : newTunnel.leftX + randomLength;
                } else {
                    newTunnel.rightX = lastTunnel.rightX;
                    newTunnel.leftX = (newTunnel.rightX - randomLength < -0.99f) ? -0.99f : newTunnel.rightX - randomLength;
                }
                newTunnel.leftOrRight = leftOrRight;

                float randomTop = random.nextFloat();
                if (randomTop > 0.29f) {
                    randomTop = 0.29f;
                } else if (randomTop < 0.2f) {
                    randomTop = 0.2f;
                }

                newTunnel.topY = newTunnel.bottomY + randomTop;
                break;

            // A vertical tunnel is fixed at 0.19 wide and sits on the edge opposite the horizontal
            // tunnel's anchor. After -0.15 to 0.65 anchored LEFT, it spans 0.46 to 0.65. Its
            // height is clamped to 0.1–0.5.
            case Tunnel.LINE_TYPE_VERTICAL:
                minLength = 0.19f;

                randomLength = minLength;

                if (lastTunnel.leftOrRight == Tunnel.RIGHT) leftOrRight = Tunnel.LEFT;
                else leftOrRight = Tunnel.RIGHT;

                if (leftOrRight == Tunnel.LEFT) {
                    newTunnel.leftX = lastTunnel.leftX;
                    newTunnel.rightX = (newTunnel.leftX + randomLength > 0.99f) ? 0.99f : newTunnel.leftX + randomLength;
                } else {
                    newTunnel.rightX = lastTunnel.rightX;
                    newTunnel.leftX = (newTunnel.rightX - randomLength < -0.99f) ? -0.99f : newTunnel.rightX - randomLength;
                }

                randomTop = random.nextFloat();
                if (randomTop < 0.1f) {
                    randomTop = 0.1f;
                } else if (randomTop > 0.5f) {
                    randomTop = 0.5f;
                }
                newTunnel.topY = newTunnel.bottomY + randomTop;
                break;
        }

        lastTunnel = newTunnel;
        generateOpenGLInfo(newTunnel);
    }

    private float getDistance(float x1, float y1, float x2, float y2) {
        return (float) Math.sqrt(Math.pow(x2 - x1, 2) + Math.pow(y2 - y1, 2));
    }

    /**
     * Treats the ball as a circle of radius 0.05 centred at (ballX, metersReached). A hit happens
     * when the circle crosses the tunnel's sides, or, in a horizontal tunnel within 0.05 of its
     * bottom or top, when the ball is outside the neighbouring vertical column or within 0.05 of
     * that column's inner corner.
     */
    private boolean checkCollisions(Tunnel prevTunnel, Tunnel currentTunnel, Tunnel nextTunnel) {
        if (ballX - 0.05f < currentTunnel.leftX || ballX + 0.05f > currentTunnel.rightX ||
                ballX < currentTunnel.leftX || ballX > currentTunnel.rightX) {
            return true;
        }

        // Horizontal tunnels also collide at their corners with the neighbouring tunnels
        if (currentTunnel.lineType == Tunnel.LINE_TYPE_HORIZONTAL) {
            if (metersReached - 0.05f < currentTunnel.bottomY) {
                // A tunnel with no predecessor treats being close to its bottom as a hit.
                if (prevTunnel == null || prevTunnel == firstTunnel.prevTunnel) {
                    return true;
                }

                if (currentTunnel.leftOrRight == Tunnel.LEFT) {
                    return !(ballX < prevTunnel.rightX) ||
                            getDistance(ballX, metersReached, prevTunnel.rightX, currentTunnel.bottomY) < 0.05f;
                } else {
                    return !(ballX > prevTunnel.leftX) ||
                            getDistance(ballX, metersReached, prevTunnel.leftX, currentTunnel.bottomY) < 0.05f;
                }
            } else if (metersReached + 0.05f > currentTunnel.topY) {
                // An rightX match within 0.001 means the next column shares this tunnel's right
                // edge, so the ball must be right of that column's left edge.
                if (Math.abs(nextTunnel.rightX - currentTunnel.rightX) < 0.001f) {
                    return !(ballX > nextTunnel.leftX) ||
                            getDistance(ballX, metersReached, nextTunnel.leftX, currentTunnel.topY) < 0.05f;
                } else {
                    return !(ballX < nextTunnel.rightX) ||
                            getDistance(ballX, metersReached, nextTunnel.rightX, currentTunnel.topY) < 0.05f;
                }
            }
        }
        return false;
    }

    /**
     * Order matters: at most one tunnel is added first, then the ball moves, then collisions are
     * checked, then at most one tunnel is dropped. A tunnel is tested only when the ball's y lies
     * strictly between its bottom and top.
     */
    public void update() {
        if (!isGameOver) {
            // Tunnels are added until the last one's top reaches 1.6 above the ball, the top of
            // the view. For example, at metersReached 2.0 a new one is made while lastTunnel.topY
            // < 3.6.
            if (lastTunnel.topY < metersReached + clippingLine)
                generateNewTunnel();

            metersReached += 0.009f;
            scores += 0.25f;


            for (Tunnel currentTunnel = firstTunnel;
                 currentTunnel != lastTunnel.nextTunnel; currentTunnel = currentTunnel.nextTunnel) {
                if (currentTunnel.bottomY < metersReached &&
                        currentTunnel.topY > metersReached) {
                    Tunnel prevTunnel = (currentTunnel == firstTunnel) ? null
                            : currentTunnel.prevTunnel;

                    Tunnel nextTunnel = (currentTunnel == lastTunnel) ? null
                            : currentTunnel.nextTunnel;

                    if (checkCollisions(prevTunnel, currentTunnel, nextTunnel)) {
                        isGameOver = true;
                    }
                }
            }

            // The first tunnel is released only once its top is more than clippingLine below the
            // ball.
            if (firstTunnel.topY < metersReached - clippingLine) {
                firstTunnel = firstTunnel.nextTunnel;
                tunnelsOnScreen--;
            }
        }
    }
}
