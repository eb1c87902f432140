/*
 * Runs the whole race on one canvas: key events only set steering, throttle and brake flags, and
 * the next frame's updateState turns them into rpm, distance along the lap, sideways position and
 * heading, while paint hands drawing to a RaceView built with this canvas. The best time and the
 * sound and vibration flags travel as one padded string through SaveStore, read at construction
 * and written back on exit and after obstacle races. A race needs startNormalRace or
 * startObstacleRace to set the mode and reset fields before state 20 builds the track, and state
 * 20 waits until raceImagesLoaded is true.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * This game screen drives itself: run() calls updateState() and repaints about ten times a second,
 * and the static state selects both key handling and per-frame logic. The states are 0 and 10
 * (wait on screenShown), 15 (menu), 20 (track build), 25 (countdown), 30 (race), 35 and 40
 * (finish), and 50 (time out). 100 and 200 are set when another screen takes over.
 */
public class RacingCanvas extends FullCanvas implements Runnable
{

    private N40_EN_MacauRacingMIDlet midlet;
    private Thread gameThread = null;
    /**
     * Seeded with the start-up time, and static, so randomInt draws from one sequence for every
     * instance.
     */
    private static final Random random = new Random(System.currentTimeMillis());
    private RaceView renderer;
    private SaveStore saveStore;
    public SoundManager soundPlayer;

    public static int state;
    public static int screenWidth;
    public static int screenHeight;

    private static String savedData;
    public boolean soundEnabled;
    public boolean vibrationEnabled;
    /**
     * Fastest finish in whole seconds; 0 stands for no finish yet, which state 40 replaces with
     * the first result.
     */
    public int bestTime;

    /**
     * Per-distance change to bend, indexed by distance just after it is incremented; filled by
     * buildTrack.
     */
    public int trackSegments[];
    public int bumpOffset;
    /**
     * Accumulated curve: each distance step subtracts trackSegments[distance], and the value
     * carries over lap wraps since only initGameState zeroes it.
     */
    public int bend;

    /**
     * Grows or shrinks by one each frame a side key is held while rpm is above 0 and the car is
     * not at that side's edge.
     */
    public int heading;
    /**
     * Lap progress from 0; when a step takes it past 2000 it returns to 0 and a lap is counted.
     */
    public int distance;
    public int roadWidths[];
    /**
     * Sideways offset, clamped in state 30 to -240..260; each distance step adds (heading + bend)
     * * rpm / 25.
     */
    public int position;
    public int edgeX[] = new int[4];
    public int roadY[] = new int[4];
    public int roadX[] = new int[4];
    public int opponentRank[] = new int[4];
    /**
     * Speed value kept in 0..200 by state 30; it sets how many frames pass between distance steps.
     */
    public int rpm;
    public boolean accelerating;
    public boolean braking;
    public boolean coasting;
    /**
     * Frames counted toward the next distance step; see the threshold in state 30.
     */
    private int tickCounter;
    public int vergeX[] = new int[4];
    public int opponentBoost[] = new int[4];
    public int opponentPenalty[] = new int[4];
    public int opponentScore[] = new int[4];
    private int frameCounter = 0;
    public int carX;
    public int carY;
    /**
     * Kept in -2..2: a held side key pushes it one per frame, and otherwise it eases back toward 0
     * by one per frame.
     */
    public int steer;
    private boolean steerLeft = false;
    private boolean steerRight = false;

    private boolean finished = false;
    private boolean raceStarted = false;
    /**
     * Set by the straight-throttle key and by releasing throttle or side keys; it costs rpm only
     * while position is being clamped at an edge.
     */
    private boolean hardBrake = false;
    /**
     * The wait states 0 and 10 count frames only while this is set; state 0 clears it when it
     * leaves.
     */
    public boolean screenShown = false;
    private int idleTimer = 0;
    public int menuIndex = 0;

    /**
     * Menu animation counters stepped by state 15: blinkA runs 9 down to 5 then 10, blinkB 119 up
     * to 123 then 118, each a six-frame cycle, and scrollY climbs -19 to 0 then -20, a 21-frame
     * cycle.
     */
    public int blinkA = 10;
    public int blinkB = 118;
    public final int limit = 40;
    public int scrollY = -20;
    public boolean raceImagesLoaded = false;

