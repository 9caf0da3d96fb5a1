/*
 * Drives the tic-tac-toe activity under Robolectric by clicking its board cells and buttons, then
 * checking cell states, labels, toasts and button visibility. Each test gets a freshly launched
 * activity from starten; zeichnen must run before any cell is looked up, since the cells exist
 * only after the board's first draw. feld finds a cell by its i and j among the frame's children,
 * and spielen clicks a sequence of cells through it, so O moves first and the players alternate.
 */
package com.example.tictactoe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Replaced on every call to starten, so tests that relaunch inside one method see only the
     * newest activity.
     */
    private MainActivity activity;
    /**
     * Child 0 is the board view and children 1 onward are the cells, which is why feld starts its
     * scan at index 1.
     */
    private FrameLayout crahmen;

    // Starts the app from its launcher entry, as Android does.
    @Before
    public void starten() {
        Intent start = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.example.tictactoe");
        // Checks that the launcher entry resolves to MainActivity before the activity is built
        // from that intent.
        assertEquals(MainActivity.class.getName(), start.getComponent().getClassName());
        activity = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        crahmen = activity.findViewById(R.id.crahmen);
    }

    // Android's first draw pass of the board view, which builds the cells, then their layout.
    private void zeichnen() {
        View plan = crahmen.getChildAt(0);
        // The bitmap matches the view's laid-out size, so this needs a nonzero width and height,
        // which setup() provides.
        plan.draw(new Canvas(Bitmap.createBitmap(plan.getWidth(), plan.getHeight(), Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MainActivity.Block feld(int i, int j) {
        MainActivity.Block gefunden = null;
        for (int k = 1; k < crahmen.getChildCount(); k++) {
            MainActivity.Block block = (MainActivity.Block) crahmen.getChildAt(k);
            if (block.gibI() == i && block.gibJ() == j) {
                // Fails if two cells claim the same position; a missing cell returns null, and
                // clicking it would then throw.
                assertEquals(null, gefunden);
                gefunden = block;
            }
        }
        return gefunden;
    }

    // Each move is two digits, i and j of the cell clicked.
    private void spielen(String zuege) {
        for (String zug : zuege.split(" ")) {
            // Subtracting '0' turns a digit character into its value, so "12" clicks the cell with
            // i 1 and j 2.
            feld(zug.charAt(0) - '0', zug.charAt(1) - '0').performClick();
        }
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int sichtbar(int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void start() {
        assertEquals("TicTacToe", activity.getSupportActionBar().getTitle());
        assertEquals("Stand O - 0 : X - 0", text(R.id.ctstand));
        assertEquals(View.VISIBLE, sichtbar(R.id.cbende));
        assertEquals(View.INVISIBLE, sichtbar(R.id.cbneu));
        int[] oben = new int[2];
        activity.findViewById(R.id.ctzug).getLocationOnScreen(oben);
        // The turn label's top on screen must equal the action bar height, so it sits directly
        // below the bar.
        assertEquals(activity.getSupportActionBar().getHeight(), oben[1]);
    }

    @Test
    public void spielfeld() {
        zeichnen();
        int breite = crahmen.getWidth();
        int hoehe = crahmen.getHeight();
        // For a 320 by 470 frame the cell size is 320/3 - 1 = 105, so the cells start at x = (320
        // - 315)/2 = 2 and y = (470 - 315)/2 = 77. The integer i sets the column and j the row.
        int groesse = Math.min(breite, hoehe) / 3 - 1;
        assertEquals(10, crahmen.getChildCount());
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                MainActivity.Block block = feld(i, j);
                assertEquals(0, block.gibArt());
                assertEquals(groesse, block.getWidth());
                assertEquals(groesse, block.getHeight());
                assertEquals((breite - 3 * groesse) / 2 + i * groesse, block.getLeft());
                assertEquals((hoehe - 3 * groesse) / 2 + j * groesse, block.getTop());
            }
        }
        assertEquals("Am Zug ist O", text(R.id.ctzug));
    }

    @Test
    public void zug() {
        zeichnen();
        spielen("12");
        assertEquals(-1, feld(1, 2).gibArt());
        assertEquals("Am Zug ist X", text(R.id.ctzug));
        // Clicking an occupied cell changes neither its owner nor whose turn it is.
        spielen("12");
        assertEquals(-1, feld(1, 2).gibArt());
        assertEquals("Am Zug ist X", text(R.id.ctzug));
        spielen("00");
        assertEquals(1, feld(0, 0).gibArt());
        assertEquals("Am Zug ist O", text(R.id.ctzug));
    }

    @Test
    public void spielende() {
        zeichnen();
        spielen("00 01 10 11 20");
        assertEquals("O hat gewonnen!", ShadowToast.getTextOfLatestToast());
        assertEquals("Stand O - 1 : X - 0", text(R.id.ctstand));
        assertEquals(View.VISIBLE, sichtbar(R.id.cbneu));
        // Once the game is won, further clicks leave empty cells untouched.
        spielen("22");
        assertEquals(0, feld(2, 2).gibArt());

        activity.findViewById(R.id.cbneu).performClick();
        // After a new game X opens, and this nine-move sequence fills the board with no line,
        // which produces a draw.
        spielen("00 01 02 11 10 12 21 20 22");
        // The double space is part of the expected draw message, and a draw leaves the score
        // unchanged.
        assertEquals("Keiner  hat gewonnen!", ShadowToast.getTextOfLatestToast());
        assertEquals("Stand O - 1 : X - 0", text(R.id.ctstand));
    }

    @Test
    public void neuesSpiel() {
        zeichnen();
        spielen("00 01 10 11 20");
        activity.findViewById(R.id.cbneu).performClick();
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                assertEquals(0, feld(i, j).gibArt());
            }
        }
        assertEquals("Am Zug ist X", text(R.id.ctzug));
        assertEquals(View.INVISIBLE, sichtbar(R.id.cbneu));
        assertEquals("Stand O - 1 : X - 0", text(R.id.ctstand));
        spielen("11");
        assertEquals(1, feld(1, 1).gibArt());
    }

    @Test
    public void ende() {
        activity.findViewById(R.id.cbende).performClick();
        assertTrue(activity.isFinishing());
    }

    // Each game starts with O in a new activity and ends with the toast and the score it names.
    @Test
    public void linien() {
        String[][] spiele = {
                {"00 10 01 11 22 12", "X hat gewonnen!", "Stand O - 0 : X - 1"},
                {"00 01 11 02 22", "O hat gewonnen!", "Stand O - 1 : X - 0"},
                {"02 00 11 01 20", "O hat gewonnen!", "Stand O - 1 : X - 0"},
                {"00 01 02 10 12 11 21 20 22", "O hat gewonnen!", "Stand O - 1 : X - 0"},
        };
        for (String[] spiel : spiele) {
            // Relaunching resets the score to zero, so each expected score counts only one game.
            starten();
            zeichnen();
            spielen(spiel[0]);
            // The move string is passed as the failure message, so it names the game that failed.
            // The cases cover an X column, both diagonals and an O column completed on the ninth
            // move, which counts as a win rather than a draw.
            assertEquals(spiel[0], spiel[1], ShadowToast.getTextOfLatestToast());
            assertEquals(spiel[0], spiel[2], text(R.id.ctstand));
        }
    }
}
