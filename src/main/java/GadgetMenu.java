/*
 * Runs one menu screen at a time, picked by screenState, for lists, an options grid, a scrolling
 * text dialog, a level picker, an upgrade viewer and two full-screen pages. A caller first runs
 * load, showDialog or showUpgrade to set the items, the state and the layout, then calls reset,
 * because update, scroll and draw all return early until ready is true. scroll turns direction
 * codes into changes of selection or option and writes result, or pushes lastKey onto stack when
 * an item is confirmed. update advances the arrow bounce and reloads images that scroll marked
 * stale. draw renders the current state.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GadgetMenu implements GameEntity {
	
   /**
    * Holds two frames. drawDog positions either frame using frame 0's size.
    */
   private Image[] dogFrames;
   
    /**
     * Incremented once per draw and wrapped at 500. Because 500 is a multiple of 4, the
     * every-fourth-tick dog flip keeps its rhythm across the wrap (496, then 0 four draws later).
     */
    public int animTick;
    
    /**
     * Allocates the array only on first use, but reloads /dog01.png and /dog02.png into it on
     * every call.
     */
    public final void loadDogFrames() {
        if (dogFrames == null) dogFrames=new Image[2];
        for(int i=0;i<dogFrames.length;i++){ dogFrames[i]=GameUtil.loadImage("/dog0"+(i+1)+".png"); }
    }
    public int dogFrame;
    /**
     * The x anchor is HCENTER, so x = cx - width/2 puts the image's right edge at cx, and the top
     * at cy - height/2 centres it vertically on cy. Callers pass a text's left edge as cx, so the
     * dog sits just left of the text.
     */
    public final void drawDog(Graphics g,int cx,int cy){
        if (animTick % 4 == 0) dogFrame = (dogFrame + 1) % 2;
        g.drawImage(dogFrames[dogFrame],cx-dogFrames[0].getWidth()/2,cy-dogFrames[0].getHeight()/2,Graphics.HCENTER|Graphics.TOP); }
 
	
	/**
	 * Pixel offsets indexed by animFrame. Over eight update calls the level and upgrade arrows
	 * move up to 4 px outward and back.
	 */
	private final static int[] BOUNCE = {
		0, 1, 2, 3, 4, 3, 2, 1
	};
		
	BitmapFont smallFont;
	
	private String[] strings;
	
	/**
	 * Filled from /0.png to /5.png. Pairs 4 and 5, 0 and 1, and 2 and 3 are the corner images of
	 * the dictionary screen, state 12 and state 13.
	 */
	private Image[] digitImages;
	
    private Image dictImage=null;
	
	private Image lastImage;
	
	private Image arrowImage;
	
	public BitmapFont font;

	private Image partsIcon;
	
	private Image cheeseIcon;
	
	/**
	 * The icon for upgradeIndex. showUpgrade loads it, and update reloads it whenever iconDirty is
	 * set.
	 */
	private Image currentIcon;
	
	private int animFrame;
	
	/**
	 * Set by refreshLevelInfo when the loaded level image is more than 1 px tall.
	 */
	private boolean hasLevelImage;
	
	/**
	 * True when the shown level is above GameState.unlockedLevel. It blocks confirming in state 10
	 * and makes draw fill a black box in place of the image.
	 */
	private boolean locked;
	
	/**
	 * Set by scroll when the level selection moves, so refreshLevelInfo, with its image load, runs
	 * in the next update rather than during input.
	 */
	private boolean needsRefresh;
	
    private boolean hasBackground;
	
	private boolean ready;
	
	/**
	 * States handled here are 0 and 9 (lists), 1 (grid), 3 (dialog), 8 (title only), 10 (levels),
	 * 11 (upgrades), and 12 and 13 (full-screen pages). scroll also treats 6 as a list, and update
	 * treats 7 as a dialog.
	 */
	protected int screenState;
	
	private int buttonGap;
	
	private int listTop;
	
	private int itemLeft;
	
	private int itemWidth;
	
	private int itemHeight;
	
	/**
	 * Vertical pitch of list rows and action rows: itemHeight plus the row gap.
	 */
	private int rowStep;
	
	private int rightColX;
	
	private int rightColWidth;
	
	/**
	 * Vertical pitch of the left-column rows in the state 1 grid.
	 */
	private int cellStep;
	
	private int rightColCenter;
	
	private int labelOffset;
	
	/**
	 * Y at which the action rows start below the option rows in state 1.
	 */
	private int bottomY;
	
	private int levelImageW;
	
	private int levelImageH;
	
	private int actionY;
	
	/**
	 * One {x, y, width, height} row per touch area. layoutList, layoutGrid, layoutActionButtons or
	 * layoutUpgradeButtons rebuilds it for the current screen.
	 */
	private int[][] hitBoxes;
	
	/**
	 * The value placed in result when the matching item is confirmed.
	 */
	private int[] itemValues;
	
	private String[] itemNames;
	
	private String[][] itemOptions;
		
	/**
	 * The caller's array, changed in place by scroll, so the caller sees the option chosen for
	 * each row.
	 */
	private int[] optionIndexes;
	
	/**
	 * Only state 6 reads this. Entries equal to -1 are skipped while moving the selection.
	 */
	private byte[] itemFlags;
	
	protected int selected;
	
	/**
	 * Added to selected to get the global level index used in GameState tables.
	 */
	protected int levelBase;
	
	protected byte[] payload;
	
	protected int mode;
	
	protected int lastKey;
	
	/**
	 * Written only by scroll, with a confirmed item's value or a popped stack entry. Nothing in
	 * this class clears it.
	 */
	protected int result;
	
	/**
	 * pushKey increments stackTop before storing, so slot 0 stays unused and entries occupy slots
	 * 1 to 9.
	 */
	protected int[] stack = new int[10];
	
	protected int stackTop = 0;
	
	protected boolean finished;
	
	protected String message;
	
	private int titleY;
	
	private int itemX;
	
	private int topPad;
	
	private int marginX;
	
	private int dialogX;
	
	private int dialogY;
	
	private int dialogWidth;
	
	private int dialogHeight;
	
	private int dialogMargin;
	
	private int dialogInset;
	
	/**
	 * Soft-key styles. showControlBar uses actions[0] when there is one entry, otherwise the entry
	 * for the selected item.
	 */
	private MenuStyle[] actions;
	
	/**
	 * Screens 120 px tall or less move the title above the top edge (titleY = -topPad) and start
	 * content at y 5.
	 */
	private boolean isWide;
	
	private String title;
	
	private TextScroller dialog;
	
	private String[] upgradeLabels;
	
	private String[] upgradeDescs;
	
	/**
	 * Parallel to upgradeLabels and upgradeDescs. All three are indexed by upgradeIndex and hold
	 * ten entries.
	 */
	private String[] gadgetIcons;
	
	private int upgradeIndex;
	
	private boolean iconDirty;
	
	private String upgradeTitle;
	
	private int upgradeTitleY;
	
	private int upgradeIconY;
	
	/**
	 * Measured once from a single icon and used to lay out every upgrade icon.
	 */
	private int iconHeight;
	
	private String cheeseText;
	
	private String partsText;
	
	private String bonusText;
	
	private String costText;
	
	private Image backgroundImage;
	
	private Image levelImage;
	
	private String levelTitle;
	
	/**
	 * hintY and hintOffset copy GameState.xOffset and yOffset. draw subtracts them from y
	 * positions in the grid.
	 */
	private int hintY;
	
	private int hintOffset;
	
	private int panelX;
	
	private int panelWidth;
	
	private int panelHeight;
	
	private int leftColX;
	
	private int contentTop;
	
	private int gridTop;
	
	/**
	 * Defaults that load replaces in state 1 with the option-row count and the number of remaining
	 * rows.
	 */
	private int leftCount = 4;
	
	private int rightCount = 2;

	/**
	 * A list screen that draws dictImage and two corner images in place of the title.
	 */
	static final int STATE_DICT=9;

	/**
	 * Depends on GameState.font, stringTable and screen size being set first. Labels come from
	 * strings 52 to 61 and descriptions from 62 to 71.
	 */
	public GadgetMenu() {
                    		         smallFont=GameState.font;                    //BitmapFont
		strings = GameState.stringTable;                    //String[]
		strings[37].toUpperCase();
		font = null;                    //BitmapFont
		upgradeLabels = (new String[]{
			strings[52], strings[53], strings[54], strings[55], strings[56], strings[57], strings[58], strings[59], strings[60], strings[61]
		});                    //String[]
		upgradeDescs = (new String[]{
			strings[62], strings[63], strings[64], strings[65], strings[66], strings[67], strings[68], strings[69], strings[70], strings[71]
		});                    //String[]
		gadgetIcons = (new String[]{
			"gadget_generator.png", "gadget_pogo_0.png", "gadget_catapult_0.png", "gadget_boxing_glove_0.png", "icon_teleport.png", "gadget_boot_base.png", "gadget_balloons.png", "gadget_fan_0.png", "gadget_trampoline.png", "gadget_spring_0.png"
		});                    //String[]
		animTick = 0;
		dogFrame = 0;
		ready = false;
		selected = 0;
		mode = 0;
		upgradeIndex = 0;
		iconDirty = false;
		needsRefresh = false;
		isWide = GameState.screenHeight <= 120 ? false : true;
		int [] Lab = new int[] { 43, 75, 97, 106, 158, 187, 256, 280, 299, 342, 376, 395, 418, 436, 461};                    //int[]
		int [] ZverL = new int[] { 83, 94, 113, 136, 184, 195, 154, 141, 103, 97, 116, 136, 176, 204, 219};
		arrowImage = GameUtil.loadImageOrBlank("/arrow1.png");
		lastImage = GameUtil.loadImage("/last.png");
                       dictImage = GameUtil.loadImage("/PngDict.png");
		// If one createImage throws, the exception is printed and entries from that index on stay
		// null.
		try {
			if (digitImages == null) {
				digitImages = new Image[6];
				for (int i = 0; i < digitImages.length; i++) digitImages[i] = Image.createImage("/" + i + ".png");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			font = GameState.font;
		} catch (Exception ex) {  }
                       loadDogFrames();

		// load one icon only to measure the icon height
		currentIcon = GameUtil.loadImageOrBlank("/" + gadgetIcons[7]);
		iconHeight = currentIcon.getHeight();
		// Only the height is kept here. showUpgrade loads the icon that is actually shown.
		currentIcon = null;

		partsIcon = GameUtil.loadImageOrBlank("/pickup_parts.png");
		cheeseIcon = GameUtil.loadImageOrBlank("/pickup_cheese.png");
                       smallFont=GameState.font;
	}

	
	/**
	 * Opens the gate that update, scroll and draw check.
	 */
	public void reset() {
		ready = true;
	}

	
	/**
	 * Stores the caller's arrays without copying, derives all layout values from GameState
	 * dimensions, then runs the layout for screenType. For any state other than 10, actions must
	 * hold an entry for showControlBar to read.
	 */
	public final void load(int screenType, String titleText, String[] options, int[] values, String[][] params, int[] defaults, byte[] payloadArr, MenuStyle[] acts, int selection, byte[] flags) {
		screenState = screenType;
		title = titleText;
		itemNames = options;                    //String[]
		itemValues = values;                    //int[]
		itemOptions = params;                    //String[][]
		optionIndexes = defaults;                    //int[]
		payload = payloadArr;                    //byte[]
		actions = acts;                    //MenuStyle[]
		selected = selection;
		itemFlags = flags;                    //byte[]
		
		
                       if(GameState.backgroundImage==null)GameState.backgroundImage=GameUtil.loadBackground();
		hasBackground = (GameState.backgroundImage != null) ? true : false;
		hintY = (GameState.xOffset);
		hintOffset = (GameState.yOffset);
		
		

		// Example for a 240x320 screen with viewHeight 320: topPad 32, marginX 20, titleY 10,
		// rowGap 6, contentTop 42.
		topPad = GameState.screenHeight / 10;

		int cWidth = 10 * GameState.screenWidth / 12;
		marginX = (GameState.screenWidth - cWidth)/2;

		titleY = GameState.viewHeight / 30;

		int rowGap = GameState.screenHeight / 50;

		contentTop = titleY + topPad;
		if (!isWide) {
			titleY = -topPad;
			contentTop = 5;
		}
		
		// This is screenHeight minus contentTop, used as the height left for content.
		int contentEnd = GameState.screenHeight - contentTop;

		buttonGap = GameState.screenHeight / 11;
		itemX = contentTop+buttonGap;
		
		itemWidth = 3*GameState.screenWidth/5;
		// With the example above, itemHeight is 29 and rowStep is 35.
		itemHeight = GameState.screenHeight / 11;
		itemLeft = (GameState.screenWidth - itemWidth)/2;

		rowStep = itemHeight + rowGap;
		
		// Centres room for five rows whatever the item count. Example: (278 - 175) / 2 = 51, so
		// listTop is 93.
		listTop = contentTop + ((contentEnd - rowStep * 5) / 2);
		
		// States 0 and 9 get list boxes, state 1 the grid, and state 10 the level panel. State 8
		// and the others get no layout.
		if (screenState != 0 && screenState != STATE_DICT) {
			if (screenState != 8) {
				if (screenState == 1) {
					int itemH = GameState.screenHeight / 11;
					rightColWidth = GameState.screenWidth / 3;
					leftColX = marginX;
					rightColX = GameState.viewWidth - leftColX - rightColWidth;
					cellStep = itemH + rowGap;
					rightColCenter = rightColX + (rightColWidth / 2);
					labelOffset = (itemH / 2);
					leftCount = itemOptions.length;
					rightCount = (itemNames.length  - leftCount);
					// The option rows, half a row of space, then the action rows. gridTop centres
					// this height and then raises it by boxPad.
					int gridHeight = cellStep * leftCount + itemH / 2 + rowStep * rightCount;
					int boxPad = GameState.screenHeight / 16;
					gridTop = (contentTop + (contentEnd - gridHeight) / 2) - boxPad;
					bottomY = gridTop + cellStep * leftCount+itemH / 2;
					layoutGrid();
				} else if (screenState == 10) {
					openLevel();
					layoutActionButtons();
				}
			}
		} else {
			
			layoutList();
		}
		// Skipped for state 10 because refreshLevelInfo has already chosen its soft keys.
		if (screenState != 10) showControlBar(null);
	}

	/**
	 * Uses marginX and contentTop from an earlier load. The box spans from one line below the
	 * content top to one line above the view bottom, and the TextScroller is created once and
	 * reused.
	 */
	public final void showDialog(MenuStyle accepted, String heading, String text) {
		dialogX = marginX;
		dialogY = contentTop + smallFont.lineHeight;
		dialogWidth = GameState.viewWidth - dialogX * 2;
		dialogHeight = GameState.viewHeight - dialogY - smallFont.lineHeight;
		dialogMargin = 5;
		dialogInset = 5;
		
		if (dialog == null) {
			dialog = new TextScroller(dialogX,dialogY,dialogWidth,dialogHeight,dialogMargin,dialogInset,smallFont);
		} else {
			dialog.setup(dialogX,dialogY,dialogWidth,dialogHeight,dialogMargin,dialogInset,smallFont);
		}
		screenState = 3;
		
		title = heading.toUpperCase();
		dialog.reset();
		dialog.setText(text);
		ControlBar.setLabelsFrom(accepted);
	}

	/**
	 * Stacks title, icon and description. Screens at most 132 px tall measure the height from
	 * screenHeight instead of viewHeight.
	 */
	public final void showUpgrade(String heading) {
		dialogX = marginX;
		dialogY = contentTop + smallFont.lineHeight;
		dialogWidth = GameState.viewWidth - dialogX * 2;
		dialogHeight = (GameState.screenHeight > 132 ? GameState.viewHeight : GameState.screenHeight) - dialogY - smallFont.lineHeight;
		dialogMargin = 5;
		dialogInset = 5;
		upgradeTitle = upgradeLabels[upgradeIndex].toUpperCase();
		upgradeTitleY = dialogY + smallFont.lineHeight / 2;
		upgradeIconY = upgradeTitleY + smallFont.lineHeight + smallFont.lineHeight / 2;
		// Example with lineHeight 12, dialogY 54 and iconHeight 40: title at 60, icon at 78, text
		// from 124.
		int dTop = upgradeIconY + iconHeight + smallFont.lineHeight / 2;
		int dHeight = dialogY + dialogHeight - dTop;
		if (dialog == null) {
			dialog = new TextScroller(dialogX,dTop,dialogWidth,dHeight,dialogMargin,dialogInset,smallFont);
		} else {
			dialog.setup(dialogX,dTop,dialogWidth,dHeight,dialogMargin,dialogInset,smallFont);
		}
		dialog.reset();
		dialog.setText(upgradeDescs[upgradeIndex]);
		dialog.setCentered(true);
	
		screenState = 11;
		
		title = heading.toUpperCase();
		ControlBar.setLabelsFrom(GameState.softKeysBack);
		currentIcon = GameUtil.loadImageOrBlank("/" + gadgetIcons[upgradeIndex]);
		iconDirty = false;
		// Rebuilds hitBoxes for the two arrows around the icon.
		layoutUpgradeButtons();
	}

	/**
	 * Fixes the row of the level title and arrows one line below the content top, then fills in
	 * the panel for the current selection.
	 */
	public final void openLevel() {
		actionY = contentTop + smallFont.lineHeight;
		needsRefresh = false;
		refreshLevelInfo();
	}

	public void update() {
		if (!ready) return;
	
		if (screenState == 3 || screenState == 7 || screenState == 11) {
			dialog.update();
		}
		animFrame++;
		if (animFrame >= BOUNCE.length) animFrame = 0;
		// Icon and level reloads are deferred to here from scroll.
		if (iconDirty) {
			currentIcon = GameUtil.loadImageOrBlank("/" + gadgetIcons[upgradeIndex]);
			iconDirty = false;
		}
		if (needsRefresh) {
			refreshLevelInfo();
			needsRefresh = false;
		}
	}

	/**
	 * Moves the selection or changes options depending on screenState, and writes result or pushes
	 * lastKey when something is confirmed. It ends by refreshing the soft keys.
	 */
	public void scroll(int direction) {
		if (!ready) return;
		
		// key 8 goes back: pop the previously pushed key
		if (direction == 8) {
			if (stackTop > 0) {
				// Reads the top slot before decrementing, which returns the last pushed value.
				// With stackTop 0 nothing changes.
				result = stack[stackTop];
			
				stackTop--;
			}
			return;
		}
		MenuStyle accepted = null;

		switch (screenState) {
			case 0:
			case STATE_DICT:
			case 6: {
				boolean found = false;
				int count = itemNames.length;
				
				
				// Steps and wraps around. Example: with 3 items, code 3 at index 0 goes to -1 and
				// wraps to 2.
				if (direction == 3 ||  direction == 4) {
					while (!found) {
						if (direction == 3) selected--;
						else if (direction == 4) selected++;
						
						if (selected < 0) selected = count - 1;
						else if (selected >= count) selected = 0;
						if (screenState != 0 && screenState != 8 && screenState != STATE_DICT) {
							if (itemFlags[selected] != -1) found = true;
						} else found = true;
					}
				} else if (direction == 5 || direction == 6) {
					// Confirm: blanks the soft keys, saves lastKey on the stack and reports the
					// item's value.
					ControlBar.setLabelsFrom(GameState.softKeysNone);
					int vKey = 0;
					pushKey(lastKey);
					result = itemValues[selected];
				}
				break;
			}
			// Codes 3 and 4 move across all rows. On an option row, 1 cycles back and 2, 5 or 11
			// cycle forward.
			case 1: {
			
			
				int prevSelection = selected;
				if (direction == 3) {
					selected--;
				} else if (direction== 4) {
					selected++;
				}
				
				
				
				int total = leftCount + rightCount;
				if (selected < 0) selected = total - 1;
				else if (selected >= total) {
					selected = 0;
				}
				if (selected < leftCount) {
					int optionIdx = optionIndexes[selected];
					if (direction == 1) {
						optionIdx--;
					} else if (direction == 2 || direction == 5 || direction == 11 ) {
						optionIdx++;
					}
					
					int optCount=itemOptions[selected].length;
					// Wraps the option index. Example: with 3 options, index 2 stepped forward
					// becomes 0.
					if (optionIdx < 0) optionIdx =optCount-1;
					else if (optionIdx >= optCount) optionIdx =0;
					
					optionIndexes[selected] = optionIdx;
					
					
					// Any key that leaves the selection on the same option row reports that row's
					// value. Moving between rows reports nothing.
					if (prevSelection == selected) result = itemValues[selected];
				} else if (direction == 5 || direction == 6) {
					ControlBar.setLabelsFrom(GameState.softKeysNone);
					int vKey = 0;
					pushKey(lastKey);
					result = itemValues[selected];
				}
				break;
			}
			case 3: {
				dialog.scroll(direction);
				accepted = GameState.softKeysBack;
				break;
			}
			case 10: {
				int prevSelection = selected;

				int count = itemNames.length;
				if (direction == 1) {
					selected--;
				} else if (direction == 2) {
					selected++;
				} else if ((direction == 5 || direction == 6) && !locked) {
					pushKey(lastKey);
					result = itemValues[selected];
				}
				if (selected < 0) selected = count - 1;
				else if (selected >= count) selected = 0;
				
				upgradeTitle = itemNames[selected];
				if (selected != prevSelection) needsRefresh = true;
				int globalLevel = levelBase + selected;
				// Keeps the soft keys and the lock in step with the newly selected level.
				if (GameState.unlockedLevel < globalLevel) {
					accepted = GameState.softKeysBack;
					locked = true;
				} else {
					accepted = GameState.softKeysSelectBack;
					locked = false;
				}
				break;
			}
			case 11: {
				int prevUpgrade=upgradeIndex;
				// Codes 3 and 4 scroll the description. 1 and 2 cycle through the ten upgrades
				// with wrap-around.
				if (direction == 3 ||  direction == 4 ) {
					dialog.scroll(direction);
				} else {
					if (direction == 1) upgradeIndex--;
					if (direction == 2 ) upgradeIndex++;
					
					if (upgradeIndex < 0) upgradeIndex = upgradeLabels.length - 1;
					else if (upgradeIndex >= upgradeLabels.length) upgradeIndex = 0;
					
					if (upgradeIndex!=prevUpgrade) {
						// The new icon is loaded by update, while the title and text change
						// immediately.
						iconDirty = true;
						upgradeTitle = upgradeLabels[upgradeIndex].toUpperCase();
						dialog.reset();
						dialog.setText(upgradeDescs[upgradeIndex]);
					}
				}
				accepted = GameState.softKeysBack;
				
				break;
			}
		}
		showControlBar(accepted);
	}

	/**
	 * Has no bounds check. See the capacity noted at stack.
	 */
	protected final void pushKey(int value) {
		stackTop++;
		stack[stackTop] = value;
	}

	/**
	 * Advances animTick, paints the shared background, then draws the current state.
	 */
	public void draw(Graphics g) {
		if (!ready) return;
		

		animTick++;
		animTick=animTick%500;
                
		int centerX = GameState.screenWidth / 2;
		int y = listTop + itemHeight / 2;
                 int HB=itemHeight / 2;
		int prevTickerX = 0;
		int prevTickerWidth = 0;
		if (GameState.backgroundImage!=null&&hasBackground) {
			g.setColor(0x3D82BD);
			g.fillRect(0,0,GameState.screenWidth,GameState.screenHeight);
			GameUtil.drawFullImage(g,GameState.backgroundImage);
		}
		if (backgroundImage != null) g.drawImage(backgroundImage,GameState.screenWidth,GameState.screenHeight,40);
		
		// Moves the dog one fifth of its height below each text line's y.
		int dY=dogFrames[0].getHeight()/5;
	
		switch (screenState) {
			case 0:
			case STATE_DICT: {
				
				if(screenState ==STATE_DICT){ 
                                 y=listTop-itemHeight / 2;
                                    g.drawImage(dictImage,centerX,(y + rowStep*1),
                                    Graphics.HCENTER | Graphics.TOP);
            g.drawImage(digitImages[4],0,GameState.screenHeight-digitImages[4].getHeight(),Graphics.LEFT|Graphics.TOP);
            g.drawImage(digitImages[5],GameState.screenWidth,GameState.screenHeight-digitImages[5].getHeight(),Graphics.RIGHT|Graphics.TOP);
		 }
		else drawTitle(g);
                
                int count = itemNames.length;

				for (int i = 0; i < count; i++) {
					int lineY = y + i * rowStep;
					if (i==1) {
						if (selected==1) drawDog(g,centerX-font.measureChars(itemNames[i-1].toCharArray())/2,lineY+dY);
					}
					else { 
					if (selected == i)drawDog(g,centerX-font.measureChars(itemNames[i].toCharArray())/2,lineY+dY);
					}
					 // Every name is centred, and the dog marks only the selected row.
					 font.drawString(g,itemNames[i],centerX, lineY,Graphics.HCENTER | Graphics.TOP);
				}
				break;
			}
			case 1: {
				drawTitle(g);

				// Names sit at the left margin. The chosen option is drawn left-aligned from the
				// right column's centre, and the dog is drawn at that same x.
				int ltextX = leftColX;
				int rtextX = rightColCenter;
				int py = gridTop;
				
			
				for (int i = 0; i < leftCount; i++) {
					int optionIdx = optionIndexes[i];
					if (i == selected)
					{
					
					
					drawDog(g,rtextX,py + labelOffset -hintOffset+dY);
					}
					
					font.drawString(g,itemNames[i],ltextX,py + labelOffset,Graphics.LEFT | Graphics.TOP);
					font.drawString(g,itemOptions[i][optionIdx],rtextX,py + labelOffset -hintOffset,Graphics.LEFT | Graphics.TOP);
					py += cellStep;
				
				}
				
				// Action rows follow bottomY, centred and spaced by rowStep.
				py = bottomY;
				int idx = leftCount;
				for (int i = 0; i < rightCount; i++) {
					if (idx == selected)drawDog(g,centerX-font.measure(itemNames[idx])/2,py + HB-hintY+dY);	
					 font.drawString(g,itemNames[idx],centerX, py + HB,Graphics.HCENTER | Graphics.TOP);
					idx++;
					py += rowStep;
				}
				break;
			}
			case 3: {
				drawTitle(g);
				drawGradient(g,0,dialogY,GameState.viewWidth,dialogHeight);
				dialog.draw(g);
				break;
			}
			case 8: {
				drawTitle(g);
				break;
			}
			case 10: {
				drawTitle(g);
				smallFont.drawString(g,levelTitle,centerX,actionY,Graphics.HCENTER | Graphics.VCENTER);
				int ay = actionY;
				int px = panelX;
				
				int pWidth = panelWidth;
				int panelH = panelHeight;
				// The right arrow sits at screenWidth minus panelX, shifted outward by BOUNCE. The
				// left one sits at panelX, shifted the other way, so the two move apart and back
				// in step.
				g.drawImage(arrowImage,GameState.screenWidth-px+BOUNCE[animFrame],ay,Graphics.HCENTER | Graphics.VCENTER);
				GameUtil.drawImageRegion(g,arrowImage,0+px-BOUNCE[animFrame],ay,Graphics.HCENTER | Graphics.VCENTER);
				ay += smallFont.lineHeight;
				drawGradient(g,px,ay,pWidth,panelH);
				int offY = ay;
				// Adds 4 px above the image. A locked level gets a black box the size of the image
				// in its place.
				if (hasLevelImage) {
					offY += 4;
					if (locked) {
		
						int boxW = levelImageW;
						int boxH = levelImageH;
						g.setColor(0);
						g.fillRect(centerX - boxW / 2,offY,boxW,boxH);
					} else {
						g.drawImage(levelImage,centerX,offY,Graphics.HCENTER | Graphics.TOP);
						int boxW = levelImageW;
						int boxH = levelImageH;
						g.setColor(0);
						g.drawRect(centerX - boxW / 2,offY,boxW,boxH);
					}
					offY += levelImageH;
					offY += smallFont.lineHeight;
				} else {
					offY += smallFont.lineHeight;
				}
				int infoY = offY;
				// The parts count is drawn one icon width in from the panel's left. The cheese
				// icon sits three parts-icon widths in from the panel's right edge.
				int iconW = partsIcon.getWidth();
				int partsX = px + iconW;
				g.drawImage(partsIcon,partsX,infoY,Graphics.LEFT | Graphics.VCENTER);
				smallFont.drawString(g,partsText,partsX + (iconW + iconW / 3),infoY,Graphics.LEFT | Graphics.VCENTER);
				int cheeseW = cheeseIcon.getWidth();
				int cheeseX = px + pWidth - iconW - iconW * 2;
				g.drawImage(cheeseIcon,cheeseX,infoY,Graphics.LEFT | Graphics.VCENTER);
				smallFont.drawString(g,cheeseText,cheeseX + (cheeseW + cheeseW / 3),infoY,Graphics.LEFT | Graphics.VCENTER);
				
				infoY += smallFont.lineHeight;
				smallFont.drawString(g,costText,centerX,infoY,Graphics.HCENTER | Graphics.TOP);
				infoY += smallFont.lineHeight;
				smallFont.drawString(g,bonusText,centerX,infoY,Graphics.HCENTER | Graphics.TOP);
				break;
			}
			case 11: {
				drawTitle(g);
				// On screens taller than 500 px the backdrop covers only two thirds of the dialog
				// height.
				if (GameState.screenHeight>500) drawGradient(g,0,dialogY,GameState.viewWidth,2*dialogHeight/3);
				else drawGradient(g,0,dialogY,GameState.viewWidth,dialogHeight);
			
				// Arrows sit two arrow widths in from each edge, matching the boxes made by
				// layoutUpgradeButtons.
				int arrowX = 2 * arrowImage.getWidth();
				int iconY = upgradeIconY + iconHeight / 2;
				smallFont.drawString(g,upgradeTitle,centerX,upgradeTitleY,Graphics.HCENTER | Graphics.TOP);
				g.drawImage(currentIcon,centerX,iconY,Graphics.HCENTER | Graphics.VCENTER);
				g.drawImage(arrowImage,GameState.screenWidth-arrowX+BOUNCE[animFrame],iconY,Graphics.HCENTER | Graphics.VCENTER);
				GameUtil.drawImageRegion(g,arrowImage,0+arrowX-BOUNCE[animFrame],iconY,Graphics.HCENTER | Graphics.VCENTER);
				
				dialog.draw(g);
				break;
			}
			case 12: {
                            // Resets the clip to the whole screen before clearing to black and
                            // drawing string 259 one third of the way down.
                            g.setClip(0,0,GameState.screenWidth,GameState.screenHeight);
				g.setColor(0x000000);
				g.fillRect(0,0,GameState.screenWidth,GameState.screenHeight);
				g.setColor(0xFFFFFF);
				smallFont.drawString(g,strings[259],GameState.screenWidth / 2,GameState.screenHeight / 3,Graphics.HCENTER | Graphics.TOP);
	g.drawImage(digitImages[0],0,GameState.screenHeight-digitImages[0].getHeight(),Graphics.LEFT|Graphics.TOP);
	g.drawImage(digitImages[1],GameState.screenWidth,GameState.screenHeight-digitImages[1].getHeight(),Graphics.RIGHT|Graphics.TOP);
				break;
			}	
			case 13: {
				g.setColor(0x000000);
				g.fillRect(0,0,GameState.screenWidth,GameState.screenHeight);
				g.drawImage(lastImage,(GameState.screenWidth-lastImage.getWidth())/2,(GameState.screenHeight-lastImage.getHeight())/2,Graphics.LEFT|Graphics.TOP);
							g.drawImage(digitImages[2],0,GameState.screenHeight-digitImages[0].getHeight(),Graphics.LEFT|Graphics.TOP);
				g.drawImage(digitImages[3],GameState.screenWidth,GameState.screenHeight-digitImages[1].getHeight(),Graphics.RIGHT|Graphics.TOP);
                break;
            }	

			
		}
	}

	
	public final void drawTitle(Graphics g) {
		int centerX = GameState.screenWidth / 2;
		
		font.drawString(g,title,centerX,titleY, Graphics.HCENTER | Graphics.TOP);
	}

	
	public final void release() {
                    

	}

	/**
	 * Fills an ARGB buffer for a white overlay: six rows with alpha rising, a solid middle at
	 * alpha 0x77, and six rows with alpha falling. height must be at least 12 so that both ramps
	 * fit.
	 */
	public static void drawGradient(Graphics g, int x, int y, int width, int height) {
		int[] pixels = new int[width * height];                    //int[]
		
		// alpha ramps for the top and bottom edges
		int[] rgb1 = new int[]{
			0x11FFFFFF, 0x22FFFFFF, 0x33FFFFFF, 0x44FFFFFF, 0x55FFFFFF, 0x66FFFFFF
		};
		int[] rgb2 = new int[]{
			0x66FFFFFF, 0x55FFFFFF, 0x44FFFFFF, 0x33FFFFFF, 0x22FFFFFF, 0x11FFFFFF
		};
		
		// The pixel count of the middle band. Example: 100x50 gives 5000 - 1200 = 3800 pixels,
		// that is 38 rows.
		int l = width * height - rgb1.length * width * 2;
		int pos = 0;
		for (int i=0; i<rgb1.length; i++) {
			for (int j=0; j<width; j++) {
				pixels[pos] = rgb1[i];
				pos++;

			}
		}
		int end = pos + l;
		for (int i=pos; i<end; i++) {
			pixels[i] = (0x77FFFFFF);
			pos++;

		}
		for (int i=0; i<rgb2.length; i++) {
			for (int j=0; j<width; j++) {
				pixels[pos] = rgb2[i];
				pos++;

			}
		}
		GameUtil.drawRgbPixels(g,pixels,0,width,x,y,width,height,true);
	}

	
	private void showControlBar(MenuStyle accepted) {
		// An explicit style wins. Otherwise a single action applies to every item, else the one
		// for the selected item applies.
		ControlBar.setLabelsFrom(accepted != null ? accepted : (((this.actions)).length == 1 ? this.actions[0] : this.actions[this.selected]));
		ControlBar.setVisible(true);
	}

	
	
	/**
	 * Builds the stat texts for level levelBase + selected from the GameState tables, using "-/-"
	 * or "--" when no record exists, and sizes the panel around the level image.
	 */
	private void refreshLevelInfo() {
		
		int level = levelBase + selected;
		cheeseText = GameState.bestCheese[level][1] > 0 ? GameState.bestCheese[level][0] + "/" + GameState.bestCheese[level][1] : "-/-";
		// Parts count only when their total is above 1, while cheese needs a total above 0.
		partsText = GameState.bestParts[level][1] > 1 ? GameState.bestParts[level][0] + "/" + GameState.bestParts[level][1] : "-/-";
		bonusText = GameState.bestScores[level] > 0 ? strings[45] + " " + GameState.bestScores[level] : strings[45] + " --";
		costText = GameState.bestTimes[level] > 0L ? strings[46] + " " + GameUtil.formatTime(GameState.bestTimes[level]) : strings[46] + " --";
		levelImage = GameUtil.loadImage("/level" + level + ".png");
	
		
		if (levelImage.getHeight() > 1) {
	
			// Leaves 4 px on each side of the image. Example: width 240 and image 160 give panelX
			// 36 and panelWidth 168.
			panelX = (GameState.screenWidth - levelImage.getWidth() - 8) / 2;
			panelWidth = GameState.screenWidth - panelX * 2;
			panelHeight = levelImage.getHeight() + smallFont.lineHeight * 5;
			levelImageW = levelImage.getWidth();
			levelImageH = levelImage.getHeight();
			hasLevelImage = true;
	
			
		} else {
			panelX = GameState.screenWidth/15;
			panelWidth = GameState.screenWidth - panelX * 2;
			// With no image, the panel is five text lines tall and inset by one fifteenth of the
			// screen width on each side.
			panelHeight = smallFont.lineHeight * 5;
			levelImageW = 0;
			levelImageH = 0;
			hasLevelImage = false;
		}
		if (GameState.unlockedLevel < level) {
			// Shows a 1-based number. Example: levelBase 10 and selected 2 give level 12, shown as
			// "13 - ".
			levelTitle = (levelBase + selected + 1)+ " - "+ strings[37];
			locked = true;
			showControlBar(GameState.softKeysBack);
		} else {
			levelTitle = (levelBase + selected + 1)+" - " + itemNames[selected];
			locked = false;
			showControlBar(GameState.softKeysSelectBack);
		}
	}

	
	protected final void clearLevelImage() {
		if (levelImage != null) {
			levelImage = null;
			hasLevelImage = false;
		}
	}

	
	/**
	 * Boxes line up with the rows draw uses, starting at listTop + itemHeight/2 and stepping by
	 * rowStep.
	 */
	private void layoutList() {
		int count = itemNames.length;
		int y = listTop + itemHeight / 2;
		hitBoxes = new int[count][4];
		for (int i = 0; i < count; i++) {
			hitBoxes[i][0] = itemLeft;
			hitBoxes[i][1] = y;
			hitBoxes[i][2] = itemWidth;
			hitBoxes[i][3] = itemHeight;
			y += rowStep;
		}
		
	}

	
	/**
	 * Each option row's box covers the right column. After the last option row, py jumps to
	 * bottomY + itemHeight/2, where the full-width action rows begin.
	 */
	private void layoutGrid() {
		int total = leftCount + rightCount;
		int py = gridTop + itemHeight / 2;
		hitBoxes = new int[total][4];
		for (int i = 0; i < total; i++) {
			if (i < leftCount) {
				hitBoxes[i][0] = rightColX;
				hitBoxes[i][1] = py;
				hitBoxes[i][2] = rightColWidth;
				hitBoxes[i][3] = itemHeight;
				py += cellStep;
				if (i == leftCount-1) py = bottomY+itemHeight / 2;
			} else {
				hitBoxes[i][0] = itemLeft;
				hitBoxes[i][1] = py;
				hitBoxes[i][2] = itemWidth;
				hitBoxes[i][3] = itemHeight;
				py += rowStep;
			}
		}
	}

	
	/**
	 * Boxes 0 and 1 are centred on the two arrow positions at twice the arrow size. Box 2 covers
	 * the panel under the title line.
	 */
	private void layoutActionButtons() {
		hitBoxes = new int[3][4];
		int aw = arrowImage.getWidth();
		int ah = arrowImage.getHeight();
		hitBoxes[0][0] = panelX - aw;
		hitBoxes[0][1] = actionY - ah;
		hitBoxes[0][2] = aw * 2;
		hitBoxes[0][3] = ah * 2;
		hitBoxes[1][0] = GameState.screenWidth - panelX - aw;
		hitBoxes[1][1] = actionY - ah;
		hitBoxes[1][2] = aw * 2;
		hitBoxes[1][3] = ah * 2;
		hitBoxes[2][0] = panelX;
		hitBoxes[2][1] = actionY + smallFont.lineHeight;
		hitBoxes[2][2] = panelWidth;
		hitBoxes[2][3] = panelHeight;
	}

	
	/**
	 * Same arrow boxes as the level screen, centred two arrow widths in from each edge at the
	 * icon's middle.
	 */
	private void layoutUpgradeButtons() {
		hitBoxes = new int[2][4];
		int aw = arrowImage.getWidth();
		int ah = arrowImage.getHeight();
		int arrowPad = 2 * arrowImage.getWidth();
		int ay = upgradeIconY + iconHeight / 2;

		hitBoxes[0][0] = arrowPad - aw;
		hitBoxes[0][1] = ay - ah;
		hitBoxes[0][2] = aw * 2;
		hitBoxes[0][3] = ah * 2;
		hitBoxes[1][0] = GameState.screenWidth - arrowPad - aw;
		hitBoxes[1][1] = ay - ah;
		hitBoxes[1][2] = aw * 2;
		hitBoxes[1][3] = ah * 2;
		
	}
}