    private boolean trackBuilt = false;

    public int frameTimer = 0;
    public int countdownStep = 0;
    public int secondTimer = 0;
    /**
     * Race clock; state 30 lowers it once every 11 frames, so 30 lasts about 33 s at 100 ms
     * frames.
     */
    public int timeLeft = 0;

    public String[] trackNames =
    {
        "Grand Prix Build", "Mandarin Oriental", "Lisboa", " San Francisco", "Maternity",
        "Donna Maria", "Melco Hairpin", "Fishermen", "Curva R R."
    };
    /**
     * Only the entry at checkpointIndex is tested; distance moves at most one step per frame and
     * the test runs before the step, so in normal driving every value is met and the exact
     * comparison cannot miss it.
     */
    private int checkpointDistances[] =
    {
        140, 
        240, 
        510, 
        640, 
        840, 
        1390, 
        1590, 
        1770, 
        1940
    };
    public int checkpointIndex;
    public boolean checkpointReached;
    public int lapsDone;
    private int pitTimer;
    private int pitCounter;
    public int sectionIndex;
    /**
     * Parallel to sectionDistances, 65 entries each; when distance equals
     * sectionDistances[sectionIndex], sectionType takes the value at the same index.
     */
    private int sectionTypes[] =
    {
        0, 0, 0, 0, 0, 0, 3, 0, 2, 0, 2, 0, 2, 0, 3, 0, 2, 3, 3, 0, 
        2, 0, 3, 0, 0, 2, 3, 1, 2, 0, 3, 1, 0, 2, 0, 1, 3, 0, 0, 0, 
        3, 1, 1, 1, 1, 2, 0, 2, 0, 2, 0, 2, 0, 3, 0, 2, 0, 2, 0, 2, 
        0, 3, 0, 2, 0
    };
    public int sectionDistances[] =
    {
        140, 150, 160, 170, 180, 190, 240, 260, 280, 300, 
        420, 440, 460, 480, 510, 530, 550, 590, 640, 690, 
        710, 730, 770, 790, 840, 860, 890, 910, 930, 950, 
        990, 1010, 1030, 1050, 1070, 1100, 1140, 1170, 1190, 1210, 
        1250, 1390, 1440, 1490, 1540, 1570, 1590, 1610, 1630, 1670, 
        1690, 1710, 1730, 1750, 1770, 1790, 1810, 1830, 1850, 1870, 
        1890, 1910, 1940, 1960, 1980
    };
    public int sectionType;
    /**
     * Built as 209 values 20, 30, ... 2100, ten apart.
     */
    public int trackMarkers[];
    public int markerIndex;
    public int checkpointLine;

    public long raceStartTime;
    public long raceEndTime;
    /**
     * System time in ms at each lap's end.
     */
    public long lapTimes[];
    /**
     * 0 for a normal race, 1 for a race with obstacles; set by startNormalRace and
     * startObstacleRace.
     */
    public int championshipMode;
    public int spawnCount;
    public int activeObstacles;
    /**
     * Absolute distance of each obstacle slot, or -999 once the slot is free; obstacleLanes holds
     * its lane 0..2 at the same index.
     */
    public int obstacleDistances[];
    public int obstacleLanes[];
    public int obstacleCount;
    public int rowCars[];
    private int obstacleTick;
    public boolean crashed;
    private int finishTimer;
    private boolean resetPending;

    public RacingCanvas(N40_EN_MacauRacingMIDlet game)
    {
        midlet = game;
        // Screen size is sampled once here and stored in statics used for every repaint.
        screenWidth = getWidth();
        screenHeight = getHeight();
        renderer = new RaceView(this);
        soundPlayer = new SoundManager();
        state = 0;
        soundEnabled = true;
        vibrationEnabled = true;
        saveStore = new SaveStore("N40_EN_MacauRacing");

        // The defaults set just above are what a first launch stores: bestTime 0 with both flags
        // true gives "0/true/true/", 12 characters, padded with 28 '*' to 40.
        if (saveStore.getRecordCount() == 0)
        {
            savedData = buildSaveData();
            saveStore.writeNewRecord(savedData);
        } else
        {
            savedData = saveStore.readLastRecord();
            loadSaveData(savedData);
        }
        // Music starts only when the loaded, or default, sound flag is set.
        if (soundEnabled && soundPlayer != null)
        {
            soundPlayer.playMusic();
        }
    }

