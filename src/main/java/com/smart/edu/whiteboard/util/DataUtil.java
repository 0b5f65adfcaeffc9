/*
 * Writes and reads length-prefixed byte arrays on object streams, and builds a minimal PDF in
 * memory before copying it to a file. saveBitmapForPdf numbers objects as it appends them: the
 * catalog is 1 and the page tree 2. Each bitmap i adds a page, an image and a contents stream at
 * 3+3i, 4+3i and 5+3i. The byte offset of every object is recorded for the cross-reference table,
 * which is written last.
 */
package com.smart.edu.whiteboard.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Serialization helpers for the board's steps, and the PDF export of board pages.
 */
public class DataUtil {

    /** Writes the bytes with their length in front, as readBytes reads them. */
    public static void writeBytes(ObjectOutput out, byte[] bytes) throws IOException {
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    public static byte[] readBytes(ObjectInput in) throws IOException {
        // The length is taken from the stream, so readBytes must be called exactly where
        // writeBytes wrote. A negative length makes the allocation throw.
        byte[] bytes = new byte[in.readInt()];
        in.readFully(bytes);
        return bytes;
    }

    /**
     * Writes a PDF with one page per bitmap, each page the size of its bitmap, and returns the
     * file. The file does not exist afterwards when writing failed.
     */
    public static File saveBitmapForPdf(List<Bitmap> bitmaps, File out) {
        List<Integer> offsets = new ArrayList<>();
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        try {
            write(pdf, "%PDF-1.4\n");
            int pages = bitmaps.size();
            StringBuilder kids = new StringBuilder();
            // The page references are worked out in advance, because the page tree is written
            // before the pages. Two bitmaps give "3 0 R 6 0 R ".
            for (int i = 0; i < pages; i++) kids.append(3 + i * 3).append(" 0 R ");
            object(pdf, offsets, "<< /Type /Catalog /Pages 2 0 R >>");
            object(pdf, offsets, "<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>");
            for (int i = 0; i < pages; i++) {
                Bitmap bitmap = bitmaps.get(i);
                int w = bitmap.getWidth(), h = bitmap.getHeight(), image = 4 + i * 3;
                ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                // The image is stored as JPEG at quality 90, which the DCTDecode filter below
                // decodes. Any transparency is dropped.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
                object(pdf, offsets, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + w + " " + h
                        + "] /Resources << /XObject << /Im" + i + " " + image + " 0 R >> >> /Contents "
                        + (image + 1) + " 0 R >>");
                // The image object is written directly instead of through object(), because its
                // stream holds binary JPEG bytes. Its offset is still added, so the list size
                // stays equal to the next object number.
                offsets.add(pdf.size());
                write(pdf, image + " 0 obj\n<< /Type /XObject /Subtype /Image /Width " + w + " /Height " + h
                        + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /DCTDecode /Length "
                        + jpeg.size() + " >>\nstream\n");
                jpeg.writeTo(pdf);
                write(pdf, "\nendstream\nendobj\n");
                // Scales the unit image square to w by h, so the image fills the page.
                String draw = "q " + w + " 0 0 " + h + " 0 0 cm /Im" + i + " Do Q";
                // Length counts chars, which equals the byte count because the text is ASCII
                // written as ISO-8859-1.
                object(pdf, offsets, "<< /Length " + draw.length() + " >>\nstream\n" + draw + "\nendstream");
            }
            int xref = pdf.size();
            // Entry 0 is the free list head, which the format requires. One bitmap gives 5
            // offsets, so the section reads "0 6".
            StringBuilder table = new StringBuilder("xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
            for (int offset : offsets) table.append(String.format("%010d 00000 n \n", offset));
            table.append("trailer\n<< /Size ").append(offsets.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                    .append(xref).append("\n%%EOF\n");
            write(pdf, table.toString());
            try (FileOutputStream fos = new FileOutputStream(out)) {
                pdf.writeTo(fos);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // out is returned either way, so whether the file exists is the only sign of failure.
            out.delete();
        }
        return out;
    }

    private static void object(ByteArrayOutputStream pdf, List<Integer> offsets, String body) throws IOException {
        offsets.add(pdf.size());
        // The object number is the list size after the add, so objects are numbered 1, 2, 3 and so
        // on in write order.
        write(pdf, offsets.size() + " 0 obj\n" + body + "\nendobj\n");
    }

    private static void write(ByteArrayOutputStream pdf, String text) throws IOException {
        pdf.write(text.getBytes(StandardCharsets.ISO_8859_1));
    }
}
