/*
 * Runs one level: it reads a level's header and per-block object lists from a map resource, keeps
 * the player against those objects, and moves, damages and draws every actor in the current block.
 * Positions are kept in map coordinates, with the player's left edge at GameData.viewX and feet at
 * GameData.viewY; GameData.offsetX and offsetY turn them into the screen coordinates worldX and
 * worldY, and only shots are stored directly in screen space. loadLevel must run first: it reads
 * the header, allocates the actor tables and loads the start block. Per-tick work is split across
 * updateBullets (which also caches the player's size), updateEnemies and updateAll, and drawing
 * across paint and renderSprites. When the player crosses a block edge, scrollHorizontally or
 * scrollVertically sets gameState 5, and scrollStep then swaps in the neighbouring block.
 */
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Extends GameData, whose static fields hold the view and world positions, offsets, contact flags,
 * energy, lives, ammo and gameState used throughout. Almost all per-level state here lives in int
 * arrays with one row per slot and fixed column meanings. A slot whose column 0 is 0 is free.
 */
class GameLevel extends GameData {
    /**
     * paint resets this to a medium system font and then switches it to small or medium for each
     * labelled enemy, so after paint it holds whichever font the last such enemy used.
     */
    Font font;

    /**
     * Always used as (nextInt() >>> 1) % n; the unsigned shift clears the sign bit, so the result
     * lies in 0..n-1.
     */
    private Random random;
    /**
     * backImage, ladderImage and enemyImage come from loadImages; controlImage, bomImage, boxImage
     * and woodImage come from loadSprites. file1Image and file5Image are created in loadBlock only
     * when a type 9/10 or type 12 boss actually spawns, and unloadLevel drops only those two.
     */
    private Image backImage;
    private Image controlImage;
    private Image boxImage;
    private Image ladderImage;
    private Image bomImage;
    private Image woodImage;
    private Image enemyImage;
    private Image file5Image;
    private Image file1Image;
    /**
     * Set by loadLevel, where it also names the map resource.
     */
    private int mapNumber;
    /**
     * One row per enemy animation frame, indexed by enemies[i][4]: width, height, source x and y
     * in enemyImage, then an anchor distance that setEnemyAnimation keeps still. Walk frames 3 to
     * 6 add a sixth column, the step length used in AI state 3.
     */
    private int[][] enemySpriteData;
    /**
     * One row per pickup or gremlin kind, and per HUD weapon icon: width, height, source x and y
     * in bomImage. Gremlins add 14 times their frame to the source x, which matches the 14-unit
     * width of kinds 7 and 8.
     */
    private int[][] spriteSizes;
    /**
     * One row per shot type: [0] anchor (0 centred, 1 bottom-centred, 2 left edge and vertical
     * centre), [1] animation mode (0 frames across, 1 frames down, 2 chain to the type in [2]),
     * [2] frame count or next type (-1 ends), [3] width, [4] height, [5] and [6] source, [7] ticks
     * per frame, [8] 1 if it deals damage, [9] damage. Rows with [8] at 0 stop at nine entries, so
     * [9] may be read only after [8] is checked.
     */
    private int[][] shotData;
    /**
     * One row per object type: width, height, source x and y in the image that type is drawn from.
     * Boss rows carry extra columns: [4] and [5] offset the boss's gun, and in the type 9 and 10
     * rows [6] is the left edge of the region bullets can hit.
     */
    private int[][] objectSizes;
    /**
     * One row per bullet type: width, height, source x and y in GameData.spriteSheet, [4] the shot
     * type spawned where the bullet stops (-1 for none, as in type 2), [5] its first bulletMoves
     * row, [6] damage.
     */
    private int[][] bulletData;
    /**
     * Motion program for bullets. Each row holds dx per tick (applied leftwards when facing 2), dy
     * per tick, the next row (-1 removes the bullet) and [3], so a row lasts [3] + 1 ticks. Type 4
     * starts at row 2 and cycles 2, 3, 4, 5, 2 with dy +3, -3, -3, +3, so it weaves up and down
     * while moving 5 across each tick.
     */
    private int[][] bulletMoves;
    // one row per map object: active, type, layer, x, y, parameter, id
    private int[][] objects;
    /**
     * Five slots of fourteen columns, filled in loadBlock: [0] active, [1] object row, [2] type,
     * [3] state timer, [4] enemySpriteData frame, [5] AI state, [6] health (starts at 100), [7] x,
     * [8] feet y, [9] drawRegion transform (0, or 2 for Sprite.TRANS_MIRROR), [11] and [12] the
     * left and right patrol limits, [13] itemFlags row.
     */
    private int[][] enemies;
    /**
     * Blocks per row of the map grid; a block's index is row * blockWidth + column.
     */
    private int blockWidth;
    /**
     * Number of block rows; the grid holds blockWidth * blockCount blocks, and readLevelHeader
     * sizes blockOffsets and blockSizes to match.
     */
    private int blockCount;
    /**
     * Resource path of the current map; loadBlock opens a new stream on it for every block.
     */
    private String mapPath;
    /**
     * Static, so it is shared by every instance. loadBlock takes the block's offset and size from
     * this field, not from its argument.
     */
    private static int currentBlock;
    /**
     * Eight slots: [0] 0 free, 1 idle, 2 triggered; [1] object row, which supplies the position;
     * [2] kind (object parameter 7 or 8); [3] frame; [4] timer.
     */
    private int[][] gremlins;
    /**
     * Counts 0 to 10 in updateAll for ammo regrowth; loadBlock resets it.
     */
    private int tickCounter;
    /**
     * Row of the ladder or bar the player is on, or -1 for none; only valid for the block that was
     * loaded when it was set.
     */
    private int selectedObject;
    /**
     * Eight slots: [0] active, [1] motion (0 straight, other values hit only from above), [2]
     * owner (0 the player, 1 an enemy or boss), [3] bulletData type, [4] x and [5] y in map space,
     * [6] transform 0 or 2, [7] current bulletMoves row, [8] ticks spent in that row.
     */
    private int[][] bullets;
    /**
     * Type 12 boss: [0] 0 absent, 1 fighting, 2 dying; [1] object row; [2] timer; [3] movement
     * phase; [4] health (1800); [5] bullet type (8, then 9 at 400 health or less); [7] x and [8]
     * y; [9] frame; [10] transform; [11] itemFlags row.
     */
    private int[] boss3State;
    /**
     * Set to 40 when the player fires, or when an enemy or boss 1 spots the player; updateAll
     * counts it down. While it is above 0, enemies go on alert and their pause leads into
     * shooting.
     */
    private int cooldown;
    /**
     * Text drawn above enemies in AI state 1.
     */
    private String label;
    /**
     * Four slots: [0] 0 free, 1 waiting, 2 collected and rising; [1] object row; [2] kind (object
     * parameter); [3] rise offset; [4] x; [5] y; [6] itemFlags row.
     */
    private int[][] pickups;
    /**
     * Type 11 boss: [0] 0 absent, 1 fighting, 2 dying; [1] object row; [2] timer; [3] phase; [4]
     * health (500); [5] itemFlags row.
     */
    private int[] bossState;
    /**
     * Type 9 or 10 boss: the first five columns mean the same as in bossState, with 1500 health;
     * [7] its own x, separate from the object's; [8] frame drawn from file1Image; [9] itemFlags
     * row.
     */
    private int[] boss2State;
    /**
     * Row of the block's type 17 switch, or -1 when the block has none.
     */
    private int targetObject;
    /**
     * Switch frame, 0 for off or 1 for on; paint moves the source y down by one frame height per
     * step.
     */
    private int itemAnimFrame;
    /**
     * Explosion sequence after a boss dies: [0] active, [1] steps left, [2] tick within the step,
     * [3] to [6] a screen box as x, y, width, height, [8] which boss it belongs to (0, 1 or 2).
     */
    private int[] countdown;
    /**
     * Five slots of short-lived effects: [0] active, [1] shotData type, [2] tick in the current
     * frame, [3] frame, [4] x and [5] y in screen coordinates, [6] transform, [7] owner (0 hurts
     * enemies, other values hurt the player).
     */
    private int[][] shots;
    /**
     * Set by findNearbyEnemy; read by getEnemyFacing, getEnemyDistance and stopEnemyTracking;
     * becomes -1 after stopEnemyTracking.
     */
    private int targetEnemy;
    /**
     * Copy of the player's width, taken at the start of updateBullets.
     */
    private int playerWidth;
    private int playerHeight;
    /**
     * Direction of the pending block change, read by scrollStep: 0 right, 1 up, 2 left, 3 down.
     */
    private int moveMode;
    /**
     * The dx or dy that carried the player over the edge; scrollStep applies it only after the new
     * block has loaded.
     */
    private int scrollDistance;
    /**
     * Byte offset of each block's object list, counted from the start of the map resource.
     */
    private int[] blockOffsets;
    /**
     * Object count of each block. A record is 14 bytes, and a type 13 record is 6 bytes longer.
     */
    private int[] blockSizes;
    // one row per map id: id, state
    private int[][] itemFlags;
    /**
     * Start x, y and block index, taken from the header and overwritten by a type 40 object each
     * time its block loads.
     */
    private int[] startPosition;
    /**
     * Number of itemFlags rows used so far; rows are added in loadBlock and never removed during a
     * level.
     */
    private int itemCount;
    /**
     * itemFlags row of the current switch, set together with targetObject in loadBlock.
     */
    private int activeItemIndex;
    /**
     * Set when a boss whose object parameter is non-zero dies; from then on shots, bullets and
     * boss 2 contact no longer lower energy. readLevelHeader clears it.
     */
    private boolean noHealthLoss;

    /**
     * Fills the lookup tables only. The actor arrays and objects stay null until loadLevel runs,
     * so no update or paint may come before it.
     */
    public GameLevel() {
        this.label = "z";
        this.noHealthLoss = false;
        this.mapNumber = 1;
        this.objectSizes = new int[][] { { 57, 99, 0, 0 }, { 64, 35, 82, 72 }, { 58, 72, 88, 0 }, { 77, 26, 0, 147 }, { 15, 44, 16, 47 }, { 16, 176, 0, 0 }, { 16, 21, 32, 0 }, { 0 }, { 0 }, { 88, 45, 0, 0, 12, 20, 12 }, { 75, 55, 0, 0, 0, 25, 19 }, { 42, 32, 0, 36 }, { 70, 43, 0, 0, 38, 30 }, { 18, 36, 127, 32 }, { 19, 11, 0, 0 }, { 27, 26, 0, 0 }, { 48, 41, 0, 225 }, { 20, 18, 27, 0 }, { 16, 29, 112, 37 }, { 16, 52, 150, 50 }, { 16, 66, 166, 36 }, { 16, 81, 182, 0 }, { 176, 30, 0, 0 }, { 79, 28, 71, 74 }, { 71, 21, 0, 74 }, { 83, 21, 0, 53 }, { 112, 16, 0, 37 }, { 32, 56, 56, 0 }, { 52, 48, 0, 99 }, { 21, 65, 57, 56 }, { 30, 170, 146, 0 }, { 100, 39, 0, 0 }, { 100, 39, 0, 39 }, { 140, 14, 0, 0 }, { 57, 16, 0, 0 }, { 25, 49, 0, 16 }, { 27, 49, 25, 16 }, { 13, 49, 52, 16 }, { 25, 19, 0, 65 }, { 12, 18, 36, 136 }, { 23, 38, 24, 0 }, { 25, 38, 0, 0 }, { 100, 53, 0, 0, 0, 13, 25 }, { 76, 64, 0, 0 } };
        this.enemySpriteData = new int[][] { { 18, 36, 127, 32, 3 }, { 29, 35, 0, 35, 10 }, { 28, 35, 30, 35, 10 }, { 26, 35, 85, 0, 17, 9 }, { 29, 35, 56, 0, 12, 0 }, { 27, 35, 29, 0, 17, 9 }, { 29, 35, 0, 0, 10, 0 }, { 21, 34, 58, 35, 6 }, { 21, 34, 58, 35, 8 }, { 24, 24, 103, 45, 7 }, { 31, 26, 113, 5, 5 } };
        this.spriteSizes = new int[][] { { 32, 11, 0, 0 }, { 29, 10, 32, 45 }, { 32, 9, 0, 46 }, { 17, 11, 65, 44 }, { 33, 12, 42, 12 }, { 15, 12, 73, 0 }, { 17, 11, 75, 14 }, { 14, 12, 0, 12 }, { 14, 12, 32, 0 }, { 24, 21, 0, 24 }, { 24, 21, 24, 24 }, { 24, 21, 48, 24 }, { 16, 16, 89, 25 }, { 14, 21, 92, 0 } };
        this.random = new Random();
        // For example, bullet type 0 is 18 wide, starts on motion row 0 and deals 50 damage; type
        // 6, fired by enemies in state 4, deals 6.
        this.bulletData = new int[][] { { 18, 5, 77, 87, 0, 0, 50 }, { 18, 5, 77, 87, 0, 0, 45 }, { 55, 28, 0, 110, -1, 1, 100 }, { 6, 3, 95, 30, 0, 0, 40 }, { 15, 7, 48, 86, 3, 2, 200 }, { 9, 12, 36, 95, 4, 6, 150 }, { 6, 3, 95, 30, 0, 0, 6 }, { 19, 8, 19, 34, 3, 0, 14 }, { 13, 14, 18, 94, 0, 9, 15 }, { 16, 16, 104, 70, 10, 10, 10 } };
        this.bulletMoves = new int[][] { { 12, 0, 0, 0 }, { 0, 0, -1, 0 }, { 5, 3, 3, 0 }, { 5, -3, 4, 0 }, { 5, -3, 5, 0 }, { 5, 3, 2, 0 }, { 8, -3, 7, 4 }, { 8, 3, 8, 4 }, { 2, 6, 8, 3 }, { 3, 6, 9, 0 }, { 1, 5, 10, 0 } };
        this.shotData = new int[][] { { 0, 0, 3, 14, 15, 56, 94, 1, 0 }, { 2, 0, 1, 13, 6, 105, 29, 1, 0 }, { 2, 0, 2, 55, 28, 0, 110, 2, 1, 100 }, { 0, 0, 4, 12, 12, 0, 82, 0, 0 }, { 0, 2, 5, 21, 21, 2, 50, 0, 0 }, { 0, 2, 6, 29, 27, 23, 42, 0, 0 }, { 0, 2, 7, 32, 32, 55, 37, 0, 1, 150 }, { 0, 2, -1, 32, 32, 87, 37, 0, 0 }, { 1, 2, 11, 15, 16, 2, 33, 2, 1, 150 }, { 1, 0, 1, 26, 25, 94, 0, 4, 0 }, { 1, 0, 1, 15, 16, 2, 33, 4, 1, 10 }, { 1, 2, 12, 29, 27, 23, 42, 2, 0 }, { 1, 2, -1, 32, 32, 55, 37, 2, 0 }, { 0, 2, 14, 15, 15, 89, 70, 3, 0 }, { 0, 2, -1, 22, 21, 50, 0, 3, 0 }, { 0, 2, -1, 49, 32, 0, 0, 3, 0 } };
    }

    int getMapNumber() {
        return this.mapNumber;
    }

    int getLives() {
        return GameData.lives;
    }

    int getEnergy() {
        return GameData.energy;
    }

    void setLives(final int value) {
        GameData.lives = value;
    }

    /**
     * Called at level start and before each block change, because loadBlock renumbers object rows
     * and an old index would point at an unrelated object.
     */
    void clearSelection() {
        this.selectedObject = -1;
    }

    /**
     * Looks for a type 5 object (a ladder drawn from ladderImage, whose height is parameter [5])
     * that the player overlaps horizontally, using objectSizes[5][0] as its width; mode picks the
     * vertical test. Mode 0 needs the player's top inside the ladder. Mode 1 needs the top at or
     * above the ladder's top, with the feet no more than 10 above it. Mode 2 needs the feet
     * inside, and mode 3 is mode 2 on any layer, layer 0 included. It returns true only when it
     * selects a ladder other than the current one.
     */
    boolean selectObjectAt(final Player player, final int mode) {
        switch (mode) {
            case 0: {
                for (int j = 0; j < this.objects.length; ++j) {
                    // Horizontal example with a 16-wide ladder at x 100 and a player 20 wide:
                    // viewX 90 matches through the first clause, viewX 110 through the second, and
                    // viewX 117 through neither.
                    if (this.objects[j][0] == 1 && this.objects[j][1] == 5 && (this.objects[j][2] == 1 || this.objects[j][2] == 2) && (GameData.viewX <= this.objects[j][3] && GameData.viewX + player.getWidth() > this.objects[j][3] || (GameData.viewX >= this.objects[j][3] && GameData.viewX <= this.objects[j][3] + this.objectSizes[5][0])) && GameData.viewY - player.getHeight() >= this.objects[j][4] && GameData.viewY - player.getHeight() <= this.objects[j][4] + this.objects[j][5]) {
                        if (this.selectedObject == -1) {
                            this.selectedObject = j;
                            return true;
                        }
                        // A match on the ladder that is already selected falls through, so the
                        // scan goes on and a second overlapping ladder can still be picked;
                        // overlapping only the selected one gives false.
                        if (this.selectedObject != j) {
                            this.selectedObject = j;
                            return true;
                        }
                    }
                }
                break;
            }
            // Mode 1 catches a player standing on or just over the top of a ladder, their feet
            // within 10 above its top.
            case 1: {
                for (int j = 0; j < this.objects.length; ++j) {
                    if (this.objects[j][0] == 1 && this.objects[j][1] == 5 && (this.objects[j][2] == 1 || this.objects[j][2] == 2) && (GameData.viewX <= this.objects[j][3] && GameData.viewX + player.getWidth() > this.objects[j][3] || (GameData.viewX >= this.objects[j][3] && GameData.viewX <= this.objects[j][3] + this.objectSizes[5][0])) && GameData.viewY - player.getHeight() <= this.objects[j][4] && GameData.viewY >= this.objects[j][4] - 10) {
                        if (this.selectedObject == -1) {
                            this.selectedObject = j;
                            return true;
                        }
                        if (this.selectedObject != j) {
                            this.selectedObject = j;
                            return true;
                        }
                    }
                }
                break;
            }
            // scrollStep uses this mode after moving down a block while hanging.
            case 2: {
                for (int j = 0; j < this.objects.length; ++j) {
                    if (this.objects[j][0] == 1 && this.objects[j][1] == 5 && (this.objects[j][2] == 1 || this.objects[j][2] == 2) && (GameData.viewX <= this.objects[j][3] && GameData.viewX + player.getWidth() > this.objects[j][3] || (GameData.viewX >= this.objects[j][3] && GameData.viewX <= this.objects[j][3] + this.objectSizes[5][0])) && GameData.viewY >= this.objects[j][4] && GameData.viewY <= this.objects[j][4] + this.objects[j][5]) {
                        if (this.selectedObject == -1) {
                            this.selectedObject = j;
                            return true;
                        }
                        if (this.selectedObject != j) {
                            this.selectedObject = j;
                            return true;
                        }
                    }
                }
                break;
            }
            // scrollStep uses this mode after moving up a block while hanging; the missing layer
            // check lets layer 0 ladders count.
            case 3: {
                for (int j = 0; j < this.objects.length; ++j) {
                    if (this.objects[j][0] == 1 && this.objects[j][1] == 5 && (GameData.viewX <= this.objects[j][3] && GameData.viewX + player.getWidth() > this.objects[j][3] || (GameData.viewX >= this.objects[j][3] && GameData.viewX <= this.objects[j][3] + this.objectSizes[5][0])) && GameData.viewY >= this.objects[j][4] && GameData.viewY <= this.objects[j][4] + this.objects[j][5]) {
                        if (this.selectedObject == -1) {
                            this.selectedObject = j;
                            return true;
                        }
                        if (this.selectedObject != j) {
                            this.selectedObject = j;
                            return true;
                        }
                    }
                }
                break;
            }
        }
        // Also reached for any mode outside 0..3.
        return false;
    }

    /**
     * Gives every actor table fresh zeroed rows, so every slot starts free and every boss absent.
     * loadLevel calls it after readLevelHeader and before startLevel, whose loadBlock writes into
     * these arrays; after resetLevelState or unloadLevel it must run again.
     */
    void allocateArrays() {
        this.enemies = null;
        this.enemies = new int[5][14];
        this.gremlins = null;
        this.gremlins = new int[8][5];
        this.bullets = null;
        this.bullets = new int[8][9];
        this.shots = null;
        this.shots = new int[5][8];
        this.pickups = null;
        this.pickups = new int[4][7];
        this.bossState = null;
        this.bossState = new int[] { 0, 0, 0, 0, 0, 0 };
        this.boss2State = null;
        this.boss2State = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
        this.boss3State = null;
        this.boss3State = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
        this.countdown = null;
        this.countdown = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    }

