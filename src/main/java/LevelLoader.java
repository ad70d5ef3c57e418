/*
 * Loads one level's binary data file into grids of shorts, scales positions to the current tile
 * size, and runs each level's scripted goals. loadLevel reads the file sections in a fixed order
 * and sets the title and tileset. updateLevel either finds the entities a level's goal needs or
 * opens the door at once, and checkLevelEvents tests the win condition and counts down timers on
 * each call. currentLevel is static and shared by all of these and by getLevelString, while the
 * level 1 keys, goalObject and guardSprite carry state from updateLevel into later checks. The
 * static string tables are filled from GameState.stringTable when the class is first initialised,
 * so that table must be loaded before LevelLoader is first used.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
  * Provides loadLevel*() methods which load the relevant map, etc., for a given level.
  */

public final class LevelLoader
{
       //---------------------------------------------------------------------------

       // infotext string ids, indexed by level

       static final int[][]    levelStringIds =
       {
              new int[] { 132, 139 },
              new int[] { 134 },
              new int[] { 136 },
              
              new int[] { },
              new int[] { },
              new int[] { },
              new int[] { },
              new int[] { },
              new int[] { },
              new int[] { },
              new int[] { },
              new int[] { },
              new int[] { },
              new int[] { },
              new int[] { },

       };

       //---------------------------------------------------------------------------

       static final String[][] introMessages =
       {
              new String[] { },                
              new String[] { },                
              new String[] { GameState.stringTable[185], GameState.stringTable[186], GameState.stringTable[187], GameState.stringTable[188] },                
              new String[] { GameState.stringTable[189], GameState.stringTable[190], null, GameState.stringTable[191] },                  
              new String[] { GameState.stringTable[192], GameState.stringTable[193], GameState.stringTable[194] },                 
              new String[] { GameState.stringTable[195], GameState.stringTable[196], null, null, GameState.stringTable[197] },               
              new String[] { GameState.stringTable[198], GameState.stringTable[199], null, null, GameState.stringTable[200] },               
              new String[] { GameState.stringTable[201], GameState.stringTable[202], null, null, null, GameState.stringTable[203] },            
              new String[] { GameState.stringTable[204], GameState.stringTable[205], GameState.stringTable[206], GameState.stringTable[207], null, GameState.stringTable[208] },    
              new String[] { GameState.stringTable[209], GameState.stringTable[210], GameState.stringTable[211], null, GameState.stringTable[212] },               
              new String[] { GameState.stringTable[221], GameState.stringTable[222], GameState.stringTable[223], GameState.stringTable[224] },
              new String[] { GameState.stringTable[213], GameState.stringTable[214], null, GameState.stringTable[215] },               
              new String[] { GameState.stringTable[216], GameState.stringTable[217], GameState.stringTable[218], null, null, null, GameState.stringTable[219] },  
              
              new String[] { GameState.stringTable[247], GameState.stringTable[248], GameState.stringTable[249], GameState.stringTable[250], GameState.stringTable[251] },
              new String[] { GameState.stringTable[232], GameState.stringTable[233] },
              
       };

       //---------------------------------------------------------------------------

       static final String[] tilesetPaths = 
       {
              "/tiles_house1.png",        // 0           0-2
              "/tiles_attic1.png",        // 1           3-4
              "/tiles_outside1.png",      // 2           5,8,10     
              "/tiles_warehouse1.png",    // 3           6,7           
              "/tiles_moon1.png",         // 4           11-14        
              "/tiles_building1.png",         // 5        9        
       };

       /**
        * One tileset index per level from 0 to 14, pointing into tilesetPaths. A level number
        * above 14 indexes past the end inside loadLevel's try block, and its catch discards the
        * error.
        */
       static final int[] tilesetIndexByLevel = 
       {
              0,
              0, 0, 1, 1, 2,
              3, 3, 2, 5, 2,
              4, 4, 4, 4,
       };

