/*
 * Builds every sample-content output in one pass from in-memory descriptions. main defines each
 * picture as a list of coloured convex polygons, and for each one writeArt produces the plain SVG,
 * the cover and complete previews and the encrypted art file. main also assembles the seven JSON
 * documents as insertion-ordered maps, which json serializes and zip packs with a fixed entry
 * time. encrypt and netKey apply AES/CBC. The static root and server paths are set at the start of
 * main and read by every writer, so no writer may run before that.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Makes the sample content: the seven config json files, the config zip (server copy and
 * src/main/assets/shipped/pic.zip), the encrypted art files, the preview/banner/theme images and
 * src/main/res/values/net_key.xml. Run from the repository root: {@code java content/Generate.java}.
 * JDK only; the output is deterministic (fixed IVs and zip times), so a rerun gives the same files.
 *
 * Formats (see JsonConfigConverter, SvgActivity, CryptoUtils, AppDataManager.getAppKey):
 * - art file = 16-byte IV + AES/CBC/PKCS5Padding ciphertext under the content key (UTF-8 bytes);
 * - Art_type "svg": the .bin is the encrypted SVG; other types: the .bin is a zip holding
 *   uuid/uuid.bin (encrypted SVG) and uuid/uuid_bgp.bin (encrypted PNG background);
 * - app_net_key = Base64(AES/CBC(key + key, iv = key, content key)), key = the first 16 characters
 *   of AppDataManager's packageName field without dots.
 */
public class Generate {

    /** Content key of the sample content (chosen for it; 16 characters = AES-128). */
    static final String CONTENT_KEY = "SampleContentKey";
    /** AppDataManager.packageName, from which getAppKey derives the key of app_net_key. */
    static final String KEY_SOURCE = "com.android.example.color.game";
    /**
     * Side of the square picture canvas, in SVG units and in rendered pixels; the shape helpers
     * divide it, so 240 gives halves of 120 and thirds of 80.
     */
    static final int SIZE = 240;
    /**
     * Milliseconds since the epoch, the unit ZipEntry.setTime takes; every entry gets the same
     * value.
     */
    static final long ZIP_TIME = 1796083200000L; // 2026-12-01, fixed so the zips are stable

    /**
     * Absolute, normalized output root and its content/server subfolder; assigned in main before
     * any writer runs, null before that.
     */
    static Path root;
    static Path server;

    // ---- pictures ------------------------------------------------------------------------

    static class Block {
        /**
         * Flat vertex list x0, y0, x1, y1 and so on. inset and labelBox assume a convex polygon
         * with its vertices in boundary order, and d closes the path back to the first vertex.
         */
        final double[] pts;
        final Color color;
        Block(Color color, double... pts) { this.color = color; this.pts = pts; }
    }

    /**
     * One picture's record, feeding both its pictures.json entry and writeArt. complete is the
     * extension of the complete preview, and the value gif switches writeArt to GIF output;
     * transparent is only copied into the JSON.
     */
    static class Pic {
        String uuid, type, unlock, complete = "png";
        int times = 1, clicks;
        long timestamp;
        boolean transparent;
        List<Block> blocks;
    }

    /**
     * Opaque colour from a 0xRRGGBB value; alpha is 255.
     */
    static Color c(int rgb) { return new Color(rgb); }

    /**
     * Corners in the order top-left, top-right, bottom-right, bottom-left, one winding throughout;
     * rect(c, 0, 0, 120, 120) gives 0,0 120,0 120,120 0,120.
     */
    static Block rect(Color col, double x, double y, double w, double h) {
        return new Block(col, x, y, x + w, y, x + w, y + h, x, y + h);
    }

    /** Four quadrants, colours a b / b a. */
    static List<Block> quadrants(Color a, Color b) {
        // h is 120 for SIZE 240, so each quadrant is 120 by 120 and the diagonal pairs share a
        // colour.
        double h = SIZE / 2.0;
        return List.of(rect(a, 0, 0, h, h), rect(b, h, 0, h, h), rect(b, 0, h, h, h), rect(a, h, h, h, h));
    }

    /** A centre diamond and four corner triangles. */
    static List<Block> diamond(Color inner, Color corner) {
        // The diamond touches the midpoints of the four sides, and each corner triangle fills the
        // gap to one canvas corner, so the five blocks tile the square.
        double s = SIZE, h = s / 2;
        return List.of(new Block(inner, h, 0, s, h, h, s, 0, h),
                new Block(corner, 0, 0, h, 0, 0, h),
                new Block(corner, h, 0, s, 0, s, h),
                new Block(corner, s, h, s, s, h, s),
                new Block(corner, 0, h, h, s, 0, s));
    }

