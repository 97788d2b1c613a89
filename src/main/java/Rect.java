/**
 * Represents an area of pixels
 */
public final class Rect {

    /**
     * X position of rectangle in world
     */
    protected int x;
    /**
     * Y position of rectangle in world
     */
    protected int y;
    /**
     * Width
     */
    protected int width;
    /**
     * Height
     */
    protected int height;
    protected int originX;
    protected int originY;
    protected int prevX;
    protected int prevY;
    protected int baseWidth;
    protected int baseHeight;
    protected int hitX;
    protected int hitY;
    protected byte kind;
    protected boolean active = true;
    protected byte state = 0;
    protected boolean dead = false;
    protected boolean visible = false;
    int[] pathPoints;
    int speedX;
    int speedY;
    protected int layer;
    /**
     *     * Target X 
     */
    protected int targetX = -1;
    /**
     *     * Target Y 
     */
    protected int targetY = -1;
    int jumpStart = -100;
    int vx = 0;
    int vy = 0;

    public Rect() {
        this(0, 0, 0, 0);
    }

    /** 
     * Constructor 
     * @param x Cordinate from left 
     * @param y Cordinate from top 
     * @param width Width in pixels 
     * @param height Height in pixels 
     */
    public Rect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        originX = x;
        originY = y;
        baseWidth = width;
        baseHeight = height;
        prevX = x;
        prevY = y;
        active = true;
    }

    /** 
     * Constructor 
     * @param width Width in pixels
     * @param height Height in pixels 
     */
    public Rect(int width, int height) {
        this(0, 0, width, height);
    }

    /**
     * Checks, if point collides with the rectangle
     * @param xx X cordinate
     * @param yy Y cordinate
     * @return False, if not collision occurs
     */
    protected final boolean contains(int xx, int yy) {
        return containsPoint(xx, yy);
    }

    private boolean containsPoint(int xx, int yy) {
        if (xx >= x && xx - x < width && yy >= y && yy - y < height) {
            return true;
        }
        return false;
    }

    /**
     * Checks, if two rectangles collide
     * @param s Other rectangle to compare with
     * @return False if no collision has occured.
     */
    protected final boolean overlaps(Rect s) {
        if (s.x + s.width > x && s.y + s.height > y && s.x < x + width && s.y < y + height) {
            return true;
        }
        return false;
    }

    /**
     * Checks, if another rectangle collides with this rectangle's original area
     * @param s Other rectangle to compare with
     * @return False if no collision has occured.
     */
    protected final boolean overlapsBase(Rect s) {
        if (s.x + s.width > originX && s.y + s.height > originY && s.x < originX + baseWidth && s.y < originY + baseHeight) {
            return true;
        }
        return false;
    }
}
