/*
 * Runs a tic-tac-toe game on Android. A full-size view placed first in the frame measures the
 * canvas on its first draw, stores the cell size and board origin, and then builds a 3x3 grid of
 * cell views positioned by margins. Clicking an empty cell swaps it for a marked cell, hands the
 * turn to the other player and scores the board by summing marks (-1 for O, 1 for X). A win or a
 * draw stops input, updates the tally and shows the new-game button, which clears the grid and
 * alternates who starts.
 */
package com.example.tictactoe;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity implements View.OnClickListener{

    private FrameLayout crahmen;
    private TextView ctzug, ctstand;
    /**
     * Flipped by neuesSpiel before each new game, so the starting player alternates between games.
     */
    private int start = -1; // -1 = O, 1 = X
    /**
     * Player to move, using the same -1/1 encoding; toggled after every placed mark.
     */
    private int dran = start;
    private int gewonnenO = 0;
    private int gewonnenX = 0;
    private Button cbende, cbneu;
    /**
     * Indexed [i][j], where i is the horizontal cell index (it sets leftMargin) and j is the
     * vertical one (it sets topMargin).
     */
    private  Block spielfeld[][];
    /**
     * cellSize, x0 and y0 are only assigned in Plan.onDraw; Blocks read them when constructed and
     * positioned, so the grid must not be built before that first draw.
     */
    private int cellSize;
    private int x0;
    private int y0;
    /**
     * Set once a game is decided, so that further cell clicks are ignored until neuesSpiel clears
     * it.
     */
    private boolean ende = false;
    private boolean gestartet = false;
    private final Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ctzug = findViewById(R.id.ctzug);
        ctstand = findViewById(R.id.ctstand);

        cbende = findViewById(R.id.cbende);
        cbneu = findViewById(R.id.cbneu);

        cbende.setOnClickListener(this);
        cbneu.setOnClickListener(this);

        crahmen = findViewById(R.id.crahmen);

        // Added before any cell, so FrameLayout draws it underneath the cells; its only real job
        // is to measure the board.
        Plan plan = new Plan(this);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        crahmen.addView(plan,params);

        standZeigen();
    }

    private void standZeigen()
    {
       String text = "Stand O - " + Integer.toString(gewonnenO) + " : X - " + Integer.toString(gewonnenX);
       ctstand.setText(text);
    }

    private class Plan extends ImageView{
        public Plan(Context context) {
            super(context);
            }

            @Override
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                int bh = canvas.getWidth();
                int bv =canvas.getHeight();

                int hoch = bh;

                if(bh> bv)
                {
                    hoch = bv;
                    }

                    // hoch / 3 is integer division, so the value is already whole before rounding.
                    // Example: a 1080x1500 canvas gives hoch 1080 and cellSize 359.
                    cellSize = Math.round(hoch / 3) -1;

                int freih = bh - (cellSize*3);
                int freiv = bv-(cellSize * 3);

                // Splits the leftover space evenly to centre the grid: with the numbers above,
                // freih 3 gives x0 1 and freiv 423 gives y0 211.
                x0 = Math.round(freih / 2);
                y0 = Math.round(freiv / 2);

                // onDraw can run many times; the flag ensures that the cells are created and the
                // turn label set only once.
                if (!gestartet)
                {
                    spielfeldErstellen();

                    spiel();

                    gestartet =true;
                }
        }
        }

        /**
         * One board cell as its own view: art 0 is empty, -1 is O and 1 is X. A mark is shown by
         * replacing the whole Block, not by changing this one.
         */
        public class Block extends ImageView{
        private int i, j;
        private int art;
        private int borderWidth = 3;
        private Canvas canvas;
        private int size;

        public Block(Context context, int art ) {
            super(context);
            this.art = art;
            size = cellSize;

            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only empty cells react; occupied cells are new Blocks with a nonzero art.
                    if (art == 0)
                    {
                        if (ende == false) {
                            // Uses dran before it is toggled below, so the mark belongs to the
                            // player who clicked.
                            ersetze(i, j, dran);
                            String text = "Am Zug ist ";
                            if (dran == -1) {
                                dran = 1;
                                text += "X";
                            } else {
                                dran = -1;
                                text += "O";
                            }

                            // Result codes: 0 means play on, -1 means O won, 1 means X won, and 5
                            // means the board is full with no line.
                            int ergebnis = pruefen();

                            if (ergebnis == 0) {
                                ctzug.setText(text);
                            } else {
                                ende = true;
                                text = " hat gewonnen!";

                                // Values below 5 are wins; 5 is the draw code.
                                if (ergebnis < 5) {
                                    if (ergebnis == -1) {
                                        text = "O" + text;
                                        gewonnenO++;
                                    }
                                    if (ergebnis == 1) {
                                        text = "X" + text;
                                        gewonnenX++;
                                    }
                                    standZeigen();
                                } else
                                    text = "Keiner " + text;

                                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                                cbneu.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            });
            }

            @Override
            protected void onDraw(Canvas canvas) {
                this.canvas = canvas;

                Paint paint = new Paint();

                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.BLACK);
                // A full black square overdrawn by a gray square inset by borderWidth on each side
                // leaves a 3-pixel black frame.
                canvas.drawRect(new Rect(0,0,this.size,this.size),paint);

                paint.setColor(Color.LTGRAY);
                canvas.drawRect(new Rect(borderWidth,borderWidth,this.size- borderWidth,this.size- borderWidth),paint);

                if(art != 0)
                {
                    zeichne(canvas, art);
                }
        }

            private void zeichne(Canvas canvas, int wert) {
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(10);
            paint.setColor(Color.BLACK);

            // A quarter of the cell, truncated. For cellSize 359, d is 89: O is a circle centred
            // at (178,178) with radius 89, and X's diagonals run from 89 to 270.
            int d = Math.round(cellSize / 4);

            if( wert == -1)
            {
                canvas.drawCircle(d * 2,d * 2, d , paint);
            }

            if( wert == 1)
            {
                canvas.drawLine(d,d,cellSize - d,cellSize - d,paint);
                canvas.drawLine(cellSize-d,d,d,cellSize-d,paint);
            }
        }
        public void setzeI(int i)
        {
            this.i = i;
        }
        public void setzeJ(int j)
        {
            this.j = j;
        }
        public void setzeArt(int art)
        {
            this.art = art;
        }
        public int gibI()
        {
            return i;
        }
        public int gibJ()
        {
            return j;
        }
        public int gibArt()
        {
            return art;
        }
    }

    private void setze(Block block, int i, int j)
    {
        FrameLayout.LayoutParams feldParams = new FrameLayout.LayoutParams(cellSize, cellSize);
        // TOP|LEFT makes the margins offsets from the frame's top-left corner, which places cell
        // (i,j) at (x0 + i*cellSize, y0 + j*cellSize).
        feldParams.gravity = Gravity.TOP|Gravity.LEFT;
        feldParams.leftMargin = x0 + cellSize * i;
        feldParams.topMargin = y0 + cellSize * j;
        block.setLayoutParams(feldParams);
        block.setzeI(i);
        block.setzeJ(j);
    }

    private Block blockErstellen(int i, int j, int art) {
        Block block = new Block(context, art);
        setze(block,i,j);
        crahmen.addView(block);
        return block;
    }

    private void spielfeldErstellen() {

        spielfeld = new Block[3][3];

        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                spielfeld[i][j] = blockErstellen(i, j, 0);
            }
        }
    }

    /**
     * Swaps in a fresh Block with the new art and updates spielfeld, so pruefen reads the new
     * value. The new view is added last and so drawn on top.
     */
    private void ersetze(int i, int j, int art)
    {
        Block block = new Block(context, art);
        setze(block,i,j);
        crahmen.removeView(spielfeld[i][j]);
        crahmen.addView(block);
        spielfeld[i][j] = block;
    }

    private int pruefen()
    {
        // The full-board flag is gathered first but checked only after all lines, so a win on the
        // ninth move counts as a win rather than a draw.
        boolean voll = true;
        for(int i = 0; i<3; i++)
            for(int j = 0; j<3; j++)
                if(spielfeld[i][j].gibArt() == 0)
                    voll = false;

        // Sums over the first index for each j, i.e. each horizontal line on screen. Since cells
        // are -1, 0 or 1, only three equal marks reach ±3; for example, X X O sums to 1.
        for(int j = 0; j<3; j++)
        {
            int summe = 0;
            for (int i = 0; i<3; i++)
            {
                summe += spielfeld[i][j].gibArt();
                }
            if(summe == 3)
                return(1);
            if(summe == -3)
                return(-1);
            }

        // Swapped indices: sums each vertical line on screen.
        for(int j = 0; j<3; j++)
        {
            int summe = 0;
            for (int i = 0; i<3; i++)
            {
                summe += spielfeld[j][i].gibArt();
            }
            if(summe == 3)
                return(1);
            if(summe == -3)
                return(-1);
        }

        // The main diagonal; the anti-diagonal follows at 306.
        int summe = spielfeld[0][0].gibArt();
        summe += spielfeld[1][1].gibArt();
        summe += spielfeld[2][2].gibArt();
        if(summe == 3)
            return(1);
        if(summe == -3)
            return(-1);
        summe = spielfeld[0][2].gibArt();
        summe += spielfeld[1][1].gibArt();
        summe += spielfeld[2][0].gibArt();
        if(summe == 3)
            return(1);
        if(summe == -3)
            return(-1);

        if(voll == true)
            return 5;
        else
            return 0;
    }

    /**
     * Resets in order: the end flag, the alternated starter, the turn, the hidden button, all nine
     * empty cells, and finally the label, which reads dran.
     */
    private void neuesSpiel()
    {
        ende = false;
        if(start == -1)
            start = 1;
        else
            start = -1;

        dran = start;

        cbneu.setVisibility(View.INVISIBLE);

        for (int i = 0; i<3; i++)
        {
            for (int j = 0; j<3; j++)
            {
                ersetze(i,j,0);
            }
        }
        spiel();
    }

    private void spiel()
    {
        String text = "Am Zug ist ";
        if(dran == -1)
            text += "O";
        else
            text += "X";

        ctzug.setText(text);
    }

    /**
     * Handles only the two buttons; the cells install their own listeners.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.cbende)
        {
            finish();
        }

        if(id == R.id.cbneu)
        {
            neuesSpiel();
        }
    }

}
