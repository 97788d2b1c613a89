/*
 * Runs the scrolling play field. It loads its sprites and keeps level entities and tree obstacles
 * in fixed static arrays. Each frame it moves them, tests them against the player's head and body,
 * and draws the background layers, entities, particles and HUD. A caller is expected to call
 * setSpeed to move the camera, then update, then paint and paintHud; resetLevel empties the
 * arrays, runs GameUtils.loadLevel and then anchors entities to nearby trees, while addSprite and
 * addObstacle append at entityCount and obstacleCount. Effects are int[10] records in three pools
 * with 8.8 fixed-point positions, created by emit and advanced by updateParticles and
 * updateSparks, and nearly all state is static, so static helpers and instance methods share
 * cameraX, cameraY, view and the arrays.
 */
import javax.microedition.lcdui.Graphics;

public final class Effects {
	/**
	 * Digit font for drawPaddedNumber, which sets the frame to the character code minus '0', so
	 * frames 0 to 9 must hold the digits in order.
	 */
	private static FrameSprite fontSprite;
	protected static FrameSprite lifeSprite;
	/**
	 * Combo bar icons for drawLives: a row of off icons is drawn first, and a row of on icons is
	 * drawn over it through a clip whose width follows the kill streak.
	 */
	private static FrameSprite comboOnSprite;
	private static FrameSprite comboOffSprite;
	/**
	 * Per-level budgets for emit. A request whose type equals 163, 113, 13, 263, 63, 213 or 413
	 * decrements its counter and is dropped once the counter is 0; resetLevel restores these
	 * starting values. The match is on the full type, so emit(50 + 163) is type 213 and spends
	 * uses213, and emit(50 + 363) is type 413 and spends uses413. By contrast 50 + 263 = 313 and
	 * 50 + 413 = 463 match no counter and are not limited.
	 */
	static int uses163 = 2;
	static int uses113 = 2;
	static int uses13 = 2;
	static int uses263 = 1;
	static int uses63 = 1;
	static int uses213 = 1;
	static int uses413 = 1;
	/**
	 * update calls GameScreen2.onLevelCompleted on every call in which cameraX is beyond this many
	 * pixels, after flushing the pending ticks into the score.
	 */
	static int levelLength = 10000;
	/**
	 * World-to-screen offsets that every draw helper subtracts. setSpeed derives cameraX from
	 * scrollAccum and copies both values into view, while cameraY is chosen once by the
	 * constructor.
	 */
	static int cameraX;
	static int cameraY;
	/**
	 * After a death, resetAfterDeath sets returnTarget 300 pixels behind the camera and raises
	 * returning. setSpeed then eases cameraX back, and updateEntities and checkCollisions do
	 * nothing until setSpeed clears the flag on arrival.
	 */
	static int returnTarget;
	static boolean returning = false;
	/**
	 * Camera x in 8.8 fixed point. setSpeed adds the per-frame speed and takes cameraX as
	 * scrollAccum >> 8, so a speed of 384 moves the view 1.5 pixels per frame, with the fraction
	 * carried over to the next frame.
	 */
	static long scrollAccum;
	/**
	 * Half the gap between the screen height and the 208-row layout. A 176-row screen gives (176 -
	 * 208) >> 1 = -16, and offsetBottom is then (-32 + 16) * -1 = 16. The two absolute values
	 * always add up to the whole gap, even when it is odd: 175 rows gives 17 and 16.
	 */
	protected static int offsetTop = (FlippysFlyingFrenzy.screenHeight - 208) >> 1;
	protected static int offsetBottom = (FlippysFlyingFrenzy.screenHeight - 208 - offsetTop) * -1;
	/**
	 * Screen-sized world rectangle that setSpeed moves to the camera. emit, updateParticles,
	 * drawParticles, updateEntities and checkCollisions test against it to skip off-screen work.
	 */
	protected static Rect view = new Rect(0, 0, FlippysFlyingFrenzy.screenWidth, FlippysFlyingFrenzy.screenHeight);
	/**
	 * Ground line in world rows. On a screen shorter than 208, the absolute offsets add back the
	 * missing height, so this formula gives 188 for any such height (176 + 16 + 16 - 20 = 188).
	 * The constructor sets 188 directly for taller screens.
	 */
	protected static int groundY = FlippysFlyingFrenzy.screenHeight + Math.abs(offsetBottom) + Math.abs(offsetTop) - 20;
	/**
	 * Level entities in load order, appended by addSprite at entityCount. update, checkCollisions
	 * and drawing only look at entityWindow slots starting at entityStart. That window advances
	 * only when its first slot falls behind the view, so it follows the camera when records are
	 * loaded in increasing x.
	 */
	protected static Rect[] entities = new Rect[200];
	/**
	 * One-slot array that paintHud draws with drawEntities on top of the play field; clearTargets
	 * empties it at the start of every update.
	 */
	private Rect[] slot = new Rect[1];
	/**
	 * Tree obstacles appended by addObstacle at obstacleCount. drawBackground, hitsObstacle and
	 * the obstacleStart bookkeeping use a window of obstacleWindow slots, while findObstacle scans
	 * the whole array.
	 */
	private static Rect[] obstacles = new Rect[100];
	/**
	 * Next free slots. resetLevel zeroes both before loading, and one addSprite call for a hive
	 * advances entityCount by two because its swarm takes the following slot.
	 */
	static int entityCount;
	static int obstacleCount;
	/**
	 * Ten spark records in the particle layout, filled by emit type 2 at sparkCount. updateSparks
	 * recycles them endlessly, and drawSmokeRow draws all ten above each log pile.
	 */
	static final int[][] sparks = new int[10][10];
	static int sparkCount = 0;
	static FrameSprite chainsawSprite;
	static FrameSprite rockSprite;
	static FrameSprite powerlineSprite;
	static FrameSprite granateSprite;
	static FrameSprite numbersSprite;
	static FrameSprite lakeSprite;
	static FrameSprite signSprite;
	static FrameSprite logSprite;
	static FrameSprite logsSprite;
	static FrameSprite torchSprite;
	static FrameSprite trapSprite;
	static FrameSprite sawSprite;
	static FrameSprite birdSprite;
	static FrameSprite laserSprite;
	static FrameSprite batterySprite;
	static FrameSprite barbwireSprite;
	static FrameSprite fireworksSprite;
	static FrameSprite fanSprite;
	static FrameSprite fanbladeSprite;
	static FrameSprite ironSprite;
	static FrameSprite flamethrowerSprite;
	static FrameSprite thundercloudSprite;
	static FrameSprite bowlingSprite;
	static FrameSprite beeHiveSprite;
	static FrameSprite beesSprite;
	static FrameSprite haeksaksSprite;
	static FrameSprite mixerSprite;
	static FrameSprite gasolineSprite;
	static FrameSprite mirrorSprite;

	/**
	 * Bird wing frames as a 0-1-2-3-2-1 ping-pong. drawBird indexes it with frameCount >> 1, so
	 * each frame is held for two ticks and a full flap takes 12 ticks.
	 */
	static final byte[] flapTable = { 0, 1, 2, 3, 2, 1 };

	/**
	 * Vertical steps that sum to zero over the 12 entries, so the y offset that moveWobble
	 * accumulates returns to its start every 12 frames. paint also uses it to bob the
	 * thundercloud.
	 */
	static final byte[] wobbleTable = { 0, 1, 2, 3, 2, 1, 0, -1, -2, -3, -2, -1 };

	/**
	 * Score ticks per entity kind, indexed by kinds 0 to 26. onEntityHit adds a sixth of the entry
	 * per hit frame, so kind 18 gives 500 / 6 = 83 while kind 5 gives 10 / 6 = 1.
	 */
	static final int[] tickValues = { 40, 90, 120, 110, 140, 10, 50, 170, 100, 60, 130, 100, 160, 98, 180, 80,
			150, 15, 500, 150, 115, 145, 120, 40, 30, 200, 20, };

	/**
	 * spinStep increments per kind, also divided by 6 in onEntityHit; for example, kind 18 adds
	 * 200 / 6 = 33. spinStep then drives bodyIndex, the drips in update and the bust check against
	 * spawnLimit.
	 */
	static final int[] spinStepValues = { 40, 90, 120, 110, 140, 10, 50, 170, 100, 60, 130, 30, 160, 30, 180,
			80, 150, 70, 200, 100, 85, 145, 120, 40, 30, 80, 20 };

	/**
	 * Branch and leaf sprites drawn under wall-mounted entities. alignToObstacle picks the branch
	 * frame through jumpStart and stores the branch position in vx and vy.
	 */
	static FrameSprite branchesSprite;
	static FrameSprite leafClustersSprite;

	/**
	 * First entity slot and width of the window scanned each frame. entityStart only grows, in
	 * updateEntities and resetAfterDeath, until resetLevel sets it back to 0.
	 */
	private static int entityStart = 0;
	private static int entityWindow = 15;
	private static int obstacleStart = 0;
	/**
	 * Number of obstacle slots, counted from obstacleStart, that drawBackground and hitsObstacle
	 * scan.
	 */
	private int obstacleWindow = 5;

	/**
	 * Canopy strips. drawBackground draws entry 1 at half camera speed from treeMidY and entry 2
	 * at full camera speed from treeFrontY.
	 */
	FrameSprite[] treeTopSprites = new FrameSprite[3];
	/**
	 * World rows where the mid and front canopy strips start; drawBackground fills everything
	 * above each row with a flat colour.
	 */
	static int treeMidY = 56;
	static int treeFrontY = 36;
	FrameSprite backgroundSprite;
	/**
	 * Top row of the background tiles, set by the constructor so the frame is vertically centred.
	 */
	static int backgroundY;
	/**
	 * Ground strips. Entry 0 scrolls at a quarter of camera speed from groundLevel1, and entry 1
	 * at half speed from groundLevel2; each is drawn as two adjacent tiles.
	 */
	FrameSprite[] groundSprites;
	/**
	 * Ground strip rows. As with groundY, the absolute offsets cancel the missing height on short
	 * screens, giving 128 and 148, the same values the constructor assigns for tall screens.
	 */
	static short groundLevel1 = (short) (FlippysFlyingFrenzy.screenHeight + Math.abs(offsetBottom)
			+ Math.abs(offsetTop) - 80);
	static short groundLevel2 = (short) (FlippysFlyingFrenzy.screenHeight + Math.abs(offsetBottom)
			+ Math.abs(offsetTop) - 60);

	/**
	 * Base x of the background tree groups, to which drawBackground applies the half-speed
	 * parallax and the wrap.
	 */
	static final short treeOffsets[] = { 15, 100, 200 };

	FrameSprite leavesSprite;

	/**
	 * Falling leaves as groups of four ints: x, y, x step and y step. update moves and respawns
	 * them, and drawBackground draws them; the constructor's 24 values give six leaves.
	 */
	int[] leafPositions;

	/**
	 * Tree sheets. Entry 0 is drawn by drawTreeGroupB for obstacle trees and sets the obstacle
	 * height in addObstacle; entry 1 is drawn by drawTreeGroupA for the background groups.
	 */
	static FrameSprite[] trees = new FrameSprite[3];

	/**
	 * Top row of the background tree groups, 85 rows above groundLevel1; the tall-screen branch of
	 * the constructor uses 88.
	 */
	static short treeRowY = (short) (groundLevel1 - 85);

	/**
	 * Top row used to draw obstacle trees; addObstacle starts the collision box 40 rows below it.
	 */
	static short tallTreeY = (short) (groundLevel1 - 115);

	FrameSprite[] flowerSprites;
	/**
	 * Flowers as groups of four ints: sprite index, world x, y offset from row 188, and a frame
	 * flag. drawBackground respawns a flower ahead of the camera once it is a full frame width
	 * past the left edge.
	 */
	int[] flowerData;

	FrameSprite bushSprite;
	/**
	 * Bushes as pairs of frame and x, where x is measured against twice cameraX, so bushes scroll
	 * at double camera speed in front of everything else.
	 */
	int[] bushData;

	/**
	 * Size of the large particle pool. emit wraps particleIndex with it, so the 401st request
	 * overwrites slot 0 whether or not that particle is still alive.
	 */
	private static int maxParticles = 400;

	/**
	 * Large and small particle pools. paint draws the large pool under the entities, and paintHud
	 * draws the small pool over them.
	 */
	static int[][] particles = new int[maxParticles][10];
	static int[][] smallParticles = new int[50][10];

	/**
	 * Round-robin write positions into particles and smallParticles.
	 */
	private static int particleIndex = 0;
	private static int smallParticleIndex = 0;
	/**
	 * Pool chosen by the emit call in progress; it is only meaningful inside emit.
	 */
	static int[][] activeParticles;
	/**
	 * Shared rectangle reused by drawing, collision and particle code to avoid allocation; its
	 * contents are only valid until the next method reuses it.
	 */
	Rect scratchRect;
	static FrameSprite fireSprite;
	static FrameSprite firesparkSprite;
	static FrameSprite dustSprite;
	static FrameSprite smokeSprite;
	static FrameSprite bubbleSprite;
	static FrameSprite goreSprite;
	static FrameSprite featherSprite;
	/**
	 * Set when the head hits a kind 2 entity in checkCollisions, and cleared by clearTargets on
	 * each update.
	 */
	boolean hitThisFrame;

	/**
	 * Entities touching the player in the current frame: A and B are a kind 3 entity touched by
	 * head and body, C and D a kind 15, and E a kind 9 beam. clearTargets nulls them before
	 * checkCollisions, and the draw helpers compare records by identity to decide whether to draw
	 * lightning to the player.
	 */
	static Rect grabbedA = null;
	static Rect grabbedB = null;
	static Rect grabbedC = null;
	static Rect grabbedD = null;
	static Rect grabbedE = null;
	private int scrollDir;
	/**
	 * Index of the one large-pool type 11 particle being widened while the player stays on the
	 * ground, or -1 when none is locked.
	 */
	static int lockedSlot = -1;
	/**
	 * One-shot flags that emit reads for types whose remainder by 50 is 0 or 13. spawnBoost swaps
	 * the player-based speeds for a large random burst and is cleared by case 0 or 13. spawnSmall
	 * zeroes the speeds and is cleared only by case 13. A request dropped earlier by a budget or
	 * by the view test leaves its flag set for a later request.
	 */
	private static boolean spawnBoost = false;
	private static boolean spawnSmall = false;

	/**
	 * Twenty values taken once from FlippysFlyingFrenzy.random in the constructor. nextRandom
	 * cycles through them, so its results repeat every 20 calls and can be negative; callers
	 * either wrap them in Math.abs or accept a signed remainder, such as -2 to 2 from % 3.
	 */
	private static int[] randomPool = new int[20];
	private static int randomIndex = 0;
	/**
	 * Parallax offsets that update sets to cameraX / 2 and cameraX / 4 for drawBackground.
	 */
	private int farOffset;
	private int nearOffset;
	/**
	 * Slots of the last two entities that triggered onEntityHit, with -2 meaning none, and the
	 * number of distinct entities hit in a row. updateEntities resets the count once the most
	 * recent of them scrolls out.
	 */
	private static int[] recentKills = { -2, -2 };
	private static int killStreak = 0;
	/**
	 * Camera x without the shake that setSpeed adds afterwards, so the next setSpeed starts from
	 * the steady value.
	 */
	private int targetCameraX;
	/**
	 * Frame at which the kill streak last passed 2. drawLives blinks the on icons for 20 frames
	 * after it; -1 disables the blink.
	 */
	private static int comboTime = -1;
	/**
	 * Replaced by the constructor with the last Tether threshold plus 833; onEntityHit busts the
	 * player once spinStep exceeds it.
	 */
	private static int spawnLimit = 1200;
	/**
	 * Thundercloud bonus started by a kind 19 head hit: whether it is running, its start frame,
	 * and the cloud's world x, which update glides toward the player.
	 */
	private static boolean bonusActive = false;
	private static int bonusStartFrame = -1;
	private static int bonusX = -1;
	/**
	 * Shared animation counters: one mixer counter for every mixer drawn, and one bee counter for
	 * drawBeeHiveAndBees.
	 */
	private static int mixerFrame = 0;
	static int beeFrame = 0;

	/**
	 * Builds the per-instance scenery records, seeds the random pool, loads the sprites and
	 * chooses the vertical layout. The random pool must be filled before anything calls
	 * nextRandom. The spark pool is primed last because emit type 2 reads groundY, which has its
	 * final value only at that point.
	 */
	public Effects() {
		int[] layout = { 0, 10, 0, 1, 1, FlippysFlyingFrenzy.screenWidth / 2, 0, 1, 2,
				FlippysFlyingFrenzy.screenWidth - 30, 0, 1 };
		groundSprites = new FrameSprite[2];
		leafPositions = new int[] { 0, 0, 1, 2, 90, 120, 2, 1, 30, 0, 1, 2, 90, 50, 2, 1, 89, 90, 1, 2, 190, 20, 2, 1 };
		flowerSprites = new FrameSprite[2];
		flowerData = new int[] { 0, 10, 0, 0, 1, 20, 0, 1, 0, FlippysFlyingFrenzy.screenWidth - 30, 0, 1, 1,
				FlippysFlyingFrenzy.screenWidth / 2, 0, 0, 1, 110, 0, 0, 0, 60, 0, 1, };
		// Three bushes with frames 0, 1 and 0, at x 60, 137 and 237 in the doubled camera space.
		bushData = new int[] { 0, 60, 1, 137, 0, 237 };
		scratchRect = new Rect();
		hitThisFrame = false;
		scrollDir = 1;
		spawnLimit = Tether.thresholds[Tether.thresholds.length - 1] + 833;
		for (int i = 0; i < randomPool.length; i++) {
			randomPool[i] = FlippysFlyingFrenzy.random.nextInt();
		}

		backgroundSprite = new FrameSprite(ResourceLoader.getInstance().getSprite("background.s"));
		comboOffSprite = new FrameSprite(ResourceLoader.getInstance().getSprite("combo_off.s"));
		comboOnSprite = new FrameSprite(ResourceLoader.getInstance().getSprite("combo_on.s"));
		lifeSprite = new FrameSprite(ResourceLoader.getInstance().getSprite("life.s"));
		fontSprite = new FrameSprite(ResourceLoader.getInstance().getSprite("font.s"));
		// Centres the background frame on the screen; for example, a 176-row screen and a 120-row
		// frame give 88 - 60 = 28. The tall-screen branch re-centres it on row 104, the middle of
		// the 208-row layout.
		backgroundY = (FlippysFlyingFrenzy.screenHeight >> 1) - (backgroundSprite.getFrameHeight() >> 1);
		// Short screens keep the world layout and start the camera |offsetTop| rows down: 176 rows
		// give cameraY 16, so world rows 16 to 191 are visible. Taller screens use a negative
		// cameraY to centre the 208-row layout (240 rows give -16) and pin the ground rows to that
		// layout, because the static formulas would put groundY at 252.
		if (FlippysFlyingFrenzy.screenHeight < 208) {
			cameraY = Math.abs(offsetTop);
		} else {
			cameraY = -Math.abs(offsetTop);
			groundY = 188;
			groundLevel1 = 128;
			groundLevel2 = 148;

			treeRowY = (short) (groundLevel1 - 88);
			tallTreeY = (short) (groundLevel1 - 115);

			backgroundY = 104 - (backgroundSprite.getFrameHeight() >> 1);
		}

		System.out.println("OFFSET TOP: " + offsetTop);
		System.out.println("OFFSET BOTTOM: " + offsetBottom);
		System.out.println("realY: " + cameraY);
		beesSprite = new FrameSprite(ResourceLoader.getInstance().getSprite("bees.s"));
		beeHiveSprite = new FrameSprite(ResourceLoader.getInstance().getSprite("beeHive.s"));
		mixerSprite = new FrameSprite(ResourceLoader.getInstance().getSprite("mixer.s"));
		haeksaksSprite = new FrameSprite(ResourceLoader.getInstance().getSprite("haeksaks.s"));
		gasolineSprite = new FrameSprite(ResourceLoader.getInstance().getSprite("gasoline.s"));
		chainsawSprite = new FrameSprite(ResourceLoader.getInstance().getSprite("chainsaw.s"));
		rockSprite = new FrameSprite(ResourceLoader.getInstance().getSprite("rock.s"));

		powerlineSprite = new FrameSprite(ResourceLoader.getInstance().getSprite("powerline.s"));
		granateSprite = new FrameSprite(ResourceLoader.getInstance().getSprite("granate.s"));
		mirrorSprite = new FrameSprite(ResourceLoader.getInstance().getSprite("mirror.s"));

		numbersSprite = new FrameSprite(ResourceLoader.getInstance().getSprite("numbers.s"));
		lakeSprite = new FrameSprite(ResourceLoader.getInstance().getSprite("lake.s"));
		signSprite = new FrameSprite(ResourceLoader.getInstance().getSprite("sign.s"));
		logSprite = new FrameSprite(ResourceLoader.getInstance().getSprite("log.s"));
		logsSprite = new FrameSprite(ResourceLoader.getInstance().getSprite("logs.s"));
		torchSprite = new FrameSprite(ResourceLoader.getInstance().getSprite("torch.s"));
		trapSprite = new FrameSprite(ResourceLoader.getInstance().getSprite("trap.s"));
		sawSprite = new FrameSprite(ResourceLoader.getInstance().getSprite("saw.s"));
		birdSprite = new FrameSprite(ResourceLoader.getInstance().getSprite("bird.s"));
		laserSprite = new FrameSprite(ResourceLoader.getInstance().getSprite("lasergadget.s"));
		featherSprite = new FrameSprite(ResourceLoader.getInstance().getSprite("feather.s"));
		batterySprite = new FrameSprite(ResourceLoader.getInstance().getSprite("battery.s"));
		barbwireSprite = new FrameSprite(ResourceLoader.getInstance().getSprite("barbwire.s"));
		fireworksSprite = new FrameSprite(ResourceLoader.getInstance().getSprite("fireworks.s"));
		fanSprite = new FrameSprite(ResourceLoader.getInstance().getSprite("fan.s"));
		fanbladeSprite = new FrameSprite(ResourceLoader.getInstance().getSprite("fanblade.s"));
		ironSprite = new FrameSprite(ResourceLoader.getInstance().getSprite("iron.s"));
		flamethrowerSprite = new FrameSprite(ResourceLoader.getInstance().getSprite("flamethrower.s"));
		thundercloudSprite = new FrameSprite(ResourceLoader.getInstance().getSprite("thundercloud.s"));
		treeTopSprites[0] = new FrameSprite(ResourceLoader.getInstance().getSprite("TreeTopBack.s"));
		treeTopSprites[1] = new FrameSprite(ResourceLoader.getInstance().getSprite("TreeTopMid.s"));
		treeTopSprites[2] = new FrameSprite(ResourceLoader.getInstance().getSprite("TreeTopFront.s"));

		groundSprites[0] = new FrameSprite(ResourceLoader.getInstance().getSprite("GroundBag.s"));
		groundSprites[1] = new FrameSprite(ResourceLoader.getInstance().getSprite("GroundFront.s"));

		leafClustersSprite = new FrameSprite(ResourceLoader.getInstance().getSprite("leafClusters.s"));

		branchesSprite = new FrameSprite(ResourceLoader.getInstance().getSprite("Branches.s"));

		trees[2] = new FrameSprite(ResourceLoader.getInstance().getSprite("Tree03.s"));
		trees[1] = new FrameSprite(ResourceLoader.getInstance().getSprite("Tree02.s"));
		trees[0] = new FrameSprite(ResourceLoader.getInstance().getSprite("Tree01.s"));

		flowerSprites[0] = new FrameSprite(ResourceLoader.getInstance().getSprite("Flower.s"));
		flowerSprites[1] = new FrameSprite(ResourceLoader.getInstance().getSprite("FlowerCluster.s"));
		bushSprite = new FrameSprite(ResourceLoader.getInstance().getSprite("bush.s"));

		goreSprite = new FrameSprite(ResourceLoader.getInstance().getSprite("gore.s"));

		leavesSprite = new FrameSprite(ResourceLoader.getInstance().getSprite("leaves.s"));

		fireSprite = new FrameSprite(ResourceLoader.getInstance().getSprite("fire.s"));
		firesparkSprite = new FrameSprite(ResourceLoader.getInstance().getSprite("firespark.s"));
		dustSprite = new FrameSprite(ResourceLoader.getInstance().getSprite("dust.s"));
		smokeSprite = new FrameSprite(ResourceLoader.getInstance().getSprite("smoke.s"));
		bubbleSprite = new FrameSprite(ResourceLoader.getInstance().getSprite("bubble.s"));
		bowlingSprite = new FrameSprite(ResourceLoader.getInstance().getSprite("bowling.s"));
		// Primes the ten spark records: each call writes sparks[sparkCount] and increments it.
		// emit drops a call without writing when (0, groundY) lies outside view while
		// FlippysFlyingFrenzy.level is null.
		for (int i = 0; i < sparks.length; i++) {
			emit(2, 0, groundY, false);
		}
	}