    public synchronized void startThread()
    {
        gameThread = new Thread(this);
        gameThread.start();
    }

    public synchronized void stopThread()
    {
        // run keeps looping only while gameThread is its own thread, so clearing it here ends the
        // loop at the next check, and a new startThread likewise retires a running thread.
        gameThread = null;
    }

    public void run()
    {
        Thread thread = Thread.currentThread();
        while (thread == gameThread) 
        {
            long frameStart = System.currentTimeMillis();
            updateState();
            this.repaint(0, 0, screenWidth, screenHeight);
            // serviceRepaints blocks until the requested paint has run, so a frame is drawn before
            // the next updateState.
            this.serviceRepaints();
            // Keep each frame at roughly 100 ms
            long elapsed = System.currentTimeMillis() - frameStart;
            if (elapsed < 100L)
                try
                {
                    // Sleeping inside synchronized(this) holds the monitor, so startThread and
                    // stopThread, both synchronized, wait up to 100 ms for the sleep to end.
                    synchronized (this)
                    {
                        Thread.sleep(100L - elapsed);
                    }
                }
                catch (InterruptedException ex)
                {
                    System.out.println("error=" + ex);
                    // An interrupted sleep just starts the next frame early.
                    continue;
                }
        }
    }

    public void paint(Graphics g)
    {
        renderer.paint(g);
    }

    public void keyPressed(int key)
    {
        switch (state)
        {
            // Keys 49 to 53 are the standard number-key codes KEY_NUM1 to KEY_NUM5 and 35 is
            // KEY_POUND; each negative code shares a branch with one of them.
            case 30:
                switch (key)
                {
                    case -6:
                    case -7:
                        // state 200 matches no case in updateState, so the race stays frozen until
                        // beginRace or returnToTitle sets a new state.
                        midlet.showPauseMenu();
                        state = 200;
                        break;

                    case -1:
                    case 50:
                        steerLeft = false;
                        steerRight = false;
                        accelerating = true;
                        coasting = false;
                        braking = false;
                        // Straight throttle sets hardBrake while the side keys clear it, so only
                        // this key, or a release, makes rpm drop at a clamped edge.
                        hardBrake = true;
                        break;

                    case -3:
                    case 49:
                        steerLeft = true;
                        steerRight = false;
                        accelerating = true;
                        coasting = false;
                        braking = false;
                        hardBrake = false;
                        break;

                    case -4:
                    case 51:
                        steerLeft = false;
                        steerRight = true;
                        accelerating = true;
                        coasting = false;
                        braking = false;
                        hardBrake = false;
                        break;

                    case -2:
                    case 53:
                        accelerating = false;
                        coasting = false;
                        braking = true;
                        break;

                    case 35:
                        // Jumps near the lap end: the next two steps give 2000 and then 2001,
                        // which wraps the lap.
                        distance = 1999;
                        break;

                    default:
                        break;
                }
                break;

            case 15:
                switch (key)
                {

                    case -3:
                    case 52:
                        // menuIndex wraps within 0..2 in both directions.
                        menuIndex--;
                        if (menuIndex < 0)
                            menuIndex = 2;
                        break;

                    case -4:
                    case 54:
                        menuIndex++;
                        if (menuIndex > 2)
                            menuIndex = 0;
                        break;

                    case 53:
                        // Leaving the menu starts the track build in state 20.
                        state = 20;
                        collectGarbage();
                        break;

                }
                break;

            // Either of these keys moves the finish screen (40) or the time-out (50) to state 10,
            // which leads back to the main menu.
            case 40:
                if (key == -6 || key == -7)
                    state = 10;
                break;

            case 50:
                if (key == -6 || key == -7)
                    state = 10;
                break;

            default:
                break;
        }
    }

    public void keyReleased(int key)
    {
        switch (state)
        {
            default:
                break;

            case 30:
                switch (key)
                {
                    case -4:
                    case -3:
                    case -1:
                    case 49:
                    case 50:
                    case 51:
                        // Letting go of throttle or a side key stops steering and throttle and
                        // switches to coasting, which lowers rpm each frame until the next press.
                        steerLeft = false;
                        steerRight = false;
                        hardBrake = true;
                        accelerating = false;
                        coasting = true;
                        break;

                    case -2:
                    case 53:
                        // Releasing the brake clears coasting too, so rpm then holds until another
                        // key is pressed.
                        braking = false;
                        coasting = false;
                        break;

                    default:
                        break;
                }
                break;
        }
    }

