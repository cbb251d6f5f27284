/*
 * Runs a player character as a state machine over a table of frame rectangles. setEvent stores a
 * raw input code, pollInput turns it into an event that suits the current state, and update
 * consumes that event to change state, frame and position through GameLevel calls. pollInput and
 * update share currentEvent as a one-slot handoff: pollInput fills it only when it is -1, and
 * update empties it on every call. A weapon switch happens in two steps: a request stores
 * imageIndex and sets gameState 7, and reloadImage later loads that weapon's image and makes it
 * current. paint draws the current frame either from the sprite sheet or from the weapon image.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * GameData supplies position, contact and shared fields such as viewX, viewY, worldX, worldY,
 * offsetX, offsetY, contactRects, contactFlags, hanging, ammo, currentWeapon and gameState. When
 * this class moves the player itself, it either changes a view coordinate and its world coordinate
 * by the same amount or re-derives the world one as view plus offset, so the two stay a fixed
 * distance apart.
 */
class Player extends GameData {

    /**
     * Full sprite sheet, loaded once by the constructor; paint cuts frames from it while useSprite
     * is true. It stays null if loading throws, because the exception is caught and ignored.
     */
    private Image sprite;
    /**
     * Image for the current weapon, loaded from "/man" + imageIndex + ".png" by setLevel and
     * reloadImage. paint cuts the same frameTable regions from it while useSprite is false, so
     * each such file is read with the sheet's frame layout.
     */
    private Image frameImage;
    /**
     * Row of frameTable being shown. getWidth, getHeight and getHalfWidth read it, so any size
     * used for placement depends on the frame set just before. Like state, currentEvent, facing
     * and eventCode, it is static, so every Player instance shares it.
     */
    private static int animIndex;
    /**
     * Selects the branch in both update and pollInput. Sequences end in state 0 with frame 4, and
     * setLevel also resets to that.
     */
    private static int state;
    /**
     * Handoff slot between pollInput and update. -1 means empty, and pollInput writes it only
     * while it is -1.
     */
    private static int currentEvent;
    // направление взгляда: 0 - без отражения, 2 - зеркально (трансформация drawRegion)
    private static int facing;
    /**
     * Counts update calls inside a state, to hold a frame or to limit steps. Each state compares
     * it with its own bound, and most entries reset it to 0.
     */
    private int stateTimer;
    /**
     * Facing at the moment a hang starts with event 13 or 15. It is restored when the hang ends by
     * standing or by dropping from state 15, because every hang step flips facing.
     */
    private int savedFacing = 0;
    /**
     * Chooses the source image for paint: true draws from sprite and false from frameImage. States
     * that use sheet-only frames set it true, and returning to frame 4 sets it false again.
     */
    private boolean useSprite;
    /**
     * Number of pollInput calls to wait before the next shot. pollInput lowers it by one per call
     * outside gameState 2 and lets a shot event through only at 0. A shot loads it from column 4
     * of the weapon's ammo row, for example 3 for weapon 3 in the level tables.
     */
    private int cooldown;
    /**
     * Raw input code from setEvent, -1 when none. pollInput reads it once and clears it on every
     * pass outside gameState 2, so a code that arrives while an event is still pending is dropped,
     * not queued.
     */
    private static int eventCode;
    /**
     * Set when a shot is taken in state 0 or 1 and cleared by consumeShot. The state 4 launch does
     * not set it.
     */
    private boolean shotFired;
    /**
     * Weapon whose image is wanted. It runs ahead of currentWeapon between a switch request, which
     * also sets gameState 7, and the reloadImage call that loads it.
     */
    private int imageIndex;
    /**
     * Event being handled by the current update, copied from currentEvent before the slot is
     * cleared. States 6, 13, 14, 15 and 17 read it to see whether the same input is still
     * arriving; it is -1 when pollInput produced nothing.
     */
    int takenEvent;
    // ширина, высота, x и y кадра в изображении, ..., смещение по горизонтали
    private int[][] frameTable = {
        {35, 37, 32, 0, 15, 7},
        {32, 37, 67, 0, 8, 8},
        {35, 37, 99, 0, 15, 7},
        {32, 37, 0, 0, 8, 4},
        {32, 37, 167, 0, 17, 2},
        {33, 37, 134, 0, 17},
        {35, 29, 234, 0, 14},
        {35, 29, 199, 0, 14},
        {24, 38, 0, 0, 0},
        {23, 38, 24, 0, 0},
        {24, 38, 47, 0, 0},
        {24, 38, 71, 0, 0},
        {23, 38, 95, 0, 0},
        {24, 38, 118, 0, 0},
        {24, 38, 142, 0, 0},
        {17, 40, 166, 0, 0},
        {18, 31, 183, 0, 0},
        {17, 50, 201, 0, 0},
        {24, 40, 218, 0, 0},
        {29, 23, 159, 45, 0},
        {26, 28, 133, 40, 0},
        {38, 20, 189, 50, 0},
        {22, 37, 65, 38, 0, 12},
        {24, 38, 87, 38, 0, 18},
        {22, 36, 111, 38, 0},
        {22, 41, 0, 38, 0},
        {21, 41, 22, 38, 0},
        {22, 41, 43, 38, 0},
        {18, 38, 241, 0, 0}
    };

    /**
     * Loads only the sprite sheet; setLevel sets up the weapon image, the ammo table and the
     * starting state later.
     */
    public Player() {
        try {
            this.sprite = Image.createImage("/man.png"); // загрузка спрайта
        } catch (Exception ex) {
        }
    }

