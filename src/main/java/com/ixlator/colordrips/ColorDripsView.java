/*
 * Draws and runs the drip puzzle on an 8 by 10 grid held in a DripBoard, with row 0 at the bottom
 * of the screen. A press on a filled cell flood-fills its same-color neighbours into
 * selectedCells, and a group of two or more starts a RenderThread with the drip animation; the
 * chain then continues through onAnimationFinished until finishTurn drops the blocks and checks
 * for the end of the game. Touches are ignored while any of the three animations runs. All
 * painting goes through redraw, which only paints while the surface exists. startGame must run
 * before startNewGame or any touch, since it stores main and loads the skin bitmaps.
 */
package com.ixlator.colordrips;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Iterator;
import java.util.LinkedList;

public class ColorDripsView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Values for mode; startGame sets NEW_GAME or LOADED depending on whether it was given a saved
     * board.
     */
    static int MODE_EMPTY = 0;
    static int MODE_NEW_GAME = 1;
    static int MODE_LOADED = 2;

    public Bitmap background;

    /**
     * Indexed by cell color 1 to 5 and filled by loadSkin; index 0 stays null because a cell value
     * of 0 means empty and is never drawn.
     */
    public Bitmap[] offBitmaps = new Bitmap[6];
    /**
     * Highlighted images, indexed the same way as offBitmaps and drawn over selected cells.
     */
    public Bitmap[] onBitmaps = new Bitmap[6];
    /**
     * Eight animation frames per color 1 to 5; row 0 is left unused, matching the color numbering.
     */
    public Bitmap[][] frames = new Bitmap[6][8];

    /**
     * Read from dimension resources and handed to DripBoard; layout and hit-testing use
     * board.width and board.height.
     */
    public int cellWidth = 0;
    public int cellHeight = 0;

    private Paint linePaint = new Paint();
    private Paint fillPaint = new Paint();
    int mode = MODE_EMPTY;

    /**
     * Points of the current group. Point compares by value, so contains catches revisits during
     * the flood fill and serves the lookups in isSelected.
     */
    public LinkedList selectedCells = new LinkedList();
    /**
     * Reset to (-1,-1) whenever the selection is dropped or consumed.
     */
    private Point pendingCell = new Point(-1,-1);
    private Point lookupPoint = new Point(0,0);

    private long time = 0;

    private int pendingX = 0;
    private int pendingY = 0;

    ColorDripsMain main;
    public DripBoard board;
    public boolean gameOver;
    /**
     * The three animations are created once and matched with equals in onAnimationFinished to pick
     * the next step of a move.
     */
    private DripAnimation dripAnim;
    ClearAnimation clearAnim;
    private WaitAnimation waitAnim;
    SurfaceHolder holder;
    RenderThread drawThread;
    /**
     * Set and cleared by the surface callbacks; redraw returns at once while it is false.
     */
    boolean surfaceReady;

    public ColorDripsView(Context context, AttributeSet attrs) {
        super(context,attrs);

        linePaint.setStrokeWidth(1.0f);
        linePaint.setColor(Color.YELLOW);
        cellWidth = getResources().getDimensionPixelSize(R.dimen.cell_width);
        cellHeight = getResources().getDimensionPixelSize(R.dimen.cell_height);
        setFocusableInTouchMode(true);
        loadBackground();

        board = new DripBoard(cellWidth,cellHeight);

        dripAnim = new DripAnimation(this);
        clearAnim = new ClearAnimation(this);
        waitAnim = new WaitAnimation(this);

        holder = getHolder();
        // Nothing is drawn and no loop thread exists until surfaceCreated fires.
        holder.addCallback(this);
    }

    /**
     * Four-way recursive fill. It stops outside the grid, on another color, or on a point already
     * selected, so each cell is added at most once and the depth is bounded by the 80 cells.
     * Example: pressing (2,3) when (3,3) has the same color adds both cells, and the call from
     * (3,3) back to (2,3) stops at the contains check.
     */
    private void floodFill(int cx, int cy, byte color) {
        if (cx<0 || cx>=8 || cy<0 || cy>=10) { return; }
        if (board.cells[cx][cy]!=color) { return; }

        Point p = new Point(cx,cy);
        if (!selectedCells.contains(p)) {
            selectedCells.add(p);
            floodFill(cx-1,cy, color);
            floodFill(cx+1,cy, color);
            floodFill(cx,cy-1, color);
            floodFill(cx,cy+1, color);
        }
    }

    /**
     * Uses the pressed cell's own color, so the group always holds at least that cell.
     */
    private void selectGroup(int cx, int cy) {
        byte color = board.cells[cx][cy];
        floodFill(cx,cy,color);
        redraw();
    }

    private void loadBackground() {
        Resources res = getResources();
        background = BitmapFactory.decodeResource(res,R.drawable.color_splash_bg_cropped);
    }

    /**
     * Example: a lone block yields a selection of size 1, which fails; the error sound plays and
     * the highlight is cleared straight away.
     */
    private void commitSelection() {
        if (selectedCells.size()>=2) {
            // Match successful
            main.playSound(0);

            // The move continues in onAnimationFinished: dripAnim leads to clearSelection, then
            // waitAnim leads to finishTurn.
            drawThread = new RenderThread(this,holder,dripAnim);
            drawThread.start();
        } else {
            // Match unsuccessful
            main.playSound(10);

            pendingCell.set(-1,-1);
            selectedCells.clear();
            redraw();
        }
    }

    private void clearSelection() {
        // Cells must be zeroed before selectedCells is cleared, because these points are the only
        // record of which cells to empty.
        Iterator i = selectedCells.iterator();
        while(i.hasNext()) {
            Point p = (Point) i.next();
            board.cells[p.x][p.y] = 0;
        }
        pendingCell.set(-1,-1);
        selectedCells.clear();
        redraw();

        // Shifts are computed on the board with its new holes, so the wait animation gets the
        // largest horizontal and vertical move.
        board.computeShifts();
        waitAnim.setMaxShift(board.getMaxShiftX(),board.getMaxShiftY());

        drawThread = new RenderThread(this,holder,waitAnim);
        drawThread.start();
    }

    /**
     * Blocks move in the board only after the wait animation has shown the drop. An empty board
     * and a stuck non-empty board post different runnables to the UI thread, and checkBoardState
     * runs after every turn, whether the game ended or not.
     */
    private void finishTurn() {
        board.dropCells();
        redraw();

        if (board.checkFinished()) {
            // Set before posting, so further touches are ignored at once.
            gameOver = true;
            if (board.isEmpty()) {
                main.runOnUiThread(new DripStepRunnable(this));
            } else {
                main.runOnUiThread(new DripResetRunnable(this));
            }
        }

        main.checkBoardState();
    }

    /**
     * The score is the number of filled cells left on the board.
     */
    public int getScore() {
        return board.countFilled();
    }

    /**
     * One row per skin, index 0 to 3, and one column per color; loadSkin maps column k to cell
     * color k+1.
     */
    public static final int skinOffBlocks[][] =
            {
                    { R.drawable.skin1_block_1_off, R.drawable.skin1_block_2_off, R.drawable.skin1_block_3_off,
                        R.drawable.skin1_block_4_off, R.drawable.skin1_block_5_off },
                    { R.drawable.skin2_block_5_off, R.drawable.skin2_block_2_off, R.drawable.skin2_block_3_off,
                        R.drawable.skin2_block_4_off, R.drawable.skin2_block_1_off },
                    { R.drawable.skin3_block_1_off, R.drawable.skin3_block_2_off, R.drawable.skin3_block_3_off,
                        R.drawable.skin3_block_4_off, R.drawable.skin3_block_5_off },
                    { R.drawable.skin4_block_4_off, R.drawable.skin4_block_2_off, R.drawable.skin4_block_3_off,
                        R.drawable.skin4_block_1_off, R.drawable.skin4_block_5_off }
            };

    /**
     * Highlighted counterparts of skinOffBlocks, in the same row and column order.
     */
    public static final int skinOnBlocks[][] =
            {
                    { R.drawable.skin1_block_1_on, R.drawable.skin1_block_2_on, R.drawable.skin1_block_3_on,
                        R.drawable.skin1_block_4_on, R.drawable.skin1_block_5_on },
                    { R.drawable.skin2_block_5_on, R.drawable.skin2_block_2_on, R.drawable.skin2_block_3_on,
                        R.drawable.skin2_block_4_on, R.drawable.skin2_block_1_on },
                    { R.drawable.skin3_block_1_on, R.drawable.skin3_block_2_on, R.drawable.skin3_block_3_on,
                        R.drawable.skin3_block_4_on, R.drawable.skin3_block_5_on },
                    { R.drawable.skin4_block_4_on, R.drawable.skin4_block_2_on, R.drawable.skin4_block_3_on,
                        R.drawable.skin4_block_1_on, R.drawable.skin4_block_5_on }
            };

    /**
     * Eight frames per skin and color; element 0 repeats the off image, so frames[c][0] looks like
     * the still block.
     */
    public static final int blockFrames[][][] = { { // skin 1
            { R.drawable.skin1_block_1_off,
                R.drawable.skin1_block_1a,
                R.drawable.skin1_block_1b,
                R.drawable.skin1_block_1c,
                R.drawable.skin1_block_1d,
                R.drawable.skin1_block_1e,
                R.drawable.skin1_block_1f,
                R.drawable.skin1_block_1g },
            { R.drawable.skin1_block_2_off,
                R.drawable.skin1_block_2a,
                R.drawable.skin1_block_2b,
                R.drawable.skin1_block_2c,
                R.drawable.skin1_block_2d,
                R.drawable.skin1_block_2e,
                R.drawable.skin1_block_2f,
                R.drawable.skin1_block_2g },
            { R.drawable.skin1_block_3_off,
                R.drawable.skin1_block_3a,
                R.drawable.skin1_block_3b,
                R.drawable.skin1_block_3c,
                R.drawable.skin1_block_3d,
                R.drawable.skin1_block_3e,
                R.drawable.skin1_block_3f,
                R.drawable.skin1_block_3g },
            { R.drawable.skin1_block_4_off,
                R.drawable.skin1_block_4a,
                R.drawable.skin1_block_4b,
                R.drawable.skin1_block_4c,
                R.drawable.skin1_block_4d,
                R.drawable.skin1_block_4e,
                R.drawable.skin1_block_4f,
                R.drawable.skin1_block_4g },
            { R.drawable.skin1_block_5_off,
                R.drawable.skin1_block_5a,
                R.drawable.skin1_block_5b,
                R.drawable.skin1_block_5c,
                R.drawable.skin1_block_5d,
                R.drawable.skin1_block_5e,
                R.drawable.skin1_block_5f,
                R.drawable.skin1_block_5g },
            }, { // skin 2
            { R.drawable.skin2_block_5_off,
                R.drawable.skin2_block_5a,
                R.drawable.skin2_block_5b,
                R.drawable.skin2_block_5c,
                R.drawable.skin2_block_5d,
                R.drawable.skin2_block_5e,
                R.drawable.skin2_block_5f,
                R.drawable.skin2_block_5g },
            { R.drawable.skin2_block_2_off,
                R.drawable.skin2_block_2a,
                R.drawable.skin2_block_2b,
                R.drawable.skin2_block_2c,
                R.drawable.skin2_block_2d,
                R.drawable.skin2_block_2e,
                R.drawable.skin2_block_2f,
                R.drawable.skin2_block_2g },
            { R.drawable.skin2_block_3_off,
                R.drawable.skin2_block_3a,
                R.drawable.skin2_block_3b,
                R.drawable.skin2_block_3c,
                R.drawable.skin2_block_3d,
                R.drawable.skin2_block_3e,
                R.drawable.skin2_block_3f,
                R.drawable.skin2_block_3g },
            { R.drawable.skin2_block_4_off,
                R.drawable.skin2_block_4a,
                R.drawable.skin2_block_4b,
                R.drawable.skin2_block_4c,
                R.drawable.skin2_block_4d,
                R.drawable.skin2_block_4e,
                R.drawable.skin2_block_4f,
                R.drawable.skin2_block_4g },
            { R.drawable.skin2_block_1_off,
                R.drawable.skin2_block_1a,
                R.drawable.skin2_block_1b,
                R.drawable.skin2_block_1c,
                R.drawable.skin2_block_1d,
                R.drawable.skin2_block_1e,
                R.drawable.skin2_block_1f,
                R.drawable.skin2_block_1g },
            }, { // skin 3
            { R.drawable.skin3_block_1_off,
                R.drawable.skin3_block_1a,
                R.drawable.skin3_block_1b,
                R.drawable.skin3_block_1c,
                R.drawable.skin3_block_1d,
                R.drawable.skin3_block_1e,
                R.drawable.skin3_block_1f,
                R.drawable.skin3_block_1g },
            { R.drawable.skin3_block_2_off,
                R.drawable.skin3_block_2a,
                R.drawable.skin3_block_2b,
                R.drawable.skin3_block_2c,
                R.drawable.skin3_block_2d,
                R.drawable.skin3_block_2e,
                R.drawable.skin3_block_2f,
                R.drawable.skin3_block_2g },
            { R.drawable.skin3_block_3_off,
                R.drawable.skin3_block_3a,
                R.drawable.skin3_block_3b,
                R.drawable.skin3_block_3c,
                R.drawable.skin3_block_3d,
                R.drawable.skin3_block_3e,
                R.drawable.skin3_block_3f,
                R.drawable.skin3_block_3g },
            { R.drawable.skin3_block_4_off,
                R.drawable.skin3_block_4a,
                R.drawable.skin3_block_4b,
                R.drawable.skin3_block_4c,
                R.drawable.skin3_block_4d,
                R.drawable.skin3_block_4e,
                R.drawable.skin3_block_4f,
                R.drawable.skin3_block_4g },
            { R.drawable.skin3_block_5_off,
                R.drawable.skin3_block_5a,
                R.drawable.skin3_block_5b,
                R.drawable.skin3_block_5c,
                R.drawable.skin3_block_5d,
                R.drawable.skin3_block_5e,
                R.drawable.skin3_block_5f,
                R.drawable.skin3_block_5g }
            }, { // skin 4
            { R.drawable.skin4_block_4_off,
                R.drawable.skin4_block_4a,
                R.drawable.skin4_block_4b,
                R.drawable.skin4_block_4c,
                R.drawable.skin4_block_4d,
                R.drawable.skin4_block_4e,
                R.drawable.skin4_block_4f,
                R.drawable.skin4_block_4g },
            { R.drawable.skin4_block_2_off,
                R.drawable.skin4_block_2a,
                R.drawable.skin4_block_2b,
                R.drawable.skin4_block_2c,
                R.drawable.skin4_block_2d,
                R.drawable.skin4_block_2e,
                R.drawable.skin4_block_2f,
                R.drawable.skin4_block_2g },
            { R.drawable.skin4_block_3_off,
                R.drawable.skin4_block_3a,
                R.drawable.skin4_block_3b,
                R.drawable.skin4_block_3c,
                R.drawable.skin4_block_3d,
                R.drawable.skin4_block_3e,
                R.drawable.skin4_block_3f,
                R.drawable.skin4_block_3g },
            { R.drawable.skin4_block_1_off,
                R.drawable.skin4_block_1a,
                R.drawable.skin4_block_1b,
                R.drawable.skin4_block_1c,
                R.drawable.skin4_block_1d,
                R.drawable.skin4_block_1e,
                R.drawable.skin4_block_1f,
                R.drawable.skin4_block_1g },
            { R.drawable.skin4_block_5_off,
                R.drawable.skin4_block_5a,
                R.drawable.skin4_block_5b,
                R.drawable.skin4_block_5c,
                R.drawable.skin4_block_5d,
                R.drawable.skin4_block_5e,
                R.drawable.skin4_block_5f,
                R.drawable.skin4_block_5g }
            } };

    /**
     * Decodes every bitmap of the chosen skin and replaces the old ones in the arrays. skin must
     * be 0 to 3 or the table lookups throw. Example: skin 2 and color 3 read skinOffBlocks[2][2]
     * and blockFrames[2][2][0..7].
     */
    public void loadSkin(int skin) {
        Resources res = getResources();

        offBitmaps[1] = BitmapFactory.decodeResource(res,skinOffBlocks[skin][0]);
        offBitmaps[2] = BitmapFactory.decodeResource(res,skinOffBlocks[skin][1]);
        offBitmaps[3] = BitmapFactory.decodeResource(res,skinOffBlocks[skin][2]);
        offBitmaps[4] = BitmapFactory.decodeResource(res,skinOffBlocks[skin][3]);
        offBitmaps[5] = BitmapFactory.decodeResource(res,skinOffBlocks[skin][4]);

        onBitmaps[1] = BitmapFactory.decodeResource(res,skinOnBlocks[skin][0]);
        onBitmaps[2] = BitmapFactory.decodeResource(res,skinOnBlocks[skin][1]);
        onBitmaps[3] = BitmapFactory.decodeResource(res,skinOnBlocks[skin][2]);
        onBitmaps[4] = BitmapFactory.decodeResource(res,skinOnBlocks[skin][3]);
        onBitmaps[5] = BitmapFactory.decodeResource(res,skinOnBlocks[skin][4]);

        // frames.length is 6, so colors 1 to 5 each take blockFrames row i-1.
        for(int i=1;i<frames.length;i++) {
            for(int j=0;j<8;j++) {
                frames[i][j] = BitmapFactory.decodeResource(res,blockFrames[skin][i-1][j]);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // currently no operation
    }

    public void startGame(ColorDripsMain main, int skin, int difficulty, String savedBoard) {
        // Stored first because later touches, sounds and turn-end calls all go through this field.
        this.main = main;

        loadSkin(skin);

        gameOver = false;

        main.removeSplash();
        // A null savedBoard means a fresh random board at the given difficulty; otherwise the
        // encoded board is restored.
        if (savedBoard==null) {
            board.randomize(difficulty);

            main.checkBoardState();
            mode = MODE_NEW_GAME;
        } else {
            loadBoard(savedBoard);
            mode = MODE_LOADED;
        }
    }

    /**
     * Called from TimedTask.stop. The animation that ended picks the next step, the clear
     * animation only repaints, and any other task is ignored.
     */
    public void onAnimationFinished(TimedTask anim) {
        if (anim.equals(dripAnim)) {
            // Clear cells
            clearSelection();
        } else if (anim.equals(waitAnim)) {
            // Drop blocks
            finishTurn();
        } else if (anim.equals(clearAnim)) {
            redraw();
        }
    }

    public void loadBoard(String encodedBoard) {
        board.loadBoard(encodedBoard);
    }

    /**
     * Points compare by value, so the reused lookupPoint finds a matching selected cell.
     */
    public boolean isSelected(int cx, int cy) {
        lookupPoint.x = cx;
        lookupPoint.y = cy;
        return selectedCells.contains(lookupPoint);
    }

    public String saveBoard() {
        // A fresh 80-byte buffer, sized to the 8 by 10 cells, is passed to the encoder.
        return board.encodeBoard(new byte[80]);
    }

    /**
     * Needs main from startGame. The board is randomized first, so checkBoardState and the clear
     * animation both see the new board.
     */
    public void startNewGame(int difficulty) {
        gameOver = false;

        board.randomize(difficulty);
        main.checkBoardState();

        drawThread = new RenderThread(this,holder,clearAnim);
        drawThread.start();

        main.playSound(7);
    }

    /**
     * Repaints from scratch: the background, then the off image of every filled cell, then the on
     * image over each selected cell, so highlights sit on top.
     */
    public void redraw() {
        if (!surfaceReady) {
            return;
        }

        Canvas canvas = holder.lockCanvas();
        // lockCanvas can return null when the surface is unavailable, and then nothing is painted.
        if (canvas == null) {
            return;
        }

        // Clear canvas, re-draw background
        canvas.drawBitmap(background, 0.0f, 0.0f, null);

        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 10; j++) {
                byte c = board.getCell(i, j);

                // Empty cells leave the background showing.
                if(c<=0) {
                    continue;
                }

                float dx = i*board.width;
                // Rows are flipped so that j = 0 is the bottom; with 10 rows, j = 9 is drawn at y
                // 0.
                float dy = board.height*(10-j-1);

                canvas.drawBitmap(offBitmaps[c],dx,dy,null);
            }
        }

        Iterator i = selectedCells.iterator();
        while (i.hasNext()) {
            Point p = (Point)i.next();
            float dx = p.x*board.width;
            float dy = board.height*(10-p.y-1);
            byte block = board.cells[p.x][p.y];
            // Skips selected points whose cell has already been emptied.
            if (block != 0) {
                canvas.drawBitmap(onBitmaps[block], dx, dy, null);
            }
        }

        holder.unlockCanvasAndPost(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are consumed but ignored while an animation runs or the game is over, so a new
        // move cannot start in the middle of one.
        if (dripAnim.isRunning() || gameOver || waitAnim.isRunning() || clearAnim.isRunning()) {
            return true;
        }
        
        int ix = (int)Math.floor(event.getX()/board.width);
        // Reverses the row flip used in redraw. Example: with a 40 pixel cell height, y = 25 gives
        // floor 0 and so iy = 9, the top row, while y = 390 gives floor 9 and so iy = 0.
        int iy = 10-(int)Math.floor(event.getY()/board.height)-1;

        if (ix<0 || ix>=8 || iy<0 || iy>=10) {
            // Touches outside the grid fall back to the default handling.
            return super.onTouchEvent(event);
        }

        // Touch on playing field
        if (board.cells[ix][iy] != 0 && event.getAction() == MotionEvent.ACTION_DOWN) {
            // User pressed down on a filled cell
            selectGroup(ix,iy);
            // One press both selects and resolves a group; there is no separate confirm step.
            commitSelection();
        }

        return true;
    }

    public void setGameOver(boolean newGameOver) {
        gameOver = newGameOver;
    }

    // SurfaceHolder.Callback methods

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Nothing to do here.
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Set before the loop thread starts, so redraw calls from then on paint.
        surfaceReady = true;
        GameLoopThread t = new GameLoopThread(this);
        t.start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared first, so any redraw triggered while the animations stop does nothing on the
        // dying surface. Stopping still fires onAnimationFinished, so the board step that
        // animation leads to is applied.
        surfaceReady = false;
        if (dripAnim.isRunning()) {
            dripAnim.stop();
        }

        if (waitAnim.isRunning()) {
            waitAnim.stop();
        }

        if (clearAnim.isRunning()) {
            clearAnim.stop();
        }
    }
}
