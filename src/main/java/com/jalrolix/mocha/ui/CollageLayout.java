/*
 * Supplies the collage geometry: for a cell count and index it gives where a cell's scaled bitmap
 * is placed and which part of that bitmap stays visible. Every value comes from the square side
 * and the two ratios, with a main square of 0.95 of the side centred by equal insets. Placement
 * and clip are chosen by separate switches, so they only line up when both are read with the same
 * count.
 */
package com.jalrolix.mocha.ui;

public class CollageLayout {
    /**
     * Index 0 is the main square's share of the side. Index 1 is the smaller scale used for the
     * right-hand cells of the three-cell layout.
     */
    private static final float[] RATIOS = new float[]{0.95f, 0.60f};

    /**
     * For size 200 the square is 190 and both insets are 5.
     */
    public static float[] getSquareInset(float size) {
        float square = RATIOS[0] * size;
        float xInset = (size - square) / 2.0f;
        float yInset = xInset;

        return new float[]{xInset, yInset};
    }

    // Returns {x offset, y offset, scale} of a cell
    public static float[] getCellRect(int bitmapCount, int index, float size) {
        // One cell uses the centred placement and two cells the side-by-side shift. Every other
        // count, including zero and more than three, uses the top-row table.
        switch (bitmapCount) {
            case 1:
                return getPairRects(index, size);
            case 2:
                return getStackRects(index, size);
            default:
                return getTopRowRects(index, size);
        }
    }

    // Returns the visible {left, top, right, bottom} area of a cell
    public static float[] getCellRects(int bitmapCount, int index, float size) {
        // Counts outside one to four fall back to the four-cell clip.
        switch (bitmapCount) {
            case 1:
                return getSingleRect(index, size);
            case 2:
                return getTwoColumnRects(index, size);
            case 3:
                return getThreeCellRects(index, size);
            case 4:
                return getFourCellRects(index, size);
            default:
                return getFourCellRects(index, size);
        }
    }

    /**
     * The index is ignored; size 200 gives {5, 5, 0.95}.
     */
    private static float[] getPairRects(int index, float size) {
        float square = RATIOS[0] * size;
        float xInset = (size - square) / 2.0f;
        float yInset = xInset;

        return new float[]{xInset, yInset, RATIOS[0]};
    }

    /**
     * The full-size bitmap is shifted a quarter square left for index 0 and right for index 1,
     * giving x offsets of -42.5 and 52.5 for size 200. Clipped by getTwoColumnRects, these land on
     * canvas x 5 to 100 and 100 to 195.
     */
    private static float[] getStackRects(int index, float size) {
        float square = RATIOS[0] * size;
        float xInset = (size - square) / 2.0f;
        float yInset = xInset;
        float rectF;
        switch (index) {
            case 1:
                rectF = yInset + square / 4.0f;
                return new float[]{rectF, yInset, RATIOS[0]};
            case 0:
                rectF = yInset - square / 4.0f;
                return new float[]{rectF, yInset, RATIOS[0]};
            default:
                return new float[]{0.0f, 0.0f, RATIOS[0]};
        }
    }

    /**
     * With size 200, height is 120 - 95 = 25. Index 0 matches the left half of the two-cell
     * layout. Indexes 1 and 2 are scaled to 0.6 and placed at x 87.5 with y -7.5 and 87.5, so the
     * getThreeCellRects clip covers the top-right and bottom-right quarters. Other indexes reuse
     * the index 0 placement.
     */
    private static float[] getTopRowRects(int index, float size) {
        float square = RATIOS[0] * size;
        float height = RATIOS[1] * size - (RATIOS[0] * size / 2.0f);
        float xInset = (size - square) / 2.0f;
        float yInset = xInset;
        float rectF;
        switch (index) {
            case 0:
                rectF = yInset - square / 4.0f;
                return new float[]{rectF, yInset, RATIOS[0]};
            case 1:
                rectF = square / 2.0f + xInset - height / 2.0f;
                return new float[]{rectF, yInset - height / 2.0f, RATIOS[1]};
            case 2:
                float xRect = square / 2.0f + xInset - height / 2.0f;
                return new float[]{xRect, xRect, RATIOS[1]};
            default:
                return new float[]{yInset - square / 4.0f, yInset, RATIOS[0]};
        }
    }