    /** Four triangles meeting in the centre: top, right, bottom, left. */
    static List<Block> tent(Color top, Color sides, Color bottom) {
        // All four triangles share the apex at the centre, 120,120; the left and right ones both
        // take the sides colour.
        double s = SIZE, h = s / 2;
        return List.of(new Block(top, 0, 0, s, 0, h, h),
                new Block(sides, s, 0, s, s, h, h),
                new Block(bottom, s, s, 0, s, h, h),
                new Block(sides, 0, s, 0, 0, h, h));
    }

    /** Three rows and two columns, colours cycling through the given ones. */
    static List<Block> grid(Color... cols) {
        List<Block> list = new ArrayList<>();
        // Cells are 120 by 80 and the colour index is (row * 2 + column) % cols.length. Three
        // colours run 0,1,2,0,1,2 over the cells, while two colours give each column a single
        // colour throughout.
        double w = SIZE / 2.0, h = SIZE / 3.0;
        for (int r = 0; r < 3; r++)
            for (int k = 0; k < 2; k++)
                list.add(rect(cols[(r * 2 + k) % cols.length], k * w, r * h, w, h));
        return list;
    }

    /** Three horizontal stripes. */
    static List<Block> stripes(Color a, Color b, Color d) {
        // The last stripe takes SIZE - 2h, so the heights sum to SIZE even when SIZE / 3.0 is not
        // exact; for 240 all three are 80.
        double h = SIZE / 3.0;
        return List.of(rect(a, 0, 0, SIZE, h), rect(b, 0, h, SIZE, h), rect(d, 0, 2 * h, SIZE, SIZE - 2 * h));
    }

    /**
     * The day must be ISO yyyy-MM-dd, or LocalDate.parse throws.
     */
    static Pic pic(String uuid, String type, String unlock, int times, String day, List<Block> blocks) {
        Pic p = new Pic();
        p.uuid = uuid;
        p.type = type;
        p.unlock = unlock;
        p.times = times;
        p.blocks = blocks;
        // noon UTC, the same calendar day in every time zone from UTC-11 to UTC+11
        p.timestamp = LocalDate.parse(day).atTime(12, 0).toEpochSecond(ZoneOffset.UTC);
        // hashCode % 900 lies in -899..899, so its absolute value plus 100 keeps clicks in
        // 100..999, and the same uuid always gives the same count.
        p.clicks = 100 + Math.abs(uuid.hashCode() % 900);
        return p;
    }

    // ---- main ----------------------------------------------------------------------------

