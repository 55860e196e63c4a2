/*
 * Runs a tile-jumping game on a MIDP canvas. A worker thread started by start() polls input,
 * repaints and paces frames at about 50 per second, while paint() both draws the current screen
 * and advances the timed screens by the elapsed frame time. The integer appState selects the
 * screen, and handleInput, paint and the show methods move between screens. During play the player
 * stands on a 16 by 17 grid of tile sprites and jumps in eight directions by a distance taken from
 * the neighbouring tile. The game ends when updateMoves finds no open direction, and the move
 * total then goes to the high-score table. Key callbacks only set held and released flags, which
 * the game thread reads on its next pass.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Serves as the game thread's Runnable and as a CommandListener whose commandAction is empty, so
 * all player input arrives through keyPressed and keyReleased.
 */
final class GameCanvas extends Canvas implements CommandListener, Runnable {

    //<editor-fold desc="Variables">
    private int appState = 0;
        
    /**
     * Screen that was showing when star opened the menu; menu action 0 puts appState back to it.
     */
    public int menuReturnState = 0;
    /**
     * Release flags: keyReleased sets an entry true and keyPressed sets it false, so true means
     * the key went up since a handler last cleared it. Slots are 0 star, 1 pound, 2 left, 3 right,
     * 4 up, 5 down, 6 key 1, 7 key 3, 8 key 7, 9 key 9, and 10 fire or 5.
     */
    public boolean[] keyPressedStates = new boolean[11];    
    /**
     * Down flags with the same slots, true from keyPressed until keyReleased; play and pause input
     * read these and use their own latches to act once per press.
     */
    public boolean[] keyHeldStates = new boolean[11];    
    
    private final TCMIDlet midlet;
    private final Display display;
    /**
     * Clock reading in milliseconds taken at the start of the last loop pass that did work;
     * timeStep is measured from it.
     */
    private long timePrevious;
    
    /**
     * The loop in run keeps going only while this field still names its own thread, so stop() ends
     * the loop by clearing it; volatile makes that write visible to the game thread.
     */
    private volatile Thread gameThread = null;
    /**
     * Milliseconds between the last two loop passes; paint adds it to the screen timers and
     * drawBoard feeds it to sprite updates, so timers and animations follow wall time rather than
     * frame count.
     */
    private long timeStep;
    private boolean isPaused = false;
    private boolean ignorePauseKey = false;
    
    /**
     * 176 by 208 image filled with dark blue; drawBoard draws it under the tiles at the playfield
     * offset.
     */
    public Image backBuffer;
    
    public Image logoImage;
    public Image titleImage;            
    /**
     * Holds the same image object as backBuffer and is drawn behind the non-game screens.
     */
    public Image backgroundImage;    
    public Image playerImage;
    public Image tilesImage;
    
    /**
     * Screen-sized black image drawn first on most screens to clear the whole canvas; while it is
     * still null, drawOffscreen fills black directly.
     */
    private Image drawBuffer = null;

    private Font smallFont;
    private Font largeFont;
    private Font titleFont;
    private Random rnd;
    
    /**
     * Screen timers in milliseconds, each grown by timeStep inside paint and reset to 0 when its
     * screen moves on.
     */
    private long splashElapsed = 0;
    private long logoElapsed = 0;
    private long levelElapsed = 0;
    private long gameOverElapsed = 0;
    private long congratsElapsed = 0;
    /**
     * blink flips every 500 ms of blinkElapsed; the title prompt and the pause text share this
     * pair, so either one continues the other's cycle unless it is reset.
     */
    private long blinkElapsed = 0;
    private boolean blink = true;
    /**
     * Labels in the order of handleMenuAction ids 0 to 8; entries 2 and 3 are swapped between
     * their on and off labels by showMenu and by actions 2 and 3.
     */
    private String[] menuItem = new String[]{
        Strings.get(0),
        Strings.get(1),
        Strings.get(31),
        Strings.get(29),
        Strings.get(2),
        Strings.get(3),
        Strings.get(4),
        Strings.get(5),
        Strings.get(6),
    };    
    private Menu menu;
    public MusicPlayer music;
    
    /**
     * Top of the first credits line; drawCredits moves it up one pixel per paint, and showCredits
     * starts it at the bottom of the screen.
     */
    private int creditsY;
    private HighScores highScores;
    private NameForm nameForm;
    /**
     * Set by checkResults and cleared by startLevel; the credits screen goes on to results only
     * when it is true.
     */
    private boolean highScoresChecked = false;    
    public BoundedValue progressBar;
    /**
     * Playfield rectangle in screen coordinates; it starts as the 176 by 208 area at the origin,
     * and initialize shifts each edge by the centring offsets.
     */
    public Bounds clipRect = new Bounds(0, 0, 176, 208);
    /**
     * Sum of the path lengths of every move made; it is zeroed only when level 1 starts and is
     * submitted to highScores when no move is left.
     */
    public int moveCount;
    private int level;

    /**
     * Per-direction latches for handleKeys: 0 left, 1 right, 2 up, 3 down, 4 fire, 5 up-left, 6
     * up-right, 7 down-left, 8 down-right. A slot is set when its action runs and cleared while
     * its key is up.
     */
    private boolean[] isActionDone = new boolean[9];
    /**
     * Pixel offset that centres the 176 by 208 playfield on the screen, set in initialize; every
     * tile, player and border position adds it.
     */
    private int offsetX = 0;
    private int offsetY = 0;

    /**
     * True from startLevel until checkResults, or the level-one move to the credits, clears it;
     * showMenu copies it to menu.pending.
     */
    private boolean levelPending = false;
    /**
     * Shared player for the move sound; it stays null when createPlayer fails, and playSound then
     * does nothing.
     */
    public Player soundPlayer = null;
    public Settings options;
    
    CyclingSprite playerSprite;
    final int TILE_COLUMNS = 16;
    final int TILE_ROWS = 17;
    /**
     * Indexed [row][column], that is tiles[y][x], throughout this class; each tile is built once
     * in setupGrid and only reset between levels.
     */
    LoopingSprite[][] tiles = new LoopingSprite[TILE_ROWS][TILE_COLUMNS];
    /**
     * Open-move flags refreshed by updateMoves: 0 up, 1 down, 2 left, 3 right, 4 up-left, 5
     * down-left, 6 up-right, 7 down-right. Each move method checks its slot before touching the
     * board.
     */
    boolean[] canMove = new boolean[8];        
    /**
     * The player's cell, with x as column and y as row; selectTile keeps it in step with the
     * player sprite's pixel position.
     */
    Point posInTiles = new Point(0, 0);        
    /**
     * Count of open directions from the last updateMoves call, from 0 to 8; zero ends the game
     * through isFinished.
     */
    char openDirections = 0;
    //</editor-fold>
    
    //<editor-fold desc="Canvas">
    public GameCanvas(TCMIDlet midlet, Display display) {
        // On screens 182 pixels tall or less, full-screen mode gives the canvas the area normally
        // used for the title and commands.
        if (getHeight() <= 182) {
            setFullScreenMode(true);
        }
        
        smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // appState is still 0 here, so a paint needs only drawOffscreen, which copes with the null
        // drawBuffer, and smallFont, which was just set.
        repaint();
        largeFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
        
        this.midlet = midlet;
        this.display = display;
        timeStep = 0;
        rnd = new Random();
        
    }
    
