/*
 * findRegions labels the bitmap once and builds the per-pixel map and the id lookup, and every
 * later call works against that state. Taps are resolved by findRegion, and getRegionRows and
 * getLabelSize give a region's shape. fillRegion, restoreColors and applyFills paint into a pixel
 * buffer and keep each region's colour, so a rebuilt buffer can be painted again. release drops
 * the state, and lookups find nothing until findRegions runs again.
 */
package app.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Region map of a line-art bitmap (the bitmap editor's preview PNG, 2048 wide). Opaque pixels
 * (alpha of 128 or more) are lines; every 4-connected area of the other pixels is one region.
 * Areas smaller than MIN_REGION_PIXELS (specks left by anti-aliasing) are no region. A region's id
 * is the pixel index y * width + x of its label point: the middle of the longest run on the
 * region's middle row, so the id always lies inside the region. Rows are int[]{startX, y, endX}
 * with endX inclusive, the form RowFiller paints.
 */
public class FillEngine {
    private static final int MIN_REGION_PIXELS = 10;
    /**
     * Static, so init renames the log tag for every engine in the process.
     */
    private static String tag = "FillEngine";

    private final int width;
    private final int height;
    /** Per pixel: index + 1 of its region in regions, 0 for a line pixel or a speck. */
    private int[] regionOf;
    private final List<Region> regions = new ArrayList<>();
    private final Map<Integer, Region> byId = new HashMap<>();

    private static class Region {
        int id;
        int labelSize;
        final ArrayList<int[]> rows = new ArrayList<>();
        /** The colour last painted into the region, in ARGB; null while it was never painted. */
        Integer color;
    }

    public FillEngine(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Names the screen that uses the engine in its log lines.
     */
    public static void init(String owner, Context context) {
        tag = owner + "/FillEngine";
        LogUtils.logInfo(tag, "ready");
    }

    private static boolean isLinePixel(int argb) {
        // The unsigned shift keeps the alpha byte positive, so alpha 0xFF gives 255, not -1.
        return (argb >>> 24) >= 128;
    }

    /**
     * Finds the regions of the bitmap whose ARGB pixels are given (width * height of them) and
     * returns their ids in scan order of their first pixel.
     */
    public List<Integer> findRegions(int[] pixels) {
        regions.clear();
        byId.clear();
        // Every call rebuilds all state; pixels.length must not exceed width * height, because the
        // scan runs over pixels but indexes arrays of width * height.
        regionOf = new int[width * height];
        boolean[] seen = new boolean[width * height];
        // An explicit stack instead of recursion, so a region of millions of pixels cannot
        // overflow the call stack; it doubles when full.
        int[] stack = new int[1024];
        List<Integer> ids = new ArrayList<>();
        for (int start = 0; start < pixels.length; start++) {
            if (seen[start] || isLinePixel(pixels[start])) {
                continue;
            }
            Region region = new Region();
            int count = 0;
            int sp = 0;
            stack[sp++] = start;
            while (sp > 0) {
                int p = stack[--sp];
                // A pixel can be pushed more than once before its run is marked, so a popped seed
                // that is already covered is dropped.
                if (seen[p]) {
                    continue;
                }
                int y = p / width;
                int rowStart = y * width;
                // Widen the seed to its whole run on this row.
                int sx = p - rowStart;
                while (sx > 0 && !seen[rowStart + sx - 1] && !isLinePixel(pixels[rowStart + sx - 1])) {
                    sx--;
                }
                int ex = p - rowStart;
                while (ex < width - 1 && !seen[rowStart + ex + 1] && !isLinePixel(pixels[rowStart + ex + 1])) {
                    ex++;
                }
                for (int i = sx; i <= ex; i++) {
                    seen[rowStart + i] = true;
                }
                region.rows.add(new int[]{sx, y, ex});
                count += ex - sx + 1;
                // One seed per run of the rows above and below that continues the region.
                for (int ny = y - 1; ny <= y + 1; ny += 2) {
                    if (ny < 0 || ny >= height) {
                        continue;
                    }
                    boolean inRun = false;
                    // Only x in sx..ex is checked on the rows above and below, so diagonal contact
                    // does not join regions (4-connectivity). For a run 3..8 whose row below is
                    // open at 3..4 and 7..8, two seeds are pushed, at 3 and 7.
                    for (int nx = sx; nx <= ex; nx++) {
                        int q = ny * width + nx;
                        boolean open = !seen[q] && !isLinePixel(pixels[q]);
                        if (open && !inRun) {
                            if (sp == stack.length) {
                                int[] bigger = new int[stack.length * 2];
                                System.arraycopy(stack, 0, bigger, 0, sp);
                                stack = bigger;
                            }
                            stack[sp++] = q;
                        }
                        inRun = open;
                    }
                }
            }
            // Specks stay marked seen and keep 0 in regionOf, so they are never rescanned and
            // never hit by a tap.
            if (count < MIN_REGION_PIXELS) {
                continue;
            }
            placeLabel(region);
            regions.add(region);
            byId.put(region.id, region);
            // Marks start at 1 so that 0 can mean no region.
            int mark = regions.size();
            for (int[] row : region.rows) {
                for (int i = row[0]; i <= row[2]; i++) {
                    regionOf[row[1] * width + i] = mark;
                }
            }
            ids.add(region.id);
        }
        LogUtils.logInfo(tag, "regions: " + ids.size());
        return ids;
    }

    private void placeLabel(Region region) {
        int minY = Integer.MAX_VALUE;
        int maxY = Integer.MIN_VALUE;
        for (int[] row : region.rows) {
            minY = Math.min(minY, row[1]);
            maxY = Math.max(maxY, row[1]);
        }
        int midY = (minY + maxY) / 2;
        int[] best = null;
        int bestDistance = Integer.MAX_VALUE;
        // The longest run of the row nearest the middle (a ring-like region may have no run on the
        // exact middle row).
        for (int[] row : region.rows) {
            int distance = Math.abs(row[1] - midY);
            // Ties on distance keep the earlier row unless a later one is strictly longer.
            if (best == null || distance < bestDistance
                    || (distance == bestDistance && row[2] - row[0] > best[2] - best[0])) {
                best = row;
                bestDistance = distance;
            }
        }
        // Example at width 2048: the best row {3, 7, 11} gives id 7 * 2048 + 7 = 14343, and in a
        // region 5 rows tall the label size is min(9, 5) / 2 = 2.
        region.id = best[1] * width + (best[0] + best[2]) / 2;
        region.labelSize = Math.max(1, Math.min(best[2] - best[0] + 1, maxY - minY + 1) / 2);
    }

    public int getLabelSize(Integer id) {
        Region region = byId.get(id);
        return region == null ? 0 : region.labelSize;
    }

    /**
     * The region at (x, y) when it is one of the candidates; otherwise the nearest candidate
     * region within tolerance pixels (square rings around the point). -1 when there is none.
     */
    public Integer findRegion(int x, int y, int tolerance, List candidateIds) {
        if (regionOf == null) {
            return -1;
        }
        // Ids are compared as boxed values, so candidateIds must hold Integers to match.
        Set<Object> candidates = new HashSet<Object>(candidateIds);
        // Rings grow outward from d = 0, the tapped pixel itself; the first candidate found wins,
        // so within a ring the upper rows and left columns are tried first.
        for (int d = 0; d <= tolerance; d++) {
            for (int ny = y - d; ny <= y + d; ny++) {
                if (ny < 0 || ny >= height) {
                    continue;
                }
                boolean edgeRow = ny == y - d || ny == y + d;
                // On inner rows the step of 2d visits only the ring's two side columns: at d = 2
                // the top and bottom rows check x - 2 to x + 2, and the rows between check only x
                // - 2 and x + 2.
                for (int nx = x - d; nx <= x + d; nx += edgeRow ? 1 : Math.max(1, 2 * d)) {
                    if (nx < 0 || nx >= width) {
                        continue;
                    }
                    int mark = regionOf[ny * width + nx];
                    if (mark > 0 && candidates.contains(regions.get(mark - 1).id)) {
                        return regions.get(mark - 1).id;
                    }
                }
            }
        }
        return -1;
    }

    public ArrayList getRegionRows(Integer id) {
        ArrayList rows = new ArrayList();
        Region region = byId.get(id);
        if (region != null) {
            for (int[] row : region.rows) {
                // Copies, so a caller that edits the rows cannot change the engine's regions.
                rows.add(row.clone());
            }
        }
        return rows;
    }

    /**
     * Paints the region into pixels in the order RowFiller writes (red and blue swapped, the
     * order copyPixelsFromBuffer reads), and remembers the colour for applyFills.
     */
    public void fillRegion(int[] pixels, int color, Integer id) {
        Region region = byId.get(id);
        if (region == null || pixels == null) {
            return;
        }
        // Stored unswapped in ARGB, the same form restoreColors writes; only the painted value is
        // swapped.
        region.color = color;
        paint(pixels, ColorUtils.swapRedBlue(color), region);
    }

    /**
     * Remembers the colour of each filled region as it shows at the region's id in an earlier
     * saved image (ARGB pixels of the same size), so applyFills can repaint it.
     */
    public void restoreColors(int[] savedPixels, List filled) {
        for (Object id : filled) {
            Region region = byId.get(id);
            if (region != null && savedPixels != null && region.id < savedPixels.length) {
                // The pixel at index id lies inside the region, so it carries the region's colour;
                // its alpha is forced to opaque.
                region.color = savedPixels[region.id] | 0xFF000000;
            }
        }
    }

    /**
     * Repaints every filled region (of all) whose colour is known.
     */
    public void applyFills(int[] pixels, ArrayList filled, List all) {
        if (pixels == null || filled == null) {
            return;
        }
        for (Object id : filled) {
            Region region = byId.get(id);
            // A null all applies no filter; a region with no known colour is left as it is.
            if (region != null && region.color != null && (all == null || all.contains(id))) {
                paint(pixels, ColorUtils.swapRedBlue(region.color), region);
            }
        }
    }

    private void paint(int[] pixels, int color, Region region) {
        for (int[] row : region.rows) {
            int base = row[1] * width;
            for (int i = row[0]; i <= row[2]; i++) {
                pixels[base + i] = color;
            }
        }
    }

    public void release() {
        // With regionOf null, findRegion returns -1; the lookups are empty, so getLabelSize gives
        // 0 and painting skips every id.
        regionOf = null;
        regions.clear();
        byId.clear();
    }
}