    public static int randomInt(int i)
    {
        // nextInt() % i lies in -(i-1)..i-1 and is folded to its absolute value, giving 0..i-1, so
        // randomInt(3) yields 0, 1 or 2; i must not be 0, which throws ArithmeticException.
        int j = random.nextInt() % i;
        return j >= 0 ? j : -j;
    }

    /**
     * Full reset for a new race, which leaves state at 15. The obstacle arrays are allocated only
     * when championshipMode is 1, so the mode must be set before this call, as startNormalRace and
     * startObstacleRace do.
     */
    public void initGameState()
    {
        bend = 0;
        bumpOffset = 0;
        heading = 0;
        distance = 0;
        // Widths fall with i as 128 / (i + 1) - 6: 122 for i 0, 58 for i 1, and 0 for i 19.
        roadWidths = new int[20];
        for (int i = 0; i < 20; i++)
            roadWidths[i] = 128 / (i + 1) - 6;

        position = 0;
        for (int j = 0; j < 4; j++)
        {
            edgeX[j] = 0;
            roadY[j] = 0;
        }

        for (int k = 0; k < 4; k++)
        {
            roadX[k] = 0;
            opponentRank[k] = 0;
            vergeX[k] = 0;
            opponentBoost[k] = 0;
            opponentPenalty[k] = 0;
            opponentScore[k] = 0;
        }

        rpm = 0;
        accelerating = false;
        braking = false;
        tickCounter = 0;
        carX = 43;
        carY = 106;
        steer = 0;
        checkpointIndex = 0;
        checkpointReached = false;
        timeLeft = 30;
        state = 15;
        lapsDone = 0;
        sectionIndex = 0;
        sectionType = -1;
        pitTimer = 0;
        pitCounter = 0;
        markerIndex = 0;
        checkpointLine = 250;
        if (championshipMode == 1)
        {
            obstacleDistances = new int[50];
            obstacleLanes = new int[50];
            rowCars = new int[16];
            obstacleTick = 0;
        }
        // The obstacle counters are reset in both modes; the arrays they index exist only after a
        // mode-1 setup.
        spawnCount = 0;
        resetPending = false;
        obstacleCount = 0;
        activeObstacles = 0;
        finishTimer = 0;
        crashed = false;
    }

    public void startNormalRace()
    {
        championshipMode = 0;
        initGameState();
    }

    public void startObstacleRace()
    {
        championshipMode = 1;
        initGameState();
    }

    public void returnToTitle()
    {
        state = 10;
        resetRace();
    }

    public void beginRace()
    {
        state = 30;
    }

    public void resumeRace()
    {
        state = 30;
    }

   // Best time and settings as slash-separated fields, padded with '*' to 40 characters
   private String buildSaveData() {
        String s = "";
        // The empty s leaves a trailing '/', which loadSaveData needs: it stores a field only when
        // it meets a '/', so the vibration flag is kept and the '*' padding after it is dropped.
        String data = bestTime + "/" + soundEnabled + "/" + vibrationEnabled + "/" + s;
        for(int i = data.length(); i < 40; i++)
        {
            data = data + "*";
        }

        return data;
    }

    public void saveAndExit(){
        if(saveStore != null)
        {
            // The record is rewritten before the store is closed, and the midlet exits only after
            // both.
            saveStore.overwriteLastRecord(buildSaveData());
            saveStore.closeStore();
        }
       midlet.exitGame();
    }

    private void saveProgress()
    {
        if(saveStore != null)
        {
            saveStore.overwriteLastRecord(buildSaveData());
        }
    }

   private void loadSaveData(String data) {
       int fields = 0;
        String field = "";
        int length = data.length();
        String parts[] = new String[4];
        for(int k = 0; k < length; k++)
        {
            char c = data.charAt(k);
            if(c != '/')
            {
                field = field + c;
            } else
            {
                parts[fields] = field;
                field = "";
                fields++;
            }
        }

           bestTime = Integer.parseInt(parts[0]);

           try{
               // Only the exact text "true" turns a flag on; any other text turns it off.
               if(parts[1].equals("true")){
                   soundEnabled = true;
               }else {
                   soundEnabled = false;
               }

               if(parts[2].equals("true")) {
                   vibrationEnabled = true;
               } else {
                   vibrationEnabled = false;
               }
           } catch(Exception e) {
               // A null flag field, from text with fewer than three '/', throws above; this catch
               // runs initGameState, which leaves the sound and vibration flags as they already
               // were.
               initGameState();
           }
       
    }