    /**
     * Weapon columns are as follows. Column 0 is ammo, decremented per shot; weapon 3 starts with
     * 99. Columns 1 and 2 are the shot height below the frame top, in state 0 and state 1
     * respectively. Column 3 is passed to spawnShot. Column 4 is the cooldown, counted in
     * pollInput calls. Column 5 marks whether findNextActive may pick the weapon. Levels other
     * than 0 and 1 keep the current table, and only level 0 sets lives.
     */
    void setLevel(int level) {
        switch (level) {
            case 0:
                lives = 4;
                ammo = null;
                ammo = new int[][]{
                    {0, 14, 12, 1, 0, 0},
                    {0, 9, 9, 1, 0, 0},
                    {8, 12, 9, 2, 5, 1},
                    {99, 10, 10, 1, 3, 1},
                    {0, 9, 9, -1, 5, 0},
                    {5, 7, 0, -1, 7, 1}};
                break;
            case 1:
                ammo = null;
                ammo = new int[][]{
                    {0, 14, 12, 1, 0, 0},
                    {0, 9, 9, 1, 0, 0},
                    {8, 12, 9, 2, 5, 1},
                    {99, 10, 10, 1, 3, 1},
                    {0, 9, 9, -1, 5, 0},
                    {5, 7, 0, -1, 7, 1}};
                break;
            default:
                break;
        }
        // Everything from here runs for every level value. Even a level that keeps its old ammo
        // table restarts in state 0 with frame 4, facing 0, energy 32 and weapon 3.
        energy = 32;
        shotFired = false;
        currentWeapon = -1;
        state = 0;
        facing = 0;
        animIndex = 4;
        // currentEvent is 0 rather than -1, so pollInput accepts nothing until one update has run
        // and emptied the slot. That update takes event 0, which state 0 ignores. Setting
        // eventCode to -1 drops any input stored before the reset.
        currentEvent = 0;
        eventCode = -1;
        useSprite = false;

        // Weapon 3 is the starting weapon. imageIndex is set to the same value, so reloadImage
        // sees no pending switch and does not reload.
        currentWeapon = 3;
        imageIndex = 3; //начальное значение используемого изображения персонажа
        frameImage = null;
        // Loads the image directly instead of through reloadImage, so gameState is left as it was.
        try {
            frameImage = Image.createImage("/man" + String.valueOf(imageIndex) + ".png");
        } catch (Exception ex) {
        }
    }

    /**
     * Frame rows used by update: 0 to 3 step forward, 4 stands, 5 is the state 0 shot, 6 and 7 are
     * the state 1 pose and its shot, 8 to 10 state 4, 11 to 14 state 18, 15 and 16 state 9, 17
     * hanging, 18 to 20 the event 10 sequence, 21 state 8, 22 states 11 and 12, 23 state 5, 25 to
     * 27 state 17, 28 state 19.
     */
    int getWidth() {
        return frameTable[animIndex][0];
    }

    /**
     * Used as the distance from viewY up to the frame top in the shot, ledge and hang checks. It
     * changes with animIndex: for example 37 in frame 4 but 29 in frame 6.
     */
    int getHeight() {
        return frameTable[animIndex][1];
    }

    /**
     * The shift rounds down, so a 35-wide frame gives 17. viewX + getHalfWidth() is the centre
     * that state 17 tests against the selected object.
     */
    int getHalfWidth() {
        return frameTable[animIndex][0] >> 1;
    }

    /**
     * The code waits in eventCode until the next pollInput reads it. A second call before that
     * replaces the first.
     */
    protected synchronized void setEvent(int newEvent) {
        eventCode = newEvent;
    }

    /**
     * Returns true once per shot and clears the flag. Two shots between calls are reported as one.
     */
    boolean consumeShot() {
        boolean fired = shotFired;
        if (shotFired) {
            shotFired = false;
        }
        return fired;
    }

    /**
     * Completes a switch. When imageIndex differs from currentWeapon, it loads that weapon's image
     * and makes it current, so later shots read its ammo row. gameState becomes 0 either way,
     * which lets pollInput accept the next switch input.
     */
    void reloadImage() {
        if (currentWeapon != imageIndex) {
            frameImage = null;
            try {
                frameImage = Image.createImage("/man" + String.valueOf(imageIndex) + ".png");
            } catch (Exception ex) {
            }
            currentWeapon = imageIndex;
        }
        gameState = 0;
    }

    /**
     * Does nothing while the player is supported. Otherwise it switches to falling (state 11,
     * frame 22) and offsets the player toward the platform edge. The offset takes viewX to
     * contactRects[3][1] when facing is 0, or puts the right edge at contactRects[3][0] when mirrored.
     */
    void applyGravity(GameLevel level) {
        if (!level.stayOnSurface(this)) {
            state = 11;
            animIndex = 22;
            // коррекция позиции если падение идет с платформы:
            level.tryMove(this, facing == 0
                    ? contactRects[3][1] - viewX
                    : contactRects[3][0] - viewX - getWidth());
            // Frame 22 is drawn from the sprite sheet, so paint must use it from now on.
            useSprite = true;
        }
    }

    /**
     * Returns the next index after fromIndex whose column 5 is 1, wrapping round, or -1 if there
     * is none. It scans fromIndex+1 to 4, then 0 to fromIndex-1, so it never returns fromIndex
     * itself or index 5. With the level tables (column 5 is 0,0,1,1,0,1), starting from 3 it
     * checks 4, 0, 1 and 2 and returns 2; starting from 2 it returns 3, so switching alternates
     * between 2 and 3.
     */
    int findNextActive(int fromIndex) {
        for (int index = fromIndex + 1; index <= 4; ++index) {
            if (ammo[index][5] == 1) {
                return index;
            }
        }

        for (int index = 0; index < fromIndex; ++index) {
            if (ammo[index][5] == 1) {
                return index;
            }
        }

        return -1;
    }