    public static void main(String[] args) throws Exception {
        // Set before any AWT class loads, so drawing images needs no display.
        System.setProperty("java.awt.headless", "true");
        // An optional first argument names the repository root; otherwise the working directory is
        // used.
        root = Paths.get(args.length > 0 ? args[0] : ".").toAbsolutePath().normalize();
        // Checked first, so a wrong working directory fails before any file is written.
        if (!Files.isDirectory(root.resolve("content"))) throw new IllegalStateException("run from the repository root");
        server = root.resolve("content/server");

        Color red = c(0xE53935), yellow = c(0xFDD835), blue = c(0x42A5F5), green = c(0x66BB6A),
                brown = c(0x8D6E63), pink = c(0xF48FB1), purple = c(0x7E57C2), orange = c(0xFB8C00);

        // Picture uuids have 6 characters: a launch link keeps only the last 6 characters.
        List<Pic> pics = new ArrayList<>();
        pics.add(pic("ss0001", "svg", "free", 1, "2026-12-15", quadrants(red, yellow)));
        pics.add(pic("ss0002", "svg", "iap", 1, "2026-12-14", diamond(pink, green)));
        pics.add(pic("ss0003", "svg", "ad", 1, "2026-12-10", tent(blue, green, brown)));
        pics.add(pic("ss0004", "svg", "ad", 2, "2026-12-09", grid(purple, yellow, orange)));
        Pic twin = pic("tw0001", "twin", "free", 1, "2026-12-15", stripes(blue, yellow, green));
        pics.add(twin);
        Pic zipped = pic("zp0001", "zipped", "ad", 1, "2026-12-08", diamond(orange, blue));
        // Only the JSON Transparent flag changes; writeArt renders this picture like the others.
        zipped.transparent = true;
        pics.add(zipped);
        Pic gif = pic("gf0001", "svg", "free", 1, "2026-12-15", tent(yellow, pink, purple));
        // Switches the complete preview to GIF, both in the JSON path and in writeArt.
        gif.complete = "gif";
        pics.add(gif);
        // daily pictures (their Timestamp is replaced by the daily.json date)
        pics.add(pic("dy0001", "svg", "ad", 1, "2026-12-15", stripes(red, green, blue)));
        pics.add(pic("dy0002", "svg", "iap", 1, "2026-12-14", quadrants(green, pink)));
        pics.add(pic("dy0003", "svg", "ad", 2, "2026-12-13", diamond(yellow, purple)));
        pics.add(pic("dy0004", "svg", "iap", 1, "2026-11-30", grid(blue, orange)));
        pics.add(pic("dy0005", "zipped", "free", 1, "2026-11-29", tent(green, blue, yellow)));
        pics.add(pic("dy0006", "svg", "free", 1, "2026-12-16", grid(pink, blue, yellow)));
        pics.add(pic("dy0007", "svg", "ad", 1, "2026-12-17", stripes(orange, purple, green)));

        // Insertion-ordered maps are used throughout, so json emits keys in the order they are put
        // and the output repeats byte for byte.
        Map<String, Object> pictures = new LinkedHashMap<>();
        for (Pic p : pics) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("Art_type", p.type);
            m.put("Art_data", "art/" + p.uuid + ".bin");
            m.put("Art_cover_preview_l", "preview/" + p.uuid + "_cover.png");
            m.put("Art_complete_preview_l", "preview/" + p.uuid + "_complete." + p.complete);
            m.put("Unlock_type_android", p.unlock);
            m.put("Unlock_times", p.times);
            m.put("Timestamp", p.timestamp);
            m.put("Transparent", p.transparent);
            m.put("Clicks", p.clicks);
            pictures.put(p.uuid, m);
            // Writes the SVG, the previews and the art file for this picture while its JSON entry
            // is made.
            writeArt(p);
        }
        // line-art PNG picture for the bitmap colouring screen (EditActivity loads its cover)
        Map<String, Object> line = new LinkedHashMap<>();
        line.put("Art_type", "png");
        // Empty Art_data and empty complete preview: this entry has no art file, only the cover
        // written by writeLineArt.
        line.put("Art_data", "");
        line.put("Art_cover_preview_l", "lineart/ln0001.png");
        line.put("Art_complete_preview_l", "");
        line.put("Unlock_type_android", "free");
        line.put("Unlock_times", 1);
        // Borrows the first picture's timestamp.
        line.put("Timestamp", pics.get(0).timestamp);
        line.put("Transparent", false);
        line.put("Clicks", 42);
        pictures.put("ln0001", line);
        writeLineArt();

        Map<String, Object> picturesJson = new LinkedHashMap<>();
        // Empty: NetworkHelper.buildApiUrl then uses its default prefix (the color.server property).
        picturesJson.put("PicturePrefix", "");
        picturesJson.put("Pictures", pictures);

        Map<String, Object> category = new LinkedHashMap<>();
        // Category keys are opaque ids; the same strings appear in the bundle's Categories list
        // below, so both places must match exactly.
        category.put("0122c0cc2958a3eb", cat("New Today", "Nouveautés", "ss0001", "gf0001", "tw0001", "ss0002"));
        category.put("2edbba56da", cat("Top 10", "Top 10", "ss0003", "ss0004", "zp0001", "dy0001", "ss0001", "gf0001"));
        category.put("5a1c0de2b7", cat("Shapes", "Formes", "ss0001", "ss0003", "tw0001", "zp0001"));
        category.put("9f3e7a41c0", cat("Flowers", "Fleurs", "ss0002", "ss0004", "gf0001", "dy0002"));

        Map<String, Object> theme = new LinkedHashMap<>();
        theme.put("th0flowers", themeEntry("th0flowers", "Flower Garden", "A paid theme of blooms", "ss0002", "ss0004", "zp0001"));
        theme.put("th0free", themeEntry("th0free", "Free Shapes", "A free theme", "ss0001", "tw0001", "ss0003"));

        Map<String, Object> collection = new LinkedHashMap<>();
        Map<String, Object> col1 = new LinkedHashMap<>();
        col1.put("UnlockType", "ad");
        col1.put("UnlockTimes", "1");
        col1.put("Cover", "collection/col0spring_cover.png");
        col1.put("BigCover", "collection/col0spring_big.png");
        col1.put("TargetUuid", "ss0003");
        col1.put("Name", names("Spring", "Printemps"));
        col1.put("Description", names("Fresh colours", "Couleurs fraîches"));
        col1.put("List", List.of("ss0003", "ss0001", "zp0001"));
        collection.put("col0spring", col1);
        Map<String, Object> col2 = new LinkedHashMap<>();
        col2.put("UnlockType", "free");
        col2.put("UnlockTimes", 2);
        col2.put("Cover", "collection/col0night_cover.png");
        col2.put("BigCover", "collection/col0night_big.png");
        col2.put("TargetUuid", "tw0001");
        col2.put("Name", names("Night", "Nuit"));
        col2.put("List", List.of("tw0001", "gf0001"));
        collection.put("col0night", col2);