    private void collectGarbage()
    {
        // Runtime.gc only requests a collection; callers use it at screen changes and every 101
        // race frames.
        Runtime.getRuntime().gc();
    }

    private void fillTrackSegment(int i, int j)
    {
        // Three entries from i get j, so bend changes by -j on each of three steps, -3j in all.
        for(int k = i; k < i + 3; k++)
        {
            trackSegments[k] = j;
        }

    }

    /**
     * Writes the six-entry ramp 1, 2, 3, 3, 2, 1 for any j other than -1, and its negation for -1.
     * Each entry is later subtracted from bend, so a positive ramp lowers bend by 12 in
     * total.
     */
    private void fillBumpSegment(int i, int j)
    {
        if(j == -1)
        {
            trackSegments[i] = -1;
            trackSegments[i + 1] = -2;
            trackSegments[i + 2] = -3;
            trackSegments[i + 3] = -3;
            trackSegments[i + 4] = -2;
            trackSegments[i + 5] = -1;
        } else
        {
            trackSegments[i] = 1;
            trackSegments[i + 1] = 2;
            trackSegments[i + 2] = 3;
            trackSegments[i + 3] = 3;
            trackSegments[i + 4] = 2;
            trackSegments[i + 5] = 1;
        }
    }

    /**
     * trackSegments is read after distance is incremented, which reaches 2001 before the lap
     * wraps, so 2100 entries cover it. Entries left at 0 leave bend unchanged. For example,
     * fillTrackSegment(150, -2) raises bend by 6 over distances 150 to 152, and it stays
     * raised until later entries take it back.
     */
    private void buildTrack()
    {
        trackSegments = new int[2100];
        trackMarkers = new int[209];
        for(int i = 0; i < 209; i++)
        {
            trackMarkers[i] = i * 10 + 20;
        }

        // Runs of -2 raise bend by 6 and runs of 2 lower it by 6; a bump ramp with 1 lowers it by
        // 12 and with -1 raises it by 12.
        fillTrackSegment(150, -2);
        fillTrackSegment(160, -2);
        fillTrackSegment(170, -2);
        fillTrackSegment(180, -2);
        fillTrackSegment(190, -2);
        fillTrackSegment(200, -2);
        fillBumpSegment(250, 1);
        fillTrackSegment(270, -2);
        fillTrackSegment(290, 2);
        fillTrackSegment(310, -2);
        fillTrackSegment(430, 2);
        fillTrackSegment(450, -2);
        fillTrackSegment(470, 2);
        fillTrackSegment(490, -2);
        fillBumpSegment(520, 1);
        fillTrackSegment(540, -2);
        fillTrackSegment(560, 2);
        fillBumpSegment(600, 1);
        fillBumpSegment(650, 1);
        fillTrackSegment(700, -2);
        fillTrackSegment(720, 2);
        fillTrackSegment(740, -2);
        fillBumpSegment(780, 1);
        fillTrackSegment(800, -2);
        fillTrackSegment(850, -2);
        fillTrackSegment(870, 2);
        fillBumpSegment(900, 1);
        fillBumpSegment(920, -1);
        fillTrackSegment(940, 2);
        fillTrackSegment(960, -2);
        fillBumpSegment(1000, 1);
        fillBumpSegment(1020, -1);
        fillTrackSegment(1040, -2);
        fillTrackSegment(1060, 2);
        fillTrackSegment(1080, -2);
        fillBumpSegment(1110, -1);
        fillBumpSegment(1150, 1);
        fillTrackSegment(1180, -2);
        fillTrackSegment(1200, -2);
        fillTrackSegment(1220, -2);
        fillBumpSegment(1260, 1);
        fillBumpSegment(1400, -1);
        fillBumpSegment(1450, -1);
        fillBumpSegment(1500, -1);
        fillBumpSegment(1550, -1);
        fillTrackSegment(1580, 2);
        fillTrackSegment(1600, -2);
        fillTrackSegment(1620, 2);
        fillTrackSegment(1640, -2);
        fillTrackSegment(1680, 2);
        fillTrackSegment(1700, -2);
        fillTrackSegment(1720, 2);
        fillTrackSegment(1740, -2);
        fillBumpSegment(1760, 1);
        fillTrackSegment(1780, -2);
        fillTrackSegment(1800, 2);
        fillTrackSegment(1820, -2);
        fillTrackSegment(1840, 2);
        fillTrackSegment(1860, -2);
        fillTrackSegment(1880, 2);
        fillTrackSegment(1900, -2);
        fillBumpSegment(1920, 1);
        fillTrackSegment(1950, -2);
        fillTrackSegment(1970, 2);
        fillTrackSegment(1990, -2);
        // trackBuilt lets state 20 build only once while it waits for images, and state 20 clears
        // it on leaving so each race builds the track again.
        trackBuilt = true;
    }

