/*
 * Runs a small MIDP game on one full-screen Canvas as a state machine: the static state field
 * decides what enterState sets up, what each key does and what paint draws. The work runs on
 * threads from startThread. Each thread enters run and branches on state, mode and phase. The
 * splash thread moves on to the logo screen and starts a loader thread, and during play one thread
 * renders while another runs the game ticks. Threads sync with painting through frameReady. Keys
 * reach the tick loop through pendingKey and the five slotFlags entries. Progress is kept in a
 * single record-store record, written after a cleared level and read when play is continued from
 * the menu.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Implements Runnable so that each startThread call runs run() on a new thread. The branch it
 * takes depends on the static state, mode and phase at the moment the thread starts.
 */
public class GameCanvas extends Canvas implements Runnable {
    private DHero hero;
    private Image image;
    /**
     * The current screen, one of the state constants below. It is read by paint, by the key
     * handlers and by every thread started through run.
     */
    private static short state;
    private static boolean exiting, paused;
    /**
     * Has a different meaning on each screen. On the splash it counts up from -2 to 0. On the logo
     * screen, 0 means waiting for a key, 1 means loading and 10 means the level has been built. In
     * the main menu it is the highlighted entry, 0 to 5. During play, 10 tells the render thread
     * that the level has loaded.
     */
    private static int mode;
    /**
     * Values used by state. The value 0 is stateAbout, declared further down. The value 5 appears
     * only in switch labels.
     */
    private static final short stateSplash = 1, stateMenu = 2, statePlaying = 3, stateHelp = 4, stateSoundPrompt = 6,
                    stateFailed = 7, stateCleared = 8, stateLogo = 9;
    /**
     * Chooses the statePlaying branch of run. It is 1 for the render thread, which sets it to 2
     * before starting the logic thread, so the second thread takes the tick loop.
     */
    private static int phase;
    /**
     * paint sets frameReady true after drawing a frame. Threads clear it, call repaint and poll
     * until it is set again, so they never run ahead of the display.
     */
    private boolean frameReady, pauseMenuOpen;
    /**
     * The pause-menu row, 0 to 2. It wraps in moveUp and moveDown and is reset by setPauseMenu.
     */
    private int pauseMenuIndex;
    /**
     * Fixed at 176 by 204 in the constructor, not taken from the canvas size. All layout below is
     * computed from these two values.
     */
    public static int screenWidth, screenHeight;
    private Font font;
    private int selectedSlot;
    /**
     * The height of each of the 11 black strips drawn over the play field. The strips start every
     * 18 pixels. At its top value of 18, the strips cover from y 0 to y 198 of the 204-pixel
     * screen.
     */
    private int fadeStep;
    /**
     * Starts at 1 on a new game and may be overwritten by loadRecord. Each clear raises it by one
     * up to 3. It is passed to loadLevel and stored in byte 1 of the record.
     */
    private int levelNumber = 0;
    /**
     * While true, keyPressed drops every key except the first key on the logo screen.
     */
    private boolean busy;
    private static int counter;
    /**
     * The render thread draws play frames only while this is true. The logic thread clears it
     * around level changes and image swaps, so nothing is drawn halfway through a change.
     */
    private static boolean animating;
    /**
     * Raw key codes, set in the constructor, that keyPressed checks before any other key. The left
     * code acts as confirm and the right code as back.
     */
    private int softLeftKey, softRightKey;
    private int moveSpeed;
    private int loadMode;
    /**
     * Held-key flags, where 1 means held. Index 0 is right, 1 is up, 2 is left, 3 is down and 4 is
     * the middle key. No press sets index 4 to 1; only a release writes it, back to 0. The array
     * is static, so every thread sees the same flags.
     */
    private static int[] slotFlags = new int[5];
    private OptionMenu optionMenu;
    private Player player;
    private GameLevel level;
    String text;
    /**
     * Picks the pause-menu layout in paint. Case 0 draws the three rows, and case 2 only blanks
     * the screen.
     */
    private static int menuMode;
    private String message;
    /**
     * Reused for three things: the six main-menu labels, the about-screen lines and the four
     * pause-menu labels. enterState and setPauseMenu replace it whenever the screen changes.
     */
    private String[] menuItems;
    /**
     * On the logo screen it cycles from 0 to 5 to blink the prompt. During loading it is the width
     * in pixels of the filled bar, up to 80 on the logo screen and up to 100 in play.
     */
    private int progress;
    /**
     * Set by the logic thread only while it reads slotFlags and pendingKey, so setSlot cannot
     * record a new press during that window.
     */
    private boolean locked;
    /**
     * A one-shot action code, or -1 when there is none. Codes 0 to 3 match the slot indices, 4
     * comes from confirm, 5 from useItem and 6 from useSpecial. The logic thread consumes at most
     * one code per tick.
     */
    private int pendingKey;
    /**
     * Set by the first key press on the logo screen. It ends the logo wait loop in run.
     */
    private static boolean skipRequested;
    /**
     * While true, play shows the loading bar instead of the level. The render thread clears it
     * once progress reaches 100 and mode is 10.
     */
    private static boolean showingLoading = false;
    private MenuPanel panel;
    private static final short stateAbout = 0;
    private boolean continueChosen;