       /**
        * 45 names, each at its index; objectSeen is sized from this list, so the two always match
        * in length.
        */
       static final String[] objectNames = 
       {
              "obj_chair",          // 0

              "obj_armchair",       // 1
              "obj_door_white_2",   // 2
              "obj_door_white_closed",    // 3
              "obj_door_white_open",      // 4

              "obj_drawers",        // 5
              "obj_electric_bell",  // 6
              "obj_moose",          // 7
              "obj_palmtree",       // 8

              "obj_pic_cheese",     // 9
              "obj_pic_grey",       // 10
              "obj_pic_sheep",      // 11
              "obj_rocket_0",       // 12

              "obj_rocket_1",       // 13
              "obj_rocket_2",       // 14
              "obj_table",          // 15
              "obj_trophy_bunny",   // 16

              "obj_vase",           // 17
              "obj_mug_w",          // 18
              "obj_table2",         // 19
              "obj_bed",            // 20

              "obj_door_green_closed",            // 21
              "obj_counter",        // 22
              "obj_tree_top",       // 23
              "obj_tree_ladder",    // 24

              "obj_tree_trunk",     // 25
              "obj_window_outside2", // 26
              "obj_window_outside",  // 27
              "obj_fence1",         // 28

              "obj_fence2",         // 29
              "obj_lights",         // 30
              "gadget_teleport",    // 31
              "obj_paintpot_green", // 32

              "obj_paintpot_red",     // 33
              "obj_spanners",       // 34
              "obj_web_0",          // 35
              "obj_web_1",          // 36

              "obj_web_2",          // 37
              "obj_light_fluorescent",   // 38
              "obj_number1",        // 39
              "obj_number2",        // 40

              "obj_number3",        // 41
              "obj_number4",        // 42
              "obj_dustbin",        // 43
              "flange",             // 44
       };

       //---------------------------------------------------------------------------

       boolean[]               objectSeen = new boolean[ objectNames.length ];

       /**
        * tileGrid, pickupData, gfxObjects and objectData come from fixed-width sections;
        * scaleLevelData treats columns 0 and 1 of the last three as x and y.
        */
       short[][]               tileGrid;
       /**
        * One row per path line, each a flat x,y point list of its own length; every value in it is
        * scaled.
        */
       short[][]               pathLines;
       short[][]               gfxObjects;
       short[][]               objectData;
       short[][]               pickupData;
       /**
        * Read last, after all the grids, and never scaled.
        */
       short[]                 pathTypes;

       /**
        * levelTitle is stringTable[117 + level], e.g. entry 122 for level 5.
        */
       String                  levelTitle;
       String                  tilesetPath;

       /**
        * Static so that the static goal helpers and getLevelString see the level most recently
        * passed to loadLevel.
        */
       static int              currentLevel;

       /**
        * Level 1 goal pieces, looked up by findLevelOneObjects and polled by checkLevelOneGoal.
        */
       Kettle             keyOne;
       Switch                 keyTwo;
       DoorGadget                 keyThree;
       ChairPickup              goalObject;

       /**
        * Length of the wait after level 1's three keys are done, counted in checkLevelEvents
        * calls: ten times GameState.tick.
        */
       static final  int             delayFrames = GameState.tick * 10;

       /**
        * Counts down in checkLevelOneGoal; zero means no wait is running.
        */
       int                     delayCounter;

       /**
        * Separate from delayCounter: resetTimer loads it with timerDefault, one GameState.tick,
        * and checkLevelOneGoal shows a message when it reaches zero.
        */
       static int              timerCounter;
       static int              timerDefault = GameState.tick * 1;



       /**
        * Set by findGuard on levels 6 and 7; the goal checks return early while it is null.
        */
       Crate            guardSprite;

       //---------------------------------------------------------------------------

       private static short[] readShortArray( DataInputStream input )
       {
              // Section format is a short count followed by that many shorts. A failed read of the
              // count, or a negative count, gives null; a failure partway returns the array with
              // its unread tail left at 0.
              short[]  data = null;
              try
              {
                     short  n = input.readShort();
                     data = new short[ n ];
                     for ( int i = 0 ; i < n ; i++ )
                     {
                            data[ i ] = input.readShort();
                     }
              }
              catch ( Exception exception )
              {
                     System.out.println( "readShortArray: EXCEPTION:\n" + exception );
              }

              return data;
       }



       //---------------------------------------------------------------------------