	/**
	 * Left-pads the decimal string with zeros to the requested width and draws each digit as a
	 * font frame. Digits are spaced by the frame width minus 4 so the glyphs overlap; for example,
	 * a score of "42" with 6 digits becomes "000042". A longer string is drawn in full and runs
	 * further right.
	 */
	private static void drawPaddedNumber(Graphics g, String s, int x, int y, int digits) {
		while (s.length() < digits) {
			s = 0 + s;
		}

		for (int i = 0; i < s.length(); i++) {
			fontSprite.frame = s.charAt(i) - 48;
			fontSprite.drawAt(g, x + (fontSprite.getFrameWidth() - 4) * i, y);
		}
	}

	/**
	 * Starts level l from scratch, and the order of steps matters. The arrays and counts must be
	 * empty before GameUtils.loadLevel appends new records. alignToObstacle needs both entities
	 * and obstacles loaded. sparkCount must be 0 before the ten spark emits so they land in slots
	 * 0 to 9. If loading throws, the error is printed and the reset still completes with whatever
	 * was appended.
	 */
	protected static void resetLevel(int l) {
		bonusStartFrame = -1;
		bonusActive = false;
		bonusX = -1;
		clearParticles();
		uses163 = 2;
		uses113 = 2;
		uses13 = 2;
		uses263 = 1;
		uses63 = 1;
		uses213 = 1;
		uses413 = 1;
		Tether.spinStep = 0;
		Tether.busted = false;
		cameraX = 0;
		scrollAccum = 0;
		returnTarget = 0;
		view.x = 0;
		obstacleStart = 0;
		entityStart = 0;
		// Nulls every slot, not just those up to the old count, so a shorter level cannot inherit
		// records from the previous one.
		for (int i = 0; i < obstacles.length; i++) {
			obstacles[i] = null;
		}
		for (int i = 0; i < entities.length; i++) {
			entities[i] = null;
		}
		obstacleCount = 0;
		entityCount = 0;
		try {
			GameUtils.loadLevel(l);
		} catch (Exception ex) {
			System.out.println("Error during loading level");
			ex.printStackTrace();
		}
		// Runs only after loading, because it looks up trees in obstacles.
		for (int i = 0; i < entities.length; i++) {
			alignToObstacle(i);
		}
		for (int i = 0; i < particles.length; i++) {
			particles[i][9] = 0;
		}
		for (int i = 0; i < smallParticles.length; i++) {
			smallParticles[i][9] = 0;
		}
		sparkCount = 0;
		// emit uses sparkCount as the slot for type 2 without wrapping, so it is zeroed before the
		// ten spark requests.
		for (int i = 0; i < sparks.length; i++) {
			emit(2, 0, groundY, false);
		}
		lockedSlot = -1;
		returning = false;
		comboTime = -1;
		killStreak = 0;
		recentKills[0] = -2;
		recentKills[1] = -2;
	}

	/**
	 * Appends one entity at entityCount, starting from a 20 by 20 Rect at (xx, yy), then fills the
	 * per-kind fields. x and y are the drawing centre. originX/originY and baseWidth/baseHeight
	 * are what checkCollisions tests, and state picks the test there: circle for 0, beam line for
	 * 2, base box for 1. hitX and hitY are kept only for kind 9, as the far end of its beam. Kind
	 * 24 also writes the following slot as its kind 25 swarm.
	 */
	protected static void addSprite(byte type, int xx, int yy, int hitX, int hitY) {

		entities[entityCount] = new Rect(xx, yy, 20, 20);
		entities[entityCount].kind = type;
		switch (type) {
		case 1:
			entities[entityCount].kind = 1;
			// Log piles stand on the ground: the centre is 10 rows and the collision point 20 rows
			// above groundY, tested as a circle of diameter 35.
			entities[entityCount].y = groundY - 10;
			entities[entityCount].originY = groundY - 20;
			entities[entityCount].baseWidth = 35;
			entities[entityCount].baseHeight = 35;
			entities[entityCount].active = false;
			break;
		case 2:
			entities[entityCount].state = 1;
			entities[entityCount].kind = 2;
			entities[entityCount].y = groundY;
			// Lakes lie on the ground and are tested through state 1 boxes; the origin starts 15
			// below groundY and is then raised by half the 50-row box height.
			entities[entityCount].originY = entities[entityCount].y + 15;
			entities[entityCount].width = 60;
			entities[entityCount].baseWidth = 70;
			entities[entityCount].baseHeight = 50;
			entities[entityCount].originY = entities[entityCount].originY - entities[entityCount].baseHeight / 2;
			entities[entityCount].originX = entities[entityCount].originX - entities[entityCount].baseWidth / 2;
			entities[entityCount].active = false;
			break;
		case 3:
			entities[entityCount].state = 1;
			entities[entityCount].kind = 3;
			// Powerlines hang from row 0 and are 100 wide; the collision origin is the left end, x
			// - 50.
			entities[entityCount].y = 0;
			entities[entityCount].originY = 0;
			entities[entityCount].width = 100;
			entities[entityCount].baseWidth = 100;
			entities[entityCount].originX = entities[entityCount].x - entities[entityCount].baseWidth / 2;
			entities[entityCount].active = false;
			break;
		case 4:
			// After centring on the log frame, the log is lifted to row 20 and pushed 90 to the
			// right. prevX keeps the centred x, from which moveSwing and resetAfterDeath rebuild
			// the log at prevX + 80.
			centerOn(logSprite.getFrameWidth(), logSprite.getFrameHeight());
			entities[entityCount].prevY = 20;
			entities[entityCount].y = 20;
			entities[entityCount].state = 1;
			entities[entityCount].width = 60;
			entities[entityCount].baseWidth = 60;
			entities[entityCount].originY = 20 - entities[entityCount].baseHeight / 2;
			entities[entityCount].prevX = entities[entityCount].x;
			entities[entityCount].x += 90;
			entities[entityCount].originX = entities[entityCount].x - entities[entityCount].baseWidth / 2;
			break;
		case 5:
			centerOn(rockSprite.getFrameWidth(), rockSprite.getFrameHeight());
			// The circle test in checkCollisions reads only baseWidth, so the rock is hit within
			// half of its frame width minus 5 of an origin on the ground line.
			entities[entityCount].width = rockSprite.getFrameWidth();
			entities[entityCount].height = rockSprite.getFrameHeight();
			entities[entityCount].baseWidth = rockSprite.getFrameWidth() - 5;
			entities[entityCount].baseHeight = rockSprite.getFrameWidth() - 5;
			entities[entityCount].y = groundY;
			entities[entityCount].prevY = groundY;
			entities[entityCount].originY = groundY;
			break;
		case 6:
			centerOn(bowlingSprite.getFrameWidth(), bowlingSprite.getFrameHeight());
			entities[entityCount].width = bowlingSprite.getFrameWidth();
			entities[entityCount].height = bowlingSprite.getFrameHeight();
			entities[entityCount].baseWidth = bowlingSprite.getFrameWidth();
			entities[entityCount].baseHeight = bowlingSprite.getFrameWidth();
			entities[entityCount].y = groundY;
			entities[entityCount].prevY = groundY;
			entities[entityCount].originY = groundY;
			break;
		case 7:
			centerOn(granateSprite.getFrameWidth(), granateSprite.getFrameHeight());
			entities[entityCount].width = granateSprite.getFrameWidth();
			entities[entityCount].height = granateSprite.getFrameHeight();
			entities[entityCount].baseWidth = granateSprite.getFrameWidth();
			entities[entityCount].baseHeight = granateSprite.getFrameHeight();
			break;
		case 8:
			entities[entityCount].prevX = entities[entityCount].x;
			entities[entityCount].originX = entities[entityCount].x - 25;
			entities[entityCount].originY = entities[entityCount].y - 10;
			entities[entityCount].baseWidth = 25;
			entities[entityCount].baseHeight = 25;
			break;
		case 9:
			// Centred on the frame height divided by the frame count. state 2 sends this kind to
			// the line test between (x, y) and (hitX, hitY).
			centerOn(laserSprite.getFrameWidth(), laserSprite.getFrameHeight() / laserSprite.getFrameCount());
			entities[entityCount].hitY = hitY;
			entities[entityCount].hitX = hitX;
			entities[entityCount].state = 2;
			break;
		case 10:
			// The collision origin sits 15 pixels left of and 10 rows above the centred position.
			centerOn(torchSprite.getFrameWidth(), torchSprite.getFrameHeight());
			entities[entityCount].prevX = entities[entityCount].x;
			entities[entityCount].originX = entities[entityCount].x - 15;
			entities[entityCount].originY -= 10;
			break;
		case 11:
			// Traps sit on the ground line with their origin at their x; launch later gives them a
			// motion record.
			entities[entityCount].y = groundY;
			entities[entityCount].prevY = groundY;
			entities[entityCount].originY = groundY;
			entities[entityCount].prevX = entities[entityCount].x;
			entities[entityCount].originX = entities[entityCount].x;
			break;
		case 12:
			centerOn(chainsawSprite.getFrameWidth(), chainsawSprite.getFrameHeight());
			entities[entityCount].width = chainsawSprite.getFrameWidth();
			entities[entityCount].height = chainsawSprite.getFrameHeight();
			entities[entityCount].baseWidth = chainsawSprite.getFrameWidth() / 2;
			entities[entityCount].baseHeight = chainsawSprite.getFrameWidth() / 2;
			entities[entityCount].originX += 8;
			entities[entityCount].originY += 6;
			break;
		case 13:
			// prevX records the spawn x that resetAfterDeath moves the bird back to.
			centerOn(birdSprite.getFrameWidth(), birdSprite.getFrameHeight());
			entities[entityCount].prevX = entities[entityCount].x;
			entities[entityCount].originX = entities[entityCount].x;
			entities[entityCount].width = birdSprite.getFrameWidth();
			entities[entityCount].height = birdSprite.getFrameHeight();
			entities[entityCount].baseWidth = birdSprite.getFrameWidth();
			entities[entityCount].baseHeight = birdSprite.getFrameHeight();
			break;
		case 15:
			centerOn(batterySprite.getFrameWidth(), batterySprite.getFrameHeight());
			// The box and circle are half the frame width, and the battery is centred on the
			// ground line.
			entities[entityCount].width = batterySprite.getFrameWidth() / 2;
			entities[entityCount].height = batterySprite.getFrameWidth() / 2;
			entities[entityCount].baseWidth = batterySprite.getFrameWidth() / 2;
			entities[entityCount].baseHeight = batterySprite.getFrameWidth() / 2;
			entities[entityCount].y = groundY;
			entities[entityCount].prevY = groundY;
			entities[entityCount].originY = groundY;
			break;
		case 16:
			centerOn(fireworksSprite.getFrameWidth(), fireworksSprite.getFrameHeight());
			entities[entityCount].prevX = entities[entityCount].x;
			entities[entityCount].width = fireworksSprite.getFrameWidth();
			entities[entityCount].height = fireworksSprite.getFrameHeight();
			entities[entityCount].baseWidth = fireworksSprite.getFrameWidth();
			entities[entityCount].baseHeight = fireworksSprite.getFrameHeight();
			entities[entityCount].originX = entities[entityCount].x - entities[entityCount].baseWidth / 2;
			entities[entityCount].originY = entities[entityCount].y - entities[entityCount].baseHeight / 2;
			entities[entityCount].state = 1;
			break;
		case 17:
			centerOn(barbwireSprite.getFrameWidth(), barbwireSprite.getFrameHeight());
			// Raised by half a frame so the wire sits on the ground, with a state 1 box around its
			// centre.
			entities[entityCount].y = groundY - barbwireSprite.getFrameHeight() / 2;
			entities[entityCount].prevX = entities[entityCount].x;
			entities[entityCount].width = barbwireSprite.getFrameWidth();
			entities[entityCount].height = barbwireSprite.getFrameHeight();
			entities[entityCount].baseWidth = barbwireSprite.getFrameWidth();
			entities[entityCount].baseHeight = barbwireSprite.getFrameHeight();
			entities[entityCount].originX = entities[entityCount].x - entities[entityCount].baseWidth / 2;
			entities[entityCount].originY = entities[entityCount].y - entities[entityCount].baseHeight / 2;
			entities[entityCount].state = 1;
			break;
		case 18:
			centerOn(sawSprite.getFrameWidth(), sawSprite.getFrameHeight());
			entities[entityCount].prevX = entities[entityCount].x;
			entities[entityCount].originX = entities[entityCount].x;
			break;
		case 19:
			centerOn(mirrorSprite.getFrameWidth(), mirrorSprite.getFrameHeight());
			entities[entityCount].width = mirrorSprite.getFrameWidth();
			entities[entityCount].height = mirrorSprite.getFrameHeight();
			// Tested as a small 10-pixel circle centred on the ground line.
			entities[entityCount].baseWidth = 10;
			entities[entityCount].baseHeight = 10;
			entities[entityCount].y = groundY;
			entities[entityCount].prevY = groundY;
			entities[entityCount].originY = groundY;
			break;
		case 20:
			centerOn(fanSprite.getFrameWidth(), fanSprite.getFrameHeight());
			entities[entityCount].width = fanSprite.getFrameWidth();
			entities[entityCount].height = fanSprite.getFrameHeight();
			entities[entityCount].baseWidth = fanSprite.getFrameWidth() - 5;
			entities[entityCount].baseHeight = fanSprite.getFrameWidth() - 5;
			entities[entityCount].originX -= 5;
			entities[entityCount].originY -= 5;
			break;
		case 21:
			centerOn(ironSprite.getFrameWidth(), ironSprite.getFrameHeight());
			entities[entityCount].width = ironSprite.getFrameWidth();
			entities[entityCount].height = ironSprite.getFrameHeight();
			entities[entityCount].baseWidth = ironSprite.getFrameWidth();
			entities[entityCount].baseHeight = ironSprite.getFrameWidth();
			break;
		case 22:
			centerOn(mixerSprite.getFrameWidth(), mixerSprite.getFrameHeight());
			entities[entityCount].width = mixerSprite.getFrameWidth();
			entities[entityCount].height = mixerSprite.getFrameHeight();
			entities[entityCount].baseWidth = mixerSprite.getFrameWidth() / 2;
			entities[entityCount].baseHeight = mixerSprite.getFrameWidth() / 2;
			break;
		case 23:
			centerOn(haeksaksSprite.getFrameWidth(), haeksaksSprite.getFrameHeight());
			// speedY starts at the last frame. Because arm sets dead, the first updateHaeksaks
			// after arming clamps there, flips dead to false, and then counts down to 0 and back.
			entities[entityCount].dead = false;
			entities[entityCount].speedY = haeksaksSprite.getFrameCount() - 1;
			entities[entityCount].width = haeksaksSprite.getFrameWidth() - (haeksaksSprite.getFrameWidth() >> 1);
			entities[entityCount].height = haeksaksSprite.getFrameHeight();
			entities[entityCount].baseWidth = haeksaksSprite.getFrameWidth() / 2;
			entities[entityCount].baseHeight = haeksaksSprite.getFrameHeight() / 2;
			break;
		case 24:
			centerOn(beeHiveSprite.getFrameWidth(), beeHiveSprite.getFrameHeight());
			// The hive and its swarm both shift prev and origin 5 pixels right and down from their
			// centred spots.
			entities[entityCount].width = beeHiveSprite.getFrameWidth() / 2;
			entities[entityCount].height = beeHiveSprite.getFrameHeight() / 2;
			entities[entityCount].baseWidth = beeHiveSprite.getFrameWidth() / 2;
			entities[entityCount].baseHeight = beeHiveSprite.getFrameWidth() / 2;
			entities[entityCount].prevY += 5;
			entities[entityCount].originY += 5;
			entities[entityCount].prevX += 5;
			entities[entityCount].originX += 5;
			// the hive is followed by its bee swarm in the next slot
			entityCount++;
			entities[entityCount] = new Rect(xx, yy, 20, 20);
			entities[entityCount].kind = 25;
			centerOn(beesSprite.getFrameWidth(), beesSprite.getFrameHeight());
			entities[entityCount].width = beesSprite.getFrameWidth() / 2;
			entities[entityCount].height = beesSprite.getFrameHeight() / 2;
			entities[entityCount].baseWidth = beesSprite.getFrameWidth() / 2;
			entities[entityCount].baseHeight = beesSprite.getFrameWidth() / 2;
			entities[entityCount].prevY += 5;
			entities[entityCount].originY += 5;
			entities[entityCount].prevX += 5;
			entities[entityCount].originX += 5;
			break;
		case 26:
			// Centred on half the frame size; speedY is the burn frame that drawGasoline shows and
			// updateFireSpot advances.
			centerOn(gasolineSprite.getFrameWidth() / 2, gasolineSprite.getFrameHeight() / 2);
			entities[entityCount].width = gasolineSprite.getFrameWidth();
			entities[entityCount].height = gasolineSprite.getFrameHeight();
			entities[entityCount].baseWidth = gasolineSprite.getFrameWidth() / 2;
			entities[entityCount].baseHeight = gasolineSprite.getFrameWidth() / 2;
			break;
		default:
			break;
		}
		entityCount++;
	}

	/**
	 * Shifts the entity being added by half the given size and makes that point the collision
	 * origin. For example, a 20 by 12 frame at (100, 50) sets x, y, originX and originY to 110,
	 * 56, 110, 56; kinds that need another origin adjust it afterwards.
	 */
	private static void centerOn(int w, int h) {
		entities[entityCount].x += w >> 1;
		entities[entityCount].y += h >> 1;
		entities[entityCount].originX = entities[entityCount].x;
		entities[entityCount].originY = entities[entityCount].y;
	}

