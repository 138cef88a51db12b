/*
 * Draws and drives a four-item in-game menu whose items sit as corner buttons around the screen
 * centre: 0 top-left Resume, 1 top-right Help, 2 bottom-left Restart or Skip lvl, 3 bottom-right
 * Exit. reset opens the pause form and showEndMenu the end form, which hides the top two. Both set
 * screen state 3 and restart the slide-in that shrink advances and render draws. Key and touch
 * input move the highlight, and picking the item already highlighted runs it through activate.
 */
package src;

import javax.microedition.lcdui.Graphics;

public final class PauseMenu {
	private static boolean endMenu = false;
	/**
	 * Corner and title offsets are divided by 2 to this power; it grows from 1 to 7 via shrink,
	 * pulling the buttons in towards the centre.
	 */
	private static int zoomShift = 1;
	private static int selection = 0;
	
	public static void reset() {
        endMenu = false;
        selection = 0;
        zoomShift = 1;
        BrixCanvas.screenState = 3;
	}
	
	public static void showEndMenu() {
        endMenu = true;
        selection = 2;
        zoomShift = 1;
        BrixCanvas.screenState = 3;
	}
	
	public static void shrink() {
        if (zoomShift < 7) {
            zoomShift++;
        }
	}
	
	public static void render(Graphics g) {
		int tileSize = BrixCanvas.tileSize;
		int width = BrixCanvas.screenWidth;
		int height = BrixCanvas.screenHeight;
		
    	// Example: width 240 and tileSize 48 give (120 - 72) / 2 = 24 at shift 1 and 48 / 128 = 0
    	// at shift 7.
    	int offsetX = ((width >> 1) - tileSize - (tileSize >> 1)) / (1 << zoomShift);
    	int offsetY = ((height >> 1) - tileSize - (tileSize >> 1)) / (1 << zoomShift);
    	g.setColor(0);
    	
    	if (!endMenu) {
    		// Black backing squares, tileSize - 4 wide, sit behind each button; the top pair is
    		// skipped in the end menu.
    		g.fillRect((width >> 1) - (tileSize >> 1) - offsetX - tileSize - 1 + 6, (height >> 1) - (tileSize >> 1) - offsetY - tileSize - 1 + 6, tileSize + 2 - 6, tileSize + 2 - 6);
    		g.fillRect((width >> 1) + (tileSize >> 1) + offsetX - 1, (height >> 1) - (tileSize >> 1) - offsetY - tileSize - 1 + 6, tileSize + 2 - 6, tileSize + 2 - 6);
    	}
    	
    	g.fillRect((width >> 1) - (tileSize >> 1) - offsetX - tileSize - 1 + 6, (height >> 1) + (tileSize >> 1) + offsetY - 1, tileSize + 2 - 6, tileSize + 2 - 6);
    	g.fillRect((width >> 1) + (tileSize >> 1) + offsetX - 1, (height >> 1) + (tileSize >> 1) + offsetY - 1, tileSize + 2 - 6, tileSize + 2 - 6);
    	// Title bar, 3 * tileSize - 7 wide, drawn as black frame, grey border and white fill, each
    	// inset by 1. Its y starts higher at small shifts and moves down to 2 * tileSize / 3 as
    	// the shift grows.
    	g.fillRect((width >> 1) - (tileSize * 3 - 7 >> 1), (tileSize << 1) / 3 - (tileSize + (BrixCanvas.fontHeight << 1)) / (1 << zoomShift), tileSize * 3 - 7, BrixCanvas.fontHeight << 1);
    	g.setColor(0x444444);
    	g.fillRect((width >> 1) - (tileSize * 3 - 7 >> 1) + 1, (tileSize << 1) / 3 - (tileSize + (BrixCanvas.fontHeight << 1)) / (1 << zoomShift) + 1, tileSize * 3 - 7 - 2, (BrixCanvas.fontHeight << 1) - 2);
    	g.setColor(0xffffff);
    	g.fillRect((width >> 1) - (tileSize * 3 - 7 >> 1) + 2, (tileSize << 1) / 3 - (tileSize + (BrixCanvas.fontHeight << 1)) / (1 << zoomShift) + 2, tileSize * 3 - 7 - 4, (BrixCanvas.fontHeight << 1) - 4);
    	g.setColor(0);
    	g.setFont(BrixCanvas.font);
    	// The bar shows the highlighted item's name; item 2 reads Restart in classic mode and Skip
    	// lvl otherwise.
    	String label = "";
    	switch(selection) {
    		case 0: {
    			label = "Resume";
    			break;
    		}
    		case 1: {
    			label = "Help";
    			break;
    		}
    		case 2: {
    			 label = (GameScene.classicMode ? "Restart" : "Skip lvl");
    			 break;
    		}
    		case 3: {
    			label = "Exit";
    		}
    	}
    	
    	g.drawString(label, (width >> 1), (tileSize << 1) / 3 - (tileSize + (BrixCanvas.fontHeight << 1)) / (1 << zoomShift) + 1 + (BrixCanvas.fontHeight >> 1), Graphics.HCENTER | Graphics.TOP);
		g.setColor(0xffffff);
		// The highlight fills the chosen backing square in white, inset by 2 so a black rim
		// remains around it.
		switch (selection) {
			case 0: {
				g.fillRect((width >> 1) - (tileSize >> 1) - offsetX - tileSize - 1 + 6 + 2, (height >> 1) - (tileSize >> 1) - offsetY - tileSize - 1 + 6 + 2, tileSize + 2 - 6 - 4, tileSize + 2 - 6 - 4);
				break;
			}
			case 1: {
				g.fillRect((width >> 1) + (tileSize >> 1) + offsetX - 1 + 2, (height >> 1) - (tileSize >> 1) - offsetY - tileSize - 1 + 6 + 2, tileSize + 2 - 6 - 4, tileSize + 2 - 6 - 4);
				break;
			}
			case 2: {
				g.fillRect((width >> 1) - (tileSize >> 1) - offsetX - tileSize - 1 + 6 + 2, (height >> 1) + (tileSize >> 1) + offsetY - 1 + 2, tileSize + 2 - 6 - 4, tileSize + 2 - 6 - 4);
				break;
			}
			case 3: {
				g.fillRect((width >> 1) + (tileSize >> 1) + offsetX - 1 + 2, (height >> 1) + (tileSize >> 1) + offsetY - 1 + 2, tileSize + 2 - 6 - 4, tileSize + 2 - 6 - 4);
			}
		}
		
		if (!endMenu) {
			// Buttons are anchored at the centre tile's corners pushed out by the offset, each
			// drawn outward from that point.
			g.drawImage(BrixCanvas.topLeftButton, (width >> 1) - (tileSize >> 1) - offsetX, (height >> 1) - (tileSize >> 1) - offsetY, Graphics.RIGHT | Graphics.BOTTOM);
			g.drawImage(BrixCanvas.topRightButton, (width >> 1) + (tileSize >> 1) + offsetX, (height >> 1) - (tileSize >> 1) - offsetY, Graphics.LEFT | Graphics.BOTTOM);
		}
		
		g.drawImage(BrixCanvas.bottomLeftButton, (width >> 1) - (tileSize >> 1) - offsetX, (height >> 1) + (tileSize >> 1) + offsetY, Graphics.RIGHT | Graphics.TOP);
    	g.drawImage(BrixCanvas.bottomRightButton, (width >> 1) + (tileSize >> 1) + offsetX, (height >> 1) + (tileSize >> 1) + offsetY, Graphics.LEFT | Graphics.TOP);
	}
	