    /**
     * Keeps the whole scaled square, {0, 0, 190, 190} for size 200.
     */
    private static float[] getSingleRect(int index, float size) {
        float newSize = size * RATIOS[0];
        return new float[]{0.0f, 0.0f, newSize, newSize};
    }

    /**
     * Every index gets the same central strip, {47.5, 0, 142.5, 190} for size 200. The default's
     * bottom of newSize equals the xSize * 2 used by the other cases.
     */
    private static float[] getTwoColumnRects(int index, float size) {
        float newSize = size * RATIOS[0];
        float xSize;
        switch (index) {
            case 0:
                xSize = newSize / 2.0f;
                return new float[]{xSize / 2.0f, 0.0f, (newSize / 2.0f) + (xSize / 2.0f), xSize * 2.0f};
            case 1:
                xSize = newSize / 2.0f;
                return new float[]{xSize / 2.0f, 0.0f, (newSize / 2.0f) + (xSize / 2.0f), xSize * 2.0f};
            default:
                xSize = newSize / 2.0f;
                return new float[]{xSize / 2.0f, 0.0f, (newSize / 2.0f) + (xSize / 2.0f), newSize};
        }
    }

    /**
     * Index 0 reuses the central strip. Every other index keeps {12.5, 12.5, 107.5, 107.5} for
     * size 200, which is the centred part of the 120-pixel bitmap produced by the 0.6 scale.
     */
    private static float[] getThreeCellRects(int index, float size) {
        float square = RATIOS[0] * size;
        float height = RATIOS[1] * size - size * RATIOS[0] / 2.0f;
        float rectF;
        switch (index) {
            case 0:
                rectF = square / 2.0f;
                return new float[]{rectF / 2.0f, 0.0f, (square / 2.0f) + (rectF / 2.0f), rectF * 2.0f};
            case 1:
                float llX = height / 2.0f;
                float urX = (square / 2.0f) + llX;
                return new float[]{llX, llX, urX, urX};
            case 2:
                float xAxisCoord = height / 2.0f;
                return new float[]{xAxisCoord, xAxisCoord, xAxisCoord + square / 2.0f, xAxisCoord + square / 2.0f};
            default:
                float defaultCoord = height / 2.0f;
                return new float[]{defaultCoord, defaultCoord, defaultCoord + square / 2.0f, defaultCoord + square / 2.0f};
        }
    }

    /**
     * All indexes return the same square as the right-hand cells of the three-cell clip, so four
     * cells differ only in their placement.
     */
    private static float[] getFourCellRects(int index, float size) {
        float square = RATIOS[0] * size;
        float height = RATIOS[1] * size - size * RATIOS[0] / 2.0f;
        float yAxisCoord;
        switch (index) {
            case 0:
                yAxisCoord = height / 2.0f;
                return new float[]{yAxisCoord, yAxisCoord, yAxisCoord + square / 2.0f, yAxisCoord + square / 2.0f};
            case 1:
                yAxisCoord = height / 2.0f;
                return new float[]{yAxisCoord, yAxisCoord, yAxisCoord + square / 2.0f, yAxisCoord + square / 2.0f};
            case 2:
                yAxisCoord = height / 2.0f;
                return new float[]{yAxisCoord, yAxisCoord, yAxisCoord + square / 2.0f, yAxisCoord + square / 2.0f};
            case 3:
                yAxisCoord = height / 2.0f;
                return new float[]{yAxisCoord, yAxisCoord, yAxisCoord + square / 2.0f, yAxisCoord + square / 2.0f};
            default:
                yAxisCoord = height / 2.0f;
                return new float[]{yAxisCoord, yAxisCoord, yAxisCoord + square / 2.0f, yAxisCoord + square / 2.0f};
        }
    }
}