       private static short[][] readShortGridFixed( DataInputStream input )
       {
              // The header gives the row length first, then the row count, then the rows in order:
              // a length of 3 and a count of 2 read 6 values into two rows of 3. A failure partway
              // leaves the later rows null.
              short[][]  data = null;

              try
              {
                     short  bank = input.readShort();
                     short  n = input.readShort();

                     data = new short[ n ][];
                     for ( int i = 0 ; i < n ; i++ )
                     {
                            data[ i ] = new short[ bank ];
                            for ( int j = 0 ; j < bank ; j++ )
                            {
                                   data[ i ][ j ] = input.readShort();
                            }
                     }
              }
              catch ( Exception exception )
              {
                     System.out.println( "write2dshortArrayFixed: EXCEPTION:\n" + exception );
              }

              return data;
       }



       //---------------------------------------------------------------------------

       private static short[][] readShortGridRagged( DataInputStream input )
       {
              short[][]  data = null;

              try
              {
                     // A row count, then each row's own length and values: 2, 3, a, b, c, 1, d
                     // gives the rows {a,b,c} and {d}.
                     short  n = input.readShort();
                     data = new short[ n ][];

                     for ( int i = 0 ; i < n ; i++ )
                     {
                            short  bank = input.readShort();
                            data[ i ] = new short[ bank ];
                            for ( int j = 0 ; j < bank ; j++ )
                            {
                                   data[ i ][ j ] = input.readShort();
                            }
                     }
              }
              catch ( Exception exception )
              {
                     System.out.println( "write2dshortArrayFixed: EXCEPTION:\n" + exception );
              }

              return data;
       }



       //---------------------------------------------------------------------------
       //  Load data from a file for the specified level.
       //---------------------------------------------------------------------------

       final void loadLevel( int number )
       {
              currentLevel = number;

              // Level 7 becomes /level_07.dat and level 12 becomes /level_12.dat.
              String  filename = "/level_";

              // pad level numbers below 10 with a leading zero

              if ( currentLevel < 10 )
              {
                     filename += "0";
              }

              filename += currentLevel + ".dat";

              // now to simply read the data from the file

              InputStream   stream = null;
              try
              {
                     System.out.println("getting resource as stream.");
                     // An absolute resource path; a missing resource gives null rather than an
                     // exception.
                     stream = this.getClass().getResourceAsStream( filename );
                     if ( stream == null )
                     {
                            System.out.println( "LevelLoader: Error reading file: " + filename );
                            // Returning here leaves every field from the previous level in place;
                            // the finally block still runs, with a null stream.
                            return;
                     }

                     DataInputStream   input = new DataInputStream( stream );

                     // The read order must match the file layout exactly: tile grid, path lines,
                     // pickups, graphics objects, object data, and the path type list last, after
                     // the two table lookups that read nothing.
                     tileGrid = LevelLoader.readShortGridFixed( input );
                     pathLines = LevelLoader.readShortGridRagged( input );
                     pickupData = LevelLoader.readShortGridFixed( input );
                     gfxObjects = LevelLoader.readShortGridFixed( input );
                     objectData = LevelLoader.readShortGridFixed( input );

                     // set the remaining information

                     levelTitle = GameState.stringTable[ 117 + currentLevel ];
                     tilesetPath = tilesetPaths[ tilesetIndexByLevel[ currentLevel ] ];

                     pathTypes = LevelLoader.readShortArray( input );
                     // Scaling runs only after every section is read; if anything above throws,
                     // the catch skips it and the data stays at the file's tile size.
                     scaleLevelData();
              }
              catch ( Exception exception )
              {
                     // nothing needed
              }
              finally
              {
                     // Closing in finally covers the normal, early-return and exception paths; a
                     // failed close is only logged.
                     try
                     {
                            if ( stream != null )
                            {
                                   stream.close();
                            }
                     }
                     catch ( IOException exception )
                     {
                            System.out.println( "EEK - Unable to close file stream.\n" + exception );
                     }
              }
       }



       //---------------------------------------------------------------------------

       final void unloadLevel()
       {
              // Expects every grid to be loaded, because a null grid makes its loop throw. Rows
              // are nulled before each outer array.
              for ( int  i = 0 ; i < tileGrid.length ; i++ )
              {
                     tileGrid[ i ] = null;
              }
              tileGrid = null;

              for ( int  i = 0 ; i < pathLines.length ; i++ )
              {
                     pathLines[ i ] = null;
              }
              pathLines = null;

              for ( int  i = 0 ; i < pickupData.length ; i++ )
              {
                     pickupData[ i ] = null;
              }
              pickupData = null;

              for ( int  i = 0 ; i < gfxObjects.length ; i++ )
              {
                     gfxObjects[ i ] = null;
              }
              gfxObjects = null;

              for ( int  i = 0 ; i < objectData.length ; i++ )
              {
                     objectData[ i ] = null;
              }
              objectData = null;

              pathTypes = null;
       }



