import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Nearly all state is static, so every subclass instance shares one camera, score, map and frame
 * counter; only timer, state and speeds are per object.
 */
abstract class GameData {
	protected int timer;
	protected int state;
	protected int speedX;
	protected int speedY;
	
    public static Image image;
	public static int originY;
  	public static int originX;
  	public static int originZ;
  	
	public static int frame;
	
	public static int cameraX;
  	public static int cameraY;
  	public static int cameraZ;
  	
  	public static int level;
  	public static int stage;
  	
  	public static int score;
  	public static int lives;
  	public static int count;
  	
  	public static boolean paused;
  	
	public static final int LIMIT=144;
	
	public static int bonus;
	public static int offset;
	
	public static int [] scores = {0,0,0,0};
	public static int [][] grid={{0, 0, 0}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}};
	
	public static int tick;
	public static int[][] map;

  	void setOrigin(int x,int y,int z) {
  		originX=x;
  		originY=y;
  		originZ=z;
  	}
  	
  	int getOffset() {
  		return offset;    	
  	}

  	/**
  	 * offset is static, so this changes it for every instance.
  	 */
  	void setOffset(int i) {
  		offset=i;
  	}
  	
    abstract void update();
    
    abstract void render(Graphics g);
}
