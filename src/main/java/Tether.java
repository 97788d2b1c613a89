/*
 * Simulates and draws a hanging tether: a UFO anchor at point 0 and a chain of points in 24.8
 * fixed point that ends in a body and a head sprite. dragHead moves the anchor from input. update
 * then relaxes each later point in index order under gravity, damping and a fixed segment length,
 * and derives the head, arrow and UFO positions and hitboxes that takeHit and paint read. Anchor
 * moves that leave the allowed band count as hits, which alert the UFO and fire at most two timed
 * shots. Sprites, bodyIndex and busted are static, so every instance shares them.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class Tether {
	
	private Random random = new Random(); 
	
	/**
	 * Point positions as {x, y} scaled by 256; index 0 is the anchor and the last index is the
	 * head, and x is always drawn as baseX plus the stored x.
	 */
	int[][] points;
	/**
	 * Per-point velocities in the same scaled units; stepSegment never steps slot 0.
	 */
	int[] velX;
	int[] velY;
	
	/**
	 * Five {h, w} jitter pairs filled by initGrid.
	 */
	int[][] offsets = new int[5][2];
	
	int baseX;
	int baseY;
	/**
	 * Rest distance between neighbouring points, scaled by 256.
	 */
	int segmentLength;
	private int spacing;
	/**
	 * Scaled stretch per head and body animation frame.
	 */
	private int rotateTick;
	int gravity = 1024+128;
	/**
	 * Scratch values that stepSegment uses to rebuild velocity from displacement.
	 */
	private int prevPX;
	private int prevPY;
	private int pullY = 0;

	protected int[] arrowPos = new int[2];
	protected int[] pos = new int[2];
	
	protected int radius = 10;
	
	// Head and body sprites
	protected static FrameSprite[] heads = new FrameSprite[5];
	protected static FrameSprite[] bodies = new FrameSprite[5];
	
	protected static FrameSprite ufoSprite;
	protected static FrameSprite bustedUfoSprite;  
	
	int radius2 = 25;
	
	/**
	 * World-space centre of the UFO, refreshed by update and used for shot origins.
	 */
	int[] pos2 = new int[2];
	
	protected boolean alerted = false;
	protected boolean grounded = false;
	protected int lastShotTime = -1;
	protected int shotCount = 0;
	protected int[] shotPos = new int[2];

    boolean touchedGround = false;
    
    Rect headHitbox = new Rect(13,13);
	Rect bodyHitbox = new Rect(13,13);

	static int score = 0;
	static int ticks = 0;
	
	// Head sprites order in pak
	static int lives = 5;
	
	static int spinStep = 0;
	
	// Points before spawning new
	static int[] thresholds = {  200, 
								 700,
								 1333,
								 1833,
								 2666 };

	// Index of the head and body sprites in use
	static int bodyIndex = 0;
	
	
	protected static void bust(){
		busted =true;
	}
	
	/**
	 * Nothing in this class clears it; while set, paint skips the head and update pins pos to the
	 * arrow point.
	 */
	static boolean busted = false;
	
	public Tether(int segments, int length, int baseX, int baseY) {
		
		try {
			
			loadSprites();
			
		} catch (Exception e) {}
		

		// randMax is a fifth of half the UFO width, so a 60-pixel frame gives 6; it must be at
		// least 1 or the modulo in initGrid divides by zero.
		initGrid((ufoSprite.getFrameWidth()>>1)/offsets.length,30,30); 
	    	    
		// Get center
	    radius2 = ufoSprite.getFrameHeight() >>1;
	    
	    // Approximation
	    bodyHitbox.width = (ufoSprite.getFrameWidth()>>1);
	    bodyHitbox.height = (ufoSprite.getFrameHeight()>>1);
	    bodyHitbox.originX = (ufoSprite.getFrameWidth()>>2);
	    bodyHitbox.originY = (ufoSprite.getFrameHeight()>>2);
	    
		// With length 60 and 6 segments, spacing is 10 and segmentLength is 2560.
		spacing = length / segments;
		segmentLength = spacing << 8;
		
		
		// Startup inits
		rotateTick = (spacing << 8) / (heads[0].getFrameCount()-1);
		System.out.println("rotateTick: " + rotateTick);
		
		placeSegments(baseX, baseY, segments);
	}
	
	/**
	 * UFO sprites come from the current resources, jaydee.pak is then loaded for heads, bodies and
	 * gore, and res.pak is loaded again afterwards.
	 */
	private static void loadSprites() {
		
		
		ufoSprite = new FrameSprite(ResourceLoader.getInstance().getSprite("ufo.s"));
		bustedUfoSprite = new FrameSprite(ResourceLoader.getInstance().getSprite("ufo_busted.s"));
		
		// Load punks extra
		
		try {
			ResourceLoader.getInstance().load("/res/jaydee.pak", false);
		} catch (Exception err) {
			err.printStackTrace();
		}
		
		heads[0] = new FrameSprite(ResourceLoader.getInstance().getSprite("head01.s"));
		heads[1] = new FrameSprite(ResourceLoader.getInstance().getSprite("head02.s"));
		heads[2] = new FrameSprite(ResourceLoader.getInstance().getSprite("head03.s"));
		heads[3] = new FrameSprite(ResourceLoader.getInstance().getSprite("head04.s"));
		heads[4] = new FrameSprite(ResourceLoader.getInstance().getSprite("head05.s"));
		
		bodies[0] = new FrameSprite(ResourceLoader.getInstance().getSprite("body01.s"));
		bodies[1] = new FrameSprite(ResourceLoader.getInstance().getSprite("body02.s"));
		bodies[2] = new FrameSprite(ResourceLoader.getInstance().getSprite("body03.s"));
		bodies[3] = new FrameSprite(ResourceLoader.getInstance().getSprite("body04.s"));
		bodies[4] = new FrameSprite(ResourceLoader.getInstance().getSprite("body05.s"));				
		
		Effects.goreSprite = new FrameSprite(ResourceLoader.getInstance().getSprite("gore.s"));
		try {
			ResourceLoader.getInstance().load("/res/res.pak", true);
		} catch (Exception err) {
			err.printStackTrace();
		}				
		
	}
	
	protected final void placeSegments(int baseX, int baseY, int segments) {
		
		// Reset state
		bodyIndex = 0;
	    alerted = false;
		shotCount = 0;
		this.grounded = false;

		// Map x to ground world
		int tempX = GameScreen2.fixedMul(baseX, GameScreen2.fixedDiv(176, FlippysFlyingFrenzy.screenWidth));
		this.baseX = tempX;

		this.baseY = baseY;

		
		points = new int[(int)(segments + 1)][2];
		
		velX = new int[(int)(segments + 1)];
		
		velY = new int[(int)(segments + 1)];
		
		// Lays the points out as a vertical line spacing pixels apart, starting at baseY; the new
		// velocity arrays start at zero.
		for (int i = 0; i < segments + 1; i++) {
			int[] point = new int[2];
			
			point[0] = tempX << 8; 
			point[1] = ((baseY + (i*spacing)) << 8);
			
			points[i] = point;

		}
		

	}
	
	protected final void reset() {
		
		// clear blood
		Effects.resetAfterDeath();
		
		baseY = 104;
		
		// Rebuilds the points from y 104 shifted by Effects.returnTarget, but keeps the old
		// velocities.
		for (int i = 0; i < velX.length; i++) {
			int[] point = new int[2];
			point[0] = ((baseX + Effects.returnTarget) << 8); 
			point[1] = ((baseY + (i*spacing)) << 8);
			points[i] = point;
		}	
		
	    alerted = false;
		shotCount = 0;
		this.lastShotTime = -1;
		this.grounded = false;
	}
	
	protected final void update() {
	    
		// Cleared first so touchedGround reports only this frame's ground contacts.
		clearTouch();

		// Forces
		for (int i = 1; i < points.length; i++) {
			
			// Rope localized gravity solver		
	        stepSegment(i);
			
		}
		
		// The arrow point is third from the end, so at least three points (two segments) are
		// needed.
		arrowPos[0] = ((points[points.length-3][0]>>8)+baseX) ;
		arrowPos[1] = ((points[points.length-3][1]>>8))+3;
		pos[0] = ((points[points.length-1][0]>>8)+baseX);
		pos[1] = ((points[points.length-1][1]>>8))+4;
		
		if (busted) {

			pos[0] = arrowPos[0];
			pos[1] = arrowPos[1];
		}
		
		// Head hitbox is shifted 7 pixels up and left of pos.
		headHitbox.x = pos[0]-7;
		headHitbox.y = pos[1]-7;
		headHitbox.originX = pos[0]-7;
		headHitbox.originY = pos[1]-7;
		
		// Camera plus tile position plus half the frame gives the UFO centre.
		pos2[0] = (Effects.cameraX) + (ufoSprite.tileX) + (ufoSprite.getFrameWidth()>>1);
		pos2[1] = (Effects.cameraY) + (ufoSprite.tileY) + (ufoSprite.getFrameHeight()>>1); 
		
		bodyHitbox.x = (Effects.cameraX) + (ufoSprite.tileX) ;
		bodyHitbox.y = (Effects.cameraY) + (ufoSprite.tileY) ;
		
	}
	
	private void clearTouch() {
		touchedGround = false;	
	}

	/**
	 * x and y are pixels, and pullDown is already scaled by 256.
	 */
	public final void dragHead(int x, int y, int pullDown) {
			
		// Drag rel to head
	    points[0][0] += x<<8; 
	    // The x move is applied up front; only a move that reaches the ground undoes it.
	    int py = points[0][1]+(y<<8)+pullDown;
	    pullY=0;
	    
		// Floors the anchor at 6000 scaled, about 23 pixels, so py stays positive after this.
		if (py < 6000) { py = 6000; }
		
		if (py>>8 < Effects.groundY && py > Effects.offsetTop-10) {
    	    points[0][1] = py;
    	    // Pulling
    	    pullY = (y<<8)+pullDown>>8;
    	    return;
		}
		
		// Rejected y moves leave points[0][1] as it was.
		if (py>>8 > Effects.offsetTop - 10 && py>0) {
			takeHit();
			// Hit ground, not ufo
			if (py>>8  >= Effects.groundY) {
				points[0][0] -= x<<8; 
				grounded = true; 
			}
		}
		
	}
	
	// Grid Jiggle offsets
	private void initGrid(int randMax, int w, int h) {

		  // The first pair sits at half of h and w; each later pair walks from the one before it
		  // by a random step strictly between -randMax and randMax.
		  for (int i = 0; i < offsets.length; i++) {

		     if (i == 0) {
		      offsets[i][0] = (h>>1);
		      offsets[i][1] = (w>>1);
		     } else {
			      offsets[i][0] = offsets[i-1][0] + random.nextInt() % randMax;
			      offsets[i][1] = offsets[i-1][1] + random.nextInt() % randMax;	                 
		     }
		 }
	}
	
	protected final void takeHit() {
		
		if (GameScreen2.state != 0) {return;}
		
		alerted = true;

		// At most two shots, at least 30 frames apart
		if (this.lastShotTime == -1 || (GameScreen2.frameCount - this.lastShotTime) > 30 
				  && this.lastShotTime != -1 && this.shotCount < 2) {
			// && binds before ||, so the first hit always fires and later shots need more than 30
			// frames since the last one and fewer than two shots; hits at frames 100, 120 and 131
			// fire at 100 and 131 only.
			SoundPlayer.play(3);
			
			this.lastShotTime = GameScreen2.frameCount;
			// pos2 is already the centre, so the origin lands half a frame further right and down.
			shotPos[0] = (pos2[0]+ufoSprite.getFrameWidth()/2); // origin of thermal
			shotPos[1] = (pos2[1]+ufoSprite.getFrameHeight()/2); // origin of thermal

			shotCount ++;
		}
		
		// Runs on every later hit while state is 0, not only once.
		if (shotCount == 2 && GameScreen2.state == 0) {
			GameScreen2.showLifeMessage();
		}

	}

	public final void paint(Graphics g) {
		
		// On a hit frame the clip ends at groundY plus offsetTop.
		if (GameScreen2.stage.hitThisFrame) {
			g.setClip(0,0,FlippysFlyingFrenzy.screenWidth,(Effects.groundY + Effects.offsetTop)); 
		} else {
			g.setClip(0,0,FlippysFlyingFrenzy.screenWidth,FlippysFlyingFrenzy.screenHeight); 
		}
		
		// Puts the UFO bottom on point 0, centred on it and shifted 5 pixels left.
		ufoSprite.setPosition(((baseX - Effects.cameraX) + (points[0][0]>>8)) - (ufoSprite.getFrameWidth() / 2) - 5,
                ((points[0][1]>>8) - Effects.cameraY) - ufoSprite.getFrameHeight());
		
		// This is a simple tether
		// There is a tension force, to 
		// bend and follow pulls and torques from dragging
		
		/************ DRAWING **************/
		
        // UFO, busted once alerted
		if (alerted) {
			
			// Drawn at ufoSprite's tile, because only ufoSprite was positioned.
			bustedUfoSprite.drawAt(g, ufoSprite.tileX, ufoSprite.tileY);
			
		} else {

		    ufoSprite.drawAt(g, ufoSprite.tileX, ufoSprite.tileY); 
			   
		}

        // Chain
		for (int i = 1; i < (points.length-2); i++) {
			// Lines stop at the body point (third from the end); the head has no line.
			int x1 = baseX-Effects.cameraX+(points[i-1][0]>>8);
			int y1 = (points[i-1][1]>>8)-Effects.cameraY; 
			int x2 = baseX-Effects.cameraX+(points[i][0]>>8);
			int y2 = (points[i][1]>>8)-Effects.cameraY;
			
			g.drawLine(x1, y1, x2, y2);
			// The second line one pixel right gives the chain a width of two pixels.
			g.drawLine(x1+1, y1, x2+1, y2); 
		}
		
		// Animate Stop rotation on ground..
		// Play backwards
		int pointI = points.length-1;
		// A vertical gap of 2560 with 8 frames and rotateTick 365 gives frame 8 − 7 = 1, and a
		// slack gap of 0 gives 8, which is later clamped to 7.
		int pullDiff = (points[pointI][1] - points[pointI-1][1]);
		
		// Not negative
		if (pullDiff < 0) {pullDiff = 0;}
		
        // Start upside down, going up with no speed (Vector is +up, Screen is +down)
        int frame = heads[0].getFrameCount() - (pullDiff/rotateTick); 
        
        // Near the ground the frame follows the height above it
        if ( (points[pointI][1]) > ((Effects.groundY-10) - bodies[bodyIndex].getFrameCount()) << 8) {
            // Below the threshold, the frame counts up with depth past it in steps of rotateTick.
            frame = ((points[pointI][1]) - (((Effects.groundY-10) - bodies[bodyIndex].getFrameCount()) << 8)) / rotateTick;
        }

        // Must be last
        if ((points[pointI][1]>>8) >= Effects.groundY-10) { frame = heads[bodyIndex].getFrameCount()-1; 
        }

        // Clamp frame and sprite index
        if (frame < 0)  { frame = 0; } 
        // The frame is capped by the body's frame count, so head and body show the same frame.
        if (bodyIndex >  bodies.length-1) { bodyIndex = bodies.length-1; } 
        if (frame > bodies[bodyIndex].getFrameCount()-1)  { frame = bodies[bodyIndex].getFrameCount()-1; }
        
        // BODY With specific roation from positions
        bodies[bodyIndex].frame = frame;
        // Body is anchored to the arrow point, third from the end.
        bodies[bodyIndex].setPosition(((baseX-Effects.cameraX)+(points[pointI-2][0]>>8))-14,
                        ((points[pointI-2][1]>>8)-Effects.cameraY)-2);

        bodies[bodyIndex].drawAt(g, bodies[bodyIndex].tileX, bodies[bodyIndex].tileY);
        
        
        // CANT DRAW HEAD AND BODY IN SAME OFFSET
        
        if (!busted)  {
            // HEAD In position of hitbox	
            heads[bodyIndex].frame = frame; 
            heads[bodyIndex].setPosition(baseX-Effects.cameraX+(points[pointI][0]>>8)-18,
                            (points[pointI][1]>>8)-Effects.cameraY);

            heads[bodyIndex].drawAt(g, heads[bodyIndex].tileX, heads[bodyIndex].tileY+10);
        }
        
		// Restores the full-screen clip so later drawing is not cut off.
		g.setClip(0,0,FlippysFlyingFrenzy.screenWidth,FlippysFlyingFrenzy.screenHeight); 
    
	}
	
    /**
     * Steps from the already-moved point i−1, so in-order calls pass the pull down the chain.
     */
    private void stepSegment(int i) {

        // Save prev position
        prevPX = points[i][0];
        prevPY = points[i][1];

        // Gravity
        velY[i] += gravity;

        // Damping
        velX[i] = (velX[i] * 192) >> 8;
        // Keeps 3/4 of x speed and 5/8 of y speed; from rest, one gravity step gives y speed
        // (1152·160)>>8 = 720, about 2.8 pixels.
        velY[i] = (velY[i] * 160) >> 8;

        // Update position based on velocity
        points[i][0] += velX[i];
        points[i][1] += velY[i];

        // Calculate the distance between current segment and the previous one
        int dx = points[i][0] - points[i - 1][0];
        int dy = points[i][1] - points[i - 1][1];
        // The squares are int products, so dx and dy must stay below 46341 (about 181 pixels) to
        // avoid overflow.
        long dist = GameUtils.isqrt((long) (dx * dx) + (dy * dy));

        // Apply pull force 
        int diffX = dx * segmentLength;
        int diffY = dy * segmentLength;

        // Avoid divide-by-0 anyway:)
        if (dist != 0) {
            // Force 
            diffX = (int) (diffX / dist);
            // Projects the point onto the rest length: dx 0, dy 3000 and segmentLength 2560 give
            // diffY 2560.
            diffY = (int) (diffY / dist);
        }
        
        
        // When dist is 0, dx and dy are 0, so the point lands on its neighbour.
        points[i][0] = points[i - 1][0] + diffX ;
        points[i][1] = points[i - 1][1] + diffY;

       

        // Recalculate velocity after pull force is applied
        velX[i] = points[i][0] - prevPX;
        velY[i] = points[i][1] - prevPY;

        // Hit ground, not ufo, check by segment of rope
        if (!GameScreen2.stage.hitThisFrame) { 
        	// Ground clamping is skipped on frames where the stage took a hit.
        	if (points[i][1] >> 8 > Effects.groundY - 9) {

    	        points[i][1] = (Effects.groundY - 9) << 8;
            	// Hit and moving right
            	if (velX[i]>>8 > 0) {
                    // Needs an x speed of at least one whole pixel, i.e. 256 scaled.
                    touchedGround = true;
        	        if (Effects.lockedSlot == -1 && !alerted) {
            			Effects.emit(11, -1, -1, false);

        	        }
	
            	}
               
                // Any ground contact stops the point dead.
                velX[i] = 0;
                velY[i] = 0; 
            	
        	}
        }
    }
	    

    /**
     * Reverses every point's velocity, so the next update flings the chain back.
     */
    public final void collect(){
    	
    	for (int i = 0; i < velX.length; i++) {
    		velX[i] *= -1;
			velY[i] *= -1;
    	}
    	
    }

    /**
     * Subtracting stx from every x velocity pushes the chain left for positive stx for one
     * integration step.
     */
    public final void addBonus(int stx)
    {
        GameUtils.vibrate2(100, GameScreen2.frameCount);
    	for (int i = 0; i < velX.length; i++) {
    		velX[i] -= stx;
    	}
    }
    

}