       //---------------------------------------------------------------------------

       private void scaleLevelData()
       {
              // this assumes the saved data is based on the default tile size, so should be
              // scaled out to match the current tile size..

              int  tileSize = Landscape.tileSize;
              int  baseSize = Landscape.defaultTileSize;
              // The file data is stored for defaultTileSize, so equal sizes need no scaling.
              if ( tileSize == baseSize )
              {
                     return;
              }

              for ( int  i = 0 ; i < pathLines.length ; i++ )
              {
                     for ( int  j = 0 ; j < pathLines[ i ].length ; j++ )
                     {
                            // Integer arithmetic truncates: with a default of 24 and a tile size
                            // of 16, 100 becomes 1600 / 24 = 66. The product is formed as an int,
                            // so it cannot overflow before the division, and the result is cast
                            // back to short.
                            pathLines[ i ][ j ] = (short)(pathLines[ i ][ j ] * tileSize / baseSize);
                     }
              }

              for ( int  i = 0 ; i < gfxObjects.length ; i++ )
              {
                     // Only columns 0 and 1, x and y, are scaled here; the other columns are left
                     // alone, and tileGrid is not touched at all.
                     gfxObjects[ i ][ 0 ] = (short)(gfxObjects[ i ][ 0 ] * tileSize / baseSize);
                     gfxObjects[ i ][ 1 ] = (short)(gfxObjects[ i ][ 1 ] * tileSize / baseSize);
              }

              for ( int  i = 0 ; i < objectData.length ; i++ )
              {
                     objectData[ i ][ 0 ] = (short)(objectData[ i ][ 0 ] * tileSize / baseSize);
                     objectData[ i ][ 1 ] = (short)(objectData[ i ][ 1 ] * tileSize / baseSize);
              }

              for ( int  i = 0 ; i < pickupData.length ; i++ )
              {
                     pickupData[ i ][ 0 ] = (short)(pickupData[ i ][ 0 ] * tileSize / baseSize);
                     pickupData[ i ][ 1 ] = (short)(pickupData[ i ][ 1 ] * tileSize / baseSize);
              }
       }



       //---------------------------------------------------------------------------
       //  Level-specific setup; some levels open the door straight away.
       //---------------------------------------------------------------------------

       final void updateLevel()
       {
              Door  door;
              // Levels 2, 3, 8, 11 and 13 open the door straight away, the first three through
              // helpers; levels 1, 6 and 7 look up the entities their goals need; the others do
              // nothing.
              switch ( currentLevel )
              {
                     case  0 : return;
                                                     
                     case  1 : findLevelOneObjects(); return;                 
                     case  2 : finishLevelTwo(); return;           
                     case  3 : finishLevelThree(); return;                 
                     case  4 : return;
                     case  5 : return;
                     case  6 : findGuard(); return; 
                     case  7 : findGuard(); return; 
                     case  8 : finishLevelEight(); return; 
                     case  9 : return;
                     case 10 : return;
                     // door is assigned only in these two cases, and they are the only ones that
                     // reach the tryOpen below.
                     case 11 : door = Door.instance; break;
                     case 12 : return;
                     case 13 : door = Door.instance; break;
                     case 14 : return;
                     default : return;
              }
              
              door.tryOpen();
       }



       //---------------------------------------------------------------------------
       //  Level 8: open the door.
       //---------------------------------------------------------------------------

       private static void finishLevelEight()
       {
              Door.instance.tryOpen();
       }


       //---------------------------------------------------------------------------
       //  Handle level-specific events, such as updating and checking victory conditions.
       //---------------------------------------------------------------------------

