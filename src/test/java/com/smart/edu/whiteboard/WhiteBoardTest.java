/*
 * Robolectric tests of WhiteBoard driven by simulated touch. Each test lays out a 400 x 300 board,
 * draws with swipe, and reads the panel bitmap's centre pixel at (200, 150). Native graphics mode
 * makes that bitmap hold real rendered pixels, so the colour checks after drawing, erasing, undo,
 * redo and history clearing mean something. The last two tests export the board to a PDF and save
 * it to a file.
 */
package com.smart.edu.whiteboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.robolectric.RuntimeEnvironment;

import com.smart.edu.whiteboard.util.DataUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WhiteBoardTest {
    private WhiteBoard board;

    @Before
    public void setUp() {
        board = new WhiteBoard(RuntimeEnvironment.getApplication());
        // These raw ints read as UNSPECIFIED MeasureSpecs; layout then fixes the 400 x 300 size
        // that the bitmap-size checks rely on.
        board.measure(400, 300);
        board.layout(0, 0, 400, 300);
    }

    /** Drags a finger along y from x 50 to 350. */
    private void swipe(float y) {
        // One base time serves the whole gesture, and each event time grows with x, so the events
        // stay ordered.
        long t = SystemClock.uptimeMillis();
        board.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        // Moves at x = 60, 70, …, 350, which is 30 events, so the stroke passes through x = 200.
        for (int x = 60; x <= 350; x += 10)
            board.onTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, y, 0));
        // UP at the last position ends the stroke; the undo checks treat each whole swipe as one
        // step.
        board.onTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 350, y, 0));
    }

    private int pixel() {
        // The board's centre, which lies on the line drawn by swipe(150).
        return board.getPanelBitmap().getPixel(200, 150);
    }

    @Test
    public void penStrokeIsDrawnUndoneAndRedone() {
        board.selectTool(WhiteBoard.Tool.PAINT);
        board.setPaintColor(Color.RED);
        // A width of 6 centred on y = 150 covers the checked pixel.
        board.setPaintWidth(6);
        swipe(150);
        assertEquals(Color.RED, pixel());
        assertTrue(board.havingContents());

        board.undo();
        // Undo shows the background colour again, not a transparent pixel.
        assertEquals(board.getBgColor(), pixel());
        board.redo();
        assertEquals(Color.RED, pixel());
    }

    @Test
    public void eraserClearsTheStrokeAtItsSetWidth() {
        board.selectTool(WhiteBoard.Tool.PAINT);
        board.setPaintColor(Color.BLUE);
        swipe(150);
        board.selectTool(WhiteBoard.Tool.ERASER);
        // 15 px beside the stroke: only an eraser wider than the default 20 reaches it.
        board.setEraserWidth(40);
        swipe(165);
        assertEquals(board.getBgColor(), pixel());
        // Undo removes only the eraser stroke, so the blue line returns.
        board.undo();
        assertEquals(Color.BLUE, pixel());
    }

    @Test
    public void clearedHistoryHasNoStepToRedo() {
        board.selectTool(WhiteBoard.Tool.PAINT);
        board.setPaintColor(Color.RED);
        swipe(150);
        board.undo();
        // As BoardFragment does before it puts a new background on an empty board.
        board.getHistory().clearAll();
        // With the history cleared, redo has nothing to bring back, and the stroke stays gone.
        board.redo();
        assertEquals(board.getBgColor(), pixel());
    }

    @Test
    public void boardExportsToBitmapAndPdf() throws Exception {
        board.selectTool(WhiteBoard.Tool.PAINT);
        swipe(150);
        Bitmap page = board.getPanelBitmap();
        assertEquals(400, page.getWidth());
        assertEquals(300, page.getHeight());

        File out = File.createTempFile("board", ".pdf");
        // Two pages of different sizes: the full board, and the 200 x 150 bitmap from
        // getPanelBitmap(200, 150).
        File pdf = DataUtil.saveBitmapForPdf(Arrays.asList(page, board.getPanelBitmap(200, 150)), out);
        // ISO-8859-1 maps each byte to one char, so string indexes equal the byte offsets used by
        // the xref check.
        String text = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(text.startsWith("%PDF-1.4"));
        assertTrue(text.contains("/Count 2"));
        assertTrue(text.contains("/MediaBox [0 0 400 300]"));
        assertTrue(text.contains("/MediaBox [0 0 200 150]"));
        // Reads the number between startxref and %%EOF. The +10 skips the nine letters of
        // startxref plus the line break after it.
        int xref = Integer.parseInt(text.substring(text.lastIndexOf("startxref") + 10, text.lastIndexOf("%%EOF")).trim());
        // The startxref value must be the byte offset where the xref table begins.
        assertTrue(text.startsWith("xref", xref));
        assertFalse(board.getPanelBitmapOfWritingArea(10, 10) == null);
    }

    @Test
    public void storeReportsWhetherTheBoardWasSaved() throws Exception {
        board.selectTool(WhiteBoard.Tool.PAINT);
        swipe(150);
        File dir = Files.createTempDirectory("board").toFile();
        // When the parent directory does not exist, store reports failure by returning false
        // rather than throwing.
        assertFalse(board.store(new File(dir, "missing/board.wb")));

        File saved = new File(dir, "board.wb");
        assertTrue(board.store(saved));
        assertTrue(saved.length() > 0);
    }
}
