// Backend stand-in for the app's server, written for this project: the read-only content loaded from data.json.
package dorvezo.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Reads the JSON file once and builds indexes over it: articles sorted by numeric id with the
 * highest first, hospitals and goods keyed by id in file order, and an area tree whose top entries
 * are level 1 and whose children are one level deeper, also flattened into a map by id. The
 * helpers answer queries against these indexes. within() walks parent links, so an area counts as
 * lying within itself. cityOf() climbs to the level-2 ancestor. offers() widens an item filter
 * group to its child codes. png() builds a single-colour 48x48 PNG whose colour comes from the
 * name's hash.
 */
final class Catalog {
    static final class Area {
        String id, name, initial;
        int level;
        Area parent;
        final List<Area> children = new ArrayList<>();
    }

    final JsonObject root;
    final JsonObject filters;
    /** Articles, newest (highest id) first. */
    final List<JsonObject> articles = new ArrayList<>();
    final Map<String, JsonObject> articleById = new LinkedHashMap<>();
    final Map<String, JsonObject> hospitals = new LinkedHashMap<>();
    final Map<String, JsonObject> goods = new LinkedHashMap<>();
    final List<Area> provinces = new ArrayList<>();
    final Map<String, Area> areas = new LinkedHashMap<>();

    Catalog(Path file) throws IOException {
        try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            root = new JsonParser().parse(in).getAsJsonObject();
        }
        filters = root.getAsJsonObject("filters");
        for (JsonElement e : root.getAsJsonArray("articles")) articles.add(e.getAsJsonObject());
        articles.sort(Comparator.comparingLong((JsonObject a) -> Long.parseLong(s(a, "id"))).reversed());
        for (JsonObject a : articles) articleById.put(s(a, "id"), a);
        for (JsonElement e : root.getAsJsonArray("hospitals")) hospitals.put(s(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        for (JsonElement e : root.getAsJsonArray("goods")) goods.put(s(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        for (JsonElement e : root.getAsJsonArray("areas")) provinces.add(area(e.getAsJsonObject(), null, 1));
    }

    private Area area(JsonObject o, Area parent, int level) {
        Area a = new Area();
        a.id = s(o, "id");
        a.name = s(o, "name");
        a.initial = s(o, "initial");
        a.level = level;
        a.parent = parent;
        areas.put(a.id, a);
        if (o.has("children")) {
            for (JsonElement e : o.getAsJsonArray("children")) a.children.add(area(e.getAsJsonObject(), a, level + 1));
        }
        return a;
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static double d(JsonObject o, String key) {
        return o.get(key).getAsDouble();
    }

    static List<String> strings(JsonObject o, String key) {
        List<String> out = new ArrayList<>();
        JsonArray arr = o.getAsJsonArray(key);
        if (arr != null) for (JsonElement e : arr) out.add(e.getAsString());
        return out;
    }

    String text(String key) {
        return s(root, key);
    }

    /** True when area id lies in the subtree of ancestor id. */
    boolean within(String id, String ancestor) {
        for (Area a = areas.get(id); a != null; a = a.parent) {
            if (a.id.equals(ancestor)) return true;
        }
        return false;
    }

    boolean hasHospital(Area a) {
        for (JsonObject h : hospitals.values()) {
            if (within(s(h, "area"), a.id)) return true;
        }
        return false;
    }

    Area cityOf(JsonObject h) {
        Area a = areas.get(s(h, "area"));
        while (a != null && a.level > 2) a = a.parent;
        return a;
    }

    /** The project codes an item filter value stands for: a group value covers its children. */
    Set<String> itemCodes(String value) {
        Set<String> codes = new HashSet<>();
        codes.add(value);
        for (JsonElement e : filters.getAsJsonArray("item")) {
            JsonObject group = e.getAsJsonObject();
            if (s(group, "value").equals(value)) {
                for (JsonElement c : group.getAsJsonArray("child")) codes.add(s(c.getAsJsonObject(), "value"));
            }
        }
        return codes;
    }

    boolean offers(JsonObject hospital, String item) {
        Set<String> codes = itemCodes(item);
        for (String own : strings(hospital, "items")) {
            if (codes.contains(own)) return true;
        }
        return false;
    }

    /** Name of a filter option, e.g. option("level", "2") gives the level's label. */
    String option(String filter, String value) {
        for (JsonElement e : filters.getAsJsonObject(filter).getAsJsonArray("child")) {
            if (s(e.getAsJsonObject(), "value").equals(value)) return s(e.getAsJsonObject(), "name");
        }
        return "";
    }

    /** A 48x48 PNG of one colour chosen from the name: the placeholder picture for every image URL. */
    static byte[] png(String name) {
        int h = name.hashCode();
        int r = 120 + (h & 0x7f), g = 120 + ((h >> 8) & 0x7f), b = 120 + ((h >> 16) & 0x7f);
        int size = 48;
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0, p = 0; y < size; y++) {
            raw[p++] = 0;
            for (int x = 0; x < size; x++) {
                raw[p++] = (byte) r;
                raw[p++] = (byte) g;
                raw[p++] = (byte) b;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) z.write(buf, 0, deflater.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(t);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
