// Stand-in for Google Play services Vision's TextRecognizer: on-device recognition is done here by Debian's
// tesseract command (tesseract <png> - tsv); each tesseract block with words becomes one TextBlock.
package com.google.android.gms.vision.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike the Play services recognizer, which works in process, detect here blocks on an external
 * tesseract run and turns IO errors, a nonzero exit or an interrupt into RuntimeException.
 */
public class TextRecognizer {
    private TextRecognizer() {
    }

    public SparseArray<TextBlock> detect(Frame frame) {
        try {
            return parseTsv(runTesseract(frame.getBitmap()));
        } catch (IOException e) {
            throw new RuntimeException("tesseract failed", e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new RuntimeException("tesseract interrupted", e);
        }
    }

    private static String runTesseract(Bitmap bitmap) throws IOException, InterruptedException {
        File png = File.createTempFile("textrecognizer", ".png");
        try {
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            Process process = new ProcessBuilder("tesseract", png.getAbsolutePath(), "-", "tsv")
                    .redirectError(ProcessBuilder.Redirect.DISCARD)
                    .start();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            try (InputStream in = process.getInputStream()) {
                byte[] chunk = new byte[8192];
                int n;
                while ((n = in.read(chunk)) != -1) {
                    buffer.write(chunk, 0, n);
                }
            }
            int exit = process.waitFor();
            if (exit != 0) {
                throw new IOException("tesseract exited with " + exit);
            }
            return buffer.toString(StandardCharsets.UTF_8.name());
        } finally {
            png.delete();
        }
    }

    // Columns: level page_num block_num par_num line_num word_num left top width height conf text
    static SparseArray<TextBlock> parseTsv(String tsv) {
        Map<String, Rect> boxes = new LinkedHashMap<>();
        Map<String, Map<String, List<String>>> lines = new LinkedHashMap<>();
        for (String row : tsv.split("\n")) {
            String[] c = row.split("\t", -1);
            if (c.length < 12 || !c[0].matches("\\d+")) {
                continue;
            }
            int level = Integer.parseInt(c[0]);
            String block = c[1] + "/" + c[2];
            if (level == 2) {
                int left = Integer.parseInt(c[6]);
                int top = Integer.parseInt(c[7]);
                boxes.put(block, new Rect(left, top,
                        left + Integer.parseInt(c[8]), top + Integer.parseInt(c[9])));
            } else if (level == 5) {
                String word = c[11].trim();
                if (word.isEmpty()) {
                    continue;
                }
                lines.computeIfAbsent(block, k -> new LinkedHashMap<>())
                        .computeIfAbsent(c[3] + "/" + c[4], k -> new ArrayList<>())
                        .add(word);
            }
        }
        SparseArray<TextBlock> result = new SparseArray<>();
        for (Map.Entry<String, Rect> entry : boxes.entrySet()) {
            Map<String, List<String>> blockLines = lines.get(entry.getKey());
            if (blockLines == null) {
                continue;
            }
            List<String> texts = new ArrayList<>();
            for (List<String> words : blockLines.values()) {
                texts.add(String.join(" ", words));
            }
            // Keys run 0, 1, 2 in tesseract's block order; a block with no non-blank word is
            // dropped, and a block's lines are joined by newlines, with words joined by spaces.
            result.put(result.size(), new TextBlock(String.join("\n", texts), entry.getValue()));
        }
        return result;
    }

    public static class Builder {
        /**
         * The context is ignored here; the SDK's builder uses it to set up the recognizer.
         */
        public Builder(Context context) {
        }

        public TextRecognizer build() {
            return new TextRecognizer();
        }
    }
}