    /**
     * Builds every tile sprite once with a random one of its 9 kinds and places it on the grid,
     * then puts the player on a random cell and hides the tile there. It needs the images and the
     * offsets, so initialize calls it only after computing them.
     */
    private void setupGrid() {

        int row = 0, col = 0;
        int cellY = 0, cellX = 0;

        for (row = 0; row < TILE_ROWS; row++) {
            for (col = 0; col < TILE_COLUMNS; col++) {
                tiles[row][col] = new LoopingSprite(this, tilesImage);
                tiles[row][col].setKindCount(9);
                tiles[row][col].setSpeed(4);
                tiles[row][col].setFrame(randomInt(tiles[row][col].getKindCount()));
                // Neighbouring tiles overlap by one pixel: with a step of 11, column 3 sits at
                // offsetX + 30 and column 4 at offsetX + 40.
                cellX = col * (tiles[row][col].getStepX() - 1);
                cellY = row * (tiles[row][col].getStepY() - 1);
                tiles[row][col].setPosition(offsetX + cellX, offsetY + cellY);
            }
        }

        playerSprite = new CyclingSprite(this, playerImage);
        playerSprite.setSpeed(3);
        // selectTile sets posInTiles and the player's pixel position together, so the next line
        // can hide the tile the player starts on.
        selectTile(randomInt(TILE_COLUMNS), randomInt(TILE_ROWS));        
        tiles[posInTiles.y][posInTiles.x].setVisible(false);
        moveCount = 0;
        
    }
    
    /**
     * Loads settings, the move sound, images and UI objects, then centres the playfield and builds
     * the board; start() calls it before the game thread exists.
     */
    private void initialize() {
        options = new Settings();
        music = new MusicPlayer();        
        // The move sound is loaded and prefetched once and reused for every move.
        soundPlayer = createPlayer("/tile.wav", "audio/x-wav");
        
        logoImage = TCMIDlet.loadImage("condetsoft");
        titleImage = TCMIDlet.loadImage("title");                
        playerImage = TCMIDlet.loadImage("player");
        tilesImage = TCMIDlet.loadImage("tiles");        
        
        // The background has the fixed playfield size, while the clearing buffer below covers the
        // whole screen.
        createBackground(176, 208);
        backgroundImage = backBuffer;
        createDrawBuffer(getWidth(), getHeight());
        // A 240 by 320 screen gives offsets of 32 and 56; on a screen smaller than 176 by 208 the
        // offsets go negative, so the playfield overhangs both edges.
        offsetX = (getWidth() - 176) / 2;
        offsetY = (getHeight() - 208) / 2;
        clipRect.left += offsetX;
        clipRect.top += offsetY;
        clipRect.right += offsetX;
        clipRect.bottom += offsetY;
        int barLeft = offsetX + 6;
        int barTop = offsetY + 6;
        
        // The bar sits 6 pixels inside the playfield's top-left corner, so it must be built after
        // the offsets.
        progressBar = new BoundedValue(barLeft, barTop, 40, 4, 255, 255, 255, 0, 0, 255, 3);
        
        setupGrid();
        // The menu covers the whole screen, not just the playfield.
        menu = new Menu(menuItem, 9, new Bounds(0, 0, getWidth(), getHeight()), smallFont);    
        nameForm = new NameForm(display, this);
        highScores = new HighScores(nameForm, getWidth(), getHeight(), smallFont);
        
        for (int i = 0; i < 9; i++) {
            isActionDone[i] = false;
        }
        
    }

    /**
     * Allocates the screen-sized buffer and fills it black once; only drawOffscreen reads it, and
     * only to clear the canvas.
     */
    private void createDrawBuffer(int width, int height) {
        
        drawBuffer = Image.createImage(width, height);
        Graphics drawBufferGraphics = drawBuffer.getGraphics();
        drawBufferGraphics.setColor(0x000000);
        drawBufferGraphics.fillRect(0, 0, width, height);
        
    } // method
    
    /**
     * Creates backBuffer filled with 0x000080; initialize then points backgroundImage at the same
     * image.
     */
    private void createBackground(int width, int height) {
        
        backBuffer = Image.createImage(width, height);
        Graphics backBufferGraphics = backBuffer.getGraphics();
        backBufferGraphics.setColor(0x000080);
        backBufferGraphics.fillRect(0, 0, width, height);
        
    } // method

    /**
     * Must be called before the game runs, because initialize loads everything that paint and the
     * loop use. timePrevious is set just before the thread starts, so the first timeStep covers
     * only the startup delay.
     */
    public final synchronized void start() {
          
        initialize();
        gameThread = new Thread(this);       
        timePrevious = System.currentTimeMillis();
        gameThread.start();
        
    }

    /**
     * Only clears the field; the loop sees the change on its next condition check and then runs
     * the same closing steps as an exit request.
     */
    public final synchronized void stop() {        
        gameThread = null;        
    } 

    public final void run() {

        final long TARGET_FPS = 50;                
        // 50 frames per second gives a frame budget of 20 ms.
        final long TARGET_TIME = 1000 / TARGET_FPS;
        
        Thread currentThread = Thread.currentThread();        

        // Starts at the logo screen rather than the loading screen, and the menu music plays at
        // once if it is enabled.
        appState = 1;
        music.play("menu.mid");
        if (options.musicOn) {
            music.start(true);
        }
        
        try {                                     
            // The loop ends when stop() clears gameThread or when the exit menu action sets
            // exitRequested. Only a normal exit closes the music and calls midlet.exit.
            while ((currentThread == gameThread) && (currentThread != null) && (!midlet.exitRequested)) {
                
                long now = System.currentTimeMillis();
                timeStep = now - timePrevious;
                
                // A coarse clock can give two passes the same millisecond; the pass is skipped
                // without updating timePrevious, so no timer gets a zero step and the next pass
                // receives the full gap.
                if (timeStep == 0) {
                    continue;
                }
                
                timePrevious = now;
                
                // Handle input
                handleInput();               
                // serviceRepaints blocks until paint has run, so any screen change made by a timer
                // in paint is in place before the next handleInput.
                repaint(0, 0, getWidth(), getHeight());
                serviceRepaints();
                
                // Sleep for fixed fps
                if(timeStep < TARGET_TIME) {
                    synchronized (this) {
                        // wait needs this object's monitor, the same one that start, stop and
                        // drawBoard lock.
                        this.wait(TARGET_TIME - timeStep);
                    }
                } else if (currentThread != null) {
                    Thread.yield();
                }
                
            } // loop

            // Game finalization
            music.close();
            if (midlet != null) {
                midlet.exit();
            }
            
        } catch (InterruptedException ie) {} 

    } // method
    
    //</editor-fold>
    
