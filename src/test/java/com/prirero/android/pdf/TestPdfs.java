/*
 * Writes a minimal PDF by hand: a catalog, a page tree and, for each entry in sizes, one page
 * object plus one content stream that draws that page's text at one spot in 12-point type. Object
 * numbers are fixed by position, so the page tree's kid list and each page's reference to its
 * contents must be built with the same formula.
 */
package com.prirero.android.pdf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** Writes small PDF files for the tests: one page per given size, each showing its text. */
public final class TestPdfs {
    private TestPdfs() {
    }

    /** sizes: width, height pairs in points; texts: one per page. */
    public static File write(File dir, String name, int[][] sizes, String[] texts) throws IOException {
        // Catalog is object 1 and the page tree object 2; page i is object 3+2i and its content is
        // 4+2i, so two pages give kids "3 0 R 5 0 R " and contents 4 and 6.
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int pages = sizes.length;
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages; i++) {
            kids.append(3 + 2 * i).append(" 0 R ");
        }
        pdf.append("1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n");
        pdf.append("2 0 obj << /Type /Pages /Kids [").append(kids).append("] /Count ").append(pages).append(" >> endobj\n");
        for (int i = 0; i < pages; i++) {
            // Indexes texts by page, so texts needs at least as many entries as sizes.
            String content = "BT /F1 12 Tf 72 700 Td (" + texts[i] + ") Tj ET";
            pdf.append(3 + 2 * i).append(" 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 ")
                    .append(sizes[i][0]).append(' ').append(sizes[i][1]).append("] /Contents ")
                    .append(4 + 2 * i).append(" 0 R >> endobj\n");
            // The /Length is a character count; bytes are written as ISO-8859-1 further down, one
            // byte per character, so the count matches the stream's bytes for Latin-1 text.
            pdf.append(4 + 2 * i).append(" 0 obj << /Length ").append(content.length()).append(" >>\nstream\n")
                    .append(content).append("\nendstream endobj\n");
        }
        pdf.append("trailer << /Root 1 0 R >>\n%%EOF\n");
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(pdf.toString().getBytes(StandardCharsets.ISO_8859_1));
        }
        return file;
    }
}
