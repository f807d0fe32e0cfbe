// Stand-in for the PDF viewer SDK (not served): a plain reader of PDF structure standing in for its engine.
package com.pspdfkit.document;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Reads what the viewer needs from a PDF file without rendering it: the pages in order, their
 * sizes, and the text that their content streams show (with a rough position for each character).
 * Handles plain and compressed (FlateDecode) streams and object streams; no encryption.
 */
final class PdfFileReader {
    private static final Pattern OBJ = Pattern.compile("(\\d+)\\s+(\\d+)\\s+obj\\b");
    private static final Pattern REF = Pattern.compile("(\\d+)\\s+\\d+\\s+R");

    /** One page: size in PDF points (rotation applied) and its content's text. */
    static final class Page {
        float width = 612f;
        float height = 792f;
        final StringBuilder text = new StringBuilder();
        /** Per character of text: x, y, font size. */
        final List<float[]> positions = new ArrayList<>();
    }

    private final String s;
    private final Map<Integer, String> objects = new HashMap<>();
    final List<Page> pages = new ArrayList<>();
    @Nullable String title;
    String version = "1.4";

    /**
     * The version is taken from the file header only, whereas the PDF format lets a Version entry
     * in the document catalog override the header, and a full PDF engine honours that entry.
     */
    PdfFileReader(@NonNull byte[] data) throws IOException {
        s = new String(data, StandardCharsets.ISO_8859_1);
        if (!s.startsWith("%PDF-")) {
            throw new IOException("Not a PDF document.");
        }
        int eol = 5;
        while (eol < s.length() && eol < 16 && !Character.isWhitespace(s.charAt(eol))) eol++;
        version = s.substring(5, eol);
        readObjects();
        readObjectStreams();
        readPages();
        if (pages.isEmpty()) {
            throw new IOException("The document has no pages.");
        }
        readTitle();
    }

    /**
     * Objects are found by scanning the whole text for "number generation obj" headers rather than
     * through the cross-reference table that a PDF engine follows; when a number appears twice,
     * the later text wins, and generation numbers are ignored.
     */
    private void readObjects() {
        Matcher m = OBJ.matcher(s);
        int from = 0;
        while (m.find(from)) {
            int start = m.end();
            int end = s.indexOf("endobj", start);
            if (end < 0) end = s.length();
            objects.put(Integer.parseInt(m.group(1)), s.substring(start, end));
            from = end;
        }
    }

    private void readObjectStreams() {
        for (String obj : new ArrayList<>(objects.values())) {
            if (!obj.matches("(?s)\\s*<<.*/Type\\s*/ObjStm.*")) continue;
            String body = streamText(obj);
            if (body == null) continue;
            int n = intValue(dictEntry(obj, "N"), 0);
            int first = intValue(dictEntry(obj, "First"), 0);
            String[] header = body.substring(0, Math.min(first, body.length())).trim().split("\\s+");
            for (int i = 0; i + 1 < header.length && i / 2 < n; i += 2) {
                int num = Integer.parseInt(header[i]);
                int off = first + Integer.parseInt(header[i + 1]);
                int next = i + 3 < header.length ? first + Integer.parseInt(header[i + 3]) : body.length();
                if (off <= body.length() && !objects.containsKey(num)) {
                    objects.put(num, body.substring(off, Math.min(next, body.length())));
                }
            }
        }
    }

    private void readPages() {
        String root = null;
        Matcher m = Pattern.compile("/Root\\s+(\\d+)\\s+\\d+\\s+R").matcher(s);
        while (m.find()) root = m.group(1);
        String catalog = root == null ? null : objects.get(Integer.parseInt(root));
        Integer pagesRef = catalog == null ? null : ref(dictEntry(catalog, "Pages"));
        if (pagesRef != null) {
            walk(pagesRef, null, 0, new HashSet<Integer>());
        }
        if (pages.isEmpty()) {
            // No usable page tree: take page objects in file order.
            for (Map.Entry<Integer, String> e : new java.util.TreeMap<>(objects).entrySet()) {
                if (isType(e.getValue(), "Page")) addPage(e.getValue(), null, 0);
            }
        }
    }