    /**
     * Clears lap progress only. lapsDone, rpm, position, heading and the opponent arrays are reset
     * only by initGameState.
     */
    private void resetRace()
    {
        idleTimer = 0;
        distance = 0;
        checkpointIndex = 0;
        sectionIndex = 0;
        markerIndex = 0;
        frameTimer = 0;
        countdownStep = 0;
        steer = 0;
        checkpointLine = 250;
        obstacleCount = 0;
        activeObstacles = 0;
        finishTimer = 0;
    }

    private void updateState()
    {
        switch (state)
        {
            default:
                break;

            // After more than 20 frames with screenShown set (about 2 s), this moves to state 10.
            case 0:
                if (screenShown)
                {
                    idleTimer++;
                    if (idleTimer > 20)
                    {
                        state = 10;
                        idleTimer = 0;
                        screenShown = false;
                        collectGarbage();
                    }
                }
                break;

            case 10:
                if (screenShown)
                {
                    // idleTimer is not cleared in this state; resetRace clears it, and
                    // returnToTitle and states 40 and 50 all call it before state 10 begins.
                    idleTimer++;
                    if (idleTimer > 20)
                    {
                        midlet.showMainMenu();
                        // state 100 matches no case, so the canvas stays idle while the menu is
                        // shown.
                        state = 100;
                        collectGarbage();
                    }
                }
                break;

            case 15:
                blinkA--;
                blinkB++;
                if (blinkA < 5)
                    blinkA = 10;
                if (blinkB > 123)
                    blinkB = 118;
                scrollY++;
                if (scrollY > 0)
                    scrollY = -20;
                break;

            case 20:
                if (!trackBuilt)
                    buildTrack();
                // Both the track and the race images must be ready; both flags are cleared on
                // leaving so the next race repeats the work.
                if (raceImagesLoaded && trackBuilt)
                {
                    state = 25;
                    raceImagesLoaded = false;
                    trackBuilt = false;
                }
                break;

            case 25:
                // Start countdown
                frameTimer++;
                // countdownStep rises every 6 frames, so it reaches 3 after 18 frames (about 1.8 s)
                // and the race clock starts.
                if (frameTimer > 5)
                {
                    if (countdownStep < 3)
                        countdownStep++;
                    frameTimer = 0;
                }
                if (countdownStep == 3)
                {
                    frameTimer = 0;
                    timeLeft = 30;
                    state = 30;
                    raceStartTime = System.currentTimeMillis();
                    // Allocated at each race start; the race ends when lapsDone passes 2, so
                    // lapTimes[lapsDone] is written only at 0, 1 and 2.
                    lapTimes = new long[3];
                    for (int i = 0; i < 3; i++)
                        lapTimes[i] = 0L;

                }
                // soundPlayer.stop is called on each countdown frame while sound is on, not just
                // once.
                if (soundEnabled && soundPlayer != null)
                    soundPlayer.stop();
                break;

            case 30:
                frameCounter++;
                // Requests a collection every 101 race frames.
                if (frameCounter > 100)
                {
                    frameCounter = 0;
                    collectGarbage();
                }
                secondTimer++;
                // secondTimer must pass 10, so timeLeft drops every 11 frames and never below 0.
                if (secondTimer > 10)
                {
                    secondTimer = 0;
                    timeLeft--;
                    if (timeLeft < 0)
                        timeLeft = 0;
                }
                if (checkpointDistances[checkpointIndex] == distance)
                    checkpointReached = true;
                if (sectionDistances[sectionIndex] == distance)
                    sectionType = sectionTypes[sectionIndex];
                // Advance along the track at a rate that grows with rpm
                tickCounter++;
                // Example: rpm 40 gives a threshold of 200 / 41 = 4 and a step every 4 frames, rpm
                // 0 one step every 200 frames, and rpm 200 a threshold of 0, so a step each frame
                // with nothing taken from tickCounter, which keeps growing until rpm falls and
                // larger thresholds draw it down.
                if (200 / (rpm + 1) < tickCounter && rpm >= 0)
                {
                    tickCounter -= 200 / (rpm + 1);
                    distance++;
                    // Read after the increment, so entries 1 to 2001 are used; the array has 2100.
                    bend -= trackSegments[distance];
                    // For example, heading 0, bend 6 and rpm 100 shift position by 24.
                    position += ((heading + bend) * rpm) / 25;
                    if (distance > 2000)
                    {
                        lapTimes[lapsDone] = System.currentTimeMillis();
                        lapsDone++;
                        distance = 0;
                        checkpointIndex = 0;
                        sectionIndex = 0;
                        markerIndex = 0;
                        checkpointLine = 250;
                    }
                }
                // Tested every frame, so the race ends in the frame of the third wrap.
                if (lapsDone > 2)
                {
                    state = 35;
                    raceEndTime = System.currentTimeMillis();
                }
                // With no side key held, steer moves one step toward 0 each frame; the final
                // branch catches 0 and any value outside -2..2.
                if (steerLeft)
                {
                    if (steer > -2)
                        steer--;
                } else
                if (steerRight)
                {
                    if (steer < 2)
                        steer++;
                } else
                if (steer >= -2 && steer < 0)
                    steer++;
                else
                if (steer <= 2 && steer > 0)
                    steer--;
                else
                    steer = 0;
                // Gains rpm only inside the road band, or at an edge while steering back inward;
                // below 40 it jumps to 40 first. Example: from 0 or 40, 40 + 1 + 300 / 60 = 46;
                // near 190 the gain is 1 + 300 / 210 = 2, and the cap is 200.
                if (accelerating && !crashed)
                    if (position > -240 && position < 260)
                    {
                        if (rpm < 40)
                            rpm = 40;
                        rpm += 1 + 300 / (rpm + 20);
                        if (rpm > 200)
                            rpm = 200;
                    } else
                    if (position == -240 && steerRight)
                    {
                        if (rpm < 40)
                            rpm = 40;
                        rpm += 1 + 300 / (rpm + 20);
                        if (rpm > 200)
                            rpm = 200;
                    } else
                    if (position == 260 && steerLeft)
                    {
                        if (rpm < 40)
                            rpm = 40;
                        rpm += 1 + 300 / (rpm + 20);
                        if (rpm > 200)
                            rpm = 200;
                    }
                // Only a position pushed outside the band this frame is clamped; at that edge,
                // steering outward or hardBrake costs 2 + 1000 / (rpm + 5), 11 at rpm 100. With
                // hardBrake both tests below pass, so the cut is taken twice in one frame.
                if (position < -240 || position > 260)
                {
                    if (position < -240)
                        position = -240;
                    if (position > 260)
                        position = 260;
                    if (position == -240 && steerLeft || hardBrake)
                    {
                        rpm -= 2 + 1000 / (rpm + 5);
                        if (rpm < 0)
                            rpm = 0;
                    }
                    if (position == 260 && steerRight || hardBrake)
                    {
                        rpm -= 2 + 1000 / (rpm + 5);
                        if (rpm < 0)
                            rpm = 0;
                    }
                }
                if (steerLeft && rpm > 0 && position > -240)
                    heading--;
                if (steerRight && rpm > 0 && position < 260)
                    heading++;
                // Braking costs 2 + 800 / (rpm + 5) and coasting 2 + 400 / (rpm + 5) each frame:
                // at rpm 100 that is 9 and 5, and low rpm falls fast, for example 2 + 800 / 15 =
                // 55 at rpm 10.
                if (braking)
                {
                    rpm -= 2 + 800 / (rpm + 5);
                    if (rpm < 0)
                        rpm = 0;
                }
                if (coasting)
                {
                    rpm -= 2 + 400 / (rpm + 5);
                    if (rpm < 0)
                        rpm = 0;
                }
                // crashed acts for one frame: it vibrates if enabled, costs the coasting amount of
                // rpm and is cleared at once.
                if (crashed)
                {
                    if (vibrationEnabled && soundPlayer != null)
                        soundPlayer.vibrate();
                    rpm -= 2 + 400 / (rpm + 5);
                    if (rpm < 0)
                        rpm = 0;
                    crashed = false;
                }
                // Tested after the finish check, so if the third lap and the time-out land in one
                // frame, state 50 wins.
                if (timeLeft == 0)
                    state = 50;
                if (championshipMode == 1)
                {
                    // Spawn an obstacle ahead every 150 units, at most 3 active
                    if ((distance + 15) % 150 == 0 && activeObstacles < 3)
                    {
                        // The obstacle is placed 15 units ahead, at 150 when distance is 135, in
                        // lane 0 to 2. It takes the first slot marked -999, or a new one after the
                        // last, so with at most 3 active obstacleCount stays at most 3.
                        int slot = 0;
                        while (slot < obstacleCount && obstacleDistances[slot] != -999)
                            slot++;
                        obstacleDistances[slot] = distance + 15;
                        obstacleLanes[slot] = randomInt(3);
                        if (slot == obstacleCount)
                            obstacleCount++;
                        // spawnCount counts every spawn of the race. The spawn test runs each
                        // frame, so while distance stays on a spawn value such as 135 for several
                        // frames, further obstacles can be placed at the same spot until three are
                        // active.
                        spawnCount++;
                        activeObstacles++;
                    }
                    if (obstacleCount > 0)
                        updateObstacles();
                }
                break;

            case 35:
                finishTimer++;
                // More than 20 frames, about 2 s, pass before the finish is processed in state 40.
                if (finishTimer > 20)
                {
                    state = 40;
                    finishTimer = 0;
                }
                break;

            case 40:
                // Whole seconds by integer division; 95400 ms gives 95.
                int seconds = (int)((raceEndTime - raceStartTime) / 1000L);
                if (bestTime == 0)
                    bestTime = seconds;
                else
                if (bestTime > seconds)
                    bestTime = seconds;
                // This state repeats every frame until a key leaves it, so the comparison, and in
                // obstacle mode the save, run again each frame with the same result.
                if (championshipMode == 1)
                    saveProgress();
                resetRace();
                break;

            case 50:
                // Reset is repeated each frame until a key moves to state 10.
                resetRace();
                break;
        }
    }

