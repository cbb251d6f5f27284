/*
 * Abstract base for game objects. Each instance keeps its own timer, state and speed. Screen size,
 * camera, score, lives, map, weapons and game state live in static fields shared by every
 * subclass. Subclasses supply updateAll and paint.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

abstract class GameData {
	protected int timer;
	protected int state;
	protected int speedX;
	protected int speedY;
	
    public static Image spriteSheet;
	public static int screenHeight;
  	public static int screenWidth;
  	public static int originZ;
  	
	public static int frame;
	
	public static int cameraX;
  	public static int cameraY;
  	public static int cameraZ;
  	
  	public static int worldNumber;
  	public static int stageNumber;
  	
  	public static int score;
  	public static int lives;
  	public static int count;
  	
  	public static boolean paused;
  	
	public static final int LIMIT=144;
	
	public static int bonus;
	public static int gameState;
	
	/**
	 * Both arrays start with four all-zero entries, and each contactRects entry holds three
	 * values.
	 */
	public static int [] contactFlags = {0,0,0,0};
	public static int [][] contactRects={{0, 0, 0}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}};
	
	public static int tick;
	public static int[][] map;

	public static int energy;
	public static int offsetX;
	public static int offsetY;
	public static int viewX;
	public static int viewY;
	public static int worldX;
	public static int worldY;
	public static int[][] ammo;
	public static int currentWeapon;
	public static boolean hanging;
	public static int hurtTimer;

  	/**
  	 * Writes the shared static screen size and origin, so calling it through any instance changes
  	 * them for all instances.
  	 */
  	void init(int x,int y,int z) {
  		screenWidth=x;
  		screenHeight=y;
  		originZ=z;
  	}
  	
  	int getStatus() {
  		return gameState;    	
  	}

  	/**
  	 * gameState is static, so this changes it for every instance.
  	 */
  	void setStage(int i) {
  		gameState=i;
  	}
  	
    abstract void updateAll();
    
    abstract void paint(Graphics g);
}