    private void walk(int num, @Nullable float[] inheritedBox, int inheritedRotate, Set<Integer> seen) {
        if (!seen.add(num)) return;
        String obj = objects.get(num);
        if (obj == null) return;
        float[] box = box(obj);
        if (box == null) box = inheritedBox;
        int rotate = intValue(dictEntry(obj, "Rotate"), inheritedRotate);
        if (isType(obj, "Pages")) {
            String kids = dictEntry(obj, "Kids");
            if (kids == null) return;
            Matcher m = REF.matcher(kids);
            while (m.find()) {
                walk(Integer.parseInt(m.group(1)), box, rotate, seen);
            }
        } else {
            addPage(obj, box, rotate);
        }
    }

    private void addPage(String obj, @Nullable float[] inheritedBox, int rotate) {
        Page page = new Page();
        float[] box = box(obj);
        if (box == null) box = inheritedBox;
        if (box != null) {
            page.width = Math.abs(box[2] - box[0]);
            page.height = Math.abs(box[3] - box[1]);
        }
        if (Math.abs(rotate) % 180 == 90) {
            float w = page.width;
            page.width = page.height;
            page.height = w;
        }
        String contents = dictEntry(obj, "Contents");
        if (contents != null) {
            Matcher m = REF.matcher(contents);
            StringBuilder content = new StringBuilder();
            while (m.find()) {
                String stream = objects.get(Integer.parseInt(m.group(1)));
                String arrayOrStream = stream == null ? null : stream.trim();
                if (arrayOrStream != null && arrayOrStream.startsWith("[")) {
                    Matcher inner = REF.matcher(arrayOrStream);
                    while (inner.find()) {
                        String part = streamText(objects.get(Integer.parseInt(inner.group(1))));
                        if (part != null) content.append(part).append('\n');
                    }
                } else {
                    String part = streamText(stream);
                    if (part != null) content.append(part).append('\n');
                }
            }
            readText(content.toString(), page);
        }
        pages.add(page);
    }

    /**
     * Only a literal-string Title is read, and its bytes are kept as ISO-8859-1 characters; a PDF
     * engine also reads hex-string titles and decodes UTF-16 text strings that begin with a
     * byte-order mark, which this reader does not.
     */
    private void readTitle() {
        Matcher m = Pattern.compile("/Info\\s+(\\d+)\\s+\\d+\\s+R").matcher(s);
        String info = null;
        while (m.find()) info = objects.get(Integer.parseInt(m.group(1)));
        if (info == null) return;
        Matcher t = Pattern.compile("/Title\\s*\\(").matcher(info);
        if (t.find()) {
            StringBuilder out = new StringBuilder();
            readLiteral(info, t.end() - 1, out);
            title = out.toString();
        }
    }

    // --- objects and streams

    private static boolean isType(String obj, String type) {
        return Pattern.compile("/Type\\s*/" + type + "(?![A-Za-z])").matcher(obj).find();
    }