    /**
     * obstacleCount shrinks only at a reset, so entries marked -999 stay in the arrays until a new
     * obstacle takes their slot.
     */
    private void updateObstacles()
    {
        for (int i = 0; i < obstacleCount; i++)
        {
            // obstacleTick is shared by all slots and counts each slot visited, -999 ones
            // included, so more slots make it pass k sooner.
            obstacleTick++;
            // -999 marks an obstacle that has left the view
            if (obstacleDistances[i] == -999)
                continue;
            // j is the obstacle's lead over the car plus one; writing distance + j back moves the
            // obstacle one unit forward each frame, unless the step below takes the one away.
            // Example: an obstacle at 150 with distance 140 gives j 11 and moves to 151.
            int j = (obstacleDistances[i] - distance) + 1;
            int k;
            // k is 25 only when j is exactly 2, otherwise 18.
            if (j > 1 && j < 3)
                k = 25;
            else
                k = 18;
            // Above rpm 120, once the shared tick passes k, this obstacle holds its place for the
            // frame and the tick restarts.
            if (obstacleTick > k && rpm > 120)
            {
                obstacleTick = 0;
                j--;
            }
            obstacleDistances[i] = distance + j;
            // A slot is freed when the obstacle is more than 10 units behind or 30 ahead; after a
            // lap wrap an obstacle near 2000 has a lead near 2000 and is freed at once.
            if (j < -10 || j > 30)
            {
                obstacleDistances[i] = -999;
                activeObstacles--;
            }
            if (distance > 2000 && obstacleDistances[i] != -999)
                obstacleDistances[i] = distance + j;
        }

    }
}