    /**
     * Fixes the screen size and the soft-key codes, and starts on the splash screen with mode -2.
     * That makes the splash loop in run last two rounds of 15 frames. No thread starts here;
     * pauseGame starts the splash thread while state is stateSplash.
     */
    public GameCanvas(DHero myhero)
    {
        hero = myhero;
        setFullScreenMode(true);
        pendingKey = -1;
        softLeftKey = -22;
        softRightKey = -21;
        screenWidth = 176;
        screenHeight = 204;
        moveSpeed = 10;
        exiting = false;
        mode = -2;
        state = stateSplash;
        try
        {
            // The image and optionMenu are created in the same try block. If the image fails to
            // load, optionMenu is never constructed.
            image = Image.createImage("/m.png");
            optionMenu = new OptionMenu();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        System.gc();
    }

    /**
     * Scans from index 0 upward, so when right (0) and up (1) are both held, right wins. Returns
     * -1 when no slot is held.
     */
    int findSelectedSlot()
    {
        for(int i = 0; i <= 4; i++)
            if(slotFlags[i] == 1)
                return i;

        return -1;
    }

    /**
     * Sets up the fields a screen needs. Callers assign state first and usually repaint
     * afterwards. It starts no thread. For statePlaying it is called from the render thread in
     * run, not from a key handler.
     */
    void enterState()
    {
        switch(state)
        {
        case stateAbout:
            message = null;
            message = "\u5173\u4E8E\u4FE1\u606F";
            menuItems = null;
            menuItems = new String[] {
                "\u793A\u4F8B\u5DE5\u4F5C\u5BA4\u8363\u8A89\u51FA\u54C1", "\u5BA2\u670D\u7535\u8BDD", "000-00000000", "\u5BA2\u670D\u90AE\u7BB1", "service@studio.example"
            };
            break;

        case stateSplash:
        default:
            break;

        case stateLogo:
            // Mode 0 makes the logo branch of run wait for a key before loading. Clearing the
            // slots drops any key still marked as held.
            mode = 0;
            message = null;
            message = "\u6309\u4EFB\u610F\u952E\u7EE7\u7EED....";
            progress = 0;
            skipRequested = false;
            exiting = false;
            clearSlots();
            mode = 0;
            // The old image reference is released before the logo image loads, so both images are
            // never held at once.
            image = null;
            try
            {
                image = Image.createImage("/logo.png");
            }
            catch(Exception exception1)
            {
                exception1.printStackTrace();
            }
            break;

        // Releases the image and old labels, then calls gc before building the six labels. The
        // entries map in order to confirm's mode cases 0 to 5, and mode 0 highlights the first
        // one.
        case stateMenu:
            skipRequested = false;
            image = null;
            message = null;
            menuItems = null;
            System.gc();
            menuItems = new String[] {
                "\u5F00 \u59CB \u6E38 \u620F", "\u7EE7 \u7EED \u6E38 \u620F", "\u6E38 \u620F \u5E2E \u52A9", "\u58F0 \u97F3 \u8BBE \u7F6E", "\u5173 \u4E8E \u4FE1 \u606F", "\u9000 \u51FA \u6E38 \u620F"
            };
            mode = 0;
            break;

        case statePlaying:
            panel = null;
            showingLoading = true;
            // levelNumber is set to 1 here, before loadRecord can overwrite it. loadMode 0 marks a
            // fresh start for the first status-8 load.
            levelNumber = 1;
            mode = 0;
            loadMode = 0;
            exiting = false;
            paused = false;
            animating = true;
            message = null;
            message = "\u5730\u56fe\u8f7D\u5165\u4E2D....";
            image = null;
            fadeStep = 0;
            mode = 0;
            // continueChosen is true only when menu entry 1 was chosen. Entry 0 never reads the store
            // and keeps levelNumber at 1.
            if(continueChosen)
                loadRecord();
            break;

        case stateHelp:
            message = null;
            panel = null;
            // From the menu, help is entered with mode 2, which takes the else branch. The two
            // branches differ in the first init argument and the title.
            if(mode == 3)
            {
                panel = new MenuPanel();
                panel.init(0, 0, 30, 176, 170, 20, 0, true, 1);
                message = "\u5173\u4E8E\u4FE1\u606F";
            } else
            {
                panel = new MenuPanel();
                panel.init(1, 0, 30, 176, 170, 20, 0, true, 1);
                message = "\u6E38\u620F\u5E2E\u52A9";
            }
            // Unblocks keys so the help panel can scroll.
            busy = false;
            break;

        case stateSoundPrompt:
            message = null;
            message = "\u662F\u5426\u5F00\u542F\u58F0\u97F3\uFF1F";
            break;
        }
    }

    /**
     * During play this only clears paused. In stateSplash it starts the splash thread.
     */
    void pauseGame()
    {
        if(state == statePlaying)
        {
            paused = false;
            return;
        }
        // The splash thread is started here; the constructor does not start it.
        if(state == stateSplash)
            startThread();
    }

    /**
     * During play this sets paused, which idles the logic thread, and clears the slots.
     */
    void resumeGame()
    {
        if(state == statePlaying)
        {
            paused = true;
            clearSlots();
        }
    }

    void startThread()
    {
        (new Thread(this)).start();
    }

    /**
     * Synchronized with keyReleased and setSlot, so press and release handling never overlap.
     * Soft-key codes are checked first, then number keys. Any other key falls back to its game
     * action, so the arrow keys act like 2, 4, 6 and 8 and fire acts like 5.
     */
    protected synchronized void keyPressed(int i)
    {
        // Only the first key on the logo screen is consumed this way. Later keys there go through
        // the normal handling below.
        if(state == stateLogo && !skipRequested)
        {
            skipRequested = true;
            return;
        }
        if(!busy)
            if(i == softLeftKey)
                confirm();
            else
            if(i == softRightKey)
                goBack();
            else
            switch(i)
            {
            case KEY_NUM2:
                moveUp();
                break;

            case KEY_NUM4:
                moveLeft();
                break;

            case KEY_NUM6:
                moveRight();
                break;

            case KEY_NUM8:
                moveDown();
                break;

            // Key 0 and key 1 queue a one-shot code only; they set no held slot.
            case KEY_NUM0:
                useItem();
                break;

            case KEY_NUM1:
                useSpecial();
                break;

            case KEY_NUM5:
                confirm();
                break;

            default:
                switch(getGameAction(i))
                {
                case UP:
                    moveUp();
                    break;

                case DOWN:
                    moveDown();
                    break;

                case LEFT:
                    moveLeft();
                    break;

                case RIGHT:
                    moveRight();
                    break;

                case FIRE:
                    confirm();
                    break;
                }
                break;
            }
    }

    /**
     * Active only during play. Each release clears the slot its press set: key 4 clears slot 2,
     * key 6 clears 0, key 2 clears 1 and key 8 clears 3. Key 5 clears slot 4. Releases call
     * setSlot with 0, which locked never blocks.
     */
    protected synchronized void keyReleased(int i)
    {
        if(state == statePlaying)
            switch(i)
            {
            case KEY_NUM4:
                setSlot(2, 0);
                break;

            case KEY_NUM6:
                setSlot(0, 0);
                break;

            case KEY_NUM2:
                setSlot(1, 0);
                break;

            case KEY_NUM8:
                setSlot(3, 0);
                break;

            case KEY_NUM5:
                setSlot(4, 0);
                break;

            default:
                switch(getGameAction(i))
                {
                case LEFT:
                    setSlot(2, 0);
                    break;

                case RIGHT:
                    setSlot(0, 0);
                    break;

                case UP:
                    setSlot(1, 0);
                    break;

                case DOWN:
                    setSlot(3, 0);
                    break;

                case FIRE:
                    setSlot(4, 0);
                    break;
                }
                break;
            }
    }

    /**
     * Stores the same code 2 both as a one-shot pendingKey and as a held slot. The logic thread
     * prefers the held slot, so while key 4 stays down, each tick calls setEvent(2) until the
     * release clears slot 2.
     */
    private void moveLeft()
    {
        if(state == statePlaying && !exiting && !paused)
        {
            pendingKey = 2;
            setSlot(2, 1);
        }
    }

    private void moveRight()
    {
        if(state == statePlaying && !exiting && !paused)
        {
            pendingKey = 0;
            setSlot(0, 1);
        }
    }

    /**
     * Handles the right soft key for the current state.
     */
    private void goBack()
    {
        switch(state)
        {
        case stateAbout:
        case stateHelp:
            state = stateMenu;
            enterState();
            repaint();
            break;

        case stateSoundPrompt:
            // The right soft key passes false to optionMenu.setMuted, while confirm passes true.
            // busy keeps other keys out during the switch.
            busy = true;
            optionMenu.setMuted(false);
            state = stateMenu;
            enterState();
            repaint();
            busy = false;
            break;

        case statePlaying:
            // Opening the pause menu does not set paused. The logic thread stops ticking because
            // it checks pauseMenuOpen. Closing the menu clears the slots, so keys held before
            // opening do not keep acting.
            if(pauseMenuOpen)
            {
                clearSlots();
                pauseMenuOpen = false;
                menuMode = 0;
            } else
            {
                setPauseMenu();
                pauseMenuOpen = true;
            }
            break;

        case stateSplash:
        case stateMenu:
        case 5:
        default:
            break;
        }
    }

    /**
     * Keeps a single 14-byte record. Byte 0 is the marker 1, byte 1 is levelNumber and byte 2 is
     * the score. Bytes 3 to 12 hold ammo[k][0] and ammo[k][5] for k = 0 to 4, and byte 13 is not
     * written. Each value keeps only its low 8 bits, so a score of 300 is stored as 44.
     */
    private void saveRecord()
    {
        try
        {
            RecordStore recordstore = RecordStore.openRecordStore("SoilderRush", true);
            RecordEnumeration recordenumeration = recordstore.enumerateRecords(null, null, true);
            byte abyte0[] = new byte[14];
            // The existing record's bytes replace the new array, so any byte not written below
            // keeps its old value. With no record, the array starts as 14 zero bytes.
            if(recordenumeration.hasNextElement())
            {
                int i = recordenumeration.nextRecordId();
                abyte0 = recordstore.getRecord(i);
                recordstore.deleteRecord(i);
            }
            abyte0[0] = 1;
            abyte0[1] = (byte)(levelNumber & 0xff);
            abyte0[2] = (byte)(GameData.score & 0xff);
            int j = 3;
            for(int k = 0; k < 5; k++)
            {
                abyte0[j] = (byte)(GameData.ammo[k][0] & 0xff);
                abyte0[j + 1] = (byte)(GameData.ammo[k][5] & 0xff);
                j += 2;
            }

            // addRecord already stores the bytes. setRecord then writes the same bytes again under
            // the returned id.
            int l = recordstore.addRecord(abyte0, 0, abyte0.length);
            recordstore.setRecord(l, abyte0, 0, abyte0.length);
            if(recordstore != null)
            {
                recordstore.closeRecordStore();
                recordstore = null;
            }
        }
        catch(RecordStoreException recordstoreexception)
        {
            recordstoreexception.printStackTrace();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Restores values only when the first record starts with the marker 1. Otherwise levelNumber,
     * score and the weapon table stay as they are. A missing store is created empty.
     */
    private void loadRecord()
    {
        try
        {
            RecordStore recordstore = RecordStore.openRecordStore("SoilderRush", true);
            RecordEnumeration recordenumeration = recordstore.enumerateRecords(null, null, true);
            if(recordenumeration.hasNextElement())
            {
                byte abyte0[] = recordstore.getRecord(recordenumeration.nextRecordId());
                // Bytes are read back as unsigned values from 0 to 255, so a stored level 3 reads
                // as 3. A score saved as its low 8 bits comes back as that reduced value.
                if((abyte0[0] & 0xff) == 1)
                {
                    levelNumber = abyte0[1] & 0xff;
                    GameData.score = abyte0[2] & 0xff;
                    int i = 3;
                    for(int j = 0; j < 5; j++)
                    {
                        GameData.ammo[j][0] = (byte)(abyte0[i] & 0xff);
                        GameData.ammo[j][5] = (byte)(abyte0[i + 1] & 0xff);
                        i += 2;
                    }

                }
            }
            if(recordstore != null)
            {
                recordstore.closeRecordStore();
                recordstore = null;
            }
        }
        catch(RecordStoreException recordstoreexception)
        {
            recordstoreexception.printStackTrace();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Handles the left soft key, key 5 and fire.
     */
    private void confirm()
    {
        switch(state)
        {
        case stateAbout:
        case stateHelp:
            state = stateMenu;
            enterState();
            repaint();
            break;

        case stateMenu:
            switch(mode)
            {
            // Mode is the highlighted main-menu entry. Entries 2, 3 and 4 open the help, sound and
            // about screens, and entry 5 exits.
            case 2:
                state = stateHelp;
                enterState();
                repaint();
                break;

            case 3:
                state = stateSoundPrompt;
                enterState();
                repaint();
                break;

            case 4:
                state = stateAbout;
                enterState();
                repaint();
                break;

            case 5:
                exiting = true;
                hero.notifyDestroyed();
                break;

            case 0:
            case 1:
                // Entries 0 and 1 both start play, and which one was chosen is kept in
                // continueChosen. busy blocks keys until the render thread clears it.
                continueChosen = mode != 0;
                busy = true;
                mode = 0;
                exiting = false;
                paused = false;
                // state becomes statePlaying before the thread starts, and phase 1 makes that
                // thread the render thread. The thread, not this handler, calls enterState.
                state = statePlaying;
                phase = 1;
                startThread();
                break;
            }
            break;

        case stateSoundPrompt:
            // Confirm passes true to setMuted, and the right soft key passes false, as noted in
            // goBack.
            optionMenu.setMuted(true);
            state = stateMenu;
            enterState();
            repaint();
            break;

        case 5:
        case stateFailed:
        case stateCleared:
        default:
            break;

        case statePlaying:
        case stateLogo:
            if(pauseMenuOpen)
            {
                switch(pauseMenuIndex)
                {
                case 0:
                    clearSlots();
                    pauseMenuOpen = false;
                    paused = false;
                    break;

                case 1:
                    // Flips the setting. The label on row 1 follows OptionMenu.muted.
                    optionMenu.setMuted(!OptionMenu.muted);
                    break;

                case 2:
                    // Stops play drawing and closes the menu, so the logic thread resumes its
                    // ticks.
                    animating = false;
                    player.setStage(6);
                    pauseMenuOpen = false;
                    break;
                }
                break;
            }
            // With the pause menu closed, confirm during play queues code 4 as a one-shot event.
            if(state == statePlaying)
                pendingKey = 4;
            break;
        }
    }

    private void useItem()
    {
        // Ignored while the pause menu is open, while exiting or while paused. Code 5 has no slot,
        // so each press gives at most one event.
        if(state == statePlaying && !pauseMenuOpen && !exiting && !paused)
            pendingKey = 5;
    }

    private void useSpecial()
    {
        if(state == statePlaying && !pauseMenuOpen && !exiting && !paused)
            pendingKey = 6;
    }

    private void moveUp()
    {
        switch(state)
        {
        case stateMenu:
            // The main menu wraps: moving up from entry 0 goes to entry 5.
            if(mode > 0 && mode <= 5)
                mode--;
            else
            if(mode == 0)
                mode = 5;
            repaint();
            break;

        case statePlaying:
            if(pauseMenuOpen)
            {
                // The pause menu wraps over its three rows, 0 to 2.
                if(pauseMenuIndex > 0)
                    pauseMenuIndex--;
                else
                    pauseMenuIndex = 2;
            } else
            if(!exiting && !paused && player != null)
            {
                pendingKey = 1;
                setSlot(1, 1);
            }
            break;

        case stateHelp:
            // busy keeps other keys out while the panel scrolls and redraws.
            busy = true;
            panel.scrollUp();
            repaint();
            busy = false;
            break;

        case 5:
        case stateSoundPrompt:
        case stateFailed:
        case stateCleared:
        default:
            break;
        }
    }

    private void moveDown()
    {
        switch(state)
        {
        case stateMenu:
            // Moving down from entry 5 goes back to entry 0.
            if(mode >= 0 && mode < 5)
                mode++;
            else
            if(mode == 5)
                mode = 0;
            repaint();
            break;

        case statePlaying:
            if(pauseMenuOpen)
            {
                if(pauseMenuIndex < 2)
                    pauseMenuIndex++;
                else
                    pauseMenuIndex = 0;
            } else
            if(!exiting && !paused && player != null)
            {
                pendingKey = 3;
                setSlot(3, 1);
            }
            break;

        case stateHelp:
            busy = true;
            panel.scrollDown();
            repaint();
            busy = false;
            break;

        case 5:
        case stateSoundPrompt:
        case stateFailed:
        case stateCleared:
        default:
            break;
        }
    }

    void exitGame()
    {
        // exiting is set first so that running thread loops stop before the MIDlet is destroyed.
        exiting = true;
        hero.notifyDestroyed();
    }

    /**
     * A press is ignored while the logic thread holds locked; a release always clears the slot.
     */
    synchronized void setSlot(int i, int j)
    {
        if(locked && j == 1)
            return;
        else
        {
            slotFlags[i] = j;
            return;
        }
    }

    /**
     * Resets slots 0 to 4.
     */
    void clearSlots()
    {
        for(int i = 0; i <= 4; i++)
            slotFlags[i] = 0;

    }

    /**
     * Four labels for three rows: row 1 shows entry 1 or entry 3 depending on
     * OptionMenu.muted.
     */
    void setPauseMenu()
    {
        pauseMenuIndex = 0;
        menuMode = 0;
        menuItems = null;
        menuItems = (new String[] {
            "\u8FD4 \u56DE \u6E38 \u620F", "\u5F00 \u542F \u58F0 \u97F3 ", "\u56DE \u4E3B \u83DC \u5355", "\u5173 \u95ED \u58F0 \u97F3 "
        });
    }

    /**
     * Every thread enters here and picks its work from state at the moment it starts. Several
     * branches start another thread before going on. Any exception ends the calling thread after
     * it is printed.
     */
    public void run()
    {
        try
        {
            switch(state)
            {
            default:
                break;

            // Each pass draws a frame, waits for paint, then sleeps 20 ms. Every 15 passes mode
            // goes up by one, so starting from -2 the loop ends after 30 passes. The second image
            // is loaded at pass 8 of each round.
            case stateSplash:
                Thread.sleep(10L);
                int j = 0;
                while(!exiting)
                {
                    frameReady = false;
                    repaint();
                    for(; !frameReady; Thread.sleep(30L));
                    Thread.sleep(20L);
                    if(++j >= 15)
                    {
                        mode++;
                        if(mode == 0)
                            exiting = true;
                        j = 0;
                    } else
                    if(j == 8)
                        try
                        {
                            image = Image.createImage("/sp.png");
                        }
                        catch(Exception _ex) { }
                }
                // No break follows, so the splash thread continues straight into the logo branch.
                state = stateLogo;
                enterState();
                // the splash thread goes on with the logo screen

            case stateLogo:
                if(mode == 0)
                {
                    do
                    {
                        if(skipRequested || exiting)
                            break;
                        // progress cycles 0, 1, 2, 3, 4, 5, 0. paint shows the prompt only when
                        // progress is 2 or more, so it is visible on 4 of every 6 frames and
                        // appears to blink.
                        if(progress < 5)
                            progress++;
                        else
                            progress = 0;
                        frameReady = false;
                        repaint();
                        for(; !frameReady; Thread.sleep(20L));
                        Thread.sleep(25L);
                    } while(true);
                    if(exiting)
                        return;
                    mode = 1;
                    progress = 0;
                    System.gc();
                    message = null;
                    message = "\u6570\u636E\u8F7D\u5165\u4E2D...";
                    progress = 0;
                    repaint();
                    Thread.sleep(5L);
                    // The thread started here also sees stateLogo, but mode is now 1, so it skips
                    // the block above, builds the level and player below, and then sets mode to
                    // 10.
                    startThread();
                    // The bar grows by 2 each frame up to 80, its full width in paint. The loop
                    // then waits for the loader thread to set mode to 10 before leaving.
                    do
                    {
                        if(exiting)
                            break;
                        if(progress < 80)
                        {
                            progress += 2;
                            frameReady = false;
                            repaint();
                            for(; !frameReady; Thread.sleep(50L));
                            Thread.sleep(50L);
                        } else if(mode == 10)
                        {
                            repaint();
                            Thread.sleep(50L);
                            break;
                        }
                    } while(true);
                    repaint();
                    Thread.sleep(50L);
                    if(exiting)
                        return;
                    // Mode 0 highlights the first menu entry before the menu screen is entered.
                    mode = 0;
                    state = stateMenu;
                    enterState();
                    frameReady = false;
                    repaint();
                    while(!frameReady) 
                        Thread.sleep(50L);
                    busy = false;
                    break;
                }
                // A thread that reaches this point with mode other than 0 or 1 does nothing.
                if(mode != 1)
                    break;
                // second thread: builds the level and the player while the progress bar runs
                level = new GameLevel();
                level.init(screenWidth, screenHeight, 1280);
                player = new Player();
                level.loadSprites();
                level.loadImages();
                player.setLevel(0);
                Thread.sleep(30L);
                // Tells the logo thread's bar loop that the level and player are ready.
                mode = 10;
                break;

            // Started by the logic thread after it set stateFailed or stateCleared. It shows the
            // message band for 1.5 s, then goes back to the main menu.
            case stateFailed:
            case stateCleared:
            {
                repaint();
                Thread.sleep(1500L);
                state = stateMenu;
                enterState();
                repaint();
                busy = false;
                break;
            }

            case statePlaying:
                switch(phase)
                {
                case 1:
                    // enterState sets up the loading screen and, for a continued game, reads the
                    // saved record. setStage(8) makes the logic thread's first status 8, which
                    // loads levelNumber.
                    enterState();
                    level.setStage(8);
                    phase = 2;
                    mode = 1;
                    progress = 0;
                    startThread();
                    animating = true;
                    busy = false;
                    // While loading, the bar grows by 2 each frame up to 100, then waits for mode
                    // 10 before showing the level. In play it draws one frame whenever animating
                    // is set and play is not paused. Either way it sleeps 23 ms between passes.
                    while(!exiting) 
                    {
                        if(showingLoading)
                        {
                            if(progress < 100)
                            {
                                progress += 2;
                                frameReady = false;
                                repaint();
                                for(; !frameReady; Thread.sleep(50L));
                            } else
                            if(mode == 10)
                                showingLoading = false;
                        } else
                        if(!paused && animating)
                        {
                            frameReady = false;
                            repaint();
                            for(; !frameReady; Thread.sleep(3L));
                        }
                        Thread.sleep(23L);
                    }
                    break;

                // Logic thread. While not paused it runs one tick about every 18 ms, driven by
                // level.getStatus(). While paused it only checks every 80 ms.
                case 2:
                    // This loop runs until exiting is set. The failure path and the final clear
                    // leave through break label1, and status 6 leaves by setting exiting.
                    selectedSlot = 0;
                    label1:
                    while(!exiting) 
                        if(paused)
                        {
                            Thread.sleep(80L);
                        } else
                        {
                            Thread.sleep(18L);
                            if(!pauseMenuOpen)
                            {
                                switch(level.getStatus())
                                {
                                default:
                                    break;

                                case 0:
                                    if(level.getEnergy() > 0)
                                    {
                                        // Order within one tick: bullets, enemies and the rest of
                                        // the level update first, then input is polled and one
                                        // event is chosen, then the player updates.
                                        level.updateBullets(player);
                                        level.updateEnemies();
                                        level.updateAll();
                                        player.pollInput(level);
                                        // While locked is set, setSlot ignores presses, so no slot
                                        // becomes held between choosing the event and clearing
                                        // pendingKey. A held slot takes precedence over a
                                        // pending press, and pendingKey is cleared either way.
                                        locked = true;
                                        selectedSlot = findSelectedSlot();
                                        if(selectedSlot >= 0)
                                        {
                                            player.setEvent(selectedSlot);
                                            pendingKey = -1;
                                        } else
                                        if(pendingKey >= 0)
                                        {
                                            player.setEvent(pendingKey);
                                            pendingKey = -1;
                                        }
                                        locked = false;
                                        player.update(level);
                                        // consumeShot is called on every tick that gets this far,
                                        // because it comes first in the test. The sound plays only
                                        // when the loading screen is not showing.
                                        if(player.consumeShot() && !showingLoading)
                                            optionMenu.play(1, false);
                                        break;
                                    }
                                    // With one life or fewer left, play ends. A new thread takes
                                    // the stateFailed branch and returns to the menu after 1.5 s.
                                    if(level.getLives() <= 1)
                                    {
                                        message = null;
                                        message = "\u4EFB\u52A1\u5931\u8D25";
                                        exiting = true;
                                        // Waits for any frame in progress to finish before the
                                        // level is unloaded.
                                        for(; !frameReady; Thread.sleep(3L));
                                        repaint();
                                        Thread.sleep(300L);
                                        level.unloadLevel();
                                        state = stateFailed;
                                        startThread();
                                        break label1;
                                    }
                                    busy = true;
                                    // With no energy and more than one life left, each tick grows
                                    // the black strips by one pixel for 18 ticks before the level
                                    // restarts. At least 18 sleeps of 18 ms pass first.
                                    if(fadeStep < 18)
                                    {
                                        fadeStep++;
                                        break;
                                    }
                                    animating = false;
                                    for(; !frameReady; Thread.sleep(3L));
                                    level.resetLevelState();
                                    loadMode = 1;
                                    pendingKey = -1;
                                    fadeStep = 0;
                                    clearSlots();
                                    // Each restart costs a life. With 2 lives left, the next loss
                                    // restarts the level and leaves 1, and the loss after that
                                    // ends play.
                                    level.setLives(level.getLives() - 1);
                                    player.setLevel(1);
                                    level.allocateArrays();
                                    level.startLevel();
                                    level.stayOnSurface(player);
                                    animating = true;
                                    busy = false;
                                    break;

                                case 1:
                                    message = null;
                                    message = "\u606D\u559C\u8FC7\u5173";
                                    animating = false;
                                    for(; !frameReady; Thread.sleep(3L));
                                    busy = true;
                                    state = stateCleared;
                                    // Waits until paint has drawn the stateCleared band before the
                                    // level is unloaded.
                                    frameReady = false;
                                    repaint();
                                    for(; !frameReady; Thread.sleep(10L));
                                    Thread.sleep(30L);
                                    level.unloadLevel();
                                    Thread.sleep(1000L);
                                    // levelNumber is passed to loadLevel in status 8. Each clear
                                    // below 3 raises it, saves, and reloads through status 8. A
                                    // clear with levelNumber at 3 ends play through stateCleared
                                    // instead.
                                    if(levelNumber < 3)
                                    {
                                        // state returns to statePlaying, so the render thread,
                                        // still looping, shows the loading bar again.
                                        state = statePlaying;
                                        levelNumber++;
                                        saveRecord();
                                        message = null;
                                        message = "\u5730\u56FE\u8F7D\u5165\u4E2D";
                                        mode = 0;
                                        progress = 0;
                                        loadMode = 2;
                                        showingLoading = true;
                                        level.setStage(8);
                                        animating = true;
                                        if(exiting)
                                            return;
                                        break;
                                    }
                                    exiting = true;
                                    Thread.sleep(150L);
                                    level.unloadLevel();
                                    Thread.sleep(50L);
                                    message = null;
                                    message = "\u606D\u559C\u901A\u5173";
                                    state = stateCleared;
                                    startThread();
                                    break label1;

                                case 5:
                                    // Drawing stops while the level scrolls the player.
                                    // setStage(0) then returns to normal ticks.
                                    animating = false;
                                    for(; !frameReady; Thread.sleep(3L));
                                    level.scrollStep(player);
                                    level.setStage(0);
                                    animating = true;
                                    break;

                                case 6:
                                    // exiting ends both the render loop and this loop before the
                                    // menu is shown again.
                                    exiting = true;
                                    Thread.sleep(20L);
                                    clearSlots();
                                    level.unloadLevel();
                                    state = stateMenu;
                                    enterState();
                                    repaint();
                                    System.gc();
                                    break;

                                // player.setLevel gets loadMode: 0 on a fresh start, 1 after a lost
                                // life, 2 after a cleared level. mode 10 then lets the render
                                // thread leave the loading screen.
                                case 8:
                                    clearSlots();
                                    // The old level is unloaded before the next one is loaded into
                                    // the same GameLevel object.
                                    level.unloadLevel();
                                    Thread.sleep(50L);
                                    level.loadLevel(levelNumber);
                                    player.setLevel(loadMode);
                                    level.stayOnSurface(player);
                                    level.setStage(0);
                                    mode = 10;
                                    busy = false;
                                    break;

                                case 7:
                                    // Drawing stops so the player image is never painted while it
                                    // is being reloaded.
                                    animating = false;
                                    for(; !frameReady; Thread.sleep(3L));
                                    player.reloadImage();
                                    animating = true;
                                    break;
                                }
                            }
                        }
                    break;
                }
                break;
            }
        }
        catch(Exception exception)
        {
            System.out.println("runerror: " + exception.toString());
            exception.printStackTrace();
        }
    }

    /**
     * Draws the pause menu over everything while pauseMenuOpen; otherwise it draws the screen for
     * state. frameReady is set only after drawing finishes. If drawing throws, frameReady stays
     * unchanged and a waiting thread keeps polling.
     */
    protected void paint(Graphics g)
    {
        // Runs a collection when free heap is under 250000 bytes, before the font and images are
        // used.
        if(Runtime.getRuntime().freeMemory() < 250000L)
            System.gc();
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        g.setFont(font);
        try
        {
            if(pauseMenuOpen)
            {
                switch(menuMode)
                {
                default:
                    break;

                case 0:
                    g.setColor(0, 0, 0);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    g.setColor(255, 255, 255);
                    // Shift binds looser than minus, so x is (screenWidth minus the width of the
                    // first label) >>> 1, and every row starts at that x. The three rows of height
                    // + 5 are centered as a block. With a font height of 15, the block is 60
                    // pixels tall, its top is (204 - 60) >> 1 = 72, and the rows sit at 72, 92 and
                    // 112.
                    for(int i = 0; i < 3; i++)
                    {
                        if(i == 1)
                        {
                            if(!OptionMenu.muted)
                                g.drawString(menuItems[i], screenWidth - font.stringWidth(menuItems[0]) >>> 1, (screenHeight - 3 * (font.getHeight() + 5) >> 1) + i * (font.getHeight() + 5), Graphics.TOP | Graphics.LEFT);
                            else
                                g.drawString(menuItems[3], screenWidth - font.stringWidth(menuItems[0]) >>> 1, (screenHeight - 3 * (font.getHeight() + 5) >> 1) + i * (font.getHeight() + 5), Graphics.TOP | Graphics.LEFT);
                        } else
                            g.drawString(menuItems[i], screenWidth - font.stringWidth(menuItems[0]) >>> 1, (screenHeight - 3 * (font.getHeight() + 5) >> 1) + i * (font.getHeight() + 5), Graphics.TOP | Graphics.LEFT);
                        if(i == pauseMenuIndex)
                            level.drawCursor(g, (screenWidth - font.stringWidth(menuItems[0]) >>> 1) - 32, screenWidth - (screenWidth - font.stringWidth(menuItems[0]) >>> 1), (screenHeight - 3 * (font.getHeight() + 5) >> 1) + i * (font.getHeight() + 5) + (font.getHeight() - 12) / 2, 0);
                        }
                    break;

                // This layout only clears the screen to black, in the small font.
                case 2:
                {
                    font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                    g.setFont(font);
                    g.setColor(0, 0, 0);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    break;
                }
                }
            } else
            {
                switch(state)
                {
                default:
                    break;

                case stateLogo:
                    font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
                    g.setFont(font);
                    // Mode 0 shows the logo image and the blinking prompt near the bottom. Any
                    // other mode shows the loading text and bar.
                    if(mode == 0)
                    {
                        g.setColor(0, 0, 0);
                        g.fillRect(0, 0, screenWidth, screenHeight);
                        g.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
                        if(progress >= 2)
                        {
                            g.setColor(255, 255, 255);
                            g.drawString(message, screenWidth - font.stringWidth(message) >> 1, screenHeight - font.getHeight() - 6, Graphics.TOP | Graphics.LEFT);
                        }
                    } else
                    {
                        g.setColor(0, 0, 0);
                        g.fillRect(0, 0, screenWidth, screenHeight);
                        g.setColor(255, 255, 255);
                        g.drawString(message, 48, 160, Graphics.TOP | Graphics.LEFT);
                        // The bar outline is 80 wide starting at x 48, so it spans 48 to 128 and
                        // is centered on the 176-pixel screen. The fill width is progress, which
                        // stops at 80.
                        g.drawRect(48, 165 + font.getHeight(), 80, 6);
                        g.fillRect(48, 165 + font.getHeight(), progress, 6);
                    }
                    break;

                case stateSplash:
                    g.setColor(255, 255, 255);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    // Centers the image on a white background. The vertical offset relies on shift
                    // binding looser than minus, giving (screenHeight - height) >> 1.
                    g.drawImage(image, (screenWidth - image.getWidth()) / 2, screenHeight - image.getHeight() >> 1, Graphics.TOP | Graphics.LEFT);
                    break;

                case stateAbout:
                {
                    font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                    g.setFont(font);
                    g.setColor(0, 0, 0);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    g.setColor(255, 255, 0);
                    // The yellow title sits at y 10. The lines below start at 18 + font height and
                    // step by font height + 2.
                    g.drawString(message, screenWidth - font.stringWidth(message) >> 1, 10, Graphics.TOP | Graphics.LEFT);
                    g.setColor(255, 255, 255);
                    for(int j = 0; j < menuItems.length; j++)
                        g.drawString(menuItems[j], screenWidth - font.stringWidth(menuItems[j]) >> 1, 18 + font.getHeight() + j * (font.getHeight() + 2), Graphics.TOP | Graphics.LEFT);

                    break;
                }

                case stateHelp:
                    drawHelp(g);
                    break;

                case stateSoundPrompt:
                    drawSoundOptions(g);
                    break;

                case stateMenu:
                    font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
                    g.setColor(0, 0, 0);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    g.setColor(255, 255, 255);
                    // The same centering as the pause menu, over six rows. With a font height of
                    // 15, the block is 120 tall, its top is (204 - 120) >> 1 = 42, and the rows
                    // sit at 42, 62 and so on up to 142.
                    for(int k = 0; k <= 5; k++)
                    {
                        g.drawString(menuItems[k], screenWidth - font.stringWidth(menuItems[0]) >>> 1, (screenHeight - 6 * (font.getHeight() + 5) >> 1) + k * (font.getHeight() + 5), Graphics.TOP | Graphics.LEFT);
                        if(k == mode)
                            level.drawCursor(g, (screenWidth - font.stringWidth(menuItems[0]) >>> 1) - 32, screenWidth - (screenWidth - font.stringWidth(menuItems[0]) >>> 1), (screenHeight - 6 * (font.getHeight() + 5) >> 1) + k * (font.getHeight() + 5) + (font.getHeight() - 12) / 2, 0);
                    }

                    break;

                case stateFailed:
                case stateCleared:
                    g.setColor(0, 0, 0);
                    // Only the band from y 30 to y 80 is repainted, so the last play frame stays
                    // visible around the message. The text is centered vertically inside the
                    // 50-pixel band.
                    g.fillRect(0, 30, screenWidth, 50);
                    g.setColor(255, 255, 255);
                    g.drawString(message, screenWidth - font.stringWidth(message) >> 1, 30 + (50 - font.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
                    break;

                case statePlaying:
                    if(showingLoading)
                    {
                        g.setColor(0, 0, 0);
                        g.fillRect(0, 0, screenWidth, screenHeight);
                        g.setColor(255, 255, 255);
                        g.drawString(message, 38, screenHeight - font.getHeight() - 10 >> 1, Graphics.TOP | Graphics.LEFT);
                        // The loading bar is 100 wide at x 38, which centers it on 176 pixels. Its
                        // fill follows progress up to 100, placed just below the centered message.
                        g.drawRect(38, (screenHeight - font.getHeight() - 10 >> 1) + font.getHeight() + 4, 100, 6);
                        g.fillRect(38, (screenHeight - font.getHeight() - 10 >> 1) + font.getHeight() + 4, progress, 6);
                    } else
                    {
                        // Paint order is the level first, then the player, then the level's
                        // sprites on top.
                        level.paint(g);
                        player.paint(g);
                        level.renderSprites(g);
                        if(fadeStep > 0)
                        {
                            g.setColor(0, 0, 0);
                            // Eleven strips start every 18 pixels, at y 0, 18 and so on up to 180.
                            // Each is fadeStep tall, so the screen darkens as fadeStep grows
                            // toward 18.
                            for(int l = 0; l <= 10; l++)
                                g.fillRect(0, l * 18, screenWidth, fadeStep);

                        }
                    }
                    break;
                }
            }
            frameReady = true;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Draws the yellow title at the top; the panel set up in enterState draws the scrolling
     * content below it.
     */
    private void drawHelp(Graphics g)
    {
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        g.setFont(font);
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(255, 255, 0);
        g.drawString(message, screenWidth - font.stringWidth(message) >> 1, 10, Graphics.TOP | Graphics.LEFT);
        g.setColor(255, 255, 255);
        panel.paint(g);
    }

    private void drawSoundOptions(Graphics g)
    {
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        g.setFont(font);
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(255, 255, 255);
        // The question is centered on the screen. The two answer labels sit at the bottom corners:
        // the first is right-aligned by subtracting its width from screenWidth, and the second
        // starts at x 0.
        g.drawString(message, screenWidth - font.stringWidth(message) >> 1, screenHeight - font.getHeight() >> 1, Graphics.TOP | Graphics.LEFT);
        g.drawString("\u5F00\u542F", screenWidth - font.stringWidth("\u5F00\u542F"), screenHeight - font.getHeight(), Graphics.TOP | Graphics.LEFT);
        g.drawString("\u5173\u95ED", 0, screenHeight - font.getHeight(), Graphics.TOP | Graphics.LEFT);
    }
}