	/**
	 * For kinds 9, 18, 24, 22, 23, 12, 21, 20 and 10, finds the first tree within 90 pixels. If
	 * the entity sits more than 35 rows above row 188, it picks the branch drawn beneath the
	 * entity. jumpStart -1 draws branch frame 0 at the entity, 0 draws frame 1 half a branch width
	 * to the left, and 1 draws frame 2 a full width to the left. For example, a tree at 500 and an
	 * entity at 560 give ddx = -60 and jumpStart 1. A ddx of 30 or more leaves jumpStart as it
	 * was.
	 */
	private static void alignToObstacle(int i) {
		if (entities[i] != null && (entities[i].kind == 9 || entities[i].kind == 18 || entities[i].kind == 24
				|| entities[i].kind == 22 || entities[i].kind == 23 || entities[i].kind == 12
				|| entities[i].kind == 21 || entities[i].kind == 20 || entities[i].kind == 10)) {
			Rect ob = findObstacle(entities[i].x, 90);
			if (ob != null) {
				int ddx = ob.x - entities[i].x;
				// Row 188 is the ground line of the 208-row layout, so ddy > 35 means the entity
				// hangs well above the ground.
				int ddy = 188 - entities[i].y;

				if (ddy > 35) {
					if (ddx > -20 && ddx < 30) {
						entities[i].jumpStart = -1;

						entities[i].vx = entities[i].x;
						entities[i].vy = entities[i].y;
					}
					if (ddx < -50) {
						entities[i].jumpStart = 1;

						entities[i].vx = entities[i].x - branchesSprite.getFrameWidth();
						entities[i].vy = entities[i].y;
					}
					if (ddx >= -50 && ddx <= -20) {
						entities[i].jumpStart = 0;
						entities[i].vx = entities[i].x - (branchesSprite.getFrameWidth() >> 1);
						entities[i].vy = entities[i].y;
					}
					// Branches under kind 9 are drawn lower, by the laser frame height minus 10.
					if (entities[i].kind == 9) {
						entities[i].vy += laserSprite.getFrameHeight() - 10;
					}
				}
			}
		}
	}

	/*
	 * Particle slots: [0] x << 8, [1] y << 8, [2] horizontal speed, [3] vertical
	 * speed, [4] horizontal direction, [5] type, [6] size, [7] vertical direction,
	 * [8] spawn frame, [9] alive flag.
	 */
	protected static void emit(int type, int xx, int yy, boolean small) {
		// Drops requests whose point is outside view unless xx is -1 or FlippysFlyingFrenzy.level
		// is set; callers that pass -1 for xx always get past this test.
		if (!view.contains(xx, yy) && xx != -1 && FlippysFlyingFrenzy.level == null) {
			return;
		}
		// The budget checks run before a slot is taken, so a refused request uses no pool slot and
		// leaves spawnBoost and spawnSmall untouched.
		if (type == 163 && uses163 > 0) {
			uses163--;
		} else if (type == 163 && uses163 == 0) {
			return;
		}
		if (type == 113 && uses113 > 0) {
			uses113--;
		} else if (type == 113 && uses113 == 0) {
			return;
		}
		if (type == 63 && uses63 > 0) {
			uses63--;
		} else if (type == 63 && uses63 == 0) {
			return;
		}
		if (type == 213 && uses213 > 0) {
			uses213--;
		} else if (type == 213 && uses213 == 0) {
			return;
		}
		if (type == 263 && uses263 > 0) {
			uses263--;
		} else if (type == 263 && uses263 == 0) {
			return;
		}
		if (type == 13 && uses13 > 0) {
			uses13--;
		} else if (type == 13 && uses13 == 0) {
			return;
		}
		if (type == 413 && uses413 > 0) {
			uses413--;
		} else if (type == 413 && uses413 == 0) {
			return;
		}

		// Type 2 goes to the ten sparks at sparkCount. Every other type takes the next round-robin
		// slot of the large or small pool; for example, particleIndex 399 yields key 399 and wraps
		// to 0, reusing that slot even if its particle is still alive.
		int key = 0;
		if (type != 2) {
			if (!small) {
				activeParticles = particles;
				key = particleIndex;
				particleIndex = (particleIndex + 1) % maxParticles;
			} else {
				activeParticles = smallParticles;
				key = smallParticleIndex;
				smallParticleIndex = (smallParticleIndex + 1) % 50;
			}

		} else {

			activeParticles = sparks;
			key = sparkCount;
			sparkCount++;
		}

		// The motion set-up depends on type % 50: 13, 63, 113 and so on up to 463 share case 13,
		// 51 and 101 share case 1, and 67 uses case 17. The exact type stored in [5] later chooses
		// how drawParticles draws the particle. Remainders without a case keep whatever the reused
		// slot held.
		switch (type % 50) {
		case 0:
			// Starts at the player. Without spawnBoost it takes the player's current speeds plus
			// 10; with spawnBoost it takes a random burst of 1000 to 4499 sideways and up to 1499
			// upward. [4] becomes 1 when the player moves left, and updateParticles subtracts when
			// [4] > 0, so the drop drifts the same way as the player.
			activeParticles[key][0] = GameScreen2.player.pos[0] << 8;
			activeParticles[key][1] = GameScreen2.player.pos[1] << 8;

			if (!spawnBoost) {
				activeParticles[key][2] = 10 + Math.abs(GameScreen2.player.velX[4]);
				activeParticles[key][3] = 10 + Math.abs(GameScreen2.player.velY[4]);
			} else {
				activeParticles[key][2] = 1000 + Math.abs(nextRandom() % 3500);
				activeParticles[key][3] = Math.abs(nextRandom() % 1500);
				spawnBoost = false;
			}
			activeParticles[key][4] = -1;

			if (GameScreen2.player.velX[4] < 0) {
				activeParticles[key][4] = 1;
			}

			activeParticles[key][6] = 4 + nextRandom() % 3;
			activeParticles[key][7] = -1;
			break;
		case 1:
			// An xx or yy of -1 means the player's x or the ground line. The upward speed of 202
			// to 251 never drops below 200, because case 1 in updateParticles only grows it, so
			// dust keeps rising until it expires; its size is 3 to 13.
			if (xx == -1) {
				activeParticles[key][0] = GameScreen2.player.pos[0] << 8;
			} else {
				activeParticles[key][0] = xx << 8;
			}
			if (yy == -1) {
				activeParticles[key][1] = groundY << 8;
			} else {
				activeParticles[key][1] = yy << 8;
			}

			activeParticles[key][2] = Math.abs(nextRandom() % 100);
			activeParticles[key][3] = 202 + Math.abs(nextRandom() % 50);
			activeParticles[key][4] = nextRandom() % 2;
			activeParticles[key][6] = 8 + nextRandom() % 6;
			activeParticles[key][7] = -1;
			break;
		case 2:
			// initShot places the spark near xx on the ground line with an upward speed of 250 to
			// 369; size is 2 to 6.
			activeParticles[key][1] = (yy - Math.abs(nextRandom() % 120)) << 8;
			initShot(xx, activeParticles[key]);
			activeParticles[key][6] = 4 + nextRandom() % 3;
			activeParticles[key][7] = -1;
			break;
		case 3:
			// Bubbles start at xx or the player, and at yy or 4 rows above ground for -1. Both
			// speeds are 20 to 83. [4] and [7] come from a signed % 2, so each is -1, 0 or 1, and
			// a bubble may sink, hover or rise.
			if (xx == -1) {
				activeParticles[key][0] = GameScreen2.player.pos[0] << 8;
			} else {
				activeParticles[key][0] = xx << 8;
			}
			if (yy == -1) {
				activeParticles[key][1] = (groundY - 4) << 8;
			} else {
				activeParticles[key][1] = yy << 8;
			}

			activeParticles[key][2] = 20 + Math.abs(nextRandom() % 64);
			activeParticles[key][3] = 20 + Math.abs(nextRandom() % 64);
			activeParticles[key][4] = nextRandom() % 2;
			activeParticles[key][7] = nextRandom() % 2;
			break;
		case 6:
			activeParticles[key][0] = xx << 8;
			activeParticles[key][1] = yy << 8;
			activeParticles[key][2] = 700 + Math.abs(nextRandom() % 450);
			activeParticles[key][3] = 300 + Math.abs(nextRandom() % 350);
			activeParticles[key][4] = 1;
			activeParticles[key][6] = 4 + nextRandom() % 3;
			activeParticles[key][7] = -1;
			break;
		case 7:
			activeParticles[key][0] = xx << 8;
			activeParticles[key][1] = yy << 8;
			// Speed and angle come from the pool slot. key % 72 picks speed 7, 4, 2 or 10 for
			// successive blocks of 18, and (key % 18) * 20 is the sine index, with the cosine read
			// 90 entries later modulo 360. For example, key 100 gives speed 4 at index 200. A zero
			// component is replaced by 1 so the sign division below stays defined.
			int speed = 10;
			if (key % 72 < 18) {
				speed = 7;
			} else if (key % 72 >= 18 && key % 72 < 36) {
				speed = 4;
			} else if (key % 72 >= 36 && key % 72 < 54) {
				speed = 2;
			}
			short sine = GameUtils.sineTable[(key % 18) * 20];
			short cosine = GameUtils.sineTable[((key % 18) * 20 + 90) % 360];
			if (sine == 0) {
				sine = 1;
			}
			if (cosine == 0) {
				cosine = 1;
			}
			activeParticles[key][2] = Math.abs(sine * speed);
			activeParticles[key][3] = Math.abs(cosine * speed);
			int vx = sine / Math.abs(sine);
			activeParticles[key][4] = vx;
			int vy = cosine / Math.abs(cosine);
			activeParticles[key][7] = vy;
			break;
		case 9:
			activeParticles[key][0] = xx << 8;
			activeParticles[key][1] = yy << 8;
			activeParticles[key][2] = 300 + Math.abs(nextRandom() % 1500);
			activeParticles[key][3] = 3000 + Math.abs(nextRandom() % 3500);
			activeParticles[key][4] = nextRandom() % 2;
			activeParticles[key][6] = 3 + nextRandom() % 2;
			activeParticles[key][7] = -1;
			break;
		case 11:
			// A particle is positioned only while nothing is locked and spinStep exceeds 200: it
			// is placed 6 pixels right of the player on the ground line with width 0, and
			// updateParticles then widens it while the player touches the ground.
			if (lockedSlot == -1 && Tether.spinStep > 200) {
				lockedSlot = key;
				activeParticles[key][0] = (GameScreen2.player.pos[0] + 6) << 8;
				activeParticles[key][1] = groundY << 8;
				activeParticles[key][6] = 0;
			}
			break;
		case 13:
			// Same start as case 0, but the boost base is 700. spawnSmall zeroes both speeds, so
			// the piece stays at the player's position unless it meets a tree.
			activeParticles[key][0] = GameScreen2.player.pos[0] << 8;
			activeParticles[key][1] = GameScreen2.player.pos[1] << 8;

			if (!spawnBoost) {
				activeParticles[key][2] = 10 + Math.abs(GameScreen2.player.velX[4]);
				activeParticles[key][3] = 10 + Math.abs(GameScreen2.player.velY[4]);
			} else {
				activeParticles[key][2] = 700 + Math.abs(nextRandom() % 3500);
				activeParticles[key][3] = Math.abs(nextRandom() % 1500);
				spawnBoost = false;
			}
			activeParticles[key][4] = -1;

			if (GameScreen2.player.velX[4] < 0) {
				activeParticles[key][4] = 1;
			}

			activeParticles[key][6] = 4 + nextRandom() % 3;
			activeParticles[key][7] = -1;
			if (spawnSmall) {
				activeParticles[key][2] = 0;
				activeParticles[key][3] = 0;
				spawnSmall = false;
			}
			break;
		case 17:
			activeParticles[key][0] = xx << 8;
			activeParticles[key][1] = yy << 8;
			activeParticles[key][2] = Math.abs(nextRandom() % 250);
			activeParticles[key][3] = 500 + Math.abs(nextRandom() % 50);
			activeParticles[key][4] = nextRandom() % 2;
			activeParticles[key][6] = 4 + nextRandom() % 3;
			activeParticles[key][7] = nextRandom() % 2;
			break;
		case 19:
			// Stores an offset of -11 to 1 pixels from the player instead of a world position.
			// drawParticles therefore draws it around the player's current position each frame,
			// and updateParticles exempts it from the off-screen cull.
			activeParticles[key][0] = nextRandom() % 7 - 5;
			activeParticles[key][1] = nextRandom() % 7 - 5;
			activeParticles[key][2] = 0;
			activeParticles[key][3] = 0;
			activeParticles[key][4] = 0;
			activeParticles[key][6] = 4 + nextRandom() % 3;
			activeParticles[key][7] = -1;
			break;
		default:
			break;
		}

		// The type and alive flag are written for every request that gets past the gates,
		// whichever case ran.
		activeParticles[key][5] = type;
		activeParticles[key][9] = 1;
		// Sets the spawn frame used for lifetimes and animation. Types 1, 51 and 7 are back-dated
		// by up to 29 frames, and 101 by 15 to 29, so a burst does not age in lockstep. For
		// example, a dust particle stamped 500 - 12 = 488 expires after frame 523 instead of 535.
		// Without a game loop the stamp is 0.
		if (FlippysFlyingFrenzy.gameLoop != null) {
			activeParticles[key][8] = GameScreen2.frameCount;
			if (type == 1 || type == 50 + 1 || type == 7) {
				activeParticles[key][8] -= Math.abs(nextRandom() % 30);
			}

			if (type == 50 + 51) {
				activeParticles[key][8] -= 15 + Math.abs(nextRandom() % 15);
			}
		} else {
			activeParticles[key][8] = 0;
		}
	}

	/**
	 * Resets a spark to the ground line within 9 pixels of xx, with an upward speed of 250 to 369
	 * and a horizontal speed and direction computed from that offset.
	 */
	private static void initShot(int xx, int[] particle) {
		particle[0] = (xx + nextRandom() % 10) << 8;
		particle[1] = groundY << 8;
		particle[2] = Math.abs((xx - particle[0]) >> 8) * 10;
		particle[3] = 250 + Math.abs(nextRandom() % 120);
		particle[4] = -1;
		if (particle[0] > xx) {
			particle[4] = 1;
		}
	}

	/**
	 * Draws the play field back to front: the background with its obstacle trees, the large
	 * particle pool, the entity window, and finally the thundercloud while the bonus runs. The
	 * cloud's bolt to the player's body appears only after 30 frames of the bonus, and then on 7
	 * of every 20 frames, the same frames on which update vibrates.
	 */
	protected final void paint(Graphics g) {
		drawBackground(g);

		drawParticles(g, particles);

		drawEntities(g, entities, entityStart, entityWindow);

		if (bonusActive) {
			if (GameScreen2.frameCount - bonusStartFrame > 30) {
				if (GameScreen2.frameCount % 20 < 7) {
					drawLightning(g, bonusX, GameScreen2.player.pos2[1], GameScreen2.player.pos[0],
							GameScreen2.player.pos[1], true, 10, true);
				}
			}
			thundercloudSprite.drawAt(g, bonusX - cameraX - (thundercloudSprite.getFrameWidth() >> 1),
					(GameScreen2.player.pos2[1] - cameraY) - (thundercloudSprite.getFrameHeight() >> 1)
							+ wobbleTable[(GameScreen2.frameCount) % wobbleTable.length]);
		}
	}

	/**
	 * Draws the overlay: a burst at the player's last shot point while alerted, the one-slot
	 * array, the small particle pool, lives, the combo bar and a six-digit score. Bushes come last
	 * so they cover the bottom edge. The score starts at screenWidth - 6 * (f - 4) - 4, where f is
	 * the font frame width. Adding 5 * (f - 4) + f for the last glyph ends exactly at screenWidth;
	 * for example, a 12-pixel font on a 176-pixel screen starts at 124.
	 */
	protected final void paintHud(Graphics g) {
		if (GameScreen2.player != null) {
			if (GameScreen2.player.alerted) {
				drawBonusBurst(g, 75, null, GameScreen2.player.shotPos[0], GameScreen2.player.shotPos[1],
						GameScreen2.player.lastShotTime);

			}
		}
		drawEntities(g, slot, 0, slot.length);
		drawParticles(g, smallParticles);
		lifeSprite.drawAt(g, 2, 2);
		drawPaddedNumber(g, Tether.lives + "", 2 + lifeSprite.getFrameWidth() - 4, 2, 1);
		drawLives(g, 5, killStreak, 5);
		drawPaddedNumber(g, Tether.score + "", FlippysFlyingFrenzy.screenWidth - 6 * (fontSprite.getFrameWidth() - 4) - 4, 2, 6);

		drawBushes(g);
	}

	/**
	 * Draws five off icons centred on the screen and shifted 8 pixels left. It then clips to a
	 * width that GameScreen2.fixedMul and fixedDiv compute from the bar width, maxKill and kills,
	 * and draws five on icons, spaced one pixel wider, inside that clip. For 20 frames after
	 * comboTime the on icons appear only on even frames. The clip is reset to the full screen
	 * afterwards.
	 */
	private static void drawLives(Graphics g2, int frameLife, int kills, int maxKill) {
		g2.getClipX();
		g2.getClipY();
		g2.getClipWidth();
		g2.getClipHeight();
		int difX = ((FlippysFlyingFrenzy.screenWidth >> 1) - frameLife * (comboOffSprite.getFrameWidth() >> 1)) - 8;
		for (int i = 0; i < frameLife; i++) {
			comboOffSprite.drawAt(g2, difX + i * comboOffSprite.getFrameWidth(), 2);
		}
		g2.clipRect(difX, 2,
				GameScreen2.fixedMul(frameLife * comboOnSprite.getFrameWidth(), GameScreen2.fixedDiv(maxKill, kills)),
				comboOnSprite.getFrameHeight());
		for (int i = 0; i < frameLife; i++) {
			if (GameScreen2.frameCount - comboTime < 20) {
				if (GameScreen2.frameCount % 2 == 0) {
					comboOnSprite.drawAt(g2, difX + i * (comboOnSprite.getFrameWidth() + 1), 2);
				}
			} else {
				comboOnSprite.drawAt(g2, difX + i * (comboOnSprite.getFrameWidth() + 1), 2);
			}
		}
		g2.setClip(0, 0, FlippysFlyingFrenzy.screenWidth, FlippysFlyingFrenzy.screenHeight);
	}

	/**
	 * Bushes scroll at twice camera speed, so x is compared with cameraX * 2. A bush more than two
	 * frame widths past the left edge moves one to two screen widths ahead in that doubled space,
	 * with a random frame of 0 or 1. It is drawn on the bottom screen edge in screen rows, so
	 * cameraY does not move it.
	 */
	private void drawBushes(Graphics g) {
		for (int i = 0; i < bushData.length; i += 2) {
			bushSprite.frame = bushData[i];

			if (bushData[i + 1] - cameraX * 2 < -bushSprite.getFrameWidth() * 2) {
				bushData[i + 1] = cameraX * 2 + FlippysFlyingFrenzy.screenWidth
						+ Math.abs(nextRandom() % (FlippysFlyingFrenzy.screenWidth));
				bushData[i] = Math.abs(nextRandom() % 2);
			}
			bushSprite.frame = bushData[i];

			bushSprite.drawAt(g, bushData[i + 1] - cameraX * 2, FlippysFlyingFrenzy.screenHeight - bushSprite.getFrameHeight());

		}
	}

