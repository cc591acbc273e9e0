/*
 * Runs a falling-figure game on a MIDP canvas: the constructor loads image sheets and tuning
 * values chosen by screen width, then initGame allocates the per-column arrays and starts a thread
 * whose runLoop advances timers, animation and physics every 40 ms or more and calls repaint.
 * paint draws whatever gameState selects, while keyPressed and pointerPressed route into
 * handleKeyAction, which moves between states and starts or resets rounds. Almost all data is
 * static and shared by the game thread and the event callbacks without locking. A round needs
 * startRound before state 7 runs, because updateCountdowns and dropFallingColumns read the
 * countdown and delay arrays it fills.
 */
import com.lannonia.droidbridge.crashreporter.CrashReporter;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

final class GameCanvas extends Canvas
  implements Runnable
{
  /**
   * Per-column height margin for when a computer figure opens. startRound draws an even value
   * below twice delayBase[levelIndex], and dropFallingColumns sets it to -1 once the figure opens.
   * The player's column gets -1 at round start, so only computer figures use it.
   */
  private static int[] enemyDelay;
  /**
   * Per-column milliseconds after the start signal at which a computer figure leaves the hanging
   * state and falls. startRound fills it and gives the player's column -1. updateCountdowns writes
   * -9999 once a figure is released, so only positive entries are still waiting.
   */
  private static int[] enemyCountdown;
  /**
   * Horizontal centers of the figures, computed on the first paint from the real screen width;
   * until then every entry is 0.
   */
  private static int[] columnX;
  /**
   * Vertical centers of the figures in world coordinates, which grow downward from the tree top at
   * 0 to worldBottom.
   */
  private static int[] columnY;
  /**
   * Pixels moved per physics step; positive values move a figure down the world.
   */
  private static int[] columnSpeed;
  private static int[] columnColor;
  /**
   * Frame of each column's open-figure sheet; -1 means no open animation is running, and
   * updateAnimations advances only entries that are not -1.
   */
  private static int[] columnFrame;
  private static int[] columnHits;
  private static int[] columnOffset;
  private static int[] playerImgHeight;
  private static int[] imgHeight;
  private static int[] playerImgWidth;
  private static int[] imgWidth;
  /**
   * Extra downward shift in pixels, applied only when drawing a column's open-figure sprite; the
   * constructor sets 20 for column 1 and 60 for column 3.
   */
  private static int[] columnBias;
  /**
   * Score the player must have after the last round of each level, indexed by level - 1.
   */
  private static int[] targetScores;
  /**
   * Landing order per column, 1 for the first figure on the ground. startRound sets -9999 and
   * updatePhysics fills it as each figure stacks. The bonus table and the digit frames are read at
   * stackIndex - 1, so they need values 1 to 5.
   */
  private static int[] stackIndex;
  private static int[] bubbleX;
  private static int[] bubbleY;
  private static int[] leafX;
  private static int[] leafY;
  /**
   * Points per landing place in hundreds: landing first is worth 10 * 100 = 1000 points, landing
   * fifth is worth 0.
   */
  private static int[] bonusMultipliers;
  private static int[] bubbleFrame;
  /**
   * Per-level base for enemyCountdown. startRound picks a value in [base / 2, base * 3 / 2), so on
   * level 1 the computer figures jump between 600 and 1799 ms after the signal.
   */
  private static int[] countdownBase;
  /**
   * Per-level base for enemyDelay. The random draw is doubled, so level 1 gives even margins from
   * 0 to 138 px here; widths 240, 176 and 128 swap in a smaller table.
   */
  private static int[] delayBase;
  private static Image fontImage;
  private static Image selectedFontImage;
  private static Image bubbleImage;
  private static Sprite bubbleSprite;
  /**
   * Milliseconds not yet consumed by physics; runLoop adds each pass's elapsed time and takes one
   * physicsStep off for each updatePhysics call.
   */
  private static long tickAccumulator;
  /**
   * Clock time at which the current round began. The countdown, the start signal and the computer
   * jump times are all measured from it, and resuming from pause moves it forward by the length of
   * the pause.
   */
  private static long roundStartTime;
  private static long nowTime;
  private static int explosionWidth;
  private static int explosionHeight;
  private static int tileWidth;
  private static int tileHeight;
  /**
   * Vertical shift of the wrapped instruction lines: 0 at the top, negative as the text scrolls
   * up, kept between 0 and -(maxScroll - clipHeight).
   */
  private static int scrollOffset;
  private static int halfHeight;
  /**
   * World y at which every figure hangs at the start of a round.
   */
  private static int startY;
  private static String goText1;
  private static String goText2;
  private static String goText3;
  private static int clipWidth;
  private static int clipHeight;
  private static String[] menuLabels;
  private static String[] pauseLabels;
  private static String[] optionLabels;
  private static String[] optionValues;
  private static int mainMenuHeight;
  private static int optionsMenuHeight;
  private static int pauseMenuHeight;
  /**
   * Per-column phase: 0 falls and accelerates, stateOpen brakes, stateHanging waits at startY, and
   * stateStacked has landed.
   */
  private static int[] columnState;
  private static Image explosionImage;
  private static Sprite explosionSprite;
  private static Image[] figureImages;
  private static Image[] branchImages;
  private static Image backgroundImage;
  private static Image stumpImage;
  private static Image treesImage;
  private static Image lavaImage;
  private static Image arrowsImage;
  private static Sprite arrowsSprite;
  private static Sprite stumpSprite;
  private static Sprite[] figureSprites;
  private static Sprite[] playerSprites;
  /**
   * Font cell tables built in the constructor: cellStarts holds the x where each glyph starts in
   * the large font sheet, cellLengths the glyph width plus 2 px of spacing, and cellBases the
   * running sum of those spaced widths.
   */
  private static short[] cellStarts;
  private static byte[] cellLengths;
  private static short[] cellBases;
  private static int startSum;
  private static int baseSum;
  private static short[] smallCellStarts;
  private static byte[] smallCellLengths;
  private static String instructionsText;
  private static Vector instructionLines;
  private static Vector pageLines;
  private static int digitWidth;
  private static int digitHeight;
  private static Image digitsImage;
  private static Sprite digitsSprite;
  private static int countdownWidth;
  private static int countdownHeight;
  private static Image countdownImage;
  private static Image startSignalImage;
  private static Sprite countdownSprite;
  private static Image treeTopImage;
  private static Image loadingImage;
  private static Image firstSplashImage;
  private static Image splashImage;
  private static Image tableImage;
  private static Image panelImage;
  private static Sprite panelSprite;
  private static Image arrowImage;
  private static Image stretchImage;
  private static Image handImage;
  private static Sprite handSprite;
  private static Image leafImage;
  private static Image tombstoneImage;
  private static Image treeBaseImage;
  private static long lastFrameTime;
  private static long frameTime;
  private static short[] smallCellBases;
  private static int smallStartSum;
  private static int smallBaseSum;
  private static BitmapFont selectedFont;
  /**
   * Extra height above the landing line within which computer figures open; dropFallingColumns
   * adds each figure's enemyDelay to it.
   */
  private static int dropRange;
  private static int rowCount;
  private static int rowHeight;
  /**
   * World y of the ground: whole stump rows plus the tree top and base images, so it never exceeds
   * skyHeight.
   */
  private static int worldBottom;
  private static int[] branchTypes;
  /**
   * World y of the branch drawn on each stump row, or -9999 for a row without one; branchTypes
   * picks which of the two branch images is used.
   */
  private static int[] branchYs;
  /**
   * Health bar fill in pixels, recomputed by computeBarFill whenever healthBar changes.
   */
  private static int barFillWidth;
  private static int barMaxWidth;
  public static BitmapFont font;
  private static int columnOffsetX;
  /**
   * Column states; state 0, a freely falling figure, has no named constant.
   */
  private static int stateOpen = 1;
  private static int stateHanging = 2;
  private static int stateStacked = 3;
  private static long bonusTime = 0L;
  private static long pauseStart = 0L;
  private static int currentColumn = 0;
  private static int skyHeight = 2000;
  private static int columnCount = 5;
  private static int maxFallSpeed = 50;
  private static int minSpeed = 10;
  private static int fallSpeed = 15;
  private static int accel = 8;
  /**
   * Milliseconds of game time per updatePhysics call.
   */
  private static long physicsStep = 50L;
  private static int decel = 2;
  private static int level = 1;
  private static int round = 1;
  private static int levelCount = 5;
  private static int roundLimit = 5;
  private static int bubbleRange = 20;
  private static int groundOffset = 0;
  private static int score = 0;
  private static int dropOffset = 0;
  /**
   * Horizontal shift subtracted from the x of the tree, hand and stretch art; handleSoftKeys also
   * uses it as extra hit width for the left soft key.
   */
  public static int cameraOffsetX = 30;
  private static int offsetLeft = 0;
  private static int offsetTop = 0;
  /**
   * Position of the stretch strip the player can fall onto; handY is the top of the hand sprite.
   */
  private static int toyX = 60;
  private static int toyY = 263;
  private static int handY = 263;
  public static boolean soundOn = false;
  private static boolean vibrationOn = true;
  private static boolean dropDone = false;
  private static boolean allDropped = false;
  private static boolean explosionActive = false;
  private static boolean tombstoneVisible = false;
  private static boolean allStacked = false;
  private static boolean stretchActive = false;
  private static boolean firstPaint = true;
  /**
   * Player health from 0 to 100; a hard landing subtracts from it, and at 0 the explosion starts.
   */
  private static int healthBar = 100;
  public static int textPadding = 30;
  private static int levelIndex = 0;
  private static int mainMenuSel = 0;
  private static int pauseSel = 0;
  private static int mainMenuCount = 5;
  private static int pauseCount = 2;
  private static int optionsSel = 0;
  private static int optionsCount = 2;
  public static StringTable strings = new StringTable();
  public static Font menuFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  private static Random random = new Random();
  private static int randomOffset = 0;
  /**
   * Vertical translation drawGame applies, 0 or negative; overlays subtract it so they stay at
   * fixed screen positions.
   */
  public static int cameraY = 0;
  /**
   * Hundreds of milliseconds since roundStartTime, updated in state 7 to drive the countdown
   * sounds and images.
   */
  private static long elapsedTicks = 0L;
  private static boolean timerRunning = true;
  private static int lastElapsed = 0;
  private static int handFrame = 0;
  private static int stretchWidth = 0;
  private static long stretchTimer = 0L;
  /**
   * Set by a press before the start signal; updatePhysics then stops the player's figure on the
   * hand at toyY.
   */
  private static boolean pendingDrop = false;
  private static int blinkFrame = 0;
  private static int blinkIndex = 0;
  private static int blinkInterval = 100;
  private static long blinkTimer = 0L;
  private static boolean arrowBobGrowing = true;
  private static int arrowBob = 0;
  private static int explosionFrame = 0;
  private static long explosionTimer = 0L;
  private static int bubbleInterval = 100;
  private static long bubbleTimer = 0L;
  private static int animInterval = 10;
  private static long animTimer = 0L;
  private static long startTime = 0L;
  private static long splashDelay = 3000L;
  private static int dragDecel = 2;
  private static boolean dragging = false;
  private static long splashTimer = 0L;
  private static long splashShowAt = 3000L;
  private static long splashStart = 0L;
  private static long splashDuration = 3000L;
  /**
   * Game action of the last key, or 9999 when none applies, as for the soft keys or after a
   * pointer release.
   */
  private static int gameAction = 9999;
  /**
   * Held-direction bits: 2 up, 4 left, 32 right, 64 down, 256 fire, 512 left soft key and 1024
   * right soft key; presses set them and keyReleased clears them.
   */
  private static int keyFlags = 0;
  private static int lastKeyCode = 0;
  /**
   * Key codes treated as the left and right soft keys.
   */
  private static int softKeyLeft = -6;
  private static int softKeyRight = -7;
  private static int lastPointerY = 0;
  private static int dragSpeed = 0;
  private int maxScroll;
  private Thread gameThread;
  public String[] labels = new String[13];
  private int panelX = 30;
  private int panelY = 250;
  private RichTextLayout textWrapper = new RichTextLayout();
  /**
   * Screen the canvas shows: 0 loading, 1 a black screen waiting on splashShowAt, 2 splash, 3
   * sound prompt, 4 main menu, 5 options, 6 instructions, 7 playing, 8 figure choice, 9 level and
   * round info, 10 a text message, 11 instructions before a game, 12 level banner, 13 round banner
   * and 14 pause.
   */
  public int gameState = 0;
  /**
   * Loop passes counted after the player's figure is held on the hand; at 10, runLoop shows the
   * third go text.
   */
  private int cooldownTick = 0;
  private boolean pendingText = false;
  private int sleepMs = 10;
  private int arrowHeight;
  private int arrowWidth;
  private int textWrapWidth;

  /**
   * Builds every asset and table the game needs and ends by calling initGame, which starts the
   * game thread. Image sheets come in a small set for widths up to 240 and a _b set otherwise. A
   * failed load in the main try block is only printed, so every image after it in that block stays
   * null.
   */
  public GameCanvas()
  {
    figureSprites = new Sprite[columnCount];
    playerSprites = new Sprite[columnCount];
    figureImages = new Image[columnCount];
    branchImages = new Image[2];
    imgHeight = new int[columnCount];
    playerImgHeight = new int[columnCount];
    imgWidth = new int[columnCount];
    playerImgWidth = new int[columnCount];
    columnBias = new int[columnCount];
    stackIndex = new int[columnCount];
    // Sized while skyHeight is still 2000, giving 62 slots; the leaf loops touch only skyHeight /
    // 100 of them, 20 or 10.
    leafX = new int[skyHeight >> 5];
    leafY = new int[skyHeight >> 5];
    bonusMultipliers = new int[] { 10, 8, 5, 2, 0 };
    targetScores = new int[] { 4000, 10000, 17000, 25000, 33000 };
    countdownBase = new int[] { 1200, 1000, 800, 600, 400 };
    delayBase = new int[] { 70, 60, 50, 35, 20 };

    columnBias[0] = 0;
    columnBias[1] = 20;
    columnBias[2] = 0;
    columnBias[3] = 60;
    columnBias[4] = 0;

    this.labels[0] = strings.getString("ENTER_NAME");
    this.labels[1] = strings.getString("ENTER_PASS");
    this.labels[2] = strings.getString("OK");
    this.labels[3] = strings.getString("CLEAR");
    this.labels[4] = strings.getString("SEND");
    this.labels[5] = strings.getString("PASS_FOR_USER");
    this.labels[6] = strings.getString("VERIFYING");
    this.labels[7] = strings.getString("CONNECT_ERR");
    this.labels[8] = strings.getString("WRONG_PASS");
    this.labels[9] = strings.getString("SENDING");
    this.labels[10] = strings.getString("BACK");
    this.labels[11] = strings.getString("SYNCH");
    this.labels[12] = strings.getString("SYNCHRO");

    // Screen size as seen before initGame turns on full-screen mode; paint refreshes these on
    // every frame.
    ScreenSize.width = getWidth();
    ScreenSize.height = getHeight();
    try {
        System.out.println("1");
        loadingImage = Image.createImage("/l.png");
        System.out.println("2");
        leafImage = Image.createImage("/listocek.png");
        System.out.println("3");
        arrowsImage = Image.createImage("/sipky.png");
        System.out.println("4");
        // The arrows sheet holds two frames side by side: frame 0 is drawn above a scrolled text
        // panel and frame 1 below it.
        arrowsSprite = new Sprite(arrowsImage, arrowsImage.getWidth() / 2, arrowsImage.getHeight());
        arrowHeight = arrowsImage.getHeight();
        arrowWidth = arrowsImage.getWidth() / 2;
        arrowsImage = null;
        System.out.println("5");
        System.gc();
        String infoMessage = "resolution " + getWidth() + "x" + getHeight();
        System.out.println(infoMessage);
        System.out.println("android 1");
        // The file name holds the exact screen size, for example /back240x320.png. Other sizes have
        // none; drawGame then leaves the background out.
        try {
            backgroundImage = Image.createImage("/back" + getWidth() + "x" + getHeight() + ".png");
        } catch (Exception e) {
            System.out.println("nastala chyba pri nacitani obrazku");
        }
        System.out.println("android 2");

        // Each sprite below slices its sheet by the frame counts its divisors show: two stump
        // frames, three hand frames, eight bubble frames, a 3 by 3 panel, five digits, three
        // countdown numbers and six explosion frames.
        if (getWidth() <= 240) {
                System.out.println("small res");
                tombstoneImage = Image.createImage("/nahrobok.png");
                startSignalImage = Image.createImage("/go.png");
                tableImage = Image.createImage("/typek_tabulka.png");
                fontImage = Image.createImage("/font.png");
                selectedFontImage = Image.createImage("/font2.png");
                stumpImage = Image.createImage("/kmen.png");
                stumpSprite = new Sprite(stumpImage, stumpImage.getWidth() >> 1, stumpImage.getHeight());
                arrowImage = Image.createImage("/sipka.png");
                treeTopImage = Image.createImage("/vrch_strom.png");
                lavaImage = Image.createImage("/spodok_lava.png");
                treeBaseImage = Image.createImage("/strom_spodok.png");
                treesImage = Image.createImage("/stromy.png");
                stretchImage = Image.createImage("/natahovaciacast.png");
                handImage = Image.createImage("/open_hand.png");
                handSprite = new Sprite(handImage, handImage.getWidth() / 3, handImage.getHeight());
                branchImages[0] = Image.createImage("/vetvicka.png");
                branchImages[1] = Image.createImage("/vetvicka2.png");
                bubbleImage = Image.createImage("/bublina_sprite.png");
                bubbleSprite = new Sprite(bubbleImage, bubbleImage.getWidth() >> 3, bubbleImage.getHeight());
                tileWidth = (panelImage = Image.createImage("/tabulka.png")).getWidth() / 3;
                tileHeight = panelImage.getHeight() / 3;
                panelSprite = new Sprite(panelImage, tileWidth, tileHeight);
                panelImage = null;
                System.gc();
                digitsImage = Image.createImage("/cisla.png");
                digitWidth = digitsImage.getWidth() / 5;
                digitHeight = digitsImage.getHeight();
                digitsSprite = new Sprite(digitsImage, digitWidth, digitHeight);
                countdownImage = Image.createImage("/123.png");
                countdownWidth = countdownImage.getWidth() / 3;
                countdownHeight = countdownImage.getHeight();
                countdownSprite = new Sprite(countdownImage, countdownWidth, countdownHeight);
                explosionImage = Image.createImage("/vybuch.png");
                explosionWidth = explosionImage.getWidth() / 6;
                explosionHeight = explosionImage.getHeight();
                explosionSprite = new Sprite(explosionImage, explosionWidth, explosionImage.getHeight());
                // Each column loads an open-figure sheet into playerSprites and its size arrays,
                // then reuses the figureImages slot for the closed-figure sheet, which the figure
                // sprites and drawGame's offsets read afterwards.
                for (int i = 0; i < columnCount; i++) {
                    figureImages[i] = Image.createImage("/fig" + (i + 1) + "_p.png");
                    playerImgHeight[i] = figureImages[i].getHeight();
                    playerImgWidth[i] = figureImages[i].getWidth() / 3;
                    playerSprites[i] = new Sprite(figureImages[i], figureImages[i].getWidth() / 3, figureImages[i].getHeight());
                    figureImages[i] = Image.createImage("/fig" + (i + 1) + ".png");
                    imgHeight[i] = figureImages[i].getHeight();
                    imgWidth[i] = figureImages[i].getWidth() / 3;
                    figureSprites[i] = new Sprite(figureImages[i], figureImages[i].getWidth() / 3, figureImages[i].getHeight());
                }

            }else { System.out.println("big res");
                tombstoneImage = Image.createImage("/nahrobok_b.png");
                startSignalImage = Image.createImage("/go_b.png");
                tableImage = Image.createImage("/typek_tabulka_b.png");
                fontImage = Image.createImage("/font_b.png");
                selectedFontImage = Image.createImage("/font2_b.png");
                stumpImage = Image.createImage("/kmen_b.png");
                System.out.println("s1");
                stumpSprite = new Sprite(stumpImage, stumpImage.getWidth() >> 1, stumpImage.getHeight());
                arrowImage = Image.createImage("/sipka_b.png");
                treeTopImage = Image.createImage("/vrch_strom_b.png");
                System.out.println("s2");
                lavaImage = Image.createImage("/spodok_lava_b.png");
                treeBaseImage = Image.createImage("/strom_spodok_b.png");
                treesImage = Image.createImage("/stromy_b.png");
                System.out.println("s3");
                stretchImage = Image.createImage("/natahovaciacast_b.png");
                handImage = Image.createImage("/open_hand_b.png");
                handSprite = new Sprite(handImage, handImage.getWidth() / 3, handImage.getHeight());
                branchImages[0] = Image.createImage("/vetvicka_b.png");
                branchImages[1] = Image.createImage("/vetvicka2_b.png");
                System.out.println("s4");
                bubbleImage = Image.createImage("/bublina_sprite_b.png");
                bubbleSprite = new Sprite(bubbleImage, bubbleImage.getWidth() >> 3, bubbleImage.getHeight());
                tileWidth = (panelImage = Image.createImage("/tabulka_b.png")).getWidth() / 3;
                tileHeight = panelImage.getHeight() / 3;
                panelSprite = new Sprite(panelImage, tileWidth, tileHeight);
                panelImage = null;
                System.gc();
                System.out.println("s5");
                digitsImage = Image.createImage("/cisla_b.png");
                digitWidth = digitsImage.getWidth() / 5;
                digitHeight = digitsImage.getHeight();
                digitsSprite = new Sprite(digitsImage, digitWidth, digitHeight);
                countdownImage = Image.createImage("/123_b.png");
                countdownWidth = countdownImage.getWidth() / 3;
                countdownHeight = countdownImage.getHeight();
                countdownSprite = new Sprite(countdownImage, countdownWidth, countdownHeight);
                System.out.println("s6");
                explosionImage = Image.createImage("/vybuch_b.png");
                explosionWidth = explosionImage.getWidth() / 6;
                explosionHeight = explosionImage.getHeight();
                explosionSprite = new Sprite(explosionImage, explosionWidth, explosionImage.getHeight());
                for (int i = 0; i < columnCount; i++) {
                    figureImages[i] = Image.createImage("/fig" + (i + 1) + "_p_b.png");
                    playerImgHeight[i] = figureImages[i].getHeight();
                    playerImgWidth[i] = figureImages[i].getWidth() / 3;
                    playerSprites[i] = new Sprite(figureImages[i], figureImages[i].getWidth() / 3, figureImages[i].getHeight());
                    figureImages[i] = Image.createImage("/fig" + (i + 1) + "_b.png");
                    imgHeight[i] = figureImages[i].getHeight();
                    // The large closed-figure sheets are cut into four frames instead of three.
                    imgWidth[i] = figureImages[i].getWidth() / 4;
                    figureSprites[i] = new Sprite(figureImages[i], figureImages[i].getWidth() / 4, figureImages[i].getHeight());
                }
            }

        System.out.println("10");
    } catch (Exception e) {
      System.out.println("nastala chyba pri nacitani obrazku");
    }
    // Whichever branch ran, the explosion sheet and the tree strip are loaded again from the
    // small-set paths. If the explosion load throws, its sizes become 0 while the sprite made
    // above stays.
    try
    {
      explosionWidth = (explosionImage = Image.createImage("/vybuch.png")).getWidth() / 6;
      explosionHeight = explosionImage.getHeight();
      explosionSprite = new Sprite(explosionImage, explosionWidth, explosionImage.getHeight());
    }
    catch (Exception e) {
      explosionWidth = 0;
      explosionHeight = 0;
      System.out.println("nastala chyba pri nacitani obrazku");
    }
    try
    {
      treesImage = Image.createImage("/stromy.png");
    }
    catch (Exception e) {
      System.out.println("nastala chyba pri nacitani obrazku");
    }
    // Layouts and physics per screen width. Widths 240, 176 and 128 shorten the tree to 1000 px
    // and slow the fall; 320 and all other widths keep the field defaults and differ only in panel
    // position.
    if (getWidth() == 240)
    {
      delayBase = new int[] { 35, 30, 25, 15, 10 };

      toyX = 44;
      toyY = 139;
      handY = 124;
      offsetLeft = 5;
      offsetTop = 5;
      cameraOffsetX = 10;
      panelX = 20;
      panelY = 50;
      startY = 45;

      skyHeight = 1000;
      maxFallSpeed = 20;
      minSpeed = 5;
      fallSpeed = 4;
      accel = 4;
      physicsStep = 50L;
      decel = 2;
      dropOffset = 70;
      bubbleRange = 60;
      groundOffset = 40;
      dropRange = 144;
    }
    else if (getWidth() == 176)
    {
      delayBase = new int[] { 35, 30, 25, 15, 10 };

      toyX = 31;
      toyY = 103;
      handY = 90;
      offsetLeft = 5;
      offsetTop = 5;
      cameraOffsetX = 10;
      panelX = 20;
      panelY = 50;
      startY = 32;
      skyHeight = 1000;
      maxFallSpeed = 20;
      minSpeed = 4;
      fallSpeed = 3;
      accel = 4;
      physicsStep = 50L;
      decel = 1;
      dropOffset = 53;
      bubbleRange = 50;
      groundOffset = 40;
      dropRange = 144;
    }
    else if (getWidth() == 128)
    {
      delayBase = new int[] { 35, 30, 25, 15, 10 };
      toyX = 23;
      toyY = 75;
      handY = 66;
      offsetLeft = 2;
      offsetTop = 2;
      cameraOffsetX = 10;
      panelX = 0;
      panelY = 20;
      startY = 23;
      skyHeight = 1000;
      maxFallSpeed = 20;
      minSpeed = 4;
      fallSpeed = 3;
      accel = 4;
      physicsStep = 50L;
      decel = 1;
      dropOffset = 40;
      bubbleRange = 30;
      groundOffset = 40;
      dropRange = 144;
    }
    else if (getWidth() == 320)
    {
      toyX = 60;
      toyY = 263;
      handY = 230;
      offsetLeft = 10;
      offsetTop = 10;
      cameraOffsetX = 30;
      panelX = 10;
      panelY = 90;
      startY = 85;
      dropOffset = 140;
      bubbleRange = 100;
      groundOffset = 82;
      dropRange = 288;
    }else{
      toyX = 60;
      toyY = 263;
      handY = 230;
      offsetLeft = 10;
      offsetTop = 10;
      cameraOffsetX = 30;
      panelX = 30;
      panelY = 250;
      startY = 85;
      dropOffset = 140;
      bubbleRange = 100;
      groundOffset = 82;
      dropRange = 288;
    }

    cellStarts = new short[FontData.largeWidths.length];
    cellLengths = new byte[FontData.largeWidths.length];
    cellBases = new short[FontData.largeWidths.length];

    // every glyph but the last gets two extra pixels of spacing
    for (int i = 0; i < FontData.largeWidths.length; i++) {
      if (i != FontData.largeWidths.length - 1)
        cellLengths[i] = (byte)(FontData.largeWidths[i] + 2);
      else {
        cellLengths[i] = FontData.largeWidths[i];
      }
      // Example with glyph widths 5, 6 and 4: starts are 0, 5, 11 and spaced bases are 0, 7, 15,
      // because only the start sums leave out the 2 px spacing.
      cellStarts[i] = (short) startSum;
      cellBases[i] = (short) baseSum;
      startSum += FontData.largeWidths[i];
      baseSum += cellLengths[i];
    }

    smallCellStarts = new short[FontData.smallWidths.length];
    smallCellLengths = new byte[FontData.smallWidths.length];
    smallCellBases = new short[FontData.smallWidths.length];

    for (int i = 0; i < FontData.smallWidths.length; i++) {
      if (i != FontData.smallWidths.length - 1)
        smallCellLengths[i] = (byte)(FontData.smallWidths[i] + 2);
      else {
        smallCellLengths[i] = FontData.smallWidths[i];
      }
      smallCellStarts[i] = (short) smallStartSum;
      smallCellBases[i] = (short) smallBaseSum;
      smallStartSum += FontData.smallWidths[i];
      smallBaseSum += smallCellLengths[i];
    }

    // Only the start tables reach BitmapFont. Widths up to 240 use the small glyph set, matching
    // the small images loaded above.
    if (getWidth() <= 240)
    {
      font = new BitmapFont(fontImage, FontData.smallChars, smallCellStarts, FontData.smallWidths, 1, false);
      selectedFont = new BitmapFont(selectedFontImage, FontData.smallChars, smallCellStarts, FontData.smallWidths, 1, false);
    }
    else {
      font = new BitmapFont(fontImage, FontData.largeChars, cellStarts, FontData.largeWidths, 1, false);
      selectedFont = new BitmapFont(selectedFontImage, FontData.largeChars, cellStarts, FontData.largeWidths, 1, false);
    }

    pauseLabels = new String[2];

    pauseLabels[0] = strings.getString("CONTINUE");
    pauseLabels[1] = strings.getString("MAIN_MENU");
    menuLabels = new String[5];
    menuLabels[0] = strings.getString("NEW_GAME");
    menuLabels[1] = strings.getString("OPTIONS");
    menuLabels[2] = strings.getString("INST");
    menuLabels[3] = strings.getString("TOP_SCORE");
    menuLabels[4] = strings.getString("QUIT");

    optionLabels = new String[2];

    optionLabels[0] = strings.getString("SOUNDS");
    optionLabels[1] = strings.getString("VIBRATION");

    // optionValues[k] is appended to optionLabels[k] in the options menu; the third entry is
    // empty.
    optionValues = new String[3];

    optionValues[0] = new StringBuffer().append(" ").append(strings.getString("OFF")).toString();
    optionValues[1] = new StringBuffer().append(" ").append(strings.getString("ON")).toString();
    optionValues[2] = "";

    // Panel height for n items: a blank line above and below, n lines, and half a line between
    // neighbours. With a 12 px font and five items this is 7 * 12 + 6 * 4 = 108 px.
    mainMenuHeight = (mainMenuCount + 2) * font.getHeight() + (font.getHeight() >> 1) * (mainMenuCount - 1);
    optionsMenuHeight = (optionsCount + 2) * font.getHeight() + (font.getHeight() >> 1) * (optionsCount - 1);
    pauseMenuHeight = (pauseCount + 2) * font.getHeight() + (font.getHeight() >> 1) * (pauseCount - 1);
    // The health bar spans a third of the screen width, 80 px on a 240 px screen.
    barMaxWidth = getWidth() / 3;
    this.textWrapper.centerLines = true;
    this.textWrapper.reset();
    this.textWrapper.font = menuFont;
    // Shift binds after addition, so both sides lose panelX + tileWidth: with width 240, panelX 20
    // and tileWidth 10 the text wraps at 180 px.
    this.textWrapWidth = getWidth() - (this.panelX + tileWidth << 1);

    if (getWidth() == 128) {
      this.textWrapWidth = (getWidth() - (this.panelX + tileWidth << 1));
    }
    goText1 = strings.getString("GO_1");
    goText2 = strings.getString("GO_2");
    goText3 = strings.getString("GO_3");

    instructionsText = strings.getString("INSTRUCTIONS");
    // Start of the loading screen; runLoop leaves state 0 once splashDelay has passed since this
    // time.
    startTime = System.currentTimeMillis();
    initGame();
  }

  /**
   * Returns a value from 0 to bound - 1 by taking the absolute remainder of a random int; bound
   * must be positive, since a remainder by 0 throws.
   */
  private static int randomInt(int bound) {
    return Math.abs(random.nextInt() % bound);
  }

  /**
   * Prepares the per-column arrays, tree rows, leaves, branches and bubbles, then starts the game
   * thread. It must run after the constructor has loaded stumpImage, treeTopImage and
   * treeBaseImage, because the row sizes come from them.
   */
  private void initGame()
  {
    super.setFullScreenMode(true);

    columnFrame = new int[columnCount];
    columnX = new int[columnCount];
    columnY = new int[columnCount];
    columnSpeed = new int[columnCount];
    columnState = new int[columnCount];
    columnHits = new int[columnCount];
    columnOffset = new int[columnCount];
    columnColor = new int[columnCount];
    enemyCountdown = new int[columnCount];
    enemyDelay = new int[columnCount];

    columnColor[0] = 65535;
    columnColor[1] = 16711680;
    columnColor[2] = 65280;
    columnColor[3] = 255;
    columnColor[4] = 16776960;

    // Every figure starts hanging at startY with no speed and no open animation; resetRound and
    // startRound repeat most of this for later rounds.
    for (int i = 0; i < columnCount; i++)
    {
      columnY[i] = startY;

      columnSpeed[i] = 0;

      columnState[i] = stateHanging;

      columnHits[i] = 0;

      columnOffset[i] = 0;

      columnFrame[i] = -1;
    }

    // Row layout example: skyHeight 1000, a 100 px tree top, an 80 px base and 64 px stump rows
    // give (1000 - 180) / 64 = 12 rows and worldBottom 12 * 64 + 180 = 948.
    rowHeight = stumpImage.getHeight();
    rowCount = (skyHeight - treeTopImage.getHeight() - treeBaseImage.getHeight()) / rowHeight;
    worldBottom = rowCount * rowHeight + treeTopImage.getHeight() + treeBaseImage.getHeight();
    // Leaves start at random spots over the full sky height; updatePhysics moves them down.
    for (int i = 0; i < skyHeight / 100; i++)
    {
      String infoMessage = "WIDTH = " + ScreenSize.width;
      System.out.println(infoMessage);

      leafX[i] = randomInt(ScreenSize.width);
      leafY[i] = randomInt(skyHeight);
    }

    branchYs = new int[rowCount];
    branchTypes = new int[rowCount];

    // Rows 0 to rowCount - 4 each get a branch with chance one in three, placed at that row's top,
    // and otherwise hold the -9999 marker that drawGame skips.
    for (int i = 0; i < rowCount - 3; i++) {
      if (randomInt(3) == 1) {
        branchYs[i] = (rowHeight * i + treeTopImage.getHeight());

        branchTypes[i] = randomInt(2);
      } else {
        branchYs[i] = -9999;
      }
    }

    initBubbles();

    barFillWidth = computeBarFill();

    // The thread executes run, and runLoop keeps going only while this thread is still gameThread.
    this.gameThread = new Thread(this);
    this.gameThread.start();
    System.gc();
  }

  /**
   * Draws a framed box from the 3 by 3 tile sheet: frames 0, 2, 6 and 8 are corners, 1 and 7 the
   * top and bottom edges, 3 and 5 the sides, and the middle is a solid fill in place of frame 4.
   * Boxes narrower or shorter than two tiles get overlapping corners.
   */
  public static void drawPanel(int x, int y, int width, int height, boolean withFigure, Graphics graphics)
  {
    graphics.setColor(1969411);

    graphics.fillRect(x + tileWidth, y + tileHeight, width - (tileWidth << 1), height - (tileHeight << 1));

    // Edge tiles start one tile in and step by one tile while i tiles fit; the extra tile at width
    // minus two tiles then covers any remainder. Example: width 50 with 10 px tiles puts edges at
    // 10 and 20, the extra at 30 and the right corner at 40.
    for (int i = 3; tileWidth * i < width; i++) {
      panelSprite.setFrame(1);
      panelSprite.setPosition(tileWidth * (i - 2) + x, y);
      panelSprite.paint(graphics);
      panelSprite.setFrame(7);
      panelSprite.setPosition(tileWidth * (i - 2) + x, y + height - tileHeight);
      panelSprite.paint(graphics);
    }

    panelSprite.setFrame(1);
    panelSprite.setPosition(x + width - (tileWidth << 1), y);
    panelSprite.paint(graphics);
    panelSprite.setFrame(7);
    panelSprite.setPosition(x + width - (tileWidth << 1), y + height - tileHeight);
    panelSprite.paint(graphics);

    // Side tiles are drawn only when the box is taller than two tiles; otherwise the top and
    // bottom rows meet directly.
    if (height > tileHeight << 1) {
      for (int i = 3; tileHeight * i < height; i++) {
        panelSprite.setFrame(3);
        panelSprite.setPosition(x, tileHeight * (i - 2) + y);
        panelSprite.paint(graphics);
        panelSprite.setFrame(5);
        panelSprite.setPosition(x + width - tileWidth, tileHeight * (i - 2) + y);
        panelSprite.paint(graphics);
      }

      panelSprite.setFrame(3);
      panelSprite.setPosition(x, y + height - (tileHeight << 1));
      panelSprite.paint(graphics);
      panelSprite.setFrame(5);
      panelSprite.setPosition(x + width - tileWidth, y + height - (tileHeight << 1));
      panelSprite.paint(graphics);
    }

    // Corners go last so they sit on top of the overlapping edge tiles.
    panelSprite.setFrame(0);
    panelSprite.setPosition(x, y);
    panelSprite.paint(graphics);
    panelSprite.setFrame(2);
    panelSprite.setPosition(x + width - tileWidth, y);
    panelSprite.paint(graphics);
    panelSprite.setFrame(6);
    panelSprite.setPosition(x, y + height - tileHeight);
    panelSprite.paint(graphics);
    panelSprite.setFrame(8);
    panelSprite.setPosition(x + width - tileWidth, y + height - tileHeight);
    panelSprite.paint(graphics);

    // tableImage is centered above the box and overlaps its top by 10 px.
    if (withFigure)
      graphics.drawImage(tableImage, x + (width - tableImage.getWidth() >> 1), y - tableImage.getHeight() + 10, 0);
  }

  /**
   * Maps a tap in the bottom strip, two font lines high, to a soft key. A null label disables that
   * side; the left area reaches the label width plus cameraOffsetX, and the right area spans
   * textPadding plus the label width from the right edge.
   */
  private void handleSoftKeys(int pointerX, int pointerY, String leftLabel, String rightLabel)
  {
    if ((leftLabel != null) && (pointerY > ScreenSize.height - (font.getHeight() << 1)) && (pointerX < font.stringWidth(leftLabel) + cameraOffsetX))
    {
      handleKeyAction(softKeyLeft);
    }
    if ((rightLabel != null) && (pointerY > ScreenSize.height - (font.getHeight() << 1)) && (pointerX > ScreenSize.width - (font.stringWidth(rightLabel) + textPadding)))
    {
      handleKeyAction(softKeyRight);
    }
  }

  public static void logMessage(String message)
  {
    System.out.println(message);
  }

  /**
   * Draws a soft-key box in a bottom corner. cameraY is subtracted because drawGame leaves the
   * graphics translated by it, so the key keeps its screen position while the scene scrolls.
   */
  public static void drawSoftKey(String label, boolean isLeft, Graphics graphics)
  {
    int i = font.stringWidth(label);
    // 128 px screens use a tight box of label width plus 6 px with a 3 px margin; other widths pad
    // by textPadding and make the box two font lines tall.
    if (ScreenSize.width == 128) {
      if (isLeft)
      {
        drawPanel(0, ScreenSize.height - (font.getHeight() + 6) - cameraY, i + 6, font.getHeight() + 6, false, graphics);

        font.drawString(graphics, 3, ScreenSize.height - font.getHeight() - 3 - cameraY, label);
      }
      else
      {
        drawPanel(ScreenSize.width - (i + 6), ScreenSize.height - (font.getHeight() + 6) - cameraY, i + 6, font.getHeight() + 6, false, graphics);

        font.drawString(graphics, ScreenSize.width - i - 3, ScreenSize.height - font.getHeight() - 3 - cameraY, label);
      }
    }
    else
    {
      if (isLeft)
      {
        drawPanel(0, ScreenSize.height - (font.getHeight() << 1) - cameraY, textPadding + i, font.getHeight() << 1, false, graphics);

        font.drawString(graphics, textPadding >> 1, ScreenSize.height - font.getHeight() - (font.getHeight() >> 1) - cameraY, label);
      }
      else
      {
        drawPanel(ScreenSize.width - (textPadding + i), ScreenSize.height - (font.getHeight() << 1) - cameraY, textPadding + i, font.getHeight() << 1, false, graphics);

        font.drawString(graphics, ScreenSize.width - i - (textPadding >> 1), ScreenSize.height - font.getHeight() - (font.getHeight() >> 1) - cameraY, label);
      }
    }
  }

  public static void drawBackground(Graphics graphics)
  {
    if (backgroundImage != null)
      graphics.drawImage(backgroundImage, 0, 0, 0);
  }

  private static void initBubbles()
  {
    // Ten slots are allocated but only bubbleRange/10 are filled, so bubbleRange must stay at 100
    // or less.
    // The remaining slots stay at 0, 0, frame 0.
    bubbleX = new int[10];
    bubbleY = new int[10];
    bubbleFrame = new int[10];

    for (int i = 0; i < bubbleRange / 10; i++) {
      bubbleX[i] = randomInt(ScreenSize.width);
      // Example: with worldBottom 948 and bubbleRange 60, bubbles start between y 888 and 947,
      // just above the ground.
      bubbleY[i] = (worldBottom - bubbleRange + randomInt(bubbleRange));
      bubbleFrame[i] = randomInt(7);
    }
  }

  /**
   * Runs an options entry: 0 flips sound and 1 flips vibration, each rewriting its optionValues
   * text, and 2 returns to the main menu. Turning sound on starts sound 0 through the midlet's
   * player; turning it off stops all sounds.
   */
  private void activateMenuItem(int item) {
    switch (item)
    {
    case 0:
      if (soundOn) {
        soundOn = false;

        optionValues[0] = new StringBuffer().append(" ").append(strings.getString("OFF")).toString();

        GameMidlet.soundPlayer.stopAll();
      } else {
        soundOn = true;

        optionValues[0] = new StringBuffer().append(" ").append(strings.getString("ON")).toString();

        GameMidlet.soundPlayer.setVolume(0);

        GameMidlet.soundPlayer.play(0, -1);
      }

      break;
    case 1:
      if (vibrationOn) {
        vibrationOn = false;

        optionValues[1] = new StringBuffer().append(" ").append(strings.getString("OFF")).toString();
      } else {
        vibrationOn = true;

        optionValues[1] = new StringBuffer().append(" ").append(strings.getString("ON")).toString();
      }

      break;
    case 2:
      gameState = 4;
      break;
    default:
      break;
    }
  }

  /**
   * Wraps text to textWrapWidth into pageLines and shows it in state 10, where OK goes through the
   * score table and back to the main menu.
   */
  private void showText(String text) {
    this.textWrapper.centerLines = true;
    this.textWrapper.reset();
    this.textWrapper.font = menuFont;
    pageLines = this.textWrapper.wrapText(text, this.textWrapWidth);
    GameMidlet.soundPlayer.play(2, 1);
    gameState = 10;
  }

  /**
   * Clears to black and centers the splash image if it loaded.
   */
  private static void drawSplash(Graphics graphics)
  {
    graphics.setColor(0);
    graphics.fillRect(0, 0, ScreenSize.width, ScreenSize.height);

    if (splashImage != null)
      graphics.drawImage(splashImage, ScreenSize.width / 2, ScreenSize.height / 2, Graphics.HCENTER | Graphics.VCENTER);
  }

  /**
   * One physics step: leaves drift, then each figure that is not hanging has its speed adjusted
   * and then lands, is caught by the hand or moves. runLoop calls it once per physicsStep of
   * elapsed time.
   */
  private void updatePhysics()
  {
    // Leaves fall 2 px per step and restart 100 px above the top once they pass the ground.
    for (int i = 0; i < skyHeight / 100; i++) {
      if (leafY[i] > worldBottom) {
        leafY[i] = -100;
      } else {
        leafY[i] += 2;
      }
    }

    for (int i = 0; i < columnCount; i++) {
      if (columnState[i] == stateHanging) {
        continue;
      }
      // State 0 accelerates by accel per step up to maxFallSpeed. stateOpen brakes by decel per
      // step down to minSpeed. Positive speed moves a figure down the screen.
      if (columnState[i] == 0)
      {
        if (columnSpeed[i] + accel < maxFallSpeed) {
          columnSpeed[i] += accel;
        } else {
          columnSpeed[i] = maxFallSpeed;
        }
      }
      else if (columnState[i] == stateOpen)
      {
        if (columnSpeed[i] - decel > minSpeed) {
          columnSpeed[i] -= decel;
        }
        else {
          columnSpeed[i] = minSpeed;
        }
      }

      // A falling or opening figure whose next move would reach the landing line lands now, at
      // whatever speed it has, so the damage below is taken from that speed.
      if ((columnY[i] + columnSpeed[i] >= worldBottom - dropOffset) && ((columnState[i] == 0) || (columnState[i] == stateOpen)))
      {
        if (i == currentColumn)
        {
          if (ScreenSize.width <= 240) {
            // Shift binds after subtraction, so damage is (speed - minSpeed) * 2, tripled on
            // screens up to 240 wide. At width 240, landing at maxFallSpeed 20 with minSpeed 5
            // costs 90 of the 100 health points.
            healthBar -= (columnSpeed[i] - minSpeed << 1) * 3;
          } else {
            healthBar -= columnSpeed[i] - minSpeed << 1;
          }

          // Health never goes below 0; reaching it starts the explosion that ends with the
          // tombstone.
          if (healthBar <= 0) {
            healthBar = 0;
            explosionActive = true;
          }

          barFillWidth = computeBarFill();
        }

        // landing order: one more than the figures already down
        int position = 1;
        for (int j = 0; j < columnCount; j++) {
          if (columnState[j] == stateStacked) {
            position++;
          }
        }
        stackIndex[i] = position;
        columnState[i] = stateStacked;

        // allStacked is rebuilt after each landing and is true only when every figure is down,
        // which brings up the results panel.
        allStacked = true;
        if ((i == currentColumn) && (stackIndex[i] == 1)) {
          GameMidlet.soundPlayer.play(1, 1);
        }

        for (int j = 0; j < columnCount; j++) {
          if (columnState[j] != stateStacked)
            allStacked = false;
        }
        columnY[i] = (worldBottom - dropOffset);
        columnSpeed[i] = 0;
      }

      // Anything reaching the landing line is held exactly on it. This includes figures that just
      // landed, which were put on it above.
      if (columnY[i] + columnSpeed[i] >= worldBottom - dropOffset)
      {
        columnY[i] = (worldBottom - dropOffset);
      }
      else if ((i == currentColumn) && (pendingDrop) && (columnY[currentColumn] + columnSpeed[currentColumn] >= toyY - (imgHeight[i] >> 1)))
      {
        columnY[currentColumn] = (toyY - (imgHeight[i] >> 1));

        pendingText = true;
      }
      else
      {
        columnY[i] += columnSpeed[i];
      }
    }
  }

  /**
   * Draws the main menu panel, with the selected item in the highlighted font.
   */
  private static void drawMainMenu(Graphics graphics)
  {
    int i = ScreenSize.width >> 2;
    int j = ScreenSize.width >> 1;
    // Panel placement: by default a quarter of the width in and half the width wide; widths 320
    // and 176 start an eighth in and span six eighths, e.g. x 40 and width 240 on 320; width 128
    // uses the whole width.
    if (ScreenSize.width == 320) { i /= 2;
      j = i * 6;
    }
    if (ScreenSize.width == 176) { i /= 2;
      j = i * 6;
    } else if (ScreenSize.width == 128) {
      j = ScreenSize.width;
      i = 0;
    }

    drawPanel(i, (ScreenSize.height - mainMenuHeight >> 1) - cameraY, j, mainMenuHeight, true, graphics);

    // Item k sits one line below the panel top plus 1.5 lines per earlier item, which matches the
    // tap ranges in pointerPressed.
    for (int k = 0; k < mainMenuCount; k++) {
      BitmapFont itemFont = mainMenuSel == k ? selectedFont : font;

      itemFont.drawString(graphics, ScreenSize.width - font.stringWidth(menuLabels[k]) >> 1, (ScreenSize.height - mainMenuHeight >> 1) + font.getHeight() + (font.getHeight() + (font.getHeight() >> 1)) * k - cameraY, menuLabels[k]);
    }
  }

  // Updates the key flags and performs the action of a key for the current state;
  // the right soft key is handled again as the select key (53) in the states that confirm with it.
  private void handleKeyAction(int keyCode) {
    // Code 57 is KEY_NUM9 and skips the loop to the down-right flags after it. Codes 51, 55 and 49
    // are KEY_NUM3, KEY_NUM7 and KEY_NUM1; they set the up-right, down-left and up-left bit pairs
    // and clear the opposite pair.
    while (keyCode != 57) {
      if (keyCode == 51) {
        keyFlags |= 2;
        keyFlags |= 32;

        keyFlags &= -69;
        return;
      }
      if (keyCode == 55) {
        keyFlags |= 64;
        keyFlags |= 4;

        keyFlags &= -35;
        return;
      }
      if (keyCode == 49) {
        keyFlags |= 2;
        keyFlags |= 4;

        keyFlags &= -97;
        return;
      }
      // Down moves the menu selections with wrap-around and scrolls text 10 px toward its end,
      // stopping at -(maxScroll - clipHeight).
      if ((keyCode == Canvas.KEY_NUM8) || (gameAction == Canvas.DOWN)) {
        keyFlags |= 64;
        switch (gameState) {
        case 4:
          mainMenuSel = mainMenuSel == mainMenuCount - 1 ? 0 : ++mainMenuSel;

          break;
        case 5:
          optionsSel = optionsSel == optionsCount - 1 ? 0 : ++optionsSel;

          break;
        case 6:
          if (scrollOffset > -(maxScroll - clipHeight)) {
            scrollOffset -= 10;
          }
          break;
        case 11:
          if (scrollOffset > -(maxScroll - clipHeight)) {
            scrollOffset -= 10;
          }
          break;
        case 14:
          pauseSel = pauseSel == pauseCount - 1 ? 0 : ++pauseSel;

          break;
        default:
          break;
        }
        return;
      }
      if ((keyCode == Canvas.KEY_NUM2) || (gameAction == Canvas.UP)) {
        keyFlags |= 2;
        switch (gameState) {
        case 4:
          mainMenuSel = mainMenuSel == 0 ? mainMenuCount - 1 : --mainMenuSel;

          break;
        case 5:
          optionsSel = optionsSel == 0 ? optionsCount - 1 : --optionsSel;

          break;
        case 6:
          if (scrollOffset < 0) {
            scrollOffset += 10;
          }
          break;
        case 11:
          if (scrollOffset < 0) {
            scrollOffset += 10;
          }
          break;
        case 14:
          pauseSel = pauseSel == 0 ? pauseCount - 1 : --pauseSel;

          break;
        default:
          break;
        }
        return;
      }
      // Left and right act only in state 8, cycling the chosen column with wrap-around; each also
      // clears the opposite direction bit.
      if ((keyCode == Canvas.KEY_NUM4) || (gameAction == Canvas.LEFT)) {
        keyFlags |= 4;
        keyFlags &= -33;
        switch (gameState) {
        case 8:
          currentColumn = currentColumn == 0 ? columnCount - 1 : --currentColumn;

          break;
        default:
          break;
        }
        return;
      }
      if ((keyCode == Canvas.KEY_NUM6) || (gameAction == Canvas.RIGHT)) {
        keyFlags |= 32;
        keyFlags &= -5;
        switch (gameState) {
        case 8:
          currentColumn = currentColumn == columnCount - 1 ? 0 : ++currentColumn;

          break;
        default:
          break;
        }
        return;
      }
      if ((keyCode == Canvas.KEY_NUM5) || (gameAction == Canvas.FIRE)) {
        // Fire adds 256 rather than setting the bit; keyReleased clears it.
        keyFlags += 256;
        switch (gameState) {
        case 4:
          switch (mainMenuSel) {
          case 0:
            this.textWrapper.centerLines = true;
            this.textWrapper.reset();
            this.textWrapper.font = menuFont;
            // A new game first shows the instructions in state 11 with the score at 0. The clip
            // area is the panel interior, and maxScroll is the text height less two lines: 20
            // lines of 12 px give 216, so a 150 px clip allows scrolling to -66.
            instructionLines = this.textWrapper.wrapText(instructionsText, this.textWrapWidth);

            clipWidth = (ScreenSize.width - (this.panelX + tileWidth << 1));

            clipHeight = (ScreenSize.height - this.panelY - font.getHeight() * 3 - (tileWidth << 1));

            maxScroll = ((instructionLines.size() - 2) * font.getHeight());

            gameState = 11;

            score = 0;

            GameMidlet.soundPlayer.stopAll();

            break;
          case 1:
            gameState = 5;

            break;
          case 2:
            this.textWrapper.centerLines = true;
            this.textWrapper.reset();
            this.textWrapper.font = menuFont;
            instructionLines = this.textWrapper.wrapText(instructionsText, this.textWrapWidth);

            clipWidth = (ScreenSize.width - (this.panelX + tileWidth << 1));

            clipHeight = (ScreenSize.height - this.panelY - font.getHeight() * 3 - (tileWidth << 1));

            maxScroll = ((instructionLines.size() - 2) * font.getHeight());

            gameState = 6;

            break;
          case 3:
            GameMidlet.instance.startGame();

            break;
          case 4:
            GameMidlet.exit();
            break;
          default:
            break;
          }

          break;
        case 5:
          activateMenuItem(optionsSel);
          break;
        case 7:
          // Once every figure is down, fire confirms the results: a dead player gets the second go
          // text, otherwise the round's points are added.
          if (allStacked) {

            if (healthBar <= 0) {
              showText(goText2);
              break;
            }

            // Round points are the landing-place bonus plus the reaction bonus; e.g. first place
            // with bonusTime 750 adds 1750.
            score += bonusMultipliers[(stackIndex[currentColumn] - 1)] * 100 + (int)bonusTime;

            // After the last round of a level the score must reach that level's target. Clearing
            // the target on level levelCount ends the game through the score table; clearing
            // it earlier moves to the next level with full health.
            if (round == roundLimit)
            {
              if (score >= targetScores[(level - 1)])
              {
                if (level == levelCount)
                {
                  // On the last level, entry to the score table depends on qualifies; either way
                  // the state ends at the main menu with the round reset.
                  GameMidlet.instance.startGame();
                  GameMidlet.gameScreen.tableIndex = 0;
                  if (GameMidlet.gameScreen.qualifies(score))
                  {
                    GameMidlet.gameScreen.addScore(score);
                    GameMidlet.instance.startGame();
                  }
                  else
                  {
                    gameState = 4;
                  }

                  gameState = 4;

                  resetRound();
                  return;
                }
                // A passed level restores full health and shows the level banner for the next
                // level, which leads on to the round banner.
                healthBar = 100;

                barFillWidth = computeBarFill();
                levelIndex += 1;
                level += 1;
                round = 1;

                gameState = 12;

                break;
              }
              // Missing the target ends the game with the first go text.
              showText(goText1);

              break;
            }
            // Otherwise the next round of the same level starts through the round banner.
            round += 1;

            gameState = 13;
            break;
          }

          // Before all figures are down, fire is the player's jump or opening. The start signal
          // comes (randomOffset + 60) * 100 ms after the round start, e.g. 7200 ms with
          // randomOffset 12.
          nowTime = System.currentTimeMillis();

          // a press before the start signal sends the figure into the launcher
          if (nowTime < roundStartTime + (randomOffset + 60) * 100) {
            // The early press starts the fall and the hand animation; stretchActive makes runLoop
            // extend the strip toward the player's column.
            toggleColumnState();

            handFrame = 0;
            stretchActive = true;

            pendingDrop = true;
            break;
          }
          if (columnState[currentColumn] == stateHanging)
          {
            // Reaction bonus: 1000 minus the milliseconds since the signal, or 0 after a full
            // second; a jump 250 ms after the signal earns 750.
            bonusTime = (nowTime - (roundStartTime + (randomOffset + 60) * 100) > 1000L ? 0L : 1000L - (nowTime - (roundStartTime + (randomOffset + 60) * 100)));

            System.out.println("START");
          }
          else if (columnState[currentColumn] == 0) {
            System.out.println("OPEN");
          }

          // Hanging goes to falling and falling goes to opening; an open or stacked figure is left
          // unchanged.
          toggleColumnState();

          break;
        case 8:
          gameState = 12;
          break;
        case 9:
          gameState = 7;

          startRound();

          break;
        case 10:
          // Closing a message goes through the score table when the score qualifies, then to the
          // main menu with the round reset and sound 0 restarted.
          GameMidlet.instance.startGame();
          GameMidlet.gameScreen.tableIndex = 0;
          if (GameMidlet.gameScreen.qualifies(score))
          {
            GameMidlet.gameScreen.addScore(score);
            GameMidlet.instance.startGame();
          }
          else
          {
            gameState = 4;
          }

          gameState = 4;

          resetRound();

          GameMidlet.soundPlayer.play(0, -1);

          break;
        case 11:
          // After the pre-game instructions a new game begins at level 1 with full health, and the
          // figure choice follows.
          healthBar = 100;

          barFillWidth = computeBarFill();
          levelIndex = 0;
          level = 1;
          round = 1;

          gameState = 8;

          break;
        case 12:
          gameState = 13;

          break;
        case 13:
          gameState = 7;

          startRound();

          break;
        case 14:
          if (pauseSel == 0) {
            gameState = 7;

            // Resuming shifts roundStartTime by the pause length, so the countdown and jump times
            // continue where they stopped; a 4000 ms pause moves it 4000 ms later.
            roundStartTime += System.currentTimeMillis() - pauseStart;
          } else if (pauseSel == 1) {
            gameState = 4;

            resetRound();
            GameMidlet.soundPlayer.play(0, -1);
          }
          break;
        default:
          break;
        }
        return;
      }
      // Left soft key: skips the sound prompt without enabling sound, leaves options or
      // instructions, and pauses a running round, recording when the pause began.
      if (keyCode == softKeyLeft) {
        keyFlags |= 512;
        switch (gameState) {
        case 3:
          gameState = 4;
          splashImage = null;
          System.gc();
          break;
        case 5:
          gameState = 4;
          break;
        case 6:
          gameState = 4;
          break;
        case 7:
          gameState = 14;
          pauseStart = System.currentTimeMillis();
          break;
        default:
          break;
        }
      } else if (keyCode == softKeyRight) {
        // Right soft key: accepts the sound prompt, which turns sound on since soundOn starts
        // false, and otherwise acts as fire in the listed states.
        keyFlags |= 1024;
        switch (gameState) {
        case 3:
          activateMenuItem(0);
          gameState = 4;
          splashImage = null;
          System.gc();
          break;
        case 7:
          if (allStacked) {
            keyCode = Canvas.KEY_NUM5;
            continue;
          }
          break;
        case 8:
        case 9:
        case 10:
        case 11:
        case 12:
        case 13:
          keyCode = Canvas.KEY_NUM5;
          continue;
        default:
          break;
        }
      }
      return;
    }
    // KEY_NUM9 sets down and right and clears up and left.
    keyFlags |= 64;
    keyFlags |= 32;

    keyFlags &= -7;
  }

  /**
   * Same layout as the main menu, with the two pause entries.
   */
  private static void drawPauseMenu(Graphics graphics) {
    int i = ScreenSize.width >> 2;
    int j = ScreenSize.width >> 1;

    if (ScreenSize.width == 320) { i /= 2;
      j = i * 6;
    }
    if (ScreenSize.width == 176) { i /= 2;
      j = i * 6;
    } else if (ScreenSize.width == 128) {
      j = ScreenSize.width;
      i = 0;
    }

    drawPanel(i, (ScreenSize.height - pauseMenuHeight >> 1) - cameraY, j, pauseMenuHeight, true, graphics);

    for (int k = 0; k < pauseCount; k++) {
      BitmapFont itemFont = pauseSel == k ? selectedFont : font;

      itemFont.drawString(graphics, ScreenSize.width - font.stringWidth(pauseLabels[k]) >> 1, (ScreenSize.height - pauseMenuHeight >> 1) + font.getHeight() + (font.getHeight() + (font.getHeight() >> 1)) * k - cameraY, pauseLabels[k]);
    }
  }

  /**
   * Opens each computer figure once it falls below a height set by its delay: worldBottom -
   * dropOffset - dropRange - enemyDelay. With worldBottom 948, dropOffset 70, dropRange 144 and
   * delay 40 that is y 694; a larger delay opens it higher. Opening subtracts fallSpeed at once,
   * as toggleColumnState does for the player.
   */
  private static void dropFallingColumns()
  {
    // allDropped stops the scan once no positive delays remain, until resetRound clears it.
    if (!allDropped)
    {
      allDropped = true;

      for (int i = 0; i < columnCount; i++) {
        if (enemyDelay[i] > 0) {
          allDropped = false;
          if ((enemyCountdown[i] == -1) ||
            (columnY[i] <=
            worldBottom - dropOffset - dropRange - enemyDelay[i])) {
            continue;
          }

          enemyDelay[i] = -1;
          columnState[i] = stateOpen;
          columnFrame[i] = 0;
          columnSpeed[i] -= fallSpeed;
        }
      }
    }
  }

  private static void drawOptionsMenu(Graphics graphics)
  {
    int i = ScreenSize.width >> 2;
    int j = ScreenSize.width >> 1;

    if (ScreenSize.width == 320) { i /= 2;
      j = i * 6;
    }
    if (ScreenSize.width == 176) { i /= 2;
      j = i * 6;
    } else if (ScreenSize.width == 128) {
      j = ScreenSize.width;
      i = 0;
    }

    drawPanel(i, ScreenSize.height - optionsMenuHeight >> 1, j, optionsMenuHeight, true, graphics);

    drawSoftKey("BACK", true, graphics);

    for (int k = 0; k < optionsCount; k++) {
      // Each entry shows its option label followed by the current value text.
      String str = new StringBuffer().append(optionLabels[k]).append(optionValues[k]).toString();

      BitmapFont itemFont = optionsSel == k ? selectedFont : font;

      itemFont.drawString(graphics, ScreenSize.width - font.stringWidth(str) >> 1, (ScreenSize.height - optionsMenuHeight >> 1) + font.getHeight() + (font.getHeight() + (font.getHeight() >> 1)) * k, str);
    }
  }

  /**
   * Advances the player's figure one phase on fire: hanging becomes falling, and falling becomes
   * opening with a speed cut of fallSpeed and the open animation started at frame 0.
   */
  private static void toggleColumnState()
  {
    if (columnState[currentColumn] == 0)
    {
      columnState[currentColumn] = stateOpen;
      columnFrame[currentColumn] = 0;

      columnSpeed[currentColumn] -= fallSpeed;
    }
    else if (columnState[currentColumn] == stateHanging)
    {
      columnState[currentColumn] = 0;
    }
  }

  /**
   * Example: barMaxWidth 80 and health 25 give 20 px; integer division truncates.
   */
  private static int computeBarFill()
  {
    return barMaxWidth * healthBar / 100;
  }

  /**
   * Draws the world around the player's figure: it sets cameraY, translates the graphics by it and
   * leaves that translation in place, then draws stumps, lava, bubbles, figures, the hand, leaves
   * and the countdown in back-to-front order.
   */
  private static void drawGame(Graphics graphics)
  {
    drawBackground(graphics);

    // Camera: 0 while the figure is in the top half of the screen, the ground view near the
    // bottom, otherwise the figure centered. Example: height 320 and figure y 500 give cameraY
    // -340, which puts the figure at screen y 160.
    if (columnY[currentColumn] <= halfHeight)
      cameraY = 0;
    else if (columnY[currentColumn] + halfHeight > worldBottom)
      cameraY = -(worldBottom - ScreenSize.height);
    else {
      cameraY = -(columnY[currentColumn] - halfHeight);
    }

    graphics.translate(0, cameraY);

    for (int i = 0; i < rowCount; i++)
    {
      if (branchYs[i] != -9999)
      {
        // Branches share one x, left of the trunk center.
        graphics.drawImage(branchImages[branchTypes[i]], (stumpImage.getWidth() >> 1) - 12 - cameraOffsetX, branchYs[i], 0);
      }

      // Stump rows alternate between the two frames.
      stumpSprite.setFrame(i % 2);

      stumpSprite.setPosition(0 - cameraOffsetX, treeTopImage.getHeight() + rowHeight * i);

      stumpSprite.paint(graphics);
    }

    graphics.drawImage(treeTopImage, 0 - cameraOffsetX, 0, 0);
    // Lava sits at the ground line without the cameraOffsetX shift.
    graphics.drawImage(lavaImage, 0, worldBottom - lavaImage.getHeight(), 0);

    for (int i = 0; i < bubbleRange / 10; i++) {
      bubbleSprite.setFrame(bubbleFrame[i]);

      bubbleSprite.setPosition(bubbleX[i], bubbleY[i]);

      bubbleSprite.paint(graphics);
    }

    graphics.drawImage(treeBaseImage, 0 - cameraOffsetX, worldBottom - treeBaseImage.getHeight(), 0);

    if (treesImage != null) {
      graphics.drawImage(treesImage, 0, worldBottom - treesImage.getHeight() - groundOffset, 0);
    }

    for (int i = 0; i < columnCount; i++) {
      // Open figures use their open sheet, whose bottom lines up with the closed figure's: its top
      // is raised by the height difference, so top plus open height equals y plus half the closed
      // height, plus the column's bias.
      if (columnState[i] == stateOpen)
      {
        playerSprites[i].setFrame(columnFrame[i]);

        playerSprites[i].setPosition(columnX[i] - (playerImgWidth[i] >> 1), columnY[i] - (figureImages[i].getHeight() >> 1) - (playerImgHeight[i] - imgHeight[i]) + columnBias[i]);

        playerSprites[i].paint(graphics);
      }
      else if (((i == currentColumn) && (!tombstoneVisible)) || (i != currentColumn))
      {
        // Only the figure at blinkIndex animates; the rest show frame 0.
        if (i == blinkIndex)
          figureSprites[i].setFrame(blinkFrame);
        else {
          figureSprites[i].setFrame(0);
        }

        figureSprites[i].setPosition(columnX[i] - (imgWidth[i] >> 1), columnY[i] - (figureImages[i].getHeight() >> 1));

        figureSprites[i].paint(graphics);
      }
      else
      {
        // The tombstone replaces the player's figure once the explosion reaches frame 2, with its
        // bottom 20 px below the figure center.
        graphics.drawImage(tombstoneImage, columnX[currentColumn] - (tombstoneImage.getWidth() >> 1), columnY[currentColumn] - tombstoneImage.getHeight() + 20, 0);
      }

      if (columnState[i] == stateStacked) {
        // Landed figures show their place digit above them, positioned by the height of column 1's
        // image for every column.
        digitsSprite.setFrame(stackIndex[i] - 1);

        digitsSprite.setPosition(columnX[i] - (digitWidth >> 1), columnY[i] - (imgHeight[1] >> 1) - digitHeight - 5);

        digitsSprite.paint(graphics);
      }
    }

    if ((explosionSprite != null) && (explosionActive)) {
      explosionSprite.setFrame(explosionFrame);

      explosionSprite.setPosition(columnX[currentColumn] - (explosionWidth >> 1), columnY[currentColumn] - (explosionHeight >> 1));

      explosionSprite.paint(graphics);
    }

    // The strip is tiled from toyX up to stretchWidth, then one tile ending exactly at
    // stretchWidth and one more left of toyX are added, so any width is covered.
    for (int i = 0; stretchImage.getWidth() + i < stretchWidth; i += stretchImage.getWidth()) {
      graphics.drawImage(stretchImage, toyX - cameraOffsetX + i, toyY, 0);
    }

    graphics.drawImage(stretchImage, toyX - cameraOffsetX + stretchWidth - stretchImage.getWidth(), toyY, 0);

    graphics.drawImage(stretchImage, toyX - cameraOffsetX - stretchImage.getWidth(), toyY, 0);

    handSprite.setFrame(handFrame);

    // The hand sits at the strip's end and moves with it.
    handSprite.setPosition(toyX - cameraOffsetX + stretchWidth, handY);

    handSprite.paint(graphics);

    // Leaves are drawn last, in front of everything else.
    for (int i = skyHeight / 100 - 1; i >= 0; i--) {
      graphics.drawImage(leafImage, leafX[i], leafY[i], 0);
    }

    // elapsedTicks counts 100 ms from the round start. The three countdown frames show at 1.1–1.9
    // s, 3.1–3.9 s and 5.1–5.9 s, and startSignalImage shows for about a second after the start
    // signal.
    if ((elapsedTicks > 10L) && (elapsedTicks < 20L))
    {
      countdownSprite.setFrame(2);

      countdownSprite.setPosition(ScreenSize.width - countdownWidth >> 1, ScreenSize.height - countdownHeight >> 1);

      countdownSprite.paint(graphics);
    }
    else if ((elapsedTicks > 30L) && (elapsedTicks < 40L))
    {
      countdownSprite.setFrame(1);

      countdownSprite.setPosition(ScreenSize.width - countdownWidth >> 1, ScreenSize.height - countdownHeight >> 1);

      countdownSprite.paint(graphics);
    }
    else if ((elapsedTicks > 50L) && (elapsedTicks < 60L))
    {
      countdownSprite.setFrame(0);

      countdownSprite.setPosition(ScreenSize.width - countdownWidth >> 1, ScreenSize.height - countdownHeight >> 1);

      countdownSprite.paint(graphics);
    }
    else if ((elapsedTicks > (randomOffset + 60)) && (elapsedTicks < (randomOffset + 70)))
    {
      graphics.drawImage(startSignalImage, ScreenSize.width - startSignalImage.getWidth() >> 1, ScreenSize.height - startSignalImage.getHeight() >> 1, 0);
    }
  }

  /**
   * Releases each computer figure into the falling state once enemyCountdown ms have passed since
   * the start signal, which comes 6000 + randomOffset * 100 ms after roundStartTime. With
   * randomOffset 20 and a countdown of 900, it jumps 8900 ms into the round. dropDone stops the
   * scan once no positive entries remain.
   */
  private static void updateCountdowns()
  {
    if (!dropDone)
    {
      dropDone = true;

      for (int i = 0; i < columnCount; i++) {
        if (enemyCountdown[i] > 0) {
          dropDone = false;
          if (roundStartTime + enemyCountdown[i] >= System.currentTimeMillis() - 6000L - randomOffset * 100)
            continue;
          enemyCountdown[i] = -9999;

          columnState[i] = 0;
        }
      }
    }
  }

  /**
   * Puts all figures back at startY, hanging, and clears every per-round flag, timer and animation
   * that runLoop and drawGame read; stackIndex, countdowns and delays are left for startRound.
   */
  private void resetRound()
  {
    for (int i = 0; i < columnCount; i++)
    {
      columnY[i] = startY;

      columnSpeed[i] = 0;

      columnState[i] = stateHanging;

      columnHits[i] = 0;
    }

    this.cooldownTick = 0;

    this.pendingText = false;

    dropDone = false;

    allDropped = false;

    explosionActive = false;

    tombstoneVisible = false;

    handFrame = 0;

    stretchWidth = 0;

    stretchActive = false;

    pendingDrop = false;
  }

  /**
   * Starts a round: resets, draws new countdowns and delays from the current level's tables,
   * exempts the player's column and stamps roundStartTime.
   */
  private void startRound()
  {
    resetRound();

    for (int i = 0; i < columnCount; i++)
    {
      stackIndex[i] = -9999;

      columnFrame[i] = -1;

      // randomOffset is redrawn for each column, so only the last draw, 0 to 49, sets the start
      // signal time.
      randomOffset = randomInt(50);

      enemyCountdown[i] = (randomInt(countdownBase[levelIndex]) + (countdownBase[levelIndex] >> 1));

      enemyDelay[i] = (randomInt(delayBase[levelIndex]) << 1);

      String infoMessage = new StringBuffer().append(i).append(" : ").append(enemyCountdown[i]).toString();

      System.out.println(infoMessage);
    }

    // -1 keeps the player's figure out of updateCountdowns and dropFallingColumns; it moves only
    // through presses.
    enemyCountdown[currentColumn] = -1;
    enemyDelay[currentColumn] = -1;

    // Stamped after the setup, so the countdown is measured from this point.
    roundStartTime = System.currentTimeMillis();

    barFillWidth = computeBarFill();

    allStacked = false;
  }

  /**
   * Runs on its own timer: every bubbleInterval ms each visible bubble advances one frame.
   */
  private static void updateBubbles()
  {
    bubbleTimer += frameTime - lastFrameTime;

    if (bubbleTimer >= bubbleInterval) {
      // Each bubble runs frames 0..7 of the eight-frame sheet, then restarts at a new random spot
      // within bubbleRange of worldBottom.
      for (int i = 0; i < bubbleRange / 10; i++)
      {
        if (bubbleFrame[i] == 7) {
          bubbleX[i] = randomInt(ScreenSize.width);
          bubbleY[i] = (worldBottom - bubbleRange + randomInt(bubbleRange));

          bubbleFrame[i] = 0;
        }
        else {
          bubbleFrame[i] += 1;
        }
      }
      bubbleTimer = 0L;
    }
  }

  /**
   * Steps the open animations through frames 0, 1 and 2; after that columns 1 and 3 cycle between
   * 1 and 2 while the others hold frame 2. animInterval is 10 ms, shorter than a loop pass, so it
   * advances on every pass.
   */
  private static void updateAnimations()
  {
    animTimer += frameTime - lastFrameTime;

    if (animTimer >= animInterval) {
      for (int i = 0; i < columnCount; i++)
        if (columnFrame[i] != -1)
        {
          if (columnFrame[i] == 2) {
            if ((i == 1) || (i == 3))
              columnFrame[i] = 1;
          } else {
            columnFrame[i] += 1;
          }
        }
      animTimer = 0L;
    }
  }

  /**
   * Main loop on the game thread: every 40 ms or more it handles timed state changes, updates the
   * round and animations unless paused, then repaints and sleeps sleepMs. It stops when gameThread
   * no longer refers to the running thread.
   */
  public final void runLoop()
  {
    while (Thread.currentThread() == this.gameThread)
    {
       frameTime = System.currentTimeMillis();

       // Passes less than 40 ms after the previous one do nothing; lastFrameTime is taken after
       // the sleep, so each pass's elapsed time counts from the end of the previous pass.
       if (frameTime - lastFrameTime >= 40L)
       {
         Thread.yield();

         switch (gameState)
         {
         case 0:
           // The loading screen lasts splashDelay after construction, then the splash for this
           // exact screen size is loaded; if it is missing, drawSplash shows only black.
           if (System.currentTimeMillis() - startTime >= splashDelay) {
             loadingImage = null;
             System.gc();
             splashStart = System.currentTimeMillis();
             gameState = 2;

             try
             {
               String infoMessage = "pow resolution " + getWidth() + "x" + getHeight();
               System.out.println(infoMessage);

               splashImage = Image.createImage("/splash" + getWidth() + "x" + getHeight() + ".png");
             }
             catch (Exception exception)
             {
               String errorMessage = new StringBuffer().append("Nastala chyba pri nacitani splashu :").append(exception).toString();

               System.out.println(errorMessage);
             }
           }

           break;
         case 1:
           // State 1 does the same switch, compared against the absolute time splashShowAt.
           if (System.currentTimeMillis() >= splashShowAt)
           {
             firstSplashImage = null;
             System.gc();
             splashStart = System.currentTimeMillis();
             gameState = 2;
             try
             {
               String infoMessage = "pow resolution " + getWidth() + "x" + getHeight();
               System.out.println(infoMessage);

               splashImage = Image.createImage("/splash" + getWidth() + "x" + getHeight() + ".png");
             }
             catch (Exception exception) {
               String errorMessage = new StringBuffer().append("Nastala chyba pri nacitani splashu :").append(exception).toString();

               System.out.println(errorMessage);
             }
           }

           break;
         case 2:
           // After splashDuration the sound prompt appears.
           if (System.currentTimeMillis() - splashStart >= splashDuration) {
             gameState = 3;
           }
           break;
         case 6:
           // inertial scrolling after the pointer is released
           if (dragging)
           {
             // Released drags coast: a speed of 12 with dragDecel 2 moves the text 12, 10, 8, 6, 4
             // and 2 px, 42 in all, stopping early at either end of the scroll range.
             if (dragSpeed > 0) {
               scrollOffset += dragSpeed;

               dragSpeed -= dragDecel;

               if (dragSpeed < 0) {
                 dragSpeed = 0;
               }
               if (scrollOffset > 0) {
                 scrollOffset = 0;
                 dragSpeed = 0;
               }

             } else if (dragSpeed < 0) {
               scrollOffset += dragSpeed;

               dragSpeed += dragDecel;

               if (dragSpeed > 0) {
                 dragSpeed = 0;
               }
               if (scrollOffset < -(maxScroll - clipHeight)) {
                 scrollOffset = -(maxScroll - clipHeight);
                 dragSpeed = 0;
               }
             }
           }
           break;
         default:
           break;
         }

         switch (gameState)
         {
         case 7:
           if (timerRunning) {
             // Sound 3 plays on the pass that crosses 1, 3 and 5 s, and sound 4 when the start
             // signal time is crossed. At a new round's start no branch matches, so lastElapsed
             // falls back to the new small tick count.
             elapsedTicks = ((frameTime - roundStartTime) / 100L);

             if ((lastElapsed <= 10) && (elapsedTicks > 10L)) {
               GameMidlet.soundPlayer.stopAll();

               GameMidlet.soundPlayer.play(3, 1);
             } else if ((lastElapsed <= 30) && (elapsedTicks > 30L)) {
               GameMidlet.soundPlayer.stopAll();

               GameMidlet.soundPlayer.play(3, 1);
             } else if ((lastElapsed <= 50) && (elapsedTicks > 50L)) {
               GameMidlet.soundPlayer.stopAll();

               GameMidlet.soundPlayer.play(3, 1);
             } else if ((lastElapsed <= randomOffset + 60) && (elapsedTicks > randomOffset + 60)) {
               GameMidlet.soundPlayer.stopAll();

               GameMidlet.soundPlayer.play(4, 1);
             }

             lastElapsed = (int)elapsedTicks;
           }

           // About ten passes, so at least 400 ms, after the figure is caught by the hand, the
           // third go text ends the game.
           if (this.pendingText) {
             this.cooldownTick += 1;

             if (this.cooldownTick >= 10) {
               showText(goText3);

               this.cooldownTick = 0;

               this.pendingText = false;
             }
           }
           // Computer figures are released only while playing.
           updateCountdowns();
           break;
         case 8:
           // The choice arrow bobs between 0 and 5 px.
           if (arrowBobGrowing) {
             arrowBob += 1;

             if (arrowBob >= 5) {
               arrowBobGrowing = false;
             }
           }
           else {
             arrowBob -= 1;

             if (arrowBob <= 0)
               arrowBobGrowing = true;
           }
           break;
         default:
           break;
         }
         // Pause freezes animation, physics and hand motion; only the repaint continues.
         if (gameState != 14) {

           if (stretchActive)
           {
             stretchTimer += frameTime - lastFrameTime;

             // stretchTimer only ever gains time, so this holds on every pass and the hand takes
             // frames 1 and 2 over two passes. At frame 2 stretchWidth is the whole distance from
             // column 0 to the player's column, e.g. (120 - 24) / 3 * 3 = 96.
             if (stretchTimer >= 0L) {
               handFrame += 1;

               stretchWidth = ((columnX[currentColumn] - columnX[0]) / 3 * (handFrame + 1));

               if (handFrame == 2) {
                 stretchActive = false;
               }
               stretchTimer = 0L;
             }
           }
           updateBubbles();

           blinkTimer += frameTime - lastFrameTime;

           // Every blinkInterval the blink frame advances; after frame 2 a new random figure is
           // chosen to blink.
           if (blinkTimer >= blinkInterval) {
             if (blinkFrame == 2) {
               blinkFrame = 0;

               blinkIndex = randomInt(columnCount);
             }
             else {
               blinkFrame += 1;
             }
             blinkTimer = 0L;
           }

           updateAnimations();

           dropFallingColumns();

           if (explosionActive)
           {
             explosionTimer += frameTime - lastFrameTime;

             // The explosion also advances once per pass over frames 0..5. From frame 2 on,
             // tombstoneVisible replaces the current figure with the tombstone.
             if (explosionTimer >= 0L) {
               explosionFrame += 1;

               if (explosionFrame > 5) {
                 explosionActive = false;

                 explosionFrame = 0;
               }
               else if (explosionFrame == 2) {
                 tombstoneVisible = true;
               }

               // Blinking is held back while the explosion runs.
               blinkTimer = 0L;
             }
           }

           // At most one physics step runs per pass; any surplus stays in tickAccumulator for
           // later passes. A 60 ms pass with 50 ms steps runs one step and carries 10 ms.
           tickAccumulator += frameTime - lastFrameTime;

           if (tickAccumulator >= physicsStep) {
             updatePhysics();

             tickAccumulator -= physicsStep;
           }
         }

         repaint();
         try
         {
           Thread.sleep(this.sleepMs);
         } catch (Throwable ignored) {
         }
         lastFrameTime = System.currentTimeMillis();
       }
    }
  }

  @Override
  protected final void hideNotify()
  {
    // If the canvas is hidden mid-round, the game pauses as with the left soft key, so resuming
    // can shift roundStartTime.
    if (gameState == 7) {
      gameState = 14;

      pauseStart = System.currentTimeMillis();
    }
  }

  @Override
  protected final void keyPressed(int keyCode)
  {
    lastKeyCode = keyCode;

    gameAction = 9999;

    // Soft keys are not passed to getGameAction, so their gameAction stays 9999.
    if ((lastKeyCode != softKeyLeft) && (lastKeyCode != softKeyRight)) {
      gameAction = getGameAction(lastKeyCode);
    }

    handleKeyAction(keyCode);
  }

  @Override
  protected final void keyReleased(int keyCode) {
    try {
      gameAction = 9999;

      if ((softKeyLeft != keyCode) && (softKeyRight != keyCode)) {
        gameAction = getGameAction(keyCode);
      }

      // Releases clear the same bits the press set, including both bits of each diagonal; KEY_NUM0
      // changes nothing.
      if (keyCode == 57)
        keyFlags &= -97;
      else if (keyCode == 51)
        keyFlags &= -35;
      else if (keyCode == 55)
        keyFlags &= -69;
      else if (keyCode == 49) {
        keyFlags &= -7;
      }
      else if ((keyCode == Canvas.KEY_NUM8) || (gameAction == Canvas.DOWN))
        keyFlags &= -65;
      else if ((keyCode == Canvas.KEY_NUM2) || (gameAction == Canvas.UP))
        keyFlags &= -3;
      else if ((keyCode == Canvas.KEY_NUM4) || (gameAction == Canvas.LEFT))
        keyFlags &= -5;
      else if ((keyCode == Canvas.KEY_NUM6) || (gameAction == Canvas.RIGHT))
        keyFlags &= -33;
      else if (keyCode != 48)
      {
        if ((keyCode == Canvas.KEY_NUM5) || (gameAction == Canvas.FIRE))
          keyFlags &= -257;
      }
    }
    catch (Exception exception)
    {
      String msg = new StringBuffer().append("keys released error: ").append(exception).toString();

      System.out.println(msg);
    }
  }

  @Override
  public final void paint(Graphics graphics)
  {
    ScreenSize.width = getWidth();
    ScreenSize.height = getHeight();

    // Half the screen height, which drawGame uses to center the camera on the player's figure.
    halfHeight = (getHeight() >> 1);

    // column centers are laid out once the real screen width is known
    if (firstPaint) {
      int j = ScreenSize.width;

      columnX = new int[columnCount];

      // Columns split the width into five equal slots, shifted by half the leftover pixels. Width
      // 240: slot 48, shift 0, centers 24, 72, 120, 168 and 216. Width 176: slot 35, shift 0,
      // centers 18, 53, 88, 123 and 158.
      columnOffsetX = j % columnCount >> 1;

      for (int k = 0; k < columnCount; k++) {
        columnX[k] = (j / columnCount * (k + 1) + columnOffsetX - j / (columnCount << 1));
      }

      firstPaint = false;
    }

    switch (gameState) {
    case 0:
      graphics.setColor(0);
      graphics.fillRect(0, 0, ScreenSize.width, ScreenSize.height);

      if (loadingImage != null)
        graphics.drawImage(loadingImage, ScreenSize.width / 2, ScreenSize.height / 2, Graphics.HCENTER | Graphics.VCENTER);
      break;
    case 1:
      graphics.setColor(0);
      graphics.fillRect(0, 0, ScreenSize.width, ScreenSize.height);

      break;
    case 2:
      drawSplash(graphics);

      break;
    case 3:
    {
      drawSplash(graphics);

      // The sound prompt sits on the splash, with YES on the right soft key and NO on the left.
      String str = strings.getString("ENABLE_SOUNDS");

      int k = font.stringWidth(str);

      drawPanel(ScreenSize.width - (textPadding + k) >> 1, ScreenSize.height - (font.getHeight() << 1) >> 1, textPadding + k, font.getHeight() << 1, true, graphics);

      font.drawString(graphics, ScreenSize.width - k >> 1, ScreenSize.height - font.getHeight() >> 1, str);

      drawSoftKey(strings.getString("YES"), false, graphics);
      drawSoftKey(strings.getString("NO"), true, graphics);

      break;
    }
    case 4:
      drawGame(graphics);
      drawMainMenu(graphics);

      break;
    case 5:
      drawGame(graphics);

      drawOptionsMenu(graphics);

      break;
    case 6:
      drawGame(graphics);

      drawSoftKey(strings.getString("BACK"), true, graphics);

      // The instruction panel runs from panelY to three font lines above the bottom; drawing is
      // clipped to its interior, so scrolled lines are cut at its edges.
      drawPanel(this.panelX, this.panelY, ScreenSize.width - (this.panelX << 1), ScreenSize.height - this.panelY - font.getHeight() * 3, true, graphics);

      graphics.setClip(this.panelX + tileWidth, this.panelY + tileHeight, clipWidth, clipHeight);

      this.textWrapper.drawLines(instructionLines, 0, this.panelX + tileWidth, this.panelY + tileHeight + scrollOffset, this.textWrapWidth, 10000, graphics);

      graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);

      // The up arrow shows when the text is scrolled, the down arrow while more text lies below.
      if (scrollOffset < 0) {
        arrowsSprite.setFrame(0);

        arrowsSprite.setPosition(ScreenSize.width - arrowWidth >> 1, this.panelY + (tileHeight - arrowHeight >> 1));

        arrowsSprite.paint(graphics);
      }

      if (scrollOffset > -(maxScroll - clipHeight)) {
        arrowsSprite.setFrame(1);

        arrowsSprite.setPosition(ScreenSize.width - arrowWidth >> 1, ScreenSize.height - font.getHeight() * 3 - tileHeight + (tileHeight - arrowHeight >> 1));

        arrowsSprite.paint(graphics);
      }

      break;
    case 7:
      drawGame(graphics);

      graphics.setColor(1838082);
      // Health bar at the top right, shifted by -cameraY to stay fixed on screen; the first fill
      // covers the full width and the second the current amount.
      graphics.fillRect(ScreenSize.width - barMaxWidth - offsetLeft, offsetTop - cameraY, barMaxWidth, 10);

      graphics.setColor(16436512);
      graphics.fillRect(ScreenSize.width - barMaxWidth - offsetLeft, offsetTop - cameraY, barFillWidth, 10);

      // The results show the score with this round's points already included, although they are
      // added to score only when OK is pressed.
      if (allStacked) {
        String bonusText = new StringBuffer().append(strings.getString("START_BONUS")).append(":").append(bonusTime).toString();

        int bonusWidth = font.stringWidth(bonusText);

        String scoreText = new StringBuffer().append(strings.getString("SCORE")).append(":").append(score + (bonusMultipliers[(stackIndex[currentColumn] - 1)] * 100 + bonusTime)).toString();

        int scoreWidth = font.stringWidth(scoreText);

        String targetText = new StringBuffer().append(strings.getString("TARGET_SCORE")).append(":").append(targetScores[(level - 1)]).toString();

        int targetWidth = font.stringWidth(targetText);

        // The panel width is the widest of the three lines.
        int panelWidth = (bonusWidth >= scoreWidth) && (bonusWidth >= targetWidth) ? bonusWidth : (scoreWidth > bonusWidth) && (scoreWidth > targetWidth) ? scoreWidth : targetWidth;

        drawPanel(ScreenSize.width - (textPadding + panelWidth) >> 1, (ScreenSize.height - font.getHeight() * 5 >> 1) - cameraY, panelWidth + textPadding, font.getHeight() * 5, true, graphics);

        font.drawString(graphics, ScreenSize.width - bonusWidth >> 1, (ScreenSize.height - (font.getHeight() << 2) >> 1) - cameraY, bonusText);

        font.drawString(graphics, ScreenSize.width - scoreWidth >> 1, (ScreenSize.height - font.getHeight() >> 1) - cameraY, scoreText);

        font.drawString(graphics, ScreenSize.width - targetWidth >> 1, (ScreenSize.height + (font.getHeight() << 1) >> 1) - cameraY, targetText);

        drawSoftKey("OK", false, graphics);
      }

      drawSoftKey(strings.getString("MENU"), true, graphics);

      break;
    case 8:
    {
      drawGame(graphics);

      drawSoftKey("OK", false, graphics);

      // The arrow over the chosen column sits 10 to 15 px below the top, moving with arrowBob.
      graphics.drawImage(arrowImage, columnX[currentColumn] - (arrowImage.getWidth() >> 1), arrowBob + 10, 0);

      String prompt = strings.getString("CHOOSE");

      int promptWidth = font.stringWidth(prompt);

      drawPanel(ScreenSize.width - (textPadding + promptWidth) >> 1, ScreenSize.height - (font.getHeight() << 1) >> 1, textPadding + promptWidth, font.getHeight() << 1, true, graphics);

      font.drawString(graphics, ScreenSize.width - promptWidth >> 1, ScreenSize.height - font.getHeight() >> 1, prompt);

      break;
    }
    case 9:
    {
      drawGame(graphics);

      drawSoftKey(strings.getString("OK"), false, graphics);

      String levelText = new StringBuffer().append(strings.getString("COMPETITION")).append(" ").append(level).toString();

      String roundText = new StringBuffer().append(strings.getString("ROUND")).append(" ").append(round).toString();

      String targetText = new StringBuffer().append(strings.getString("TARGET_SCORE")).append(" ").append(0).append(":").append(targetScores[(level - 1)]).toString();

      int levelWidth = font.stringWidth(levelText);

      int roundWidth = font.stringWidth(roundText);

      int targetWidth = font.stringWidth(targetText);

      int panelWidth = (levelWidth >= roundWidth) && (levelWidth >= targetWidth) ? levelWidth : (roundWidth > levelWidth) && (roundWidth > targetWidth) ? roundWidth : targetWidth;

      drawPanel(ScreenSize.width - (textPadding + panelWidth) >> 1, (ScreenSize.height - font.getHeight() * 5 >> 1) - cameraY, panelWidth + textPadding, font.getHeight() * 5, true, graphics);

      font.drawString(graphics, ScreenSize.width - levelWidth >> 1, (ScreenSize.height - (font.getHeight() << 2) >> 1) - cameraY, levelText);

      font.drawString(graphics, ScreenSize.width - roundWidth >> 1, (ScreenSize.height - font.getHeight() >> 1) - cameraY, roundText);

      font.drawString(graphics, ScreenSize.width - targetWidth >> 1, (ScreenSize.height + (font.getHeight() << 1) >> 1) - cameraY, targetText);

      break;
    }
    case 10:
      drawGame(graphics);

      drawSoftKey(strings.getString("OK"), false, graphics);

      // The message panel height grows with the wrapped line count: n lines give (n - 2) + 2 = n
      // font heights.
      drawPanel(this.panelX, this.panelY - cameraY, ScreenSize.width - (this.panelX << 1), font.getHeight() * (pageLines.size() - 2) + (font.getHeight() << 1), true, graphics);

      this.textWrapper.drawLines(pageLines, 0, this.panelX + tileWidth, this.panelY + tileHeight - cameraY, this.textWrapWidth, 10000, graphics);

      break;
    case 11:
      drawGame(graphics);

      drawSoftKey(strings.getString("OK"), false, graphics);

      drawPanel(this.panelX, this.panelY, ScreenSize.width - (this.panelX << 1), ScreenSize.height - this.panelY - font.getHeight() * 3, true, graphics);

      graphics.setClip(this.panelX + tileWidth, this.panelY + tileHeight, clipWidth, clipHeight);

      this.textWrapper.drawLines(instructionLines, 0, this.panelX + tileWidth, this.panelY + tileHeight + scrollOffset, this.textWrapWidth, 10000, graphics);

      graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);

      if (scrollOffset < 0) {
        arrowsSprite.setFrame(0);

        arrowsSprite.setPosition(ScreenSize.width - arrowWidth >> 1, this.panelY + (tileHeight - arrowHeight >> 1));

        arrowsSprite.paint(graphics);
      }

      if (scrollOffset > -(maxScroll - clipHeight)) {
        arrowsSprite.setFrame(1);

        arrowsSprite.setPosition(ScreenSize.width - arrowWidth >> 1, ScreenSize.height - font.getHeight() * 3 - tileHeight + (tileHeight - arrowHeight >> 1));

        arrowsSprite.paint(graphics);
      }

      break;
    case 12:
    {
      drawGame(graphics);

      int k = font.stringWidth(new StringBuffer().append(strings.getString("COMPETITION")).append(" ").append(level).toString());

      drawPanel(ScreenSize.width - (textPadding + k) >> 1, (ScreenSize.height - (font.getHeight() << 1) >> 1) - cameraY, textPadding + k, font.getHeight() << 1, true, graphics);

      font.drawString(graphics, ScreenSize.width - k >> 1, (ScreenSize.height - font.getHeight() >> 1) - cameraY, new StringBuffer().append(strings.getString("COMPETITION")).append(" ").append(level).toString());

      drawSoftKey(strings.getString("OK"), false, graphics);

      break;
    }
    case 13:
    {
      drawGame(graphics);

      int j = font.stringWidth(new StringBuffer().append(strings.getString("ROUND")).append(" ").append(round).toString());

      drawPanel(ScreenSize.width - (textPadding + j) >> 1, (ScreenSize.height - (font.getHeight() << 1) >> 1) - cameraY, textPadding + j, font.getHeight() << 1, true, graphics);

      font.drawString(graphics, ScreenSize.width - j >> 1, (ScreenSize.height - font.getHeight() >> 1) - cameraY, new StringBuffer().append(strings.getString("ROUND")).append(" ").append(round).toString());

      drawSoftKey(strings.getString("OK"), false, graphics);

      break;
    }
    case 14:
      drawGame(graphics);

      drawPauseMenu(graphics);
      break;
    default:
      break;
    }
  }

  @Override
  protected final void pointerDragged(int x, int y)
  {
    switch (gameState)
    {
    case 6:
      if ((x > this.panelX + tileWidth) && (x < ScreenSize.width - (this.panelX + tileWidth)) && (y > this.panelY + tileHeight) && (y < ScreenSize.height - font.getHeight() * 3 - tileWidth))
      {
        // Dragging inside the panel moves the text by the pointer's change in y, kept as dragSpeed
        // for the coast after release; dragging stays false so runLoop does not coast meanwhile.
        // Moving from y 200 to 212 scrolls the text 12 px down.
        dragSpeed = y - lastPointerY;

        scrollOffset += dragSpeed;

        String str1 = new StringBuffer().append("ACC : ").append(dragSpeed).toString();

        System.out.println(str1);

        lastPointerY = y;

        dragging = false;
      }

      break;
    case 11:
      if ((x > this.panelX + tileWidth) && (x < ScreenSize.width - (this.panelX + tileWidth)) && (y > this.panelY + tileHeight) && (y < ScreenSize.height - font.getHeight() * 3 - tileWidth))
      {
        dragSpeed = y - lastPointerY;

        scrollOffset += dragSpeed;

        String str2 = new StringBuffer().append("ACC : ").append(dragSpeed).toString();

        System.out.println(str2);

        lastPointerY = y;

        dragging = false;
      }
      break;
    default:
      break;
    }
  }

  @Override
  protected final void pointerPressed(int x, int y)
  {
    int i;

    switch (gameState)
    {
    case 8:
      handleSoftKeys(x, y, null, strings.getString("OK"));

      // Taps in the upper half over a figure select its column; a tap on the already chosen one
      // confirms like fire.
      for (i = 0; i < columnCount; i++) {
        if ((x <= columnX[i] - (playerImgWidth[i] >> 1)) || (x >= columnX[i] + (playerImgWidth[i] >> 1)) || (y >= ScreenSize.height >> 1))
          continue;
        if (currentColumn == i)
          handleKeyAction(Canvas.KEY_NUM5);
        else {
          currentColumn = i;
        }
      }

      break;
    case 7:
      // During play any tap above the soft-key strip acts as fire; the OK area is active only once
      // all figures are down.
      if (y > ScreenSize.height - (font.getHeight() << 1)) {
        if (allStacked)
          handleSoftKeys(x, y, strings.getString("MENU"), strings.getString("OK"));
        else
          handleSoftKeys(x, y, strings.getString("MENU"), null);
      }
      else
      {
        handleKeyAction(Canvas.KEY_NUM5);
      }

      break;
    case 10:
      handleSoftKeys(x, y, null, strings.getString("OK"));

      break;
    case 6:
      handleSoftKeys(x, y, strings.getString("BACK"), null);

      if ((x > this.panelX + tileWidth) && (x < ScreenSize.width - (this.panelX + tileWidth)) && (y > this.panelY + tileHeight) && (y < ScreenSize.height - font.getHeight() * 3 - tileWidth))
      {
        lastPointerY = y;

        dragging = false;
      }

      break;
    case 11:
      handleSoftKeys(x, y, null, strings.getString("OK"));

      if ((x > this.panelX + tileWidth) && (x < ScreenSize.width - (this.panelX + tileWidth)) && (y > this.panelY + tileHeight) && (y < ScreenSize.height - font.getHeight() * 3 - tileWidth))
      {
        lastPointerY = y;

        dragging = false;
      }

      break;
    case 12:
      handleSoftKeys(x, y, null, strings.getString("OK"));

      break;
    case 13:
      handleSoftKeys(x, y, null, strings.getString("OK"));

      break;
    case 3:
      handleSoftKeys(x, y, strings.getString("NO"), strings.getString("YES"));

      break;
    case 4:
      // A tap between one item's top and the next item's top selects it; tapping the item already
      // selected activates it.
      for (i = 0; i < mainMenuCount; i++) {
        if ((y <= (ScreenSize.height - mainMenuHeight >> 1) + font.getHeight() + (font.getHeight() + (font.getHeight() >> 1)) * i) || (y >= (ScreenSize.height - mainMenuHeight >> 1) + font.getHeight() + (i + 1) * (font.getHeight() + (font.getHeight() >> 1))))
          continue;
        if (mainMenuSel == i)
          handleKeyAction(Canvas.KEY_NUM5);
        else {
          mainMenuSel = i;
        }
      }

      break;
    case 5:
      handleSoftKeys(x, y, strings.getString("BACK"), null);

      for (i = 0; i < optionsCount; i++) {
        if ((y <= (ScreenSize.height - optionsMenuHeight >> 1) + font.getHeight() + (font.getHeight() + (font.getHeight() >> 1)) * i) || (y >= (ScreenSize.height - optionsMenuHeight >> 1) + font.getHeight() + (i + 1) * (font.getHeight() + (font.getHeight() >> 1))))
          continue;
        if (optionsSel == i)
          handleKeyAction(Canvas.KEY_NUM5);
        else {
          optionsSel = i;
        }
      }

      break;
    case 9:
      handleSoftKeys(x, y, null, strings.getString("OK"));

      break;
    case 14:
      for (i = 0; i < pauseCount; i++) {
        if ((y <= (ScreenSize.height - pauseMenuHeight >> 1) + font.getHeight() + (font.getHeight() + (font.getHeight() >> 1)) * i) || (y >= (ScreenSize.height - pauseMenuHeight >> 1) + font.getHeight() + (i + 1) * (font.getHeight() + (font.getHeight() >> 1))))
          continue;
        if (pauseSel == i)
          handleKeyAction(Canvas.KEY_NUM5);
        else {
          pauseSel = i;
        }
      }
      break;
    default:
      break;
    }
  }

  @Override
  protected final void pointerReleased(int x, int y)
  {
    switch (gameState)
    {
    case 6:
      // Lifting the finger starts the coast in runLoop and pulls any overscroll from the drag back
      // into the scroll range.
      dragging = true;

      if (scrollOffset > 0) {
        scrollOffset = 0;

        dragSpeed = 0;
      }
      if (scrollOffset < -(maxScroll - clipHeight)) {
        scrollOffset = -(maxScroll - clipHeight);
        dragSpeed = 0;
      }

      break;
    case 11:
      dragging = true;

      if (scrollOffset > 0) {
        scrollOffset = 0;

        dragSpeed = 0;
      }
      if (scrollOffset < -(maxScroll - clipHeight)) {
        scrollOffset = -(maxScroll - clipHeight);
        dragSpeed = 0;
      }
      break;
    default:
      break;
    }
    // Pointer releases clear the remembered key and game action.
    lastKeyCode = 9999;

    gameAction = 9999;
  }

  @Override
  public final void run()
  {
      // Any Throwable from the loop goes to CrashReporter.crashReport and ends the thread.
      try {
        runLoop();
      }catch(Throwable e)
      {
          CrashReporter.crashReport(e);
      }
  }
}