        // Keys are yyyyMMdd day strings, each mapped to one of the dy pictures defined above.
        Map<String, Object> daily = new LinkedHashMap<>();
        daily.put("20261217", "dy0007");
        daily.put("20261216", "dy0006");
        daily.put("20261215", "dy0001");
        daily.put("20261214", "dy0002");
        daily.put("20261213", "dy0003");
        daily.put("20261130", "dy0004");
        daily.put("20261129", "dy0005");

        // Each row holds the banner id, its type and a target id or null; a null target leaves out
        // the Target object.
        String[][] bannerDefs = {
                {"bn0anchor", "anchor", "5a1c0de2b7"},
                {"bn0sub", "subscription", null},
                {"bn0noads", "remove_ads_banner", null},
                {"bn0daily", "daily", null},
                {"bn0coll", "collections", "th0flowers"},
                {"bn0pic", "picture", "ss0003"},
                {"bn0link", "reference_link", "https://www.example.com/"}};
        Map<String, Object> banner = new LinkedHashMap<>();
        // Seven colours for seven banners: banner i uses colour i as ground and colour (i + 3) % 7
        // as band, so banner 5 is red with a purple band. The modulus assumes exactly seven
        // colours.
        Color[] bannerColors = {blue, purple, orange, green, pink, red, brown};
        // Keeps the banner ids in definition order for the bundle's Banner list.
        List<String> bannerOrder = new ArrayList<>();
        for (int i = 0; i < bannerDefs.length; i++) {
            String[] d = bannerDefs[i];
            Map<String, Object> b = new LinkedHashMap<>();
            b.put("Type", d[1]);
            b.put("Image", "banner/" + d[0] + ".png");
            if (d[2] != null) b.put("Target", Map.of("target", d[2]));
            banner.put(d[0], b);
            bannerOrder.add(d[0]);
            writePng(plainImage(690, 300, bannerColors[i], bannerColors[(i + 3) % 7]), server.resolve("banner/" + d[0] + ".png"));
        }

        Map<String, Object> paint = new LinkedHashMap<>();
        // Today-new first: AppDataManager.getLatestTimestamp reads the first category's newest item.
        paint.put("Categories", List.of("0122c0cc2958a3eb", "2edbba56da", "5a1c0de2b7", "9f3e7a41c0"));
        paint.put("Banner", bannerOrder);
        paint.put("Theme", List.of(
                themeRef("th0flowers", "com.qybteck.color.by.number.paint.flowers"),
                themeRef("th0free", "")));
        paint.put("Collection", List.of(Map.of("Collection_id", "col0spring"), Map.of("Collection_id", "col0night")));
        Map<String, Object> bundle = new LinkedHashMap<>();
        bundle.put("com.qybteck.color.by.number.paint", paint);

        // These are the paths that themeRef and themeEntry derive from the theme ids, and the
        // collection images match the Cover and BigCover entries of col1 and col2.
        writePng(plainImage(480, 270, pink, green), server.resolve("theme/th0flowers_cover.png"));
        writePng(plainImage(720, 1280, c(0xFCE4EC), pink), server.resolve("theme/th0flowers_bg.png"));
        writePng(plainImage(480, 270, blue, yellow), server.resolve("theme/th0free_cover.png"));
        writePng(plainImage(720, 1280, c(0xE3F2FD), blue), server.resolve("theme/th0free_bg.png"));
        writePng(plainImage(300, 300, green, yellow), server.resolve("collection/col0spring_cover.png"));
        writePng(plainImage(690, 390, green, yellow), server.resolve("collection/col0spring_big.png"));
        writePng(plainImage(300, 300, purple, blue), server.resolve("collection/col0night_cover.png"));
        writePng(plainImage(690, 390, purple, blue), server.resolve("collection/col0night_big.png"));