	/**
	 * Draws count records from startIndex, skipping nulls. For each record it first draws the
	 * branch and leaf cluster chosen by alignToObstacle, unless jumpStart is -100, and then the
	 * kind's own sprite. Kind 101 is drawn as a tree group at tallTreeY, so the same routine
	 * serves entities, the HUD slot and the obstacles.
	 */
	private void drawEntities(Graphics g, Rect[] rects, int startIndex, int count) {
		for (int i = startIndex; i < (startIndex + count); i++) {
			if (rects[i] != null) {
				scratchRect.x = rects[i].x - (rects[i].width >> 1);
				scratchRect.y = rects[i].y - (rects[i].height >> 1);
				scratchRect.width = rects[i].width;
				scratchRect.height = rects[i].height;
				if (rects[i].overlaps(scratchRect)) {

					if (rects[i].jumpStart != -100) {
						if (rects[i].jumpStart == -1) {
							branchesSprite.frame = 0;
							branchesSprite.setPosition(rects[i].vx - cameraX, rects[i].vy - cameraY);
							branchesSprite.drawAt(g, branchesSprite.tileX, branchesSprite.tileY);

							leafClustersSprite.frame = 1;
							leafClustersSprite.setPosition(
									branchesSprite.tileX - (leafClustersSprite.getFrameWidth() >> 1),
									branchesSprite.tileY - (leafClustersSprite.getFrameHeight() >> 1));
							leafClustersSprite.drawAt(g, leafClustersSprite.tileX, leafClustersSprite.tileY);

						}
						if (rects[i].jumpStart == 1) {
							branchesSprite.frame = 2;
							branchesSprite.setPosition(rects[i].vx - cameraX, rects[i].vy - cameraY);
							branchesSprite.drawAt(g, branchesSprite.tileX, branchesSprite.tileY);

							leafClustersSprite.frame = 1;
							leafClustersSprite.drawAt(g,
									branchesSprite.tileX - (leafClustersSprite.getFrameWidth() >> 1)
											+ branchesSprite.getFrameWidth(),
									branchesSprite.tileY - (leafClustersSprite.getFrameHeight() >> 1));
						}
						if (rects[i].jumpStart == 0) {
							branchesSprite.frame = 1;
							branchesSprite.setPosition(rects[i].vx - cameraX, rects[i].vy - cameraY);
							branchesSprite.drawAt(g, branchesSprite.tileX, branchesSprite.tileY);

							leafClustersSprite.frame = 1;
							leafClustersSprite.drawAt(g,
									branchesSprite.tileX - (leafClustersSprite.getFrameWidth() >> 1)
											+ (branchesSprite.getFrameWidth() >> 1),
									branchesSprite.tileY - (leafClustersSprite.getFrameHeight() >> 1));
						}
					}

					switch (rects[i].kind) {
					case 0:
						g.setColor(0x000000);
						g.fillArc(rects[i].x - cameraX - (rects[i].width >> 1), rects[i].y - cameraY - (rects[i].height >> 1), rects[i].width,
								rects[i].height, 0, 360);
						break;
					case 1:
						drawLogs(g, rects[i].x, rects[i].y);
						break;
					case 2:
						drawLake(g, rects[i].x, rects[i].y, rects[i].width);
						break;
					case 3:
						drawPowerline(g, rects[i].x, rects[i].y, rects[i].width, rects[i].height, rects[i], true);
						break;
					case 4:
						drawLog(g, rects[i].x, rects[i].y, rects[i].width, rects[i].height, rects[i].prevX, 0);
						break;
					case 5:
						drawRock(g, rects[i].x, rects[i].y);
						break;
					case 6:
						drawBowlingFrame(g, rects[i].x, rects[i].y, rects[i].speedY);
						break;
					case 7:
						drawGranate(g, rects[i].x, rects[i].y, rects[i].targetX, rects[i].visible, rects[i].layer, rects[i]);
						break;
					case 8:
						drawFlamethrower(g, rects[i].x, rects[i].y);
						break;
					case 9:
						drawLaserGadget(g, rects[i].x, rects[i].y, rects[i].hitX, rects[i].hitY, rects[i], true);
						break;
					case 10:
						drawTorch(g, rects[i].x, rects[i].y);
						break;
					case 11:
						// A launched trap plays its frames from the launch frame stored in
						// pathPoints[8] and then holds the last frame; before launch it shows
						// frame 0.
						int frame = 0;
						if (rects[i].visible) {
							frame = GameScreen2.frameCount - rects[i].pathPoints[8];
							if (frame > trapSprite.getFrameCount() - 1) {
								frame = trapSprite.getFrameCount() - 1;
							}
						}
						trapSprite.frame = frame;
						drawTrap(g, rects[i].x, rects[i].y);
						break;
					case 12:
						drawChainsaw(g, rects[i].x, rects[i].y);
						break;
					case 13:
						// Birds stop being drawn once a body hit clears active in checkCollisions.
						if (rects[i].active) {
							drawBird(g, rects[i].x, rects[i].y);
						}
						break;
					case 15:
						drawBattery(g, rects[i].x, rects[i].y, rects[i], true);
						break;
					case 16:
						// Drawn only until triggered; the first hit in checkCollisions sets
						// visible and spawns the burst in its place.
						if (!rects[i].visible) {
							drawFireworks(g, rects[i].x, rects[i].y);
						}
						break;
					case 17:
						drawBarbwire(g, rects[i].x, rects[i].y);
						break;
					case 18:
						drawSaw(g, rects[i].x, rects[i].y);
						break;
					case 19:
						drawMirror(g, rects[i].x, rects[i].y);
						break;
					case 20:
						drawFan(g, rects[i].x, rects[i].y);
						break;
					case 21:
						drawIron(g, rects[i].x, rects[i].y);
						break;
					case 22:
						drawMixer(g, rects[i].x, rects[i].y);
						break;
					case 23:
						drawHaeksaksFrame(g, rects[i].x, rects[i].y, rects[i].speedY);
						break;
					case 24:
						drawBeeHive(g, rects[i].x, rects[i].y);
						break;
					case 25:
						drawBeeSprite(g, rects[i].x, rects[i].y);
						break;
					case 26:
						drawGasoline(g, rects[i].x, rects[i].y, rects[i]);
						break;
					case 101:
						drawTreeGroupB(g, rects[i].x - cameraX, tallTreeY - cameraY);
						break;
					default:
						break;
					}
				}
			}
		}
	}

	protected static void drawHaeksaks(Graphics g, int xx, int yy) {
		haeksaksSprite.frame = 0;
		haeksaksSprite.drawAt(g, xx - cameraX, yy - cameraY);
	}

	private static void drawHaeksaksFrame(Graphics g, int xx, int yy, int frame) {
		haeksaksSprite.frame = frame;
		haeksaksSprite.drawAt(g, xx - cameraX, yy - cameraY);
	}

	/**
	 * Shows the burn frame held in speedY. Past frame 2 it plays sound 3 once, using targetX as
	 * the start frame (-1 means not started), and draws the burst timed from that frame, so the
	 * flash and particle spawn happen one frame later.
	 */
	private static void drawGasoline(Graphics g, int xx, int yy, Rect rect) {
		gasolineSprite.frame = rect.speedY;
		gasolineSprite.drawAt(g, xx - cameraX, yy - cameraY);
		if (rect != null && rect.speedY > 2) {
			if (rect.targetX == -1) {
				SoundPlayer.play(3);
				rect.targetX = GameScreen2.frameCount;
			}
			Effects.drawBonusBurst(g, 75, rect, rect.x, rect.y, -1);
		}
	}

	protected static void drawGasolineIdle(Graphics g, int xx, int yy) {
		gasolineSprite.frame = 0;
		gasolineSprite.drawAt(g, xx - cameraX, yy - cameraY);
	}

	/**
	 * Advances the shared mixerFrame on frames where frameCount % 3 == 1, once for each mixer
	 * drawn on that frame, wrapping after the last frame.
	 */
	protected static void drawMixer(Graphics g, int xx, int yy) {
		if (GameScreen2.frameCount % 3 == 1) {
			mixerFrame++;
			if (mixerFrame > mixerSprite.getFrameCount() - 1) {
				mixerFrame = 0;
			}
			mixerSprite.frame = mixerFrame;
		}
		mixerSprite.drawAt(g, xx - cameraX, yy - cameraY);
	}

	/**
	 * Returns the first obstacle in array order whose x is within range of x, scanning every slot
	 * rather than the window; alignToObstacle uses it right after loading.
	 */
	private static Rect findObstacle(int x, int range) {
		for (int i = 0; i < obstacles.length; i++) {
			if (obstacles[i] != null) {
				if (Math.abs(x - obstacles[i].x) < range) {
					return obstacles[i];
				}
			}
		}
		return null;
	}

	/**
	 * Draws an orange ellipse and a smaller yellow one beside the rocket, their size jittering by
	 * -2 to 2 through nextRandom on each frame, then the rocket centred on xx, yy.
	 */
	protected static void drawFireworks(Graphics g, int xx, int yy) {
		int diff = nextRandom() % 3;
		int w = 20 + diff;
		int h = 8 + diff;
		g.setColor(0xFFA200);
		g.fillArc(xx + (fireworksSprite.getFrameWidth() >> 1) - cameraX - 15, yy - (h >> 1) - cameraY + 3, w, h, 0, 360);
		g.setColor(0xFFED51);
		g.fillArc(xx + (fireworksSprite.getFrameWidth() >> 1) - cameraX - 15, yy - h / 4 - cameraY + 3, (w >> 1) + 3,
				(h >> 1), 0, 360);
		fireworksSprite.drawAt(g, xx - cameraX - (fireworksSprite.getFrameWidth() >> 1), yy - cameraY - (fireworksSprite.getFrameHeight() >> 1));

	}

	/**
	 * Draws the battery centred on xx, yy, taking w and h from the record when one is given. While
	 * it is grabbedC, three bolts run from its bottom, left and right edges to the player's
	 * arrowPos; while it is grabbedD, they run to pos2. Two short idle bolts flicker on frames 0
	 * to 7 and 6 to 10 of every 30.
	 */
	protected static void drawBattery(Graphics g, int xx, int yy, Rect rec, boolean active) {
		batterySprite.drawAt(g, xx - cameraX - (batterySprite.getFrameWidth() >> 1), yy - cameraY - (batterySprite.getFrameHeight() >> 1));
		int w = batterySprite.getFrameWidth();
		int h = batterySprite.getFrameHeight();
		if (rec != null) {
			w = rec.width;
			h = rec.height;
		}

		if (active) {
			if (grabbedC == rec) {
				drawLightning(g, xx, yy + (h >> 1), GameScreen2.player.arrowPos[0], GameScreen2.player.arrowPos[1], true, 10, false);
				drawLightning(g, xx - (w >> 1), yy, GameScreen2.player.arrowPos[0], GameScreen2.player.arrowPos[1], false, 10, false);
				drawLightning(g, xx + (w >> 1), yy, GameScreen2.player.arrowPos[0], GameScreen2.player.arrowPos[1], false, 10, false);
			}
			if (grabbedD == rec) {
				drawLightning(g, xx, yy + (h >> 1), GameScreen2.player.pos2[0], GameScreen2.player.pos2[1], true, 10, false);
				drawLightning(g, xx - (w >> 1), yy, GameScreen2.player.pos2[0], GameScreen2.player.pos2[1], false, 10, false);
				drawLightning(g, xx + (w >> 1), yy, GameScreen2.player.pos2[0], GameScreen2.player.pos2[1], false, 10, false);
			}
		}
		if (GameScreen2.frameCount % 30 < 8) {
			drawLightning(g, xx - 10, (yy - 5) - 5, xx + 10, yy - 5, false, 10, false);
		}
		if (GameScreen2.frameCount % 30 >= 6 && GameScreen2.frameCount % 30 < 11) {
			drawLightning(g, xx, yy + 8 - 5 - 5, xx + 10, yy - 5, false, 10, false);
		}
	}

	protected static void drawSaw(Graphics g, int xx, int yy) {
		sawSprite.drawAt(g, xx - cameraX - (sawSprite.getFrameWidth() / 2), yy - cameraY - sawSprite.getFrameHeight() / 2);
	}

	protected static void drawTrap(Graphics g, int xx, int yy) {
		trapSprite.drawAt(g, xx - cameraX - (trapSprite.getFrameWidth() / 2), yy - cameraY - trapSprite.getFrameHeight() / 2);
	}

	/**
	 * Animates the gadget every second frame and draws the beam from (xx, yy) to (hitX, hitY) as
	 * two or four one-pixel lines in random orange shades with a random stroke style. It then
	 * spawns two type 17 sparks at the beam end, so drawing also writes into the large particle
	 * pool.
	 */
	protected static void drawLaserGadget(Graphics g, int xx, int yy, int hitX, int hitY, Rect rec, boolean active) {

		laserSprite.frame = (GameScreen2.frameCount / 2) % laserSprite.getFrameCount();
		laserSprite.drawAt(g, xx - 5 - cameraX, yy - 5 - cameraY);

		int x2 = hitX;

		int y2 = hitY;
		// While the head touches this beam, a smoke puff (type 51) is emitted at the player every
		// other frame.
		if (grabbedE == rec && active) {
			if (GameScreen2.frameCount % 2 == 0) {
				emit(50 + 1, GameScreen2.player.pos[0], GameScreen2.player.pos[1], false);
			}
		}

		g.setColor(255, 150 + Math.abs(nextRandom() % 105), 0);
		g.setStrokeStyle(0);
		if (nextRandom() > 0) {
			g.setStrokeStyle(1);
		}

		g.drawLine(xx - cameraX, yy - cameraY, x2 - cameraX, y2 - cameraY);
		g.drawLine((xx - cameraX + 1), yy - cameraY, (x2 - cameraX + 1), y2 - cameraY);
		if (nextRandom() > 0) {
			g.setStrokeStyle(0);
			if (nextRandom() > 0) {
				g.setStrokeStyle(1);
			}
			g.setColor(255, 125 + Math.abs(nextRandom() % 55), 0);
			g.drawLine((xx - cameraX + 2), yy - cameraY, (x2 - cameraX + 2), y2 - cameraY);
			g.drawLine((xx - cameraX - 1), yy - cameraY, (x2 - cameraX - 1), y2 - cameraY);
		}
		g.setStrokeStyle(0);

		emit(17, x2, y2, false);
		emit(17, x2, y2, false);
	}

	/**
	 * The parameter active receives the record's targetX, and the sprite is drawn only while it is
	 * -1, before the burst starts. After launch the countdown digit is 1 + elapsed / 16, showing 1
	 * to 4 over 64 frames. For example, launched at frame 100, frame 150 shows 4, and frame 164
	 * gives 5, which stamps targetX and starts the burst.
	 */
	protected static void drawGranate(Graphics g, int xx, int yy, int active, boolean visible, int layer, Rect rec) {

		if (active == -1) {
			granateSprite.setPosition(xx - cameraX - (granateSprite.getFrameWidth() / 2), yy - cameraY - granateSprite.getFrameHeight() / 2);
			granateSprite.drawAt(g, granateSprite.tileX, granateSprite.tileY);
		}
		if (visible) {
			int frame;
			if ((frame = 1 + (GameScreen2.frameCount - layer) / 16) < 5) {
				numbersSprite.frame = frame;
				numbersSprite.drawAt(g, 2 + xx - cameraX - (granateSprite.getFrameWidth() / 2), yy - cameraY - granateSprite.getFrameHeight() / 2 - 10);
				if (GameScreen2.frameCount % 3 == 1) {
					granateSprite.frame = GameScreen2.frameCount % 2;
				}
			} else {

				if (rec != null) {
					if (rec.targetX == -1) {
						SoundPlayer.play(3);
						rec.targetX = GameScreen2.frameCount;
					}
					Effects.drawBonusBurst(g, 75, rec, rec.x, rec.y, -1);
				}
			}
		}
	}

	protected static void drawBowling(Graphics g, int xx, int yy) {
		bowlingSprite.drawAt(g, xx - cameraX - (bowlingSprite.getFrameWidth() >> 1), yy - cameraY - (bowlingSprite.getFrameHeight() >> 1));
	}

	private static void drawBowlingFrame(Graphics g, int xx, int yy, int frame) {
		bowlingSprite.frame = frame;
		bowlingSprite.drawAt(g, xx - cameraX - (bowlingSprite.getFrameWidth() >> 1), yy - cameraY - (bowlingSprite.getFrameHeight() >> 1));
	}

	protected static void drawBarbwire(Graphics g, int xx, int yy) {
		g.setColor(0, 0, 0);
		barbwireSprite.drawAt(g, xx - cameraX - barbwireSprite.getFrameWidth() / 2, yy - cameraY - barbwireSprite.getFrameHeight() / 2);
	}

	static void drawRock(Graphics g, int xx, int yy) {
		rockSprite.drawAt(g, xx - cameraX - rockSprite.getFrameWidth() / 2, (yy - cameraY) - rockSprite.getFrameHeight() / 2);

	}

	static void drawIron(Graphics g, int xx, int yy) {
		ironSprite.drawAt(g, xx - cameraX - ironSprite.getFrameWidth() / 2, (yy - cameraY) - ironSprite.getFrameHeight() / 2);

	}

	static void drawFan(Graphics g, int xx, int yy) {
		fanSprite.setPosition(xx - cameraX - fanSprite.getFrameWidth() / 2, yy - cameraY - fanSprite.getFrameHeight() / 2);
		fanbladeSprite.frame = GameScreen2.frameCount % fanbladeSprite.getFrameCount();
		fanbladeSprite.drawAt(g, fanSprite.tileX + 1, fanSprite.tileY + 3);
		fanSprite.drawAt(g, xx - cameraX - fanSprite.getFrameWidth() / 2, yy - cameraY - fanSprite.getFrameHeight() / 2);
	}

	static void drawMirror(Graphics g, int xx, int yy) {
		mirrorSprite.drawAt(g, xx - cameraX - mirrorSprite.getFrameWidth() / 2, (yy - cameraY) - mirrorSprite.getFrameHeight() / 2);
	}

	/**
	 * Draws the log and then two thick lines (drawCross) from points near grabX, grabY to the
	 * log's top edge, 20 pixels in from the left and 10 in from the right. drawEntities passes
	 * prevX and 0, so the lines start at row 0 above the log's starting x.
	 */
	protected static void drawLog(Graphics g, int xx, int yy, int w, int h, int grabX, int grabY) {
		g.setColor(255);
		logSprite.drawAt(g, xx - cameraX - w / 2, yy - cameraY - h / 2);
		g.setColor(0x485800);
		drawCross(g, grabX - (w >> 1) - cameraX + 20, grabY - cameraY, xx - (w >> 1) - cameraX + 20, yy - (h >> 1) - cameraY);
		drawCross(g, grabX + (w >> 1) - cameraX - 10, grabY - cameraY, xx + (w >> 1) - cameraX - 10, yy - (h >> 1) - cameraY);
	}

	/**
	 * Draws two sagging wires as the lower halves of ellipses: the clip starts at the ellipse
	 * centre row so only the bottom arc shows, and the second wire is drawn 9 rows lower with its
	 * own clip. Each wire is two arcs one row apart, for thickness. The clip is reset to the full
	 * screen before the pole sprites at both ends and any bolts for grabbedA (to arrowPos) or
	 * grabbedB (to pos2).
	 */
	protected static void drawPowerline(Graphics g, int x, int y, int w, int h, Rect rec, boolean active) {
		g.setColor(0);
		g.setClip(0, (y - cameraY - h / 2) + h / 2, FlippysFlyingFrenzy.screenWidth, FlippysFlyingFrenzy.screenHeight);
		g.drawArc(x - cameraX - w / 2, y - cameraY - h / 2, w, h, 0, 360);
		g.drawArc(x - cameraX - w / 2, y - cameraY - h / 2 - 1, w, h, 0, 360);
		g.setClip(0, (y - cameraY - h / 2) + 9 + h / 2, FlippysFlyingFrenzy.screenWidth, FlippysFlyingFrenzy.screenHeight);
		g.drawArc(x - cameraX - w / 2, (y - cameraY - h / 2) + 9, w, h, 0, 360);
		g.drawArc(x - cameraX - w / 2, (y - cameraY - h / 2) - 1 + 9, w, h, 0, 360);
		g.setClip(0, 0, FlippysFlyingFrenzy.screenWidth, FlippysFlyingFrenzy.screenHeight);
		powerlineSprite.drawAt(g, x - cameraX - w / 2 - 31, (y - cameraY - h / 2) + (powerlineSprite.getFrameHeight() / 2) - 8);
		powerlineSprite.drawAt(g, x - cameraX + w / 2 - 4, (y - cameraY - h / 2) + (powerlineSprite.getFrameHeight() / 2) - 8);

		if (grabbedA == rec && active) {
			drawLightning(g, x, y + (h / 2), GameScreen2.player.arrowPos[0], GameScreen2.player.arrowPos[1], true, 10, false);
			drawLightning(g, x - w / 2, y, GameScreen2.player.arrowPos[0], GameScreen2.player.arrowPos[1], false, 10, false);
			drawLightning(g, x + w / 2, y, GameScreen2.player.arrowPos[0], GameScreen2.player.arrowPos[1], false, 10, false);
		}
		if (grabbedB == rec && active) {
			drawLightning(g, x, y + (h / 2), GameScreen2.player.pos2[0], GameScreen2.player.pos2[1], true, 10, false);
			drawLightning(g, x - w / 2, y, GameScreen2.player.pos2[0], GameScreen2.player.pos2[1], false, 10, false);
			drawLightning(g, x + w / 2, y, GameScreen2.player.pos2[0], GameScreen2.player.pos2[1], false, 10, false);
		}
	}

	/**
	 * Fills the water between the banks with a body colour and a darker 5-row top band, each inset
	 * by a third of the bank frame width on both sides. It then draws frame 0 as the left bank and
	 * frame 1 as the right. The setPosition before the right bank is needed because the sign is
	 * placed from lakeSprite's tile position.
	 */
	protected static void drawLake(Graphics g, int x, int y, int w) {
		g.setColor(0x92CD36);
		g.fillRect(x - cameraX - (w >> 1) + lakeSprite.getFrameWidth() / 3, (y - cameraY) - (lakeSprite.getFrameHeight() >> 1),
				w - ((lakeSprite.getFrameWidth() / 3) << 1), lakeSprite.getFrameHeight());
		g.setColor(0x667221);

		g.fillRect(x - cameraX - (w >> 1) + lakeSprite.getFrameWidth() / 3, (y - cameraY) - (lakeSprite.getFrameHeight() >> 1),
				w - ((lakeSprite.getFrameWidth() / 3) << 1), 5);
		lakeSprite.frame = 0;
		lakeSprite.drawAt(g, x - cameraX - w / 2 - (lakeSprite.getFrameWidth()) + lakeSprite.getFrameWidth() / 3, y - cameraY - lakeSprite.getFrameHeight() / 2);
		lakeSprite.frame = 1;
		lakeSprite.setPosition(x - cameraX + (w >> 1) - (lakeSprite.getFrameWidth() / 3), y - cameraY - (lakeSprite.getFrameHeight() >> 1));
		lakeSprite.drawAt(g, x - cameraX + (w >> 1) - (lakeSprite.getFrameWidth() / 3), y - cameraY - (lakeSprite.getFrameHeight() >> 1));

		signSprite.drawAt(g, lakeSprite.tileX - 5, lakeSprite.tileY - 20);
	}