    /**
     * Only MediaBox sets the page size here; a PDF engine also reads CropBox and the other boxes
     * listed in PdfBox.
     */
    @Nullable
    private float[] box(String obj) {
        String v = dictEntry(obj, "MediaBox");
        if (v == null) return null;
        Integer r = ref(v);
        if (r != null && !v.trim().startsWith("[")) v = objects.get(r);
        if (v == null) return null;
        String[] parts = v.replaceAll("[\\[\\]]", " ").trim().split("\\s+");
        if (parts.length < 4) return null;
        try {
            return new float[]{Float.parseFloat(parts[0]), Float.parseFloat(parts[1]),
                    Float.parseFloat(parts[2]), Float.parseFloat(parts[3])};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The raw value of a top-level key of the object's dictionary (a reference, array, name or number). */
    @Nullable
    private static String dictEntry(String obj, String key) {
        Matcher m = Pattern.compile("/" + key + "(?![A-Za-z0-9])\\s*").matcher(obj);
        if (!m.find()) return null;
        int i = m.end();
        if (i >= obj.length()) return null;
        char c = obj.charAt(i);
        if (c == '[') {
            int end = obj.indexOf(']', i);
            return end < 0 ? obj.substring(i) : obj.substring(i, end + 1);
        }
        Matcher r = Pattern.compile("\\G(\\d+\\s+\\d+\\s+R|/[^\\s/\\[\\]<>()]+|-?[0-9.]+)").matcher(obj);
        return r.find(i) ? r.group(1) : null;
    }

    @Nullable
    private static Integer ref(@Nullable String value) {
        if (value == null) return null;
        Matcher m = REF.matcher(value);
        return m.find() ? Integer.parseInt(m.group(1)) : null;
    }

    private int intValue(@Nullable String value, int fallback) {
        if (value == null) return fallback;
        Integer r = ref(value);
        if (r != null && objects.get(r) != null) value = objects.get(r).trim();
        try {
            return (int) Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * Of the stream filters the PDF format defines, only FlateDecode is undone; a stream with any
     * other filter, such as ASCII85Decode or LZWDecode, yields null, and no DecodeParms predictor
     * is applied, all of which a full engine handles.
     */
    @Nullable
    private String streamText(@Nullable String obj) {
        if (obj == null) return null;
        int k = obj.indexOf("stream");
        if (k < 0) return null;
        String dict = obj.substring(0, k);
        int start = k + 6;
        if (start < obj.length() && obj.charAt(start) == '\r') start++;
        if (start < obj.length() && obj.charAt(start) == '\n') start++;
        int length = intValue(dictEntry(dict, "Length"), -1);
        int end = obj.lastIndexOf("endstream");
        if (length >= 0 && start + length <= obj.length()) end = start + length;
        if (end < start) return null;
        byte[] raw = obj.substring(start, end).getBytes(StandardCharsets.ISO_8859_1);
        String filter = dictEntry(dict, "Filter");
        if (filter == null) {
            Matcher f = Pattern.compile("/Filter\\s*\\[\\s*(/\\w+)").matcher(dict);
            if (f.find()) filter = f.group(1);
        }
        if (filter != null && filter.contains("FlateDecode")) {
            raw = inflate(raw);
            if (raw == null) return null;
        } else if (filter != null) {
            return null;
        }
        return new String(raw, StandardCharsets.ISO_8859_1);
    }

    @Nullable
    private static byte[] inflate(byte[] raw) {
        Inflater inflater = new Inflater();
        inflater.setInput(raw);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buffer);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) break;
                out.write(buffer, 0, n);
            }
        } catch (DataFormatException e) {
            return out.size() > 0 ? out.toByteArray() : null;
        } finally {
            inflater.end();
        }
        return out.toByteArray();
    }

    // --- text of a content stream