    /**
     * Returns -1 when all eight slots are busy; each caller in this class checks for that, and
     * spawnBullet also ignores an out-of-range slot.
     */
    int findFreeBulletSlot() {
        for (int i = 0; i < this.bullets.length; ++i) {
            if (this.bullets[i][0] == 0) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Fills one slot with a new bullet at map position x, y. direction is both the drawRegion
     * transform and the travel direction (2 moves left). motion chooses the hit rules: 0 is
     * straight, and other values hit only from above.
     */
    void spawnBullet(final int slot, final int motion, final int owner, final int type, final int x, final int y, final int direction) {
        if (slot < 0 || slot >= this.bullets.length) {
            return;
        }
        this.bullets[slot][4] = x;
        // A player's bullet fired to the left starts at the muzzle and extends left, so x is moved
        // back by the bullet's width: type 0, 18 wide, fired from 100 starts at 82. The cooldown
        // of 40 is what puts enemies on alert in updateEnemies.
        if (owner == 0) {
            if (direction == 2) {
                this.bullets[slot][4] -= this.bulletData[type][0];
            }
            this.cooldown = 40;
        }
        this.bullets[slot][0] = 1;
        this.bullets[slot][1] = motion;
        this.bullets[slot][2] = owner;
        this.bullets[slot][3] = type;
        this.bullets[slot][5] = y;
        this.bullets[slot][6] = direction;
        // Motion starts at the type's first bulletMoves row, with no ticks yet spent in it.
        this.bullets[slot][7] = this.bulletData[type][5];
        this.bullets[slot][8] = 0;
    }

    /**
     * Only column 0 is cleared; spawnBullet rewrites every other column when the slot is reused.
     */
    void clearBullets() {
        for (int i = 0; i < this.bullets.length; ++i) {
            this.bullets[i][0] = 0;
        }
    }

    /**
     * Moves the player dx across, stopping at solid objects on layers 1 and 2. It returns false,
     * without moving, only when that side is already marked blocked (contactFlags[0] on the right,
     * [2] on the left). A dx of 0 takes the left branch. Moving one way clears the contact flag of
     * the other side.
     */
    boolean tryMove(final Player player, final int dx) {
        int clamp = 1;
        int newX = 0;
        if (dx > 0) {
            // Rightward moves are refused while contactFlags[0] records a wall on the right.
            if (GameData.contactFlags[0] == 0) {
                clamp = 0;
                GameData.contactFlags[2] = 0;
                for (int j = 0; j < this.objects.length; ++j) {
                    if (this.objects[j][0] == 1 && (this.objects[j][2] == 1 || this.objects[j][2] == 2)) {
                        switch (this.objects[j][1]) {
                            case 6:
                            case 7:
                            case 8:
                            case 15:
                            case 16: {
                                // collideHorizontal gets the width plus dx as a look-ahead. On a
                                // hit it sets viewX to x - (width + dx), and the dx that
                                // scrollHorizontally adds afterwards leaves the right edge exactly
                                // on x. Example: a wall at 120, width 20, dx 4: viewX becomes 96,
                                // then 100, so the right edge rests at 120.
                                if (this.collideHorizontal(player.getWidth() + dx, player.getHeight(), this.objects[j][3], this.objects[j][4], this.objectSizes[this.objects[j][1]][0], this.objectSizes[this.objects[j][1]][1])) {
                                    newX = this.objects[j][3] - GameData.viewX - player.getWidth();
                                }
                                break;
                            }
                            case 22: {
                                // The width of type 22 is its parameter [5]. Its solid band starts
                                // 4 below its top and is 30 - 23 = 7 tall.
                                if (this.collideHorizontal(player.getWidth() + dx, player.getHeight(), this.objects[j][3], this.objects[j][4] + 4, this.objects[j][5], this.objectSizes[this.objects[j][1]][1] - 23)) {
                                    newX = this.objects[j][3] - GameData.viewX - player.getWidth();
                                }
                                break;
                            }
                            case 23: {
                                if (this.collideHorizontal(player.getWidth() + dx, player.getHeight(), this.objects[j][3], this.objects[j][4] + 4, this.objectSizes[this.objects[j][1]][0], this.objectSizes[this.objects[j][1]][1] - 15)) {
                                    newX = this.objects[j][3] - GameData.viewX - player.getWidth();
                                }
                                break;
                            }
                            case 25: {
                                // Type 25 is drawn with parameter [5] as its transform. With 0 the
                                // box is 83 wide and 21 - 8 = 13 tall, starting 4 below y;
                                // otherwise width and height swap, to fit the rotated sprite.
                                if (this.objects[j][5] == 0) {
                                    if (this.collideHorizontal(player.getWidth() + dx, player.getHeight(), this.objects[j][3], this.objects[j][4] + 4, this.objectSizes[this.objects[j][1]][0], this.objectSizes[this.objects[j][1]][1] - 8)) {
                                        newX = this.objects[j][3] - GameData.viewX - player.getWidth();
                                    }
                                    break;
                                }
                                if (this.collideHorizontal(player.getWidth() + dx, player.getHeight(), this.objects[j][3] + 4, this.objects[j][4], this.objectSizes[this.objects[j][1]][1] - 8, this.objectSizes[this.objects[j][1]][0])) {
                                    newX = this.objects[j][3] - GameData.viewX - player.getWidth();
                                }
                                break;
                            }
                        }
                    }
                }
                // clamp is 0 by this point, so the player is moved by dx; any wall hit has already
                // repositioned viewX inside collideHorizontal.
                if (clamp != 0) {
                    this.scrollHorizontally(player, newX);
                }
                else {
                    this.scrollHorizontally(player, dx);
                }
                return true;
            }
        }
        else if (GameData.contactFlags[2] == 0) {
            // Moving left clears the right-hand contact, since the player is leaving that wall.
            clamp = 0;
            GameData.contactFlags[0] = 0;
            for (int j = 0; j < this.objects.length; ++j) {
                if (this.objects[j][0] == 1 && (this.objects[j][2] == 1 || this.objects[j][2] == 2)) {
                    switch (this.objects[j][1]) {
                        case 6:
                        case 7:
                        case 8:
                        case 15:
                        case 16: {
                            // hitsLeftWall only records the wall's face in contactRects[2] and
                            // sets contactFlags[2]. Unlike the right-hand test it does not move
                            // the player, so the full dx is applied; snapToLeftWall, through
                            // pushOutOfLeftWalls, is what puts the left edge back on the face.
                            if (this.hitsLeftWall(player.getWidth(), dx, player.getHeight(), this.objects[j][3], this.objects[j][4], this.objectSizes[this.objects[j][1]][0], this.objectSizes[this.objects[j][1]][1])) {
                                newX = this.objects[j][3] + this.objectSizes[this.objects[j][1]][0] - GameData.viewX;
                            }
                            break;
                        }
                        case 22: {
                            if (this.hitsLeftWall(player.getWidth(), dx, player.getHeight(), this.objects[j][3], this.objects[j][4] + 4, this.objects[j][5], this.objectSizes[this.objects[j][1]][1] - 23)) {
                                newX = this.objects[j][3] + this.objects[j][5] - GameData.viewX;
                            }
                            break;
                        }
                        // On this side type 24 is tested, where rightward movement tests type 23.
                        case 24: {
                            if (this.hitsLeftWall(player.getWidth(), dx, player.getHeight(), this.objects[j][3], this.objects[j][4] + 4, this.objectSizes[this.objects[j][1]][0], this.objectSizes[this.objects[j][1]][1] - 8)) {
                                newX = this.objects[j][3] + this.objectSizes[this.objects[j][1]][0] - GameData.viewX;
                            }
                            break;
                        }
                        case 25: {
                            if (this.objects[j][5] == 0) {
                                if (this.hitsLeftWall(player.getWidth(), dx, player.getHeight(), this.objects[j][3], this.objects[j][4] + 4, this.objectSizes[this.objects[j][1]][0], this.objectSizes[this.objects[j][1]][1] - 8)) {
                                    newX = this.objects[j][3] + this.objectSizes[this.objects[j][1]][0] - GameData.viewX;
                                }
                                break;
                            }
                            // A rotated type 25 gives a box 4 in from x, 21 - 8 = 13 wide and 83
                            // tall; the face recorded for it is x + 21.
                            if (this.hitsLeftWall(player.getWidth(), dx, player.getHeight(), this.objects[j][3] + 4, this.objects[j][4], this.objectSizes[this.objects[j][1]][1] - 8, this.objectSizes[this.objects[j][1]][0])) {
                                newX = this.objects[j][3] + this.objectSizes[this.objects[j][1]][1] - GameData.viewX;
                            }
                            break;
                        }
                    }
                }
            }
            if (clamp != 0) {
                this.scrollHorizontally(player, newX);
            }
            else {
                this.scrollHorizontally(player, dx);
            }
            return true;
        }
        return false;
    }

    /**
     * Tests whether moving by dx (negative) carries the player's left edge onto or past the box's
     * right face x + w while the right edge is still at or beyond it. Vertically, the player must
     * either straddle the box top with the feet more than 2 below it, or have their top strictly
     * inside the box. A new face replaces a recorded one only if it lies further left; the face
     * and the box's top and bottom go to contactRects[2]. Example: face at 100, viewX 103, dx -4:
     * 99 <= 100, so it hits.
     */
    boolean hitsLeftWall(final int width, final int dx, final int height, final int x, final int y, final int w, final int h) {
        if (GameData.viewX + dx <= x + w && GameData.viewX + width >= x + w && ((GameData.viewY - height < y && GameData.viewY > y + 2) || (GameData.viewY - height > y && GameData.viewY - height < y + h)) && (GameData.contactFlags[2] == 0 || (GameData.contactFlags[2] == 1 && x + w < GameData.contactRects[2][2]))) {
            GameData.contactFlags[2] = 1;
            GameData.contactRects[2][0] = y;
            GameData.contactRects[2][1] = y + h;
            GameData.contactRects[2][2] = x + w;
            return true;
        }
        return false;
    }

    /**
     * Same test as hitsLeftWall without the dx look-ahead. It also snaps the player's left edge
     * onto the object's right face x + w.
     */
    boolean snapToLeftWall(final int width, final int height, final int x, final int y, final int w, final int h) {
        if (GameData.viewX <= x + w && GameData.viewX + width >= x + w && ((GameData.viewY - height < y && GameData.viewY > y + 2) || (GameData.viewY - height > y && GameData.viewY - height < y + h)) && (GameData.contactFlags[2] == 0 || (GameData.contactFlags[2] == 1 && x + w < GameData.contactRects[2][2]))) {
            GameData.contactFlags[2] = 1;
            GameData.contactRects[2][0] = y;
            GameData.contactRects[2][1] = y + h;
            GameData.contactRects[2][2] = x + w;
            // worldX is recomputed from the new viewX, so the screen and map positions stay in
            // step.
            GameData.viewX = GameData.contactRects[2][2];
            GameData.worldX = GameData.viewX + GameData.offsetX;
            return true;
        }
        return false;
    }

    /**
     * Clears the left contact, then checks every solid object on layers 1 and 2 in row order. Each
     * accepted face snaps viewX at once, so later tests see the player's new position.
     */
    void pushOutOfLeftWalls(final Player player) {
        GameData.contactFlags[2] = 0;
        for (int i = 0; i < this.objects.length; ++i) {
            if (this.objects[i][0] == 1 && (this.objects[i][2] == 1 || this.objects[i][2] == 2)) {
                switch (this.objects[i][1]) {
                    case 6:
                    case 7:
                    case 8:
                    case 15:
                    case 16: {
                        this.snapToLeftWall(player.getWidth(), player.getHeight(), this.objects[i][3], this.objects[i][4], this.objectSizes[this.objects[i][1]][0], this.objectSizes[this.objects[i][1]][1]);
                        break;
                    }
                    case 22: {
                        this.snapToLeftWall(player.getWidth(), player.getHeight(), this.objects[i][3], this.objects[i][4] + 4, this.objects[i][5], this.objectSizes[this.objects[i][1]][1] - 23);
                        break;
                    }
                    case 24: {
                        this.snapToLeftWall(player.getWidth(), player.getHeight(), this.objects[i][3], this.objects[i][4] + 4, this.objectSizes[this.objects[i][1]][0], this.objectSizes[this.objects[i][1]][1] - 8);
                        break;
                    }
                    case 25: {
                        if (this.objects[i][5] == 0) {
                            this.snapToLeftWall(player.getWidth(), player.getHeight(), this.objects[i][3], this.objects[i][4] + 4, this.objectSizes[this.objects[i][1]][0], this.objectSizes[this.objects[i][1]][1] - 8);
                            break;
                        }
                        this.snapToLeftWall(player.getWidth(), player.getHeight(), this.objects[i][3] + 4, this.objects[i][4] + 4, this.objectSizes[this.objects[i][1]][1] - 8, this.objectSizes[this.objects[i][1]][0]);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Hits when the player's right edge (viewX + width) lies between 2 left of the box's left face
     * and the box's right side, using the same vertical rule as hitsLeftWall. It keeps the nearest
     * face, the one with the smallest x, in contactRects[0], and snaps viewX so the right edge
     * sits on that face.
     */
    boolean collideHorizontal(final int width, final int height, final int x, final int y, final int w, final int h) {
        if (GameData.viewX + width >= x - 2 && GameData.viewX + width <= x + w && ((GameData.viewY - height < y && GameData.viewY > y + 2) || (GameData.viewY - height > y && GameData.viewY - height < y + h)) && (GameData.contactFlags[0] == 0 || (GameData.contactFlags[0] == 1 && x < GameData.contactRects[0][2]))) {
            GameData.contactFlags[0] = 1;
            GameData.contactRects[0][0] = y;
            GameData.contactRects[0][1] = y + h;
            GameData.contactRects[0][2] = x;
            GameData.viewX = x - width;
            GameData.worldX = GameData.viewX + GameData.offsetX;
            return true;
        }
        return false;
    }

    /**
     * Right-hand counterpart of pushOutOfLeftWalls: clears contactFlags[0] and lets
     * collideHorizontal snap the player's right edge onto any face it touches. scrollStep calls it
     * after a left or right block change, once the new objects are loaded.
     */
    void pushOutOfRightWalls(final Player player) {
        GameData.contactFlags[0] = 0;
        for (int i = 0; i < this.objects.length; ++i) {
            if (this.objects[i][0] == 1 && (this.objects[i][2] == 1 || this.objects[i][2] == 2)) {
                switch (this.objects[i][1]) {
                    case 6:
                    case 7:
                    case 8:
                    case 15:
                    case 16: {
                        this.collideHorizontal(player.getWidth(), player.getHeight(), this.objects[i][3], this.objects[i][4], this.objectSizes[this.objects[i][1]][0], this.objectSizes[this.objects[i][1]][1]);
                        break;
                    }
                    case 22: {
                        this.collideHorizontal(player.getWidth(), player.getHeight(), this.objects[i][3], this.objects[i][4] + 4, this.objects[i][5], this.objectSizes[this.objects[i][1]][1] - 23);
                        break;
                    }
                    case 23: {
                        this.collideHorizontal(player.getWidth(), player.getHeight(), this.objects[i][3], this.objects[i][4] + 4, this.objectSizes[this.objects[i][1]][0], this.objectSizes[this.objects[i][1]][1] - 15);
                        break;
                    }
                    case 25: {
                        if (this.objects[i][5] == 0) {
                            this.collideHorizontal(player.getWidth(), player.getHeight(), this.objects[i][3], this.objects[i][4] + 4, this.objectSizes[this.objects[i][1]][0], this.objectSizes[this.objects[i][1]][1] - 8);
                            break;
                        }
                        this.collideHorizontal(player.getWidth(), player.getHeight(), this.objects[i][3] + 4, this.objects[i][4], this.objectSizes[this.objects[i][1]][1] - 8, this.objectSizes[this.objects[i][1]][0]);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Floor test for one surface: the feet must be within 4 of y, above or below, and px (callers
     * pass the player's centre x) must lie in x..x+w. On a hit the player is snapped onto y, and
     * the span and height are kept in contactRects[3] for stayOnSurface. Example: feet at 97,
     * surface at 100: |97 - 100| = 3, so viewY becomes 100.
     */
    boolean hitsFloor(final int px, final int x, final int y, final int w) {
        if (Math.abs(GameData.viewY - y) <= 4 && px >= x && px <= x + w) {
            GameData.contactFlags[3] = 1;
            GameData.contactRects[3][0] = x;
            GameData.contactRects[3][1] = x + w;
            GameData.contactRects[3][2] = y;
            GameData.viewY = GameData.contactRects[3][2];
            GameData.worldY = GameData.viewY + GameData.offsetY;
            return true;
        }
        return false;
    }

    /**
     * Returns true at once while a floor is recorded and the player's centre is still over its
     * span; this shortcut does not check height. Otherwise it clears contactFlags[3] and searches
     * layers 1 and 2 for a surface within reach, returning true on the first one found, which also
     * snaps the feet onto it. False means nothing is underfoot.
     */
    boolean stayOnSurface(final Player player) {
        if (GameData.contactFlags[3] == 1 && GameData.viewX + player.getHalfWidth() <= GameData.contactRects[3][1] && GameData.viewX + player.getHalfWidth() >= GameData.contactRects[3][0]) {
            return true;
        }
        GameData.contactFlags[3] = 0;
        for (int i = 0; i < this.objects.length; ++i) {
            if (this.objects[i][0] == 1 && (this.objects[i][2] == 1 || this.objects[i][2] == 2)) {
                switch (this.objects[i][1]) {
                    case 6:
                    case 7:
                    case 8:
                    case 15:
                    case 16: {
                        if (this.hitsFloor(GameData.viewX + player.getHalfWidth(), this.objects[i][3], this.objects[i][4], this.objectSizes[this.objects[i][1]][0])) {
                            return true;
                        }
                        break;
                    }
                    // The top surface of type 22 is 4 below its y and parameter [5] wide.
                    case 22: {
                        if (this.hitsFloor(GameData.viewX + player.getHalfWidth(), this.objects[i][3], this.objects[i][4] + 4, this.objects[i][5])) {
                            return true;
                        }
                        break;
                    }
                    case 23:
                    case 24: {
                        if (this.hitsFloor(GameData.viewX + player.getHalfWidth(), this.objects[i][3], this.objects[i][4] + 4, this.objectSizes[this.objects[i][1]][0])) {
                            return true;
                        }
                        break;
                    }
                    case 25: {
                        if (this.objects[i][5] == 0) {
                            if (this.hitsFloor(GameData.viewX + player.getHalfWidth(), this.objects[i][3], this.objects[i][4] + 4, this.objectSizes[this.objects[i][1]][0])) {
                                return true;
                            }
                            break;
                        }
                        // A rotated type 25 offers a surface 4 in from x, 21 - 18 = 3 wide, at its
                        // raw y.
                        if (this.hitsFloor(GameData.viewX + player.getHalfWidth(), this.objects[i][3] + 4, this.objects[i][4], this.objectSizes[this.objects[i][1]][1] - 18)) {
                            return true;
                        }
                        break;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Valid only after selectObjectAt or selectBar returned true; with selectedObject at -1
     * the index throws.
     */
    int getSelectedX() {
        return this.objects[this.selectedObject][3];
    }

    /**
     * Same precondition as getSelectedX.
     */
    int getSelectedY() {
        return this.objects[this.selectedObject][4];
    }

    /**
     * Parameter [5]; for a ladder this is its height, the span selectObjectAt climbs.
     */
    int getSelectedData() {
        return this.objects[this.selectedObject][5];
    }

    /**
     * Selects the first active type 26 object on layers 1 or 2 whose underside holds the player's
     * top: strictly between its y and y + 16 + 4. Horizontally, either the bar's left end lies
     * strictly inside the player, or the player's left edge lies strictly inside the bar's
     * 112-unit width. Unlike selectObjectAt, it also returns true when it reselects the same bar.
     */
    boolean selectBar(final Player player) {
        for (int i = 0; i < this.objects.length; ++i) {
            if (this.objects[i][1] == 26 && this.objects[i][0] == 1 && (this.objects[i][2] == 1 || this.objects[i][2] == 2) && GameData.viewY - player.getHeight() > this.objects[i][4] && GameData.viewY - player.getHeight() < this.objects[i][4] + this.objectSizes[this.objects[i][1]][1] + 4 && ((GameData.viewX < this.objects[i][3] && GameData.viewX + player.getWidth() > this.objects[i][3]) || (this.objects[i][3] < GameData.viewX && this.objects[i][3] + this.objectSizes[this.objects[i][1]][0] > GameData.viewX))) {
                this.selectedObject = i;
                return true;
            }
        }
        return false;
    }

    /**
     * Starts an effect of the given shot type at screen point x, y in the first free of the five
     * slots; a negative type, or every slot busy, does nothing. The frame [3] starts at 0, except
     * in chain mode, where it holds the type; drawing that mode does not read it.
     */
    void spawnShot(final int type, final int x, final int y, final int transform, final int owner) {
        if (type < 0) {
            return;
        }
        int k = this.findFreeShot();
        if (k >= 0 && k < this.shots.length) {
            this.shots[k][0] = 1;
            this.shots[k][1] = type;
            this.shots[k][2] = 0;
            this.shots[k][4] = x;
            this.shots[k][5] = y;
            this.shots[k][6] = transform;
            this.shots[k][7] = owner;
            switch (this.shotData[type][1]) {
                case 0:
                case 1: {
                    this.shots[k][3] = 0;
                    break;
                }
                case 2: {
                    this.shots[k][3] = type;
                    break;
                }
                case 3: {
                    this.shots[k][3] = 0;
                    break;
                }
            }
            // A left-anchored shot mirrored with transform 2 is moved left by its width so it
            // extends leftwards from x: type 2, 55 wide, from x 100 starts at 45.
            if (this.shotData[type][0] == 2 && transform == 2) {
                this.shots[k][4] -= this.shotData[type][3];
            }
        }
    }

    /**
     * Collects each waiting pickup whose sprite overlaps the player's box. The horizontal test is
     * the usual two-sided one. The vertical test passes when the feet are inside the sprite, or
     * when the sprite's bottom lies between the player's top and feet. Collection marks the slot
     * as rising, sets the item's itemFlags state to 0 so loadBlock will not spawn it again, hides
     * its object and grants the reward for its kind. Uses the player size cached by updateBullets.
     */
    void updatePickups() {
        for (int i = 0; i < this.pickups.length; ++i) {
            if (this.pickups[i][0] == 1 && ((GameData.viewX <= this.pickups[i][4] && GameData.viewX + this.playerWidth >= this.pickups[i][4]) || (GameData.viewX >= this.pickups[i][4] && GameData.viewX <= this.pickups[i][4] + this.spriteSizes[this.pickups[i][2]][0])) && ((GameData.viewY >= this.pickups[i][5] && GameData.viewY <= this.pickups[i][5] + this.spriteSizes[this.pickups[i][2]][1]) || (this.pickups[i][5] + this.spriteSizes[this.pickups[i][2]][1] <= GameData.viewY && this.pickups[i][5] + this.spriteSizes[this.pickups[i][2]][1] >= GameData.viewY - this.playerHeight))) {
                this.pickups[i][0] = 2;
                this.itemFlags[this.pickups[i][6]][1] = 0;
                this.objects[this.pickups[i][1]][0] = 0;
                switch (this.pickups[i][2]) {
                    // Kinds 0, 1, 2 and 4 add to the ammo row with the same number and set that
                    // row's column 5 to 1; the count is capped at 99. Example: 80 + 35 = 115, so
                    // the count becomes 99.
                    case 0: {
                        if (GameData.ammo[this.pickups[i][2]][5] != 1) {
                            GameData.ammo[this.pickups[i][2]][5] = 1;
                        }
                        if (GameData.ammo[this.pickups[i][2]][0] + 35 <= 99) {
                            GameData.ammo[this.pickups[i][2]][0] += 35;
                            break;
                        }
                        GameData.ammo[this.pickups[i][2]][0] = 99;
                        break;
                    }
                    case 1: {
                        if (GameData.ammo[this.pickups[i][2]][5] != 1) {
                            GameData.ammo[this.pickups[i][2]][5] = 1;
                        }
                        if (GameData.ammo[this.pickups[i][2]][0] + 35 <= 99) {
                            GameData.ammo[this.pickups[i][2]][0] += 35;
                            break;
                        }
                        GameData.ammo[this.pickups[i][2]][0] = 99;
                        break;
                    }
                    case 2: {
                        if (GameData.ammo[this.pickups[i][2]][5] != 1) {
                            GameData.ammo[this.pickups[i][2]][5] = 1;
                        }
                        if (GameData.ammo[this.pickups[i][2]][0] + 8 <= 99) {
                            GameData.ammo[this.pickups[i][2]][0] += 8;
                            break;
                        }
                        GameData.ammo[this.pickups[i][2]][0] = 99;
                        break;
                    }
                    // Kind 3 fills its row to 99; updateAll also regrows row 3 by one every 11
                    // calls.
                    case 3: {
                        GameData.ammo[this.pickups[i][2]][0] = 99;
                        break;
                    }
                    case 4: {
                        if (GameData.ammo[this.pickups[i][2]][5] != 1) {
                            GameData.ammo[this.pickups[i][2]][5] = 1;
                        }
                        if (GameData.ammo[this.pickups[i][2]][0] + 3 <= 99) {
                            GameData.ammo[this.pickups[i][2]][0] += 3;
                            break;
                        }
                        GameData.ammo[this.pickups[i][2]][0] = 99;
                        break;
                    }
                    // Row 5 is capped at 9, which keeps it to the single digit renderSprites draws
                    // for it.
                    case 5: {
                        if (GameData.ammo[this.pickups[i][2]][0] + 5 <= 9) {
                            GameData.ammo[this.pickups[i][2]][0] += 5;
                            break;
                        }
                        GameData.ammo[this.pickups[i][2]][0] = 9;
                        break;
                    }
                    // The energy bar is drawn energy units wide, so 32 is both the cap and the
                    // bar's full length.
                    case 6: {
                        if (GameData.energy + 20 <= 32) {
                            GameData.energy += 20;
                            break;
                        }
                        GameData.energy = 32;
                        break;
                    }
                    // Kinds 9 to 12 add to rows 0, 1, 2 and 4 without touching column 5.
                    case 9: {
                        if (GameData.ammo[0][0] + 35 <= 99) {
                            GameData.ammo[0][0] += 35;
                            break;
                        }
                        GameData.ammo[0][0] = 99;
                        break;
                    }
                    case 10: {
                        if (GameData.ammo[1][0] + 30 <= 99) {
                            GameData.ammo[1][0] += 30;
                            break;
                        }
                        GameData.ammo[1][0] = 99;
                        break;
                    }
                    case 11: {
                        if (GameData.ammo[2][0] + 30 <= 99) {
                            GameData.ammo[2][0] += 30;
                            break;
                        }
                        GameData.ammo[2][0] = 99;
                        break;
                    }
                    case 12: {
                        if (GameData.ammo[4][0] + 30 <= 99) {
                            GameData.ammo[4][0] += 30;
                            break;
                        }
                        GameData.ammo[4][0] = 99;
                        break;
                    }
                    // Kind 13 adds a life, with no upper limit.
                    case 13: {
                        GameData.lives++;
                        break;
                    }
                }
            }
        }
        // The rise begins on the same call as the pickup: the offset climbs 3, 6, ..., 33 over
        // eleven calls, and the twelfth call frees the slot.
        for (int i = 0; i < this.pickups.length; ++i) {
            if (this.pickups[i][0] == 2) {
                if (this.pickups[i][3] < 33) {
                    this.pickups[i][3] += 3;
                }
                else {
                    this.pickups[i][0] = 0;
                }
            }
        }
    }

    /**
     * Starts the explosion sequence over a screen box: a number of small bursts, then one large
     * one, then the boss is removed (see tickCountdown). width and height must be positive,
     * because the random offsets are taken modulo them.
     */
    void startCountdown(final int steps, final int x, final int y, final int width, final int height, final int boss) {
        this.countdown[0] = 1;
        this.countdown[1] = steps;
        this.countdown[2] = 0;
        this.countdown[3] = x;
        this.countdown[4] = y;
        this.countdown[5] = width;
        this.countdown[6] = height;
        this.countdown[7] = 15;
        this.countdown[8] = boss;
    }

    /**
     * Does its work only on every third call: [2] counts 0, 1, 2, and the next call resets it and
     * uses up a step. While steps remain, a type 13 shot appears at a random point offset 1..width
     * and 1..height from the box corner. At zero, one type 15 shot is centred on the box, and one
     * step later the sequence ends. Example: startCountdown(6, ...) gives five small bursts, one
     * large, then removal, 21 calls in all.
     */
    void tickCountdown() {
        if (this.countdown[0] != 1) {
            return;
        }
        if (this.countdown[2] < 2) {
            this.countdown[2]++;
            return;
        }
        this.countdown[2] = 0;
        this.countdown[1]--;
        if (this.countdown[1] > 0) {
            final int offsetX = (this.random.nextInt() >>> 1) % this.countdown[5] + 1;
            final int offsetY = (this.random.nextInt() >>> 1) % this.countdown[6] + 1;
            // shotData rows 13 and 15 have damage flag 0, so neither burst hurts anyone, whichever
            // owner is passed.
            this.spawnShot(13, this.countdown[3] + offsetX, this.countdown[4] + offsetY, 0, 1);
        }
        else if (this.countdown[1] == 0) {
            this.spawnShot(15, this.countdown[3] + (this.countdown[5] >> 1), this.countdown[4] + (this.countdown[6] >> 1), 0, 0);
        }
        else {
            // Boss 2 and boss 3 are drawn while their state [0] is above 0, so clearing it removes
            // them. Boss 1 is drawn as its type 11 object, which is switched off here instead. A
            // boss object with a non-zero parameter [5] then sets gameState 1.
            this.countdown[0] = 0;
            switch (this.countdown[8]) {
                case 0: {
                    this.bossState[0] = 0;
                    this.objects[this.bossState[1]][0] = 0;
                    if (this.objects[this.bossState[1]][5] != 0) {
                        GameData.gameState = 1;
                    }
                    break;
                }
                case 1: {
                    this.boss2State[0] = 0;
                    if (this.objects[this.boss2State[1]][5] != 0) {
                        GameData.gameState = 1;
                    }
                    break;
                }
                case 2: {
                    this.boss3State[0] = 0;
                    if (this.objects[this.boss3State[1]][5] != 0) {
                        GameData.gameState = 1;
                    }
                    break;
                }
            }
        }
    }

    /**
     * A gremlin triggers when the player's box overlaps its sprite (the same test as for pickups);
     * it then shows frame 2 and waits 20 ticks for kind 8, or 10 for other kinds. Idle gremlins
     * swap between frames 0 and 1 every 31 calls. A triggered gremlin counts down to 0, frees its
     * slot and leaves a type 8 shot 7 right and 12 down from its position in screen space. That
     * shot is enemy-owned and deals 150 to an overlapping player through updateShots.
     */
    void updateGremlins() {
        for (int i = 0; i < this.gremlins.length; ++i) {
            if (this.gremlins[i][0] == 1 && ((GameData.viewX <= this.objects[this.gremlins[i][1]][3] && GameData.viewX + this.playerWidth >= this.objects[this.gremlins[i][1]][3]) || (GameData.viewX >= this.objects[this.gremlins[i][1]][3] && GameData.viewX <= this.objects[this.gremlins[i][1]][3] + this.spriteSizes[this.gremlins[i][2]][0])) && ((GameData.viewY >= this.objects[this.gremlins[i][1]][4] && GameData.viewY <= this.objects[this.gremlins[i][1]][4] + this.spriteSizes[this.gremlins[i][2]][1]) || (this.objects[this.gremlins[i][1]][4] + this.spriteSizes[this.gremlins[i][2]][1] <= GameData.viewY && this.objects[this.gremlins[i][1]][4] + this.spriteSizes[this.gremlins[i][2]][1] >= GameData.viewY - this.playerHeight))) {
                this.gremlins[i][0] = 2;
                this.gremlins[i][3] = 2;
                if (this.gremlins[i][2] == 8) {
                    this.gremlins[i][4] = 20;
                }
                else {
                    this.gremlins[i][4] = 10;
                }
            }
        }
        for (int i = 0; i < this.gremlins.length; ++i) {
            if (this.gremlins[i][0] == 1) {
                if (this.gremlins[i][4] < 30) {
                    this.gremlins[i][4]++;
                }
                else {
                    this.gremlins[i][4] = 0;
                    if (this.gremlins[i][3] == 1) {
                        this.gremlins[i][3] = 0;
                    }
                    else {
                        this.gremlins[i][3] = 1;
                    }
                }
            }
            else if (this.gremlins[i][0] == 2) {
                if (this.gremlins[i][4] > 0) {
                    this.gremlins[i][4]--;
                }
                else {
                    this.gremlins[i][0] = 0;
                    this.spawnShot(8, this.objects[this.gremlins[i][1]][3] + GameData.offsetX + 7, this.objects[this.gremlins[i][1]][4] + 12 + GameData.offsetY, 0, 1);
                }
            }
        }
    }

    /**
     * Damage is dealt only on the first tick of each frame or chained type ([2] == 0), and only by
     * types whose [8] is 1, so a multi-frame damaging shot can strike once per frame. The shot box
     * is converted back to map space, with shotX as its left edge and shotY as its bottom whatever
     * the anchor. Player-owned shots hurt every overlapping enemy, boss and idle gremlin; other
     * shots hurt the player. Then the tick counter advances the animation.
     */
    void updateShots() {
        for (int i = 0; i < this.shots.length; ++i) {
            if (this.shots[i][0] == 1) {
                if (this.shots[i][2] == 0 && this.shotData[this.shots[i][1]][8] == 1) {
                    int shotX = 0;
                    int shotY = 0;
                    switch (this.shotData[this.shots[i][1]][0]) {
                        // Anchor 0 is centred on x, y, so the left edge is x - w/2 and the bottom
                        // y + h/2: a 32 by 32 type 6 shot at screen 100, 50 with zero offsets
                        // gives 84, 66.
                        case 0: {
                            shotX = this.shots[i][4] - (this.shotData[this.shots[i][1]][3] >> 1) - GameData.offsetX;
                            shotY = this.shots[i][5] + (this.shotData[this.shots[i][1]][4] >> 1) - GameData.offsetY;
                            break;
                        }
                        case 1: {
                            shotX = this.shots[i][4] - (this.shotData[this.shots[i][1]][3] >> 1) - GameData.offsetX;
                            shotY = this.shots[i][5] - GameData.offsetY;
                            break;
                        }
                        case 2: {
                            shotX = this.shots[i][4] - GameData.offsetX;
                            shotY = this.shots[i][5] + (this.shotData[this.shots[i][1]][4] >> 1) - GameData.offsetY;
                            break;
                        }
                    }
                    // An enemy's box runs from x across its frame width, and from its feet up by
                    // the frame height. A hit subtracts the shot's damage, switches to hit frame 7
                    // and puts the enemy in AI state 2, where updateEnemies decides whether it
                    // dies.
                    if (this.shots[i][7] == 0) {
                        for (int j = 0; j < this.enemies.length; ++j) {
                            if (this.enemies[j][0] == 1 && this.enemies[j][6] > 0 && ((shotX <= this.enemies[j][7] && shotX + this.shotData[this.shots[i][1]][3] >= this.enemies[j][7]) || (shotX >= this.enemies[j][7] && shotX <= this.enemies[j][7] + this.enemySpriteData[this.enemies[j][4]][0])) && ((shotY >= this.enemies[j][8] && shotY - this.shotData[this.shots[i][1]][4] <= this.enemies[j][8]) || (shotY <= this.enemies[j][8] && shotY >= this.enemies[j][8] - this.enemySpriteData[this.enemies[j][4]][1]))) {
                                this.enemies[j][6] -= this.shotData[this.shots[i][1]][9];
                                this.setEnemyAnimation(j, this.enemies[j][4], 7);
                                this.enemies[j][5] = 2;
                                this.enemies[j][3] = 0;
                            }
                        }
                        // The box of boss 1 is fixed at 42 by 32, the size in objectSizes[11].
                        if (this.bossState[0] == 1 && ((shotX <= this.objects[this.bossState[1]][3] && shotX + this.shotData[this.shots[i][1]][3] >= this.objects[this.bossState[1]][3]) || (shotX >= this.objects[this.bossState[1]][3] && shotX <= this.objects[this.bossState[1]][3] + 42)) && ((shotY >= this.objects[this.bossState[1]][4] && shotY - this.shotData[this.shots[i][1]][4] <= this.objects[this.bossState[1]][4] + 32) || (shotY <= this.objects[this.bossState[1]][4] + 32 && shotY >= this.objects[this.bossState[1]][4]))) {
                            this.bossState[4] -= this.shotData[this.shots[i][1]][9];
                        }
                        // Boss 2 and boss 3 take damage into their state [4]; updateEnemies starts
                        // their death once it reaches 0.
                        if (this.boss2State[0] == 1 && ((shotX <= this.objects[this.boss2State[1]][3] && shotX + this.shotData[this.shots[i][1]][3] >= this.boss2State[7]) || (shotX >= this.boss2State[7] && shotX <= this.boss2State[7] + this.objectSizes[this.objects[this.boss2State[1]][1]][0])) && ((shotY >= this.objects[this.boss2State[1]][4] && shotY - this.shotData[this.shots[i][1]][4] <= this.objects[this.boss2State[1]][4] + this.objectSizes[this.objects[this.boss2State[1]][1]][1]) || (shotY <= this.objects[this.boss2State[1]][4] + this.objectSizes[this.objects[this.boss2State[1]][1]][1] && shotY >= this.objects[this.boss2State[1]][4]))) {
                            this.boss2State[4] -= this.shotData[this.shots[i][1]][9];
                        }
                        if (this.boss3State[0] == 1 && ((shotX <= this.boss3State[7] && shotX + this.shotData[this.shots[i][1]][3] >= this.boss3State[7]) || (shotX >= this.boss3State[7] && shotX <= this.boss3State[7] + this.objectSizes[12][0])) && ((shotY >= this.boss3State[8] && shotY - this.shotData[this.shots[i][1]][4] <= this.boss3State[8] + this.objectSizes[12][1]) || (shotY <= this.boss3State[8] + this.objectSizes[12][1] && shotY >= this.boss3State[8]))) {
                            this.boss3State[4] -= this.shotData[this.shots[i][1]][9];
                        }
                        // A gremlin hit by the player's shot uses a fixed 14 by 12 box. It becomes
                        // triggered with a delay of 10 for kind 8 and 0 for others, and its object
                        // is hidden, so a kind 7 gremlin bursts on the next updateGremlins.
                        for (int j = 0; j < this.gremlins.length; ++j) {
                            if (this.gremlins[j][0] == 1 && ((shotX <= this.objects[this.gremlins[j][1]][3] && shotX + this.shotData[this.shots[i][1]][3] >= this.objects[this.gremlins[j][1]][3]) || (shotX >= this.objects[this.gremlins[j][1]][3] && shotX <= this.objects[this.gremlins[j][1]][3] + 14)) && ((shotY >= this.objects[this.gremlins[j][1]][4] && shotY - this.shotData[this.shots[i][1]][4] <= this.objects[this.gremlins[j][1]][4] + 12) || (shotY <= this.objects[this.gremlins[j][1]][4] + 12 && shotY >= this.objects[this.gremlins[j][1]][4]))) {
                                this.gremlins[j][0] = 2;
                                this.gremlins[j][3] = 2;
                                if (this.gremlins[j][2] == 8) {
                                    this.gremlins[j][4] = 10;
                                }
                                else {
                                    this.gremlins[j][4] = 0;
                                }
                                this.objects[this.gremlins[j][1]][0] = 0;
                            }
                        }
                    }
                    else if (((shotX <= GameData.viewX && shotX + this.shotData[this.shots[i][1]][3] >= GameData.viewX) || (shotX >= GameData.viewX && shotX <= GameData.viewX + this.playerWidth)) && ((shotY >= GameData.viewY && shotY - this.shotData[this.shots[i][1]][4] <= GameData.viewY) || (shotY <= GameData.viewY && shotY >= GameData.viewY - this.playerHeight))) {
                        // The shot hit the player: hurtTimer is set even while noHealthLoss leaves
                        // energy unchanged.
                        if (!this.noHealthLoss) {
                            GameData.energy -= this.shotData[this.shots[i][1]][9];
                        }
                        GameData.hurtTimer = 7;
                    }
                }
                // Once the tick count reaches the type's ticks per frame, frame strips step to the
                // next frame and end after the last, chain types switch to their follow-up type or
                // end at -1, and other modes end. With 0 ticks per frame, as in type 6, the change
                // comes on the same call the shot first runs: type 6 deals its 150 once, becomes
                // type 7 at once, and type 7 ends on the following call.
                if (this.shots[i][2] >= this.shotData[this.shots[i][1]][7]) {
                    switch (this.shotData[this.shots[i][1]][1]) {
                        case 0:
                        case 1: {
                            if (this.shots[i][3] < this.shotData[this.shots[i][1]][2] - 1) {
                                this.shots[i][3]++;
                                this.shots[i][2] = 0;
                                break;
                            }
                            this.shots[i][0] = 0;
                            break;
                        }
                        case 2: {
                            if (this.shotData[this.shots[i][1]][2] > -1) {
                                this.shots[i][1] = this.shotData[this.shots[i][1]][2];
                                this.shots[i][2] = 0;
                                break;
                            }
                            this.shots[i][0] = 0;
                            break;
                        }
                        case 3: {
                            this.shots[i][0] = 0;
                            break;
                        }
                    }
                }
                else {
                    this.shots[i][2]++;
                }
            }
        }
    }

    /**
     * Returns -1 when all five slots are busy; spawnShot then does nothing.
     */
    int findFreeShot() {
        for (int i = 0; i < this.shots.length; ++i) {
            if (this.shots[i][0] == 0) {
                return i;
            }
        }
        return -1;
    }

    void clearShots() {
        for (int i = 0; i < this.shots.length; ++i) {
            this.shots[i][0] = 0;
        }
    }

    /**
     * For side 0 (right) or 2 (left), looks for solid objects on layers 1 and 2 within 6 units
     * beyond that edge of the player that overlap a band from 30 above the player's top down to
     * the feet. top starts at the top of the wall recorded in contactRects[side] and only moves up
     * to higher objects. On finding such an object the method returns false when top is above the
     * player's top; otherwise it returns true. Other sides return true without scanning. Example:
     * player top 60, recorded wall top 70, object in range at y 50: top 50 < 60, so false.
     */
    boolean canMoveTo(final Player player, final int side) {
        int top = GameData.contactRects[side][0];
        if (side == 0) {
            for (int j = 0; j < this.objects.length; ++j) {
                if (this.objects[j][0] == 1 && (this.objects[j][2] == 1 || this.objects[j][2] == 2)) {
                    switch (this.objects[j][1]) {
                        case 1:
                        case 6:
                        case 7:
                        case 8:
                        case 15:
                        case 16: {
                            if (GameData.viewX + player.getWidth() + 6 >= this.objects[j][3] && GameData.viewX <= this.objects[j][3] && ((GameData.viewY - player.getHeight() - 30 < this.objects[j][4] && GameData.viewY > this.objects[j][4]) || (GameData.viewY - player.getHeight() - 30 >= this.objects[j][4] && GameData.viewY - player.getHeight() - 30 <= this.objects[j][4] + this.objectSizes[this.objects[j][1]][1]))) {
                                if (this.objects[j][4] < top) {
                                    top = this.objects[j][4];
                                }
                                if (top < GameData.viewY - player.getHeight()) {
                                    return false;
                                }
                            }
                            break;
                        }
                        case 22: {
                            if (GameData.viewX + player.getWidth() + 6 >= this.objects[j][3] && GameData.viewX <= this.objects[j][3] && ((GameData.viewY - player.getHeight() - 30 < this.objects[j][4] + 3 && GameData.viewY > this.objects[j][4] + 3) || (GameData.viewY - player.getHeight() - 30 > this.objects[j][4] + 3 && GameData.viewY - player.getHeight() - 30 < this.objects[j][4] + 14))) {
                                if (this.objects[j][4] + 3 < top) {
                                    top = this.objects[j][4];
                                }
                                if (top < GameData.viewY - player.getHeight()) {
                                    return false;
                                }
                            }
                            break;
                        }
                        case 23: {
                            if (GameData.viewX + player.getWidth() + 6 >= this.objects[j][3] && GameData.viewX <= this.objects[j][3] && ((GameData.viewY - player.getHeight() - 30 < this.objects[j][4] + 3 && GameData.viewY > this.objects[j][4] + 3) || (GameData.viewY - player.getHeight() - 30 > this.objects[j][4] + 3 && GameData.viewY - player.getHeight() - 30 <= this.objects[j][4] + 14))) {
                                if (this.objects[j][4] + 3 < top) {
                                    top = this.objects[j][4];
                                }
                                if (top < GameData.viewY - player.getHeight()) {
                                    return false;
                                }
                            }
                            break;
                        }
                        case 25: {
                            // Type 25 counts here only with parameter 6, which paint passes as the
                            // transform (Sprite.TRANS_ROT270); its reach downwards is then its
                            // unrotated width, 83.
                            if (this.objects[j][5] == 6 && GameData.viewX + player.getWidth() + 6 >= this.objects[j][3] && GameData.viewX <= this.objects[j][3] && ((GameData.viewY - player.getHeight() - 30 < this.objects[j][4] + 3 && GameData.viewY > this.objects[j][4] + 3) || (GameData.viewY - player.getHeight() - 30 > this.objects[j][4] + 3 && GameData.viewY - player.getHeight() - 30 <= this.objects[j][4] + this.objectSizes[this.objects[j][1]][0]))) {
                                if (this.objects[j][4] + 3 < top) {
                                    top = this.objects[j][4];
                                }
                                if (top < GameData.viewY - player.getHeight()) {
                                    return false;
                                }
                            }
                            break;
                        }
                    }
                }
            }
        }
        else if (side == 2) {
            for (int j = 0; j < this.objects.length; ++j) {
                if (this.objects[j][0] == 1 && (this.objects[j][2] == 1 || this.objects[j][2] == 2)) {
                    switch (this.objects[j][1]) {
                        case 1:
                        case 6:
                        case 7:
                        case 8:
                        case 15:
                        case 16: {
                            if (GameData.viewX + player.getWidth() >= this.objects[j][3] + this.objectSizes[this.objects[j][1]][0] && GameData.viewX - 6 <= this.objects[j][3] + this.objectSizes[this.objects[j][1]][0] && ((GameData.viewY - player.getHeight() - 30 < this.objects[j][4] && GameData.viewY > this.objects[j][4]) || (GameData.viewY - player.getHeight() - 30 >= this.objects[j][4] && GameData.viewY - player.getHeight() - 30 <= this.objects[j][4] + this.objectSizes[this.objects[j][1]][1]))) {
                                if (this.objects[j][4] < top) {
                                    top = this.objects[j][4];
                                }
                                if (top < GameData.viewY - player.getHeight()) {
                                    return false;
                                }
                            }
                            break;
                        }
                        case 22: {
                            if (GameData.viewX + player.getWidth() >= this.objects[j][3] + this.objects[j][5] && GameData.viewX - 6 <= this.objects[j][3] + this.objects[j][5] && ((GameData.viewY - player.getHeight() - 30 < this.objects[j][4] + 3 && GameData.viewY > this.objects[j][4] + 3) || (GameData.viewY - player.getHeight() - 30 > this.objects[j][4] + 3 && GameData.viewY - player.getHeight() - 30 <= this.objects[j][4] + 14))) {
                                if (this.objects[j][4] + 3 < top) {
                                    top = this.objects[j][4];
                                }
                                if (top < GameData.viewY - player.getHeight()) {
                                    return false;
                                }
                            }
                            break;
                        }
                        case 24: {
                            if (GameData.viewX + player.getWidth() >= this.objects[j][3] + this.objectSizes[this.objects[j][1]][0] && GameData.viewX - 6 <= this.objects[j][3] + this.objectSizes[this.objects[j][1]][0] && ((GameData.viewY - player.getHeight() - 30 < this.objects[j][4] + 3 && GameData.viewY > this.objects[j][4] + 3) || (GameData.viewY - player.getHeight() - 30 > this.objects[j][4] + 3 && GameData.viewY - player.getHeight() - 30 < this.objects[j][4] + 14))) {
                                if (this.objects[j][4] + 3 < top) {
                                    top = this.objects[j][4];
                                }
                                if (top < GameData.viewY - player.getHeight()) {
                                    return false;
                                }
                            }
                            break;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Completes a block change requested by scrollHorizontally or scrollVertically through
     * gameState 5. It steps currentBlock in moveMode's direction, loads that block, applies the
     * pending scrollDistance, and shifts the world coordinate by one 176-unit block, so the
     * player's screen position wraps to the opposite edge. Contacts are then rebuilt against the
     * new objects.
     */
    void scrollStep(final Player player) {
        // loadBlock renumbers object rows, so a ladder or bar index kept from the old block would
        // point at an unrelated object.
        this.clearSelection();
        switch (this.moveMode) {
            case 0: {
                // Example, moving right: worldX 170 and dx 8 give worldX 170 + 8 - 176 = 2, while
                // viewX only gains 8. offsetX therefore drops by 176, and the objects of the next
                // column, stored in map coordinates, appear on screen.
                currentBlock++;
                this.loadBlock(currentBlock);
                GameData.worldX = GameData.worldX + this.scrollDistance - 176;
                GameData.viewX += this.scrollDistance;
                GameData.offsetX = GameData.worldX - GameData.viewX;
                // While hanging, the bar is looked up again in the new block; otherwise the floor
                // and the right-hand walls are re-established.
                if (GameData.hanging) {
                    this.selectBar(player);
                    break;
                }
                this.stayOnSurface(player);
                this.pushOutOfRightWalls(player);
                break;
            }
            case 1: {
                currentBlock -= this.blockWidth;
                this.loadBlock(currentBlock);
                GameData.worldY = GameData.worldY + this.scrollDistance + 176;
                GameData.viewY += this.scrollDistance;
                GameData.offsetY = GameData.worldY - GameData.viewY;
                // Moving up only re-selects a ladder, with mode 3; no floor is sought.
                if (GameData.hanging) {
                    this.selectObjectAt(player, 3);
                }
                break;
            }
            case 2: {
                currentBlock--;
                this.loadBlock(currentBlock);
                GameData.worldX = GameData.worldX + this.scrollDistance + 176;
                GameData.viewX += this.scrollDistance;
                GameData.offsetX = GameData.worldX - GameData.viewX;
                if (GameData.hanging) {
                    this.selectBar(player);
                    break;
                }
                this.stayOnSurface(player);
                this.pushOutOfRightWalls(player);
                break;
            }
            case 3: {
                currentBlock += this.blockWidth;
                this.loadBlock(currentBlock);
                GameData.worldY = GameData.worldY + this.scrollDistance - 176;
                GameData.viewY += this.scrollDistance;
                GameData.offsetY = GameData.worldY - GameData.viewY;
                // Moving down while hanging searches with mode 2, which needs the ladder on layer
                // 1 or 2.
                if (GameData.hanging) {
                    this.selectObjectAt(player, 2);
                    break;
                }
                this.stayOnSurface(player);
                break;
            }
        }
    }

    /**
     * Moves the player by dy unless their middle (worldY minus half the height) would cross the
     * bottom edge at 176 going down, or the top edge at 0 going up. A crossing requests a block
     * change (moveMode, scrollDistance, gameState 5) when no boss is active and a neighbouring row
     * exists; otherwise worldY is clamped so the middle sits on the edge. A request leaves the
     * position unchanged; scrollStep applies dy after loading.
     */
    void scrollVertically(final Player player, final int dy) {
        if (dy > 0) {
            if (GameData.worldY + dy - (player.getHeight() >> 1) > 176) {
                if (this.boss2State[0] == 0 && this.boss3State[0] == 0 && this.bossState[0] == 0) {
                    // The row index is currentBlock / blockWidth: with blockWidth 3 and blockCount
                    // 2, block 4 is in row 1, and 1 + 1 < 2 fails, so the player is held at the
                    // bottom.
                    if (currentBlock / this.blockWidth + 1 < this.blockCount) {
                        this.moveMode = 3;
                        this.scrollDistance = dy;
                        GameData.gameState = 5;
                    }
                    else {
                        GameData.worldY = 176 - (player.getHeight() >> 1);
                        GameData.viewY = GameData.worldY - GameData.offsetY;
                    }
                }
                else {
                    GameData.worldY = 176 - (player.getHeight() >> 1);
                    GameData.viewY = GameData.worldY - GameData.offsetY;
                }
            }
            else {
                GameData.worldY += dy;
                GameData.viewY += dy;
            }
        }
        else if (dy < 0) {
            if (GameData.worldY + dy - (player.getHeight() >> 1) <= 0) {
                if (this.boss2State[0] == 0 && this.boss3State[0] == 0 && this.bossState[0] == 0) {
                    if (currentBlock / this.blockWidth + 1 > 1) {
                        // Going up scrolls only while hanging; otherwise the player just moves
                        // above the top edge, into negative worldY.
                        if (GameData.hanging) {
                            this.moveMode = 1;
                            this.scrollDistance = dy;
                            GameData.gameState = 5;
                        }
                        else {
                            GameData.worldY += dy;
                            GameData.viewY += dy;
                        }
                    }
                    else {
                        // 0 minus half the height puts the middle exactly on the top edge.
                        GameData.worldY = 0 - (player.getHeight() >> 1);
                        GameData.viewY = GameData.worldY - GameData.offsetY;
                    }
                }
                else {
                    GameData.worldY = 0 - (player.getHeight() >> 1);
                    GameData.viewY = GameData.worldY - GameData.offsetY;
                }
            }
            else {
                GameData.worldY += dy;
                GameData.viewY += dy;
            }
        }
    }

    /**
     * Same scheme horizontally: the player's centre (worldX plus half the width) crossing
     * screenWidth or 0 requests moveMode 0 or 2, or is clamped to that edge. An active boss of any
     * kind keeps the player inside the block.
     */
    void scrollHorizontally(final Player player, final int dx) {
        if (dx > 0) {
            if (GameData.worldX + dx + player.getHalfWidth() > GameData.screenWidth) {
                if (this.boss2State[0] == 0 && this.boss3State[0] == 0 && this.bossState[0] == 0) {
                    // True when the block is not the last in its row: with blockWidth 4, block 5
                    // is in row 1, whose last index is 2 * 4 - 1 = 7, and 5 < 7 allows the move.
                    if (currentBlock < (currentBlock / this.blockWidth + 1) * this.blockWidth - 1) {
                        this.moveMode = 0;
                        this.scrollDistance = dx;
                        GameData.gameState = 5;
                    }
                    else {
                        GameData.worldX = GameData.screenWidth - player.getHalfWidth();
                        GameData.viewX = GameData.worldX - GameData.offsetX;
                    }
                }
                else {
                    GameData.worldX = GameData.screenWidth - player.getHalfWidth();
                    GameData.viewX = GameData.worldX - GameData.offsetX;
                }
            }
            else {
                GameData.worldX += dx;
                GameData.viewX += dx;
            }
        }
        else if (dx < 0) {
            if (GameData.worldX + dx + player.getHalfWidth() < 0) {
                if (this.boss2State[0] == 0 && this.boss3State[0] == 0 && this.bossState[0] == 0) {
                    // True when the block is not the first in its row: row 1 of width 4 starts at
                    // 4, so block 5 may move left and block 4 may not.
                    if (currentBlock > currentBlock / this.blockWidth * this.blockWidth) {
                        this.moveMode = 2;
                        this.scrollDistance = dx;
                        GameData.gameState = 5;
                    }
                    else {
                        GameData.worldX = 0 - player.getHalfWidth();
                        GameData.viewX = GameData.worldX - GameData.offsetX;
                    }
                }
                else {
                    GameData.worldX = 0 - player.getHalfWidth();
                    GameData.viewX = GameData.worldX - GameData.offsetX;
                }
            }
            else {
                GameData.worldX += dx;
                GameData.viewX += dx;
            }
        }
    }

    /**
     * Returns false when the player's centre x lies over a layer 1 or 2 object of type 22, 23, 24,
     * unrotated 25, 31 or 32, and the point 37 above the feet, moved by dy, falls within that
     * object's top band; the band's depth is the drawn height minus a margin that depends on the
     * type. Returns true when no object matches. The width of type 22 is again its parameter [5].
     */
    boolean isBlocked(final Player player, final int dy) {
        for (int j = 0; j < this.objects.length; ++j) {
            if (this.objects[j][0] == 1 && (this.objects[j][2] == 1 || this.objects[j][2] == 2)) {
                switch (this.objects[j][1]) {
                    case 22: {
                        if (GameData.viewX + player.getHalfWidth() >= this.objects[j][3] && GameData.viewX + player.getHalfWidth() <= this.objects[j][3] + this.objects[j][5] && GameData.viewY - 37 + dy >= this.objects[j][4] && GameData.viewY - 37 + dy <= this.objectSizes[this.objects[j][1]][1] - 19 + this.objects[j][4]) {
                            return false;
                        }
                        break;
                    }
                    case 23: {
                        if (GameData.viewX + player.getHalfWidth() >= this.objects[j][3] && GameData.viewX + player.getHalfWidth() <= this.objects[j][3] + this.objectSizes[this.objects[j][1]][0] && GameData.viewY - 37 + dy >= this.objects[j][4] && GameData.viewY - 37 + dy <= this.objectSizes[this.objects[j][1]][1] - 11 + this.objects[j][4]) {
                            return false;
                        }
                        break;
                    }
                    case 24: {
                        if (GameData.viewX + player.getHalfWidth() >= this.objects[j][3] && GameData.viewX + player.getHalfWidth() <= this.objects[j][3] + this.objectSizes[this.objects[j][1]][0] && GameData.viewY - 37 + dy >= this.objects[j][4] && GameData.viewY - 37 + dy <= this.objectSizes[this.objects[j][1]][1] - 4 + this.objects[j][4]) {
                            return false;
                        }
                        break;
                    }
                    case 25: {
                        if (this.objects[j][5] == 0 && GameData.viewX + player.getHalfWidth() >= this.objects[j][3] && GameData.viewX + player.getHalfWidth() <= this.objects[j][3] + this.objectSizes[this.objects[j][1]][0] && GameData.viewY - 37 + dy >= this.objects[j][4] && GameData.viewY - 37 + dy <= this.objectSizes[this.objects[j][1]][1] - 4 + this.objects[j][4]) {
                            return false;
                        }
                        break;
                    }
                    case 31: {
                        if (GameData.viewX + player.getHalfWidth() >= this.objects[j][3] && GameData.viewX + player.getHalfWidth() <= this.objects[j][3] + this.objectSizes[this.objects[j][1]][0] && GameData.viewY - 37 + dy >= this.objects[j][4] && GameData.viewY - 37 + dy <= this.objectSizes[this.objects[j][1]][1] - 2 + this.objects[j][4]) {
                            return false;
                        }
                        break;
                    }
                    case 32: {
                        if (GameData.viewX + player.getHalfWidth() >= this.objects[j][3] && GameData.viewX + player.getHalfWidth() <= this.objects[j][3] + this.objectSizes[this.objects[j][1]][0] && GameData.viewY - 37 + dy >= this.objects[j][4] && GameData.viewY - 37 + dy <= this.objectSizes[this.objects[j][1]][1] + this.objects[j][4]) {
                            return false;
                        }
                        break;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Going down, surfaces are first checked at the current feet height: if one is within 4,
     * hitsFloor snaps onto it, the gap then passed to scrollVertically is 0, and the method
     * returns true. With no surface in reach, the player falls dy through scrollVertically, which
     * may request a block change. Going up moves viewY and worldY directly, with no edge handling.
     * Every path except landing returns false.
     */
    boolean moveVertically(final Player player, final int dy) {
        int targetY = GameData.viewY + dy;
        if (dy > 0) {
            for (int j = 0; j < this.objects.length; ++j) {
                if (this.objects[j][0] == 1 && (this.objects[j][2] == 1 || this.objects[j][2] == 2)) {
                    switch (this.objects[j][1]) {
                        case 6:
                        case 7:
                        case 8:
                        case 15:
                        case 16: {
                            if (this.hitsFloor(GameData.viewX + player.getHalfWidth(), this.objects[j][3], this.objects[j][4], this.objectSizes[this.objects[j][1]][0])) {
                                this.scrollVertically(player, this.objects[j][4] - GameData.viewY);
                                return true;
                            }
                            break;
                        }
                        case 22: {
                            if (this.hitsFloor(GameData.viewX + player.getHalfWidth(), this.objects[j][3], this.objects[j][4] + 4, this.objects[j][5])) {
                                this.scrollVertically(player, this.objects[j][4] + 4 - GameData.viewY);
                                return true;
                            }
                            break;
                        }
                        case 23:
                        case 24: {
                            if (this.hitsFloor(GameData.viewX + player.getHalfWidth(), this.objects[j][3], this.objects[j][4] + 4, this.objectSizes[this.objects[j][1]][0])) {
                                this.scrollVertically(player, this.objects[j][4] + 4 - GameData.viewY);
                                return true;
                            }
                            break;
                        }
                        case 25: {
                            if (this.objects[j][5] == 0) {
                                if (this.hitsFloor(GameData.viewX + player.getHalfWidth(), this.objects[j][3], this.objects[j][4] + 4, this.objectSizes[this.objects[j][1]][0])) {
                                    this.scrollVertically(player, this.objects[j][4] + 4 - GameData.viewY);
                                    return true;
                                }
                                break;
                            }
                            if (this.hitsFloor(GameData.viewX + player.getHalfWidth(), this.objects[j][3] + 4, this.objects[j][4], this.objectSizes[this.objects[j][1]][1] - 18)) {
                                this.scrollVertically(player, this.objects[j][4] - GameData.viewY);
                                return true;
                            }
                            break;
                        }
                    }
                }
            }
            this.scrollVertically(player, dy);
        }
        else if (dy < 0) {
            GameData.viewY += dy;
            GameData.worldY += dy;
        }
        return false;
    }

    /**
     * Draws bullets and shots, then the status bar across the bottom 32 rows of the screen.
     * Bullets are in map coordinates and get the offsets added; shots are drawn at their stored
     * screen positions.
     */
    void renderSprites(final Graphics g) {
        for (int i = 0; i < this.bullets.length; ++i) {
            if (this.bullets[i][0] == 1) {
                // y is the bullet's vertical centre, and its direction is used as the transform.
                g.drawRegion(GameData.spriteSheet, this.bulletData[this.bullets[i][3]][2], this.bulletData[this.bullets[i][3]][3], this.bulletData[this.bullets[i][3]][0], this.bulletData[this.bullets[i][3]][1], this.bullets[i][6], this.bullets[i][4] + GameData.offsetX, this.bullets[i][5] + GameData.offsetY - (this.bulletData[this.bullets[i][3]][1] >> 1), 0);
            }
        }
        for (int i = 0; i < this.shots.length; ++i) {
            if (this.shots[i][0] == 1) {
                // Frame strips move the source across by the width (mode 0) or down by the height
                // (mode 1), and chain mode draws one fixed cell. Placement follows anchor [0]: 0
                // centres on x, y; 1 centres across with y as the bottom; 2 uses x as the left
                // edge and y as the centre, with the stored transform.
                switch (this.shotData[this.shots[i][1]][0]) {
                    case 0: {
                        switch (this.shotData[this.shots[i][1]][1]) {
                            case 0: {
                                g.drawRegion(GameData.spriteSheet, this.shotData[this.shots[i][1]][5] + this.shots[i][3] * this.shotData[this.shots[i][1]][3], this.shotData[this.shots[i][1]][6], this.shotData[this.shots[i][1]][3], this.shotData[this.shots[i][1]][4], 0, this.shots[i][4] - (this.shotData[this.shots[i][1]][3] >> 1), this.shots[i][5] - (this.shotData[this.shots[i][1]][4] >> 1), 0);
                                break;
                            }
                            case 1: {
                                g.drawRegion(GameData.spriteSheet, this.shotData[this.shots[i][1]][5], this.shotData[this.shots[i][1]][6] + this.shots[i][3] * this.shotData[this.shots[i][1]][4], this.shotData[this.shots[i][1]][3], this.shotData[this.shots[i][1]][4], 0, this.shots[i][4] - (this.shotData[this.shots[i][1]][3] >> 1), this.shots[i][5] - (this.shotData[this.shots[i][1]][4] >> 1), 0);
                                break;
                            }
                            case 2: {
                                g.drawRegion(GameData.spriteSheet, this.shotData[this.shots[i][1]][5], this.shotData[this.shots[i][1]][6], this.shotData[this.shots[i][1]][3], this.shotData[this.shots[i][1]][4], 0, this.shots[i][4] - (this.shotData[this.shots[i][1]][3] >> 1), this.shots[i][5] - (this.shotData[this.shots[i][1]][4] >> 1), 0);
                                break;
                            }
                        }
                        break;
                    }
                    case 1: {
                        switch (this.shotData[this.shots[i][1]][1]) {
                            case 0: {
                                g.drawRegion(GameData.spriteSheet, this.shotData[this.shots[i][1]][5] + this.shots[i][3] * this.shotData[this.shots[i][1]][3], this.shotData[this.shots[i][1]][6], this.shotData[this.shots[i][1]][3], this.shotData[this.shots[i][1]][4], 0, this.shots[i][4] - (this.shotData[this.shots[i][1]][3] >> 1), this.shots[i][5] - this.shotData[this.shots[i][1]][4], 0);
                                break;
                            }
                            case 1: {
                                g.drawRegion(GameData.spriteSheet, this.shotData[this.shots[i][1]][5], this.shotData[this.shots[i][1]][6] + this.shots[i][3] * this.shotData[this.shots[i][1]][4], this.shotData[this.shots[i][1]][3], this.shotData[this.shots[i][1]][4], 0, this.shots[i][4] - (this.shotData[this.shots[i][1]][3] >> 1), this.shots[i][5] - this.shotData[this.shots[i][1]][4], 0);
                                break;
                            }
                            case 2: {
                                g.drawRegion(GameData.spriteSheet, this.shotData[this.shots[i][1]][5], this.shotData[this.shots[i][1]][6], this.shotData[this.shots[i][1]][3], this.shotData[this.shots[i][1]][4], 0, this.shots[i][4] - (this.shotData[this.shots[i][1]][3] >> 1), this.shots[i][5] - this.shotData[this.shots[i][1]][4], 0);
                                break;
                            }
                        }
                        break;
                    }
                    case 2: {
                        switch (this.shotData[this.shots[i][1]][1]) {
                            case 0: {
                                g.drawRegion(GameData.spriteSheet, this.shotData[this.shots[i][1]][5] + this.shots[i][3] * this.shotData[this.shots[i][1]][3], this.shotData[this.shots[i][1]][6], this.shotData[this.shots[i][1]][3], this.shotData[this.shots[i][1]][4], this.shots[i][6], this.shots[i][4], this.shots[i][5] - (this.shotData[this.shots[i][1]][4] >> 1), 0);
                                break;
                            }
                            case 1: {
                                g.drawRegion(GameData.spriteSheet, this.shotData[this.shots[i][1]][5], this.shotData[this.shots[i][1]][6] + this.shots[i][3] * this.shotData[this.shots[i][1]][4], this.shotData[this.shots[i][1]][3], this.shotData[this.shots[i][1]][4], this.shots[i][6], this.shots[i][4], this.shots[i][5] - (this.shotData[this.shots[i][1]][4] >> 1), 0);
                                break;
                            }
                            case 2: {
                                g.drawRegion(GameData.spriteSheet, this.shotData[this.shots[i][1]][5], this.shotData[this.shots[i][1]][6], this.shotData[this.shots[i][1]][3], this.shotData[this.shots[i][1]][4], this.shots[i][6], this.shots[i][4], this.shots[i][5] - (this.shotData[this.shots[i][1]][4] >> 1), 0);
                                break;
                            }
                        }
                        break;
                    }
                }
            }
        }
        g.drawImage(this.controlImage, 0, GameData.screenHeight - 32, 0);
        g.setColor(0, 248, 0);
        // The bar is energy units wide and 2 tall, so 32 energy fills it.
        g.fillRect(5, GameData.screenHeight - 32 + 21, GameData.energy, 2);
        // Digits are 8 by 8 cells in a strip at y 71 of the sprite sheet, digit d at x = d * 8;
        // lives take one cell.
        g.drawRegion(GameData.spriteSheet, GameData.lives * 8, 71, 8, 8, 0, 31, GameData.screenHeight - 32 + 9, 0);
        // Weapon 5 has its own icon on the sprite sheet; the other weapons use their spriteSizes
        // row from bomImage, right-aligned to x 92.
        if (GameData.currentWeapon == 5) {
            g.drawRegion(GameData.spriteSheet, 36, 96, 8, 11, 0, 84, GameData.screenHeight - 32 + 10, 0);
        }
        else {
            g.drawRegion(this.bomImage, this.spriteSizes[GameData.currentWeapon][2], this.spriteSizes[GameData.currentWeapon][3], this.spriteSizes[GameData.currentWeapon][0], this.spriteSizes[GameData.currentWeapon][1], 0, 92 - this.spriteSizes[GameData.currentWeapon][0], GameData.screenHeight - 32 + 10, 0);
        }
        // Ammo is shown as two digits, with a leading 0 below 10: 47 draws cells 4 and 7 (source x
        // 32 and 56), and 5 draws 0 and 5.
        if (GameData.ammo[GameData.currentWeapon][0] >= 10) {
            g.drawRegion(GameData.spriteSheet, GameData.ammo[GameData.currentWeapon][0] / 10 * 8, 71, 8, 8, 0, 100, GameData.screenHeight - 32 + 10, 0);
            g.drawRegion(GameData.spriteSheet, GameData.ammo[GameData.currentWeapon][0] % 10 * 8, 71, 8, 8, 0, 108, GameData.screenHeight - 32 + 10, 0);
        }
        else {
            g.drawRegion(GameData.spriteSheet, 0, 71, 8, 8, 0, 100, GameData.screenHeight - 32 + 10, 0);
            g.drawRegion(GameData.spriteSheet, GameData.ammo[GameData.currentWeapon][0] * 8, 71, 8, 8, 0, 108, GameData.screenHeight - 32 + 10, 0);
        }
        // The count in row 5 is drawn as a single digit; pickups keep it at 9 or below.
        g.drawRegion(GameData.spriteSheet, GameData.ammo[5][0] * 8, 71, 8, 8, 0, 161, GameData.screenHeight - 32 + 10, 0);
    }

    /**
     * Draws the background, then the objects layer by layer (0, 1, 2) so later layers cover
     * earlier ones, then the switch, boss 2, enemies, boss 3, pickups and gremlins on top. Only
     * the listed types are drawn, at their map coordinates plus the offsets.
     */
    void paint(final Graphics g) {
        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        g.setFont(this.font);
        g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        g.drawImage(this.backImage, 0, 0, 0);
        for (int i = 0; i < this.objects.length; ++i) {
            // Layer 0 holds only scenery; the wall, floor and bullet tests read layers 1 and 2
            // only.
            if (this.objects[i][0] == 1 && this.objects[i][2] == 0) {
                switch (this.objects[i][1]) {
                    case 5: {
                        // A ladder is drawn to the height in its parameter [5], the same span
                        // selectObjectAt climbs.
                        g.drawRegion(this.ladderImage, this.objectSizes[this.objects[i][1]][2], this.objectSizes[this.objects[i][1]][3], this.objectSizes[this.objects[i][1]][0], this.objects[i][5], 0, this.objects[i][3] + GameData.offsetX, this.objects[i][4] + GameData.offsetY, 0);
                        break;
                    }
                    case 18:
                    case 19:
                    case 20:
                    case 21: {
                        g.drawRegion(this.woodImage, this.objectSizes[this.objects[i][1]][2], this.objectSizes[this.objects[i][1]][3], this.objectSizes[this.objects[i][1]][0], this.objectSizes[this.objects[i][1]][1], 0, this.objects[i][3] + GameData.offsetX, this.objects[i][4] + GameData.offsetY, 0);
                        break;
                    }
                }
            }
        }
        for (int i = 0; i < this.objects.length; ++i) {
            if (this.objects[i][0] == 1 && this.objects[i][2] == 1) {
                switch (this.objects[i][1]) {
                    case 5: {
                        g.drawRegion(this.ladderImage, this.objectSizes[this.objects[i][1]][2], this.objectSizes[this.objects[i][1]][3], this.objectSizes[this.objects[i][1]][0], this.objects[i][5], 0, this.objects[i][3] + GameData.offsetX, this.objects[i][4] + GameData.offsetY, 0);
                        break;
                    }
                    case 11:
                    case 15: {
                        g.drawRegion(this.boxImage, this.objectSizes[this.objects[i][1]][2], this.objectSizes[this.objects[i][1]][3], this.objectSizes[this.objects[i][1]][0], this.objectSizes[this.objects[i][1]][1], 0, this.objects[i][3] + GameData.offsetX, this.objects[i][4] + GameData.offsetY, 0);
                        break;
                    }
                    case 18:
                    case 19:
                    case 20:
                    case 21:
                    case 23:
                    case 24:
                    case 26: {
                        g.drawRegion(this.woodImage, this.objectSizes[this.objects[i][1]][2], this.objectSizes[this.objects[i][1]][3], this.objectSizes[this.objects[i][1]][0], this.objectSizes[this.objects[i][1]][1], 0, this.objects[i][3] + GameData.offsetX, this.objects[i][4] + GameData.offsetY, 0);
                        break;
                    }
                    case 22: {
                        g.drawRegion(this.woodImage, this.objectSizes[this.objects[i][1]][2], this.objectSizes[this.objects[i][1]][3], this.objects[i][5], this.objectSizes[this.objects[i][1]][1], 0, this.objects[i][3] + GameData.offsetX, this.objects[i][4] + GameData.offsetY, 0);
                        break;
                    }
                    case 25: {
                        // Type 25 passes parameter [5] as the drawRegion transform; the collision
                        // boxes elsewhere swap its width and height when that value is non-zero.
                        g.drawRegion(this.woodImage, this.objectSizes[this.objects[i][1]][2], this.objectSizes[this.objects[i][1]][3], this.objectSizes[this.objects[i][1]][0], this.objectSizes[this.objects[i][1]][1], this.objects[i][5], this.objects[i][3] + GameData.offsetX, this.objects[i][4] + GameData.offsetY, 0);
                        break;
                    }
                }
            }
        }
        for (int i = 0; i < this.objects.length; ++i) {
            if (this.objects[i][0] == 1 && this.objects[i][2] == 2) {
                switch (this.objects[i][1]) {
                    case 5: {
                        g.drawRegion(this.ladderImage, this.objectSizes[this.objects[i][1]][2], this.objectSizes[this.objects[i][1]][3], this.objectSizes[this.objects[i][1]][0], this.objects[i][5], 0, this.objects[i][3] + GameData.offsetX, this.objects[i][4] + GameData.offsetY, 0);
                        break;
                    }
                    case 11:
                    case 15: {
                        g.drawRegion(this.boxImage, this.objectSizes[this.objects[i][1]][2], this.objectSizes[this.objects[i][1]][3], this.objectSizes[this.objects[i][1]][0], this.objectSizes[this.objects[i][1]][1], 0, this.objects[i][3] + GameData.offsetX, this.objects[i][4] + GameData.offsetY, 0);
                        break;
                    }
                    case 18:
                    case 19:
                    case 20:
                    case 21:
                    case 23:
                    case 24:
                    case 26: {
                        g.drawRegion(this.woodImage, this.objectSizes[this.objects[i][1]][2], this.objectSizes[this.objects[i][1]][3], this.objectSizes[this.objects[i][1]][0], this.objectSizes[this.objects[i][1]][1], 0, this.objects[i][3] + GameData.offsetX, this.objects[i][4] + GameData.offsetY, 0);
                        break;
                    }
                    case 22: {
                        g.drawRegion(this.woodImage, this.objectSizes[this.objects[i][1]][2], this.objectSizes[this.objects[i][1]][3], this.objects[i][5], this.objectSizes[this.objects[i][1]][1], 0, this.objects[i][3] + GameData.offsetX, this.objects[i][4] + GameData.offsetY, 0);
                        break;
                    }
                    case 25: {
                        g.drawRegion(this.woodImage, this.objectSizes[this.objects[i][1]][2], this.objectSizes[this.objects[i][1]][3], this.objectSizes[this.objects[i][1]][0], this.objectSizes[this.objects[i][1]][1], this.objects[i][5], this.objects[i][3] + GameData.offsetX, this.objects[i][4] + GameData.offsetY, 0);
                        break;
                    }
                }
            }
        }
        // The switch shows frame itemAnimFrame, the source y moving down one height per frame:
        // type 17 is 18 tall, so frame 1 starts at y 18.
        if (this.targetObject >= 0) {
            g.drawRegion(this.boxImage, this.objectSizes[this.objects[this.targetObject][1]][2], this.objectSizes[this.objects[this.targetObject][1]][3] + this.itemAnimFrame * this.objectSizes[this.objects[this.targetObject][1]][1], this.objectSizes[this.objects[this.targetObject][1]][0], this.objectSizes[this.objects[this.targetObject][1]][1], 0, this.objects[this.targetObject][3] + GameData.offsetX, this.objects[this.targetObject][4] + GameData.offsetY, 0);
        }
        // Boss 2's frames sit side by side in file1Image; it is drawn at its own x in
        // boss2State[7].
        if (this.boss2State[0] > 0) {
            g.drawRegion(this.file1Image, this.objectSizes[this.objects[this.boss2State[1]][1]][2] + this.boss2State[8] * this.objectSizes[this.objects[this.boss2State[1]][1]][0], this.objectSizes[this.objects[this.boss2State[1]][1]][3], this.objectSizes[this.objects[this.boss2State[1]][1]][0], this.objectSizes[this.objects[this.boss2State[1]][1]][1], 0, this.boss2State[7] + GameData.offsetX, this.objects[this.boss2State[1]][4] + GameData.offsetY, 0);
        }
        for (int i = 0; i < this.enemies.length; ++i) {
            if (this.enemies[i][0] == 1) {
                // Enemies on type 13 or 41 objects are drawn with their feet at [8]. State 1 also
                // shows label, raised by half the timer, in a small font for the first 20 ticks of
                // its 41-tick cycle and a medium one after that.
                switch (this.objects[this.enemies[i][1]][1]) {
                    case 13:
                    case 41: {
                        g.drawRegion(this.enemyImage, this.enemySpriteData[this.enemies[i][4]][2], this.enemySpriteData[this.enemies[i][4]][3], this.enemySpriteData[this.enemies[i][4]][0], this.enemySpriteData[this.enemies[i][4]][1], this.enemies[i][9], this.enemies[i][7] + GameData.offsetX, this.enemies[i][8] - this.enemySpriteData[this.enemies[i][4]][1] + GameData.offsetY, 0);
                        if (this.enemies[i][5] == 1) {
                            g.setColor(255, 255, 255);
                            if (this.enemies[i][3] < 20) {
                                this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                                g.setFont(this.font);
                            }
                            else {
                                this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
                                g.setFont(this.font);
                            }
                            g.drawString(this.label, this.enemies[i][7] + GameData.offsetX + 5, this.enemies[i][8] - this.enemySpriteData[this.enemies[i][4]][1] - (this.enemies[i][3] >> 1) - this.font.getHeight() + GameData.offsetY, 0);
                        }
                        break;
                    }
                }
            }
        }
        if (this.boss3State[0] > 0) {
            // Boss 3 draws from file5Image, with four frames across and its transform in [10].
            g.drawRegion(this.file5Image, this.objectSizes[12][2] + this.boss3State[9] * this.objectSizes[12][0], this.objectSizes[12][3], this.objectSizes[12][0], this.objectSizes[12][1], this.boss3State[10], this.boss3State[7] + GameData.offsetX, this.boss3State[8] + GameData.offsetY, 0);
        }
        for (int i = 0; i < this.pickups.length; ++i) {
            if (this.pickups[i][0] > 0) {
                // A collected pickup is lifted by its rise offset [3].
                g.drawRegion(this.bomImage, this.spriteSizes[this.pickups[i][2]][2], this.spriteSizes[this.pickups[i][2]][3], this.spriteSizes[this.pickups[i][2]][0], this.spriteSizes[this.pickups[i][2]][1], 0, this.pickups[i][4] + GameData.offsetX, this.pickups[i][5] - this.pickups[i][3] + GameData.offsetY, 0);
            }
        }
        for (int i = 0; i < this.gremlins.length; ++i) {
            if (this.gremlins[i][0] > 0) {
                // Gremlin frames lie 14 apart across bomImage.
                g.drawRegion(this.bomImage, this.spriteSizes[this.gremlins[i][2]][2] + 14 * this.gremlins[i][3], this.spriteSizes[this.gremlins[i][2]][3], this.spriteSizes[this.gremlins[i][2]][0], this.spriteSizes[this.gremlins[i][2]][1], 0, this.objects[this.gremlins[i][1]][3] + GameData.offsetX, this.objects[this.gremlins[i][1]][4] + GameData.offsetY, 0);
            }
        }
    }

    /**
     * Drops all per-level data: actor tables, objects, block tables, item states and the boss
     * images loaded on demand. loadLevel must run before any update or paint. targetObject becomes
     * 0 here, and loadBlock sets it to -1 before reading a block.
     */
    void unloadLevel() {
        this.enemies = null;
        this.gremlins = null;
        this.bullets = null;
        this.objects = null;
        this.shots = null;
        this.pickups = null;
        this.bossState = null;
        this.boss3State = null;
        this.boss2State = null;
        this.countdown = null;
        this.itemFlags = null;
        this.scrollDistance = 0;
        this.blockOffsets = null;
        this.blockSizes = null;
        this.startPosition = null;
        this.file5Image = null;
        this.file1Image = null;
        this.itemCount = 0;
        this.activeItemIndex = -1;
        this.targetObject = 0;
        System.gc();
    }

    /**
     * Drops only the actor tables and keeps objects, itemFlags, the block tables and the start
     * position, so collected items stay collected. allocateArrays must run again before any actor
     * is used.
     */
    void resetLevelState() {
        this.enemies = null;
        this.gremlins = null;
        this.bullets = null;
        this.shots = null;
        this.pickups = null;
        this.bossState = null;
        this.boss3State = null;
        this.boss2State = null;
        this.countdown = null;
        this.scrollDistance = 0;
        this.activeItemIndex = -1;
        this.targetObject = 0;
        System.gc();
    }

    /**
     * Per-tick upkeep: regrows ammo row 3 by one every 11 calls, up to 99 (the counter runs 0 to
     * 10, then resets). It counts down hurtTimer and the enemy alert cooldown, then updates
     * pickups, gremlins, shots and the boss countdown, in that order. Bullets and enemies are not
     * part of this sequence; updateBullets and updateEnemies handle them.
     */
    void updateAll() {
        if (this.tickCounter < 10) {
            ++this.tickCounter;
        }
        else {
            this.tickCounter = 0;
            if (GameData.ammo[3][0] < 99) {
                GameData.ammo[3][0]++;
            }
        }
        if (GameData.hurtTimer > 0) {
            GameData.hurtTimer--;
        }
        if (this.cooldown > 0) {
            --this.cooldown;
        }
        this.updatePickups();
        this.updateGremlins();
        this.updateShots();
        this.tickCountdown();
    }

    /**
     * Ends the bullet and spawns its impact shot, bulletData[type][4], at the given screen point
     * with the bullet's owner. A type with -1 there, such as type 2, just vanishes.
     */
    void fireBullet(final int bulletIndex, final int x, final int y, final int transform) {
        this.bullets[bulletIndex][0] = 0;
        this.spawnShot(this.bulletData[this.bullets[bulletIndex][3]][4], x, y, transform, this.bullets[bulletIndex][2]);
    }

    /**
     * Tests one bullet against a map-space box, using its position after this tick's move. On a
     * hit it ends the bullet, with its impact shot at the contact point converted to screen space.
     */
    boolean checkBulletHit(final int bulletIndex, final int objX, final int objY, final int w, final int h) {
        int checkX = 0;
        final int checkY = this.bullets[bulletIndex][5] + this.bulletMoves[this.bullets[bulletIndex][7]][1];
        // Straight bullets sweep. Moving right, the span runs from x to the front edge after the
        // move, x + width + dx; a hit needs that span to cross the box's left face, or x to lie
        // inside the box, and the impact goes on the left face. Example: type 0 (18 wide, dx 12)
        // at x 100 reaches 130, so a box at 120 is hit at 120.
        if (this.bullets[bulletIndex][1] == 0) {
            if (this.bullets[bulletIndex][6] == 0) {
                checkX = this.bullets[bulletIndex][4] + this.bulletData[this.bullets[bulletIndex][3]][0] + this.bulletMoves[this.bullets[bulletIndex][7]][0];
                if (((this.bullets[bulletIndex][4] <= objX && checkX >= objX) || (this.bullets[bulletIndex][4] <= objX + w && this.bullets[bulletIndex][4] >= objX)) && checkY >= objY && checkY <= objY + h) {
                    this.fireBullet(bulletIndex, objX + GameData.offsetX, checkY + GameData.offsetY, 0);
                    return true;
                }
            }
            else {
                // Moving left, the bullet's back after the move, x - dx, must reach the box's
                // right face, or x lie inside the box; the impact goes on the right face.
                checkX = this.bullets[bulletIndex][4] - this.bulletMoves[this.bullets[bulletIndex][7]][0];
                if (((this.bullets[bulletIndex][4] >= objX + w && checkX <= objX + w) || (this.bullets[bulletIndex][4] <= objX + w && this.bullets[bulletIndex][4] >= objX)) && checkY >= objY && checkY <= objY + h) {
                    this.fireBullet(bulletIndex, objX + w + GameData.offsetX, checkY + GameData.offsetY, 0);
                    return true;
                }
            }
        }
        else {
            // Other motions test the bullet's centre after the move against the box's width, and
            // need it within 5 of the box top, so these bullets stop on top surfaces.
            if (this.bullets[bulletIndex][6] == 0) {
                checkX = this.bullets[bulletIndex][4] + (this.bulletData[this.bullets[bulletIndex][3]][0] >> 1) + this.bulletMoves[this.bullets[bulletIndex][7]][0];
            }
            else {
                checkX = this.bullets[bulletIndex][4] - this.bulletMoves[this.bullets[bulletIndex][7]][0] + (this.bulletData[this.bullets[bulletIndex][3]][0] >> 1);
            }
            if (checkX >= objX && checkX <= objX + w && Math.abs(checkY - objY) <= 5) {
                this.fireBullet(bulletIndex, checkX + GameData.offsetX, objY + GameData.offsetY, 0);
                return true;
            }
        }
        return false;
    }

    /**
     * Runs the bullet phases in a fixed order: against solid objects, player bullets against
     * enemies, against each active boss, enemy bullets against the player, then movement. A bullet
     * stopped in one phase has column 0 cleared, so later phases skip it and it stops at the first
     * thing it strikes.
     */
    void updateBullets(final Player player) {
        boolean isHit = false;
        // Cached here for updatePickups, updateGremlins, updateShots and updateEnemies, which
        // take no Player. Both are 0 until this method has run once.
        this.playerWidth = player.getWidth();
        this.playerHeight = player.getHeight();
        for (int i = 0; i < this.bullets.length; ++i) {
            if (this.bullets[i][0] == 1) {
                isHit = false;
                // The object scan for this bullet stops at the first hit.
                for (int j = 0; j < this.objects.length && !isHit; ++j) {
                    if (this.objects[j][0] == 1 && (this.objects[j][2] == 1 || this.objects[j][2] == 2)) {
                        switch (this.objects[j][1]) {
                            case 1: {
                                // Type 1 is solid to bullets only from 4 below its top.
                                if (this.checkBulletHit(i, this.objects[j][3], this.objects[j][4] + 4, this.objectSizes[this.objects[j][1]][0], this.objectSizes[this.objects[j][1]][1] - 4)) {
                                    isHit = true;
                                }
                                continue;
                            }
                            case 6:
                            case 7:
                            case 8:
                            case 15:
                            case 16:
                            case 32:
                            case 39: {
                                if (this.checkBulletHit(i, this.objects[j][3], this.objects[j][4], this.objectSizes[this.objects[j][1]][0], this.objectSizes[this.objects[j][1]][1])) {
                                    isHit = true;
                                }
                                continue;
                            }
                            case 22: {
                                if (this.checkBulletHit(i, this.objects[j][3], this.objects[j][4] + 4, this.objects[j][5], this.objectSizes[this.objects[j][1]][1])) {
                                    isHit = true;
                                }
                                continue;
                            }
                            case 23:
                            case 24: {
                                break;
                            }
                            // An unrotated type 25 is tried first with a box 83 wide and 21 - 18 =
                            // 3 tall, 4 below its top; a rotated one with a box 3 wide and 83 tall
                            // at its raw top.
                            case 25: {
                                if (this.objects[j][5] == 0) {
                                    if (this.checkBulletHit(i, this.objects[j][3], this.objects[j][4] + 4, this.objectSizes[this.objects[j][1]][0], this.objectSizes[this.objects[j][1]][1] - 18)) {
                                        isHit = true;
                                    }
                                    break;
                                }
                                if (this.checkBulletHit(i, this.objects[j][3], this.objects[j][4], this.objectSizes[this.objects[j][1]][1] - 18, this.objectSizes[this.objects[j][1]][0])) {
                                    isHit = true;
                                }
                                break;
                            }
                            case 31: {
                                if (this.checkBulletHit(i, this.objects[j][3], this.objects[j][4] + 2, this.objectSizes[this.objects[j][1]][0], this.objectSizes[this.objects[j][1]][1] - 2)) {
                                    isHit = true;
                                }
                                continue;
                            }
                            default: {
                                continue;
                            }
                        }
                        // types 23, 24 and 25 not hit above are also tested against their full box
                        // below the top edge
                        if (!isHit && this.checkBulletHit(i, this.objects[j][3], this.objects[j][4] + 4, this.objectSizes[this.objects[j][1]][0], this.objectSizes[this.objects[j][1]][1])) {
                            isHit = true;
                        }
                    }
                }
            }
        }
        // Only the player's bullets (owner 0) damage enemies, and only enemies whose health is
        // above 0.
        for (int i = 0; i < this.bullets.length; ++i) {
            if (this.bullets[i][0] == 1 && this.bullets[i][2] == 0) {
                isHit = false;
                if (this.bullets[i][1] == 0) {
                    if (this.bullets[i][6] == 0) {
                        for (int j = 0; j < this.enemies.length && !isHit; ++j) {
                            if (this.enemies[j][0] == 1 && this.enemies[j][6] > 0 && ((this.bullets[i][4] <= this.enemies[j][7] && this.bullets[i][4] + this.bulletData[this.bullets[i][3]][0] + this.bulletMoves[this.bullets[i][7]][0] >= this.enemies[j][7]) || (this.bullets[i][4] >= this.enemies[j][7] && this.bullets[i][4] <= this.enemies[j][7] + this.enemySpriteData[this.enemies[j][4]][0])) && this.bullets[i][5] + this.bulletMoves[this.bullets[i][7]][1] >= this.enemies[j][8] - this.enemySpriteData[this.enemies[j][4]][1] && this.bullets[i][5] + this.bulletMoves[this.bullets[i][7]][1] <= this.enemies[j][8]) {
                                this.enemies[j][6] -= this.bulletData[this.bullets[i][3]][6];
                                this.setEnemyAnimation(j, this.enemies[j][4], 7);
                                this.enemies[j][5] = 2;
                                this.enemies[j][3] = 0;
                                // The impact appears 5 inside the enemy's near side.
                                this.fireBullet(i, this.enemies[j][7] + 5 + GameData.offsetX, this.bullets[i][5] + this.bulletMoves[this.bullets[i][7]][1] + GameData.offsetY, 0);
                                isHit = true;
                            }
                        }
                    }
                    else {
                        for (int j = 0; j < this.enemies.length && !isHit; ++j) {
                            if (this.enemies[j][0] == 1 && this.enemies[j][6] > 0 && ((this.bullets[i][4] + this.bulletData[this.bullets[i][3]][0] >= this.enemies[j][7] + this.enemySpriteData[this.enemies[j][4]][0] && this.bullets[i][4] - this.bulletMoves[this.bullets[i][7]][0] <= this.enemies[j][7] + this.enemySpriteData[this.enemies[j][4]][0]) || (this.bullets[i][4] + this.bulletData[this.bullets[i][3]][0] <= this.enemies[j][7] + this.enemySpriteData[this.enemies[j][4]][0] && this.bullets[i][4] + this.bulletData[this.bullets[i][3]][0] >= this.enemies[j][7])) && this.bullets[i][5] + this.bulletMoves[this.bullets[i][7]][1] >= this.enemies[j][8] - this.enemySpriteData[this.enemies[j][4]][1] && this.bullets[i][5] + this.bulletMoves[this.bullets[i][7]][1] <= this.enemies[j][8]) {
                                this.enemies[j][6] -= this.bulletData[this.bullets[i][3]][6];
                                this.setEnemyAnimation(j, this.enemies[j][4], 7);
                                this.enemies[j][5] = 2;
                                this.enemies[j][3] = 0;
                                this.fireBullet(i, this.enemies[j][7] - 5 + this.enemySpriteData[this.enemies[j][4]][0] + GameData.offsetX, this.bullets[i][5] + this.bulletMoves[this.bullets[i][7]][1] + GameData.offsetY, 0);
                                isHit = true;
                            }
                        }
                    }
                }
                else {
                    // Arcing player bullets hit when their centre after the move lies inside the
                    // enemy box.
                    for (int j = 0; j < this.enemies.length && !isHit; ++j) {
                        if (this.enemies[j][0] == 1 && this.enemies[j][6] > 0) {
                            final int currentX = this.bullets[i][4] + this.bulletData[this.bullets[i][3]][0];
                            int checkX;
                            if (this.bullets[i][6] == 0) {
                                checkX = this.bullets[i][4] + (this.bulletData[this.bullets[i][3]][0] >> 1) + this.bulletMoves[this.bullets[i][7]][0];
                            }
                            else {
                                checkX = this.bullets[i][4] - this.bulletMoves[this.bullets[i][7]][0] + (this.bulletData[this.bullets[i][3]][0] >> 1);
                            }
                            if (checkX <= this.enemies[j][7] + this.enemySpriteData[this.enemies[j][4]][0] && checkX >= this.enemies[j][7] && this.bullets[i][5] + this.bulletMoves[this.bullets[i][7]][1] >= this.enemies[j][8] - this.enemySpriteData[this.enemies[j][4]][1] && this.bullets[i][5] + this.bulletMoves[this.bullets[i][7]][1] <= this.enemies[j][8]) {
                                this.enemies[j][6] -= this.bulletData[this.bullets[i][3]][6];
                                this.setEnemyAnimation(j, this.enemies[j][4], 7);
                                this.enemies[j][5] = 2;
                                this.enemies[j][3] = 0;
                                this.fireBullet(i, checkX + GameData.offsetX, this.bullets[i][5] + this.bulletMoves[this.bullets[i][7]][1] + GameData.offsetY, 0);
                                isHit = true;
                            }
                        }
                    }
                }
            }
        }
        // Boss 1 is hit when the bullet reaches the right face of its 42 by 32 box this tick, or
        // the bullet's front end is already inside the box.
        if (this.bossState[0] == 1) {
            for (int i = 0; i < this.bullets.length; ++i) {
                if (this.bullets[i][0] == 1 && this.bullets[i][2] == 0 && ((this.bullets[i][4] + this.bulletData[this.bullets[i][3]][0] >= this.objects[this.bossState[1]][3] + 42 && this.bullets[i][4] - this.bulletMoves[this.bullets[i][7]][0] <= this.objects[this.bossState[1]][3] + 42) || (this.bullets[i][4] + this.bulletData[this.bullets[i][3]][0] <= this.objects[this.bossState[1]][3] + 42 && this.bullets[i][4] + this.bulletData[this.bullets[i][3]][0] >= this.objects[this.bossState[1]][3])) && this.bullets[i][5] + this.bulletMoves[this.bullets[i][7]][1] >= this.objects[this.bossState[1]][4] && this.bullets[i][5] + this.bulletMoves[this.bullets[i][7]][1] <= this.objects[this.bossState[1]][4] + 32) {
                    this.bossState[4] -= this.bulletData[this.bullets[i][3]][6];
                    this.fireBullet(i, this.bullets[i][4] + (this.bulletData[this.bullets[i][3]][0] >> 1) + GameData.offsetX, this.bullets[i][5] + this.bulletMoves[this.bullets[i][7]][1] + GameData.offsetY, 0);
                }
            }
        }
        if (this.boss2State[0] == 1) {
            for (int i = 0; i < this.bullets.length; ++i) {
                // Boss 2's hittable span runs from objectSizes[type][6] to its full width,
                // measured from its x: 12 to 88 for type 9.
                if (this.bullets[i][0] == 1 && this.bullets[i][2] == 0 && ((this.bullets[i][4] + this.bulletData[this.bullets[i][3]][0] >= this.boss2State[7] + this.objectSizes[this.objects[this.boss2State[1]][1]][0] && this.bullets[i][4] - this.bulletMoves[this.bullets[i][7]][0] <= this.boss2State[7] + this.objectSizes[this.objects[this.boss2State[1]][1]][0]) || (this.bullets[i][4] + this.bulletData[this.bullets[i][3]][0] <= this.boss2State[7] + this.objectSizes[this.objects[this.boss2State[1]][1]][0] && this.bullets[i][4] + this.bulletData[this.bullets[i][3]][0] >= this.boss2State[7] + this.objectSizes[this.objects[this.boss2State[1]][1]][6])) && this.bullets[i][5] + this.bulletMoves[this.bullets[i][7]][1] >= this.objects[this.boss2State[1]][4] && this.bullets[i][5] + this.bulletMoves[this.bullets[i][7]][1] <= this.objects[this.boss2State[1]][4] + this.objectSizes[this.objects[this.boss2State[1]][1]][1]) {
                    this.boss2State[4] -= this.bulletData[this.bullets[i][3]][6];
                    this.fireBullet(i, this.bullets[i][4] + (this.bulletData[this.bullets[i][3]][0] >> 1) + GameData.offsetX, this.bullets[i][5] + this.bulletMoves[this.bullets[i][7]][1] + GameData.offsetY, 0);
                }
            }
        }
        if (this.boss3State[0] == 1) {
            for (int i = 0; i < this.bullets.length; ++i) {
                if (this.bullets[i][0] == 1 && this.bullets[i][2] == 0) {
                    isHit = false;
                    // Boss 3 has two boxes, which change sides with its transform [10]. With 0,
                    // the full-height box runs from x + 43 to x + 70, and the band from y + 9 to y
                    // + 30 covers x to x + 27. isHit stops one bullet counting against both boxes.
                    if (this.boss3State[10] == 0) {
                        if (((this.bullets[i][4] + this.bulletData[this.bullets[i][3]][0] >= this.boss3State[7] + this.objectSizes[12][0] && this.bullets[i][4] - this.bulletMoves[this.bullets[i][7]][0] <= this.boss3State[7] + this.objectSizes[12][0]) || (this.bullets[i][4] + this.bulletData[this.bullets[i][3]][0] <= this.boss3State[7] + this.objectSizes[12][0] && this.bullets[i][4] + this.bulletData[this.bullets[i][3]][0] >= this.boss3State[7] + 43)) && this.bullets[i][5] + this.bulletMoves[this.bullets[i][7]][1] >= this.boss3State[8] && this.bullets[i][5] + this.bulletMoves[this.bullets[i][7]][1] <= this.boss3State[8] + this.objectSizes[12][1]) {
                            this.boss3State[4] -= this.bulletData[this.bullets[i][3]][6];
                            this.fireBullet(i, this.bullets[i][4] + (this.bulletData[this.bullets[i][3]][0] >> 1) + GameData.offsetX, this.bullets[i][5] + this.bulletMoves[this.bullets[i][7]][1] + GameData.offsetY, 0);
                            isHit = true;
                        }
                        if (!isHit && ((this.bullets[i][4] + this.bulletData[this.bullets[i][3]][0] >= this.boss3State[7] + this.objectSizes[12][0] - 43 && this.bullets[i][4] - this.bulletMoves[this.bullets[i][7]][0] <= this.boss3State[7] + this.objectSizes[12][0] - 43) || (this.bullets[i][4] + this.bulletData[this.bullets[i][3]][0] <= this.boss3State[7] + this.objectSizes[12][0] - 43 && this.bullets[i][4] + this.bulletData[this.bullets[i][3]][0] >= this.boss3State[7])) && this.bullets[i][5] + this.bulletMoves[this.bullets[i][7]][1] >= this.boss3State[8] + 9 && this.bullets[i][5] + this.bulletMoves[this.bullets[i][7]][1] <= this.boss3State[8] + 30) {
                            this.boss3State[4] -= this.bulletData[this.bullets[i][3]][6];
                            this.fireBullet(i, this.bullets[i][4] + (this.bulletData[this.bullets[i][3]][0] >> 1) + GameData.offsetX, this.bullets[i][5] + this.bulletMoves[this.bullets[i][7]][1] + GameData.offsetY, 0);
                        }
                    }
                    else {
                        if (((this.bullets[i][4] + this.bulletData[this.bullets[i][3]][0] >= this.boss3State[7] + this.objectSizes[12][0] - 43 && this.bullets[i][4] - this.bulletMoves[this.bullets[i][7]][0] <= this.boss3State[7] + this.objectSizes[12][0] - 43) || (this.bullets[i][4] + this.bulletData[this.bullets[i][3]][0] <= this.boss3State[7] + this.objectSizes[12][0] - 43 && this.bullets[i][4] + this.bulletData[this.bullets[i][3]][0] >= this.boss3State[7])) && this.bullets[i][5] + this.bulletMoves[this.bullets[i][7]][1] >= this.boss3State[8] && this.bullets[i][5] + this.bulletMoves[this.bullets[i][7]][1] <= this.boss3State[8] + this.objectSizes[12][1]) {
                            this.boss3State[4] -= this.bulletData[this.bullets[i][3]][6];
                            this.fireBullet(i, this.bullets[i][4] + (this.bulletData[this.bullets[i][3]][0] >> 1) + GameData.offsetX, this.bullets[i][5] + this.bulletMoves[this.bullets[i][7]][1] + GameData.offsetY, 0);
                            isHit = true;
                        }
                        if (!isHit && ((this.bullets[i][4] + this.bulletData[this.bullets[i][3]][0] >= this.boss3State[7] + this.objectSizes[12][0] && this.bullets[i][4] - this.bulletMoves[this.bullets[i][7]][0] <= this.boss3State[7] + this.objectSizes[12][0]) || (this.bullets[i][4] + this.bulletData[this.bullets[i][3]][0] <= this.boss3State[7] + this.objectSizes[12][0] && this.bullets[i][4] + this.bulletData[this.bullets[i][3]][0] >= this.boss3State[7] + 43)) && this.bullets[i][5] + this.bulletMoves[this.bullets[i][7]][1] >= this.boss3State[8] + 9 && this.bullets[i][5] + this.bulletMoves[this.bullets[i][7]][1] <= this.boss3State[8] + 30) {
                            this.boss3State[4] -= this.bulletData[this.bullets[i][3]][6];
                            this.fireBullet(i, this.bullets[i][4] + (this.bulletData[this.bullets[i][3]][0] >> 1) + GameData.offsetX, this.bullets[i][5] + this.bulletMoves[this.bullets[i][7]][1] + GameData.offsetY, 0);
                        }
                    }
                }
            }
        }
        // Enemy bullets (owner 1) test against the player's box, from viewX across the width and
        // from the feet up the height; arcing ones must be within 5 of the player's top.
        for (int i = 0; i < this.bullets.length; ++i) {
            if (this.bullets[i][0] == 1 && this.bullets[i][2] == 1) {
                if (this.bullets[i][1] == 0) {
                    if (this.bullets[i][6] == 0) {
                        if (((this.bullets[i][4] <= GameData.viewX + player.getWidth() && this.bullets[i][4] >= GameData.viewX) || (this.bullets[i][4] <= GameData.viewX && this.bullets[i][4] + this.bulletData[this.bullets[i][3]][0] + this.bulletMoves[this.bullets[i][7]][0] >= GameData.viewX)) && this.bullets[i][5] + this.bulletMoves[this.bullets[i][7]][1] <= GameData.viewY && this.bullets[i][5] + this.bulletMoves[this.bullets[i][7]][1] >= GameData.viewY - player.getHeight()) {
                            if (!this.noHealthLoss) {
                                GameData.energy -= this.bulletData[this.bullets[i][3]][6];
                            }
                            GameData.hurtTimer = 7;
                            // The impact is drawn 5 inside the player's near side, using the
                            // screen x worldX.
                            this.fireBullet(i, GameData.worldX + 5, this.bullets[i][5] + this.bulletMoves[this.bullets[i][7]][1] + GameData.offsetY, 0);
                        }
                    }
                    else if (((this.bullets[i][4] + this.bulletData[this.bullets[i][3]][0] >= GameData.viewX + player.getWidth() && this.bullets[i][4] - this.bulletMoves[this.bullets[i][7]][0] <= GameData.viewX + player.getWidth()) || (this.bullets[i][4] + this.bulletData[this.bullets[i][3]][0] <= GameData.viewX + player.getWidth() && this.bullets[i][4] + this.bulletData[this.bullets[i][3]][0] >= GameData.viewX)) && this.bullets[i][5] + this.bulletMoves[this.bullets[i][7]][1] <= GameData.viewY && this.bullets[i][5] + this.bulletMoves[this.bullets[i][7]][1] >= GameData.viewY - player.getHeight()) {
                        if (!this.noHealthLoss) {
                            GameData.energy -= this.bulletData[this.bullets[i][3]][6];
                        }
                        GameData.hurtTimer = 7;
                        this.fireBullet(i, GameData.worldX + player.getWidth() - 5, this.bullets[i][5] + this.bulletMoves[this.bullets[i][7]][1] + GameData.offsetY, 0);
                    }
                }
                else if (((this.bullets[i][4] <= GameData.viewX && this.bullets[i][4] + this.bulletData[this.bullets[i][3]][0] >= GameData.viewX) || (this.bullets[i][4] >= GameData.viewX && this.bullets[i][4] <= GameData.viewX + player.getWidth())) && Math.abs(this.bullets[i][5] + this.bulletMoves[this.bullets[i][7]][1] - GameData.viewY + player.getHeight()) <= 5) {
                    if (!this.noHealthLoss) {
                        GameData.energy -= this.bulletData[this.bullets[i][3]][6];
                    }
                    GameData.hurtTimer = 7;
                    this.fireBullet(i, this.bullets[i][4] + (this.bulletData[this.bullets[i][3]][0] >> 1) + GameData.offsetX, this.bullets[i][5] + this.bulletMoves[this.bullets[i][7]][1] + GameData.offsetY, 0);
                    isHit = true;
                }
            }
        }
        // Each bullet moves by its current row, then counts ticks; once [8] reaches the row's [3],
        // it jumps to the next row, or ends at -1. Leaving the screen sideways (more than 10 past
        // the left edge, or past the right edge) or below the bottom also ends it; there is no top
        // limit.
        for (int i = 0; i < this.bullets.length; ++i) {
            if (this.bullets[i][0] == 1) {
                this.bullets[i][5] += this.bulletMoves[this.bullets[i][7]][1];
                if (this.bullets[i][6] == 0) {
                    this.bullets[i][4] += this.bulletMoves[this.bullets[i][7]][0];
                }
                else {
                    this.bullets[i][4] -= this.bulletMoves[this.bullets[i][7]][0];
                }
                if (this.bullets[i][8] >= this.bulletMoves[this.bullets[i][7]][3]) {
                    this.bullets[i][8] = 0;
                    if (this.bulletMoves[this.bullets[i][7]][2] >= 0) {
                        this.bullets[i][7] = this.bulletMoves[this.bullets[i][7]][2];
                    }
                    else {
                        this.bullets[i][0] = 0;
                    }
                }
                else {
                    this.bullets[i][8]++;
                }
                if (this.bullets[i][4] + GameData.offsetX < -10 || this.bullets[i][4] + GameData.offsetX > GameData.screenWidth || this.bullets[i][5] + GameData.offsetY > GameData.screenHeight) {
                    this.bullets[i][0] = 0;
                }
            }
        }
    }

    /**
     * Switches an enemy's frame while keeping an anchor point still: unmirrored, the anchor is
     * width minus [4] from x; mirrored, it is [4] from x. Example: frame 1 (29 wide, [4] 10) to
     * frame 7 (21 wide, [4] 6), unmirrored, moves x by (29 - 10) - (21 - 6) = 4, so the anchor
     * stays at the old x + 19.
     */
    void setEnemyAnimation(final int index, final int oldType, final int newType) {
        if (this.enemies[index][9] == 0) {
            this.enemies[index][7] += this.enemySpriteData[oldType][0] - this.enemySpriteData[oldType][4] - (this.enemySpriteData[newType][0] - this.enemySpriteData[newType][4]);
        }
        else {
            this.enemies[index][7] += this.enemySpriteData[oldType][4] - this.enemySpriteData[newType][4];
        }
        this.enemies[index][4] = newType;
    }

    /**
     * Picks the first active enemy whose anchor is within 30 of viewX and whose feet are within 6
     * of the player's, and stores it in targetEnemy for the three methods that follow. A false
     * result leaves targetEnemy unchanged.
     */
    boolean findNearbyEnemy() {
        for (int i = 0; i < this.enemies.length; ++i) {
            if (this.enemies[i][0] == 1) {
                if (this.enemies[i][9] == 0) {
                    if (Math.abs(this.enemies[i][7] + this.enemySpriteData[this.enemies[i][4]][4] - GameData.viewX) <= 30 && Math.abs(this.enemies[i][8] - GameData.viewY) <= 6) {
                        this.targetEnemy = i;
                        return true;
                    }
                }
                else if (Math.abs(this.enemies[i][7] + this.enemySpriteData[this.enemies[i][4]][0] - this.enemySpriteData[this.enemies[i][4]][4] - GameData.viewX) <= 30 && Math.abs(this.enemies[i][8] - GameData.viewY) <= 6) {
                    this.targetEnemy = i;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns 0 when the target's anchor is at or to the right of viewX, else 2; findNearbyEnemy
     * must have returned true first.
     */
    int getEnemyFacing() {
        if (this.enemies[this.targetEnemy][9] == 0) {
            if (this.enemies[this.targetEnemy][7] + this.enemySpriteData[this.enemies[this.targetEnemy][4]][4] >= GameData.viewX) {
                return 0;
            }
            return 2;
        }
        if (this.enemies[this.targetEnemy][7] + this.enemySpriteData[this.enemies[this.targetEnemy][4]][0] - this.enemySpriteData[this.enemies[this.targetEnemy][4]][4] >= GameData.viewX) {
            return 0;
        }
        return 2;
    }

    /**
     * Distance from viewX to a point 10 before (side 0) or 10 past (other sides) the target's
     * anchor; a negative result means that point is left of the player.
     */
    int getEnemyDistance(final int side) {
        if (side == 0) {
            if (this.enemies[this.targetEnemy][9] == 0) {
                return this.enemies[this.targetEnemy][7] + this.enemySpriteData[this.enemies[this.targetEnemy][4]][4] - 10 - GameData.viewX;
            }
            return this.enemies[this.targetEnemy][7] + (this.enemySpriteData[this.enemies[this.targetEnemy][4]][0] - 10 - this.enemySpriteData[this.enemies[this.targetEnemy][4]][4]) - GameData.viewX;
        }
        if (this.enemies[this.targetEnemy][9] == 0) {
            return this.enemies[this.targetEnemy][7] + this.enemySpriteData[this.enemies[this.targetEnemy][4]][4] + 10 - GameData.viewX;
        }
        return this.enemies[this.targetEnemy][7] + (this.enemySpriteData[this.enemies[this.targetEnemy][4]][0] + 10 - this.enemySpriteData[this.enemies[this.targetEnemy][4]][4]) - GameData.viewX;
    }

    /**
     * Zeroes the target's health and starts the hit sequence, which updateEnemies then carries on
     * into death. targetEnemy becomes -1, so the getters above must not run until findNearbyEnemy
     * succeeds again.
     */
    void stopEnemyTracking() {
        this.enemies[this.targetEnemy][6] = 0;
        this.setEnemyAnimation(this.targetEnemy, this.enemies[this.targetEnemy][4], 7);
        this.enemies[this.targetEnemy][5] = 2;
        this.enemies[this.targetEnemy][3] = 0;
        this.targetEnemy = -1;
    }

    /**
     * Steps each enemy's AI state, then each active boss. Enemy states: 0 watching, 1 idle with a
     * label, 2 hit, 3 walking, 4 shooting, 5 dying, 7 a pause before shooting or watching again.
     * An enemy sees the player when their feet are within 20 vertically and the player is on the
     * side it faces; unmirrored enemies face left.
     */
    void updateEnemies() {
        for (int i = 0; i < this.enemies.length; ++i) {
            if (this.enemies[i][0] == 1) {
                switch (this.enemies[i][5]) {
                    case 0: {
                        // If the player has just fired (cooldown above 0), the enemy goes straight
                        // to the pause. Otherwise it starts walking after 60 ticks; spotting the
                        // player sends it to the pause and sets cooldown, which then leads into
                        // shooting.
                        if (this.cooldown <= 0) {
                            if (this.enemies[i][3] >= 60) {
                                this.enemies[i][3] = 0;
                                this.enemies[i][5] = 3;
                                this.setEnemyAnimation(i, this.enemies[i][4], 3);
                                break;
                            }
                            this.enemies[i][3]++;
                            if (this.enemies[i][9] == 0) {
                                if (Math.abs(GameData.viewY - this.enemies[i][8]) <= 20 && this.enemies[i][7] > GameData.viewX) {
                                    this.enemies[i][3] = 0;
                                    this.enemies[i][5] = 7;
                                    this.cooldown = 40;
                                }
                                break;
                            }
                            if (Math.abs(GameData.viewY - this.enemies[i][8]) <= 20 && this.enemies[i][7] < GameData.viewX) {
                                this.enemies[i][3] = 0;
                                this.enemies[i][5] = 7;
                                this.cooldown = 40;
                            }
                            break;
                        }
                        this.enemies[i][3] = 0;
                        this.enemies[i][5] = 7;
                        break;
                    }
                    case 1: {
                        // Idle enemies loop their timer from 0 to 40, which paint uses to size the
                        // label, until the player fires.
                        if (this.cooldown <= 0) {
                            if (this.enemies[i][3] < 40) {
                                this.enemies[i][3]++;
                                break;
                            }
                            this.enemies[i][3] = 0;
                            break;
                        }
                        this.setEnemyAnimation(i, this.enemies[i][4], 1);
                        this.enemies[i][3] = 0;
                        this.enemies[i][5] = 7;
                        break;
                    }
                    case 2: {
                        // Hit: on the third tick the enemy takes frame 8. Three ticks later it
                        // either dies (health 0 or less; its item state is set to 0 so it stays
                        // gone on reload) or goes to the pause.
                        if (this.enemies[i][3] < 2) {
                            this.enemies[i][3]++;
                            break;
                        }
                        this.enemies[i][3] = 0;
                        if (this.enemies[i][4] != 8) {
                            this.setEnemyAnimation(i, this.enemies[i][4], 8);
                            break;
                        }
                        if (this.enemies[i][6] <= 0) {
                            this.itemFlags[this.enemies[i][13]][1] = 0;
                            this.enemies[i][5] = 5;
                            this.setEnemyAnimation(i, this.enemies[i][4], 9);
                            break;
                        }
                        this.enemies[i][5] = 7;
                        this.setEnemyAnimation(i, this.enemies[i][4], 1);
                        break;
                    }
                    case 3: {
                        // Every fifth tick the walker steps by its frame's [5] and cycles frames 3
                        // to 6. Passing limit [11] going left, or [12] going right, turns it
                        // round, back to state 0 with frame 1 and x nudged 9.
                        if (this.enemies[i][3] < 4) {
                            this.enemies[i][3]++;
                            break;
                        }
                        this.enemies[i][3] = 0;
                        if (this.enemies[i][9] == 0) {
                            this.enemies[i][7] -= this.enemySpriteData[this.enemies[i][4]][5];
                        }
                        else {
                            this.enemies[i][7] += this.enemySpriteData[this.enemies[i][4]][5];
                        }
                        if (this.enemies[i][4] < 6) {
                            this.enemies[i][4]++;
                        }
                        else {
                            this.enemies[i][4] = 3;
                        }
                        if (this.enemies[i][9] == 0) {
                            if (this.enemies[i][7] <= this.enemies[i][11]) {
                                this.enemies[i][9] = 2;
                                this.enemies[i][5] = 0;
                                this.enemies[i][4] = 1;
                                this.enemies[i][7] += 9;
                            }
                        }
                        else if (this.enemies[i][7] >= this.enemies[i][12]) {
                            this.enemies[i][9] = 0;
                            this.enemies[i][5] = 0;
                            this.enemies[i][4] = 1;
                            this.enemies[i][7] -= 9;
                        }
                        if (this.enemies[i][9] == 0) {
                            if (Math.abs(GameData.viewY - this.enemies[i][8]) <= 20 && this.enemies[i][7] > GameData.viewX) {
                                this.enemies[i][3] = 0;
                                this.enemies[i][5] = 7;
                                this.cooldown = 40;
                            }
                            break;
                        }
                        if (Math.abs(GameData.viewY - this.enemies[i][8]) <= 20 && this.enemies[i][7] < GameData.viewX) {
                            this.enemies[i][3] = 0;
                            this.enemies[i][5] = 7;
                            this.cooldown = 40;
                        }
                        break;
                    }
                    case 4: {
                        // On the seventh tick it switches to frame 2. Seven ticks later it goes
                        // back to frame 1 and, if a bullet slot is free, fires a type 6 bullet
                        // when the player is in sight, or turns to face the player when they are
                        // behind. Either way the next state is the pause.
                        if (this.enemies[i][3] < 6) {
                            this.enemies[i][3]++;
                            break;
                        }
                        this.enemies[i][3] = 0;
                        if (this.enemies[i][4] != 2) {
                            this.setEnemyAnimation(i, this.enemies[i][4], 2);
                            break;
                        }
                        this.enemies[i][4] = 1;
                        this.enemies[i][5] = 7;
                        final int slot = this.findFreeBulletSlot();
                        if (slot >= 0) {
                            if (this.enemies[i][9] == 0) {
                                if (Math.abs(GameData.viewY - this.enemies[i][8]) <= 20 && this.enemies[i][7] > GameData.viewX) {
                                    this.spawnBullet(slot, 0, 1, 6, this.enemies[i][7] - 6, this.enemies[i][8] - 24, 2);
                                    break;
                                }
                                if (GameData.viewX >= this.enemies[i][7]) {
                                    this.enemies[i][9] = 2;
                                }
                                break;
                            }
                            if (Math.abs(GameData.viewY - this.enemies[i][8]) <= 20 && this.enemies[i][7] < GameData.viewX) {
                                this.spawnBullet(slot, 0, 1, 6, this.enemies[i][7] + 28, this.enemies[i][8] - 24, 0);
                                break;
                            }
                            if (GameData.viewX <= this.enemies[i][7]) {
                                this.enemies[i][9] = 0;
                            }
                        }
                        break;
                    }
                    case 5: {
                        // Dying: frame 10 on the second tick, then on the next round the enemy and
                        // its object are removed.
                        if (this.enemies[i][3] < 1) {
                            this.enemies[i][3]++;
                            break;
                        }
                        this.enemies[i][3] = 0;
                        if (this.enemies[i][4] != 10) {
                            this.setEnemyAnimation(i, this.enemies[i][4], 10);
                            break;
                        }
                        this.enemies[i][0] = 0;
                        this.objects[this.enemies[i][1]][0] = 0;
                        break;
                    }
                    case 7: {
                        // After 21 ticks it shoots if the alert cooldown is still running, and
                        // otherwise goes back to watching.
                        if (this.enemies[i][3] < 20) {
                            this.enemies[i][3]++;
                            break;
                        }
                        if (this.cooldown > 0) {
                            this.enemies[i][3] = 0;
                            this.enemies[i][5] = 4;
                            break;
                        }
                        this.enemies[i][3] = 0;
                        this.enemies[i][5] = 0;
                        break;
                    }
                }
            }
        }
        // Boss 1 does not move. In phase 0 it arms when the player fires, or when the player
        // stands left of it with their top within 30 of its y. In phase 1 it fires a type 7 bullet
        // leftwards every 21 ticks while the player stays there.
        if (this.bossState[0] == 1) {
            switch (this.bossState[3]) {
                case 0: {
                    if (this.cooldown > 0) {
                        this.bossState[3] = 1;
                        this.bossState[2] = 0;
                        break;
                    }
                    if (GameData.viewX <= this.objects[this.bossState[1]][3] && Math.abs(GameData.viewY - this.playerHeight - this.objects[this.bossState[1]][4]) <= 30) {
                        this.cooldown = 40;
                        this.bossState[2] = 0;
                    }
                    break;
                }
                case 1: {
                    if (this.bossState[2] < 20) {
                        this.bossState[2]++;
                        break;
                    }
                    this.bossState[2] = 0;
                    if (GameData.viewX <= this.objects[this.bossState[1]][3] && Math.abs(GameData.viewY - this.playerHeight - this.objects[this.bossState[1]][4]) <= 30) {
                        final int slot = this.findFreeBulletSlot();
                        if (slot >= 0) {
                            this.spawnBullet(slot, 0, 1, 7, this.objects[this.bossState[1]][3] - 19, this.objects[this.bossState[1]][4] + 6, 2);
                        }
                        break;
                    }
                    this.bossState[3] = 0;
                    break;
                }
            }
            // On death the boss stays drawn while the countdown runs. If its object parameter is
            // non-zero, energy is raised to at least 1 and further damage is blocked. The
            // explosion box is inset 5 on each side.
            if (this.bossState[4] <= 0) {
                this.bossState[0] = 2;
                if (this.objects[this.bossState[1]][5] != 0) {
                    if (GameData.energy <= 0) {
                        GameData.energy = 1;
                    }
                    this.noHealthLoss = true;
                }
                this.itemFlags[this.bossState[5]][1] = 0;
                this.startCountdown(6, this.objects[this.bossState[1]][3] + 5 + GameData.offsetX, this.objects[this.bossState[1]][4] + GameData.offsetY, this.objectSizes[this.objects[this.bossState[1]][1]][0] - 10, this.objectSizes[this.objects[this.bossState[1]][1]][1], 0);
            }
        }
        if (this.boss2State[0] == 1) {
            // Boss 2 waits 21 ticks, then draws a phase from 0 to 3 at random. Phases 2 and 3 fire
            // a type 7 bullet after 3 more ticks, so two draws in four end in a shot.
            switch (this.boss2State[3]) {
                case 0:
                case 1: {
                    if (this.boss2State[2] < 20) {
                        this.boss2State[2]++;
                        break;
                    }
                    this.boss2State[3] = (this.random.nextInt() >>> 1) % 4;
                    this.boss2State[2] = 0;
                    break;
                }
                case 2:
                case 3: {
                    if (this.boss2State[2] < 2) {
                        this.boss2State[2]++;
                        break;
                    }
                    final int slot = this.findFreeBulletSlot();
                    if (slot >= 0) {
                        this.spawnBullet(slot, 0, 1, 7, this.boss2State[7] - 19 + this.objectSizes[this.objects[this.boss2State[1]][1]][4], this.objects[this.boss2State[1]][4] + this.objectSizes[this.objects[this.boss2State[1]][1]][5], 2);
                    }
                    this.boss2State[3] = 0;
                    this.boss2State[2] = 0;
                    break;
                }
            }
            // Its object is hidden at once. The explosion box starts 15 in from the left and ends
            // 5 short of the right.
            if (this.boss2State[4] <= 0) {
                this.boss2State[0] = 2;
                this.itemFlags[this.boss2State[9]][1] = 0;
                this.objects[this.boss2State[1]][0] = 0;
                if (this.objects[this.boss2State[1]][5] != 0) {
                    if (GameData.energy <= 0) {
                        GameData.energy = 1;
                    }
                    this.noHealthLoss = true;
                }
                this.startCountdown(9, this.objects[this.boss2State[1]][3] + 15 + GameData.offsetX, this.objects[this.boss2State[1]][4] + GameData.offsetY, this.objectSizes[this.objects[this.boss2State[1]][1]][0] - 20, this.objectSizes[this.objects[this.boss2State[1]][1]][1], 1);
            }
            else if (((GameData.viewX <= this.boss2State[7] && GameData.viewX + this.playerWidth >= this.boss2State[7]) || (GameData.viewX >= this.boss2State[7] && GameData.viewX <= this.boss2State[7] + this.objectSizes[this.objects[this.boss2State[1]][1]][0])) && ((GameData.viewY - this.playerHeight <= this.objects[this.boss2State[1]][4] && GameData.viewY >= this.objects[this.boss2State[1]][4]) || (GameData.viewY - this.playerHeight >= this.objects[this.boss2State[1]][4] && GameData.viewY - this.playerHeight <= this.objects[this.boss2State[1]][4] + this.objectSizes[this.objects[this.boss2State[1]][1]][1])) && (this.random.nextInt() >>> 1) % 4 + 1 > 3) {
                // Touching boss 2 costs 1 energy on a tick only when a draw of 1 to 4 exceeds 3,
                // one tick in four on average.
                if (!this.noHealthLoss) {
                    GameData.energy--;
                }
                GameData.hurtTimer = 7;
            }
        }
        if (this.boss3State[0] == 1) {
            // Boss 3 cycles four frames, one per tick. At each wrap there is a one in seven chance
            // ((r % 7) + 1 < 2) of dropping a bullet from its gun offset objectSizes[12][4] and
            // [5] on the side it faces.
            if (this.boss3State[9] < 3) {
                this.boss3State[9]++;
            }
            else {
                this.boss3State[9] = 0;
                if ((this.random.nextInt() >>> 1) % 7 + 1 < 2) {
                    final int slot = this.findFreeBulletSlot();
                    if (slot >= 0) {
                        if (this.boss3State[10] == 0) {
                            this.spawnBullet(slot, 1, 1, this.boss3State[5], this.boss3State[7] - this.bulletData[this.boss3State[5]][0] + this.objectSizes[12][4], this.boss3State[8] + this.objectSizes[12][5], 2);
                        }
                        else {
                            this.spawnBullet(slot, 1, 1, this.boss3State[5], this.boss3State[7] + this.objectSizes[12][0] - this.objectSizes[12][4], this.boss3State[8] + this.objectSizes[12][5], 0);
                        }
                    }
                }
            }
            // At 400 health or less it switches to bullet type 9.
            if (this.boss3State[4] <= 400 && this.boss3State[5] != 9) {
                this.boss3State[5] = 9;
            }
            // Phase 0 waits 41 ticks, or 51 after a mid-screen pause, because the timer then
            // restarts at -10. Phase 1 moves 3 across every fourth tick, descending 1 per step
            // until it passes the screen centre, then climbing until it leaves the screen. There
            // it turns and comes back from the same edge, 10 below the top going left or 10 above
            // it going right.
            switch (this.boss3State[3]) {
                case 0: {
                    if (this.boss3State[2] < 40) {
                        this.boss3State[2]++;
                        break;
                    }
                    this.boss3State[3] = 1;
                    this.boss3State[2] = 0;
                    break;
                }
                case 1: {
                    if (this.boss3State[2] < 3) {
                        this.boss3State[2]++;
                        break;
                    }
                    this.boss3State[2] = 0;
                    if (this.boss3State[10] == 0) {
                        if (this.boss3State[7] + GameData.offsetX + (this.objectSizes[12][0] >> 1) < GameData.screenWidth >> 1) {
                            this.boss3State[7] += 3;
                            this.boss3State[8]++;
                            if (this.boss3State[7] + GameData.offsetX + (this.objectSizes[12][0] >> 1) > GameData.screenWidth >> 1) {
                                this.boss3State[3] = 0;
                                this.boss3State[2] = -10;
                            }
                            break;
                        }
                        if (this.boss3State[7] + GameData.offsetX < GameData.screenWidth) {
                            this.boss3State[7] += 3;
                            this.boss3State[8]--;
                            break;
                        }
                        this.boss3State[10] = 2;
                        this.boss3State[3] = 0;
                        this.boss3State[2] = 0;
                        this.boss3State[7] = GameData.screenWidth - GameData.offsetX;
                        this.boss3State[8] = 10 - GameData.offsetY;
                        break;
                    }
                    if (this.boss3State[7] + GameData.offsetX > GameData.screenWidth >> 1) {
                        this.boss3State[7] -= 3;
                        this.boss3State[8]++;
                        if (this.boss3State[7] + GameData.offsetX < GameData.screenWidth >> 1) {
                            this.boss3State[3] = 0;
                            this.boss3State[2] = -10;
                        }
                        break;
                    }
                    if (this.boss3State[7] + GameData.offsetX + this.objectSizes[12][0] > 0) {
                        this.boss3State[7] -= 3;
                        this.boss3State[8]--;
                        break;
                    }
                    this.boss3State[10] = 0;
                    this.boss3State[3] = 0;
                    this.boss3State[2] = 0;
                    this.boss3State[7] = 0 - this.objectSizes[12][0] - GameData.offsetX;
                    this.boss3State[8] = -10 - GameData.offsetY;
                    break;
                }
            }
            // The explosion box covers only the full-height part of the frame, 43 in from
            // whichever side the transform puts the low band on.
            if (this.boss3State[4] <= 0) {
                this.boss3State[0] = 2;
                this.itemFlags[this.boss3State[11]][1] = 0;
                this.objects[this.boss3State[1]][0] = 0;
                if (this.objects[this.boss3State[1]][5] != 0) {
                    if (GameData.energy <= 0) {
                        GameData.energy = 1;
                    }
                    this.noHealthLoss = true;
                }
                if (this.boss3State[10] == 0) {
                    this.startCountdown(9, this.boss3State[7] + 43 + GameData.offsetX, this.boss3State[8] + GameData.offsetY, this.objectSizes[this.objects[this.boss3State[1]][1]][0] - 43, this.objectSizes[this.objects[this.boss3State[1]][1]][1], 2);
                }
                else {
                    this.startCountdown(9, this.boss3State[7] + GameData.offsetX, this.boss3State[8] + GameData.offsetY, this.objectSizes[this.objects[this.boss3State[1]][1]][0] - 43, this.objectSizes[this.objects[this.boss3State[1]][1]][1], 2);
                }
            }
        }
    }

    /**
     * Any failure is printed, and the images not yet created keep their old values, null on the
     * first call.
     */
    void loadImages() {
        try {
            this.backImage = Image.createImage("/back.png");
            this.ladderImage = Image.createImage("/ladder.png");
            this.enemyImage = Image.createImage("/enemy.png");
        }
        catch (Exception e) {
            System.out.println("initerror: " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * GameData.spriteSheet is shared by renderSprites and drawMissileIcon.
     */
    void loadSprites() {
        try {
            GameData.spriteSheet = Image.createImage("/missile.png");
            this.controlImage = Image.createImage("/control.png");
            this.bomImage = Image.createImage("/bom.png");
            this.boxImage = Image.createImage("/box.png");
            this.woodImage = Image.createImage("/wood.png");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters: readLevelHeader needs mapPath and fills the block tables and itemFlags, then
     * allocateArrays creates the actor tables that loadBlock, called from startLevel, writes into.
     */
    void loadLevel(final int level) {
        this.mapNumber = level;
        this.mapPath = null;
        // Level 3 reads the resource /3.map.
        this.mapPath = "/" + level + ".map";
        this.readLevelHeader();
        this.allocateArrays();
        this.startLevel();
    }

    int findFreeEnemySlot() {
        for (int i = 0; i < this.enemies.length; ++i) {
            if (this.enemies[i][0] == 0) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Checks every slot; true only when all five are free.
     */
    boolean noEnemiesActive() {
        boolean retval = true;
        for (int i = 0; i < this.enemies.length; ++i) {
            if (this.enemies[i][0] > 0) {
                retval = false;
            }
        }
        return retval;
    }

    void deactivateEnemies() {
        for (int i = 0; i < this.enemies.length; ++i) {
            if (this.enemies[i][0] > 0) {
                this.enemies[i][0] = 0;
            }
        }
    }

    int findFreeGremlinSlot() {
        for (int i = 0; i < this.gremlins.length; ++i) {
            if (this.gremlins[i][0] == 0) {
                return i;
            }
        }
        return -1;
    }

    int findFreePickupSlot() {
        for (int i = 0; i < this.pickups.length; ++i) {
            if (this.pickups[i][0] == 0) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Freeing waiting pickups does not touch itemFlags, so they spawn again when their block
     * reloads.
     */
    void clearPickups() {
        for (int i = 0; i < this.pickups.length; ++i) {
            if (this.pickups[i][0] > 0) {
                this.pickups[i][0] = 0;
            }
        }
    }

    /**
     * Gremlins have no itemFlags row, so they always return when their block reloads.
     */
    void clearGremlins() {
        for (int i = 0; i < this.gremlins.length; ++i) {
            if (this.gremlins[i][0] > 0) {
                this.gremlins[i][0] = 0;
            }
        }
    }

    /**
     * True when a switch exists and its top-left corner is within 20 of the player's centre x and
     * within 20 of the player's top.
     */
    boolean isNearItem(final Player player) {
        return this.targetObject >= 0 && Math.abs(GameData.viewX + player.getHalfWidth() - this.objects[this.targetObject][3]) <= 20 && Math.abs(GameData.viewY - player.getHeight() - this.objects[this.targetObject][4]) <= 20;
    }

    /**
     * Flips the current switch: on (state above 0) becomes -1 with frame 0, and off becomes the
     * switch's parameter [5] with frame 1. That parameter is the id that loadBlock matches against
     * type 25 objects through findActiveItemById. activeItemIndex must come from the same
     * loadBlock that set targetObject.
     */
    void toggleItem() {
        if (this.targetObject >= 0) {
            if (this.itemFlags[this.activeItemIndex][1] > 0) {
                this.itemAnimFrame = 0;
                this.itemFlags[this.activeItemIndex][1] = -1;
            }
            else {
                this.itemAnimFrame = 1;
                this.itemFlags[this.activeItemIndex][1] = this.objects[this.targetObject][5];
            }
        }
    }

    /**
     * Draws the 32 by 11 cell at the top-left of bomImage (the size of spriteSizes[0]) at x1;
     * style 0 adds a copy at x2 with transform 2, Sprite.TRANS_MIRROR.
     */
    void drawCursor(final Graphics g, final int x1, final int x2, final int y, final int style) {
        if (style == 0) {
            g.drawRegion(this.bomImage, 0, 0, 32, 11, 0, x1, y, 0);
            g.drawRegion(this.bomImage, 0, 0, 32, 11, 2, x2, y, 0);
        }
        else {
            g.drawRegion(this.bomImage, 0, 0, 32, 11, 0, x1, y, 0);
        }
    }

    void drawMissileIcon(final Graphics g, final int x, final int y) {
        g.drawRegion(GameData.spriteSheet, 95, 88, 7, 4, 0, x, y, 0);
    }

    /**
     * Linear search over the used rows; returns the first match, or -1 when the id has no row yet.
     */
    int findItemById(final int findId) {
        int index = -1;
        for (int i = 0; i < this.itemCount; ++i) {
            if (this.itemFlags[i][0] == findId) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Searches the state column instead, so it finds a switch row whose state equals findId.
     */
    int findActiveItemById(final int findId) {
        int index = -1;
        for (int i = 0; i < this.itemCount; ++i) {
            if (this.itemFlags[i][1] == findId) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Replaces the current objects with those of block currentBlock and spawns its actors. Every
     * transient actor, boss state, the switch and the countdown are cleared first, because their
     * indexes point into the old object array.
     */
    void loadBlock(final int blockIndex) {
        int mustSpawnItem = 0;
        this.tickCounter = 0;
        this.deactivateEnemies();
        this.clearGremlins();
        this.clearPickups();
        this.clearShots();
        this.clearBullets();
        this.bossState[0] = 0;
        this.boss2State[0] = 0;
        this.boss3State[0] = 0;
        this.targetObject = -1;
        this.countdown[0] = 0;
        this.objects = null;
        try {
            // The offset and size are looked up by the static currentBlock; each call in this
            // class sets currentBlock to the same value as blockIndex first.
            final InputStream is = this.getClass().getResourceAsStream(this.mapPath);
            System.gc();
            // Offsets count from the start of the resource, and a fresh stream is opened for each
            // block, so skipping lands on the block's first record.
            is.skip(this.blockOffsets[currentBlock]);
            int remaining = this.blockSizes[currentBlock];
            int n3 = 0;
            // Rows that stay unfilled, if reading stops early, remain all zero and so count as
            // inactive.
            this.objects = new int[remaining][7];
            System.out.println("blockCurrent=" + currentBlock);
            while (remaining > 0) {
                mustSpawnItem = 0;
                // each object is seven little-endian 16-bit values
                this.objects[n3][0] = 1;
                this.objects[n3][1] = (is.read() & 0xFF);
                this.objects[n3][1] += (is.read() & 0xFF) << 8;
                this.objects[n3][2] = (is.read() & 0xFF);
                this.objects[n3][2] += (is.read() & 0xFF) << 8;
                this.objects[n3][3] = (is.read() & 0xFF);
                this.objects[n3][3] += (is.read() & 0xFF) << 8;
                this.objects[n3][4] = (is.read() & 0xFF);
                this.objects[n3][4] += (is.read() & 0xFF) << 8;
                this.objects[n3][5] = (is.read() & 0xFF);
                this.objects[n3][5] += (is.read() & 0xFF) << 8;
                this.objects[n3][6] = (is.read() & 0xFF);
                this.objects[n3][6] += (is.read() & 0xFF) << 8;
                // Objects with an id keep one itemFlags row per id. The first sighting adds the
                // row with state 1 and spawns the actor; later loads spawn it only while the state
                // is still 1.
                switch (this.objects[n3][1]) {
                    // Types 9 and 10 are boss 2, with 1500 health; its x is copied into its state
                    // so the boss's x can change without changing the object.
                    case 9:
                    case 10: {
                        int itemIndex = this.findItemById(this.objects[n3][6]);
                        if (itemIndex == -1) {
                            this.itemFlags[this.itemCount][0] = this.objects[n3][6];
                            this.itemFlags[this.itemCount][1] = 1;
                            itemIndex = this.itemCount;
                            this.itemCount++;
                            mustSpawnItem = 1;
                        }
                        else if (this.itemFlags[itemIndex][1] == 1) {
                            mustSpawnItem = 1;
                        }
                        if (mustSpawnItem != 0) {
                            try {
                                if (this.file1Image == null) {
                                    this.file1Image = Image.createImage("/file1.png");
                                }
                            }
                            catch (Exception ex) {}
                            this.boss2State[0] = 1;
                            this.boss2State[1] = n3;
                            this.boss2State[2] = 0;
                            this.boss2State[3] = 0;
                            this.boss2State[4] = 1500;
                            this.boss2State[5] = 30;
                            this.boss2State[6] = 2;
                            this.boss2State[7] = this.objects[n3][3];
                            this.boss2State[8] = 0;
                            this.boss2State[9] = itemIndex;
                        }
                        break;
                    }
                    // Type 11 is boss 1, with 500 health; once it is beaten, its object is hidden
                    // on every reload.
                    case 11: {
                        int itemIndex = this.findItemById(this.objects[n3][6]);
                        if (itemIndex == -1) {
                            this.itemFlags[this.itemCount][0] = this.objects[n3][6];
                            this.itemFlags[this.itemCount][1] = 1;
                            itemIndex = this.itemCount;
                            this.itemCount++;
                            mustSpawnItem = 1;
                        }
                        else if (this.itemFlags[itemIndex][1] == 1) {
                            mustSpawnItem = 1;
                        }
                        if (mustSpawnItem != 0) {
                            this.bossState[0] = 1;
                            this.bossState[1] = n3;
                            this.bossState[2] = 0;
                            this.bossState[3] = 0;
                            this.bossState[4] = 500;
                            this.bossState[5] = itemIndex;
                            break;
                        }
                        this.objects[n3][0] = 0;
                        break;
                    }
                    // Type 12 is boss 3, with 1800 health, starting with bullet type 8.
                    case 12: {
                        int itemIndex = this.findItemById(this.objects[n3][6]);
                        if (itemIndex == -1) {
                            this.itemFlags[this.itemCount][0] = this.objects[n3][6];
                            this.itemFlags[this.itemCount][1] = 1;
                            itemIndex = this.itemCount;
                            this.itemCount++;
                            mustSpawnItem = 1;
                        }
                        else if (this.itemFlags[itemIndex][1] == 1) {
                            mustSpawnItem = 1;
                        }
                        if (mustSpawnItem != 0) {
                            try {
                                if (this.file5Image == null) {
                                    this.file5Image = Image.createImage("/file5.png");
                                }
                            }
                            catch (Exception ex) {}
                            this.boss3State[0] = 1;
                            this.boss3State[1] = n3;
                            this.boss3State[2] = 0;
                            this.boss3State[3] = 0;
                            this.boss3State[4] = 1800;
                            this.boss3State[5] = 8;
                            this.boss3State[6] = 2;
                            this.boss3State[7] = this.objects[n3][3];
                            this.boss3State[8] = this.objects[n3][4];
                            this.boss3State[9] = 0;
                            this.boss3State[10] = 0;
                            this.boss3State[11] = itemIndex;
                        }
                        break;
                    }
                    case 13: {
                        // A type 13 record carries three more 16-bit values. They are read before
                        // the free-slot check, so the stream stays aligned even when all five
                        // enemy slots are taken.
                        final int aiMinUp = (is.read() & 0xFF) + ((is.read() & 0xFF) << 8);
                        final int aiMaxUp = (is.read() & 0xFF) + ((is.read() & 0xFF) << 8);
                        final int aiMaxDown = (is.read() & 0xFF) + ((is.read() & 0xFF) << 8);
                        final int enemySlot = this.findFreeEnemySlot();
                        if (enemySlot >= 0) {
                            int itemIndex = this.findItemById(this.objects[n3][6]);
                            if (itemIndex == -1) {
                                this.itemFlags[this.itemCount][0] = this.objects[n3][6];
                                this.itemFlags[this.itemCount][1] = 1;
                                itemIndex = this.itemCount;
                                mustSpawnItem = 1;
                                this.itemCount++;
                            }
                            else if (this.itemFlags[itemIndex][1] == 1) {
                                mustSpawnItem = 1;
                            }
                            if (mustSpawnItem != 0) {
                                this.enemies[enemySlot][13] = itemIndex;
                                this.enemies[enemySlot][0] = 1;
                                this.enemies[enemySlot][1] = n3;
                                this.enemies[enemySlot][2] = 13;
                                this.enemies[enemySlot][3] = 0;
                                // Parameter 0 gives a watching enemy on frame 1; any other value
                                // gives an idle, labelled enemy on frame 0. The parameter is also
                                // the drawing transform, so 2 mirrors it.
                                if (this.objects[n3][5] == 0) {
                                    this.enemies[enemySlot][4] = 1;
                                    this.enemies[enemySlot][5] = 0;
                                }
                                else {
                                    this.enemies[enemySlot][4] = 0;
                                    this.enemies[enemySlot][5] = 1;
                                }
                                this.enemies[enemySlot][6] = 100;
                                this.enemies[enemySlot][7] = this.objects[n3][3];
                                this.enemies[enemySlot][8] = this.objects[n3][4];
                                this.enemies[enemySlot][9] = this.objects[n3][5];
                                this.enemies[enemySlot][10] = aiMinUp;
                                this.enemies[enemySlot][11] = aiMaxUp;
                                this.enemies[enemySlot][12] = aiMaxDown;
                            }
                        }
                        break;
                    }
                    case 14: {
                        // Parameter 7 or 8 makes a gremlin, which has no itemFlags row and so
                        // returns on every load; other values make a pickup of that kind, which is
                        // skipped for this load if all four pickup slots are busy.
                        if (this.objects[n3][5] != 7 && this.objects[n3][5] != 8) {
                            int itemIndex = this.findItemById(this.objects[n3][6]);
                            if (itemIndex == -1) {
                                this.itemFlags[this.itemCount][0] = this.objects[n3][6];
                                this.itemFlags[this.itemCount][1] = 1;
                                itemIndex = this.itemCount;
                                this.itemCount++;
                                mustSpawnItem = 1;
                            }
                            else if (this.itemFlags[itemIndex][1] == 1) {
                                mustSpawnItem = 1;
                            }
                            if (mustSpawnItem != 0) {
                                final int pickupSlot = this.findFreePickupSlot();
                                if (pickupSlot >= 0) {
                                    this.pickups[pickupSlot][0] = 1;
                                    this.pickups[pickupSlot][1] = n3;
                                    this.pickups[pickupSlot][2] = this.objects[n3][5];
                                    this.pickups[pickupSlot][3] = 0;
                                    this.pickups[pickupSlot][4] = this.objects[n3][3];
                                    this.pickups[pickupSlot][5] = this.objects[n3][4];
                                    this.pickups[pickupSlot][6] = itemIndex;
                                }
                            }
                            break;
                        }
                        final int gremlinSlot = this.findFreeGremlinSlot();
                        if (gremlinSlot >= 0) {
                            this.gremlins[gremlinSlot][0] = 1;
                            this.gremlins[gremlinSlot][1] = n3;
                            this.gremlins[gremlinSlot][2] = this.objects[n3][5];
                            this.gremlins[gremlinSlot][3] = (this.random.nextInt() >>> 1) % 2;
                            this.gremlins[gremlinSlot][4] = 0;
                        }
                        break;
                    }
                    case 17: {
                        // Type 17 is the block's switch: a new id starts off (-1), and a known one
                        // restores its frame from its state.
                        this.targetObject = n3;
                        final int itemIndex = this.findItemById(this.objects[n3][6]);
                        if (itemIndex == -1) {
                            this.itemFlags[this.itemCount][0] = this.objects[n3][6];
                            this.itemFlags[this.itemCount][1] = -1;
                            this.activeItemIndex = this.itemCount;
                            this.itemCount++;
                            this.itemAnimFrame = 0;
                            break;
                        }
                        this.activeItemIndex = itemIndex;
                        if (this.itemFlags[itemIndex][1] > 0) {
                            this.itemAnimFrame = 1;
                            break;
                        }
                        this.itemAnimFrame = 0;
                        break;
                    }
                    // A type 25 object is linked to a switch through its id. When
                    // findActiveItemById finds a row whose state equals this id, the object is
                    // loaded unrotated (parameter 0). It is also moved down by
                    // objectSizes[25][0] - 10, that is 83 - 10 = 73. The change only shows after
                    // the block is loaded again.
                    case 25: {
                        final int itemSlot = this.findActiveItemById(this.objects[n3][6]);
                        if (itemSlot >= 0 && this.itemFlags[itemSlot][1] > 0) {
                            this.objects[n3][5] = 0;
                            this.objects[n3][4] += this.objectSizes[this.objects[n3][1]][0] - 10;
                        }
                        break;
                    }
                    case 40: {
                        // Type 40 moves the start point; its block index is row * blockWidth +
                        // column with 176-unit blocks, so x 200, y 30 and width 3 give 0 * 3 + 1 =
                        // 1.
                        this.startPosition[0] = this.objects[n3][3];
                        this.startPosition[1] = this.objects[n3][4];
                        this.startPosition[2] = this.startPosition[1] / 176 * this.blockWidth + this.startPosition[0] / 176;
                        break;
                    }
                    default: {
                        break;
                    }
                }
                --remaining;
                ++n3;
            }
            is.close();
            System.gc();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        System.gc();
    }

    /**
     * Reads the map header, every value a little-endian 16-bit number: world, stage, itemFlags row
     * count, blockWidth, blockCount, start x, start y. Then comes one byte for the start block,
     * followed by the offset and object count of every block; a 3 by 2 map therefore has a 15 + 6
     * * 4 = 39-byte header. It also clears noHealthLoss and selects weapon 3.
     */
    void readLevelHeader() {
        this.noHealthLoss = false;
        GameData.currentWeapon = 3;
        try {
            final InputStream is = this.getClass().getResourceAsStream(this.mapPath);
            System.gc();
            GameData.worldNumber = (is.read() & 0xFF);
            GameData.worldNumber += (is.read() & 0xFF) << 8;
            GameData.stageNumber = (is.read() & 0xFF);
            GameData.stageNumber += (is.read() & 0xFF) << 8;
            this.objects = null;
            this.itemFlags = new int[(is.read() & 0xFF) + ((is.read() & 0xFF) << 8)][2];
            this.blockWidth = (is.read() & 0xFF);
            this.blockWidth += (is.read() & 0xFF) << 8;
            this.blockCount = (is.read() & 0xFF);
            this.blockCount += (is.read() & 0xFF) << 8;
            final int blocks = this.blockWidth * this.blockCount;
            this.blockOffsets = new int[blocks];
            this.blockSizes = new int[blocks];
            this.startPosition = null;
            this.startPosition = new int[3];
            this.startPosition[0] = (is.read() & 0xFF);
            this.startPosition[0] += (is.read() & 0xFF) << 8;
            this.startPosition[1] = (is.read() & 0xFF);
            this.startPosition[1] += (is.read() & 0xFF) << 8;
            // Read without a mask, so it is -1 if the stream has already ended.
            this.startPosition[2] = is.read();
            for (int i = 0; i < blocks; ++i) {
                this.blockOffsets[i] = (is.read() & 0xFF);
                this.blockOffsets[i] += (is.read() & 0xFF) << 8;
                this.blockSizes[i] = (is.read() & 0xFF);
                this.blockSizes[i] += (is.read() & 0xFF) << 8;
            }
            is.close();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        System.gc();
    }

    /**
     * Places the player at the start position and loads its block. worldX is the position within
     * its 176-unit block, and offsetX is the block's origin negated: viewX 200 gives worldX 24 and
     * offsetX -176.
     */
    void startLevel() {
        GameData.hurtTimer = 0;
        this.clearSelection();
        GameData.hanging = false;
        GameData.viewX = this.startPosition[0];
        GameData.viewY = this.startPosition[1];
        GameData.worldX = GameData.viewX % 176;
        GameData.worldY = GameData.viewY % 176;
        GameData.offsetX = GameData.worldX - GameData.viewX;
        GameData.offsetY = GameData.worldY - GameData.viewY;
        currentBlock = this.startPosition[2];
        this.loadBlock(currentBlock);
        // Contacts are cleared after loadBlock, so none carry over from before.
        for (int i = 0; i <= 3; ++i) {
            GameData.contactFlags[i] = 0;
        }
    }
}