        // The file names double as zip entry names, and the order here fixes their order in the
        // zip.
        Map<String, String> files = new LinkedHashMap<>();
        files.put("bundle.json", json(bundle, ""));
        files.put("banner.json", json(banner, ""));
        files.put("category.json", json(category, ""));
        files.put("pictures.json", json(picturesJson, ""));
        files.put("theme.json", json(theme, ""));
        files.put("daily.json", json(daily, ""));
        files.put("collection.json", json(collection, ""));
        Map<String, byte[]> entries = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : files.entrySet()) {
            // A trailing newline is added, and the same bytes go to content/config and into the
            // zip.
            byte[] data = (e.getValue() + "\n").getBytes(StandardCharsets.UTF_8);
            write(root.resolve("content/config/" + e.getKey()), data);
            entries.put(e.getKey(), data);
        }
        // The zip is built once and written to both places, so the server copy and the shipped
        // asset are identical.
        byte[] zip = zip(entries);
        write(server.resolve("pic.zip"), zip);
        write(root.resolve("src/main/assets/shipped/pic.zip"), zip);

        // The resource value is netKey's Base64 text, whose characters need no XML escaping.
        write(root.resolve("src/main/res/values/net_key.xml"), ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<!-- Made by content/Generate.java: the sample content's key in the form AppDataManager.getAppKey reads. -->\n"
                + "<resources>\n    <string name=\"app_net_key\" translatable=\"false\">" + netKey() + "</string>\n</resources>\n")
                .getBytes(StandardCharsets.UTF_8));
        System.out.println("sample content written under " + root);
    }

    /**
     * Localized text object with en and fr keys, in that order.
     */
    static Map<String, Object> names(String en, String fr) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("en", en);
        m.put("fr", fr);
        return m;
    }

    /**
     * Category object: localized Name plus the ordered uuid List.
     */
    static Map<String, Object> cat(String en, String fr, String... uuids) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Name", names(en, fr));
        m.put("List", Arrays.asList(uuids));
        return m;
    }

    /**
     * The same text is used for both languages.
     */
    static Map<String, Object> themeEntry(String id, String name, String description, String... uuids) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Background", "theme/" + id + "_bg.png");
        m.put("Name", names(name, name));
        m.put("Description", names(description, description));
        m.put("List", Arrays.asList(uuids));
        return m;
    }

    /**
     * An empty Iap_id is still written, as an empty string.
     */
    static Map<String, Object> themeRef(String id, String iap) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Theme_id", id);
        m.put("Cover1", "theme/" + id + "_cover.png");
        m.put("Iap_id", iap);
        return m;
    }

    // ---- art files -----------------------------------------------------------------------

    static String svg(Pic p) {
        // Two groups are written: the filled blocks first, then every edge as a dark filled strip,
        // so the outlines paint over the fills.
        StringBuilder sb = new StringBuilder();
        sb.append("<svg xmlns=\"http://www.w3.org/2000/svg\" viewBox=\"0 0 ").append(SIZE).append(' ').append(SIZE)
                .append("\" width=\"").append(SIZE).append("\" height=\"").append(SIZE).append("\">\n");
        sb.append("<g id=\"blocks\">\n");
        for (Block b : p.blocks) {
            // With a background image (twin after the magic, zipped) the outlines are not drawn:
            // the blocks leave them free, so the background's own lines show between them.
            double[] pts = "svg".equals(p.type) ? b.pts : inset(b.pts, 0.5);
            // The id is the labelBox square. The fill drops the alpha byte, so 0xE53935 becomes
            // #e53935.
            sb.append("<path id=\"").append(labelBox(b)).append("\" fill=\"")
                    .append(String.format("#%06x", b.color.getRGB() & 0xFFFFFF)).append("\" d=\"").append(d(pts)).append("\"/>\n");
        }
        sb.append("</g>\n<g id=\"lines\">\n");
        // Outlines come from the original points for every type; an edge shared by two blocks is
        // emitted once per block.
        for (Block b : p.blocks) {
            for (int i = 0; i < b.pts.length; i += 2) {
                // j wraps to 0 after the last vertex, so the closing edge back to the first point
                // is drawn too.
                int j = (i + 2) % b.pts.length;
                sb.append("<path fill=\"#333333\" d=\"").append(d(edge(b.pts[i], b.pts[i + 1], b.pts[j], b.pts[j + 1]))).append("\"/>\n");
            }
        }
        sb.append("</g>\n</svg>\n");
        return sb.toString();
    }

    /** The convex polygon with every side moved d units inwards. */
    static double[] inset(double[] pts, double d) {
        // The vertex average lies inside a convex polygon, and it decides which side of each edge
        // is inward.
        int n = pts.length / 2;
        double cx = 0, cy = 0;
        for (int i = 0; i < n; i++) { cx += pts[2 * i] / n; cy += pts[2 * i + 1] / n; }
        double[][] lines = new double[n][];
        for (int i = 0; i < n; i++) {
            int j = (i + 1) % n;
            double x1 = pts[2 * i], y1 = pts[2 * i + 1], x2 = pts[2 * j], y2 = pts[2 * j + 1];
            // Unit normal of edge i, flipped when it points away from the centroid.
            double len = Math.hypot(x2 - x1, y2 - y1), nx = -(y2 - y1) / len, ny = (x2 - x1) / len;
            if (nx * (cx - x1) + ny * (cy - y1) < 0) { nx = -nx; ny = -ny; }
            // Edge i shifted d along its inward normal.
            lines[i] = new double[]{x1 + nx * d, y1 + ny * d, x2 + nx * d, y2 + ny * d};
        }
        double[] out = new double[pts.length];
        for (int i = 0; i < n; i++) {
            // Vertex i is where the shifted previous edge meets the shifted edge i, with t the
            // position along the previous one. For the square 0,0 120,0 120,120 0,120 and d 0.5,
            // the result is 0.5,0.5 119.5,0.5 119.5,119.5 0.5,119.5.
            double[] a = lines[(i + n - 1) % n], b = lines[i];
            double rx = a[2] - a[0], ry = a[3] - a[1], sx = b[2] - b[0], sy = b[3] - b[1];
            double t = ((b[0] - a[0]) * sy - (b[1] - a[1]) * sx) / (rx * sy - ry * sx);
            out[2 * i] = a[0] + t * rx;
            out[2 * i + 1] = a[1] + t * ry;
        }
        return out;
    }

    /** A thin quad (1.5 units wide) along an edge, so the outline is a filled path. */
    static double[] edge(double x1, double y1, double x2, double y2) {
        // The normal is scaled to 0.75, so the quad reaches 0.75 to either side of the edge; the
        // edge 0,0 to 120,0 gives 0,0.75 120,0.75 120,-0.75 0,-0.75.
        double len = Math.hypot(x2 - x1, y2 - y1), nx = -(y2 - y1) / len * 0.75, ny = (x2 - x1) / len * 0.75;
        return new double[]{x1 + nx, y1 + ny, x2 + nx, y2 + ny, x2 - nx, y2 - ny, x1 - nx, y1 - ny};
    }

    /**
     * Path data in the form M x y L x y ... Z, closed back to the first point.
     */
    static String d(double[] pts) {
        StringBuilder sb = new StringBuilder("M");
        for (int i = 0; i < pts.length; i += 2) {
            if (i > 0) sb.append(" L");
            sb.append(num(pts[i])).append(' ').append(num(pts[i + 1]));
        }
        return sb.append(" Z").toString();
    }

    static String num(double v) {
        // Locale.ROOT keeps the separator a dot. Trailing zeros and a bare dot are then removed,
        // so 119.50 becomes 119.5 and 120.00 becomes 120.
        String s = String.format(java.util.Locale.ROOT, "%.2f", v);
        return s.replaceAll("\\.?0+$", "");
    }

    /** left_top_width_height of a square around the centroid that lies inside the (convex) polygon. */
    static String labelBox(Block b) {
        // The centroid is the vertex average.
        double cx = 0, cy = 0;
        int n = b.pts.length / 2;
        for (int i = 0; i < b.pts.length; i += 2) { cx += b.pts[i]; cy += b.pts[i + 1]; }
        cx /= n;
        cy /= n;
        double dist = Double.MAX_VALUE;
        for (int i = 0; i < b.pts.length; i += 2) {
            int j = (i + 2) % b.pts.length;
            double x1 = b.pts[i], y1 = b.pts[i + 1], x2 = b.pts[j], y2 = b.pts[j + 1];
            // Distance from the centroid to the infinite line through the edge: the cross product
            // divided by the edge length.
            double dd = Math.abs((x2 - x1) * (y1 - cy) - (x1 - cx) * (y2 - y1)) / Math.hypot(x2 - x1, y2 - y1);
            dist = Math.min(dist, dd);
        }
        // The half side is 0.7 of the smallest distance, so the half diagonal is about 0.99 of it
        // and the square stays inside the polygon. For the quadrant 0,0 120,0 120,120 0,120:
        // centroid 60,60, distance 60, half 42, id 18_18_84_84.
        double half = dist * 0.7;
        return num(cx - half) + "_" + num(cy - half) + "_" + num(2 * half) + "_" + num(2 * half);
    }

    static void writeArt(Pic p) throws Exception {
        // The same plain SVG bytes go to content/svg and, encrypted, into the art file.
        byte[] svg = svg(p).getBytes(StandardCharsets.UTF_8);
        write(root.resolve("content/svg/" + p.uuid + ".svg"), svg);
        // The coloured render serves as the complete preview and, for the non-svg types, as the
        // background PNG.
        BufferedImage done = render(p, true, SIZE);
        writePng(render(p, false, SIZE), server.resolve("preview/" + p.uuid + "_cover.png"));
        if ("gif".equals(p.complete)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The render is first drawn into a TYPE_BYTE_INDEXED image, which reduces it to an
            // indexed palette before the GIF is written.
            BufferedImage rgb = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_BYTE_INDEXED);
            rgb.getGraphics().drawImage(done, 0, 0, null);
            ImageIO.write(rgb, "gif", out);
            write(server.resolve("preview/" + p.uuid + "_complete.gif"), out.toByteArray());
        } else {
            writePng(done, server.resolve("preview/" + p.uuid + "_complete.png"));
        }
        byte[] bin;
        if ("svg".equals(p.type)) {
            // The file name seeds the IV, so each art file gets its own fixed IV.
            bin = encrypt(svg, p.uuid + ".bin");
        } else {
            Map<String, byte[]> entries = new LinkedHashMap<>();
            // Each entry is encrypted under its own entry path as IV seed; the zip itself stores
            // both entries without further encryption.
            entries.put(p.uuid + "/" + p.uuid + ".bin", encrypt(svg, p.uuid + "/" + p.uuid + ".bin"));
            entries.put(p.uuid + "/" + p.uuid + "_bgp.bin", encrypt(png(done), p.uuid + "/" + p.uuid + "_bgp.bin"));
            bin = zip(entries);
        }
        write(server.resolve("art/" + p.uuid + ".bin"), bin);
    }

    /** The coloured picture (complete) or its white line drawing (cover). */
    static BufferedImage render(Pic p, boolean coloured, int size) {
        // Without alpha the pixels start black, but every shape helper's blocks cover the whole
        // canvas.
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // Maps SIZE units to size pixels; with size equal to SIZE, as writeArt passes it, the
        // scale is 1.
        g.scale(size / (double) SIZE, size / (double) SIZE);
        for (Block b : p.blocks) {
            Path2D path = poly(b.pts);
            // A cover fills every block white, leaving only the dark outlines.
            g.setColor(coloured ? b.color : Color.WHITE);
            g.fill(path);
            g.setColor(c(0x333333));
            // Each outline is stroked right after its block's fill. A later neighbour's fill can
            // cover half of a shared outline, but its own stroke then redraws that edge.
            g.setStroke(new BasicStroke(1.5f));
            g.draw(path);
        }
        g.dispose();
        return img;
    }

    static Path2D poly(double[] pts) {
        Path2D.Double path = new Path2D.Double();
        // Needs at least one point pair; closePath joins the last point to the first.
        path.moveTo(pts[0], pts[1]);
        for (int i = 2; i < pts.length; i += 2) path.lineTo(pts[i], pts[i + 1]);
        path.closePath();
        return path;
    }

    /** 2048 x 2048 black line art on a transparent ground: four quarters and a ring in the middle. */
    static void writeLineArt() throws IOException {
        int s = 2048;
        // The regions stay transparent: the bitmap editor takes opaque pixels for lines.
        BufferedImage img = new BufferedImage(s, s, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.BLACK);
        g.setStroke(new BasicStroke(12f));
        // The 12 px stroke is centred on the path, so an inset of 6 puts the frame along the
        // canvas edge, covering 0 to 12 px.
        g.drawRect(6, 6, s - 12, s - 12);
        // The dividers at 1024 split the square into quarters; the circles of radius 400 and 200
        // share that centre.
        g.drawLine(s / 2, 0, s / 2, s);
        g.drawLine(0, s / 2, s, s / 2);
        g.draw(new Ellipse2D.Double(s / 2.0 - 400, s / 2.0 - 400, 800, 800));
        g.draw(new Ellipse2D.Double(s / 2.0 - 200, s / 2.0 - 200, 400, 400));
        g.dispose();
        writePng(img, server.resolve("lineart/ln0001.png"));
    }

    /** A plain placeholder picture: background colour with a diagonal band. */
    static BufferedImage plainImage(int w, int h, Color bg, Color band) {
        // RGB without alpha; the next fill covers the whole ground.
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(bg);
        g.fillRect(0, 0, w, h);
        g.setColor(band);
        // Rotates by -0.4 radians about the image centre. The band runs three widths from -w, so
        // its ends stay off the canvas after rotation.
        g.setTransform(AffineTransform.getRotateInstance(-0.4, w / 2.0, h / 2.0));
        // The band is h/4 high and centred on the middle row; for 690 by 300, h/8 is 37 by integer
        // division, so the band covers y 113 to 188 before rotation.
        g.fillRect(-w, h / 2 - h / 8, 3 * w, h / 4);
        g.dispose();
        return img;
    }

    // ---- encodings -----------------------------------------------------------------------

    /** 16-byte IV (fixed per file name) followed by the AES/CBC/PKCS5Padding ciphertext. */
    static byte[] encrypt(byte[] plain, String name) throws Exception {
        // The IV is the first 16 bytes of SHA-256 over the name: fixed for a given name, so reruns
        // repeat the bytes, and different across names.
        byte[] iv = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(name.getBytes(StandardCharsets.UTF_8)), 16);
        // The 16 UTF-8 bytes of CONTENT_KEY form an AES-128 key.
        byte[] body = aes(CONTENT_KEY.getBytes(StandardCharsets.UTF_8), iv, plain);
        // copyOf fills the tail with zeros, which the ciphertext then overwrites from byte 16. A
        // 100-byte input pads to 112 bytes of ciphertext, 128 bytes in all.
        byte[] out = Arrays.copyOf(iv, 16 + body.length);
        System.arraycopy(body, 0, out, 16, body.length);
        return out;
    }

    static String netKey() throws Exception {
        // Dots are removed and the first 16 characters kept; substring throws if fewer than 16
        // remain.
        String key = KEY_SOURCE.replace(".", "").trim().substring(0, 16);
        // key + key gives 32 bytes, an AES-256 key, and the 16-byte key doubles as IV. The 16-byte
        // content key encrypts to 32 bytes with padding, which is 44 Base64 characters.
        byte[] enc = aes((key + key).getBytes(StandardCharsets.UTF_8), key.getBytes(StandardCharsets.UTF_8),
                CONTENT_KEY.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(enc);
    }

    static byte[] aes(byte[] key, byte[] iv, byte[] plain) throws Exception {
        // A new Cipher is made on every call.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher.doFinal(plain);
    }

    static byte[] zip(Map<String, byte[]> entries) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // try-with-resources closes the stream before toByteArray, so the central directory is
        // written before the bytes are taken.
        try (ZipOutputStream zos = new ZipOutputStream(out)) {
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                ZipEntry entry = new ZipEntry(e.getKey());
                entry.setTime(ZIP_TIME);
                zos.putNextEntry(entry);
                zos.write(e.getValue());
                zos.closeEntry();
            }
        }
        return out.toByteArray();
    }

    static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static void writePng(BufferedImage img, Path file) throws IOException {
        write(file, png(img));
    }

    static void write(Path file, byte[] data) throws IOException {
        // Missing parent folders are created first; Files.write with no options replaces an
        // existing file.
        Files.createDirectories(file.getParent());
        Files.write(file, data);
    }

    /** Minimal JSON writer for maps, lists, strings, numbers and booleans (keys keep their order). */
    static String json(Object v, String indent) {
        // Maps print one entry per line, indented two spaces per level; an empty map prints {}.
        if (v instanceof Map) {
            Map<?, ?> m = (Map<?, ?>) v;
            if (m.isEmpty()) return "{}";
            StringBuilder sb = new StringBuilder("{\n");
            String in = indent + "  ";
            int i = 0;
            for (Map.Entry<?, ?> e : m.entrySet()) {
                sb.append(in).append(quote(e.getKey().toString())).append(": ").append(json(e.getValue(), in));
                // A comma follows every entry but the last.
                sb.append(++i < m.size() ? ",\n" : "\n");
            }
            return sb.append(indent).append('}').toString();
        }
        // Lists stay on one line and pass their own indent on, so a map inside a list still breaks
        // into lines; an empty list prints [].
        if (v instanceof List) {
            List<?> l = (List<?>) v;
            StringBuilder sb = new StringBuilder("[");
            for (int i = 0; i < l.size(); i++) {
                if (i > 0) sb.append(", ");
                sb.append(json(l.get(i), indent));
            }
            return sb.append(']').toString();
        }
        if (v instanceof String) return quote((String) v);
        // Numbers, booleans and anything else go through String.valueOf, so null prints as null
        // and longs print as plain digits.
        return String.valueOf(v);
    }

    static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        // Only quote, backslash and control characters are escaped; others such as é pass through
        // and reach the file as UTF-8.
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
            else if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
            else sb.append(ch);
        }
        return sb.append('"').toString();
    }
}