    /**
     * Takes the event chosen by pollInput, moves it to takenEvent and clears currentEvent to -1.
     * Clearing it is what lets pollInput accept the next event. The outer switch is the movement
     * state and the inner switches react to the event.
     */
    void update(GameLevel level) {
        // An event the current state does not handle is discarded here; it is not kept for a later
        // state.
        takenEvent = currentEvent;
        currentEvent = -1;
        switch (state) {
            case 0:
                switch (takenEvent) {
                    // Event 1 comes from input 3 when nothing is selectable. It enters state 1
                    // with frame 6, which is 29 high and 35 wide against frame 4's 37 and 32, then
                    // pushes out of walls on the side that matches facing.
                    case 1:
                        animIndex = 6;
                        state = 1;
                        level.stayOnSurface(this);
                        if (facing == 0) {
                            level.pushOutOfRightWalls(this);
                        } else {
                            level.pushOutOfLeftWalls(this);
                        }
                        break;
                    case 2: {
                        // Without a free bullet slot the event is dropped: the state does not
                        // change, no cooldown is set and no ammo is used. With a slot but no ammo,
                        // the player still enters state 2 and plays its frames.
                        int freeSlot = level.findFreeBulletSlot();
                        if (freeSlot >= 0) {
                            state = takenEvent;
                            // Weapon 2 creates no bullet but still plays the shot, sets the
                            // cooldown and uses ammo. The shot starts at the front edge: the right
                            // side when facing is 0, the left side when mirrored. Example with
                            // weapon 3 in frame 4: y = viewY - 37 + 10.
                            if (ammo[currentWeapon][0] > 0) {
                                if (currentWeapon != 2) {
                                    level.spawnBullet(
                                            freeSlot, 0, 0,
                                            currentWeapon,
                                            facing == 0
                                            ? viewX + getWidth()
                                            : viewX,
                                            viewY - getHeight()
                                            + ammo[currentWeapon][1], facing);
                                }
                                shotFired = true;
                                cooldown = ammo[currentWeapon][4];
                                level.spawnShot(
                                        ammo[currentWeapon][3],
                                        facing == 0
                                        ? worldX + getWidth() : worldX,
                                        worldY - getHeight()
                                        + ammo[currentWeapon][1], facing, 0);
                                --ammo[currentWeapon][0];
                            }
                        }
                        break;
                    }
                    // Event 4 comes from input 6 and starts the state 4 sequence at frame 8.
                    case 4:
                        useSprite = true;
                        stateTimer = 0;
                        animIndex = 8;
                        state = takenEvent;
                        break;
                    // Event 5 starts only when isBlocked(this, -2) is true. The player is then
                    // moved by -2 vertically and 5 forward, and state 5 continues the motion on
                    // later updates. Otherwise the event is dropped.
                    case 5:
                        if (level.isBlocked(this, -2)) {
                            useSprite = true;
                            stateTimer = 0;
                            animIndex = 22;
                            state = takenEvent;
                            level.moveVertically(this, -2);
                            level.tryMove(this, facing == 0 ? 5 : -5);
                        }
                        break;
                    // Starts the step cycle at frame 0 and applies that frame's column 5 shift of
                    // 7 in the facing direction. applyGravity may then switch to state 11 if the
                    // step leaves the surface.
                    case 6:
                        stateTimer = 0;
                        animIndex = 0;
                        state = takenEvent;
                        if (frameTable[animIndex][5] > 0) {
                            level.tryMove(this, facing == 0
                                    ? frameTable[animIndex][5]
                                    : -frameTable[animIndex][5]);
                            applyGravity(level);
                        }
                        break;

                    // Turning only flips facing and pushes out of walls on the side that matches
                    // the new facing; the frame stays the same.
                    case 7:
                        if (facing == 0) {
                            facing = 2;
                            level.pushOutOfLeftWalls(this);
                        } else {
                            facing = 0;
                            level.pushOutOfRightWalls(this);
                        }
                        break;
                    // worldX is adjusted before viewX because its delta is computed from the old
                    // viewX; both lines add the same amount. Example: facing 0, contactRects[0][2]
                    // = 200 and viewX = 180 give 200 - 16 - 180 = 4, so viewX becomes 184. viewY
                    // is set to 23 below contactRects[facing][0].
                    case 10:
                        useSprite = true;
                        stateTimer = 0;
                        // Корректировка координат позволяет игроку забраться на выступ
                        worldX += contactRects[facing][2]
                                - (facing == 0 ? 16 : 8) - viewX;
                        viewX += contactRects[facing][2]
                                - (facing == 0 ? 16 : 8) - viewX;
                        worldY += contactRects[facing][0] + 23 - viewY;
                        viewY += contactRects[facing][0] + 23 - viewY;
                        contactFlags[0] = 0;
                        contactFlags[2] = 0;
                        contactFlags[3] = 0;
                        animIndex = 18;
                        state = 10;
                        break;
                    // Event 11 comes from input 3 while hanging, when selectObjectAt(this, 2)
                    // finds nothing. It enters state 11 directly.
                    case 11:
                        state = 11;
                        animIndex = 22;
                        useSprite = true;
                        break;
                    // Event 12 comes from pollInput while contactFlags[3] is not 1. State 12 then
                    // moves the player forward while moveVertically(this, 3) fails.
                    case 12:
                        useSprite = true;
                        stateTimer = 0;
                        animIndex = 22;
                        state = takenEvent;
                        break;
                    // Hanging by event 13 aligns only x, one pixel right of the selected object,
                    // and keeps viewY. The event 15 entry below sets viewY as well.
                    case 13:
                        useSprite = true;
                        stateTimer = 0;
                        animIndex = 17;
                        hanging = true;
                        viewX = level.getSelectedX() + 1;
                        worldX = offsetX + viewX;
                        contactFlags[0] = 0;
                        contactFlags[2] = 0;
                        contactFlags[3] = 0;
                        savedFacing = facing;
                        state = takenEvent; //вис
                        break;
                    // When hanging is already true, this either stands the player, if
                    // stayOnSurface is true, or scrolls 4 vertically and flips facing while
                    // staying in state 0. Otherwise it attaches to the selected object and enters
                    // state 15.
                    case 15:
                        if (hanging) {
                            if (level.stayOnSurface(this)) {
                                // newX is the horizontal center measured with the hanging frame,
                                // so it must be taken before animIndex changes. viewX is then
                                // re-derived from the standing frame's width. Example: viewX 100
                                // with frame 17 (17 wide, half 8) gives center 108. Frame 4 is 32
                                // wide, so viewX becomes 92.
                                int newX = viewX + (frameTable[animIndex][0] >> 1);
                                state = 0;
                                animIndex = 4;
                                level.clearSelection();
                                useSprite = false;
                                facing = savedFacing;
                                hanging = false;
                                viewX = newX - (frameTable[animIndex][0] >> 1);
                                worldX = viewX + offsetX;
                            } else {
                                stateTimer = 0;
                                level.scrollVertically(this, 4);
                                if (facing == 0) {
                                    facing = 2;
                                } else {
                                    facing = 0;
                                }
                            }
                        } else {
                            useSprite = true;
                            stateTimer = 0;
                            animIndex = 17;
                            hanging = true;
                            viewX = level.getSelectedX() + 1;
                            worldX = offsetX + viewX;
                            // Attaching puts viewY 25 below the selected y. For example, selectedY
                            // 60 gives viewY 85, and frame 17, which is 50 high, puts the top at
                            // 35.
                            viewY = level.getSelectedY() + 25;
                            worldY = viewY + offsetY;
                            contactFlags[0] = 0;
                            contactFlags[2] = 0;
                            contactFlags[3] = 0;
                            savedFacing = facing;
                            state = takenEvent; //вис
                        }
                        break;
                    // Makes the same switch request as input 5: it stores the target and sets
                    // gameState 7, and reloadImage performs the change later.
                    case 16: {
                        int nextActive = findNextActive(currentWeapon);
                        if (nextActive >= 0) {
                            imageIndex = nextActive;
                            gameState = 7;
                        }
                        break;
                    }
                    // Turns the player to the facing the level reports, moves it by
                    // getEnemyDistance for that facing, then starts frames 11 to 14.
                    case 18:
                        useSprite = true;
                        stateTimer = 0;
                        animIndex = 11;
                        state = takenEvent;
                        facing = level.getEnemyFacing();
                        level.tryMove(this, level.getEnemyDistance(facing));
                        applyGravity(level);
                        break;
                    // Event 19 follows toggleItem in pollInput and holds frame 28 through state
                    // 19.
                    case 19:
                        useSprite = true;
                        stateTimer = 0;
                        animIndex = 28;
                        state = takenEvent;
                        break;
                    default:
                        break;
                }
                break;
            // State 1 keeps frame 6 between actions. It has no timer; it ends through event 0 or
            // event 8.
            case 1:
                switch (takenEvent) {
                    // Goes to state 20 only if isBlocked(this, 0) is true; state 20 checks it
                    // again on the next update.
                    case 0:
                        if (level.isBlocked(this, 0)) {
                            state = 20;
                            stateTimer = 0;
                        }
                        break;
                    // Works like the state 0 shot, but takes the height from column 2, excludes
                    // weapon 5 and resets stateTimer for state 3. Example with weapon 3 in frame
                    // 6: y = viewY - 29 + 10.
                    case 3: {
                        int freeSlot = level.findFreeBulletSlot();
                        if (freeSlot >= 0 && currentWeapon != 5) {
                            stateTimer = 0;
                            state = takenEvent;
                            if (ammo[currentWeapon][0] > 0) {
                                if (currentWeapon != 2) {
                                    level.spawnBullet(
                                            freeSlot, 0, 0,
                                            currentWeapon,
                                            facing == 0
                                            ? viewX + getWidth() : viewX,
                                            viewY - getHeight()
                                            + ammo[currentWeapon][2], facing);
                                }
                                shotFired = true;
                                cooldown = ammo[currentWeapon][4];
                                level.spawnShot(
                                        ammo[currentWeapon][3],
                                        facing == 0
                                        ? worldX + getWidth() : worldX,
                                        worldY - getHeight()
                                        + ammo[currentWeapon][2], facing, 0);
                                --ammo[currentWeapon][0];
                            }
                        }
                        break;
                    }
                    case 7:
                        if (facing == 0) {
                            facing = 2;
                            level.pushOutOfLeftWalls(this);
                        } else {
                            facing = 0;
                            level.pushOutOfRightWalls(this);
                        }
                        break;
                    // Moves 6 forward at once and hands over to state 8, which moves 6 more on
                    // each of its next three updates. That is 24 in all, unless applyGravity
                    // interrupts.
                    case 8:
                        useSprite = true;
                        stateTimer = 0;
                        animIndex = 21;
                        state = 8;
                        level.tryMove(this, facing == 0 ? 6 : -6);
                        applyGravity(level);
                        break;
                    case 16: {
                        int nextActive = findNextActive(currentWeapon);
                        if (nextActive >= 0) {
                            imageIndex = nextActive;
                            gameState = 7;
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            // With stateTimer at 0 on entry, the shot takes three updates: the first raises the
            // timer, the second shows frame 5, and the third returns to frame 4 and state 0.
            case 2:
                if (stateTimer < 1) { //замена кадров
                    ++stateTimer;
                } else if (animIndex == 4) {
                    animIndex = 5;
                } else { //сброс анимации
                    animIndex = 4;
                    stateTimer = 0;
                    state = 0;
                }
                break;
            // Uses the same three-update pattern as state 2, with frames 6 and 7, and returns to
            // state 1. The state 1 shot resets stateTimer, so the count starts at 0.
            case 3:
                if (stateTimer < 1) { //замена кадров
                    ++stateTimer;
                } else if (animIndex == 6) {
                    animIndex = 7;
                } else {
                    animIndex = 6;
                    stateTimer = 0;
                    state = 1;
                }
                break;
            // Each frame from 8 is held for two updates, so reaching the launch at frame 10 takes
            // six updates. The launch fires weapon 5 if a slot and ammo[5][0] allow it, and the
            // player stands again even when nothing is fired. The bullet starts at the frame top
            // plus ammo[5][2], which is 0 in the level tables, so viewY - 38 in frame 10.
            case 4:
                if (stateTimer < 1) { //замена кадров
                    ++stateTimer;
                } else {
                    if (animIndex == 10) { //запуск ракеты,возврат в стояче положениe 
                        int freeSlot = level.findFreeBulletSlot();
                        if (freeSlot >= 0 && ammo[5][0] > 0) {
                            cooldown = ammo[currentWeapon][4];
                            level.spawnBullet(freeSlot, 1, 0, 5,
                                    facing == 0 ? viewX + getWidth() : viewX,
                                    viewY - getHeight() + ammo[5][2], facing);
                            --ammo[5][0];
                        }
                        stateTimer = 0;
                        animIndex = 4;
                        useSprite = false;
                        state = 0;
                    } else {
                        ++animIndex;
                        stateTimer = 0;
                    }
                }
                break;
            // Each update first tries selectBar; success hangs the player in state 17 with frame
            // 25. Otherwise, while isBlocked(this, -3) holds, it moves by -3 vertically and 5
            // forward, for at most five updates, showing frame 23 from the second. After that it
            // goes to state 12 with frame 22. A full run moves 2 + 5 × 3 = 17 vertically and 5 + 5
            // × 5 = 30 forward.
            case 5:
                if (level.selectBar(this)) {
                    stateTimer = 0;
                    contactFlags[0] = 0;
                    contactFlags[2] = 0;
                    contactFlags[3] = 0;
                    animIndex = 25;
                    hanging = true;
                    state = 17;
                    // Places the top of the frame 11 below the bar's y. For example, selectedY 40
                    // with frame 25, which is 41 high, gives viewY 92 and a top at 51.
                    viewY = level.getSelectedY() + 16 - 5 + getHeight();
                    worldY = viewY + offsetY;
                    level.scrollHorizontally(this,
                            facing == 0 ? 3 : -3);
                } else if (stateTimer < 5) {
                    ++stateTimer;
                    if (stateTimer > 1) {
                        animIndex = 23;
                    }
                    if (level.isBlocked(this, -3)) {
                        level.moveVertically(this, -3);
                        level.tryMove(this, facing == 0 ? 5 : -5);
                    } else {
                        stateTimer = 0;
                        animIndex = 22;
                        state = 12;
                    }
                } else {
                    stateTimer = 0;
                    animIndex = 22;
                    state = 12;
                }
                break;
            // Frames 0 to 3 each shift the player by their column 5 value in the facing direction.
            // At frame 3, a repeated event 6 restarts at frame 0; otherwise frame 4 ends the walk
            // with its own shift of 2. A single cycle from standing to standing moves 7 + 8 + 7 +
            // 4 + 2 = 28.
            case 6: {
                if (animIndex < 3) {
                    ++animIndex;
                    if (frameTable[animIndex][5] > 0) {
                        level.tryMove(this, facing == 0
                                ? frameTable[animIndex][5]
                                : -frameTable[animIndex][5]);
                        applyGravity(level);
                    }
                } else if (animIndex == 3) {
                    if (takenEvent == 6) {
                        stateTimer = 0;
                        animIndex = 0;
                        if (frameTable[animIndex][5] > 0) {
                            level.tryMove(this, facing == 0
                                    ? frameTable[animIndex][5]
                                    : -frameTable[animIndex][5]);
                            applyGravity(level);
                        }
                    } else {
                        animIndex = 4;
                        state = 0;
                        if (frameTable[animIndex][5] > 0) {
                            level.tryMove(this, facing == 0
                                    ? frameTable[animIndex][5]
                                    : -frameTable[animIndex][5]);
                            applyGravity(level);
                        }
                    }
                }
                break;
            }
            // paint draws a trail that depends on stateTimer being 0, 1 or 2 during this state.
            // applyGravity after each step can end the sequence early in state 11.
            case 8:
                if (stateTimer < 2) {
                    ++stateTimer;
                    level.tryMove(this, facing == 0 ? 6 : -6);
                    applyGravity(level);
                } else {
                    stateTimer = 0;
                    animIndex = 6;
                    level.tryMove(this, facing == 0 ? 6 : -6);
                    useSprite = false;
                    state = 1;
                    applyGravity(level);
                }
                break;
            // Frames are held for three updates. Frame 15 scrolls vertically by getSelectedY() -
            // viewY, then frame 16 stands the player up. The centre is measured with frame 16 (18
            // wide, half 9) and applied again with frame 4 (half 16), so viewX drops by 7.
            case 9:
                if (stateTimer < 2) {
                    ++stateTimer;
                } else {
                    stateTimer = 0;
                    if (animIndex == 15) {
                        level.scrollVertically(this, level.getSelectedY() - viewY);
                        ++animIndex;
                    } else if (animIndex == 16) {
                        int newX = viewX + (frameTable[animIndex][0] >> 1);
                        facing = savedFacing;
                        hanging = false;
                        level.clearSelection();
                        animIndex = 4;
                        viewX = newX - (frameTable[animIndex][0] >> 1);
                        worldX = viewX + offsetX;
                        state = 0;
                        useSprite = false;
                        // коррекция позиции, пока под персонажем нет опоры
                        while (!level.stayOnSurface(this)) {
                            viewY -= 3;
                            worldY = viewY + offsetY;
                        }
                    }
                }
                break;
            // Each frame is held for two updates. After frame 20 the player stands, applyGravity
            // checks for support, and walls on both sides are pushed out.
            case 10:
                if (stateTimer < 1) {
                    ++stateTimer;
                } else {
                    stateTimer = 0;
                    if (animIndex < 20) {
                        ++animIndex;
                        // Frames 19 and 20 together move the player 8 + 6 = 14 forward and 20 + 3
                        // = 23 up. This uses up the 23 added when the climb started, so viewY ends
                        // at contactRects[facing][0].
                        if (animIndex == 19) {
                            worldX += facing == 0 ? 8 : -8;
                            viewX += facing == 0 ? 8 : -8;
                            worldY -= 20;
                            viewY -= 20;
                        } else if (animIndex == 20) {
                            worldX += facing == 0 ? 6 : -6;
                            viewX += facing == 0 ? 6 : -6;
                            worldY -= 3;
                            viewY -= 3;
                        }
                    } else {
                        animIndex = 4;
                        useSprite = false;
                        state = 0;
                        applyGravity(level);
                        level.pushOutOfRightWalls(this);
                        level.pushOutOfLeftWalls(this);
                    }
                }
                break;
            // Moves 5 per update until moveVertically reports true, then stands the player and
            // pushes out of walls on both sides.
            case 11:
                if (level.moveVertically(this, 5)) {
                    useSprite = false;
                    animIndex = 4;
                    state = 0;
                    level.pushOutOfRightWalls(this);
                    level.pushOutOfLeftWalls(this);
                }
                // нет земли под персом - падает дальше
                break;
            // While moveVertically(this, 3) returns false, the player moves 5 forward for up to
            // seven updates (35 in all), then switches to state 11. When it returns true, the
            // player stands and is pushed out of walls on the side that matches facing.
            case 12:
                if (!level.moveVertically(this, 3)) {
                    if (stateTimer < 7) {
                        ++stateTimer;
                        level.tryMove(this, facing == 0 ? 5 : -5);
                    } else {
                        state = 11;
                        animIndex = 22;
                        useSprite = true;
                    }
                } else {
                    useSprite = false;
                    animIndex = 4;
                    state = 0;
                    if (facing == 0) {
                        level.pushOutOfRightWalls(this);
                    } else {
                        level.pushOutOfLeftWalls(this);
                    }
                }
                break;
            // Every second update scrolls vertically by -4 and flips facing, so the pose
            // alternates between its mirror images. A repeated event 13 keeps this state, event 15
            // switches to state 15, and anything else pauses in state 14. When the top reaches 12
            // above the selected y and selectObjectAt(this, 0) is false, frame 15 and state 9 take
            // over, overriding that choice.
            case 13:
                if (stateTimer < 1) {
                    ++stateTimer;
                } else {
                    stateTimer = 0;
                    level.scrollVertically(this, -4);
                    if (facing == 0) {
                        facing = 2;
                    } else {
                        facing = 0;
                    }
                    switch (takenEvent) {
                        case 13:
                            break;
                        case 15:
                            state = 15;
                            break;
                        default:
                            state = 14;
                            break;
                    }
                    if (viewY - getHeight() <= level.getSelectedY() - 12 && !level.selectObjectAt(this, 0)) {
                        animIndex = 15;
                        level.scrollVertically(this, level.getSelectedY() + 10 - viewY);
                        state = 9;
                    }
                }
                break;
            // Holds position with no timer and no motion until event 13 or event 15 arrives.
            case 14:
                switch (takenEvent) {
                    case 13:
                        state = 13;
                        break;
                    case 15:
                        state = 15;
                        break;
                    default:
                        break;
                }
                break;
            // Mirrors state 13, scrolling by 4. Standing is checked first. Otherwise, when the top
            // reaches getSelectedY() + getSelectedData() - 2 and selectObjectAt(this, 0) is false,
            // the player lets go into state 11 with the saved facing.
            case 15:
                if (stateTimer < 1) {
                    ++stateTimer;
                } else {
                    stateTimer = 0;
                    level.scrollVertically(this, 4);
                    if (facing == 0) {
                        facing = 2;
                    } else {
                        facing = 0;
                    }
                    switch (takenEvent) {
                        case 13:
                            state = 13;
                            break;
                        case 15:
                            break;
                        default:
                            state = 14;
                            break;
                    }
                    if (level.stayOnSurface(this)) {
                        int newX = viewX + (frameTable[animIndex][0] >> 1);
                        state = 0;
                        animIndex = 4;
                        level.clearSelection();
                        useSprite = false;
                        facing = savedFacing;
                        hanging = false;
                        viewX = newX - (frameTable[animIndex][0] >> 1);
                        worldX = viewX + offsetX;
                    } else if (viewY - getHeight() >= level.getSelectedY() + level.getSelectedData() - 2 && !level.selectObjectAt(this, 0)) {
                        level.clearSelection();
                        state = 11;
                        animIndex = 22;
                        useSprite = true;
                        facing = savedFacing;
                        hanging = false;
                    }
                }
                break;
            // The player stays on the bar only while its centre is strictly between getSelectedX()
            // and getSelectedX() + 112. For example, selectedX 40 with frame 25 (half width 11)
            // allows viewX from 30 to 140. Outside that range it lets go at once, whatever the
            // event.
            case 17:
                if (viewX + getHalfWidth() > level.getSelectedX()
                        && viewX + getHalfWidth() < level.getSelectedX() + 112) {
                    switch (takenEvent) {
                        case 1:
                            hanging = false;
                            level.clearSelection();
                            if (!level.stayOnSurface(this)) {
                                state = 11;
                                animIndex = 22;
                                useSprite = true;
                            } else {
                                state = 0;
                                animIndex = 4;
                                useSprite = false;
                                level.pushOutOfRightWalls(this);
                                level.pushOutOfLeftWalls(this);
                            }
                            break;
                        // A held event 6 moves 5 along the bar and steps frames 25, 26, 27, 25
                        // every second update. With no event, the frame and timer stay as they
                        // are.
                        case 6:
                            if (stateTimer < 1) {
                                ++stateTimer;
                            } else {
                                stateTimer = 0;
                                if (animIndex < 27) {
                                    ++animIndex;
                                } else {
                                    animIndex = 25;
                                }
                                level.scrollHorizontally(this, facing == 0 ? 5 : -5);
                            }
                            break;
                        case 7:
                            if (facing == 0) {
                                facing = 2;
                            } else {
                                facing = 0;
                            }
                            break;
                        default:
                            break;
                    }
                } else {
                    hanging = false;
                    level.clearSelection();
                    if (!level.stayOnSurface(this)) {
                        state = 11;
                        animIndex = 22;
                        useSprite = true;
                    } else {
                        state = 0;
                        animIndex = 4;
                        useSprite = false;
                        if (facing == 0) {
                            level.pushOutOfRightWalls(this);
                        } else {
                            level.pushOutOfLeftWalls(this);
                        }
                    }
                }
                break;
            // Frames 11 to 14 are each held for three updates, twelve in all. stopEnemyTracking is
            // called as frame 13 ends.
            case 18:
                if (stateTimer < 2) {
                    ++stateTimer;
                } else {
                    stateTimer = 0;
                    if (animIndex == 13) {
                        level.stopEnemyTracking();
                        ++animIndex;
                    } else if (animIndex == 14) {
                        state = 0;
                        animIndex = 4;
                        useSprite = false;
                    } else {
                        ++animIndex;
                    }
                }
                break;
            // Holds frame 28 for five updates, then stands.
            case 19:
                if (stateTimer < 4) {
                    ++stateTimer;
                } else {
                    stateTimer = 0;
                    animIndex = 4;
                    state = 0;
                    useSprite = false;
                }
                break;
            // Entered with stateTimer 0, so the next update decides: if isBlocked(this, 0) is
            // still true the player stands in frame 4, otherwise it returns to state 1.
            case 20:
                if (stateTimer < 1) {
                    stateTimer = 0;
                    if (level.isBlocked(this, 0)) {
                        animIndex = 4;
                        state = 0;
                    } else {
                        state = 1;
                    }
                } else {
                    ++stateTimer;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Lowers cooldown, then, only if update has emptied currentEvent, turns eventCode into an
     * event for the current state. In gameState 2 nothing happens and eventCode is kept for later.
     * Input codes 0 and 2 are compared with facing: the one equal to facing gives the forward
     * event and the other gives a turn.
     */
    void pollInput(GameLevel level) {
        if (gameState != 2) {
            if (cooldown > 0) {
                --cooldown;
            }
            if (currentEvent == -1) {
                int event = eventCode;
                eventCode = -1;
                switch (state) {
                    case 0:
                        // Input acts only while contactFlags[3] is 1; otherwise this poll yields event
                        // 12 whatever was pressed.
                        if (contactFlags[3] == 1) {
                            // Example: with facing 2, input 0 gives event 7 (a turn) and input 2
                            // gives event 6 (a step).
                            switch (event) {
                                case 0:
                                case 2:
                                    currentEvent = facing == event ? 6 : 7;
                                    break;
                                case 1:
                                    if (level.selectObjectAt(this, 0)) {
                                        currentEvent = 13;
                                    } else {
                                        // Event 10 needs contact on the facing side, the top (viewY
                                        // - height) below the value contactRects[facing][0], and
                                        // canMoveTo. Every other case jumps with event 5.
                                        if (contactFlags[facing] == 1) {
                                            if (viewY - getHeight()
                                                    < contactRects[facing][0]) {
                                                if (level.canMoveTo(this,
                                                        facing)) {
                                                    currentEvent = 10;
                                                } else {
                                                    currentEvent = 5;
                                                }
                                            } else {
                                                currentEvent = 5;
                                            }
                                        } else {
                                            currentEvent = 5;
                                        }
                                    }
                                    break;
                                // While hanging, input 3 gives event 15 if selectObjectAt(this, 2)
                                // succeeds, else event 11. Otherwise it gives event 15 when
                                // selectObjectAt(this, 1) succeeds, else event 1.
                                case 3:
                                    if (hanging) {
                                        if (level.selectObjectAt(this, 2)) {
                                            currentEvent = 15;
                                        } else {
                                            currentEvent = 11;
                                        }
                                    } else if (level.selectObjectAt(this, 1)) {
                                        currentEvent = 15;
                                    } else {
                                        currentEvent = 1;
                                    }
                                    break;
                                // Checked in order: a nearby item is toggled right here and event
                                // 19 plays its pose; otherwise a nearby enemy gives event 18;
                                // otherwise a shot (event 2) happens only when cooldown is 0. With
                                // cooldown above 0 and nothing near, the input is lost.
                                case 4:
                                    if (level.isNearItem(this)) {
                                        level.toggleItem();
                                        currentEvent = 19;
                                    } else if (level.findNearbyEnemy()) {
                                        currentEvent = 18;
                                    } else if (cooldown == 0) {
                                        currentEvent = 2;
                                    }
                                    break;
                                // A switch is refused unless gameState is 0, so only one switch
                                // can be pending: gameState stays 7 until reloadImage runs. The
                                // early return skips the final clear, but eventCode was already
                                // reset above.
                                case 5: {
                                    // смена оружия
                                    if (gameState != 0) {
                                        return;
                                    }
                                    int nextActive = findNextActive(currentWeapon);
                                    if (nextActive >= 0) {
                                        imageIndex = nextActive;
                                        gameState = 7;
                                    }
                                    break;
                                }
                                // Input 6 gives event 4, which starts the state 4 sequence.
                                case 6:
                                    currentEvent = 4;
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            currentEvent = 12;
                        }
                        break;
                    // Unlike state 0, this state reads no contact flag. Input 3 gives event 8
                    // whatever the facing, input 1 gives event 0, and a shot needs cooldown 0 and
                    // a weapon other than 5.
                    case 1:
                        switch (event) {
                            case 0:
                            case 2:
                                currentEvent = facing == event ? 8 : 7;
                                break;
                            case 1:
                                currentEvent = 0;
                                break;
                            case 3:
                                currentEvent = 8;
                                break;
                            case 4:
                                if (cooldown == 0 && currentWeapon != 5) {
                                    currentEvent = 3;
                                }
                                break;
                            case 5: {
                                // смена оружия
                                if (gameState != 0) {
                                    return;
                                }
                                int nextActive = findNextActive(currentWeapon);
                                if (nextActive >= 0) {
                                    imageIndex = nextActive;
                                    gameState = 7;
                                }
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    // During the step cycle, only the input equal to facing counts; it makes state
                    // 6 loop at frame 3 instead of stopping.
                    case 6:
                        switch (event) {
                            case 0:
                            case 2:
                                if (facing == event) {
                                    currentEvent = 6;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    // Input 1 gives event 13 and input 3 gives event 15. State 13, 15 or 14 then
                    // reads takenEvent to choose the direction or to pause.
                    case 13:
                    case 14:
                    case 15:
                        if (event == 1) {
                            currentEvent = 13;
                        } else if (event == 3) {
                            currentEvent = 15;
                        }
                        break;
                    // On the bar, the input equal to facing moves along it (event 6), the other
                    // input turns (event 7), and input 3 lets go (event 1).
                    case 17:
                        switch (event) {
                            case 0:
                            case 2:
                                currentEvent = facing == event ? 6 : 7;
                                break;
                            case 3:
                                currentEvent = 1;
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
            } else {
                // событие уже есть: отмена хранимого события
                eventCode = -1;
            }
            eventCode = -1;
        }
    }

    /**
     * Empty body; calling it has no effect.
     */
    void updateAll() {
    }

    /**
     * Draws at worldX and worldY, while update's level calls work from viewX and viewY. The clip
     * is reset to the full screen first, so a clip left by earlier drawing does not cut the
     * player.
     */
    void paint(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);

        // The player is drawn only when hurtTimer % 2 is not 1, so every other frame for
        // non-negative counts.
        if (hurtTimer % 2 < 1) {
            if (useSprite) {
                // Anchor 0 is treated as TOP|LEFT, so subtracting the frame height puts the
                // frame's bottom edge at worldY. viewY and worldY are the player's feet, and viewY
                // - height is the top.
                g.drawRegion(sprite,
                        frameTable[animIndex][2],
                        frameTable[animIndex][3],
                        frameTable[animIndex][0],
                        frameTable[animIndex][1],
                        facing,
                        worldX,
                        worldY - frameTable[animIndex][1], 0);
                // In state 8, extra sheet pieces are drawn on the side opposite the shot side:
                // mirrored to the left when facing is 0, and unmirrored to the right of the frame
                // otherwise.
                if (state == 8) {
                    switch (stateTimer) {
                        // The cases fall through: stateTimer 2 draws all three pieces, 1 draws the
                        // two nearer ones and 0 only the nearest. Any other value returns without
                        // drawing more.
                        case 2:
                            if (facing == 0) {
                                g.drawRegion(sprite, 227, 40, 14, 15, 2, worldX - 17,
                                        worldY - 24, 0);
                            } else {
                                g.drawRegion(sprite, 227, 40, 14, 15, 0, worldX
                                        + getWidth() + 17, worldY - 24, 0);
                            }
                        case 1:
                            if (facing == 0) {
                                g.drawRegion(sprite, 227, 55, 14, 14, 2, worldX - 7,
                                        worldY - 21, 0);
                            } else {
                                g.drawRegion(sprite, 227, 55, 14, 14, 0, worldX
                                        + getWidth() + 7, worldY - 21, 0);
                            }
                        case 0:
                            if (facing == 0) {
                                g.drawRegion(sprite, 227, 69, 10, 10, 2, worldX + 3,
                                        worldY - 12, 0);
                            } else {
                                g.drawRegion(sprite, 227, 69, 10, 10, 0, getWidth()
                                        - 3 + worldX, worldY - 12, 0);
                            }
                            break;
                        default:
                            return;
                    }
                }
            } else {
                // Uses the same placement as the sheet branch, but reads the rectangle from the
                // current weapon's image.
                g.drawRegion(frameImage, frameTable[animIndex][2],
                        frameTable[animIndex][3], frameTable[animIndex][0],
                        frameTable[animIndex][1], facing, worldX, worldY
                        - frameTable[animIndex][1], 0);
            }
        }
    }
}