	protected static void drawBird(Graphics g, int x, int y) {
		birdSprite.frame = flapTable[((GameScreen2.frameCount) >> 1) % flapTable.length];
		birdSprite.drawAt(g, x - cameraX - (birdSprite.getFrameWidth() >> 1), y - cameraY - (birdSprite.getFrameHeight() >> 1));
	}

	/**
	 * Draws the pile, then three fire frames stepping half a fire width left from x, animated
	 * every two ticks, and then the shared spark row rising from 5 rows above the pile.
	 */
	protected static void drawLogs(Graphics g, int x, int y) {
		logsSprite.drawAt(g, x - cameraX - (logsSprite.getFrameWidth() >> 1), y - cameraY);
		for (int i = 0; i < 3; i++) {

			fireSprite.frame = ((GameScreen2.frameCount) >> 1) % 3;

			// the middle flame is drawn mirrored
			if (i == 1) {
				fireSprite.transform = 2;
			} else {
				fireSprite.transform = 0;
			}
			fireSprite.drawAt(g, x - cameraX - (i * (fireSprite.getFrameWidth() >> 1)), y - cameraY - 5);
		}
		drawSmokeRow(g, x, y - 5);
	}

	protected static void drawFlamethrower(Graphics g, int x, int y) {
		flamethrowerSprite.drawAt(g, x - cameraX, y - cameraY + 3);
	}

	/**
	 * Draws two jittering ellipses at the torch's top left, the outer one 18 to 22 wide and 6 to
	 * 10 high, and then the torch centred on x, y.
	 */
	protected static void drawTorch(Graphics g, int x, int y) {
		torchSprite.setPosition(x - cameraX - (torchSprite.getFrameWidth() >> 1), y - cameraY - (torchSprite.getFrameHeight() >> 1));
		int diff = nextRandom() % 3;
		int w = 20 + diff;
		int h = 8 + diff;
		g.setColor(0xFFA200);
		g.fillArc(torchSprite.tileX - w + 2, (torchSprite.tileY - (h >> 1)) + 3, w, h, 0, 360);
		g.setColor(0xFFED51);
		g.fillArc(torchSprite.tileX - (w >> 1) - 3 + 2, torchSprite.tileY - h / 4 + 3, w / 2 + 3, (h >> 1), 0, 360);
		torchSprite.drawAt(g, x - cameraX - (torchSprite.getFrameWidth() >> 1), y - cameraY - (torchSprite.getFrameHeight() >> 1));
	}