       final void checkLevelEvents()
       {
              // Only levels 1, 5, 6, 7 and 9 have goal checks; a level outside 0 to 14 matches no
              // case and does nothing.
              switch ( currentLevel )
              {
                     case  0 : return;
                     case  1 : checkLevelOneGoal(); return;
                     case  2 : return;          // none
                     case  3 : return;          // none
                     case  4 : return;          // none
                     case  5 : checkLevelFiveGoal(); return;
                     case  6 : checkLevelSixGoal(); return;
                     case  7 : checkLevelSevenGoal(); return;
                     case  8 : return;          // none
                     case  9 : checkLevelNineGoal(); return;
                     case 10 : return;
                     case 11 : return;
                     case 12 : return;          // none
                     case 13 : return;
                     case 14 : return;          // none
              }
       }



       //---------------------------------------------------------------------------
       //  Level 9: open the door once enough crackers are collected.
       //---------------------------------------------------------------------------

       private static void checkLevelNineGoal()
       {
              // Returning once the door is open keeps the message from being shown on every call.
              if ( Door.instance.isOpen() == true )
              {
                     return;
              }

              // The threshold is eight crackers; FallingItem layer 32 is the shown caller of
              // Hud.incrementCracker.
              if ( Hud.instance.crackerCount < 8 )
              {
                     return;
              }

              Door.instance.tryOpen();
              Messages.instance.show( GameState.stringTable[ 182 ] );
       }



       //---------------------------------------------------------------------------
       //  Level 1: look up the entities needed for the goal.
       //---------------------------------------------------------------------------

       private void findLevelOneObjects()
       {
              // Each search starts from the origin for the nearest entity of type 7, 6, 5 and 11
              // in turn; each cast requires the entity found to be of that class.
              keyOne = (Kettle)ObjectManager.instance.findNearest( 0, 0, 7, -1 );
              keyTwo = (Switch)ObjectManager.instance.findNearest( 0, 0, 6, -1 );
              keyThree = (DoorGadget)ObjectManager.instance.findNearest( 0, 0, 5, -1 );
              goalObject = (ChairPickup)ObjectManager.instance.findNearest( 0, 0, 11, -1 );

              // Clears any wait left over from a previous attempt.
              delayCounter = 0;
       }



       //---------------------------------------------------------------------------
       //  Reset the level timer.
       //---------------------------------------------------------------------------

       static void resetTimer()
       {
              timerCounter = timerDefault;
       }



       //---------------------------------------------------------------------------

       private void checkLevelOneGoal()
       {
              // nothing to do once the door is open

              if ( Door.instance.isOpen() == true )
              {
                     // An open door ends all level 1 processing, including both countdowns.
                     return;
              }

              // count down the timers, showing a message when each expires

              if ( delayCounter > 0 )
              {
                     // delayCounter is loaded with delayFrames when the chair becomes collectible;
                     // when it runs out and the chair is still not picked, message 180 is shown
                     // once.
                     delayCounter--;
                     if ( delayCounter == 0 )
                     {
                            if ( ChairPickup.current.picked == false )
                            {
                                   Messages.instance.show( GameState.stringTable[ 180 ] );
                            }
                     }
              }

              // Independent of the goal state; it only counts down after resetTimer has loaded it.
              if ( timerCounter > 0 )
              {
                     timerCounter--;
                     if ( timerCounter == 0 )
                     {
                            Messages.instance.show( GameState.stringTable[ 227 ] );
                     }
              }

              if ( goalObject.collected == false )
              {
                     // The three flags are read from the looked-up entities on each call and must
                     // all be true in the same call; collected is what lets ChairPickup.onInteract
                     // pick the chair up.
                     if ( keyOne.pressed == true && keyTwo.overlayShown == true &&
                          keyThree.washing == true )
                     {
                            // all three keys done, the chair can now be picked up
                            goalObject.collected = true;
                            // Starts the reminder wait.
                            delayCounter = delayFrames;
                     }
              }
              else
              {
                     // picked is set by ChairPickup.onInteract once collected is true; the door
                     // then opens and the next call returns at the isOpen check.
                     if ( goalObject.picked == true )
                     {
                            // player has the chair, open the door..
                            Door.instance.tryOpen();

                            ObjectManager.instance.resetPieceFlags();
                     }
              }
       }



       //---------------------------------------------------------------------------
       //  Level 3: open the door.
       //---------------------------------------------------------------------------

       private static void finishLevelThree()
       {
              Door.instance.tryOpen();
       }



       //---------------------------------------------------------------------------
       //  Level 2: open the door.
       //---------------------------------------------------------------------------

       private static void finishLevelTwo()
       {
              Door.instance.tryOpen();
       }



