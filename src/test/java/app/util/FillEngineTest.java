/*
 * Checks FillEngine on a synthetic line-art buffer, a row-major ARGB array indexed as y * W + x.
 * findRegions returns one id per enclosed area. findRegion maps a tap to a candidate id within a
 * pixel tolerance, or -1. fillRegion and applyFills then paint regions into buffers. The id list
 * from findRegions is passed back into every later call, so each test calls findRegions first.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class FillEngineTest {
    /**
     * Because pixels are stored row by row, id % W gives the column of a pixel index. The first
     * test relies on that to place each region id.
     */
    private static final int W = 2048;
    private static final int H = 40;
    /**
     * Opaque black marks line pixels; every pixel left at 0 is transparent background.
     */
    private static final int LINE = 0xFF000000;

    /**
     * A 2048x40 line art: a vertical line at x 100..103 splits it in two regions; a 2x2 hole
     * inside a filled box (x 500..509, y 10..19) is a speck and no region.
     */
    private static int[] lineArt() {
        int[] pixels = new int[W * H];
        for (int y = 0; y < H; y++) {
            for (int x = 100; x <= 103; x++) {
                pixels[y * W + x] = LINE;
            }
            for (int x = 500; x <= 509; x++) {
                // The box covers columns 500..509 and rows 10..19. It skips columns 504..505 in
                // rows 14..15, so those four pixels stay 0 and are fully enclosed by line.
                if (y >= 10 && y <= 19 && !(x >= 504 && x <= 505 && y >= 14 && y <= 15)) {
                    pixels[y * W + x] = LINE;
                }
            }
        }
        return pixels;
    }

    @Test
    public void linesSplitRegionsAndSpecksAreNoRegion() {
        FillEngine engine = new FillEngine(W, H);
        List<Integer> ids = engine.findRegions(lineArt());
        // Only two regions are found: columns 0..99, and the area right of the line, which also
        // surrounds the box.
        assertEquals(2, ids.size());
        // Each id lies inside its region: left of the line, and right of it.
        assertTrue(ids.get(0) % W < 100);
        assertTrue(ids.get(1) % W > 103);
        // The speck inside the box is not part of any region.
        assertEquals(-1, (int) engine.findRegion(504, 14, 0, ids));
    }

    @Test
    public void tapOnALineFindsTheNearestCandidateWithinTolerance() {
        FillEngine engine = new FillEngine(W, H);
        List<Integer> ids = engine.findRegions(lineArt());
        assertEquals(ids.get(0), engine.findRegion(50, 20, 0, ids));
        // x 101 is on the line: 1 pixel away lies the left region.
        assertEquals(ids.get(0), engine.findRegion(101, 20, 2, ids));
        // Only the right region is still unfilled: the tap reaches it across the line.
        assertEquals(ids.get(1), engine.findRegion(101, 20, 3, new ArrayList<>(Arrays.asList(ids.get(1)))));
        // Too far from any candidate.
        assertEquals(-1, (int) engine.findRegion(50, 20, 5, new ArrayList<>(Arrays.asList(ids.get(1)))));
    }

    @Test
    public void filledRegionsAreRepaintedInTheirColour() {
        FillEngine engine = new FillEngine(W, H);
        int[] pixels = lineArt();
        List<Integer> ids = engine.findRegions(pixels);
        engine.fillRegion(pixels, 0xFF112233, ids.get(1));
        int[] other = new int[W * H];
        engine.applyFills(other, new ArrayList<>(ids), ids);
        // Painted in the order copyPixelsFromBuffer reads (red and blue swapped); lines untouched.
        assertEquals(0xFF332211, pixels[20 * W + 1000]);
        assertEquals(LINE, pixels[20 * W + 101]);
        // Column 2047 is the last column of the right region, so the fill reaches the buffer's
        // right edge.
        assertEquals(0xFF332211, other[20 * W + 2047]);
        // The left region was never painted, so applyFills leaves it.
        assertNotEquals(0xFF332211, other[20 * W + 50]);
        int rowPixels = 0;
        for (Object row : engine.getRegionRows(ids.get(0))) {
            int[] span = (int[]) row;
            rowPixels += span[2] - span[0] + 1;
        }
        // The left region spans columns 0..99 on all 40 rows: 100 * 40 = 4000 pixels. Each row
        // entry holds its first column at index 0 and its last column, inclusive, at index 2.
        assertEquals(100 * H, rowPixels);
    }
}