	/**
	 * Timed from rec.targetX, or from layer when there is no record. On the frame after the start
	 * it flashes the screen white and emits w / 3 smoke puffs into the small pool plus four type 9
	 * sparks. A three-pointed yellow star then shrinks by 8 pixels per frame: with w 75 its radius
	 * goes 75, 67 and so on down to 3 at frame 9, and it is gone from frame 10.
	 */
	private static void drawBonusBurst(Graphics g, int w, Rect rec, int aX, int aY, int layer) {
		int frame = 0;
		if (rec != null) {
			frame = GameScreen2.frameCount - rec.targetX;
		} else {
			frame = GameScreen2.frameCount - layer;
		}
		if (frame == 1) {
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, FlippysFlyingFrenzy.screenWidth, FlippysFlyingFrenzy.screenHeight);
			for (int i = 0; i < w / 3; i++) {
				emit(50 + 1, aX + nextRandom() % (w / 4), aY + nextRandom() % (w / 5), true);
			}
			emit(9, aX, aY, false);
			emit(9, aX, aY, false);
			emit(9, aX, aY, false);
			emit(9, aX, aY, false);
		}
		if (w > frame * 8) {
			int r = w - frame * 8;
			g.setColor(0xFFFF00);
			g.fillTriangle(aX - cameraX, aY - cameraY - r / 6, aX - cameraX + r, aY - cameraY, aX - cameraX, aY - cameraY + r / 6);
			g.fillTriangle(aX - cameraX, aY - cameraY - r / 6, aX - cameraX - r, aY - cameraY, aX - cameraX, aY - cameraY + r / 6);
			g.fillTriangle(aX - cameraX - r / 6, aY - cameraY, aX - cameraX, aY - cameraY - r, aX - cameraX + r / 6, aY - cameraY);
		}
	}

	/**
	 * Draws the segment three times, shifted one pixel left and up, unshifted, and shifted one
	 * pixel right and up, to thicken it.
	 */
	private static void drawCross(Graphics g, int x, int y, int x1, int y1) {
		g.drawLine(x - 1, y - 1, x1 - 1, y1 - 1);
		g.drawLine(x, y, x1, y1);
		g.drawLine(x + 1, y - 1, x1 + 1, y1 - 1);
	}

	/**
	 * Draws a jagged bolt from (x, y) to (x1, y1) as three segments through points at one and two
	 * thirds of the way, each moved by up to offset - 1 pixels on both axes. Each segment is three
	 * lines side by side, coloured 0xFFFF00 plus a value from nextRandom() % 255. clear also
	 * flashes the screen white on even frames. cross adds two 10-pixel forks from the bend points,
	 * and those forks are drawn without forks of their own.
	 */
	protected static void drawLightning(Graphics g, int x, int y, int x1, int y1, boolean clear, int offset, boolean cross) {
		if (clear) {
			g.setColor(255, 255, 255);
			if (GameScreen2.frameCount % 2 == 0) {
				g.fillRect(0, 0, FlippysFlyingFrenzy.screenWidth, FlippysFlyingFrenzy.screenHeight);
			}
		}
		int xx1 = x + (x1 - x) / 3 + FlippysFlyingFrenzy.random.nextInt() % offset;
		int yy1 = y + (y1 - y) / 3 + FlippysFlyingFrenzy.random.nextInt() % offset;
		int xx2 = x1 - (x1 - x) / 3 + FlippysFlyingFrenzy.random.nextInt() % offset;
		int yy2 = y1 - (y1 - y) / 3 + FlippysFlyingFrenzy.random.nextInt() % offset;
		int c1 = nextRandom() % 255;
		int c2 = nextRandom() % 255;
		int c3 = nextRandom() % 255;

		g.setColor(0xFFFF00 + c1);
		g.drawLine(x - cameraX + 1, y - cameraY, xx1 - cameraX + 1, yy1 - cameraY);
		g.setColor(0xFFFF00 + c2);
		g.drawLine(x - cameraX, y - cameraY, xx1 - cameraX, yy1 - cameraY);
		g.setColor(0xFFFF00 + c3);
		g.drawLine(x - cameraX - 1, y - cameraY, xx1 - cameraX, yy1 - cameraY);
		g.setColor(0xFFFF00 + c3);
		g.drawLine(xx1 - cameraX + 1, yy1 - cameraY, xx2 - cameraX + 1, yy2 - cameraY);
		g.setColor(0xFFFF00 + c2);
		g.drawLine(xx1 - cameraX, yy1 - cameraY, xx2 - cameraX, yy2 - cameraY);
		g.setColor(0xFFFF00 + c1);
		g.drawLine(xx1 - cameraX - 1, yy1 - cameraY, xx2 - cameraX - 1, yy2 - cameraY);
		g.setColor(0xFFFF00 + c2);
		g.drawLine(xx2 - cameraX + 1, yy2 - cameraY, x1 - cameraX + 1, y1 - cameraY);
		g.setColor(0xFFFF00 + c1);
		g.drawLine(xx2 - cameraX, yy2 - cameraY, x1 - cameraX, y1 - cameraY);
		g.setColor(0xFFFF00 + c3);
		g.drawLine(xx2 - cameraX - 1, yy2 - cameraY, x1 - cameraX - 1, y1 - cameraY);
		if (cross) {
			drawLightning(g, xx1, yy1, xx1 + 10, yy1 + 10, false, offset, false);
			drawLightning(g, xx2, yy2, xx2 - 10, yy2 + 10, false, offset, false);
		}
	}

	/**
	 * Searches the entity window for the first record of the given kind, or, with type -1, the
	 * first active record other than old, whose centre lies within r plus half its width.
	 * Comparing squared distances avoids a root; for example, r 10 and width 40 match within 30
	 * pixels.
	 */
	private Rect findNear(int xx, int yy, int r, int type, Rect old) {
		for (int i = entityStart; i < (entityStart + entityWindow); i++) {
			if (entities[i] != null) {
				if (entities[i].kind == type || (type == -1 && entities[i].active && old != entities[i])) {

					int dx = Math.abs(entities[i].x - xx);
					int dy = Math.abs(entities[i].y - yy);
					int distanceId = (entities[i].width >> 1) + r;
					if (distSq(dx, dy) < distanceId * distanceId) {
						return entities[i];
					}
				}
			}
		}
		return null;
	}

	/**
	 * Advances each live record one frame according to its type % 50. Most cases share one model.
	 * [2] is the horizontal speed, applied leftward when [4] > 0 and rightward otherwise. While
	 * [7] is -1 and [3] is at least 200, the particle rises by [3] as that speed decays; then [7]
	 * flips to 1 and it falls with growing speed until the ground line. All values are 8.8 fixed
	 * point, so 256 is one pixel.
	 */
	protected final void updateParticles(int[][] particles) {
		for (int i = 0; i < particles.length; i++) {
			int[] particle = particles[i];
			if (particle[9] != 0) {
				switch (particle[5] % 50) {
				case 0:
					// A drop touching a tree sticks: [4] = -100 marks it for a vertical ellipse in
					// drawParticles, its speeds are cleared, and it grows to 15 while sliding down
					// one pixel per frame.
					scratchRect.x = (particle[0] >> 8) - (particle[6] >> 1);
					scratchRect.y = (particle[1] >> 8) - (particle[6] >> 1);
					scratchRect.width = particle[6];
					scratchRect.height = particle[6];
					if (hitsObstacle(scratchRect)) {
						particle[4] = -100;
						particle[2] = 0;
						particle[3] = 0;
						if (particle[6] < 15) {
							particle[6]++;
							particle[1] += 256;
						}
					}
					if (particle[2] != 0) {
						if (particle[4] > 0) {
							particle[0] -= particle[2];
						} else {
							particle[0] += particle[2];
						}
					}

					// Example rise: a vertical speed of 1000 lifts the drop by 1000, 750, 563,
					// 423, 318 and 239, about 13 pixels in all, and at 180 it turns to falling,
					// each falling step a quarter faster than the last.
					if (particle[3] >= 200 && particle[7] == -1) {
						particle[1] -= particle[3];
						particle[3] -= particle[3] >> 2;
					} else if (particle[3] < 200 && particle[7] == -1) {
						particle[7] = 1;
					} else {
						if (particle[1] >> 8 < groundY) {
							particle[1] += particle[3];
							particle[3] += particle[3] >> 2;
						} else {
							// On landing, the size doubles once while the vertical speed is still
							// nonzero, and then grows by one per frame up to 30.
							if (particle[3] != 0) {
								particle[6] <<= 1;
							}
							particle[2] = 0;
							particle[3] = 0;
							if (particle[6] < 30) {
								particle[6]++;
							}
						}
					}
					break;
				case 1:
					if (particle[2] != 0) {
						if (particle[4] > 0) {
							particle[0] -= particle[2];
						} else {
							particle[0] += particle[2];
						}
					}
					// Dust lives 35 frames from its possibly back-dated spawn frame and keeps
					// rising, its speed growing by 1/64 per frame.
					if (GameScreen2.frameCount - particle[8] > 35) {
						particles[i][9] = 0;
						break;
					}
					if (particle[3] >= 200 && particle[7] == -1) {
						particle[1] -= particle[3];
						particle[3] += particle[3] >> 6;
					}
					break;
				case 3:
					if (particle[2] != 0) {
						if (particle[4] > 0) {
							particle[0] -= particle[2];
						} else {
							particle[0] += particle[2];
						}
					}
					// Bubbles live 25 frames; a [7] of -1, 0 or 1 makes them sink, hover or rise
					// by [3] per frame.
					if (GameScreen2.frameCount - particle[8] > 25) {
						particles[i][9] = 0;
						break;
					}
					particle[1] -= particle[3] * particle[7];
					break;
				case 6:
					if (particle[2] != 0) {
						if (particle[4] > 0) {
							particle[0] -= particle[2];
						} else {
							particle[0] += particle[2];
						}
					}
					// These sparks rise while [3] stays at 200 or more, growing by 1/64 per frame.
					// After 10 frames each one becomes a smoke puff (type 51) at its position.
					if (particle[3] >= 200 && particle[7] == -1) {
						particle[1] -= particle[3];
						particle[3] += particle[3] >> 6;
					} else {
						if (particle[1] >> 8 < groundY) {
							particle[1] += particle[3];
							particle[3] += particle[3] / 4;
						}
					}
					if (GameScreen2.frameCount - particle[8] > 10) {
						emit(50 + 1, particle[0] >> 8, particle[1] >> 8, false);
						particles[i][9] = 0;
					}
					break;
				case 7:
					// Firework sparks lose 1/16 of their sideways speed and 1/12 of their climb
					// per frame, then fall with a speed growing by 1/32, and die on reaching the
					// ground line.
					if (particle[2] != 0) {
						if (particle[4] > 0) {
							particle[0] -= particle[2];
						} else {
							particle[0] += particle[2];
						}
						particle[2] -= particle[2] >> 4;
					}
					if (particle[3] >= 200 && particle[7] == -1) {
						particle[1] -= particle[3];
						particle[3] -= particle[3] / 12;
					} else if (particle[3] < 200 && particle[7] == -1) {
						particle[7] = 1;
					} else if (particle[1] >> 8 < groundY) {
						particle[1] += particle[3];
						particle[3] += particle[3] / 32;
					} else if (particle[1] >> 8 >= groundY) {
						particles[i][9] = 0;
					}
					break;
				case 9:
					if (particle[2] != 0) {
						if (particle[4] > 0) {
							particle[0] -= particle[2];
						} else {
							particle[0] += particle[2];
						}
					}
					if (particle[3] >= 200 && particle[7] == -1) {
						particle[1] -= particle[3];
						particle[3] -= particle[3] >> 2;
					} else if (particle[3] < 200 && particle[7] == -1) {
						particle[7] = 1;
					} else {
						if (particle[1] >> 8 < groundY) {
							particle[1] += particle[3];
							particle[3] += particle[3] >> 2;
						}
					}
					// These sparks last 35 frames and leave a type 101 puff every other frame.
					if (GameScreen2.frameCount - particle[8] > 35) {
						particles[i][9] = 0;
						break;
					}
					if (GameScreen2.frameCount % 2 == 0) {
						emit(50 + 51, particle[0] >> 8, particle[1] >> 8, false);
					}
					break;
				case 11:
					// The locked strip widens by 4 per frame while the player touches the ground.
					// The first frame without contact unlocks it, so case 11 in emit can lock a
					// new one.
					if (lockedSlot == i && lockedSlot != -1) {
						if (GameScreen2.player.touchedGround) {
							particles[lockedSlot][6] += 4;
							break;
						}
						lockedSlot = -1;
					}
					break;
				// Gore pieces rise like case 0 drops but only test trees once falling; they then
				// stick and slide down up to size 30, and on the ground they stop.
				case 13:
					scratchRect.x = (particle[0] >> 8) - (particle[6] >> 1);
					scratchRect.y = (particle[1] >> 8) - (particle[6] >> 1);
					scratchRect.width = particle[6];
					scratchRect.height = particle[6];
					if (particle[2] != 0) {
						if (particle[4] > 0) {
							particle[0] -= particle[2];
						} else {
							particle[0] += particle[2];
						}
					}

					if (particle[3] >= 200 && particle[7] == -1) {
						particle[1] -= particle[3];
						particle[3] -= particle[3] >> 2;
					} else if (particle[3] < 200 && particle[7] == -1) {
						particle[7] = 1;
					} else {
						if (hitsObstacle(scratchRect)) {
							particle[4] = -100;
							particle[2] = 0;
							particle[3] = 0;
							if (particle[6] < 30) {
								particle[6]++;
								particle[1] += 256;
							}
						} else {
							if (particle[1] >> 8 < groundY) {
								particle[1] += particle[3];
								particle[3] += particle[3] >> 2;
							} else {
								if (particle[1] >> 8 >= groundY) {
									particle[2] = 0;
									particle[3] = 0;
								} else {
									if (particle[3] != 0) {
										particle[6] <<= 1;
									}
									particle[2] = 0;
									particle[3] = 0;
									if (particle[6] < 30) {
										particle[6]++;
									}
								}
							}
						}
					}
					break;
				case 17:
					if (particle[2] != 0) {
						if (particle[4] > 0) {
							particle[0] -= particle[2];
						} else {
							particle[0] += particle[2];
						}
					}
					// Sparks with a [7] of 0 or 1 fall at once, while -1 ones rise first; all die
					// after 15 frames.
					if (particle[3] >= 200 && particle[7] == -1) {
						particle[1] -= particle[3];
						particle[3] -= particle[3] >> 2;

					} else if (particle[3] < 200 && particle[7] == -1) {
						particle[7] = 1;
					} else {
						if (particle[1] >> 8 < groundY) {
							particle[1] += particle[3];
							particle[3] += particle[3] >> 4;
						}
					}
					if (GameScreen2.frameCount - particle[8] > 15) {
						particles[i][9] = 0;
					}
					break;
				case 19:
					// A particle of exactly type 19 turns into a small smoke puff at the player
					// plus its offset after 15 frames. Type 69 is kept alive here, and other
					// values with remainder 19 simply expire.
					if (particles[i][5] != 50 + 19) {
						if (GameScreen2.frameCount - particle[8] > 15) {
							if (particles[i][5] == 19) {
								emit(51, GameScreen2.player.pos[0] + particle[0], GameScreen2.player.pos[1] + particle[1], true);
							}
							particles[i][9] = 0;
						}
					}
					break;
				default:
					break;
				}

				// Off-screen cull: a particle dies once its right edge passes left of view.x.
				// Types 19 and 69 are exempt because their [0] is an offset from the player, not a
				// world x.
				if ((particle[0] >> 8) + particle[6] < view.x && particle[5] != 19 && particle[5] != 50 + 19 && particle[5] != 11) {
					particles[i][9] = 0;
				}
				if (particle[5] == 11 && (particle[0] >> 8) + particle[6] < view.x) {
					particles[i][9] = 0;
				}
			}
		}
	}

	/**
	 * Moves the ten spark records with no alive check. The horizontal speed loses 1/16 per frame
	 * and the climb speeds up by 1/8 per frame. Once a spark reaches row 130 or above, initShot
	 * puts it back on the ground with new speeds, a new spawn frame and a size of 3 to 7, so the
	 * pool loops forever; starting on row 188, a spark climbs 58 rows before it respawns.
	 */
	protected static void updateSparks() {
		for (int i = 0; i < sparks.length; i++) {
			int[] particle = sparks[i];

			if (particle[2] != 0) {
				if (particle[4] > 0) {
					particle[0] -= particle[2];
				} else {
					particle[0] += particle[2];
				}
				particle[2] -= particle[2] >> 4;
			}

			if (particle[1] >> 8 <= 130) {
				particle[1] = (FlippysFlyingFrenzy.screenHeight - 20) << 8;
				initShot(particle[0] >> 8, particle);
				particle[8] = GameScreen2.frameCount;
				particle[6] = 5 + nextRandom() % 3;
			} else if (particle[3] >= 200 && particle[7] == -1) {
				particle[1] -= particle[3];
				particle[3] += particle[3] >> 3;
			}
		}
	}

	/**
	 * Draws each live record that overlaps view; types 19, 69 and 11 are always considered. The
	 * switch is on the exact type, so variants that move alike can look different: 13 + 50k uses
	 * gore frame k, 51 and 101 are smoke, and 67 is a feather.
	 */
	protected final void drawParticles(Graphics g, int[][] particles) {
		for (int i = 0; i < particles.length; i++) {
			int[] particle = particles[i];
			if (particle[9] != 0) {
				scratchRect.x = (particle[0] >> 8) - (particle[6] >> 1);
				scratchRect.y = (particle[1] >> 8) - (particle[6] >> 1);
				scratchRect.width = particle[6];
				scratchRect.height = particle[6];
				if (scratchRect.overlaps(view) || particle[5] == 19 || particle[5] == 50 + 19 || particle[5] == 11) {
					int t = GameScreen2.frameCount - particle[8];
					switch (particle[5]) {
					case 0:
						g.setColor(0xA9EA0D);
						// Sizes above 6 are halved on one axis, giving a flat ellipse in flight
						// and an upright one while stuck to a tree ([4] == -100).
						int size = particle[6];
						if (particle[6] > 6) {
							size = size >> 1;
						}
						if (particle[4] == -100) {
							g.fillArc((particle[0] >> 8) - cameraX - (size >> 1), (particle[1] >> 8) - cameraY - (particle[6] >> 1), size, particle[6], 0, 360);
						} else {
							g.fillArc((particle[0] >> 8) - cameraX - (particle[6] >> 1), (particle[1] >> 8) - cameraY - (size >> 1), particle[6], size, 0, 360);
						}

						break;
					case 1:
						dustSprite.frame = (GameScreen2.frameCount - particle[8]) / 10;

						dustSprite.setPosition((particle[0] >> 8) - cameraX - (dustSprite.getFrameWidth() >> 1), (particle[1] >> 8) - cameraY - 10);
						dustSprite.drawAt(g, (particle[0] >> 8) - cameraX - (dustSprite.getFrameWidth() >> 1),
								(particle[1] >> 8) - cameraY - 10);

						break;
					case 3:
						// Bubble frames: 0 for ages 0 to 11, 1 for 12 to 21, 2 for 22 and 23, and
						// 3 for 24 and 25, just before updateParticles removes the bubble at age
						// 26.
						if (t < 22) {
							bubbleSprite.frame = t / 12;
						} else {
							if (t == 22 || t == 23) {
								bubbleSprite.frame = 2;
							}
							if (t == 24 || t == 25) {
								bubbleSprite.frame = 3;
							}
						}
						bubbleSprite.drawAt(g, (particle[0] >> 8) - cameraX - (bubbleSprite.getFrameWidth() >> 1),
								(particle[1] >> 8) - cameraY - 10);
						break;
					case 6:
						firesparkSprite.frame = (GameScreen2.frameCount - particle[8]) % firesparkSprite.getFrameCount();
						firesparkSprite.drawAt(g, (particle[0] >> 8) - cameraX - (particle[6] >> 1),
								(particle[1] >> 8) - cameraY - (particle[6] >> 1));
						break;
					case 7:
						// Red and green climb by 15 per frame from 150 and wrap every 7 frames,
						// over full blue.
						g.setColor(150 + ((t * 15) % 105), 150 + ((t * 15) % 105), 255);
						if (nextRandom() > 0) {
							drawCross(g, (particle[0] >> 8) - cameraX, (particle[1] >> 8) - cameraY, (particle[0] >> 8) - cameraX,
									(particle[1] >> 8) - cameraY + 2);
						} else {
							g.drawLine((particle[0] >> 8) - cameraX, (particle[1] >> 8) - cameraY, (particle[0] >> 8) - cameraX,
									(particle[1] >> 8) - cameraY + 2);
						}
						break;
					case 9:
						g.setColor(0xFFFF00);
						int size2 = particle[6];
						if (particle[6] > 6) {
							size2 = size2 >> 1;
						}
						g.fillRect((particle[0] >> 8) - cameraX - (particle[6] >> 1), (particle[1] >> 8) - cameraY - (size2 >> 1), particle[6],
								size2);

						break;
					case 11:
						g.setColor(0xA9EA0D);
						g.fillRoundRect((particle[0] >> 8) - cameraX, (particle[1] >> 8) - cameraY, particle[6], 5, 6, 6);
						break;
					case 13:
					case 13 + 50:
					case 13 + 100:
					case 13 + 150:
					case 13 + 200:
					case 13 + 250:
					case 13 + 300:
					case 13 + 350:
					case 13 + 400:
					case 13 + 450:
						// The frame index is (type - 13) / 50, so 163 gives frame 3. Type 463
						// instead offsets goreSprite.timer by its spawn frame % 3.
						goreSprite.frame = ((particle[5] - 13) / 50);
						if (particle[5] == 13 + 450) {
							goreSprite.frame = goreSprite.timer + particle[8] % 3;
						}

						g.setColor(0xA9EA0D);
						if (particle[4] == -100) {
							g.fillArc((particle[0] >> 8) - cameraX - (goreSprite.getFrameWidth() >> 1),
									(particle[1] >> 8) - cameraY - (particle[6] >> 1), goreSprite.getFrameWidth(), particle[6], 0, 360);

						}

						goreSprite.drawAt(g, (particle[0] >> 8) - cameraX - goreSprite.getFrameWidth() / 2,
								(particle[1] >> 8) - cameraY - goreSprite.getFrameHeight() / 2 + (particle[6] >> 1));
						break;
					case 17:
						// Green fades by 3 per frame of age from 255, reaching 210 by the end of
						// the 15-frame life.
						g.setColor(255, 255 - t * 3, 0);
						if (nextRandom() > 0) {
							drawCross(g, (particle[0] >> 8) - cameraX, (particle[1] >> 8) - cameraY, (particle[0] >> 8) - cameraX,
									(particle[1] >> 8) - cameraY + 2);
						} else {
							g.drawLine((particle[0] >> 8) - cameraX, (particle[1] >> 8) - cameraY, (particle[0] >> 8) - cameraX,
									(particle[1] >> 8) - cameraY + 2);
						}
						break;
					case 19:
						firesparkSprite.transform = 2;
						firesparkSprite.frame = (GameScreen2.frameCount - particle[8]) % firesparkSprite.getFrameCount();
						firesparkSprite.drawAt(g, GameScreen2.player.pos[0] + particle[0] - cameraX - (particle[6] >> 1),
								GameScreen2.player.pos[1] + particle[1] - cameraY - (particle[6] >> 1));
						firesparkSprite.transform = 0;
						break;
					case 51:
						smokeSprite.frame = (GameScreen2.frameCount - particle[8]) / 10;

						smokeSprite.drawAt(g, (particle[0] >> 8) - cameraX - (smokeSprite.getFrameWidth() >> 1),
								(particle[1] >> 8) - cameraY - 10);
						break;
					case 50 + 17:
						featherSprite.frame = ((GameScreen2.frameCount - particle[8]) >> 1) % featherSprite.getFrameCount();
						if (featherSprite.frame > featherSprite.getFrameCount()) {
							featherSprite.frame = featherSprite.getFrameCount() - 1;
						}

						featherSprite.drawAt(g, (particle[0] >> 8) - cameraX - (dustSprite.getFrameWidth() >> 1),
								(particle[1] >> 8) - cameraY - 10);
						break;
					case 101:
						smokeSprite.frame = (GameScreen2.frameCount - particle[8]) / 10;

						smokeSprite.drawAt(g, (particle[0] >> 8) - cameraX - (smokeSprite.getFrameWidth() >> 1),
								(particle[1] >> 8) - cameraY - 10);
						break;
					default:
						break;
					}
				}
			}
		}
	}

	/**
	 * Draws the ten spark records shifted by the pile's x and raised by the pile's height above
	 * the ground line, so the same column of sparks appears over every log pile on screen.
	 */
	private static void drawSmokeRow(Graphics g, int xx, int yy) {
		for (int i = 0; i < sparks.length; i++) {
			int[] spark = sparks[i];

			firesparkSprite.frame = (GameScreen2.frameCount - spark[8]) % firesparkSprite.getFrameCount();
			firesparkSprite.drawAt(g, xx + (spark[0] >> 8) - cameraX - (spark[6] >> 1), (spark[1] >> 8) - cameraY - (spark[6] >> 1) - (groundY - yy));
		}
	}

	/**
	 * Paints the layers far to near: the repeated sky tiles, groundSprites[0] at a quarter of
	 * camera speed over a flat fill, two pairs of tree groups at half speed, leaves, the mid
	 * canopy and groundSprites[1] at half speed, the obstacle trees, the front canopy at full
	 * speed, and finally the flowers. Each strip is two tiles placed at -offset modulo the tile
	 * width; for example, an offset of 250 and a 240-pixel tile give tiles at -10 and 230. Two
	 * tiles cover the screen only when a tile is at least as wide as the screen.
	 */
	private void drawBackground(Graphics g) {
		g.clipRect(0, 0, FlippysFlyingFrenzy.screenWidth, FlippysFlyingFrenzy.screenHeight);
		for (int i = 0; i * backgroundSprite.getFrameWidth() < FlippysFlyingFrenzy.screenWidth; i++) {
			backgroundSprite.drawAt(g, i * backgroundSprite.getFrameWidth(), backgroundY - cameraY);
		}
		g.setColor(0x152744);

		g.fillRect(0, groundLevel1 + groundSprites[0].getFrameHeight() - cameraY, FlippysFlyingFrenzy.screenWidth, FlippysFlyingFrenzy.screenHeight);
		groundSprites[0].setPosition(-nearOffset % groundSprites[0].getFrameWidth(), groundLevel1 - cameraY + 3);
		groundSprites[0].drawAt(g, groundSprites[0].tileX, groundSprites[0].tileY);
		groundSprites[0].tileX += groundSprites[0].getFrameWidth();
		groundSprites[0].drawAt(g, groundSprites[0].tileX, groundSprites[0].tileY);

		// Tree groups wrap every screenWidth + 100 pixels. Java's % keeps the sign of the
		// dividend, so with screenWidth 176 and farOffset 100 the first copy lands at -35 and the
		// second at 241.
		drawTreeGroupA(g, (treeOffsets[0] + 50 - farOffset) % (FlippysFlyingFrenzy.screenWidth + 100), (treeRowY - cameraY));
		drawTreeGroupA(g, (treeOffsets[0] + 50 - farOffset) % (FlippysFlyingFrenzy.screenWidth + 100) + FlippysFlyingFrenzy.screenWidth + 100,
				(treeRowY - cameraY));

		drawTreeGroupA(g, (treeOffsets[1] + 40 + 50 - farOffset) % (FlippysFlyingFrenzy.screenWidth + 100), (treeRowY - cameraY));
		drawTreeGroupA(g, (treeOffsets[1] + 40 + 50 - farOffset) % (FlippysFlyingFrenzy.screenWidth + 100) + FlippysFlyingFrenzy.screenWidth + 100,
				(treeRowY - cameraY));

		for (int i = 0; i < leafPositions.length; i += 4) {
			leavesSprite.frame = GameScreen2.frameCount % 5;
			leavesSprite.setPosition(leafPositions[i] - cameraX, leafPositions[i + 1] - cameraY);
			leavesSprite.drawAt(g, leavesSprite.tileX, leavesSprite.tileY);
		}
		g.setColor(0x142C41);

		g.fillRect(0, 0, FlippysFlyingFrenzy.screenWidth, treeMidY - cameraY);
		treeTopSprites[1].setPosition(-farOffset % treeTopSprites[1].getFrameWidth(), treeMidY - cameraY);
		treeTopSprites[1].drawAt(g, treeTopSprites[1].tileX, treeTopSprites[1].tileY);
		treeTopSprites[1].tileX += treeTopSprites[1].getFrameWidth();
		treeTopSprites[1].drawAt(g, treeTopSprites[1].tileX, treeTopSprites[1].tileY);

		groundSprites[1].setPosition(-farOffset % groundSprites[1].getFrameWidth(), groundLevel2 - cameraY);
		groundSprites[1].drawAt(g, groundSprites[1].tileX, groundSprites[1].tileY);
		groundSprites[1].tileX += groundSprites[1].getFrameWidth();
		groundSprites[1].drawAt(g, groundSprites[1].tileX, groundSprites[1].tileY);
		g.setColor(0x192F50);
		g.fillRect(0, groundLevel2 + groundSprites[1].getFrameHeight() - cameraY, FlippysFlyingFrenzy.screenWidth, FlippysFlyingFrenzy.screenHeight);
		drawEntities(g, obstacles, obstacleStart, obstacleWindow);
		g.setColor(0x0E1828);

		g.fillRect(0, 0, FlippysFlyingFrenzy.screenWidth, treeFrontY - cameraY);
		treeTopSprites[2].setPosition(-cameraX % treeTopSprites[2].getFrameWidth(), treeFrontY - cameraY);
		treeTopSprites[2].drawAt(g, treeTopSprites[2].tileX, treeTopSprites[2].tileY);
		treeTopSprites[2].tileX += treeTopSprites[2].getFrameWidth();
		treeTopSprites[2].drawAt(g, treeTopSprites[2].tileX, treeTopSprites[2].tileY);

		for (int i = 0; i < flowerData.length; i += 4) {
			// A flower more than a frame width past the left edge moves one to two screens ahead,
			// with a new y offset of -9 to 9, frame flag and sprite.
			if (flowerData[i + 1] - cameraX < -flowerSprites[flowerData[i]].getFrameWidth()) {
				flowerData[i + 1] = (cameraX + FlippysFlyingFrenzy.screenWidth + Math.abs(nextRandom()
						% (FlippysFlyingFrenzy.screenWidth)));
				flowerData[i + 2] = nextRandom() % 10;
				flowerData[i + 3] = nextRandom() % 2;
				flowerData[i] = Math.abs(nextRandom() % 2);
			}
			if (flowerData[i + 3] == 1) {
				flowerSprites[flowerData[i]].frame = 1;
			} else {
				flowerSprites[flowerData[i]].frame = 0;
			}
			flowerSprites[flowerData[i]].setPosition(flowerData[i + 1] - cameraX, flowerData[i + 2] + 208 - 20 - cameraY);
			flowerSprites[flowerData[i]].drawAt(g, flowerSprites[flowerData[i]].tileX, flowerSprites[flowerData[i]].tileY);
		}
	}

	/**
	 * Moves the camera once per frame. While returning, it covers a quarter of the remaining
	 * distance per call and rewrites scrollAccum to match; from 1000 toward 700 it goes 925, 869,
	 * 827 and so on, and stops returning once within 4. Otherwise speed is added to scrollAccum.
	 * view follows the new x before the shake is applied, so the shake moves the picture but not
	 * culling or collisions.
	 */
	protected final void setSpeed(int speed) {

		if (returnTarget < cameraX && returning) {

			targetCameraX = cameraX;
			targetCameraX -= (cameraX - returnTarget) / 4;
			scrollAccum = targetCameraX << 8;
			if (cameraX - returnTarget < 4) {
				cameraX = returnTarget;
			}
			if (returnTarget == cameraX) {
				returning = false;
			}
		}
		// Restarts from the steady value, discarding last frame's shake.
		cameraX = targetCameraX;

		if (!returning) {
			scrollAccum += speed;
		}
		cameraX = (int) (scrollAccum >> 8);
		view.x = cameraX;
		view.y = cameraY;
		targetCameraX = cameraX;
		// screen shake while the player's label is fresh
		if (GameScreen2.player != null && GameScreen2.player.alerted) {
			// For 10 frames after the last shot, the x offset alternates sign each frame, with a
			// size read from GameUtils.sineTable and divided by 50.
			if (GameScreen2.frameCount - GameScreen2.player.lastShotTime < 10) {
				int d = GameUtils.sineTable[GameUtils.sineTable.length / 4
						+ (GameScreen2.frameCount - GameScreen2.player.lastShotTime) * 4 + 50] / 50;
				if (GameScreen2.frameCount % 2 == 0) {
					cameraX -= d;
				} else {
					cameraX += d;
				}
			}
		}
	}

	/**
	 * Per-frame game step. It pays pending ticks into the score, ends the level past levelLength,
	 * runs the thundercloud bonus, scrolls the scenery and advances the obstacle window. It then
	 * clears last frame's contacts before collisions, so the grabbed references describe only this
	 * frame, and finally moves entities, both particle pools and the sparks.
	 */
	protected final void update() {
		// Pays out a third of the pending ticks per frame, and the last 2 or fewer at once; 90
		// pays 30, 20, 13, 9, 6, 4, 2, 2, 1, 1 and then 2.
		if (Tether.ticks > 2) {
			Tether.score += Tether.ticks / 3;
			Tether.ticks -= Tether.ticks / 3;
		} else {
			Tether.score += Tether.ticks;

			Tether.ticks = 0;
		}

		if (cameraX > levelLength) {
			Tether.score += Tether.ticks;
			Tether.ticks = 0;
			GameScreen2.onLevelCompleted();
		}

		if (bonusActive) {
			// The cloud glides an eighth of the remaining gap per frame toward a point 20 plus its
			// width right of the body. Once there, after 30 frames and in state 0, frames 0 to 6
			// of every 20 vibrate and play sound 5, and frame 0 adds 200 ticks.
			if (bonusX > GameScreen2.player.pos2[0] + 20 + thundercloudSprite.getFrameWidth()) {
				bonusX -= (bonusX - (GameScreen2.player.pos2[0] + 20 + thundercloudSprite.getFrameWidth())) / 8;
			} else {
				bonusX = GameScreen2.player.pos2[0] + 20 + thundercloudSprite.getFrameWidth();
				if (GameScreen2.frameCount - bonusStartFrame > 30) {
					if (GameScreen2.state == 0) {
						if (GameScreen2.frameCount % 20 < 7) {
							if (GameScreen2.frameCount % 20 == 0) {
								Tether.ticks += 200;
							}
							GameUtils.vibrate2(100, GameScreen2.frameCount);
							SoundPlayer.play(5);
						}
					}
				}
			}
		}

		farOffset = cameraX >> 1;
		nearOffset = cameraX >> 2;

		// Leaves that leave the screen horizontally or fall below the ground line respawn across
		// the visible width near the top, with a sideways drift of -3 to 3 and a fall of 1 to 3
		// per frame.
		for (int i = 0; i < leafPositions.length; i += 4) {
			if (leafPositions[i] - cameraX < 0 || leafPositions[i] - cameraX > FlippysFlyingFrenzy.screenWidth
					|| leafPositions[i + 1] > groundY) {
				leafPositions[i] = cameraX + Math.abs(nextRandom() % FlippysFlyingFrenzy.screenWidth);
				leafPositions[i + 2] = nextRandom() % 4;
				leafPositions[i + 1] = Math.abs(nextRandom() % 40);
				leafPositions[i + 3] = 1 + Math.abs(nextRandom() % 3);
			}
			leafPositions[i] += leafPositions[i + 2];
			leafPositions[i + 1] += leafPositions[i + 3];
		}

		// Advances the obstacle window by at most one slot per frame, once its first tree is 100
		// pixels behind the camera.
		if (obstacles[obstacleStart] != null) {
			if (obstacles[obstacleStart].x < cameraX - 100) {
				obstacleStart++;
			}
		}
		// Must run before checkCollisions, which sets these references again for this frame; paint
		// reads them afterwards.
		clearTargets();

		if (!GameScreen2.levelCompleteShown && GameScreen2.state == 0) {
			checkCollisions();
		}

		updateEntities();
		updateParticles(particles);
		updateParticles(smallParticles);
		updateSparks();

		if (GameScreen2.player != null && GameScreen2.player.touchedGround) {
			if (GameScreen2.frameCount % 2 == 0) {
				emit(1, -1, -1, false);
			}
		}

		if (offsetTop < 0) {
			if (((cameraY >= (Math.abs(offsetBottom) + Math.abs(offsetTop))) || (cameraY == 0)))
				scrollDir *= -1;
		}

		// Past a spinStep of 200, a drop is emitted every 20 frames.
		if (Tether.spinStep > 200) {
			if (GameScreen2.frameCount % 20 == 0) {
				emit(0, -1, -1, false);
			}
		}
	}

	/**
	 * Runs per-kind behaviour for the entity window, mostly only for records no more than 50
	 * pixels behind the camera, and skips everything while the camera is returning. Afterwards it
	 * resets the kill streak when the most recently hit entity has scrolled 45 pixels out. It
	 * advances entityStart by at most one per frame, once the first slot's prevX plus width is 100
	 * pixels behind view, or 250 pixels for kind 7.
	 */
	private void updateEntities() {
		if (returning) {
			return;
		}
		for (int i = entityStart; i < (entityStart + entityWindow); i++) {
			if (entities[i] != null) {
				switch (entities[i].kind) {
				case 2:
					// In about one frame in 20 (5 of 100 random values), a kind 2 entity releases
					// a bubble up to 24 pixels either side of its centre.
					if (Math.abs(FlippysFlyingFrenzy.random.nextInt() % 100) < 5) {
						emit(3, (entities[i].x) + (FlippysFlyingFrenzy.random.nextInt() % 25), entities[i].y, true);
					}
					break;
				case 4:
					// Kind 4 moves only between 100 pixels behind and 226 pixels ahead of the
					// camera.
					if (entities[i].x > cameraX - 100 && entities[i].x < (cameraX + 176 + 50)) {
						moveSwing(entities[i]);
					}
					break;
				case 6:
					if (entities[i].x >= cameraX - 50) {
						updateSpin(entities[i]);
					}
					break;
				case 7:
					if (entities[i].x >= cameraX - 50) {
						updateShooter(entities[i]);
					}
					break;
				case 8:
					emit(6, entities[i].x, entities[i].y, false);
					break;
				case 11:
					if (entities[i].x >= cameraX - 50) {
						updateLaunched(entities[i]);
					}
					break;
				case 12:
					if (GameScreen2.frameCount % 8 == 0) {
						emit(50 + 1, entities[i].x + 27, entities[i].y + 19, true);
					}
					break;
				case 13:
					if (entities[i].x >= cameraX - 50) {
						if (entities[i].overlaps(view)) {
							moveWobble(entities[i]);
						}
					}
					break;
				case 16:
					if (entities[i].x >= cameraX - 50) {
						if (entities[i].overlaps(view)) {
							moveFalling(entities[i]);
						}
					}
					break;
				case 21:
					if (GameScreen2.frameCount % 6 == 0) {
						emit(1, entities[i].x, entities[i].y, true);
					}
					break;
				case 23:
					if (entities[i].x >= cameraX - 50) {
						updateHaeksaks(entities[i]);
					}
					break;
				case 24:
					if (entities[i].x >= cameraX - 500) {
						// A hive drives its swarm through the next slot, from as far as 500 pixels
						// behind the camera.
						updateBees(entities[i + 1]);
					}
					break;
				case 25:
					if (entities[i].x >= cameraX - 50) {
						updateBees(entities[i]);
					}
					break;
				case 26:
					if (entities[i].x >= cameraX - 50) {
						updateFireSpot(entities[i], entities[i].x, entities[i].y);
					}
					break;
				default:
					break;

				}
				// Once the most recently hit entity is 45 pixels past the left edge, the streak
				// starts over.
				if (entities[i].x + entities[i].width < view.x - 45) {
					if (i == recentKills[1]) {
						killStreak = 0;
					}
				}
				if ((entities[i].prevX + entities[i].width < view.x - 100 && entities[i].kind != 7)
						|| (entities[i].prevX + entities[i].width < view.x - 250 && entities[i].kind == 7)) {

					if (i == entityStart) {
						entityStart++;
					}
				}
			}
		}
	}

	/**
	 * Starts the record moving once it is within 10 pixels of the right screen edge, storing the
	 * start frame in layer, and then slides it and its origin 4 pixels left per frame; dead serves
	 * as the started flag.
	 */
	private static void moveFalling(Rect rect) {
		if (rect.x < cameraX + FlippysFlyingFrenzy.screenWidth + 10) {
			if (!rect.dead) {
				rect.dead = true;
				rect.layer = GameScreen2.frameCount;
			}
		}
		if (rect.dead) {
			rect.x -= 4;
			rect.originX -= 4;
		}
	}

	/**
	 * Gives each record a random phase in layer on its first call; a zero draw is retried on the
	 * next call. It then moves the record 2 pixels left per frame and up or down by the wobble
	 * table, so it bobs around a level line.
	 */
	private static void moveWobble(Rect rect) {
		if (rect.layer == 0) {
			rect.layer = Math.abs(FlippysFlyingFrenzy.random.nextInt());
		}
		byte index = wobbleTable[(GameScreen2.frameCount + rect.layer) % wobbleTable.length];
		rect.x -= 2;
		rect.y -= index;
		rect.originX -= 2;
		rect.originY -= index;
	}

	private static void activate(Rect rect) {
		if (rect != null) {
			rect.visible = true;
		}
	}

	/**
	 * Once visible, the swarm's frame in speedY steps from 0 to 1 on the first call and then
	 * cycles from 1 to the last frame. Each later call also moves the swarm onto the player's pos.
	 */
	private static void updateBees(Rect rect) {
		if (rect.visible) {
			beesSprite.frame = rect.speedY;
			if (rect.kind == 25 || rect.kind == 24) {
				if (rect.speedY == 0) {
					rect.speedY++;
					return;
				}
				rect.speedY++;
				if (rect.speedY > beesSprite.getFrameCount() - 1) {
					rect.speedY = 1;
				}
				// the swarm follows the player
				rect.x = GameScreen2.player.pos[0];
				rect.y = GameScreen2.player.pos[1];
				rect.originX = GameScreen2.player.pos[0];
				rect.originY = GameScreen2.player.pos[1];
			}
		}
	}

	private static void drawBeeSprite(Graphics g, int xx, int yy) {
		beesSprite.drawAt(g, xx - cameraX, yy - cameraY);
	}

	private static void drawBeeHive(Graphics g, int xx, int yy) {
		beeHiveSprite.drawAt(g, xx - cameraX, yy - cameraY);
	}

	/**
	 * Draws the hive at xx, yy without subtracting the camera. It advances the shared beeFrame on
	 * frames where frameCount % 3 == 1, from 0 to 1 and then cycling from 1, and draws the bees
	 * through drawBeeSprite, which does subtract the camera.
	 */
	static void drawBeeHiveAndBees(Graphics g, int xx, int yy) {
		beeHiveSprite.drawAt(g, xx, yy);
		if (GameScreen2.frameCount % 3 == 1) {
			if (beeFrame == 0) {
				beeFrame++;
			} else {
				beeFrame++;
				if (beeFrame > beesSprite.getFrameCount() - 1) {
					beeFrame = 1;
				}
			}
			beesSprite.frame = beeFrame;
		}
		drawBeeSprite(g, xx, yy);
	}

	/**
	 * True when any obstacle in the current window overlaps the given box by overlapsBase; the
	 * particle code uses it to stick drops to trees.
	 */
	private boolean hitsObstacle(Rect rect) {
		for (int i = obstacleStart; i < (obstacleStart + obstacleWindow); i++) {
			if (obstacles[i] != null) {
				if (obstacles[i].overlapsBase(rect)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Books a head hit on entity i. It always vibrates; unless the player is alerted, it also adds
	 * the kind's ticks and spinStep, may raise bodyIndex, updates the streak and emits effects
	 * that depend on spinStep. Callers run it on each frame of contact, so rewards keep
	 * accumulating while the player stays on an entity.
	 */
	private static void onEntityHit(int i) {
		GameUtils.vibrate2(100, GameScreen2.frameCount);
		if (!GameScreen2.player.alerted) {
			Tether.ticks += tickValues[entities[i].kind] / 6;

			Tether.spinStep += spinStepValues[entities[i].kind] / 6;

			// bodyIndex rises by at most one step per call and stops at thresholds.length - 2.
			if ((Tether.spinStep > Tether.thresholds[Tether.bodyIndex])
					&& (Tether.bodyIndex < (Tether.thresholds.length - 2))) {
				Tether.bodyIndex++;
				System.out.println(Tether.bodyIndex);
			}
			// Only an entity different from the last one extends the streak, so staying on one
			// entity counts once. From the third distinct entity in a row it sets comboTime and
			// adds streak * 20 ticks: 60 for the third and 80 for the fourth.
			if (recentKills[recentKills.length - 1] != i) {
				recentKills[0] = recentKills[1];
				recentKills[1] = i;
				killStreak++;
				if (killStreak > 2) {
					comboTime = GameScreen2.frameCount;

					Tether.ticks += (killStreak) * 20;
				}
			}

			// With a 5 percent chance per call, once bodyIndex is above 0 and spinStep is under
			// the last threshold, a boosted type 463 drop is emitted; that type has no budget.
			if (Tether.bodyIndex > 0 && Tether.spinStep < Tether.thresholds[Tether.thresholds.length - 1]) {
				if (Math.abs(FlippysFlyingFrenzy.random.nextInt() % 100) < 5) {
					spawnBoost = true;
					emit(50 + 413, -1, -1, false);
				}
			}

			// Between the first two thresholds, each call asks for a boosted 113 (budget 2) and,
			// while uses13 is above 1, a 13. Above spawnLimit the player is busted and a 413 is
			// requested, which uses413 allows once per level.
			if (Tether.spinStep > Tether.thresholds[0]) {
				if (Tether.spinStep < Tether.thresholds[1]) {
					spawnBoost = true;
					emit(113, -1, -1, false);

					if (uses13 > 1) {
						spawnBoost = true;
						emit(13, -1, -1, false);
					}
				}

				if (Tether.spinStep < Tether.thresholds[1]) {
					Math.abs(FlippysFlyingFrenzy.random.nextInt() % 100);
				}
				if (Tether.spinStep > spawnLimit) {
					Tether.bust();
					emit(50 + 363, -1, -1, true);
				}
			}
		}
	}

	/**
	 * Zeroes every field of both particle pools, which also clears their alive flags; the spark
	 * pool is left as it is.
	 */
	protected static void clearParticles() {
		for (int i = 0; i < particles.length; i++) {
			if (particles[i] != null) {
				particles[i][9] = 0;
				particles[i][8] = 0;
				particles[i][7] = 0;
				particles[i][6] = 0;
				particles[i][5] = 0;
				particles[i][4] = 0;
				particles[i][3] = 0;
				particles[i][2] = 0;
				particles[i][1] = 0;
				particles[i][0] = 0;
			} else {
				System.out.println("PARTICLE NULL");
			}
		}
		for (int i = 0; i < smallParticles.length; i++) {

			if (smallParticles[i] != null) {
				smallParticles[i][9] = 0;
				smallParticles[i][8] = 0;
				smallParticles[i][7] = 0;
				smallParticles[i][6] = 0;
				smallParticles[i][5] = 0;
				smallParticles[i][4] = 0;
				smallParticles[i][3] = 0;
				smallParticles[i][2] = 0;
				smallParticles[i][1] = 0;
				smallParticles[i][0] = 0;
			} else {
				System.out.println("PARTICLE NULL");
			}
		}
	}

	/**
	 * Rewinds after a death without reloading. Particles and the bonus are cleared. Kind 4 records
	 * that have started are re-hung at prevX + 80 on row 20, kind 13 records return to prevX and
	 * prevY, and passed entities advance the window. The camera target is set 300 pixels back and
	 * clamped to 0. obstacleStart is then rebuilt from 0 up to the first tree no more than 50
	 * pixels behind that target, stopping early at an empty slot.
	 */
	protected static void resetAfterDeath() {
		bonusStartFrame = -1;
		bonusActive = false;
		bonusX = -1;
		lockedSlot = -1;

		clearParticles();

		obstacleStart = 0;
		for (int i = entityStart; i < (entityStart + entityWindow); i++) {

			if (entities[i] != null) {
				if (entities[i].kind == 4 && entities[i].dead) {
					entities[i].dead = false;
					entities[i].y = 20;
					entities[i].x = entities[i].prevX + 80;

					entities[i].originY = entities[i].y;
					entities[i].originX = entities[i].x;

					entities[i].layer = 0;
				} else if (entities[i].kind == 13) {
					entities[i].y = entities[i].prevY;
					entities[i].x = entities[i].prevX;

					entities[i].originY = entities[i].prevY;
					entities[i].originX = entities[i].prevX;
				} else {
					if (entities[i].x + entities[i].width < view.x && i == entityStart) {
						entityStart++;
					}
				}
			}
		}

		// For example, cameraX 250 gives -50, which is clamped to 0.
		returnTarget = cameraX - 300;
		if (returnTarget < 0) {
			returnTarget = 0;
		}
		while (obstacles[obstacleStart] != null) {
			if (obstacles[obstacleStart].x < returnTarget - 50) {
				obstacleStart++;
			} else {
				break;
			}
		}
		returning = true;
		comboTime = -1;
		killStreak = 0;
		recentKills[0] = -2;
		recentKills[1] = -2;
	}

	/**
	 * Tests the player's head (pos with radius) and body (pos2 with radius2) against each window
	 * entity that overlaps view; kind 9 is tested even when its record is off screen. state 0 uses
	 * circles around originX/originY with radius baseWidth / 2, state 2 the beam line, and state 1
	 * base boxes against the head and body hitboxes. Mostly, a head hit scores through onEntityHit
	 * and collect, and a body hit calls takeHit. Nothing runs while FlippysFlyingFrenzy.level is
	 * set or the camera is returning.
	 */
	private void checkCollisions() {
		if (FlippysFlyingFrenzy.level != null) {
			return;
		}
		if (returning) {
			return;
		}
		for (int i = entityStart; i < (entityStart + entityWindow); i++) {
			if (entities[i] != null) {
				if (entities[i].overlaps(view) || entities[i].kind == 9) {
					if (entities[i].state == 0) {
						int dx = Math.abs(entities[i].originX - GameScreen2.player.pos[0]);
						int dy = Math.abs(entities[i].originY - GameScreen2.player.pos[1]);
						int distance = entities[i].baseWidth / 2 + GameScreen2.player.radius;
						// For example, baseWidth 30 and radius 8 give a reach of 23, so dx 10 and
						// dy 20 hit because 100 + 400 < 529.
						boolean hit = distSq(dx, dy) < distance * distance;
						dx = Math.abs(entities[i].originX - GameScreen2.player.pos2[0]);
						dy = Math.abs(entities[i].originY - GameScreen2.player.pos2[1]);
						distance = entities[i].baseWidth / 2 + GameScreen2.player.radius2;
						boolean hit2 = distSq(dx, dy) < distance * distance;
						if (hit || hit2) {

							switch (entities[i].kind) {
							case 0:
								if (hit) {
									onEntityHit(i);

									if (GameScreen2.frameCount % 2 == 0) {
										emit(0, -1, -1, false);
									}

									GameScreen2.player.collect();
								}
								break;
							case 1:
								if (hit) {
									onEntityHit(i);

									if (GameScreen2.frameCount % 2 == 0) {
										emit(19, GameScreen2.player.pos[0], GameScreen2.player.pos[1], true);
									}
								}
								if (hit2) {
									GameScreen2.player.takeHit();
								}

								break;
							case 5:
								if (hit) {
									if (Settings.getSetting("sound") == 1) {
										SoundPlayer.play(2);
									}
									onEntityHit(i);

									if (GameScreen2.frameCount % 2 == 0) {
										emit(0, -1, -1, false);
									}
									GameScreen2.player.collect();
								}
								if (hit2) {
									GameScreen2.player.takeHit();
								}
								break;
							case 6:
								if (hit) {
									if (Settings.getSetting("sound") == 1) {
										SoundPlayer.play(1);
									}
									onEntityHit(i);

									if (GameScreen2.frameCount % 2 == 0) {
										emit(0, -1, -1, false);
									}

									GameScreen2.player.collect();
									startSpin(entities[i]);
								}
								if (hit2) {
									GameScreen2.player.takeHit();
								}
								break;
							case 7:
								// Any contact launches the grenade, with the sound only before the
								// first launch. A head hit scores only during the fourth whole
								// second after launch; with frameDelayMs 50 that is 80 to 99
								// frames after it, the same window in which updateShooter sets its
								// collision size to 50.
								if (hit || hit2) {
									if ((entities[i].visible == false)) {
										if (Settings.getSetting("sound") == 1) {
											SoundPlayer.play(4);
										}
									}
									activateLaunch(entities[i], -1, -1);

									int frame;
									if (entities[i].visible && hit && (frame = (int) ((GameScreen2.frameCount
											- entities[i].layer) / (1000L / GameScreen2.frameDelayMs))) == 4) {

										onEntityHit(i);
										emit(19, GameScreen2.player.pos[0], GameScreen2.player.pos[1], true);
										emit(0, -1, -1, false);
										emit(0, -1, -1, false);
									}
								}
								break;
							case 8:
								if (hit) {
									onEntityHit(i);
									if (GameScreen2.frameCount % 2 == 0) {
										emit(19, GameScreen2.player.pos[0], GameScreen2.player.pos[1], true);
									}
								}
								if (hit2) {
									GameScreen2.player.takeHit();
								}

								break;
							case 10:
								if (hit) {
									onEntityHit(i);
									if (GameScreen2.frameCount % 2 == 0) {
										emit(19, GameScreen2.player.pos[0], GameScreen2.player.pos[1], true);
									}
								}
								if (hit2) {
									GameScreen2.player.takeHit();
								}
								break;
							case 11:
								if (hit) {
									onEntityHit(i);

									if (!entities[i].visible) {
										if (Settings.getSetting("sound") == 1) {
											SoundPlayer.play(0);
										}
										launch(entities[i]);
									}

									if (GameScreen2.frameCount % 2 == 0) {
										emit(0, -1, -1, false);
										emit(0, -1, -1, false);
									}
									GameScreen2.player.collect();
								}

								break;
							case 12:
								if (hit) {
									if (Settings.getSetting("sound") == 1) {
										SoundPlayer.play(1);
									}
									onEntityHit(i);

									if (GameScreen2.frameCount % 2 == 0) {
										emit(0, -1, -1, false);
										emit(0, -1, -1, false);
									}

									GameScreen2.player.collect();
								}
								if (hit2) {
									GameScreen2.player.takeHit();
									emit(9, GameScreen2.player.pos2[0], GameScreen2.player.pos2[1], true);
								}

								break;
							case 13:
								if (entities[i].active) {
									if (hit) {
										if (Settings.getSetting("sound") == 1) {
											SoundPlayer.play(2);
										}
										onEntityHit(i);
										if (GameScreen2.frameCount % 2 == 0) {
											emit(0, -1, -1, false);
										}
										GameScreen2.player.collect();
									}
									if (hit2) {
										emit(50 + 17, entities[i].x, entities[i].y, false);
										emit(50 + 17, entities[i].x, entities[i].y, false);
										emit(50 + 17, entities[i].x, entities[i].y, false);
										emit(50 + 17, entities[i].x, entities[i].y, false);
										emit(50 + 17, entities[i].x, entities[i].y, false);
										emit(50 + 17, entities[i].x, entities[i].y, false);
										emit(50 + 17, entities[i].x, entities[i].y, false);
										emit(50 + 17, entities[i].x, entities[i].y, false);
										GameScreen2.player.takeHit();
										entities[i].active = false;
									}
								}
								break;
							case 15:
								if (hit) {
									GameUtils.vibrate2(100, GameScreen2.frameCount);
									if (Settings.getSetting("sound") == 1) {
										SoundPlayer.play(5);
									}
									onEntityHit(i);
									if (GameScreen2.frameCount % 2 == 0) {
										emit(19, GameScreen2.player.pos[0], GameScreen2.player.pos[1], true);
									}
									grabbedC = entities[i];
								}
								if (hit2) {
									GameUtils.vibrate2(100, GameScreen2.frameCount);
									grabbedD = entities[i];
									GameScreen2.player.takeHit();
								}
								break;
							case 18:
								if (hit) {
									if (Settings.getSetting("sound") == 1) {
										SoundPlayer.play(1);
									}
									onEntityHit(i);

									if (GameScreen2.frameCount % 3 == 0) {
										spawnBoost = true;
										emit(50 + 263, -1, -1, false);
									}
									if (GameScreen2.frameCount % 7 == 0) {
										spawnBoost = true;
										emit(50 + 163, -1, -1, false);
									}
									spawnBoost = true;
									emit(0, -1, -1, false);
									spawnBoost = true;

									if (GameScreen2.frameCount % 2 == 0) {
										emit(0, -1, -1, false);
										emit(0, -1, -1, false);
									}

									GameScreen2.player.collect();
								}
								if (hit2) {
									GameScreen2.player.takeHit();
								}
								break;
							case 19:
								if (hit) {
									if (Settings.getSetting("sound") == 1) {
										SoundPlayer.play(4);
									}
									// Starts the thundercloud once. The chained assignment also
									// moves the player's pos2[0] 300 to the right and puts the
									// cloud at that new x.
									if (!bonusActive) {
										bonusStartFrame = GameScreen2.frameCount;
										bonusActive = true;

										bonusX = GameScreen2.player.pos2[0] += 300;

										mirrorSprite.frame = 1;
									}

									GameScreen2.player.collect();
								}

								break;
							case 20:
								if (hit) {
									if (Settings.getSetting("sound") == 1) {
										SoundPlayer.play(1);
									}
									onEntityHit(i);

									if (GameScreen2.frameCount % 2 == 0) {
										spawnBoost = true;
										emit(0, -1, -1, false);
										spawnBoost = true;
										emit(0, -1, -1, false);
										spawnBoost = true;
										emit(0, -1, -1, false);
									}

									if (GameScreen2.frameCount % 5 == 0) {
										emit(50 + 263, -1, -1, false);
										emit(50 + 313, -1, -1, false);
									}
									if (GameScreen2.frameCount % 5 == 0) {
										GameScreen2.player.collect();
									}
								}
								if (hit2) {
									GameScreen2.player.takeHit();
								}
								break;
							case 21:
								if (hit) {
									if (Settings.getSetting("sound") == 1) {
										SoundPlayer.play(1);
									}
									onEntityHit(i);

									if (GameScreen2.frameCount % 2 == 0) {
										emit(0, -1, -1, false);
										emit(0, -1, -1, false);
									}

									GameScreen2.player.collect();
								}
								if (hit2) {
									GameScreen2.player.takeHit();
									emit(9, GameScreen2.player.pos2[0], GameScreen2.player.pos2[1], true);
								}
								break;
							case 22:
								if (hit) {
									if (Settings.getSetting("sound") == 1) {
										SoundPlayer.play(1);
									}
									onEntityHit(i);

									if (GameScreen2.frameCount % 2 == 0) {
										emit(0, -1, -1, false);
										emit(0, -1, -1, false);
									}

									GameScreen2.player.collect();
								}
								if (hit2) {
									GameScreen2.player.takeHit();
								}
								break;
							case 23:
								if (hit) {
									// arm starts the ping-pong animation only on the first head
									// contact.
									arm(entities[i]);
									if (Settings.getSetting("sound") == 1) {
										SoundPlayer.play(1);
									}
									onEntityHit(i);
									spawnBoost = true;

									if (GameScreen2.frameCount % 2 == 0) {
										emit(0, -1, -1, false);
										emit(0, -1, -1, false);
										emit(0, -1, -1, false);
									}
									GameScreen2.player.collect();
								}
								if (hit2) {
									GameScreen2.player.takeHit();
									emit(9, GameScreen2.player.pos2[0], GameScreen2.player.pos2[1], true);
								}
								break;
							case 24:
								if (hit) {
									// A head hit wakes both the hive and the swarm in the
									// following slot.
									activate(entities[i]);
									activate(entities[i + 1]);
									onEntityHit(i);

									if (GameScreen2.frameCount % 3 == 0) {
										GameScreen2.player.collect();
										emit(0, -1, -1, false);

									}
								}
								if (hit2) {
									GameScreen2.player.takeHit();
									emit(9, GameScreen2.player.pos2[0], GameScreen2.player.pos2[1], true);
								}
								break;
							case 25:
								if (hit) {
									onEntityHit(i);
									if (GameScreen2.frameCount % 2 == 0) {
										emit(0, -1, -1, false);
										emit(0, -1, -1, false);
										emit(0, -1, -1, false);
									}
									GameScreen2.player.collect();
								}
								break;
							case 26:
								if (hit) {
									markActive(entities[i]);
									if (Settings.getSetting("sound") == 1) {
										SoundPlayer.play(1);
									}
									onEntityHit(i);

									if (GameScreen2.frameCount % 2 == 0) {
										emit(0, -1, -1, false);
										emit(0, -1, -1, false);
									}

									GameScreen2.player.collect();
								}
								if (hit2) {
									GameScreen2.player.takeHit();
								}
								break;
							default:
								break;
							}
						}
					} else if (entities[i].state == 2) {
						// Beam test with radius 10 for the head, which must also touch the beam's
						// box, and radius2 for the body.
						boolean hit = checkLine(GameScreen2.player.pos[0], GameScreen2.player.pos[1], entities[i],
								10, true);
						boolean hit2 = checkLine(GameScreen2.player.pos2[0], GameScreen2.player.pos2[1], entities[i],
								GameScreen2.player.radius2, false);
						switch (entities[i].kind) {
						case 9:
							if (hit) {
								if (Settings.getSetting("sound") == 1) {
									SoundPlayer.play(5);
								}
								onEntityHit(i);
								grabbedE = entities[i];
								if (GameScreen2.frameCount % 2 == 0) {
									emit(19, GameScreen2.player.pos[0], GameScreen2.player.pos[1], true);
								}
							}
							if (hit2) {
								GameScreen2.player.takeHit();
							}
							break;
						default:
							break;
						}
					} else if (entities[i].state == 1) {
						boolean hit = entities[i].overlapsBase(GameScreen2.player.headHitbox);
						boolean hit2 = entities[i].overlapsBase(GameScreen2.player.bodyHitbox);

						if (hit || hit2) {
							switch (entities[i].kind) {
							case 2:
								if (hit) {
									hitThisFrame = true;
									onEntityHit(i);
									emit(3, -1, -1, true);
								}
								break;
							case 3:
								// The sound plays for any contact, head or body.
								if (Settings.getSetting("sound") == 1) {
									SoundPlayer.play(5);
								}
								if (hit) {
									GameUtils.vibrate2(100, GameScreen2.frameCount);
									onEntityHit(i);
									if (GameScreen2.frameCount % 2 == 0) {
										emit(19, GameScreen2.player.pos[0], GameScreen2.player.pos[1], true);
									}
									grabbedA = entities[i];
								}
								if (hit2) {
									GameUtils.vibrate2(100, GameScreen2.frameCount);
									grabbedB = entities[i];

									GameScreen2.player.takeHit();
								}
								break;
							case 4:
								if (hit) {
									if (Settings.getSetting("sound") == 1) {
										SoundPlayer.play(2);
									}
									onEntityHit(i);
									emit(0, -1, -1, false);
									GameScreen2.player.addBonus(6000);
								}
								if (hit2) {
									GameScreen2.player.takeHit();
								}
								break;
							case 16:
								if (hit) {
									// The first head hit fires one burst: 72 type 7 sparks that
									// emit spreads over rings by pool slot, five player sparks,
									// ten boosted drops with puffs, and a 2000 bonus. A body hit
									// only uses the entity up and costs a hit.
									if (!entities[i].visible) {
										if (Settings.getSetting("sound") == 1) {
											SoundPlayer.play(3);
										}
										onEntityHit(i);
										entities[i].visible = true;
										for (int k = 0; k < 72; k++) {
											emit(7, entities[i].x, entities[i].y, false);
										}
										emit(19, -1, -1, true);
										emit(19, -1, -1, true);
										emit(19, -1, -1, true);
										emit(19, -1, -1, true);
										emit(19, -1, -1, true);
										for (int k = 0; k < 10; k++) {
											spawnBoost = true;
											emit(0, -1, -1, false);
											emit(101, entities[i].x, entities[i].y, false);
										}
										GameScreen2.player.addBonus(2000);
									}
								}
								if (hit2) {
									if (!entities[i].visible) {
										entities[i].visible = true;
										GameScreen2.player.takeHit();
									}
								}
								break;
							case 17:
								if (hit) {
									if (Settings.getSetting("sound") == 1) {
										SoundPlayer.play(2);
									}
									onEntityHit(i);

									if (GameScreen2.frameCount % 2 == 0) {
										GameScreen2.player.collect();
									}
									// On about one head-hit frame in ten, a type 463 piece is
									// dropped into the small pool with spawnSmall set, so it stays
									// where it spawns.
									if (Math.abs(FlippysFlyingFrenzy.random.nextInt() % 100) < 10) {
										spawnSmall = true;
										emit(50 + 413, -1, -1, true);
									}

									if (GameScreen2.frameCount % 2 == 0) {
										emit(0, -1, -1, false);
										emit(0, -1, -1, false);
										emit(0, -1, -1, false);
										emit(0, -1, -1, false);
										emit(0, -1, -1, false);
									}
								}

								break;
							default:
								break;
							}
						}
					}
				}
			}
		}
	}

	// distance check between a point and the laser line of the gadget
	private boolean checkLine(long xx, long yy, Rect rect, int rd, boolean upright) {
		// Computes the player point's distance from the beam in 16.16 fixed point. It uses the
		// slope a = dyy / dxx and the point offset dx, dy, with dy forced to zero or below. The
		// distance is |-a * dx - dy| with 16 fraction bits dropped, divided by
		// GameUtils.sqrtNewton((a >> 16)^2 + 1). A head hit also needs headHitbox to overlap the
		// beam's bounding box; a body hit needs pos2 inside that box shifted and grown by half
		// radius2.
		boolean retVal = false;
		long dx = (xx - Math.min(rect.x, rect.hitX));
		long dy;
		if (rect.hitX < rect.x) {
			dy = (yy - -rect.hitY);
		} else {
			dy = yy - rect.y;
		}
		if (dy > 0) {
			dy *= -1;
		}
		long dxx = Math.abs((rect.hitX - rect.x));
		long dyy = Math.abs((rect.hitY - rect.y));
		Rect lineHit;
		if (upright) {
			lineHit = new Rect(Math.min(rect.x, rect.hitX), Math.min(rect.y, rect.hitY), (int) dxx, (int) dyy);
		} else {
			lineHit = new Rect(Math.min(rect.x, rect.hitX) - GameScreen2.player.radius2 / 2,
					Math.min(rect.y, rect.hitY) - GameScreen2.player.radius2 / 2, (int) dxx + GameScreen2.player.radius2 / 2,
					(int) dyy + GameScreen2.player.radius2 / 2);
		}
		long a = (dyy << 16) / (dxx);
		long b = a * -1;
		long c = 0;
		long sdy = dy << 16;

		long dst = Math.abs(b * dx + c - sdy);
		long base = (b >> 16) * (b >> 16);
		long kf = ((long) 1);
		base += kf;
		base = GameUtils.sqrtNewton(base);
		dst = dst >> 16;
		int distance = (int) (dst / base);
		if (distance <= rd) {
			if (GameScreen2.player.headHitbox.overlaps(lineHit) && upright) {
				return true;
			}
		}
		if (distance <= rd) {
			if (lineHit.contains(GameScreen2.player.pos2[0], GameScreen2.player.pos2[1])) {
				if (!upright) {
					return true;
				}
			}
		}
		return retVal;
	}

	private void clearTargets() {
		hitThisFrame = false;
		grabbedA = null;
		grabbedB = null;
		grabbedC = null;
		grabbedD = null;
		grabbedE = null;
		slot[0] = null;
	}

	/**
	 * Returns dx² + dy² so callers can compare against a squared reach without a square root.
	 */
	private static int distSq(int dx, int dy) {
		return (dx * dx + dy * dy);
	}

	/**
	 * Draws frames 1 and 2 of the second tree sheet at fixed offsets around (xx, yy), and frame 0
	 * at (xx, yy) last so it covers them.
	 */
	private static void drawTreeGroupA(Graphics g, int xx, int yy) {
		trees[1].frame = 1;
		trees[1].tileX = xx - 16;
		trees[1].tileY = yy + 15;
		trees[1].drawAt(g, trees[1].tileX, trees[1].tileY);
		trees[1].frame = 2;
		trees[1].tileX = xx + 30;
		trees[1].tileY = yy + 10;
		trees[1].drawAt(g, trees[1].tileX, trees[1].tileY);

		trees[1].frame = 0;
		trees[1].setPosition(xx, yy);
		trees[1].drawAt(g, trees[1].tileX, trees[1].tileY);
	}

	/**
	 * Same layout with the first tree sheet and wider offsets; drawEntities uses it for obstacle
	 * trees.
	 */
	private static void drawTreeGroupB(Graphics g, int xx, int yy) {
		trees[0].frame = 1;
		trees[0].tileX = xx - 24;
		trees[0].tileY = yy + 20;
		trees[0].drawAt(g, trees[0].tileX, trees[0].tileY);
		trees[0].frame = 2;
		trees[0].tileX = xx + 43;
		trees[0].tileY = yy + 20;
		trees[0].drawAt(g, trees[0].tileX, trees[0].tileY);

		trees[0].frame = 0;
		trees[0].setPosition(xx, yy);
		trees[0].drawAt(g, trees[0].tileX, trees[0].tileY);
	}

	/**
	 * On its first call it anchors the log at prevX + 80 and records the start frame in layer.
	 * After that it moves left by half the frames elapsed, so it speeds up; 10 frames in, it moves
	 * 5 pixels that frame. y swings by a fifth of a sine entry indexed by the distance travelled,
	 * and the collision origin is kept at the top left of the base box.
	 */
	private static void moveSwing(Rect rect) {
		if (!rect.dead) {
			rect.dead = true;
			rect.layer = GameScreen2.frameCount;
			rect.x = rect.prevX + 80;
		}
		if (rect.dead) {
			int w = GameScreen2.frameCount - rect.layer;
			int d = w / 2;
			rect.x -= d;
			rect.y = rect.prevY + (GameUtils.sineTable[((rect.prevX + 80) - rect.x) % GameUtils.sineTable.length] / 5);

			rect.originX = rect.x - rect.baseWidth / 2;
			rect.originY = rect.y - rect.baseHeight / 2;
		}
	}

	/**
	 * Moves a launched grenade. At most once per 4 frames, when another active entity is within
	 * half its width, it reverses its horizontal direction away from that entity, may switch a
	 * rising path to falling, and sets off an unlaunched grenade target with its own speeds.
	 * During the fourth second after launch its collision size becomes 50; from the fifth second
	 * it is 0.
	 */
	private void updateShooter(Rect rect) {
		if (!rect.dead) {
			rect.dead = true;
		}
		if (rect.visible) {
			Rect target;
			if ((target = findNear(rect.originX, rect.originY, rect.width / 2, -1, rect)) != null
					&& GameScreen2.frameCount - rect.targetY > 3) {
				if (rect.x < target.x) {
					if (rect.pathPoints[4] == -1) {
						rect.pathPoints[4] = 1;
						if (rect.y > target.y) {
							if (rect.pathPoints[7] == -1) {
								rect.pathPoints[7] = 1;
							}
						}
					}
				}
				if (rect.x > target.x) {
					if (rect.pathPoints[4] == 1) {
						rect.pathPoints[4] = -1;
						if (rect.y > target.y) {
							if (rect.pathPoints[7] == -1) {
								rect.pathPoints[7] = 1;
							}
						}
					}
				}
				rect.targetY = GameScreen2.frameCount;
				if (target.kind == 7) {
					if (!target.visible) {
						activateLaunch(target, rect.pathPoints[2], rect.pathPoints[3]);
					}
				}
			}
			updateMotion(rect.pathPoints);
			int frame;
			if ((frame = (int) ((GameScreen2.frameCount - rect.layer) / (1000L / GameScreen2.frameDelayMs))) == 4) {
				rect.baseWidth = 50;
				rect.baseHeight = 50;
			}
			if (frame > 4) {
				rect.baseWidth = 0;
				rect.baseHeight = 0;
			}
			rect.x = rect.pathPoints[0] >> 8;
			rect.y = rect.pathPoints[1] >> 8;

			rect.originX = rect.x;
			rect.originY = rect.y;
		}

	}

	/**
	 * Gives a trap a motion record in the particle layout: it starts at the trap's position and
	 * moves right ([4] = -1) at half the player's horizontal speed, with an upward speed of 1600
	 * and a size of 2 to 6.
	 */
	private static void launch(Rect rect) {
		rect.visible = true;
		rect.layer = GameScreen2.frameCount;
		rect.pathPoints = new int[10];
		rect.pathPoints[0] = rect.x << 8;
		rect.pathPoints[1] = rect.y << 8;
		rect.pathPoints[2] = Math.abs(GameScreen2.player.velX[4] >> 1);
		rect.pathPoints[3] = 1600;
		rect.pathPoints[4] = -1;
		rect.pathPoints[6] = 4 + nextRandom() % 3;
		rect.pathPoints[7] = -1;
		rect.pathPoints[8] = GameScreen2.frameCount;
	}

	/**
	 * Once launched, steps the trap's motion record and copies the result into its position and
	 * origin.
	 */
	private static void updateLaunched(Rect rect) {
		if (!rect.dead) {
			rect.dead = true;
		}
		if (rect.visible) {
			updateMotion(rect.pathPoints);
			rect.x = rect.pathPoints[0] >> 8;
			rect.y = rect.pathPoints[1] >> 8;
			rect.originX = rect.x;
			rect.originY = rect.y;

		}
	}

	static void drawChainsaw(Graphics g, int xx, int yy) {
		if (GameScreen2.frameCount % 3 == 1) {
			chainsawSprite.frame = GameScreen2.frameCount % chainsawSprite.getFrameCount();
		}
		chainsawSprite.drawAt(g, xx - cameraX, yy - cameraY + 3);
	}

	/**
	 * Each head-hit frame adds 500 to speedX, about 2 pixels per frame in 8.8 fixed point, so a
	 * longer contact sends the ball faster.
	 */
	private static void startSpin(Rect rect) {
		rect.visible = true;
		rect.layer = GameScreen2.frameCount;

		rect.speedX += 500;
	}

	/**
	 * Bounces off another nearby active entity by negating speedX. It turns the rolling frame in
	 * speedY by speedX / 400 and wraps it into the frame range; speedY 3 with speedX 900 steps to
	 * frame 1. Position moves by speedX >> 8, which rounds negatives down (-333 gives -2), and
	 * friction keeps 6/9 of the speed per frame, so 500, 333, 222 and 148 move 1, 1, 0 and 0
	 * pixels.
	 */
	private void updateSpin(Rect rect) {
		if (rect.visible) {
			Rect target;
			if ((target = findNear(rect.originX, rect.originY, rect.width / 2, -1, rect)) != null) {
				rect.speedX *= -1;
			}
			if (rect.speedX < 0) {
				rect.speedY += Math.abs(rect.speedX / 400);
				rect.speedY %= bowlingSprite.getFrameCount();
			} else {
				rect.speedY -= rect.speedX / 400;
				rect.speedY %= bowlingSprite.getFrameCount();

				if (rect.speedY < 0) {
					rect.speedY = bowlingSprite.getFrameCount() - 1 + rect.speedY;
				}
				if (rect.speedY > bowlingSprite.getFrameCount() - 1) {
					rect.speedY %= bowlingSprite.getFrameCount();
				}
			}
		}
		rect.x += (rect.speedX) >> 8;
		rect.originX += rect.speedX >> 8;
		rect.speedX = rect.speedX * 6 / 9;
	}

	/**
	 * Launches a grenade once; later calls do nothing. The speeds are 1200 plus the player's
	 * sideways speed and 10 plus its vertical speed, unless the caller passes values
	 * (updateShooter passes its own). The grenade heads the same way the player is moving.
	 */
	private static void activateLaunch(Rect rect, int magX, int magY) {
		if (!rect.visible) {
			rect.visible = true;
			rect.layer = GameScreen2.frameCount;
			rect.pathPoints = new int[10];
			rect.pathPoints[0] = rect.x << 8;
			rect.pathPoints[1] = rect.y << 8;
			if (magX == -1) {
				rect.pathPoints[2] = 1200 + Math.abs(GameScreen2.player.velX[4]);
			} else {
				rect.pathPoints[2] = magX;
			}
			if (magY == -1) {
				rect.pathPoints[3] = 10 + Math.abs(GameScreen2.player.velY[4]);
			} else {
				rect.pathPoints[3] = magY;
			}
			rect.pathPoints[4] = -1;

			if (GameScreen2.player.velX[4] < 0) {
				rect.pathPoints[4] = 1;
			}

			rect.pathPoints[6] = 4 + nextRandom() % 3;
			rect.pathPoints[7] = -1;
		}
	}

	private static void arm(Rect rect) {
		if (!rect.visible) {
			rect.visible = true;
			rect.dead = true;
		}
	}

	/**
	 * Once visible, ping-pongs the frame in speedY between 0 and the last frame, using dead as the
	 * direction: true counts up, false counts down.
	 */
	private static void updateHaeksaks(Rect rect) {
		if (rect.visible) {
			if (rect.dead) {
				rect.speedY += 1;
				if (rect.speedY > haeksaksSprite.getFrameCount() - 1) {
					rect.speedY = haeksaksSprite.getFrameCount() - 1;
					rect.dead = false;
					return;
				}
			} else {
				rect.speedY -= 1;
				if (rect.speedY < 0) {
					rect.speedY = 0;
					rect.dead = true;
				}
			}
		}
	}

	private static void markActive(Rect rect) {
		if (!rect.visible) {
			rect.visible = true;
		}
	}

	/**
	 * Once lit, advances the burn frame each update. Past the second-to-last frame it pins to the
	 * last frame and emits two fire sparks, a smoke puff and a spark burst at the spot; this
	 * repeats every update, because the pinned frame stays past the limit.
	 */
	private static void updateFireSpot(Rect rect, int i, int centerY) {
		if (rect.visible) {
			rect.speedY += 1;
			if (rect.speedY > gasolineSprite.getFrameCount() - 2) {
				emit(6, i, centerY, false);
				emit(6, i, centerY, false);
				emit(50 + 1, i, centerY, false);
				emit(9, i, centerY, false);
				rect.speedY = gasolineSprite.getFrameCount() - 1;
			}
		}
	}

	/**
	 * Steps a motion record like a particle: it rises with speed decaying by a quarter until under
	 * 200, then falls with speed growing by a quarter. On reaching the ground line it is clamped
	 * there, set rising again, and both speeds are cut to a third, so each bounce is lower. For
	 * example, landing at 900 rebounds with 300, rises by 300 and then 225, and at 169 falls
	 * again. A null record is ignored.
	 */
	private static void updateMotion(int[] motion) {
		if (motion == null) {
			return;
		}
		if (motion[2] != 0) {
			if (motion[4] > 0) {
				motion[0] -= motion[2];
			} else {
				motion[0] += motion[2];
			}
		}
		if (motion[3] >= 200 && motion[7] == -1) {
			motion[1] -= motion[3];
			motion[3] -= motion[3] / 4;
		} else if (motion[3] < 200 && motion[7] == -1) {
			motion[7] = 1;
		} else {
			if (motion[1] >> 8 < groundY) {
				motion[1] += motion[3];
				motion[3] += motion[3] / 4;
			}
		}
		if (motion[1] >> 8 >= groundY) {
			motion[1] = groundY << 8;
			motion[7] = -1;
			motion[2] /= 3;
			motion[3] /= 3;
		}
	}

	/**
	 * Returns the next pooled value; the wrap check runs before the read, keeping the index within
	 * 0 to 19.
	 */
	private static int nextRandom() {
		if (randomIndex > randomPool.length - 1) {
			randomIndex = 0;
		}
		return randomPool[randomIndex++];
	}

	/**
	 * Appends a tree obstacle at xx, with its collision box starting at tallTreeY + 40 and as tall
	 * as the first tree frame minus 60. Kind 101 makes drawEntities draw it as a tree group. It
	 * reads trees[0], so the constructor must have run first.
	 */
	public static void addObstacle(int xx) {
		obstacles[obstacleCount] = new Rect(xx, tallTreeY + 40, 20, trees[0].getFrameHeight() - 60);
		obstacles[obstacleCount].kind = 101;
		obstacles[obstacleCount].originX += 15;
		obstacleCount++;
	}
}