       //---------------------------------------------------------------------------
       //  Level 5: open the door if all sheep are home.
       //---------------------------------------------------------------------------

       private static void checkLevelFiveGoal()
       {
              if ( Door.instance.isOpen() == true )
              {
                     return;
              }

              // Needs Sheep.sheepCount to reach at least five.
              if ( Sheep.sheepCount < 5 )
              {
                     return;
              }

              Door.instance.tryOpen();

              ObjectManager.instance.resetPieceFlags();

              Messages.instance.show( GameState.stringTable[ 100 ] );
       }



       //---------------------------------------------------------------------------
       //  Handle retrieval of the guard sprite for future updates later.
       //---------------------------------------------------------------------------

       private void findGuard()
       {
              // Type 23 is cast to Crate; null when none is found, and the level 6 and 7 checks
              // return early in that case.
              guardSprite = (Crate)ObjectManager.instance.findNearest( 0, 0, 23, -1 );
       }



       //---------------------------------------------------------------------------
       //  Level 6: disable level flags 27-28 while the player is bouncing, then
       //  finish once the guard has walked off the right edge.
       //---------------------------------------------------------------------------

       private void checkLevelSixGoal()
       {
              if ( PlayerWallace.instance.bouncing == true )
              {
                     Landscape.instance.pathEnabled[  27 ] = false;
                     Landscape.instance.pathEnabled[  28  ] = false;
              }
              else
              {
                     Landscape.instance.pathEnabled[  27 ] = true;
                     Landscape.instance.pathEnabled[  28  ] = true;
              }

              // now progress as normal, finish level once the guard has walked out

              if ( guardSprite == null )
              {
                     return;
              }

              if ( Door.instance.isOpen() == true )
              {
                     return;
              }

              // The guard must be past the right edge by half its width: with a 640-pixel level
              // and a 32-wide guard, posX must reach 656.
              if ( guardSprite.posX < Landscape.levelPixelWidth + (guardSprite.width / 2) )
              {
                     return;
              }

              Door.instance.tryOpen();
              ObjectManager.instance.resetPieceFlags();
       }



       //---------------------------------------------------------------------------
       //  Level 7: disable level flags 23-26 while the player is bouncing, then
       //  finish once the guard has walked off the right edge.
       //---------------------------------------------------------------------------

       private void checkLevelSevenGoal()
       {
              if ( PlayerWallace.instance.bouncing == true )
              {
                     Landscape.instance.pathEnabled[  23 ] = false;
                     Landscape.instance.pathEnabled[  24 ] = false;
                     Landscape.instance.pathEnabled[  25 ] = false;
                     Landscape.instance.pathEnabled[  26  ] = false;
              }
              else
              {
                     Landscape.instance.pathEnabled[  23 ] = true;
                     Landscape.instance.pathEnabled[  24 ] = true;
                     Landscape.instance.pathEnabled[  25 ] = true;
                     Landscape.instance.pathEnabled[  26  ] = true;
              }

              // now progress as normal, finish level once the guard has walked out

              if ( guardSprite == null )
              {
                     return;
              }

              if ( Door.instance.isOpen() == true )
              {
                     return;
              }

              if ( guardSprite.posX < Landscape.levelPixelWidth + (guardSprite.width / 2) )
              {
                     return;
              }

              Door.instance.tryOpen();
              ObjectManager.instance.resetPieceFlags();

              Messages.instance.show( GameState.stringTable[ 101 ] );
       }



       //---------------------------------------------------------------------------
       //  Quick (and dirty) method to retrieve appropriate infotext for the current level.
       //---------------------------------------------------------------------------

       static String getLevelString( int  index )
       {
              // Returns null when the level has no table row, when the index is past that level's
              // list, or when the id is negative. Level 0 index 1 gives stringTable[139]; level 1
              // index 1 gives null, and levels 3 to 14 always give null.
              if ( currentLevel >= levelStringIds.length )
              {
                     return null;
              }

              if ( index >= levelStringIds[ currentLevel ].length )
              {
                     return null;
              }

              if ( levelStringIds[ currentLevel ][ index ] < 0 )
              {
                     GameUtil.logMessage( "infotext: skipping deliberate missing string (-1)" );
                     return null;
              }

              return GameState.stringTable[ levelStringIds[ currentLevel ][ index ] ];
       }
}
