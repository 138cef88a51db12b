/*
 * Runs the front-end menus and the career map as one M3G scene. A World holds a camera rig, an
 * ambient light, a row or map of BackdropPanel items and two text cursors, all kept in static
 * fields. handleKey moves the selection at once or raises select and back flags. update, called
 * each frame, animates the items, steers the camera and eases scrolling text, then consumes those
 * flags by changing menuId and calling MenuState.updateMenu. The career map is a graph of 54 nodes
 * in neighbors and positions, in which every edge leads to a higher index; buildMap adds its
 * meshes, updateVisibility shows the part near the selection, updateUnlocks records scores and
 * unlocks successors, and paint renders the world.
 */
package src;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Light;
import javax.microedition.m3g.Material;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transformable;
import javax.microedition.m3g.World;

public final class CareerWorld
{
	private static World world = new World();
	private static Graphics3D renderer = Graphics3D.getInstance();
	private static Background background = new Background();
	private static Light light = new Light();
	/**
	 * Added to the world and made the active camera in the constructor; update sets its targets
	 * and calls its update every frame.
	 */
	final static CameraRig cameraRig = new CameraRig(0,false);
	private static Group mapGroup = null;
	private static Mesh[] nodeMeshes = null;
	private static Group[] lineGroups = null;
	/**
	 * Shared template that is duplicated for every node mesh and line segment on the map and
	 * passed to every BackdropPanel.
	 */
	private static Mesh nodeMeshTemplate = GameScene.borderMesh;
	/**
	 * Two labels that follow the selected item. The back one is rotated -90 degrees about X in the
	 * constructor, is placed at mirrored depth, and renders only while option136On is set.
	 */
	final static TextLabel cursorFront = new TextLabel(false);
	final static TextLabel cursorBack = new TextLabel(true);
	/**
	 * Set by handleKey and acted on by the next update, which clears each flag again at the end of
	 * its branch.
	 */
	private static boolean selectPressed = false;
	private static boolean backPressed = false;
	/**
	 * Screen height captured in the constructor; layoutText uses it as the starting scroll
	 * position.
	 */
	static int screenSize;
	// Career map: for each node, the nodes it leads to
	private static int[][] neighbors = {{1,2,3,4},{5,6},{6},{7},{7,8},{9,10},{11},{11},
			{12,13},{},{14,15},{15},{15,16},{},{17,18},{18,19,20,21},{21,22},{23,24},
			{25},{26},{26},{27},{28,29},{30,31},{},{31,32},{},{32,33},{},{33,34},{35},{35},
			{36,37,38},{39},{39},{40},{41,42},{},{43,44},{45},{46},{47},{47},{48},{48},
			{49},{50},{50},{50},{50},{51},{52},{53},{}};
	// Grid position of each career node
	private static int[][] positions = {{0,0},{-3,2},{-1,2},{1,2},{3,2},{-4,4},{-2,4},{2,4},
			{4,4},{-5,6},{-3,6},{0,6},{3,6},{5,6},{-4,8},{0,8},{4,8},{-6,10},{-3,10},{-1,10},{1,10},{3,10},{6,10},{-8,12},
			{-4,12},{-2,12},{0,12},{2,12},{4,12},{8,12},{-7,14},{-5,14},{0,14},{5,14},{7,14},
			{-6,16},{-3,16},{0,16},{3,16},{6,16},{-6,18},{-4,18},{-1,18},{1,18},{4,18},{6,18},
			{-5,20},{-3,20},{3,20},{5,20},{0,22},{0,24},{0,26},{0,28}};
	/**
	 * There are 54 entries, so nodes 51, 52 and 53 are the last three (nodeCount-3 to
	 * nodeCount-1), which stay hidden and unreachable while locked.
	 */
	static final int nodeCount = positions.length;
	/**
	 * Per-node state: -1 means locked and 0 means unlocked with no score. A positive value is the
	 * best score in hundredths of a percent, shown as value/100, so 9350 reads 93.5%.
	 */
	static int[] unlockState;
	/**
	 * Achievement flags by slot. achievementState maps nodes to slots 0 to 13, and slots 12 and 13
	 * gate the last two special nodes in updateUnlocks.
	 */
	static boolean[] achieved;
	/**
	 * Compared with ==, which matches only the same String instance. Every assignment here is a
	 * string literal, and Java interns literals, so any new value must also be a literal.
	 */
	static String menuId = null;
	/**
	 * Index into items; on the career map it is also the node index into neighbors, positions and
	 * unlockState.
	 */
	static int selection = 5;
	/**
	 * Non-null while an option picker is open on the selected item. subIndex is the choice shown,
	 * whose label is the translation key subMenuId_subIndex.
	 */
	static String subMenuId = null;
	static int subIndex = 0;
	/**
	 * Wrapped lines of an open text page, or null. While it is non-null, handleKey ignores
	 * navigation keys and update scrolls instead.
	 */
	static String[] textLines = null;
	/**
	 * scrollCurrent eases toward scrollTarget each frame; scrollMin and scrollMax are set from the
	 * screen height in layoutText.
	 */
	static int scrollCurrent = 0;
	static int scrollTarget = 0;
	static int scrollMin;
	static int scrollMax;
	private static int textBlockHeight;
	private static Font font = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);
	private static int lineHeight = GameUtils.fontHeight(font);
	/**
	 * BackdropPanel items of the current menu, kept in step with the children of itemGroup;
	 * removal must update both, as removeItem does.
	 */
	static final Vector items = new Vector();
	/**
	 * When 1, update points the camera at the selected item every frame.
	 */
	static int focusMode = 1;
	private static boolean blinkPhase = true;
	private static Group itemGroup = new Group();
	static boolean firstHintShown = false;
	/**
	 * Set once the help page of menu11, menu12 or menu13 has been shown on first entry, then saved
	 * with record 4.
	 */
	static boolean hintShownMenu11 = false;
	static boolean hintShownMenu12 = false;
	static boolean hintShownMenu13 = false;
	static boolean fifthHintShown = false;
	static boolean sixthHintShown = false;
	static boolean seventhHintShown = false;
	static boolean eighthHintShown = false;
	static boolean ninthHintShown = false;
	static boolean option133On = false;
	/**
	 * Chooses how text pages appear: a scrolling overlay in the scene when set, a BrixCanvas
	 * message otherwise. It also lets openSubMenu raise the camera flash target.
	 */
	static boolean option134On = false;
	/**
	 * Selects the grey gradient background instead of the flat dark colour; applied by
	 * updateBackground.
	 */
	static boolean option135On = false;
	/**
	 * Shows the back cursor and each item's back mesh; applied by updateOptionVisibility.
	 */
	static boolean option136On = false;
	/**
	 * A percentage in steps of 10 from 50, stored from picker index i as i*10+50 and applied
	 * through BrixCanvas.updateLayout.
	 */
	static int option137Value = 100;
	/**
	 * Quick-play picker values: option122Value is passed to launchLevel as the mode, and
	 * option123Value*20 as the level.
	 */
	static int option122Value = 0;
	static int option123Value = 1;
	
	/**
	 * Builds the scene graph once (background, camera, light, both cursors and the item group),
	 * then shows menu1. menuId must be set before buildIcons, which counts items from translation
	 * keys built from it.
	 */
	public CareerWorld()
	{
		updateBackground();
		world.addChild(cameraRig);
		world.setActiveCamera(cameraRig.camera);
		light.setMode(Light.AMBIENT);
		light.setIntensity(5);
		world.addChild(light);
		world.addChild(cursorFront);
		world.addChild(cursorBack);
		cursorBack.setOrientation(-90,1,0,0);
		cursorBack.setRenderingEnable(option136On);
		world.addChild(itemGroup);
		menuId = "menu1";
		screenSize = BrixCanvas.screenHeight;
		buildIcons();
	}
	
	/**
	 * Reuses the single Background object, so calling this again after option135On changes is
	 * enough to switch modes.
	 */
	public static void updateBackground()
	{
		if(option135On)
		{
			// Vertical grey gradient, one pixel wide
			float coefficient = 2.5625F;
			int scanlineCount = 64;
			Image image = Image.createImage(1,scanlineCount);
			Graphics g = image.getGraphics();
			for(int i = scanlineCount-1; i >= 0; i--)
			{
				g.setColor((int)(i*coefficient),(int)(i*coefficient),(int)(i*coefficient));
				g.drawLine(0,scanlineCount-i-1,1,scanlineCount-i-1);
			}
			background.setImage(new Image2D(Image2D.RGB,image));
			// BORDER fills the area outside the image with the background colour instead of
			// repeating the one-pixel-wide strip.
			background.setImageMode(Background.BORDER,Background.BORDER);
			world.setBackground(background);
		}
		else
		{
			// Clearing the image leaves a flat colour background.
			background.setImage(null);
			background.setColor(0x222222);
			world.setBackground(background);
		}
	}
	
	/**
	 * Per-frame step. Animation, camera and scrolling run first, then a pending select or back
	 * press is handled once. The whole body is wrapped, so any exception silently ends the frame's
	 * work.
	 */
	public static void update()
	{
		try
		{
			int i;
			blinkPhase = !blinkPhase;
			int itemCount = items.size();
			for(i = 0; i < itemCount; i++)
			{
				BackdropPanel item = (BackdropPanel)items.elementAt(i);
				if(i == selection)
				{
					// The cursors sit scale*20/11 beyond the selected item along z; the back one
					// is at the mirrored negative depth, matching its rotated label.
					cursorFront.setTranslation(item.position[0],item.position[1],item.position[2]+item.scale[2]*20/11);
					cursorBack.setTranslation(item.position[0],item.position[1],-item.position[2]-item.scale[2]*20/11);
				}
				item.animate(i);
			}
			if(focusMode == 1)
			{
				BackdropPanel item = (BackdropPanel)items.elementAt(selection);
				int size = items.size();
				cameraRig.setTargetPosition(item.targetPosition[0],item.targetPosition[1]+30,30);
				cameraRig.setTargetDistance(200);
				// On the map, pitch is fixed at 60 and yaw follows the node's grid x. For example,
				// x=-8 gives -8*32/15 = -17 in integer arithmetic.
				if(menuId == "menu11" || menuId == "menu1113")
				{
					cameraRig.setTargetAngles(60,positions[selection][0]*32/15);
				}
				else
				{
					// In a list, the camera tilts and turns further the farther the selection is
					// from the middle. With 7 items and selection 0, the offset is 0.5-3 = -2.5,
					// so pitch is 50+2*(40/8) = 60 and yaw is (int)-2.5*(65/8) = -2*8 = -16.
					cameraRig.setTargetAngles(50+(int)Math.abs(selection+0.5F-(size>>1))*(40/(size+1)),(int)(selection+0.5F-(size>>1))*(65/(size+1)));
				}
			}
			cameraRig.update();
			if(textLines != null)
			{
				// Forward wins if both directions are held. Keys 2/10 advance one line per frame
				// and 8/11 go back one.
				boolean forward = BrixCanvas.keyStates[2] || BrixCanvas.keyStates[10];
				boolean backward = !forward && (BrixCanvas.keyStates[8] || BrixCanvas.keyStates[11]);
				if(forward)
				{
					scrollTarget += lineHeight;
				}
				else if(backward)
				{
					scrollTarget -= lineHeight;
				}
				// Keeps at least a quarter of the screen width of the text block inside
				// scrollMin..scrollMax at either end. With width 240, scrollTarget can be at most
				// scrollMax-60.
				if(scrollTarget+textBlockHeight-(BrixCanvas.screenWidth>>2) < scrollMin)
				{
					scrollTarget = scrollMin-textBlockHeight+(BrixCanvas.screenWidth>>2);
				}
				if(scrollTarget+(BrixCanvas.screenWidth>>2) > scrollMax)
				{
					scrollTarget = scrollMax-(BrixCanvas.screenWidth>>2);
				}
				// Moves a quarter of the remaining gap each frame. >>2 rounds toward negative
				// infinity, so a gap of 10 moves 2, while a gap of -10 moves 3.
				scrollCurrent -= (scrollCurrent-scrollTarget)>>2;
			}
			if(selectPressed == true)
			{
				// skipRebuild is passed to MenuState.updateMenu; branches that only close a picker
				// or leave a text page set it true.
				boolean skipRebuild = false;
				if(menuId == "menu0")
				{
					menuId = "menu1";
					skipRebuild = true;
					returnToMenu();
				}
				else if(menuId == "menu1")
				{
					switch(selection)
					{
						// The map meshes are built before the map menu becomes current.
						case 0:
							buildMap();
							menuId = "menu11";
							break;
						case 1:
							menuId = "menu12";
							break;
						case 2:
							menuId = "menu13";
							break;
						case 3:
							menuId = "menu14";
							break;
						case 4:
							menuId = "menu15";
							break;
						case 5:
							menuId = "menu16";
							break;
						case 6:
							menuId = "menu17";
							break;
					}
				}
				else if(menuId == "menu11")
				{
					if(subMenuId != null)
					{
						// Choices of the node picker menu111: 0 plays the node, 1 opens help page
						// menu1112, 2 leaves the map, and 3 only closes the picker.
						switch(subIndex)
						{
							case 0:
								// A locked node (-1) is not launched; the picker just closes.
								if(unlockState[selection] != -1)
								{
									launchLevel(selection,true,0);
									skipRebuild = true;
								}
								else
								{
									skipRebuild = true;
								}
								break;
							case 1:
								menuId = "menu1112";
								skipRebuild = true;
								break;
							case 2:
								menuId = "menu1";
								clearMap();
								break;
							case 3:
								cameraRig.flashTarget = -5;
								skipRebuild = true;
								break;
						}
						// Every choice ends by closing the picker and putting the node's status
						// back on both cursors.
						String msg;
						if(unlockState[selection] == -1)
						{
							msg = (String)Translations.strings.get("locked");
						}
						else if(unlockState[selection] == 0)
						{
							msg = (String)Translations.strings.get("unlocked");
						}
						else
						{
							// The score is in hundredths of a percent: 9350 gives 93.5%.
							msg = unlockState[selection]/100.0F+"%";
						}
						closeSubMenu(msg);
					}
					else
					{
						openSubMenu("menu111",0);
					}
				}
				else if(menuId == "menu12")
				{
					if(subMenuId == null)
					{
						switch(selection)
						{
							case 0:
								// Quick play: with option123Value 1 this starts level 20 outside
								// classic career mode, using option122Value as the mode.
								launchLevel(option123Value*20,false,option122Value);
								break;
							case 1:
								openSubMenu("menu122",option122Value);
								break;
							case 2:
								openSubMenu("menu123",option123Value);
								break;
							case 3:
								menuId = "menu124";
								break;
							case 4:
								menuId = "menu1";
								break;
						}
					}
					else
					{
						// With a picker open, the choice is stored, record 3 is saved only if the
						// value changed, and the entry's own label is restored.
						boolean settingChanged = false;
						if(subMenuId == "menu122")
						{
							settingChanged = subIndex != option122Value;
							option122Value = subIndex;
						}
						else if(subMenuId == "menu123")
						{
							settingChanged = subIndex != option123Value;
							option123Value = subIndex;
						}
						if(settingChanged == true)
						{
							SaveLoad.saveRecord(3);
						}
						skipRebuild = true;
						closeSubMenu((String)Translations.strings.get(menuId+"_"+selection));
					}
				}
				else if(menuId == "menu13")
				{
					if(subMenuId == null)
					{
						switch(selection)
						{
							case 0:
								menuId = "menu131";
								break;
							case 1:
								// A text page; dismissing it opens a confirmation picker.
								menuId = "menu132_0";
								break;
							case 2:
								openSubMenu("menu133",(option133On?1:0));
								break;
							case 3:
								openSubMenu("menu134",(option134On?1:0));
								break;
							case 4:
								openSubMenu("menu135",(option135On?1:0));
								break;
							case 5:
								openSubMenu("menu136",(option136On?1:0));
								break;
							case 6:
								// The resolution percent runs in steps of 10 from 50, so 100 maps
								// to index 5; the menu137 branch below converts back the same way.
								openSubMenu("menu137",(option137Value-50)/10);
								break;
							case 7:
								menuId = "menu1";
								break;
						}
					}
					else
					{
						boolean settingChanged = false;
						if(subMenuId == "menu132")
						{
							// Only choice 1 resets; choice 0 leaves the stores as they are.
							if(subIndex == 1)
							{
								SaveLoad.resetStores();
							}
						}
						else if(subMenuId == "menu133")
						{
							// True exactly when the boolean setting flips.
							settingChanged = (subIndex != 0) != option133On;
							option133On = subIndex != 0;
						}
						else if(subMenuId == "menu134")
						{
							settingChanged = (subIndex != 0) != option134On;
							option134On = subIndex != 0;
						}
						else if(subMenuId == "menu135")
						{
							settingChanged = (subIndex != 0) != option135On;
							option135On = subIndex != 0;
							// Visible settings are applied at once, in the same step that stores
							// them.
							updateBackground();
						}
						else if(subMenuId == "menu136")
						{
							settingChanged = (subIndex != 0) != option136On;
							option136On = subIndex != 0;
							updateOptionVisibility();
						}
						else if(subMenuId == "menu137")
						{
							// Index 3 stores 80; index 5 gives the default of 100.
							settingChanged = subIndex*10+50 != option137Value;
							option137Value = subIndex*10+50;
							BrixCanvas.updateLayout();
						}
						if(settingChanged == true)
						{
							SaveLoad.saveRecord(3);
						}
						skipRebuild = true;
						closeSubMenu((String)Translations.strings.get(menuId+"_"+selection));
					}
				}
				else if(menuId == "menu14")
				{
					menuId = "menu1";
					skipRebuild = true;
					returnToMenu();
				}
				else if(menuId == "menu15")
				{
					menuId = "menu1";
					skipRebuild = true;
					returnToMenu();
				}
				else if(menuId == "menu16")
				{
					menuId = "menu1";
					skipRebuild = true;
					returnToMenu();
				}
				else if(menuId == "menu17")
				{
					switch(selection)
					{
						case 0:
							BriX4D.startTimer();
							break;
						case 1:
							menuId = "menu1";
							break;
					}
				}
				else if(menuId == "menu124")
				{
					menuId = "menu12";
					skipRebuild = true;
					returnToMenu();
				}
				else if(menuId == "menu131")
				{
					menuId = "menu13";
					skipRebuild = true;
					returnToMenu();
				}
				else if(menuId == "menu132_0")
				{
					// Returning from the text page opens the menu132 picker on choice 0, so
					// confirming without moving does not reset.
					menuId = "menu13";
					skipRebuild = true;
					returnToMenu();
					openSubMenu("menu132",0);
				}
				else if(menuId == "menu1112")
				{
					menuId = "menu11";
					skipRebuild = true;
					returnToMenu();
				}
				// Runs after every select, with the skipRebuild value chosen above.
				MenuState.updateMenu(skipRebuild);
				// The first entry into menu11, menu12 or menu13 is diverted once to that menu's
				// help page, and the shown flag is saved with record 4.
				if(hintShownMenu11 == false && menuId == "menu11")
				{
					menuId = "menu1112";
					MenuState.updateMenu(true);
					hintShownMenu11 = true;
					SaveLoad.saveRecord(4);
				}
				if(hintShownMenu12 == false && menuId == "menu12")
				{
					menuId = "menu124";
					MenuState.updateMenu(true);
					hintShownMenu12 = true;
					SaveLoad.saveRecord(4);
				}
				if(hintShownMenu13 == false && menuId == "menu13")
				{
					menuId = "menu131";
					MenuState.updateMenu(true);
					hintShownMenu13 = true;
					SaveLoad.saveRecord(4);
				}
				selectPressed = false;
			}
			if(backPressed == true)
			{
				boolean skipRebuild = false;
				if(menuId == "menu0")
				{
					menuId = "menu1";
					skipRebuild = true;
					returnToMenu();
				}
				else if(menuId == "menu1")
				{
					// Back on the main menu goes to menu17.
					menuId = "menu17";
				}
				else if(menuId == "menu11")
				{
					// Back in an open node picker acts like its cancel choice.
					if(subMenuId != null)
					{
						cameraRig.flashTarget = -5;
						skipRebuild = true;
						String msg;
						if(unlockState[selection] == -1)
						{
							msg = (String)Translations.strings.get("locked");
						}
						else if(unlockState[selection] == 0)
						{
							msg = (String)Translations.strings.get("unlocked");
						}
						else
						{
							msg = unlockState[selection]/100.0F+"%";
						}
						closeSubMenu(msg);
					}
					else
					{
						// Leaving the map drops its meshes.
						menuId = "menu1";
						clearMap();
					}
				}
				else if(menuId == "menu12")
				{
					if(subMenuId == null)
					{
						menuId = "menu1";
					}
					else
					{
						skipRebuild = true;
						closeSubMenu((String)Translations.strings.get(menuId+"_"+selection));
					}
				}
				else if(menuId == "menu13")
				{
					if(subMenuId == null)
					{
						menuId = "menu1";
					}
					else
					{
						skipRebuild = true;
						closeSubMenu((String)Translations.strings.get(menuId+"_"+selection));
					}
				}
				else if(menuId == "menu14")
				{
					menuId = "menu1";
					skipRebuild = true;
					returnToMenu();
				}
				else if(menuId == "menu15")
				{
					menuId = "menu1";
					skipRebuild = true;
					returnToMenu();
				}
				else if(menuId == "menu16")
				{
					menuId = "menu1";
					skipRebuild = true;
					returnToMenu();
				}
				else if(menuId == "menu17")
				{
					menuId = "menu1";
				}
				else if(menuId == "menu124")
				{
					menuId = "menu12";
					skipRebuild = true;
					returnToMenu();
				}
				else if(menuId == "menu131")
				{
					menuId = "menu13";
					skipRebuild = true;
					returnToMenu();
				}
				else if(menuId == "menu132_0")
				{
					menuId = "menu13";
					skipRebuild = true;
					returnToMenu();
					openSubMenu("menu132",0);
				}
				else if(menuId == "menu1112")
				{
					menuId = "menu11";
					skipRebuild = true;
					returnToMenu();
				}
				MenuState.updateMenu(skipRebuild);
				backPressed = false;
			}
		}
		catch(Exception e)
		{
		}
	}
	
	/**
	 * Moves the map selection along the graph. Direction 0 goes to a child, 1 to a parent, and 2
	 * and 3 to selection-1 or selection+1 when a parent leads there too. Nodes 51 and above are
	 * refused while locked. Any change resizes the old and new items and refreshes visibility,
	 * cursor position and cursor text.
	 */
	private static void moveToNeighbor(int direction)
	{
		int i,j,k,parent;
		BackdropPanel item;
		item = (BackdropPanel)items.elementAt(selection);
		Vector parents = new Vector();
		int length = neighbors.length;
		int oldSelection = selection;
		switch(direction)
		{
			case 0:
				if(neighbors[selection].length != 0)
				{
					// Picks the middle child; for an even count, the camera yaw decides between
					// the two middle ones. Node 0 leads to {1,2,3,4}: yaw <= 0 gives index 2 (node
					// 3), otherwise index 1 (node 2).
					if(cameraRig.yaw <= 0)
					{
						selection = neighbors[selection][neighbors[selection].length/2];
					}
					else
					{
						selection = neighbors[selection][(neighbors[selection].length-1)/2];
					}
					if(selection >= 51 && unlockState[selection] < 0)
					{
						selection = oldSelection;
					}
				}
				break;
			case 1:
				// Parents are found by scanning every node's targets, since neighbors stores only
				// forward edges.
				for(i = 0; i < length; i++)
				{
					for(j = 0; j < neighbors[i].length; j++)
					{
						if(neighbors[i][j] == selection)
						{
							parents.addElement(new Integer(i));
						}
					}
				}
				if(parents.size() != 0)
				{
					// Picks the middle parent, again biased by yaw. Node 6 has parents 1 and 2, so
					// yaw < 0 picks node 1 and otherwise node 2.
					if(cameraRig.yaw < 0)
					{
						selection = ((Integer)parents.elementAt((parents.size()-1)/2)).intValue();
					}
					else
					{
						selection = ((Integer)parents.elementAt(parents.size()/2)).intValue();
					}
				}
				break;
			case 2:
				for(i = 0; i < length; i++)
				{
					for(j = 0; j < neighbors[i].length; j++)
					{
						if(neighbors[i][j] == selection)
						{
							parents.addElement(new Integer(i));
						}
					}
				}
				if(parents.size() != 0)
				{
					// Steps to selection-1 only if some parent also leads there; each later parent
					// is checked against the already moved selection. Node 19's parent 15 also
					// leads to 18, so left moves to 18. Node 7's parents 3 and 4 do not lead to 6,
					// so it stays.
					for(i = 0; i < parents.size(); i++)
					{
						parent = ((Integer)parents.elementAt(i)).intValue();
						for(k = 0; k < neighbors[parent].length; k++)
						{
							if(neighbors[parent][k] == selection-1)
							{
								selection--;
								break;
							}
						}
					}
				}
				if(selection >= 51 && unlockState[selection] < 0)
				{
					selection = oldSelection;
				}
				break;
			case 3:
				for(i = 0; i < length; i++)
				{
					for(j = 0; j < neighbors[i].length; j++)
					{
						if(neighbors[i][j] == selection)
						{
							parents.addElement(new Integer(i));
						}
					}
				}
				if(parents.size() != 0)
				{
					for(i = 0; i < parents.size(); i++)
					{
						parent = ((Integer)parents.elementAt(i)).intValue();
						for(k = 0; k < neighbors[parent].length; k++)
						{
							if(neighbors[parent][k] == selection+1)
							{
								selection++;
								break;
							}
						}
					}
				}
				if(selection >= 51 && unlockState[selection] < 0)
				{
					selection = oldSelection;
				}
				break;
		}
		if(selection != oldSelection)
		{
			// The old item shrinks back to map size 25 and drops to layer 2; updateVisibility then
			// raises the new selection to layer 51.
			item.setTargetScale(25,25,25);
			item.setLayer2(2);
			updateVisibility();
			BackdropPanel newItem = (BackdropPanel)items.elementAt(selection);
			cursorFront.setTranslation(newItem.position[0],newItem.position[1],newItem.position[2]+newItem.scale[2]*20/11);
			cursorBack.setTranslation(newItem.position[0],newItem.position[1],-newItem.position[2]-newItem.scale[2]*20/11);
			newItem.setTargetScale(40,40,40);
			// The new item grows to 40 and is pulled forward to z 15.
			newItem.position[2] = 15;
			newItem.phase = -7;
			if(unlockState[selection] == -1)
			{
				cursorFront.setText((String)Translations.strings.get("locked"));
				cursorBack.setText((String)Translations.strings.get("locked"));
			}
			else if(unlockState[selection] == 0)
			{
				cursorFront.setText((String)Translations.strings.get("unlocked"));
				cursorBack.setText((String)Translations.strings.get("unlocked"));
			}
			else
			{
				cursorFront.setText(unlockState[selection]/100.0F+"%");
				cursorBack.setText(unlockState[selection]/100.0F+"%");
			}
		}
	}
	
	/**
	 * Shows only map nodes within 4 grid columns of the selection and from 2 rows behind to 6 rows
	 * ahead; nodes above 50 must also be unlocked. Exceptions are swallowed.
	 */
	public static void updateVisibility()
	{
		try
		{
			int i,j;
			BackdropPanel item = (BackdropPanel)items.elementAt(selection);
			item.setLayer2(51);
			int[] base = positions[selection];
			// Runs from the highest index down. Every edge leads to a higher index, so a node's
			// targets are handled before the node itself, and a visible source can re-enable a
			// target that its own pass had hidden.
			for(i = nodeCount-1; i >= 0; i--)
			{
				int dx = positions[i][0]-base[0];
				int dy = positions[i][1]-base[1];
				if(Math.abs(dx) <= 4 && dy <= 6 && dy >= -2 && (i <= 50 || unlockState[i] >= 0))
				{
					((BackdropPanel)items.elementAt(i)).setRenderingEnable(true);
					nodeMeshes[i].setRenderingEnable(true);
					// lineGroups[i] exists only for nodes with targets, which is why this check is
					// needed.
					if(neighbors[i].length != 0)
					{
						// Lines are shown only when the node is not on the window's farthest row
						// and node i+1 is not a locked special node; the targets are then shown
						// even outside the window.
						if(dy < 6 && (i+1 <= 50 || (i+1 < nodeCount && unlockState[i+1] >= 0)))
						{
							lineGroups[i].setRenderingEnable(true);
							for(j = 0; j < neighbors[i].length; j++)
							{
								if(neighbors[i][j] <= 50 || unlockState[neighbors[i][j]] >= 0)
								{
									((BackdropPanel)items.elementAt(neighbors[i][j])).setRenderingEnable(true);
									nodeMeshes[neighbors[i][j]].setRenderingEnable(true);
								}
							}
						}
						else
						{
							lineGroups[i].setRenderingEnable(false);
						}
					}
				}
				else
				{
					((BackdropPanel)items.elementAt(i)).setRenderingEnable(false);
					nodeMeshes[i].setRenderingEnable(false);
					if(neighbors[i].length != 0)
					{
						lineGroups[i].setRenderingEnable(false);
					}
				}
			}
		}
		catch(Exception e)
		{
		}
	}
	
	/**
	 * Moves the list selection by one, wrapping at either end unless clamp is set. With 7 items,
	 * forward from 6 gives 0, or stays at 6 when clamped.
	 */
	private static void stepSelection(boolean forward, boolean clamp)
	{
		int size = items.size();
		int i;
		int old = selection;
		if(forward == true)
		{
			selection = selection < size-1?selection+1:(clamp?selection:0);
		}
		else
		{
			selection = selection > 0?selection-1:(clamp?selection:size-1);
		}
		if(old != selection)
		{
			for(i = 0; i < size; i++)
			{
				int distance = i-selection;
				BackdropPanel item = (BackdropPanel)items.elementAt(i);
				// (distance*20)<<2 is distance*80, and distance*distance<<4 is distance squared
				// times 16, so the items lie on an upward curve centred on the selection. Distance
				// -2 gives (-160, 64).
				item.setTargetPosition(distance*20<<2,distance*distance<<4);
				item.setTargetScale(20,20,20);
			}
			BackdropPanel item = (BackdropPanel)items.elementAt(selection);
			cursorFront.setTranslation(item.position[0],item.position[1],item.position[2]+item.scale[2]*20/11);
			cursorBack.setTranslation(item.position[0],item.position[1],-item.position[2]-item.scale[2]*20/11);
			// The selected item is pulled to (0,-30), enlarged to 40 and brought forward.
			item.setTargetPosition(0,-30);
			item.setTargetScale(40,40,40);
			item.position[2] = 16;
			item.phase = -8;
		}
		// The label is refreshed even when the selection did not move.
		cursorFront.setText((String)Translations.strings.get(menuId+"_"+selection));
		cursorBack.setText((String)Translations.strings.get(menuId+"_"+selection));
	}
	
	/**
	 * Counts the picker's choices by probing keys subMenuId_0, _1 and so on until one is missing,
	 * so keys menu133_0 and menu133_1 give 2 choices. subIndex then steps with wrap or clamp, as
	 * in stepSelection.
	 */
	private static void cycleSubOption(boolean forward, boolean clamp)
	{
		int count;
		for(count = 0; Translations.strings.get(subMenuId+"_"+count) != null; count++)
			;
		if(forward == true)
		{
			subIndex = subIndex < count-1?subIndex+1:(clamp?subIndex:0);
		}
		else
		{
			subIndex = subIndex > 0?subIndex-1:(clamp?subIndex:count-1);
		}
		cursorFront.setText("< "+Translations.strings.get(subMenuId+"_"+subIndex)+" >");
		// Layer 52 puts the picker label one above the selected item's 51.
		cursorFront.setLayer3(52);
		cursorBack.setText("< "+Translations.strings.get(subMenuId+"_"+subIndex)+" >");
	}
	
	/**
	 * Creates a node mesh for every node and a line group for every node with targets, all under a
	 * new mapGroup. The three appearances differ only in ambient colour (green scored, yellow
	 * unlocked, red locked) and share one alpha-blended mode with depth test and write off.
	 * unlockState must be loaded first; colours reflect it as of this call.
	 */
	public static void buildMap()
	{
		int i,j;
		mapGroup = new Group();
		nodeMeshes = new Mesh[nodeCount];
		lineGroups = new Group[nodeCount];
		CompositingMode translucent = new CompositingMode();
		translucent.setBlending(CompositingMode.ALPHA);
		translucent.setDepthWriteEnable(false);
		translucent.setDepthTestEnable(false);
		Texture2D circleTexture = GameUtils.createTexture("/res/Career_circle.png",true);
		PolygonMode polygonMode = new PolygonMode();
		polygonMode.setPerspectiveCorrectionEnable(true);
		Appearance scoredAppearance = new Appearance();
		scoredAppearance.setMaterial(new Material());
		scoredAppearance.getMaterial().setColor(Material.AMBIENT,0x002200);
		scoredAppearance.setCompositingMode(translucent);
		scoredAppearance.setTexture(0,circleTexture);
		scoredAppearance.setPolygonMode(polygonMode);
		Appearance unlockedAppearance = new Appearance();
		unlockedAppearance.setMaterial(new Material());
		unlockedAppearance.getMaterial().setColor(Material.AMBIENT,0x222200);
		unlockedAppearance.setCompositingMode(translucent);
		unlockedAppearance.setTexture(0,circleTexture);
		unlockedAppearance.setPolygonMode(polygonMode);
		Appearance lockedAppearance = new Appearance();
		lockedAppearance.setMaterial(new Material());
		lockedAppearance.getMaterial().setColor(Material.AMBIENT,0x220000);
		lockedAppearance.setCompositingMode(translucent);
		lockedAppearance.setTexture(0,circleTexture);
		lockedAppearance.setPolygonMode(polygonMode);
		Texture2D lineTexture = GameUtils.createTexture("/res/Career_line.png",true);
		Mesh lineMesh = GameUtils.cloneMeshWithTexture(nodeMeshTemplate,lineTexture,true,false);
		lineMesh.getAppearance(0).getCompositingMode().setDepthWriteEnable(false);
		// Layer -1 sorts the lines before meshes on the default layer.
		lineMesh.getAppearance(0).setLayer(-1);
		Mesh siblingLineMesh = (Mesh)lineMesh.duplicate();
		// Sibling lines are a copy drawn at 30% alpha.
		siblingLineMesh.setAlphaFactor(0.3F);
		siblingLineMesh.getAppearance(0).getCompositingMode().setDepthWriteEnable(false);
		siblingLineMesh.getAppearance(0).setLayer(-1);
		for(i = 0; i < nodeCount; i++)
		{
			nodeMeshes[i] = (Mesh)nodeMeshTemplate.duplicate();
			nodeMeshes[i].setScale(40,80,1);
			// One grid unit is 75 world units, and each circle sits 40 below its node point.
			nodeMeshes[i].setTranslation(positions[i][0]*75,positions[i][1]*75-40,0);
			if(unlockState[i] == -1)
			{
				nodeMeshes[i].setAppearance(0,lockedAppearance);
			}
			else if(unlockState[i] == 0)
			{
				nodeMeshes[i].setAppearance(0,unlockedAppearance);
			}
			else
			{
				nodeMeshes[i].setAppearance(0,scoredAppearance);
			}
			mapGroup.addChild(nodeMeshes[i]);
		}
		int length = neighbors.length;
		for(i = 0; i < length; i++)
		{
			// Nodes without targets get no line group, so lineGroups[i] stays null for them.
			if(neighbors[i].length != 0)
			{
				lineGroups[i] = new Group();
				mapGroup.addChild(lineGroups[i]);
			}
			for(j = 0; j < neighbors[i].length; j++)
			{
				// Line from this node to the node it leads to
				int[] from = positions[i];
				int[] to = positions[neighbors[i][j]];
				// Each segment is rotated toward its target, starts 30 units out from the source
				// centre along that direction, and is 70 times GameUtils.hypot of the grid offset,
				// less 50, long.
				float angle1 = 180-(float)Math.toDegrees(GameUtils.atan2(from[0]-to[0],from[1]-to[1]));
				double radians = (float)Math.toRadians(angle1);
				Mesh segment1 = (Mesh)lineMesh.duplicate();
				segment1.setTranslation((float)(from[0]*75)-(float)(Math.sin(radians)*30),(float)(from[1]*75)+(float)(Math.cos(radians)*30),0);
				segment1.setOrientation(angle1,0,0,1);
				segment1.setScale(10,70*GameUtils.hypot(from[0]-to[0],from[1]-to[1])-50,1);
				lineGroups[i].addChild(segment1);
				// Consecutive targets of the same node are joined too, j to j+1.
				if(j < neighbors[i].length-1)
				{
					// Faint line between two sibling targets
					from = positions[neighbors[i][j]];
					to = positions[neighbors[i][j+1]];
					float angle2 = 180-(float)Math.toDegrees(GameUtils.atan2(from[0]-to[0],from[1]-to[1]));
					radians = (float)Math.toRadians(angle2);
					Mesh segment2 = (Mesh)siblingLineMesh.duplicate();
					segment2.setTranslation((float)(from[0]*75)-(float)(Math.sin(radians)*30),(float)(from[1]*75)+(float)(Math.cos(radians)*30),0);
					segment2.setOrientation(angle2,0,0,1);
					segment2.setScale(10,70*GameUtils.hypot(from[0]-to[0],from[1]-to[1])-50,1);
					lineGroups[i].addChild(segment2);
				}
			}
		}
		world.addChild(mapGroup);
	}
	
	/**
	 * Detaches the map meshes. buildMap must run again before moveToNeighbor or updateVisibility
	 * use nodeMeshes or lineGroups.
	 */
	public static void clearMap()
	{
		world.removeChild(mapGroup);
		mapGroup = null;
		nodeMeshes = null;
		lineGroups = null;
	}
	
	/**
	 * Rebuilds items for the current menu with selection 0: the map menu gets one item per node,
	 * other menus one per key menuId_N. Textures follow unlockState first, then the three special
	 * nodes, then the level kind. unlockState is read at every index, so it needs at least as many
	 * entries as there are items.
	 */
	public static void buildItems()
	{
		while(!items.isEmpty())
		{
			BackdropPanel item = (BackdropPanel)items.lastElement();
			itemGroup.removeChild(item);
			items.removeElement(item);
		}
		int itemCount;
		if(menuId == "menu11")
		{
			itemCount = neighbors.length;
		}
		else
		{
			for(itemCount = 0; Translations.strings.get(menuId+"_"+itemCount) != null; itemCount++)
				;
		}
		int i;
		selection = 0;
		for(i = 0; i < itemCount; i++)
		{
			BackdropPanel item;
			if(unlockState[i] == -1)
			{
				item = new BackdropPanel(nodeMeshTemplate,"Career_Locked","");
			}
			else if(i == 51)
			{
				item = new BackdropPanel(nodeMeshTemplate,"Career_Zero","");
			}
			else if(i == 52)
			{
				item = new BackdropPanel(nodeMeshTemplate,"Career_NonCake","");
			}
			else if(i == 53)
			{
				item = new BackdropPanel(nodeMeshTemplate,"Career_Cake","");
			}
			else
			{
				// The index is clamped so nodes beyond the level-kind table reuse its last entry.
				int levelKind = DifficultyTable.levelKinds[Math.min(DifficultyTable.levelKinds.length-1,i)];
				switch(levelKind)
				{
					case 1:
						item = new BackdropPanel(nodeMeshTemplate,"Career_Classic","");
						break;
					case 2:
						item = new BackdropPanel(nodeMeshTemplate,"Career_PCC","");
						break;
					case 3:
						item = new BackdropPanel(nodeMeshTemplate,"Career_Timeattack","");
						break;
					case 4:
						item = new BackdropPanel(nodeMeshTemplate,"Career_Tetris","");
						break;
					case 5:
						item = new BackdropPanel(nodeMeshTemplate,"Career_Singlecolor","");
						break;
					default:
						item = new BackdropPanel(nodeMeshTemplate,"Career_Locked","");
						break;
				}
			}
			item.setTargetPosition(positions[i][0]*75,positions[i][1]*75);
			// Items start at depth 300 plus GameUtils.randomInt(100,false) and animate toward
			// their targets.
			item.position[2] = 300+GameUtils.randomInt(100,false);
			item.setTargetScale(25,25,25);
			item.setTranslation(item.position[0],item.position[1],item.position[2]);
			items.addElement(item);
			itemGroup.addChild(item);
		}
		BackdropPanel selectedItem = (BackdropPanel)items.elementAt(selection);
		selectedItem.setTargetScale(40,40,40);
		// Here the cursors sit scale*20 out, unlike the scale*20/11 that update and the selection
		// moves use.
		cursorFront.setTranslation(selectedItem.position[0],selectedItem.position[1],selectedItem.position[2]+selectedItem.scale[2]*20);
		cursorFront.setColor(0xFFFFFF);
		cursorFront.setTilted(false);
		cursorBack.setTranslation(selectedItem.position[0],selectedItem.position[1],selectedItem.position[2]+selectedItem.scale[2]*20);
		if(unlockState[selection] == -1)
		{
			cursorFront.setText((String)Translations.strings.get("locked"));
			cursorBack.setText((String)Translations.strings.get("locked"));
		}
		else if(unlockState[selection] == 0)
		{
			cursorFront.setText((String)Translations.strings.get("unlocked"));
			cursorBack.setText((String)Translations.strings.get("unlocked"));
		}
		else
		{
			cursorFront.setText(unlockState[selection]/100.0F+"%");
			cursorBack.setText(unlockState[selection]/100.0F+"%");
		}
	}
	
	/**
	 * Closes a text page: clears textLines, sets the camera flash target back to -5, and restores
	 * the cursor and selected item to layers 3 and 51.
	 */
	public static void returnToMenu()
	{
		cameraRig.flashTarget = -5;
		textLines = null;
		cursorFront.setLayer3(3);
		((BackdropPanel)items.elementAt(selection)).setLayer2(51);
	}
	
	/**
	 * Shows the current menu's page text, which is key menuId_1 without its first character,
	 * either as a scrolling in-scene overlay or as a BrixCanvas message. menu16 shows achievement
	 * progress instead.
	 */
	public static void layoutText()
	{
		if(option134On)
		{
			cameraRig.flashTarget = 75;
			// The scroll range is the screen centre plus or minus 5/12 of the height. For height
			// 320, that is 160-133 = 27 to 160+133 = 293.
			scrollMin = (BrixCanvas.screenHeight>>1)-(BrixCanvas.screenHeight*5/12);
			scrollMax = (BrixCanvas.screenHeight>>1)+(BrixCanvas.screenHeight*5/12);
			// Scrolling eases from screenSize toward a third of it.
			scrollTarget = screenSize/3;
			scrollCurrent = screenSize;
			textLines = GameUtils.wrapText(((String)Translations.strings.get(menuId+"_1")).substring(1),'\ufffd',font,BrixCanvas.screenWidth*4/5);
			if(menuId == "menu16")
			{
				String success = (String)Translations.strings.get("achievMenu_success");
				String fail = (String)Translations.strings.get("achievMenu_fail");
				int[] stats = computeAchievements();
				// Each goal shows success or fail against the thresholds that unlock node 51 in
				// updateUnlocks: 12 achievements, 51 scored nodes, 40 scores of 90% or more, a
				// 93.5% average, and 7 scores of 100%.
				textLines = GameUtils.wrapText(
					Translations.strings.get("achievMenu_1")+": "+(stats[0] >= 12?success:fail)+" ("+stats[0]+"/"+12+") \ufffd "+
					Translations.strings.get("achievMenu_2")+": "+(stats[1] >= nodeCount-3?success:fail)+" ("+stats[1]+"/"+(nodeCount-3)+") \ufffd "+
					Translations.strings.get("achievMenu_3")+": "+(stats[2] >= 40?success:fail)+" ("+stats[2]+"/"+40+") \ufffd "+
					Translations.strings.get("achievMenu_4")+": "+(stats[3] >= 9350?success:fail)+" ("+stats[3]/100.0F+"%) \ufffd "+
					Translations.strings.get("achievMenu_5")+": "+(stats[4] >= 7?success:fail)+" ("+stats[4]+"/"+7+")",'\ufffd',font,BrixCanvas.screenWidth*4/5);
			}
			textBlockHeight = textLines.length*lineHeight;
			for(int i = 0; i < items.size(); i++)
			{
				((BackdropPanel)items.elementAt(i)).setLayer2(2);
			}
			cursorFront.setLayer3(2);
		}
		else
		{
			if(menuId == "menu16")
			{
				String success = (String)Translations.strings.get("achievMenu_success");
				String fail = (String)Translations.strings.get("achievMenu_fail");
				int[] stats = computeAchievements();
				BrixCanvas.showMessage(0x888888,(String)Translations.strings.get(menuId+"_0"),
					Translations.strings.get("achievMenu_1")+": "+(stats[0] >= 12?success:fail)+" ("+stats[0]+"/"+12+") \ufffd "+
					Translations.strings.get("achievMenu_2")+": "+(stats[1] >= nodeCount-3?success:fail)+" ("+stats[1]+"/"+(nodeCount-3)+") \ufffd "+
					Translations.strings.get("achievMenu_3")+": "+(stats[2] >= 40?success:fail)+" ("+stats[2]+"/"+40+") \ufffd "+
					Translations.strings.get("achievMenu_4")+": "+(stats[3] >= 9350?success:fail)+" ("+stats[3]/100.0F+"%) \ufffd "+
					Translations.strings.get("achievMenu_5")+": "+(stats[4] >= 7?success:fail)+" ("+stats[4]+"/"+7+")");
			}
			else
			{
				BrixCanvas.showMessage(0x888888,(String)Translations.strings.get(menuId+"_0"),((String)Translations.strings.get(menuId+"_1")).substring(1));
			}
		}
	}
	
	/**
	 * Returns five counts: achieved slots, nodes with a score, scores of at least 9000, the
	 * integer average of positive scores, and scores of 10000 or more. Scores 9000 and 10000 give
	 * stats[3] = 9500; with no scores the divisor becomes 1 and the average is 0.
	 */
	private static int[] computeAchievements()
	{
		int i;
		int[] stats = new int[5];
		for(i = achieved.length-1; i >= 0; i--)
		{
			if(achieved[i] == true)
			{
				stats[0]++;
			}
		}
		for(i = unlockState.length-1; i >= 0; i--)
		{
			if(unlockState[i] > 0)
			{
				stats[1]++;
			}
		}
		for(i = unlockState.length-1; i >= 0; i--)
		{
			if(unlockState[i] >= 9000)
			{
				stats[2]++;
			}
		}
		int count = 0;
		for(i = unlockState.length-1; i >= 0; i--)
		{
			if(unlockState[i] > 0)
			{
				stats[3] += unlockState[i];
				count++;
			}
		}
		stats[3] /= count == 0?1:count;
		for(i = unlockState.length-1; i >= 0; i--)
		{
			if(unlockState[i] >= 10000)
			{
				stats[4]++;
			}
		}
		return stats;
	}
	
	/**
	 * Rebuilds items as icons for the current menu with the middle one selected; both 7 and 6
	 * items select index 3. The first layout curves with distance squared times 24, steeper than
	 * the 16 stepSelection uses after the first move.
	 */
	public static void buildIcons()
	{
		while(!items.isEmpty())
		{
			BackdropPanel item = (BackdropPanel)items.lastElement();
			itemGroup.removeChild(item);
			items.removeElement(item);
		}
		int itemCount;
		if(menuId == "menu11")
		{
			itemCount = neighbors.length;
		}
		else
		{
			for(itemCount = 0; Translations.strings.get(menuId+"_"+itemCount) != null; itemCount++)
				;
		}
		int i;
		selection = itemCount/2;
		for(i = 0; i < itemCount; i++)
		{
			int distance = i-selection;
			BackdropPanel item = new BackdropPanel(nodeMeshTemplate,"Ico_",(String)Translations.strings.get(menuId+"_"+i));
			item.setTargetPosition(distance*20<<2,distance*distance*24);
			item.position[2] = 300+GameUtils.randomInt(100,false);
			item.setTargetScale(20,20,20);
			item.setTranslation(item.position[0],item.position[1],item.position[2]);
			items.addElement(item);
			itemGroup.addChild(item);
		}
		BackdropPanel selectedItem = (BackdropPanel)items.elementAt(selection);
		selectedItem.setTargetPosition(0,-30);
		selectedItem.setTargetScale(40,40,40);
		cursorFront.setTranslation(selectedItem.position[0],selectedItem.position[1],selectedItem.position[2]+selectedItem.scale[2]*20);
		cursorFront.setText((String)Translations.strings.get(menuId+"_"+selection));
		cursorFront.setColor(0xFFFFFF);
		cursorFront.setTilted(false);
		cursorBack.setTranslation(selectedItem.position[0],selectedItem.position[1],selectedItem.position[2]+selectedItem.scale[2]*20);
		cursorBack.setText((String)Translations.strings.get(menuId+"_"+selection));
		// The back label is drawn dark.
		cursorBack.setColor(0x111111);
	}
	
	/**
	 * All items drop to layer 2, with the selected one at 51. Callers pass the current setting as
	 * initialIndex, so the picker opens on it.
	 */
	public static void openSubMenu(String id, int initialIndex)
	{
		int i;
		for(i = 0; i < items.size(); i++)
		{
			((BackdropPanel)items.elementAt(i)).setLayer2(2);
		}
		((BackdropPanel)items.elementAt(selection)).setLayer2(51);
		if(option134On)
		{
			cameraRig.flashTarget = 75;
		}
		subMenuId = id;
		subIndex = initialIndex;
		cursorFront.setText("< "+Translations.strings.get(subMenuId+"_"+subIndex)+" >");
		cursorFront.setLayer3(52);
		cursorBack.setText("< "+Translations.strings.get(subMenuId+"_"+subIndex)+" >");
	}
	
	/**
	 * Undoes openSubMenu and puts text on both cursors; callers pass the entry's label or the
	 * node's status.
	 */
	public static void closeSubMenu(String text)
	{
		cursorFront.setLayer3(3);
		((BackdropPanel)items.elementAt(selection)).setLayer2(51);
		subMenuId = null;
		cameraRig.flashTarget = -5;
		cursorFront.setText(text);
		cursorBack.setText(text);
	}
	
	/**
	 * Keeps items and itemGroup in step.
	 */
	public static void removeItem(BackdropPanel item)
	{
		itemGroup.removeChild(item);
		items.removeElement(item);
	}
	
	/**
	 * Applies option136On to the back cursor and to the back mesh of every item currently in
	 * items.
	 */
	public static void updateOptionVisibility()
	{
		cursorBack.setRenderingEnable(option136On);
		int size = items.size();
		for(int i = 0; i < size; i++)
		{
			((BackdropPanel)items.elementAt(i)).backMesh.setRenderingEnable(option136On);
		}
	}
	
	/**
	 * bindTarget uses a depth buffer with no hints. releaseTarget in finally runs even when render
	 * throws, so the Graphics is not left bound.
	 */
	public static void paint(Graphics g)
	{
		try
		{
			renderer.bindTarget(g,true,0);
			renderer.render(world);
		}
		catch(Exception e)
		{
			System.out.println("MyWorld.paint(): "+e);
			e.printStackTrace();
		}
		finally
		{
			if(renderer != null)
			{
				renderer.releaseTarget();
			}
		}
	}
	
	// Achievement slot of a career node: 1 if achieved, -1 if not, 0 if the node has none
	public static int achievementState(int level)
	{
		// Only 14 nodes carry an achievement. Node 18, for example, maps to slot 3 and returns 1
		// when achieved[3] is set.
		int slot;
		if(level == 5)
		{
			slot = 0;
		}
		else if(level == 8)
		{
			slot = 1;
		}
		else if(level == 12)
		{
			slot = 2;
		}
		else if(level == 18)
		{
			slot = 3;
		}
		else if(level == 26)
		{
			slot = 4;
		}
		else if(level == 31)
		{
			slot = 5;
		}
		else if(level == 33)
		{
			slot = 6;
		}
		else if(level == 36)
		{
			slot = 7;
		}
		else if(level == 41)
		{
			slot = 8;
		}
		else if(level == 45)
		{
			slot = 9;
		}
		else if(level == 48)
		{
			slot = 10;
		}
		else if(level == 50)
		{
			slot = 11;
		}
		else if(level == 51)
		{
			slot = 12;
		}
		else if(level == 52)
		{
			slot = 13;
		}
		else
		{
			return 0;
		}
		if(achieved[slot] == true)
		{
			return 1;
		}
		else
		{
			return -1;
		}
	}
	
	/**
	 * Navigation keys act at once, and only while no text page is open; select and back only raise
	 * flags for update. Codes 4/12 and 6/13 step through a list, the map or an open picker. Codes
	 * 2/10 and 8/11 move on the map, and in a list only when clamp is set.
	 */
	public static void handleKey(int keyCode, boolean clamp)
	{
		if(textLines == null)
		{
			if(keyCode == 4 || keyCode == 12)
			{
				if(subMenuId != null)
				{
					cycleSubOption(false,clamp);
				}
				else
				{
					if(menuId == "menu11")
					{
						moveToNeighbor(2);
					}
					else
					{
						stepSelection(false,clamp);
					}
				}
			}
			else if(keyCode == 6 || keyCode == 13)
			{
				if(subMenuId != null)
				{
					cycleSubOption(true,clamp);
				}
				else
				{
					if(menuId == "menu11")
					{
						moveToNeighbor(3);
					}
					else
					{
						stepSelection(true,clamp);
					}
				}
			}
			else if(keyCode == 2 || keyCode == 10)
			{
				if(subMenuId == null)
				{
					if(menuId == "menu11")
					{
						moveToNeighbor(0);
					}
					else
					{
						if(clamp == true)
						{
							stepSelection(true,clamp);
						}
					}
				}
			}
			else if(keyCode == 8 || keyCode == 11)
			{
				if(subMenuId == null)
				{
					if(menuId == "menu11")
					{
						moveToNeighbor(1);
					}
					else
					{
						if(clamp == true)
						{
							stepSelection(false,clamp);
						}
					}
				}
			}
		}
		// While a message is shown, select waits until messageTimer runs out and then expires it.
		// Back does the same, but raises the select flag rather than the back flag.
		if(keyCode == 5 || keyCode == 14)
		{
			if(BrixCanvas.messages != null)
			{
				if(BrixCanvas.messageTimer <= 0)
				{
					BrixCanvas.expireMessage();
					selectPressed = true;
				}
			}
			else
			{
				selectPressed = true;
			}
		}
		if(keyCode == 9)
		{
			if(BrixCanvas.messages != null)
			{
				if(BrixCanvas.messageTimer <= 0)
				{
					BrixCanvas.expireMessage();
					selectPressed = true;
				}
			}
			else
			{
				backPressed = true;
			}
		}
	}
	
	/**
	 * On the map, the level is the node index. The method sets screenState to 2 and drops the map
	 * meshes.
	 */
	public static void launchLevel(int level, boolean classic, int mode)
	{
		BallSprite.resetLevels();
		GameScene.startLevel(level,classic,mode,false);
		BrixCanvas.screenState = 2;
		clearMap();
	}
	
	/**
	 * Keeps the better score, checks the special-node chain and the completed node's direct
	 * successors, then saves record 1. Textures are updated through items.elementAt(node), so
	 * items must be the map's 54 node items when this runs.
	 */
	public static void updateUnlocks(int completedLevel, int score)
	{
		int i,j;
		// A lower score never replaces a better one; a locked node's -1 is replaced by any score
		// of 0 or more.
		unlockState[completedLevel] = Math.max(score,unlockState[completedLevel]);
		int[] stats = computeAchievements();
		// Node 51 unlocks when all five achievement goals are met; node 52 also needs achievement
		// slot 12, and node 53 also needs slot 13.
		boolean zeroUnlocked = stats[0] >= 12 && stats[1] >= nodeCount-3 && stats[2] >= 40 && stats[3] >= 9350 && stats[4] >= 7;
		if(zeroUnlocked && unlockState[nodeCount-3] == -1)
		{
			unlockState[nodeCount-3] = 0;
			((BackdropPanel)items.elementAt(nodeCount-3)).setTexture3("Career_Zero","");
		}
		boolean nonCakeUnlocked = zeroUnlocked && achieved[12];
		if(nonCakeUnlocked && unlockState[nodeCount-2] == -1)
		{
			unlockState[nodeCount-2] = 0;
			((BackdropPanel)items.elementAt(nodeCount-2)).setTexture3("Career_NonCake","");
		}
		boolean cakeUnlocked = nonCakeUnlocked && achieved[13];
		if(cakeUnlocked && unlockState[nodeCount-1] == -1)
		{
			unlockState[nodeCount-1] = 0;
			((BackdropPanel)items.elementAt(nodeCount-1)).setTexture3("Career_Cake","");
		}
		int[] connections = neighbors[completedLevel];
		int connectionCount = connections.length;
		for(i = 0; i < connectionCount; i++)
		{
			j = connections[i];
			if(unlockState[j] == -1)
			{
				// A node unlocks only once every node leading to it has been completed
				boolean prerequisitesMet = true;
				for(int k = 0; k < positions.length; k++)
				{
					int neighborCount = neighbors[k].length;
					for(int l = 0; l < neighborCount; l++)
					{
						if(neighbors[k][l] == j && unlockState[k] <= 0)
						{
							prerequisitesMet = false;
						}
					}
				}
				// Only nodes up to 50 unlock this way. Finishing node 4 unlocks node 8, whose only
				// parent is 4, but node 7 stays locked until its other parent, node 3, also has a
				// score.
				if(prerequisitesMet == true && j <= 50)
				{
					unlockState[j] = 0;
					BackdropPanel item = (BackdropPanel)items.elementAt(j);
					// Uses the same level-kind texture choice as buildItems.
					int levelKind = DifficultyTable.levelKinds[Math.min(DifficultyTable.levelKinds.length-1,j)];
					switch(levelKind)
					{
						case 1:
							item.setTexture3("Career_Classic","");
							break;
						case 2:
							item.setTexture3("Career_PCC","");
							break;
						case 3:
							item.setTexture3("Career_Timeattack","");
							break;
						case 4:
							item.setTexture3("Career_Tetris","");
							break;
						case 5:
							item.setTexture3("Career_Singlecolor","");
							break;
						default:
							item.setTexture3("Career_Locked","");
							break;
					}
				}
			}
		}
		SaveLoad.saveRecord(1);
	}
}
