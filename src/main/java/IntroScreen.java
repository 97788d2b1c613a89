import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class IntroScreen  {
	
	private boolean drawing = false;
	private int fadeLevel = 255;
	private boolean soundChosen = false;
	
    private static int frameCount = 0;
    
    private static int state = 1; // 1 = sound prompt, 8 = loading, 2 = ufo spin-in, 3 = logos, 6 and 7 = planet, 4 = ufo spin-out
    
    boolean running = true;
    
    private int[][] stars = new int[45][5];
    private Random random = new Random(); 
    
    FrameSprite ufoSprite = null;
    FrameSprite logoSprite = null;
    FrameSprite planetSprite = null;
    
    int ufoX = 0;
    int ufoY = 0;
    int logoX = 0;
    int logoY = 0;
    
    int ufoFrame = 0;
    int logoFrame = 0;
    
    // State for galaxy
    int angle = 18000;

    // Swaying motion offsets
    int swayX;
    int swayY;

    private static int spinCounter = 1;
    
    boolean rising = true;
    boolean drifting = true;
    
    int minY = 0;
    int maxY = 0;

    int minX = 0;
    int maxX = 0;
    
    int prevX = 0;
    int prevY = 0;
	
    // Sine table precomputed
	public static final short[] sineTable = new short[] {
	    0, 12, 25, 37, 50, 62, 74, 86, 98, 109, 121, 132, 142, 153, 163, 172,
	    181, 190, 198, 206, 213, 220, 226, 232, 237, 241, 245, 249, 252, 254,
	    255, 256, 256, 256, 255, 254, 252, 249, 245, 241, 237, 232, 226, 220,
	    213, 206, 198, 190, 181, 172, 163, 153, 142, 132, 121, 109, 98, 86, 74,
	    62, 50, 37, 25, 12, 0, -12, -25, -37, -50, -62, -74, -86, -98, -109,
	    -121, -132, -142, -153, -163, -172, -181, -190, -198, -206, -213, -220,
	    -226, -232, -237, -241, -245, -249, -252, -254, -255, -256, -256, -256,
	    -255, -254, -252, -249, -245, -241, -237, -232, -226, -220, -213, -206,
	    -198, -190, -181, -172, -163, -153, -142, -132, -121, -109, -98, -86,
	    -74, -62, -50, -37, -25, -12
	};
	
	
	 
	 private static int sin(int angle){
	  //compute an index into our array, making sure to convert to
	  //an absolute value.
	  //Divide by (360/SIN_TABLE.length) to get the previous position
	  //from which to use the value.
	  return sineTable[Math.abs((((angle/(360/sineTable.length))%128)))];
	 }
	 
	 private static int cos(int angle){
	  return sineTable[((angle/(360/sineTable.length)) + (sineTable.length/4))%(sineTable.length)];
	 }
	
    private void updateSway() {
        // Spin around center, with spacing
        swayX = (spinCounter * cos(angle)>>8)-(spinCounter * sin(angle)>>8);
        swayY = (spinCounter * sin(angle)>>8)+(spinCounter * cos(angle)>>8);
    }
	
	public IntroScreen () {
		
	    try {

	    	
	    	minY = FlippysFlyingFrenzy.screenHeight/5;
	    	maxY = FlippysFlyingFrenzy.screenHeight*2/3;

	    	minX = FlippysFlyingFrenzy.screenWidth/8;
	    	maxX = FlippysFlyingFrenzy.screenWidth*2/3;
	    	
            initStars();
	    	

        	 try {
        	    ResourceLoader.getInstance().load("/res/splash.pak", false);
        	} catch (Exception e) {
        	    e.printStackTrace();
        	}

        	
			ufoSprite = new FrameSprite(ResourceLoader.getInstance().getSprite("ufo.s"));
			ufoFrame = ufoSprite.getFrameCount()-1; // Show last

			logoSprite = new FrameSprite(ResourceLoader.getInstance().getSprite("logos.s"));
			
			planetSprite = new FrameSprite(ResourceLoader.getInstance().getSprite("planet.s"));
    
	    } catch (Exception e) {
            e.printStackTrace();
        } 
			
	}
	// Initialize stars
	private void initStars() {
	    for (int i = 0; i < stars.length; i++) {
	        stars[i][0] = (Math.abs(random.nextInt()) % FlippysFlyingFrenzy.screenWidth) << 8; // x
	        stars[i][1] = (Math.abs(random.nextInt()) % FlippysFlyingFrenzy.screenHeight) << 8; // y
	        stars[i][2] = Math.abs(random.nextInt())%2; // flash
	        stars[i][3] = ((Math.abs(random.nextInt()) % 20) << 2) + 20; // speed
	        stars[i][4] = Math.abs(random.nextInt())% 3 + 1; // size
	    }
	 
	    System.out.println("made starfield");
	}
	
	// Move background stars
	private void moveStars(int direction) {
		
		if (frameCount%6==1) {
		    for (int i = 0; i < stars.length; i++) {
		    	stars[i][2] = Math.abs(random.nextInt())%2; // flash
		    }
		}
		
	    if (direction == 1) {
	        for (int i = 0; i < stars.length; i++) {
	            stars[i][0] -= stars[i][3];
	            if (stars[i][0] < -300) {
	                // Reset to far right
	                resetStar(i);
	            }
	        }
	    }

	}

	// Reset a single star
	private void resetStar(int index) {
		
		stars[index][0] = ((FlippysFlyingFrenzy.screenWidth+(Math.abs(random.nextInt()) % FlippysFlyingFrenzy.screenWidth)) << 8); // x
        stars[index][1] = (Math.abs(random.nextInt()) % FlippysFlyingFrenzy.screenHeight) << 8; // y
        stars[index][2] = Math.abs(random.nextInt())%2; // flash
        stars[index][3] = ((Math.abs(random.nextInt()) % 20) << 2) + 20; // speed
        stars[index][4] = Math.abs(random.nextInt())% 3 + 1; // size
		        
	}
	
	// Draw the background stars
    private void drawStars(Graphics g) {

        // Fill the background with a dark color
        g.setColor(0x06162C);  
        g.fillRect(0, 0, FlippysFlyingFrenzy.screenWidth, FlippysFlyingFrenzy.screenHeight);

        for (int i = 0; i < stars.length; i++) {
            // Set the color of the stars, flashing big stars get a cross
            g.setColor(0xFFFFFF);  
            if (stars[i][4] == 3 && stars[i][2] == 1) {
            	g.setColor(0x4289E7);
            	g.drawLine((stars[i][0]>>8) + 1, (stars[i][1]>>8) - 1, (stars[i][0]>>8) + 1, (stars[i][1]>>8) + 3);
            	g.drawLine((stars[i][0]>>8) - 1, (stars[i][1]>>8) + 1, (stars[i][0]>>8) + 3, (stars[i][1]>>8) + 1);
            }

            if ( stars[i][2] == 1) {
            	g.setColor(0xD7E6FA);  
            }
            
            // Draw the stars as filled circles
            g.fillArc(stars[i][0]>>8, stars[i][1]>>8, stars[i][4], stars[i][4], 0, 360);
        }
    }
	
	public final void runLoop() {
		
		while (running) {		
		
			if (state == 1) {
				// Fade out after the sound choice
				if(soundChosen) {
					
		    		if (fadeLevel <6) {
		    			
		    			state = 8; 
		    			
		    		}
					
					fadeLevel -= 10;
		    	}
				
			} else if (state == 8) {
			
				try {
					ResourceLoader.getInstance().load("/res/res.pak", false);
				} catch (Exception e) {
					e.printStackTrace();
				}
		    	
		    	state = 2;
		    	
	             
			} else if (state == 2) {
				moveStars(0);
	
				
				if (frameCount%25==1) {
					
					if (ufoFrame-1 > 0) { 
						ufoFrame--; 
					} else { // Move to intro
						state = 3;
					    logoX = FlippysFlyingFrenzy.screenWidth + (FlippysFlyingFrenzy.screenWidth >> 1);  // Start off-screen to the right
					    logoY = (FlippysFlyingFrenzy.screenHeight - logoSprite.getFrameHeight()) >> 1;
					}
				}
                
                if (frameCount % 7 == 1) {spinCounter ++;}
                // Sway offsets
                angle = angle-4; // Decrease the angle for smooth rotation
                updateSway(); // Update the sway offsets based on the new angle
                
			    // Save old position
			    prevX = ufoX;
			    prevY = ufoY;
	
				
			} else if (state == 3) {
				
				
				
				moveStars(1);
				
			    logoX -= 3; // Move left
			    
				if (logoX < -FlippysFlyingFrenzy.screenWidth) {				
					logoX = FlippysFlyingFrenzy.screenWidth + (FlippysFlyingFrenzy.screenWidth >> 1);  // Start off-screen to the right

					if (++logoFrame > logoSprite.getFrameCount()-1) {
						state = 6;
					}
				}
					

	    // Move up and down with a maximum height
	    if (rising && ufoY < maxY) {
	    	int direction = 0;
	    	// Move slower, bigger diff to slow
	    	direction = (maxY - ufoY)>>4;
	    	// Move slowest at least
            if (direction < 2) {direction = 2;}
	    	
            ufoY += direction; // Move up
	        if (ufoY >= maxY) { // Check if it has reached the maximum height
	            rising = false; // Change direction to down
	        }
	    } else if (!rising && ufoY > minY) {
	    	int direction = 0;
	    	
            ufoY -= 2; // Move down
	        if (ufoY <= minY) { // Check if it has reached the lowest point
	            rising = true; // Change direction to up
	        }
	    }
	    
	    // Right
	    if (drifting && ufoX < maxX) {
	    	int direction = 0;
	    	
	    	// Move slower, bigger diff to slow
	    	direction = (maxX - ufoX)>>5;
	    	
	    	// Move slowest at least
            if (direction < 2) {direction = 2;}
            
	    	ufoX += direction; // Move right
	        if (ufoX >= maxX) { // Check if it has reached the right limit
	            drifting = false; // Change direction to left
	        }
	    } else if (!drifting && ufoX > minX) {
	    	
	    	int direction = 0;
	    	
	    	// Move faster, bigger diff to slow
	    	direction = (ufoX - minX)>>5;
	    	
	    	// Move slowest at least
            if (direction < 2) {direction = 2;}
            
            
	    	ufoX -= direction; // Move left
	        if (ufoX <= minX) { // Check if it has reached the left limit
	            drifting = true; // Change direction to right
	        }
	    }
	    

	    
			} else if (state == 6) {
				
				moveStars(1);
				
				logoX -= 4; // Move planet left
			    ufoX += 2; // Move ufo right
			    
			    if (logoX < -FlippysFlyingFrenzy.screenWidth) {
			    	
			    	state = 7;
			    	
			    }
				
			} else if (state == 7) {
				

				
				moveStars(-1);
				
				
				logoX += 2; 
						
				if (prevX <= ufoX) {ufoX -= 2; }
				if (prevY > ufoY) {ufoY ++; }
				if (prevY < ufoY) {ufoY --; }
				
				prevY = ufoY;
				
			    if (ufoX < prevX) { 		
			    
			    	state = 4;
			    
			    }
				
			}else if (state == 4) {
				
				
				// Position
			    if (logoY > (FlippysFlyingFrenzy.screenHeight-planetSprite.getFrameHeight()) >> 1 ) {
			    	logoY--;
			    }
				
			    if ((ufoX+(ufoSprite.getFrameWidth()>>1)) < (FlippysFlyingFrenzy.screenWidth>>1)) {
			    	ufoX ++;
			    }
			    
				if (frameCount%20==1) {
					
					if (ufoFrame+1 < ufoSprite.getFrameCount()-1) { 
						ufoFrame++; 
					} else { // Move to splash
						running = false;
					}
				}
				
                if (frameCount % 7 == 1) {spinCounter --;}
                // Sway offsets
                angle = angle-4; // Decrease the angle for smooth rotation
                updateSway(); // Update the sway offsets based on the new angle
			}
			
	    	FlippysFlyingFrenzy.loadingScreen.requestPaint(); 
	    	
	    	try {
	    		 Thread.sleep(25);
	    	} catch (Exception e){
	    	}
		    	
	    	frameCount ++;
	    	
		}
	    	
		FlippysFlyingFrenzy.releaseLevel(); 
		
	}

	public final void paint(Graphics g) {
		
	    drawing = true;
	    
	    try {
		
			if (state == 1) {
				
				// Fading background
				g.setColor(fadeLevel, fadeLevel, fadeLevel); 
				g.fillRect(0, 0, FlippysFlyingFrenzy.screenWidth, FlippysFlyingFrenzy.screenHeight);
				
			    g.setFont(FlippysFlyingFrenzy.boldSmallFont);
			    
			    if (fadeLevel <220) {
			    	g.setColor(fadeLevel, fadeLevel, fadeLevel); 
			    } else {
			    	g.setColor(220, 220, 220); 
			    }
			    
			    g.drawString(Localization.getString("Sound")+"?", 1 + (FlippysFlyingFrenzy.screenWidth / 2) - (FlippysFlyingFrenzy.boldSmallFont.stringWidth(Localization.getString("Sound")+"?")/2), 1 + (FlippysFlyingFrenzy.screenHeight / 2) - (FlippysFlyingFrenzy.boldSmallFont.getHeight()/2), 0);
			    
			    if (fadeLevel <220) {
			    	g.setColor(fadeLevel, fadeLevel, fadeLevel); 
			    } else {
			    	g.setColor(0x06162C); 
			    }
			    
			    g.drawString(Localization.getString("Sound")+"?", (FlippysFlyingFrenzy.screenWidth / 2) - (FlippysFlyingFrenzy.boldSmallFont.stringWidth(Localization.getString("Sound")+"?")/2), (FlippysFlyingFrenzy.screenHeight / 2) - (FlippysFlyingFrenzy.boldSmallFont.getHeight()/2), 0);
			    
			    GameScreen2.drawFooterText(g, Localization.getString("On"), GameScreen2.alignLeft);
			    GameScreen2.drawFooterText(g, Localization.getString("Off"), GameScreen2.alignRight);
			    
			}
			
			if (state == 8) {
				
				// White
				g.setColor(0xFFFFFF); 
			    g.drawString(Localization.getString("Loading"), (FlippysFlyingFrenzy.screenWidth / 2) - (FlippysFlyingFrenzy.boldSmallFont.stringWidth(Localization.getString("Loading"))/2), (FlippysFlyingFrenzy.screenHeight / 2) - (FlippysFlyingFrenzy.boldSmallFont.getHeight()/2), 0);
			}
			
	
			if (state == 2) {
		
				drawStars(g);
				
				ufoSprite.frame = ufoFrame;
			    ufoX = (FlippysFlyingFrenzy.screenWidth>>2) + swayX;
			    ufoY = (FlippysFlyingFrenzy.screenHeight>>1) + swayY;
			    ufoSprite.drawAt(g, ufoX,ufoY); 
				   
			}
			
			if (state == 3) {
				 
				  // Draw the sway animation
				   drawStars(g);
				   
				   
				   if (rising == false) {	          
					   
				       ufoSprite.frame = ufoFrame+1;
					   ufoSprite.drawAt(g, ufoX, ufoY);
			
					   logoSprite.frame = logoFrame;
					   logoSprite.drawAt(g, logoX,logoY);
					   
				   } else {
					   
					   logoSprite.frame = logoFrame;
					   logoSprite.drawAt(g, logoX,logoY);
					   
				       ufoSprite.frame = ufoFrame;
					   ufoSprite.drawAt(g, ufoX, ufoY);
			
				   }
				
			}
				
			if (state == 6) {
				drawStars(g);
				
				planetSprite.drawAt(g, logoX,logoY); 
				
			    ufoSprite.frame = ufoFrame;
			    ufoSprite.drawAt(g, ufoX, ufoY);	
			}	
				
			if (state == 7) {
			   drawStars(g);
			   planetSprite.drawAt(g, logoX,logoY); 
			   ufoSprite.frame = ufoFrame;
			   ufoSprite.drawAt(g, ufoX, ufoY);	
			}	 
				
			if (state == 4) {
				drawStars(g);
			   
			    planetSprite.drawAt(g, logoX,logoY); 
				   
			   ufoSprite.frame = ufoFrame;
			   ufoX = (FlippysFlyingFrenzy.screenWidth>>2) + swayX;
			   ufoY = (FlippysFlyingFrenzy.screenHeight>>1) + swayY;
			   ufoSprite.drawAt(g, ufoX,ufoY); 
				

				
			}
	    } catch (Exception e) {
	    	drawing = false;
	    	e.printStackTrace();
	    }

	    drawing = false;
	    
		} 
			
	public final void keyPressed(int key) {
		
		if (state == 1) {
			
			if (FlippysFlyingFrenzy.contains(key, FlippysFlyingFrenzy.selectKeys)) {
		    	Settings.setSetting("sound", 1);
		    	Settings.saveSetting("sound");
		    	soundChosen = true;
		    	System.out.println("yes");
		    }
			
		    if (FlippysFlyingFrenzy.contains(key, FlippysFlyingFrenzy.menuKeys)) {
		    	Settings.setSetting("sound", 0);
		    	Settings.saveSetting("sound");
		    	soundChosen = true;
		    	System.out.println("no");
		    }
	    
		} else {
			
			if (FlippysFlyingFrenzy.contains(key, FlippysFlyingFrenzy.selectKeys)) {
		    	running = false;
		    }
			
		    if (FlippysFlyingFrenzy.contains(key, FlippysFlyingFrenzy.menuKeys)) {
		    	running = false;
		    }
		}
		
	    GameScreen3.clearKeyCopy();	
	    
	}

}