    //<editor-fold desc="Render">
    private void drawOffscreen(Graphics g) {
        
        if (drawBuffer == null) {
            g.setColor(0x000000);
            g.fillRect(0, 0, getWidth(), getHeight());
        } else {
            g.drawImage(drawBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        }   
    } // method
    
    /**
     * Draws the screen named by appState. On the timed screens it also adds timeStep to that
     * screen's timer and changes state when the time runs out, so the loop's repaint drives those
     * changes.
     */
    public final void paint(Graphics g) {

        switch (appState) {
            case 0: // loading
                drawOffscreen(g);
                drawText(g, Strings.get(7), smallFont);
                return;                
        
            case 1: // logo
                drawOffscreen(g);
                drawBackground(g);
                drawCentered(g, logoImage);
                logoElapsed += timeStep;
                // After one second of summed frame time the logo gives way to the game-name
                // screen, and return skips the rest of this paint.
                if (logoElapsed > 1000L) {
                    appState = 2;
                    logoElapsed = 0;
                    return;
                }
                break;
                
            case 2: // game name
                drawOffscreen(g);
                drawBackground(g);
                drawText(g, Strings.get(8), largeFont);
                splashElapsed += timeStep;
                if (splashElapsed > 1000L) {
                    // showTitle also resets the blink and clears the fire release flag, so a fire
                    // release made during the splash does not skip the title.
                    showTitle();
                    splashElapsed = 0;    
                    return;
                }
                break;                    
                
            case 3: // title
                drawOffscreen(g);
                drawTitle(g);
                return;
            
            case 4: // menu
                drawOffscreen(g);
                drawBackground(g);
                menu.draw(g);
                return;
                
            case 5: // level intro
                drawOffscreen(g);
                drawBackground(g);
                drawText(g, Strings.get(9) + " " + level, largeFont);
                levelElapsed += timeStep;
                // After three seconds, play resumes through startGame, which restarts the music
                // and sets state 6 without rebuilding the board.
                if (levelElapsed > 3000L) {
                    levelElapsed = 0;
                    startGame();
                    return;
                }
                break;

            case 6: // playing
                drawBoard(g);
                return; 
                
            case 7: // game over
                // The final board stays visible under the message; while paused, the timer stops
                // and the message is hidden.
                drawBoard(g);

                if (!isPaused) {                    
                    drawText(g, Strings.get(10), titleFont);
                    gameOverElapsed += timeStep;
                    if (gameOverElapsed > 3000L) {
                        gameOverElapsed = 0;
                        // findPlayerIndex decides the next screen: any index other than -1 shows
                        // the results table, otherwise the menu.
                        if (highScores.findPlayerIndex() != -1) {
                            showResults();
                        } else {
                            showMenu();
                        }
                        return;
                    }
                }
                break;
                
            case 8: // level done
                drawBoard(g);
                
                if (!isPaused) {
                    // Level 1 shows one message and moves on to the credits after three seconds;
                    // any other level shows the other message and then starts the next level.
                    drawText(g, (level == 1) ? Strings.get(11) : Strings.get(12), titleFont);
                    congratsElapsed += timeStep;
                    if (congratsElapsed > 3000L) {
                        congratsElapsed = 0;
                        if (level == 1) {
                            levelPending = false;
                            showCredits();
                        } else {
                            startLevel(level + 1);
                        }
                        return;
                    }
                }
                break;
                
            case 9: // help
                drawOffscreen(g);
                drawBackground(g);
                drawHelp(g);
                return;
                
            case 10: // about
                drawOffscreen(g);
                drawBackground(g);
                drawCentered(g, logoImage);
                drawCredits(g);
                drawBorders(g);
                return;
                    
            case 11: // results

                drawOffscreen(g);
                drawBackground(g);
                highScores.draw(g);
                break;
                
        } // switch

    } // method
    
    private void showTitle() {
        
        blinkElapsed = 0;
        blink = true;
        keyPressedStates[10] = false;
        appState = 3;
        
    } // method
    
    private void showHelp() {
        
        appState = 9;
        
    } // method
    
    private void showResults() {        
        appState = 11;
    } // method    
    
    /**
     * Centres the title image on the full screen rather than the playfield, and blinks the prompt
     * near the playfield's bottom.
     */
    private void drawTitle(Graphics g) {
        
        int x = (getWidth() - titleImage.getWidth()) / 2;
        int y = (getHeight() - titleImage.getHeight()) / 2;
        g.drawImage(titleImage, x, y, Graphics.TOP | Graphics.LEFT);
        
        if (blink) {
            // 197 + offsetY puts the prompt's centre 11 pixels above the playfield's bottom edge,
            // because drawShadowedText centres on the point given.
            drawShadowedText(g, Strings.get(13), smallFont, getWidth() / 2, 197 + offsetY);
        }
        blinkElapsed += timeStep;
        if (blinkElapsed > 500L) {
            blink = !blink;
            blinkElapsed = 0;
        }

    } // method

    /**
     * Uses the same 500 ms blink as drawTitle, sharing blinkElapsed and blink; it draws the pause
     * text, which is why pausing resets both.
     */
    private void drawBlinkText(Graphics g, String text, Font font) {
        
        if (blink) {
            drawText(g, text, font);
        }
        blinkElapsed += timeStep;
        if (blinkElapsed > 500L) {
            blink = !blink;
            blinkElapsed = 0;
        }          
    } // method
    
    private void drawCentered(Graphics g, Image image) {
        int x = (getWidth() - image.getWidth()) / 2;
        int y = (getHeight() - image.getHeight()) / 2;
        g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
    } // method
    
    /**
     * Centres text on (x, y): a string 60 pixels wide and 14 tall at (88, 196) gets its dark copy
     * at (58, 189) and its white copy one pixel right and down, which gives a drop shadow.
     */
    private static void drawShadowedText(Graphics g, String text, Font font, int x, int y) {
        
        int halfWidth = font.stringWidth(text) / 2;
        int halfHeight = font.getHeight() / 2;
        x -= halfWidth;
        y -= halfHeight;
        
        g.setFont(font);
        g.setColor(0x404040);
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
        g.setColor(0xFFFFFF);
        g.drawString(text, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);

    } // method
    
    /**
     * Centres text on the whole screen rather than the playfield, with the same dark-then-white
     * shadow as drawShadowedText.
     */
    private void drawText(Graphics g, String text, Font font) {
        
        int x = (getWidth() - font.stringWidth(text)) / 2; 
        int y = (getHeight() - font.getHeight()) / 2;
        
        g.setFont(font);
        g.setColor(0x404040);
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
        g.setColor(0xFFFFFF);
        g.drawString(text, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
        
    } // method

 
    /**
     * Scrolls the credit lines up one pixel per paint, so the speed follows the frame rate, and
     * wraps them back to the bottom once the block has left the top.
     */
    private void drawCredits(Graphics g) {
        
        // Blank strings keep their line slot, leaving a gap between groups.
        String[] credits = new String[]{"Tiles Collector", "Version 1.0", "", "Design & Programming", "Jordan Smith", "", "Arts", "Riley and Jordan", "", "Thanks to", "Casey & Morgan B."};
        // Block height includes 3 pixels between lines: 11 lines in a 14-pixel font give 154 + 30
        // = 184.
        int totalHeight = smallFont.getHeight() * credits.length + 3 * (credits.length - 1);
        int x, y;
        
        y = creditsY;
                
        g.setFont(smallFont);
        for (int line = 0; line < credits.length; line++) {
            x = (getWidth() - smallFont.stringWidth(credits[line])) / 2;
            g.setColor(0x404040);
            g.drawString(credits[line], x, y, Graphics.TOP | Graphics.LEFT);
            g.setColor(0xFFFFFF);
            g.drawString(credits[line], x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
            y += smallFont.getHeight() + 3;
        }
        creditsY--;
        // The wrap test uses the whole block height, so with a 184-pixel block the text restarts
        // at the bottom once creditsY reaches -184.
        if (creditsY <= -totalHeight) {            
            creditsY = getHeight();
        }
        
    } // method

    /**
     * Shows a centred two-column table of keys and their descriptions below a header.
     */
    private void drawHelp(Graphics g) {
        
        String header = Strings.get(14);
        String[] keys = {Strings.get(15), "2", "8", "4", "6", "1,3,7,9", "5", "*", "#"};
        String[] comments = {Strings.get(27), Strings.get(17), Strings.get(18), Strings.get(19), Strings.get(20), Strings.get(34), Strings.get(21), Strings.get(22), Strings.get(23)};
        int x, y, keyLeft, commentLeft;
        
        // Centres a block of 11 font lines plus 10 pixels of gaps: the header, a blank line and
        // nine rows.
        y = (getHeight() - (smallFont.getHeight() * 11 + 10)) / 2;
        
        g.setFont(smallFont);
        x = (getWidth() - smallFont.stringWidth(header)) / 2;
        g.setColor(0x808080);
        g.drawString(header, x, y, Graphics.TOP | Graphics.LEFT);
        g.setColor(0xFFFFFF);
        g.drawString(header, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
        
        // Moves down two font heights plus 1 pixel, which leaves a blank line under the header.
        y = y + smallFont.getHeight() + smallFont.getHeight() + 1;
        // Both columns are placed from one reference row, the first key label plus four spaces
        // followed by comments[5], and that row is centred; every description then starts where
        // the padded label ends.
        keyLeft = (getWidth() - smallFont.stringWidth(Strings.get(15) + "    " + comments[5])) / 2;
        commentLeft = keyLeft + smallFont.stringWidth(Strings.get(15) + "    ");
        
        for (int line = 0; line < keys.length; line++) {
            g.setColor(0x808080);
            g.drawString(keys[line], keyLeft, y, Graphics.TOP | Graphics.LEFT);
            g.setColor(0xFFFFFF);
            g.drawString(keys[line], keyLeft + 1, y + 1, Graphics.TOP | Graphics.LEFT);
            g.setColor(0x808080);
            g.drawString(comments[line], commentLeft, y, Graphics.TOP | Graphics.LEFT);
            g.setColor(0xFFFFFF);
            g.drawString(comments[line], commentLeft + 1, y + 1, Graphics.TOP | Graphics.LEFT);
            y += smallFont.getHeight() + 1;
        }
        
    } // method
    
    //</editor-fold>

    //<editor-fold desc="UI">    
    private void startLevel(int level) {
        
        // Rebuilds the board for a level without making new sprites: each tile is reset with a new
        // random kind, the player lands on a random cell, the moves are recomputed and play
        // starts.
        this.level = level;
        isPaused = false;
        levelPending = true;        
        
        // moveCount carries across levels and is zeroed only when level 1 starts, so later levels
        // add to the same total.
        if (this.level == 1) {
            moveCount = 0;
        }
        
        progressBar.setValue(3);
        
        // A new game has not been scored yet, so the credits screen will not lead to results until
        // checkResults runs again.
        highScoresChecked = false;
        levelElapsed = 0;
                        
        int x = 0, y = 0;
                
        for (y = 0; y < TILE_ROWS; y++) {
            for (x = 0; x < TILE_COLUMNS; x++) {
                // Each tile gets reset and index 0 before its new random kind, as in the first
                // build in setupGrid.
                tiles[y][x].reset();
                tiles[y][x].setIndex(0);
                tiles[y][x].setFrame(randomInt(tiles[y][x].getKindCount()));
            }
        }

        playerSprite.reset();
        playerSprite.setIndex(0);
        playerSprite.setFrame(0);        
        // Any cell can be the start; if no direction is open from it, drawBoard ends the game on
        // its first paint.
        selectTile(randomInt(TILE_COLUMNS), randomInt(TILE_ROWS));        
        tiles[posInTiles.y][posInTiles.x].setVisible(false);
        // Must run after the player is placed. Otherwise canMove and openDirections would
        // still describe the previous board, and drawBoard could end the level at once.
        updateMoves();
        
        // Switches to the in-game tune; startGame plays it only if music is enabled.
        music.play("bkgm.mid");
        startGame();        
        
    } // method
    
    /**
     * Used both by a new level and by the level intro; it changes the state and music without
     * touching the board.
     */
    private void startGame() {
        
        if (options.musicOn) {
            music.start(true);
        }                
        appState = 6;
        
    } // method
    
    /**
     * Takes the absolute value, then the remainder: nextInt -37 with n 16 gives 37 % 16 = 5. A
     * zero n throws ArithmeticException.
     */
    private int randomInt(int n) {
        return Math.abs(rnd.nextInt()) % n;
    } // method
    
    /**
     * Ends the game: submits and saves moveCount, marks the game as scored, and moves to the
     * game-over screen with its timer at 0.
     */
    private void checkResults() {
        
        levelPending = false;
        highScores.submit(moveCount);
        highScores.save();
        highScoresChecked = true;
        gameOverElapsed = 0;        
        // Restarts the frame clock so the time spent submitting and saving is not counted in the
        // next timeStep.
        timePrevious = System.currentTimeMillis();
        appState = 7;
        
    } // method
    
    /**
     * The scroll starts just below the bottom of the screen.
     */
    private void showCredits() {
        
        creditsY = getHeight();
        appState = 10;
        
    } // method

    /**
     * Runs once per loop pass. Screens that wait for fire act on the release flag in slot 10 and
     * clear it, the menu handles its own keys, and every other screen, play included, handles
     * star, pound and the move keys.
     */
    private void handleInput() {
        
        if (appState == 3) {
            if (keyPressedStates[10]) {
                keyPressedStates[10] = false;
                // On the title, fire gives the display to the name form, and appState stays 3.
                display.setCurrent(nameForm);
                return;
            }
        } else if (appState == 11) {
            if (keyPressedStates[10]) {
                keyPressedStates[10] = false;
                showMenu();
                return;
            }        
        } else if (appState == 9) {
            if (keyPressedStates[10]) {
                keyPressedStates[10] = false;
                showMenu();
                return;
            }        
        } else if (appState == 10) {
            if (keyPressedStates[10]) {
                keyPressedStates[10] = false;
                
                // Results follow the credits only when this game has been scored and the table
                // holds the player.
                if (highScoresChecked && highScores.findPlayerIndex() != -1) {
                    showResults();
                } else {
                    showMenu();
                }
                
                return;
            }
        } else if (appState == 4) {            
            // The menu reads the key flags itself and calls back through handleMenuAction.
            menu.update(this);
            return;
        } else {
            // Star is read from the held flag, so the menu opens while star is still down;
            // showMenu sets state 4, so handleKeys does nothing for the rest of this pass.
            if (keyHeldStates[0]) {
                menuReturnState = appState; 
                showMenu();
            }

            // Pound toggles pause once per press. ignorePauseKey blocks any further toggles until
            // the key is released. Pausing resets the blink cycle, so the pause text appears at
            // once.
            if (keyHeldStates[1]) {
                if (!ignorePauseKey) {
                    ignorePauseKey = true;
                    isPaused = !isPaused;
                    if (isPaused) {
                        blinkElapsed = 0;
                        blink = true;
                        if (options.musicOn) {
                            music.stop();
                        }
                    } else {
                        if (options.musicOn) {
                            music.start(true);
                        }
                    }
                }
            } else {
                ignorePauseKey = false;
            }

            // handleKeys acts only in state 6, so on the other screens that reach here only star
            // and pound have an effect.
            handleKeys();
        }
        
    } // method

    /**
     * While playing and not paused, turns each held move key into at most one move per press; each
     * move method still ignores the press if its direction is closed.
     */
    private void handleKeys() {
        
        if (appState == 6) {

            // Returning early leaves the latches untouched, so a key pressed during the pause and
            // still held fires once when play resumes.
            if (isPaused) {
                return;
            }
            
            // Each move fires once per key press
            if (keyHeldStates[2]) {
                if (!isActionDone[0]) {
                    moveLeft();
                    isActionDone[0] = true;
                }
            } else {
                isActionDone[0] = false;
            }

            if (keyHeldStates[3]) {
                if (!isActionDone[1]) {
                    moveRight();
                    isActionDone[1] = true;
                }
            } else {
                isActionDone[1] = false;
            }

            if (keyHeldStates[4]) {
                if (!isActionDone[2]) {
                    moveUp();
                    isActionDone[2] = true;
                }
            } else {
                isActionDone[2] = false;
            }

            if (keyHeldStates[5]) {
                if (!isActionDone[3]) {
                    moveDown();
                    isActionDone[3] = true;
                }
            } else {
                isActionDone[3] = false;
            }
            
            if (keyHeldStates[6]) {
                if (!isActionDone[5]) {
                    moveUpLeft();
                    isActionDone[5] = true;
                }
            } else {
                isActionDone[5] = false;
            }
            
            if (keyHeldStates[7]) {
                if (!isActionDone[6]) {
                    moveUpRight();
                    isActionDone[6] = true;
                }
            } else {
                isActionDone[6] = false;
            }
            
            if (keyHeldStates[8]) {
                if (!isActionDone[7]) {
                    moveDownLeft();
                    isActionDone[7] = true;
                }
            } else {
                isActionDone[7] = false;
            }
            
            if (keyHeldStates[9]) {
                if (!isActionDone[8]) {
                    moveDownRight();
                    isActionDone[8] = true;
                }
            } else {
                isActionDone[8] = false;
            }
            
            // Fire only sets and clears its latch here; no board action is tied to it.
            if (keyHeldStates[10]) {
                if (!isActionDone[4]) {
                    isActionDone[4] = true;
                }
            } else {
                isActionDone[4] = false;
            }
            
        } // if
        
    } // method
    
    /**
     * Paints black over everything outside the playfield, so tiles or text drawn past its edges
     * are hidden; when the screen is at most 176 by 208 it returns without drawing.
     */
    private void drawBorders(Graphics g) {

        int right = offsetX + 176;
        int bottom = offsetY + 208;        

        if ((getWidth() <= 176) && (getHeight() <= 208)) {
            return;
        }

        g.setColor(0x000000);
        g.fillRect(0, 0, offsetX, getHeight());
        g.fillRect(right, 0, getWidth(), getHeight());
        g.fillRect(offsetX, 0, right, offsetY);
        g.fillRect(offsetX, bottom, right, getHeight());

    } // method

    /**
     * Draws the playfield and, while playing and not paused, advances the tile and player
     * animations by timeStep.
     */
    private synchronized void drawBoard(Graphics g) {

        // The end check runs before drawing; once checkResults sets state 7, this call stops
        // animating, so the final board freezes under the game-over text.
        if ((appState == 6) && (!isPaused) && (isFinished())) {
            checkResults();
        }

        g.drawImage(backBuffer, offsetX, offsetY, Graphics.TOP | Graphics.LEFT); 
        int x = 0;
        int y = 0;
        
        for (y = 0; y < TILE_ROWS; y++) {
            for (x = 0; x < TILE_COLUMNS; x++) {
                if ((appState == 6) && (!isPaused)) {
                    tiles[y][x].update(timeStep);
                }
                tiles[y][x].draw(g);
            }
        }
        
        if ((appState == 6) && (!isPaused)) {
            playerSprite.update(timeStep);
        }
        
        playerSprite.draw(g);
        // The move counter is centred 88 pixels across and 12 pixels above the playfield's bottom
        // edge.
        drawShadowedText(g, Strings.get(28) + ": " + moveCount, smallFont, 88 + offsetX, (208 - 12) + offsetY);
        if (isPaused) {
            // A paused board is still drawn every frame, with blinking pause text on top.
            drawBlinkText(g, Strings.get(24), largeFont);
        }
        
        // Borders are drawn last so they cover anything drawn outside the playfield.
        drawBorders(g);

    } // method
    
    /**
     * Opens the menu from any screen: copies the level flag, resets the menu, clears stale release
     * flags, refreshes the toggle labels and switches to the menu tune.
     */
    public final void showMenu() {
        
        menu.pending = levelPending;
        menu.reset();
        // Clears the fire, up and down release flags so that a release made on the previous screen
        // does not reach menu.update.
        keyPressedStates[10] = false;        
        keyPressedStates[4] = false;
        keyPressedStates[5] = false;
        
        menuItem[2] = options.musicOn ? Strings.get(31) : Strings.get(32);
        menuItem[3] = options.soundOn ? Strings.get(29) : Strings.get(30);
        
        // Always switches to the menu tune, which plays only if music is enabled; action 0
        // switches back to the game tune.
        music.play("menu.mid");
        if (options.musicOn) {
            music.start(true);
        }
        
        appState = 4;
        
    } // method

    /**
     * Actions follow the order of menuItem. Action 0 resumes the remembered state, and action 8
     * sets exitRequested, which ends the game loop.
     */
    public final void handleMenuAction(int actionId) {
                
        switch (actionId) {
            case 0:
                music.play("bkgm.mid");
                if (options.musicOn) {
                    music.start(true);
                }
                // isPaused is left alone, so a game that was paused before the menu is still
                // paused on return.
                appState = menuReturnState;
                break;
                
            case 1:                
                // Always starts over at level 1, which also zeroes moveCount.
                startLevel(1);
                break;                

            case 2:

                options.musicOn = !options.musicOn;
                // Each toggle is saved at once; turning music off stops the tune that showMenu
                // loaded.
                options.save();
                if (options.musicOn) {
                    menuItem[2] = Strings.get(31);
                    music.start(true);
                } else {
                    menuItem[2] = Strings.get(32);
                    music.stop();
                }
                break;
                
            case 3:
                
                options.soundOn = !options.soundOn;
                // Only the flag and the label change, because playSound reads soundOn on every
                // move.
                options.save();                
                if (options.soundOn) {
                    menuItem[3] = Strings.get(29);
                } else {
                    menuItem[3] = Strings.get(30);
                }
                break;

            case 4:                
                showResults();
                break;
            
            case 5:
                showHelp();
                break;
                
            case 6:
                Alerts.showMessage(display);
                break;
                
            case 7:
                showCredits();
                break;
                
            case 8:
                // Only sets the flag; the loop in run sees it on its next condition check, then
                // closes the music and calls midlet.exit.
                midlet.exitRequested = true;
                break;
                
        } // switch
        
    } // method       
    
    //</editor-fold>    
    
    //<editor-fold desc="Keyboard">
    public final void commandAction(Command command, Displayable displayable) {
        
    } // method
        
    /**
     * Marks a key as down and clears its release flag. Keys with a game action use that mapping,
     * and keys 2, 4, 5, 6 and 8 are also matched by code when the device reports no game action
     * for them. Star, pound, 1, 3, 7 and 9 are matched by code whatever their game action.
     */
    public final void keyPressed(int keyCode) {
        
        switch(getGameAction(keyCode)) {
            // Game action 0 means the key has none, so these number keys are mapped by code to the
            // same slots as the arrows and fire.
            case 0:
                switch (keyCode) {
                    case KEY_NUM2:
                        keyHeldStates[4] = true;
                        keyPressedStates[4] = false;
                        break;

                    case KEY_NUM4:
                        keyHeldStates[2] = true;
                        keyPressedStates[2] = false;
                        break;

                    case KEY_NUM5:
                        keyHeldStates[10] = true;
                        keyPressedStates[10] = false;
                        break;

                    case KEY_NUM6:
                        keyHeldStates[3] = true;
                        keyPressedStates[3] = false;
                        break;

                    case KEY_NUM8:
                        keyHeldStates[5] = true;
                        keyPressedStates[5] = false;
                        break;
                } // switch
                break;

            case UP:
                
                keyHeldStates[4] = true;
                keyPressedStates[4] = false;
                
                break;
          
            case LEFT:            
                
                keyHeldStates[2] = true;
                keyPressedStates[2] = false;
                
                break;
                
            case RIGHT:
                
                keyHeldStates[3] = true;
                keyPressedStates[3] = false;
                break;
                
            case DOWN:
                
                keyHeldStates[5] = true;
                keyPressedStates[5] = false;
                
                break;
                
            case FIRE:
                
                keyHeldStates[10] = true;
                keyPressedStates[10] = false;
                
                break;
        } // getGameAction

        if (keyCode == KEY_STAR) {
            keyHeldStates[0] = true;
            keyPressedStates[0] = false;
        } else if (keyCode == KEY_POUND) {
            keyHeldStates[1] = true;
            keyPressedStates[1] = false;
        } else if (keyCode == KEY_NUM1) {
            keyHeldStates[6] = true;
            keyPressedStates[6] = false;
        } else if (keyCode == KEY_NUM3) {
            keyHeldStates[7] = true;
            keyPressedStates[7] = false;
        } else if (keyCode == KEY_NUM7) {
            keyHeldStates[8] = true;
            keyPressedStates[8] = false;
        } else if (keyCode == KEY_NUM9) {
            keyHeldStates[9] = true;
            keyPressedStates[9] = false;
        }                
        
    } // method
  
    /**
     * Mirror of keyPressed: clears the held flag and sets the release flag for the same slot,
     * which the screens that wait for fire use as a single tap.
     */
    public final void keyReleased(int keyCode) {
        
        switch(getGameAction(keyCode)) {
            case 0:
                switch (keyCode) {
                    case KEY_NUM2:
                        keyHeldStates[4] = false;
                        keyPressedStates[4] = true;
                        break;

                    case KEY_NUM4:
                        keyHeldStates[2] = false;
                        keyPressedStates[2] = true;
                        break;

                    case KEY_NUM5:
                        keyHeldStates[10] = false;
                        keyPressedStates[10] = true;
                        break;

                    case KEY_NUM6:
                        keyHeldStates[3] = false;
                        keyPressedStates[3] = true;
                        break;

                    case KEY_NUM8:
                        keyHeldStates[5] = false;
                        keyPressedStates[5] = true;
                        break;
                } // switch
                break;

            case UP:
                
                keyHeldStates[4] = false;
                keyPressedStates[4] = true;
                break;
          
            case LEFT:            
                
                keyHeldStates[2] = false;
                keyPressedStates[2] = true;
                break;
                
            case RIGHT:
                
                keyHeldStates[3] = false;
                keyPressedStates[3] = true;
                break;
                
            case DOWN:
                
                keyHeldStates[5] = false;
                keyPressedStates[5] = true;
                break;
                
            case FIRE:
                
                keyHeldStates[10] = false;
                keyPressedStates[10] = true;
                break;
        } // getGameAction

        if (keyCode == KEY_STAR) {
            keyHeldStates[0] = false;
            keyPressedStates[0] = true;
        } else if (keyCode == KEY_POUND) {
            keyHeldStates[1] = false;
            keyPressedStates[1] = true;
        } else if (keyCode == KEY_NUM1) {
            keyHeldStates[6] = false;
            keyPressedStates[6] = true;
        } else if (keyCode == KEY_NUM3) {
            keyHeldStates[7] = false;
            keyPressedStates[7] = true;
        } else if (keyCode == KEY_NUM7) {
            keyHeldStates[8] = false;
            keyPressedStates[8] = true;
        } else if (keyCode == KEY_NUM9) {
            keyHeldStates[9] = false;
            keyPressedStates[9] = true;
        }                
                
    } // method
    
    private void drawBackground(Graphics g) {
        
        // Draws the shared dark-blue image at the playfield offset.
        g.drawImage(backgroundImage, offsetX, offsetY, Graphics.TOP | Graphics.LEFT);
        
    } // method
    
    /**
     * Loads a resource from the jar and prefetches it so that starting it later has less delay; an
     * IOException or MediaException is swallowed and null is returned.
     */
    private Player createPlayer(String source, String format) {
        
        Player result = null;
        
        try {
            result = Manager.createPlayer(getClass().getResourceAsStream(source), format);
            result.prefetch();
        } catch (IOException ioe) {
        } catch (MediaException me) {
        }
        
        return result;
        
    } // method

    /**
     * Restarts the shared sound from the beginning, cutting off any playback still running, but
     * only when sound is on and the player loaded; a MediaException is ignored.
     */
    private void playSound(Player player) {
        
        if (!options.soundOn) {
            return;
        }
                
        if (player != null) {
            try {
                player.stop();
                player.setMediaTime(0);                
                player.start();
            } catch (MediaException me) {
            }
        }
        
    } // method

    //</editor-fold>       
    
    //<editor-fold desc="Move routines">
    private void updateMoves() {
        
        // Recomputes canMove and openDirections from posInTiles. Each check closes its own
        // direction first and adds to openDirections only when it opens it, so zeroing the count
        // here keeps it exact.
        openDirections = 0;
        checkLeftMove();
        checkRightMove();
        checkUpMove();
        checkDownMove();
        checkUpLeftMove();
        checkDownLeftMove();
        checkUpRightMove();
        checkDownRightMove();
        
    } // method
    
    /**
     * Checks whether a move left is open and sets canMove[2]. The move length is tileSteps of the
     * neighbouring tile, so the neighbour decides how far the player jumps. For example, with the
     * player in column 5 and a neighbour span of 2, the length is 3 and the target is column 2.
     * Columns 4, 3 and 2 must then each report both isUntaken() and isSolid(). If either is false
     * on any of them, the direction stays closed.
     */
    private void checkLeftMove() {
        canMove[2] = false;
        int x = posInTiles.x - 1;
        int cx = -1;
        int y = posInTiles.y;
        int xEnd = -1;
        
        // With the neighbour off the board there is no step count to read, so the direction stays
        // closed.
        if ((x < 0) || (x >= TILE_COLUMNS)) {
            return;            
        }
        cx = tileSteps(tiles[y][x]);
        x = posInTiles.x - cx;
        if ((x < 0) || (x >= TILE_COLUMNS)) {
            return;            
        }
        xEnd = x;
        
        x = posInTiles.x - 1;
        
        // Cells are checked from the neighbour out to the landing cell inclusive, and the first
        // one that is taken or not solid closes the direction.
        for (; x >= xEnd; x--) {
            if (!tiles[y][x].isUntaken() || !tiles[y][x].isSolid()) {
                return;
            }
        }
        openDirections++;
        canMove[2] = true;
    } // method
    
    /**
     * Mirror of checkLeftMove toward higher columns, setting canMove[3]: from column 14 with a
     * neighbour span of 1 the landing would be column 16, past the last column 15, so the
     * direction stays closed.
     */
    private void checkRightMove() {
        canMove[3] = false;
        int x = posInTiles.x + 1;
        int cx = -1;
        int y = posInTiles.y;
        int xEnd = -1;
        
        if ((x < 0) || (x >= TILE_COLUMNS)) {
            return;            
        }
        cx = tileSteps(tiles[y][x]);
        x = posInTiles.x + cx;
        if ((x < 0) || (x >= TILE_COLUMNS)) {
            return;            
        }
        xEnd = x;
        
        x = posInTiles.x + 1;
        
        for (; x <= xEnd; x++) {
            if (!tiles[y][x].isUntaken() || !tiles[y][x].isSolid()) {
                return;
            }
        }
        openDirections++;
        canMove[3] = true;
    } // method
    
    /**
     * Same rule vertically toward row 0, setting canMove[0]; the neighbour is the cell above, and
     * the landing row must be 0 or more.
     */
    private void checkUpMove() {
        canMove[0] = false;
        int y = posInTiles.y - 1;
        int cy = -1;
        int x = posInTiles.x;
        int yEnd = -1;
        
        if ((y < 0) || (y >= TILE_ROWS)) {
            return;            
        }
        cy = tileSteps(tiles[y][x]);
        y = posInTiles.y - cy;
        if ((y < 0) || (y >= TILE_ROWS)) {
            return;            
        }
        yEnd = y;
        y = posInTiles.y - 1;
        
        for (; y >= yEnd; y--) {
            if (!tiles[y][x].isUntaken() || !tiles[y][x].isSolid()) {
                return;
            }
        }
        openDirections++;
        canMove[0] = true;
    } // method
    
    /**
     * Downward version, setting canMove[1]; the landing row must stay below TILE_ROWS, which is
     * 17.
     */
    private void checkDownMove() {
        canMove[1] = false;
        int y = posInTiles.y + 1;
        int cy = -1;
        int x = posInTiles.x;
        int yEnd = -1;
        
        if ((y < 0) || (y >= TILE_ROWS)) {
            return;            
        }
        cy = tileSteps(tiles[y][x]);
        y = posInTiles.y + cy;
        if ((y < 0) || (y >= TILE_ROWS)) {
            return;            
        }
        yEnd = y;
        y = posInTiles.y + 1;
        
        for (; y <= yEnd; y++) {
            if (!tiles[y][x].isUntaken() || !tiles[y][x].isSolid()) {
                return;
            }
        }
        openDirections++;
        canMove[1] = true;
    } // method
    
    /**
     * Diagonal toward the top left, setting canMove[4]. One step count from the diagonal neighbour
     * applies to both axes: from (5, 5) with a span of 1 the length is 2, cells (4, 4) and (3, 3)
     * are checked, and the landing must be in range on both axes.
     */
    private void checkUpLeftMove() {
        canMove[4] = false;
        int x = posInTiles.x - 1;
        int y = posInTiles.y - 1;
        int cxy = -1;
        int xEnd = -1;
        int yEnd = -1;
        
        if ((x < 0) || (x >= TILE_COLUMNS)) {
            return;            
        }
        if ((y < 0) || (y >= TILE_ROWS)) {
            return;            
        }
        cxy = tileSteps(tiles[y][x]);
        x = posInTiles.x - cxy;
        if ((x < 0) || (x >= TILE_COLUMNS)) {
            return;            
        }
        y = posInTiles.y - cxy;
        if ((y < 0) || (y >= TILE_ROWS)) {
            return;            
        }
        xEnd = x;
        yEnd = y;
        x = posInTiles.x - 1;
        y = posInTiles.y - 1;
        
        // Both indices move together, so the loop visits exactly the diagonal cells from the
        // neighbour to the landing.
        for (; (x >= xEnd) && (y >= yEnd); x--, y--) {
            if (!tiles[y][x].isUntaken() || !tiles[y][x].isSolid()) {
                return;
            }
        }        
        openDirections++;
        canMove[4] = true;
    } // method
    
    /**
     * Down-left diagonal for canMove[5]: columns fall and rows rise, each by the neighbour's step
     * count.
     */
    private void checkDownLeftMove() {
        canMove[5] = false;
        int x = posInTiles.x - 1;
        int y = posInTiles.y + 1;
        int cxy = -1;
        int xEnd = -1;
        int yEnd = -1;
        
        if ((x < 0) || (x >= TILE_COLUMNS)) {
            return;            
        }
        if ((y < 0) || (y >= TILE_ROWS)) {
            return;            
        }
        cxy = tileSteps(tiles[y][x]);
        x = posInTiles.x - cxy;
        if ((x < 0) || (x >= TILE_COLUMNS)) {
            return;            
        }
        y = posInTiles.y + cxy;
        if ((y < 0) || (y >= TILE_ROWS)) {
            return;            
        }
        xEnd = x;
        yEnd = y;
        x = posInTiles.x - 1;
        y = posInTiles.y + 1;
        
        for (; (x >= xEnd) && (y <= yEnd); x--, y++) {
            if (!tiles[y][x].isUntaken() || !tiles[y][x].isSolid()) {
                return;
            }
        }        
        openDirections++;
        canMove[5] = true;
    } // method
    
    /**
     * Up-right diagonal for canMove[6]: columns rise and rows fall by the same count.
     */
    private void checkUpRightMove() {
        canMove[6] = false;
        int x = posInTiles.x + 1;
        int y = posInTiles.y - 1;
        int cxy = -1;
        int xEnd = -1;
        int yEnd = -1;
        
        if ((x < 0) || (x >= TILE_COLUMNS)) {
            return;            
        }
        if ((y < 0) || (y >= TILE_ROWS)) {
            return;            
        }
        cxy = tileSteps(tiles[y][x]);
        x = posInTiles.x + cxy;
        if ((x < 0) || (x >= TILE_COLUMNS)) {
            return;            
        }
        y = posInTiles.y - cxy;
        if ((y < 0) || (y >= TILE_ROWS)) {
            return;            
        }
        xEnd = x;
        yEnd = y;
        x = posInTiles.x + 1;
        y = posInTiles.y - 1;
        
        for (; (x <= xEnd) && (y >= yEnd); x++, y--) {
            if (!tiles[y][x].isUntaken() || !tiles[y][x].isSolid()) {
                return;
            }
        }        
        openDirections++;
        canMove[6] = true;
    } // method
    
    /**
     * Down-right diagonal for canMove[7]: both indices rise, and the landing must have column
     * below 16 and row below 17.
     */
    private void checkDownRightMove() {
        canMove[7] = false;
        int x = posInTiles.x + 1;
        int y = posInTiles.y + 1;
        int cxy = -1;
        int xEnd = -1;
        int yEnd = -1;
        
        if ((x < 0) || (x >= TILE_COLUMNS)) {
            return;            
        }
        if ((y < 0) || (y >= TILE_ROWS)) {
            return;            
        }
        cxy = tileSteps(tiles[y][x]);
        x = posInTiles.x + cxy;
        if ((x < 0) || (x >= TILE_COLUMNS)) {
            return;            
        }
        y = posInTiles.y + cxy;
        if ((y < 0) || (y >= TILE_ROWS)) {
            return;            
        }
        xEnd = x;
        yEnd = y;
        x = posInTiles.x + 1;
        y = posInTiles.y + 1;
        
        for (; (x <= xEnd) && (y <= yEnd); x++, y++) {
            if (!tiles[y][x].isUntaken() || !tiles[y][x].isSolid()) {
                return;
            }
        }        
        openDirections++;
        canMove[7] = true;
    } // method
    
    /**
     * Carries out an open left move: plays every tile on the path including the landing one, moves
     * the player there, adds the path length to moveCount, plays the sound and recomputes the
     * directions from the new cell. canMove[2] ensures that the neighbour and the landing are on
     * the board.
     */
    private void moveLeft() {
        
        if (!canMove[2]) {
            return;
        }
        
        int x = posInTiles.x - 1;
        int y = posInTiles.y;
        // Reads the same neighbour as checkLeftMove, so the length matches the one that was
        // checked.
        int cx = tileSteps(tiles[y][x]);
        int xEnd = posInTiles.x - cx;

        for (int moveX = x; moveX >= xEnd; moveX--) {
            tiles[posInTiles.y][moveX].play();
        }
        
        selectTile(xEnd, posInTiles.y);
        // The score grows by cells travelled, not by moves made.
        moveCount += cx; 
        playSound(soundPlayer);        
        // Must follow selectTile so the checks use the new position; without it, canMove would
        // still describe the old cell.
        updateMoves();
        
    } // method
    
    /**
     * For example, from column 3 with a neighbour span of 1, columns 4 and 5 play, the player
     * lands on column 5 and moveCount rises by 2.
     */
    private void moveRight() {
        
        if (!canMove[3]) {
            return;
        }
        
        int x = posInTiles.x + 1;
        int y = posInTiles.y;
        int cx = tileSteps(tiles[y][x]);
        int xEnd = posInTiles.x + cx;
        
        for (int moveX = x; moveX <= xEnd; moveX++) {
            tiles[posInTiles.y][moveX].play();
        }
        
        selectTile(xEnd, posInTiles.y);
        moveCount += cx; 
        playSound(soundPlayer);        
        updateMoves();
        
    } // method
    
    /**
     * Vertical version toward row 0, guarded by canMove[0]; the tiles it plays share the player's
     * column.
     */
    private void moveUp() {
        
        if (!canMove[0]) {
            return;
        }
        
        int x = posInTiles.x;
        int y = posInTiles.y - 1;
        int cy = tileSteps(tiles[y][x]);
        int yEnd = posInTiles.y - cy;

        for (int moveY = y; moveY >= yEnd; moveY--) {
            tiles[moveY][posInTiles.x].play();
        }
        
        selectTile(posInTiles.x, yEnd);
        moveCount += cy; 
        playSound(soundPlayer);        
        updateMoves();
        
    } // method
    
    /**
     * Downward version guarded by canMove[1].
     */
    private void moveDown() {
        
        if (!canMove[1]) {
            return;
        }
        
        int x = posInTiles.x;
        int y = posInTiles.y + 1;
        int cy = tileSteps(tiles[y][x]);
        int yEnd = posInTiles.y + cy;

        for (int moveY = y; moveY <= yEnd; moveY++) {
            tiles[moveY][posInTiles.x].play();
        }
        
        selectTile(posInTiles.x, yEnd);
        moveCount += cy; 
        playSound(soundPlayer);        
        updateMoves();
        
    } // method
    
    /**
     * Guarded by canMove[4]; the step count comes from the up-left neighbour and applies to both
     * axes, so a length of 2 from (5, 5) plays (4, 4) and (3, 3) and lands on (3, 3).
     */
    private void moveUpLeft() {
        
        if (!canMove[4]) {
            return;
        }
        
        int x = posInTiles.x - 1;
        int y = posInTiles.y - 1;
        int cxy = tileSteps(tiles[y][x]);
        int xEnd = posInTiles.x - cxy;
        int yEnd = posInTiles.y - cxy;

        for (; (x >= xEnd) && (y >= yEnd); x--, y--) {
            tiles[y][x].play();
        }
        
        selectTile(xEnd, yEnd);
        moveCount += cxy; 
        playSound(soundPlayer);        
        updateMoves();        
        
    } // method
    
    /**
     * Guarded by canMove[5]: columns fall and rows rise by the same count.
     */
    private void moveDownLeft() {
        
        if (!canMove[5]) {
            return;
        }
        
        int x = posInTiles.x - 1;
        int y = posInTiles.y + 1;
        int cxy = tileSteps(tiles[y][x]);
        int xEnd = posInTiles.x - cxy;
        int yEnd = posInTiles.y + cxy;

        for (; (x >= xEnd) && (y <= yEnd); x--, y++) {
            tiles[y][x].play();
        }
        
        selectTile(xEnd, yEnd);
        moveCount += cxy; 
        playSound(soundPlayer);        
        updateMoves();        
        
    } // method
    
    /**
     * Guarded by canMove[6]: columns rise and rows fall by the same count.
     */
    private void moveUpRight() {
        
        if (!canMove[6]) {
            return;
        }
        
        int x = posInTiles.x + 1;
        int y = posInTiles.y - 1;
        int cxy = tileSteps(tiles[y][x]);
        int xEnd = posInTiles.x + cxy;
        int yEnd = posInTiles.y - cxy;

        for (; (x <= xEnd) && (y >= yEnd); x++, y--) {
            tiles[y][x].play();
        }
        
        selectTile(xEnd, yEnd);
        moveCount += cxy; 
        playSound(soundPlayer);        
        updateMoves();        
        
    } // method
    
    /**
     * Guarded by canMove[7]: both indices rise by the same count.
     */
    private void moveDownRight() {
        
        if (!canMove[7]) {
            return;
        }
        
        int x = posInTiles.x + 1;
        int y = posInTiles.y + 1;
        int cxy = tileSteps(tiles[y][x]);
        int xEnd = posInTiles.x + cxy;
        int yEnd = posInTiles.y + cxy;

        for (; (x <= xEnd) && (y <= yEnd); x++, y++) {
            tiles[y][x].play();
        }
        
        selectTile(xEnd, yEnd);
        moveCount += cxy; 
        playSound(soundPlayer);        
        updateMoves();        
        
    } // method
    
    /**
     * Places the player on cell (x, y) with the same overlap formula as setupGrid, so the sprite
     * lines up with the tile; x and y must be on the board, because the tile there supplies the
     * step sizes.
     */
    private void selectTile(int x, int y) {

        int cellX = 0;
        int cellY = 0;

        cellX = x * (tiles[y][x].getStepX() - 1);
        cellY = y * (tiles[y][x].getStepY() - 1);
        posInTiles.x = x;
        posInTiles.y = y;
        playerSprite.setPosition(offsetX + cellX, offsetY + cellY);
        
    } // method

    /**
     * True once no direction is open; drawBoard checks it on every playing frame.
     */
    private boolean isFinished() {
        
        return openDirections == 0;
        
    } // method

    /**
     * Step count for a jump over this neighbour: its span plus one, or 0 for a null sprite.
     */
    private static int tileSteps(LoopingSprite sprite) {
        
        int result = 0;
        
        if (sprite != null) {
            result = sprite.getSpan() + 1;
        }
        
        return result;
        
    } // method
    //</editor-fold>

} // class