	/**
	 * Runs a menu item. Resume and Help return to screen state 2, and Help also raises the help
	 * message in the current theme tint. Item 2 requests a reload and, from the end menu, also
	 * sets the scene state to 0. Exit finishes the level with false.
	 */
	private static void activate(int item) {
        switch (item) {
            case 0: {
                BrixCanvas.screenState = 2;
                break;
            }
            case 1: {
                BrixCanvas.screenState = 2;
                int color = GameScene.tintColor(GameScene.themeIndex);
                String title = (String)Translations.strings.get("help");
                String text = (String)Translations.strings.get("ingameHelp");
                BrixCanvas.showMessage(color, title, text);
                break;
            }
            case 2: {
                BrixCanvas.reloadRequested = true;
                BrixCanvas.screenState = 2;
                if (endMenu) {
                    GameScene.state = 0;
                }
                break;
            }
            case 3: {
                BrixCanvas.screenState = 2;
                GameScene.finishLevel(false);
                break;
            }
        }
        // The highlight returns to Resume after every activation.
        selection = 0;
    }
	
	public static void selectByKey(int key) {
		// Codes 10 to 14 are folded onto keypad digits 2, 8, 4, 6 and 5 so one switch serves both.
		if (key == 10) key = 2;
		if (key == 11) key = 8;
		if (key == 12) key = 4;
		if (key == 13) key = 6;
		if (key == 14) key = 5;
		
		int previous = selection;
    	// 1, 3, 7 and 9 jump to a corner; 2 and 8 switch rows (+2 mod 4); 4 and 6 step back or
    	// forward through 0..3 with wrap, e.g. from 1, key 6 gives 2. Key 5, and any key not
    	// listed, leaves the selection unchanged and so activates it below.
    	switch (key) {
    		case 1: {
    			selection = 0;
    			break;
    		}
    		case 2: {
    			selection = (selection + 2) % 4;
    			break;
    		}
    		case 3: {
    			selection = 1;
    			break;
    		}
    		case 4: {
    			selection = (selection + 3) % 4;
    			break;
    		}
    		case 6: {
    			selection = (selection + 1) % 4;
    			break;
    		}
    		case 7: {
    			selection = 2;
    			break;
    		}
    		case 8: {
    			selection = (selection + 2) % 4;
    			break;
    		}
    		case 9: {
    			selection = 3;
    		}
    	}
    	
   		// In the end menu a move onto a top item is redirected to the bottom item of its column
   		// and never activates; e.g. 2 plus key 2 gives 0, shown as 2.
   		if (endMenu) {
   			if (selection == 0) {
   				selection = 2;
   				return;
   			} else if (selection == 1) {
   				selection = 3;
   				return;
   			}
   		}
    	
    	// Choosing the already highlighted item confirms it; any other choice only moves the
    	// highlight.
    	if (previous == selection) {
    		activate(selection);
    	}
	}
	
	public static void selectByTouch(int x, int y) {
		int previous = selection;
    	int width = BrixCanvas.screenWidth;
    	int height = BrixCanvas.screenHeight;
    	// Screen quadrants map onto the same corner layout; a tap on the highlighted quadrant
    	// activates it.
    	if (x < width / 2) {
    		if (y < height / 2) {
    			selection = 0;
    		} else {
    			selection = 2;
    		}
    	} else if (y < height / 2) {
    		selection = 1;
    	} else {
    		selection = 3;
    	}

    	if (endMenu) {
    		if (selection == 0) {
    			selection = 2;
    			return;
    		} else if (selection == 1) {
    			selection = 3;
    			return;
    		}
    	}
   
    	if (previous == selection) {
    		activate(selection);
    	}
	}
}