    private static void readText(String c, Page page) {
        float x = 0, y = 0, lineX = 0, lineY = 0, size = 12f, leading = 0;
        List<String> operands = new ArrayList<>();
        List<String> pending = new ArrayList<>();
        int i = 0;
        int n = c.length();
        while (i < n) {
            char ch = c.charAt(i);
            if (Character.isWhitespace(ch)) {
                i++;
            } else if (ch == '%') {
                while (i < n && c.charAt(i) != '\n' && c.charAt(i) != '\r') i++;
            } else if (ch == '(') {
                StringBuilder out = new StringBuilder();
                i = readLiteral(c, i, out);
                pending.add(out.toString());
            } else if (ch == '<' && i + 1 < n && c.charAt(i + 1) != '<') {
                int end = c.indexOf('>', i);
                if (end < 0) break;
                pending.add(hex(c.substring(i + 1, end)));
                i = end + 1;
            } else if (ch == '[' || ch == ']' || ch == '<' || ch == '>' || ch == '{' || ch == '}') {
                i++;
            } else {
                int start = i;
                while (i < n && !Character.isWhitespace(c.charAt(i)) && "()<>[]{}/%".indexOf(c.charAt(i)) < 0) i++;
                if (start == i) {
                    // a name: skip the slash and take the rest as an operand
                    i++;
                    while (i < n && !Character.isWhitespace(c.charAt(i)) && "()<>[]{}/%".indexOf(c.charAt(i)) < 0) i++;
                    operands.add(c.substring(start, i));
                    continue;
                }
                String token = c.substring(start, i);
                if (token.matches("[-+]?[0-9]*\\.?[0-9]+")) {
                    operands.add(token);
                    continue;
                }
                switch (token) {
                    case "BT":
                        x = y = lineX = lineY = 0;
                        break;
                    case "ET":
                        append(page, "\n", x, y, size);
                        break;
                    case "Tf":
                        size = Math.abs(num(operands, 1, size));
                        if (size == 0) size = 12f;
                        break;
                    case "TL":
                        leading = num(operands, 1, leading);
                        break;
                    case "Td":
                    case "TD":
                        lineX += num(operands, 2, 0);
                        lineY += num(operands, 1, 0);
                        if (token.equals("TD")) leading = -num(operands, 1, 0);
                        x = lineX;
                        y = lineY;
                        append(page, " ", x, y, size);
                        break;
                    // Only the last two operands, the translation, are kept, so any scale or
                    // rotation in the text matrix is dropped.
                    case "Tm":
                        lineX = x = num(operands, 2, 0);
                        lineY = y = num(operands, 1, 0);
                        append(page, " ", x, y, size);
                        break;
                    case "T*":
                        lineY -= leading == 0 ? size : leading;
                        x = lineX;
                        y = lineY;
                        append(page, " ", x, y, size);
                        break;
                    case "'":
                    case "\"":
                        lineY -= leading == 0 ? size : leading;
                        x = lineX;
                        y = lineY;
                        append(page, " ", x, y, size);
                        // fall through to show the string
                    case "Tj":
                    case "TJ":
                        for (String str : pending) {
                            for (int k = 0; k < str.length(); k++) {
                                append(page, String.valueOf(str.charAt(k)), x, y, size);
                                // Each character moves x by half the font size rather than by its
                                // glyph width from the font; at size 12, "AB" shown at x 0 puts A
                                // at 0 and B at 6.
                                x += size * 0.5f;
                            }
                        }
                        break;
                    default:
                        break;
                }
                operands.clear();
                pending.clear();
            }
        }
    }

    private static void append(Page page, String text, float x, float y, float size) {
        StringBuilder t = page.text;
        if ((text.equals(" ") || text.equals("\n")) && (t.length() == 0 || Character.isWhitespace(t.charAt(t.length() - 1)))) {
            return;
        }
        t.append(text);
        page.positions.add(new float[]{x, y, size});
    }

    private static float num(List<String> operands, int fromEnd, float fallback) {
        int idx = operands.size() - fromEnd;
        if (idx < 0) return fallback;
        try {
            return Float.parseFloat(operands.get(idx));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String hex(String h) {
        h = h.replaceAll("\\s", "");
        if (h.length() % 2 == 1) h = h + "0";
        StringBuilder out = new StringBuilder();
        for (int i = 0; i + 1 < h.length(); i += 2) {
            try {
                out.append((char) Integer.parseInt(h.substring(i, i + 2), 16));
            } catch (NumberFormatException e) {
                return out.toString();
            }
        }
        return out.toString();
    }

    /** Reads the literal string starting at c[i] == '(' into out; returns the index after it. */
    private static int readLiteral(String c, int i, StringBuilder out) {
        int depth = 0;
        int n = c.length();
        while (i < n) {
            char ch = c.charAt(i++);
            if (ch == '(') {
                if (depth++ > 0) out.append(ch);
            } else if (ch == ')') {
                if (--depth == 0) return i;
                out.append(ch);
            } else if (ch == '\\' && i < n) {
                char e = c.charAt(i++);
                switch (e) {
                    case 'n': out.append('\n'); break;
                    case 'r': out.append('\r'); break;
                    case 't': out.append('\t'); break;
                    case 'b': out.append('\b'); break;
                    case 'f': out.append('\f'); break;
                    case '\r': if (i < n && c.charAt(i) == '\n') i++; break;
                    case '\n': break;
                    default:
                        if (e >= '0' && e <= '7') {
                            int v = e - '0';
                            for (int k = 0; k < 2 && i < n && c.charAt(i) >= '0' && c.charAt(i) <= '7'; k++) {
                                v = v * 8 + (c.charAt(i++) - '0');
                            }
                            out.append((char) v);
                        } else {
                            out.append(e);
                        }
                }
            } else {
                out.append(ch);
            }
        }
        return i;
    }
}
