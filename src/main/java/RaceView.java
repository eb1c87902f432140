/*
 * Draws every screen of the racing game onto a MIDP Graphics, choosing what to draw from
 * RacingCanvas.state on each paint call and reading, and in places updating, the fields of the
 * RacingCanvas it was built with. Images live in static fields and are loaded lazily by the state
 * that first needs them, then set to null by a later state to free memory, so which images exist
 * depends on the states passed through before. The race states draw ground, track, player car and
 * dashboard in that order, each draw narrowing the clip to a sprite-sheet window. drawTrack and
 * the race branch also advance checkpoint, marker and crash state as a side effect of drawing.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class RaceView {
  /**
   * Shared by all instances. Each stays null until its paint state loads it, and stays null if
   * loading failed.
   */
  private static Image splashImage;
  private static Image titleImage;
  private static Image backgroundImage;
  private static Image objectImage;
  private static int reserved = 0;
  private static Image carSelectImage;
  private static Image car1Image;
  private static Image car2Image;
  private static Image car3Image;
  private static Image powerImage;
  private static Image topImage;
  private static Image boxImage;
  private static Image meterImage;
  private static Image readyImage;
  private static Image smokeImage;
  private static Image digitsImage;
  private static Image curveImage;
  private static Image finishImage;
  private static Image groundImage;
  private static Image numberBackgroundImage;
  private static Image lapImage;
  private static Image checkpointImage;
  private static Image arrowImage;
  private static Image selectArrowsImage;
  private static Image topBarImage;
  private static Image pressKeyImage;
  private static Image ptImage;
  private static Font smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  /**
   * Frame counters for the timed overlays of the race state; each counts paint calls, not time.
   */
  private int messageTimer = 0;
  private int curveTimer = 0;
  private int checkpointTimer = 0;
  private RacingCanvas game;
  private int width;
  private int height;

  /**
   * Returns null instead of throwing when the resource is missing or unreadable, after printing
   * the path and the exception.
   */
  private static Image loadImage(String path) {
    Image image = null;
    try {
      image = Image.createImage(path);
    } catch (Exception e) {
      System.out.println("[CANVAS] Error loading image: " + path);
      System.out.println(e);
    }
    return image;
  }

  public RaceView(RacingCanvas game) {
    this.game = game;
    width = RacingCanvas.screenWidth;
    height = RacingCanvas.screenHeight;
  }

  private static void drawAnchored(Graphics graphics, Image image, int x, int y, int anchor, int flags) {
      graphics.drawImage(image, x, y, anchor);
  }

  private static void drawImageTopLeft(Graphics graphics, Image image, int x, int y) {
    drawAnchored(graphics, image, x, y, Graphics.TOP | Graphics.LEFT, 0);
  }

  /**
   * Draws the image mirrored left to right through the Nokia DirectGraphics extension; used for
   * right-turn car frames, smoke and curve icons.
   */
  private static void drawImageDirect(Graphics graphics, Image image, int x, int y) {
      DirectUtils.getDirectGraphics(graphics).drawImage(image, x, y,
              0, // anchor
              DirectGraphics.FLIP_HORIZONTAL);
  }

  private void clearScreen(Graphics graphics) {
    graphics.setColor(0);
    graphics.fillRect(0, 0, this.width, this.height);
  }

  /**
   * Draws the sky and 15 road rows, plus opponent cars and roadside objects on them; offset shifts
   * each row sideways in proportion to its row number. It also changes game state: it may set
   * crashed, move checkpointLine, start the checkpoint banner and advance markerIndex.
   */
  private void drawTrack(Graphics graphics, int offset) {
    DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
    int[] rowX = new int[26];
    int[] rowY = new int[26];
    // Only row 0 starts from the current segment's value; rows 1 and up start at zero and build up
    // from the curve sums below.
    rowX[0] = this.game.trackSegments[this.game.distance];
    int curveSum = 0;
    int riseSum = 0;
    // Wrapped below into 0..189, e.g. heading 25 gives 250, then 61.
    int scroll = this.game.heading * 10;

    // keep the background scroll within one image width
    while (scroll < 0) {
    	scroll += 189;
    }

    while (scroll > 189) {
    	scroll -= 189;
    }

    graphics.setClip(0, 0, 128, 74);
    // The second copy, 195 pixels to the right, covers the area the first one leaves bare as the
    // scroll grows toward 189.
    drawBackground(graphics, -scroll, 7);
    drawBackground(graphics, -scroll + 195, 7);
    // Each row's curveSum adds up the segment values from row 1 to this row and is then added to
    // every row from here on, so rowX is a sum of sums and the road bends more with depth; with
    // every segment equal to 1, rows 1, 2 and 3 get 1, 3 and 6.
    for (int row = 1; row < 16; ++row) {
      curveSum += this.game.trackSegments[row + this.game.distance];

      for (int next = row; next < 20; ++next) {
        rowX[next] += curveSum;
        rowY[next] += riseSum;
      }
    }

    // Opponent cars are placed only in championshipMode 1; rowCars then holds, per visible
    // row 0..15, the index of a car on it or 999 for none.
    if (this.game.championshipMode == 1) {
      for (int row = 0; row < 16; ++row) {
        this.game.rowCars[row] = 999;
      }

      // remember which opponent car stands on each visible row
      for (int car = 0; car < 10; ++car) {
        // A car counts only if its track position lies within the 16 visible rows; when two cars
        // share a row, the lower index keeps it.
        if (this.game.obstacleDistances[car] >= this.game.distance && this.game.obstacleDistances[car] <= this.game.distance + 15 && this.game.rowCars[this.game.obstacleDistances[car] - this.game.distance] == 999) {
          this.game.rowCars[this.game.obstacleDistances[car] - this.game.distance] = car;
        }
      }
    }

    // Any exception from an array access in the row loop ends the drawing of rows for this frame
    // without an error.
    try {
      // rows are drawn from far to near
      for (int row = 15; row > 0; --row) {
    	// 64 is the middle of the 128-pixel-wide area. Position is divided by the row number so
    	// nearer rows swing further: position 60 moves row 1's near edge by 60 and row 15's far
    	// edge by 3. Offset tilts the road more with each row.
    	int farX = rowX[row] - this.game.position / (row + 1) + 64 - offset * row;
    	int nearX = rowX[row - 1] - this.game.position / row + 64 - offset * row + offset;
    	this.game.edgeX[0] = farX - this.game.roadWidths[row] * 2;
    	this.game.edgeX[1] = nearX - this.game.roadWidths[row - 1] * 2;
    	this.game.edgeX[2] = nearX + this.game.roadWidths[row - 1] * 2;
    	this.game.edgeX[3] = farX + this.game.roadWidths[row] * 2;
    	this.game.roadY[0] = 68 + (this.game.roadWidths[row] + rowY[row]);
    	this.game.roadY[1] = 68 + (this.game.roadWidths[row - 1] + rowY[row]);
    	this.game.roadY[2] = this.game.roadY[1];
    	this.game.roadY[3] = this.game.roadY[0];
    	// Half-widths of the road at each edge. Indices 0 and 3 are the far corners, 1 and 2 the
    	// near ones; roadY holds the matching y values.
    	int farHalf = this.game.roadWidths[row] * 2;
    	int nearHalf = this.game.roadWidths[row - 1] * 2;
    	// Each row is a four-corner polygon: far-left, near-left, near-right, far-right, with the
    	// far pair at roadY[0] and the near pair at roadY[1].
    	this.game.roadX[0] = farX - farHalf;
    	this.game.roadX[3] = farX + farHalf;
    	this.game.roadX[1] = nearX - nearHalf;
    	this.game.roadX[2] = nearX + nearHalf;
    	// The verge polygon is the road polygon widened by 8 pixels on each side; it is filled
    	// first so the road covers all but its edges.
    	this.game.vergeX[0] = this.game.roadX[0] - 8;
    	this.game.vergeX[3] = this.game.roadX[3] + 8;
    	this.game.vergeX[1] = this.game.roadX[1] - 8;
    	this.game.vergeX[2] = this.game.roadX[2] + 8;
    	// Stripe colours alternate by the parity of distance plus row, so the bands appear to move
    	// toward the player each time distance goes up by one.
    	if ((this.game.distance + row + 1) % 2 == 0) {
    	  graphics.setClip(0, 73, 128, 65);
    	  directGraphics.fillPolygon(this.game.vergeX, 0, this.game.roadY, 0, 4, -325110);
    	  directGraphics.fillPolygon(this.game.roadX, 0, this.game.roadY, 0, 4, -8750470);
    	} else {
    	  graphics.setClip(0, 73, 128, 65);
    	  directGraphics.fillPolygon(this.game.vergeX, 0, this.game.roadY, 0, 4, -2171170);
    	  directGraphics.fillPolygon(this.game.roadX, 0, this.game.roadY, 0, 4, -7829368);
    	}

    	// checkpointLine is the track position of the next checkpoint. Once it reaches the nearest
    	// row, the banner timer starts and the line moves 250 further on, or back to 250 once
    	// distance reaches 2000.
    	if (this.game.checkpointLine == this.game.distance + row) {
    	  directGraphics.fillPolygon(this.game.roadX, 0, this.game.roadY, 0, 4, -1);
    	  // Only the nearest row starts the banner and moves the line, so the checkpoint is
    	  // handled once as the player passes it.
    	  if (row == 1) {
    		this.checkpointTimer = 1;
    		if (this.game.distance < 2000) {
    		  this.game.checkpointLine += 250;
    		} else {
    		  this.game.checkpointLine = 250;
    		}
    	  }
    	}

    	if (this.game.championshipMode == 1 && this.game.rowCars[row] != 999) {
    	  int car = this.game.rowCars[row];
    	  int spriteX;
    	  int spriteY;
    	  // Rows 7 to 15 use the small frame, 2 to 6 the medium one and row 1 the full-size one;
    	  // the negative x offsets slide the sprite sheet so the chosen frame falls inside the
    	  // clip.
    	  if (row > 6) {
    		spriteX = farX - farHalf / 2;
    		spriteY = this.game.roadY[0] - 7;
    		graphics.setClip(spriteX, spriteY, 17, 9);
    		// Car indices 0 and 1 have their own images; every other index shares car3Image.
    		if (car == 0) {
    		  drawImageTopLeft(graphics, car1Image, spriteX - 150, spriteY);
    		} else if (car == 1) {
      		  drawImageTopLeft(graphics, car2Image, spriteX - 150, spriteY);
    		} else {
      		  drawImageTopLeft(graphics, car3Image, spriteX - 150, spriteY);
    		}
    	  } else if (row > 1) {
    		spriteX = farX - farHalf / 2;
    		spriteY = this.game.roadY[0] - 14;
    		graphics.setClip(spriteX, spriteY, 25, 14);
    		if (car == 0) {
    		  drawImageTopLeft(graphics, car1Image, spriteX - 125, spriteY - 9);
    		} else if (car == 1) {
    		  drawImageTopLeft(graphics, car2Image, spriteX - 125, spriteY - 9);
    		} else {
    		  drawImageTopLeft(graphics, car3Image, spriteX - 125, spriteY - 8);
    		}
    	  } else {
    		spriteX = farX - farHalf / 2;
    		spriteY = this.game.roadY[0] - 22;
    		graphics.setClip(spriteX, spriteY, 37, 22);
    		if (car == 0) {
    		  drawImageTopLeft(graphics, car1Image, spriteX, spriteY);
    		} else if (car == 1) {
    		  drawImageTopLeft(graphics, car2Image, spriteX, spriteY);
    		} else {
    		  drawImageTopLeft(graphics, car3Image, spriteX, spriteY);
    		}

    		// A crash needs the car on the nearest row and its 37-pixel span overlapping the
    		// player's span from carX to carX + 37; spriteX 40 with carX 70 overlaps, with carX 80
    		// it does not.
    		if (row == 1 && spriteX + 37 >= this.game.carX && spriteX <= this.game.carX + 37) {
    		  this.game.crashed = true;
    		}
    	  }
    	}

    	// markerIndex points at the next roadside object in trackMarkers, which is drawn on
    	// both road edges while in view.
    	if (this.game.trackMarkers[this.game.markerIndex] == this.game.distance + row) {
    	  int rightX = nearX + this.game.roadWidths[row - 1] * 2;
    	  int rightY = this.game.roadY[0] - 5;
    	  int leftX = nearX - this.game.roadWidths[row - 1] * 2;
    	  int leftY = this.game.roadY[0] - 5;
    	  // Three sizes again, chosen by depth: rows 7 and up, rows 5 and 6, then rows 1 to 4,
    	  // each with its own clip window and sheet offset.
    	  if (row > 6) {
    		graphics.setClip(rightX + 10, rightY, 5, 5);
    		drawImageTopLeft(graphics, objectImage, rightX - 8, rightY);
    		graphics.setClip(leftX - 14, leftY, 5, 5);
    		drawImageTopLeft(graphics, objectImage, leftX - 35, leftY);
    	  } else if (row > 4) {
    		graphics.setClip(rightX + 15, rightY, 10, 11);
    		drawImageTopLeft(graphics, objectImage, rightX + 2, rightY);
    		graphics.setClip(leftX - 24, leftY, 10, 11);
    		drawImageTopLeft(graphics, objectImage, leftX - 37, leftY);
    	  } else {
    		graphics.setClip(rightX + 32, rightY, 13, 15);
    		drawImageTopLeft(graphics, objectImage, rightX + 32, rightY);
    		graphics.setClip(leftX - 34, leftY, 13, 15);
    		drawImageTopLeft(graphics, objectImage, leftX - 34, leftY);
    	  }

    	  if (row == 1) {
    		++this.game.markerIndex;
    	  }
    	}
      }
    } catch (Exception e) {
    }
  }

  /**
   * Restores a full-screen clip after drawing, so whatever clip was active before is dropped.
   */
  private void drawBackground(Graphics graphics, int x, int y) {
    drawImageTopLeft(graphics, backgroundImage, x, y);
    graphics.setClip(0, 0, 128, 128);
  }

  /**
   * Picks the player car image from menuIndex, the car chosen on the selection screen, and the
   * frame from direction: 0 straight, -1 and -2 from the sheet at offsets 38 and 80, 1 and 2 as
   * mirrored frames; any other value draws nothing. The clip is reset to the full screen at the
   * end.
   */
  private void drawCarSprite(Graphics graphics, int x, int y, int direction) {
    if (direction == 0) {
      graphics.setClip(x, y, 38, 22);
      if (this.game.menuIndex == 0) {
        drawImageTopLeft(graphics, car1Image, x, y);
      } else if (this.game.menuIndex == 1) {
        drawImageTopLeft(graphics, car2Image, x, y);
      } else {
        drawImageTopLeft(graphics, car3Image, x, y);
      }
    } else if (direction == -1) {
      graphics.setClip(x, y, 42, 22);
      if (this.game.menuIndex == 0) {
        drawImageTopLeft(graphics, car1Image, x - 38, y);
      } else if (this.game.menuIndex == 1) {
        drawImageTopLeft(graphics, car2Image, x - 38, y);
      } else {
        drawImageTopLeft(graphics, car3Image, x - 38, y);
      }
    } else if (direction == -2) {
      graphics.setClip(x, y, 44, 22);
      if (this.game.menuIndex == 0) {
        drawImageTopLeft(graphics, car1Image, x - 80, y);
      } else if (this.game.menuIndex == 1) {
        drawImageTopLeft(graphics, car2Image, x - 80, y);
      } else {
        drawImageTopLeft(graphics, car3Image, x - 80, y);
      }
    } else if (direction == 1) {
      graphics.setClip(x, y, 42, 22);
      if (this.game.menuIndex == 0) {
        drawImageDirect(graphics, car1Image, x - 95, y);
      } else if (this.game.menuIndex == 1) {
        drawImageDirect(graphics, car2Image, x - 95, y);
      } else {
        drawImageDirect(graphics, car3Image, x - 95, y);
      }
    } else if (direction == 2) {
      graphics.setClip(x, y, 44, 22);
      if (this.game.menuIndex == 0) {
        drawImageDirect(graphics, car1Image, x - 51, y);
      } else if (this.game.menuIndex == 1) {
        drawImageDirect(graphics, car2Image, x - 51, y);
      } else {
        drawImageDirect(graphics, car3Image, x - 51, y);
      }
    }
    graphics.setClip(0, 0, 128, 128);
  }

  /**
   * Draws the rev needle from the pivot at (113, 113) to one of seven fixed tips chosen by rpm
   * band; negative rpm and anything above 180 share the last tip.
   */
  private void drawNeedle(Graphics graphics) {
    graphics.setColor(255, 0, 0);
    if (this.game.rpm == 0) {
      graphics.drawLine(107, 121, 113, 113);
    } else if (this.game.rpm > 0 && this.game.rpm <= 100) {
      graphics.drawLine(102, 113, 113, 113);
    } else if (this.game.rpm > 100 && this.game.rpm <= 120) {
      graphics.drawLine(104, 104, 113, 113);
    } else if (this.game.rpm > 120 && this.game.rpm <= 140) {
      graphics.drawLine(113, 100, 113, 113);
    } else if (this.game.rpm > 140 && this.game.rpm <= 160) {
      graphics.drawLine(122, 104, 113, 113);
    } else if (this.game.rpm > 160 && this.game.rpm <= 180) {
      graphics.drawLine(126, 112, 113, 113);
    } else {
      graphics.drawLine(122, 122, 113, 113);
    }

  }

  /**
   * Shows timeLeft as two 9-pixel digits cut from digitsImage: shifting the sheet left by 9 times
   * a digit brings that digit under the 9-pixel clip. For 28, tens 2 is drawn at 57 - 18 = 39 and
   * ones 8 at 67 - 72 = -5. Below 10 the tens cell shows the unshifted first glyph.
   */
  private void drawNumber(Graphics graphics) {
    graphics.setClip(54, 17, 24, 19);
    if (this.game.timeLeft < 10) {
      drawImageTopLeft(graphics, numberBackgroundImage, 30, 17);
      graphics.setClip(57, 19, 9, 15);
      drawImageTopLeft(graphics, digitsImage, 57, 19);
      graphics.setClip(67, 19, 9, 15);
      drawImageTopLeft(graphics, digitsImage, 67 - 9 * this.game.timeLeft, 19);
    } else {
      // Splits the decimal text into its first two characters, which covers values from 10 to 99.
      String digits = "" + this.game.timeLeft;
      int tens = Integer.parseInt(digits.substring(0, 1));
      int ones = Integer.parseInt(digits.substring(1, 2));
      drawImageTopLeft(graphics, numberBackgroundImage, 54, 17);
      graphics.setClip(57, 19, 9, 15);
      drawImageTopLeft(graphics, digitsImage, 57 - 9 * tens, 19);
      graphics.setClip(67, 19, 9, 15);
      drawImageTopLeft(graphics, digitsImage, 67 - 9 * ones, 19);
    }

  }

  private void drawGround(Graphics graphics) {
    graphics.setClip(0, 72, 128, 27);
    drawImageTopLeft(graphics, groundImage, 0, 72);
  }

  /**
   * The count is taken from a 13-pixel-wide strip of lapImage; each completed lap moves the sheet
   * 13 pixels right, so lapsDone 1 puts it at 83 and the clip at 114 shows its columns 31 to 43.
   */
  private void drawLapCount(Graphics graphics) {
    graphics.setClip(95, 2, 17, 10);
    drawImageTopLeft(graphics, lapImage, 95, 2);
    graphics.setClip(114, 2, 13, 10);
    drawImageTopLeft(graphics, lapImage, 113 - (43 - 13 * this.game.lapsDone), 2);
  }

  /**
   * Smoke appears only while accelerating and steering; the frame alternates with the parity of
   * distance, and right turns use the mirrored image.
   */
  private void drawSmoke(Graphics graphics) {
    if (this.game.steer < 0 && this.game.accelerating) {
      if (this.game.distance % 2 == 0) {
        graphics.setClip(68, 120, 22, 8);
        drawImageTopLeft(graphics, smokeImage, 68, 120);
      } else {
        graphics.setClip(68, 120, 26, 8);
        drawImageTopLeft(graphics, smokeImage, 46, 120);
      }
    }

    if (this.game.steer > 0 && this.game.accelerating) {
      if (this.game.distance % 2 == 0) {
        graphics.setClip(37, 120, 22, 8);
        drawImageDirect(graphics, smokeImage, 11, 120);
      } else {
        graphics.setClip(37, 120, 26, 8);
        drawImageDirect(graphics, smokeImage, 37, 120);
      }
    }
  }

  /**
   * Each case both draws and manages images for one game state: it frees images from an earlier
   * state, loads its own if still null, and may set flags on the game that the canvas reads.
   */
  public void paint(Graphics graphics) {
    switch (RacingCanvas.state) {
    case 0:
      // screenShown is set only on the frame that performs the load.
      if (splashImage == null) {
        splashImage = loadImage("/1.png");
        this.game.screenShown = true;
      }
      if (splashImage != null) {
        drawImageTopLeft(graphics, splashImage, 0, 0);
      }
      break;
    case 10:
      if (splashImage != null) {
        splashImage = null;
      }

      if (titleImage == null) {
        titleImage = loadImage("/2.png");
        this.game.screenShown = true;
      }
      if (titleImage != null) {
        drawImageTopLeft(graphics, titleImage, 0, 0);
      }
      break;
    case 15:
      // Cleared here so the car-selection screen starts with the flag false; states 0 and 10 set
      // it when they load their image.
      this.game.screenShown = false;
      if (titleImage != null) {
        titleImage = null;
      }

      if (finishImage != null) {
        finishImage = null;
      }

      if (powerImage == null) {
        powerImage = loadImage("/power.png");
      }

      if (carSelectImage == null) {
        carSelectImage = loadImage("/car0.png");
      }

      if (topImage == null) {
        topImage = loadImage("/top.png");
      }

      if (boxImage == null) {
        boxImage = loadImage("/box.png");
      }

      if (selectArrowsImage == null) {
        selectArrowsImage = loadImage("/arrow46.png");
      }

      if (pressKeyImage == null) {
        pressKeyImage = loadImage("/presskey.png");
      }

      if (ptImage == null) {
        ptImage = loadImage("/pt.png");
      }

      drawImageTopLeft(graphics, topImage, 0, 0);
      graphics.setColor(46, 0, 0);
      graphics.fillRect(0, 45, 128, 110);
      drawImageTopLeft(graphics, boxImage, 33, 50);
      graphics.setClip(11, 64, 14, 19);
      drawImageTopLeft(graphics, selectArrowsImage, 11, 64);
      graphics.setClip(100, 64, 14, 19);
      drawImageTopLeft(graphics, selectArrowsImage, 86, 64);
      graphics.setClip(0, 116, 128, 12);
      drawImageTopLeft(graphics, pressKeyImage, 0, 116);
      graphics.setClip(35, 100, 10, 13);
      drawImageTopLeft(graphics, ptImage, 35, 100);
      // menuIndex 0, 1 and 2 select the three cars; each pair of offsets chooses which part of
      // powerImage shows in the two 43-by-4 bars for that car.
      if (this.game.menuIndex == 0) {
        graphics.setClip(45, 100, 43, 4);
        drawImageTopLeft(graphics, powerImage, 45, 100);
        graphics.setClip(45, 108, 43, 4);
        drawImageTopLeft(graphics, powerImage, 2, 108);
      } else if (this.game.menuIndex == 1) {
        graphics.setClip(45, 100, 43, 4);
        drawImageTopLeft(graphics, powerImage, 2, 100);
        graphics.setClip(45, 108, 43, 4);
        drawImageTopLeft(graphics, powerImage, -41, 108);
      } else {
        graphics.setClip(45, 100, 43, 4);
        drawImageTopLeft(graphics, powerImage, -85, 100);
        graphics.setClip(45, 108, 43, 4);
        drawImageTopLeft(graphics, powerImage, 45, 108);
      }

      if (carSelectImage != null) {
        graphics.setClip(40, 56, 47, 37);
        // Car frames are 47 pixels wide, so menuIndex 2 places the sheet at 40 - 94 = -54 and the
        // clip at 40 shows its columns 94 to 140.
        drawImageTopLeft(graphics, carSelectImage, -this.game.menuIndex * 47 + 40, 56);
      }
      break;
    // This state only swaps image sets and draws nothing; raceImagesLoaded tells the game the race
    // images are loaded.
    case 20:
      if (powerImage != null) {
        powerImage = null;
      }

      if (carSelectImage != null) {
        carSelectImage = null;
      }

      if (topImage != null) {
        topImage = null;
      }

      if (boxImage != null) {
        boxImage = null;
      }

      if (selectArrowsImage != null) {
        selectArrowsImage = null;
      }

      if (pressKeyImage != null) {
        pressKeyImage = null;
      }

      if (ptImage != null) {
        ptImage = null;
      }

      // Race images; the digits, ready, curve, smoke and lap images are loaded later, on the first
      // frame of state 25.
      if (objectImage == null) {
        objectImage = loadImage("/object.png");
      }

      if (car1Image == null) {
        car1Image = loadImage("/car1.png");
      }

      if (car2Image == null) {
        car2Image = loadImage("/car2.png");
      }

      if (car3Image == null) {
        car3Image = loadImage("/car3.png");
      }

      if (meterImage == null) {
        meterImage = loadImage("/meter.png");
      }

      if (backgroundImage == null) {
        backgroundImage = loadImage("/bg.png");
      }

      if (groundImage == null) {
        groundImage = loadImage("/ground.png");
      }

      if (numberBackgroundImage == null) {
        numberBackgroundImage = loadImage("/numbg.png");
      }

      if (topBarImage == null) {
        topBarImage = loadImage("/topbg.png");
      }

      this.game.raceImagesLoaded = true;
      break;
    case 25:
      if (digitsImage == null) {
        digitsImage = loadImage("/num.png");
      }

      // The countdown frame repeats the race scene of state 30 without smoke, curve signs or the
      // checkpoint and track-name overlays, and lays readyImage on top.
      graphics.setColor(119, 255, 255);
      graphics.fillRect(0, 0, 128, 7);
      graphics.setColor(209, 225, 170);
      graphics.setClip(0, 99, 128, 29);
      graphics.fillRect(0, 99, 128, 29);
      this.drawGround(graphics);
      // heading plus bend is the sideways tilt per row used by drawTrack.
      this.drawTrack(graphics, this.game.heading + this.game.bend);
      this.drawCarSprite(graphics, this.game.carX, this.game.carY, this.game.steer);
      graphics.setClip(100, 99, 28, 29);
      drawImageTopLeft(graphics, meterImage, 100, 99);
      this.drawNeedle(graphics);
      if (readyImage == null) {
        readyImage = loadImage("/ready.png");
      }

      graphics.setClip(0, 0, 128, 15);
      drawImageTopLeft(graphics, topBarImage, 0, 0);
      this.drawNumber(graphics);
      // countdownStep 0 shows the top 21 rows of readyImage; otherwise it is drawn 20 pixels
      // higher so a lower frame shows through the same clip.
      if (this.game.countdownStep == 0) {
        graphics.setClip(40, 58, 70, 21);
        drawImageTopLeft(graphics, readyImage, 40, 58);
      } else {
        graphics.setClip(44, 58, 70, 21);
        drawImageTopLeft(graphics, readyImage, 44, 38);
      }

      if (curveImage == null) {
        curveImage = loadImage("/curve.png");
      }

      if (smokeImage == null) {
        smokeImage = loadImage("/smoke.png");
      }

      if (lapImage == null) {
        lapImage = loadImage("/lap.png");
      }

      if (lapImage != null) {
        this.drawLapCount(graphics);
      }
      break;
    case 30:
      if (readyImage != null) {
        readyImage = null;
      }

      graphics.setColor(119, 255, 255);
      graphics.fillRect(0, 0, 128, 7);
      graphics.setColor(209, 225, 170);
      graphics.setClip(0, 99, 128, 29);
      graphics.fillRect(0, 99, 128, 29);
      this.drawGround(graphics);
      // drawTrack runs before the overlays below because it may start checkpointTimer and set
      // crashed during this same frame.
      this.drawTrack(graphics, this.game.heading + this.game.bend);
      this.drawCarSprite(graphics, this.game.carX, this.game.carY, this.game.steer);
      this.drawSmoke(graphics);
      graphics.setClip(100, 99, 28, 29);
      drawImageTopLeft(graphics, meterImage, 100, 99);
      this.drawNeedle(graphics);
      graphics.setClip(0, 0, 128, 15);
      drawImageTopLeft(graphics, topBarImage, 0, 0);
      this.drawNumber(graphics);
      // A curve sign is shown for eight frames: curveTimer passes 7 on the eighth, which clears
      // sectionType and advances sectionIndex, capped at 64. Types 0 and 1 use the mirrored icon,
      // 2 and 3 the plain one, and x 40 or 58 picks its frame.
      if (this.game.sectionType > -1) {
        ++this.curveTimer;
        graphics.setClip(58, 44, 18, 18);
        if (this.game.sectionType == 0) {
          drawImageDirect(graphics, curveImage, 40, 44);
        } else if (this.game.sectionType == 1) {
          drawImageDirect(graphics, curveImage, 58, 44);
        } else if (this.game.sectionType == 2) {
          drawImageTopLeft(graphics, curveImage, 58, 44);
        } else if (this.game.sectionType == 3) {
          drawImageTopLeft(graphics, curveImage, 40, 44);
        }

        if (this.curveTimer > 7) {
          this.game.sectionType = -1;
          if (this.game.sectionIndex < 64) {
            ++this.game.sectionIndex;
          }

          this.curveTimer = 0;
        }
      }

      // Started at 1 by drawTrack, the banner shows with counts 2 to 11, so for ten frames, and
      // timeLeft is held at 28 on each of them.
      if (this.checkpointTimer > 0) {
        ++this.checkpointTimer;
        if (checkpointImage == null) {
          checkpointImage = loadImage("/checkpoint.png");
        }

        if (checkpointImage != null) {
          graphics.setClip(33, 65, 68, 10);
          drawImageTopLeft(graphics, checkpointImage, 33, 65);
        }

        if (this.checkpointTimer > 10) {
          this.checkpointTimer = 0;
          checkpointImage = null;
        }

        this.game.timeLeft = 28;
      }

      this.drawLapCount(graphics);
      // The track name appears for 31 frames: messageTimer passes 30 on the 31st, which clears
      // checkpointReached and moves checkpointIndex on, capped at 8.
      if (this.game.checkpointReached) {
        if (arrowImage == null) {
          arrowImage = loadImage("/arrow.png");
        }

        if (arrowImage != null) {
          graphics.setClip(0, 3, 5, 9);
          drawImageTopLeft(graphics, arrowImage, 0, 3);
          graphics.setFont(smallFont);
          graphics.setClip(6, 3, 95, 15);
          graphics.setColor(16777215);
          graphics.drawString(this.game.trackNames[this.game.checkpointIndex], 6, 3, Graphics.TOP | Graphics.LEFT);
          ++this.messageTimer;
          if (this.messageTimer > 30) {
            this.messageTimer = 0;
            this.game.checkpointReached = false;
            if (this.game.checkpointIndex < 8) {
              ++this.game.checkpointIndex;
            }

            arrowImage = null;
          }
        }
      }
      break;
    case 35:
      if (readyImage == null) {
        readyImage = loadImage("/ready.png");
      }

      if (readyImage != null) {
        graphics.setClip(37, 61, 70, 34);
        // readyImage is drawn 75 pixels above the clip top so a lower frame of the sheet shows.
        drawImageTopLeft(graphics, readyImage, 37, 61 - 75);
      }
      break;
    case 40:
      // Releases the race images before loading the finish image; the digits, ground, top bar and
      // number background images stay loaded for state 50.
      if (objectImage != null) {
        objectImage = null;
      }

      if (car1Image != null) {
        car1Image = null;
      }

      if (car2Image != null) {
        car2Image = null;
      }

      if (car3Image != null) {
        car3Image = null;
      }

      if (meterImage != null) {
        meterImage = null;
      }

      if (backgroundImage != null) {
        backgroundImage = null;
      }

      if (curveImage != null) {
        curveImage = null;
      }

      if (smokeImage != null) {
        smokeImage = null;
      }

      if (lapImage != null) {
        lapImage = null;
      }

      this.clearScreen(graphics);
      graphics.setFont(smallFont);
      if (finishImage == null) {
        finishImage = loadImage("/finish.png");
      }

      if (finishImage != null) {
        drawImageTopLeft(graphics, finishImage, 28, 10);
        // lapTimes share raceStartTime's millisecond clock and are cumulative, so each lap's
        // seconds are its cumulative time minus the earlier laps; with laps ending 40, 85 and 130
        // seconds after the start, lap1 is 40, lap2 45 and lap3 45.
        int lap1 = (int)((this.game.lapTimes[0] - this.game.raceStartTime) / 1000L);
        int lap2 = (int)((this.game.lapTimes[1] - this.game.raceStartTime) / 1000L) - lap1;
        int lap3 = (int)((this.game.lapTimes[2] - this.game.raceStartTime) / 1000L) - lap2 - lap1;
        int total = (int)((this.game.raceEndTime - this.game.raceStartTime) / 1000L);
        graphics.setColor(16777215);
        graphics.drawString("LAP 1 : " + this.formatTime(lap1), 30, 60, Graphics.TOP | Graphics.LEFT);
        graphics.drawString("LAP 2 : " + this.formatTime(lap2), 30, 75, Graphics.TOP | Graphics.LEFT);
        graphics.drawString("LAP 3 : " + this.formatTime(lap3), 30, 90, Graphics.TOP | Graphics.LEFT);
        graphics.drawString("Total : " + this.formatTime(total), 30, 105, Graphics.TOP | Graphics.LEFT);
      }
      break;
    case 50:
      this.drawNumber(graphics);
      if (readyImage == null) {
        readyImage = loadImage("/ready.png");
      }

      if (readyImage != null) {
        graphics.setClip(37, 61, 70, 34);
        drawImageTopLeft(graphics, readyImage, 37, 20);
      }
      break;
    default:
      break;
    }

  }

  /**
   * Formats whole seconds as minutes, an apostrophe, seconds and a double quote, with no zero
   * padding: 125 gives 2'5".
   */
  private String formatTime(int totalSeconds) {
    String result = "";
    int minutes = totalSeconds / 60;
    int seconds = totalSeconds % 60;
    return result + minutes + "'" + seconds + '"';
  }
}
