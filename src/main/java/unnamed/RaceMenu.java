/*
 * Draws the menu screens and runs their input, one screen per call, chosen by GameCanvas.state.
 * Each call repaints the background, advances the shared frame counter, draws the screen for the
 * current state, reads the key and soft-key flags, and returns the state to show next. Screens
 * pass data through shared fields: the main menu stores nextState, the category screen (33) loads
 * pilotImage and sets MotoMidlet.difficulty, and the pilot screen (44) uses all three before
 * jumping to nextState. The cursor field is shared by several screens, so some transitions reset
 * it before the next screen reads it. After a screen handles a key, it clears the GameCanvas key
 * fields so the same press is not handled again on the next frame.
 */
package unnamed;

import Moto.MotoMidlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class RaceMenu {

	public int baseValue = 150;

	/**
	 * Position within the current page of menuItems; static, and reset to 0 at the end of
	 * drawState whenever the returned state is not the main menu.
	 */
	public static int menuIndex = 0;

	/**
	 * Intro clock for state 40, raised by 20 each frame, so the intro takes 45 frames to go from
	 * -620 to 280, where the title flash happens.
	 */
	public int introTimer = -620;
	public boolean switchingBike = false;
	public boolean confirmingBike = false;

	/**
	 * Home x positions of the bike and stats panels in state 12; the end of that case snaps both
	 * back here whenever no animation flag is set.
	 */
	public int bikePanelX = 9;
	public int statsPanelX = 6;

	public int nextState;

	/**
	 * Raised once per drawState call and used for the arrow bobbing and the parallax scrolling in
	 * state 8.
	 */
	public int frame;

	public Image pilotImage;

	public int scrollY = 14;

	/**
	 * Cursor shared by the track, career, results, options, category and pilot screens; each
	 * screen wraps it to its own range.
	 */
	public int cursor;

	/**
	 * Map marker offsets for the track screen, indexed by cursor; markerY values get 88 added when
	 * drawn.
	 */
	public int[] markerX = {
		82, 89, 83, 144, 83, 85, 87, 85, -5
	};

	public int[] markerY = {
		50, 51, 46, 53, 42, 48, 44, 44, -5
	};

	/**
	 * One row per menu page, chosen by GameCanvas.menuPage; each value is both an index into
	 * Texts.menuLabels and the action code switched on in state 4.
	 */
	public final int[][] menuItems = {
		{
			4, 1, 2, 3
		}, {
			9, 10, 15, 12, 1, 14, 13, 3
		}
	};

	/**
	 * Moves cursor by one for direction codes 1 and 2 (back) or 5 and 6 (forward), wrapping within
	 * 0..count; with count 2 and cursor 0, a back press gives -1, which wraps to 2.
	 */
	public void updateCursor(int count) {
		if (!GameCanvas.keyPressed) {
			return;
		}

		if (GameCanvas.keyDirection == 1) {
			cursor--;
		}
		if (GameCanvas.keyDirection == 6) {
			cursor++;
		}
		if (GameCanvas.keyDirection == 2) {
			cursor--;
		}
		if (GameCanvas.keyDirection == 5) {
			cursor++;
		}

		if (cursor < 0) {
			cursor = count;
		}
		if (cursor > count) {
			cursor = 0;
		}
		// Clears the direction so a held key does not move the cursor again on the next frame.
		GameCanvas.keyDirection = 0;
	}

	public int drawState(Graphics graphics, int key, boolean fire, int width,
			int height) {
		
		int state = GameCanvas.state;
		int menu = GameCanvas.menuPage;
		
		GameCanvas.drawRegion(0, 0, 176, 208, 0, 0, GameCanvas.backgroundImage);
		frame++;

		switch (state) {
		case 3:
			// Draws all lines except the last one, 15 px apart, starting from scrollY.
			for (int index = 0; index < Texts.scrollLines.length - 1; index++) {
				GameCanvas.drawText(205, 255, 69, Texts.scrollLines[index], width / 2, scrollY + index * 15,
						1);
			}

			// Scrolls up 1 px per frame until the block's bottom edge reaches the screen height;
			// with 20 lines and a height of 208, scrolling stops at scrollY -92.
			if (scrollY + Texts.scrollLines.length * 15 > height) {
				scrollY--;
			}

			GameCanvas.drawSoftKeys();
			if (GameCanvas.isSelectPressed()) {
				state = 4;
				GameCanvas.keyDirection = 0;
				GameCanvas.softKey = 0;
				// Restores the start position so the text starts from the top the next time this
				// screen opens.
				scrollY = 14;
			}
			break;

		case 4: // Menú principal
			GameCanvas.drawRegion(0, 0, 176, 208, 0, 0, GameCanvas.menuBackground);
			GameCanvas.drawRegion(0, 0, 212, 124, 0, 84, GameCanvas.titleImage);
			GameCanvas.drawRegion(0, 0, 176, 24, 0, height - 24, GameCanvas.bottomBar);
			GameCanvas.playMusic(0, 1);

			GameCanvas.drawText(205, 255, 69, Texts.menuLabels[menuItems[menu][menuIndex]], width / 2, 67, 1);

			// The arrows bob outward by frame/4%8, a 0..7 cycle of 32 frames; at frame 13 with
			// width 176, the right arrow is at x 148 and the left one at x 19.
			GameCanvas.drawRegion(9, 88, 8, 11, width - width / 8 - 9 + frame / 4 % 8, 66, GameCanvas.uiImage);
			GameCanvas.drawRegion(0, 88, 8, 11, width / 8 - frame / 4 % 8, 66, GameCanvas.uiImage);

			if (fire) {
				if (key == 2) {
					if (menuIndex > 0) {
						menuIndex--;
					} else {
						// Moving back from the first item wraps to the last item of the current
						// page.
						menuIndex = menuItems[menu].length - 1;
					}
				}

				if (key == 5) {
					if (menuIndex < menuItems[menu].length - 1) {
						menuIndex++;
					} else {
						menuIndex = 0;
					}
				}

				if ((key == 35 && menu == 1)) {
					state = 3;
				}

				// Confirms the selected item; the value from menuItems picks the action, not the
				// item's position.
				if (key == 8 || GameCanvas.softKey == -7) {
					switch (menuItems[menu][menuIndex]) {
					case 1:
						state = 5;
						break;
					case 2:
						// Opens the second page and stays in state 4; menuIndex is set to 0 here
						// because the reset at the end of the method only runs when the state
						// changes.
						state = 4;
						menuIndex = 0;
						GameCanvas.menuPage = 1;
						break;
					case 3:
						state = 6;
						break;
					case 4:
						// Item 4 returns the page number itself as the state.
						state = menu;
						break;
					case 9:
						// Both race entries go through the category screen (33), which then goes
						// through the pilot screen; nextState tells the pilot screen where to go
						// at the end.
						nextState = 7;
						GameCanvas.resetRace();
						GameCanvas.gameMode = 0;
						state = 33;
						break;
					case 10:
						nextState = 10;
						cursor = 0;
						state = 33;
						break;
					case 11:
						state = 9;
						GameCanvas.gameMode = 2;
						break;
					case 12:
						state = 41;
						cursor = 0;
						break;
					case 13:
						state = 3;
						break;
					case 14:
						state = 42;
						break;
					case 15:
						nextState = 7;
						GameCanvas.resetRace();
						GameCanvas.gameMode = 3;
						state = 33;
						break;
					}
				}

				GameCanvas.keyDirection = 0;
				GameCanvas.keyPressed = false;
				GameCanvas.softKey = 0;
			}
			break;

		case 5:
			int y = 28;
			for (int index = 0; index < Texts.infoLines.length - 1; index++) {
				GameCanvas.drawText(205, 255, 69, Texts.infoLines[index], width / 2, y, 1);
				// Entries that are the same object as the "" literal advance by only 6 px, giving
				// a smaller gap between paragraphs.
				if (Texts.infoLines[index] == "") {
					y += 6;
				} else {
					y += 15;
				}
			}

			GameCanvas.drawSoftKeys();
			if (GameCanvas.isSelectPressed()) {
				state = 4;
				GameCanvas.keyDirection = 0;
				GameCanvas.softKey = 0;
			}
			break;

		case 7:
			if (fire) {
				if (GameCanvas.softKey == -6) {
					state = 4;
					GameCanvas.enterState(4, 1);
				}

				if (key == 2) {
					cursor--;
				}
				if (key == 5) {
					cursor++;
				}

				// The theme is loaded from the cursor before the wrap below; a single key value
				// cannot both move and confirm, so the cursor is still in range here.
				if (key == 8 || GameCanvas.softKey == -7) {
					state = 8;
					GameCanvas.track.setTheme(cursor);
				}

				GameCanvas.keyDirection = 0;
				GameCanvas.keyPressed = false;
				GameCanvas.softKey = 0;

				// Wraps against the number of track names.
				if (cursor < 0) {
					cursor = Texts.trackNames.length - 1;
				}
				if (cursor >= Texts.trackNames.length) {
					cursor = 0;
				}
			}

			GameCanvas.drawRegion(0, 13, 150, 75, 13, 110, GameCanvas.uiImage);
			GameCanvas.drawRegion(9, 88, 8, 11, width - width / 8 - 9 + frame / 4 % 8, 70, GameCanvas.uiImage);
			GameCanvas.drawRegion(0, 88, 8, 11, width / 8 - frame / 4 % 8, 70, GameCanvas.uiImage);
			// Marker on the map for the highlighted track; the 5x5 dot is centred on the offset by
			// the -2.
			GameCanvas.drawRegion(19, 88, 5, 5, markerX[cursor] - 2, markerY[cursor] - 2 + 90, GameCanvas.uiImage);
			GameCanvas.drawText(255, 255, 0, Texts.trackNames[cursor], width / 2, 40, 1);
			// Thumbnails are 22 px wide side by side in uiImage, so track n starts at x n*22.
			GameCanvas.drawRegion(cursor * 22, 0, 22, 13, width / 2 - 12, 70, GameCanvas.uiImage);

			GameCanvas.drawText(205, 255, 69, "menú", 8, height - 16, 4);

			GameCanvas.drawSoftKeys();
			break;

		case 8:
			GameCanvas.playMusic(1, 1);

			// Parallax: layer 0 moves 1 px per frame and layer 1 moves 2 px per frame; both wrap
			// at the 352-px strip width, and the sign fix keeps the offset positive if frame
			// overflows to a negative value.
			int offset = frame % 352;
			if (offset < 0) {
				offset += 352;
			}
			
			graphics.setColor(GameCanvas.track.bgColor[0], GameCanvas.track.bgColor[1], GameCanvas.track.bgColor[2]);
			graphics.fillRect(0, 67, 176, 45);
			
			// For example, at frame 400 the offset is 48, so the two copies of layer 0 are drawn
			// at x -224 and 128, covering the 176-px view.
			GameCanvas.drawRegion(0, 0, 352, 45, -offset - 176, 67, GameCanvas.trackLayers[0]);
			GameCanvas.drawRegion(0, 0, 352, 45, -offset + 176, 67, GameCanvas.trackLayers[0]);

			int offset2 = (frame * 2) % 352;
			if (offset2 < 0) {
				offset2 += 352;
			}
			GameCanvas.drawRegion(0, 0, 352, 45, -offset2, 67, GameCanvas.trackLayers[1]);
			// The second copy, 352 px to the right, fills the gap left as the first one slides
			// out; at frame 400 they are at x -96 and 256.
			GameCanvas.drawRegion(0, 0, 352, 45, -offset2 + 352, 67, GameCanvas.trackLayers[1]);

			GameCanvas.drawText(255, 255, 0, GameCanvas.track.name, width / 2, 40, 1);
			GameCanvas.drawText(255, 255, 0, Texts.trackLabels[0] + ": ", 20, 130, 4);
			GameCanvas.drawRegion(25 + GameCanvas.track.variant * 16, 88, 15, 15, 89, 128, GameCanvas.uiImage);
			// The length shown is segmentCount*11.
			GameCanvas.drawText(255, 255, 0, Texts.trackLabels[1] + ": " + GameCanvas.track.segmentCount * 11, 20, 150, 4);
			GameCanvas.drawText(255, 255, 0, Texts.trackLabels[2] + ": " + GameCanvas.track.laps, 20, 170, 4);

			GameCanvas.drawText(255, 255, 0, Texts.trackSoftKeys[0], 5, height - 14, 4);
			GameCanvas.drawText(255, 255, 0, Texts.trackSoftKeys[1], width - 5, height - 14, 8);

			if (fire) {

				if (key == 8 || GameCanvas.softKey == -7) {
					state = -2;

					// One row per bikeType (0..5): max speed, acceleration and braking, copied to
					// the player's rider just before the race state (-2) starts.
					int[][] bikeStats = {
						{
							250, 4, 12
						}, {
							240, 5, 12
						}, {
							240, 4, 14
						}, {
							225, 5, 14
						}, {
							250, 5, 10
						}, {
							250, 3, 14
						}
					};

					GameCanvas.riders[0].maxSpeed = bikeStats[GameCanvas.riders[0].bikeType][0];
					GameCanvas.riders[0].accel = bikeStats[GameCanvas.riders[0].bikeType][1];
					GameCanvas.riders[0].brake = bikeStats[GameCanvas.riders[0].bikeType][2];

				}

				// This soft key goes to bike selection instead of starting the race.
				if (GameCanvas.softKey == -6) {
					state = 12;
				}

				GameCanvas.keyDirection = 0;
				GameCanvas.keyPressed = false;
				GameCanvas.softKey = 0;
			}

			break;

		case 9: // Loading
			GameCanvas.drawText(255, 255, 0, "Espera por favor", width / 2, 70, 1);
			break;

		case 10:
			String nameText;
			if (MotoMidlet.careerWeatherOn) {
				nameText = Texts.onText;
			} else {
				nameText = Texts.offText;
			}

			for (int index = 0; index < 3; index++) {
				int tint;
				if (cursor == index) {
					tint = 0;
				} else {
					tint = 255;
				}
				GameCanvas.drawText(255, 255, tint, Texts.careerOptions[index], width / 2, 40 + index * 20, 1);
			}

			GameCanvas.drawText(100, 255, 100, Texts.careerLabels[0], width / 2, 105, 1);
			GameCanvas.drawText(255, 255, 0, Texts.careerLabels[1] + " - " + MotoMidlet.scores[0], 40, 125, 4);
			GameCanvas.drawText(255, 255, 0, Texts.careerLabels[2] + " - " + Texts.trackNames[MotoMidlet.selectedSlot], 40,
					145, 4);
			GameCanvas.drawText(255, 255, 0,
					Texts.careerLabels[3] + " - " + Texts.categoryNames[MotoMidlet.careerClass - 1], 40, 165, 4);
			GameCanvas.drawText(255, 255, 0, Texts.careerLabels[4] + " - " + nameText, 40, 185, 4);

			if (fire) {
				if (key == 1) {
					cursor--;
				}

				if (key == 6) {
					cursor++;
				}

				if (key == 8 || GameCanvas.softKey == -7) {
					switch (cursor) {
					case 0:
						GameCanvas.startCareer();
						GameCanvas.gameMode = 1;
						// Continue: restores the saved track slot and every rider's points from
						// MotoMidlet before loading that track.
						GameCanvas.trackIndex = MotoMidlet.selectedSlot;

						for (int index = 0; index < 8; index++) {
							GameCanvas.riders[index].points = MotoMidlet.scores[index];
						}
						for (int index = 1; index < 8; index++) {
							// MotoMidlet.careerClass holds the category as 1..3, hence the -1 when used
							// as an index.
							GameCanvas.riders[index].label = GameCanvas.rivalNames[MotoMidlet.careerClass - 1][index];
						}
						GameCanvas.riders[0].label = MotoMidlet.defaultPlayer;

						state = 8;

						GameCanvas.track.setTheme(GameCanvas.trackIndex);
						break;

					case 1:
						GameCanvas.startCareer();
						GameCanvas.gameMode = 1;

						// New career: copies the current weather, player name and difficulty into
						// the career fields and starts at track 0.
						MotoMidlet.careerWeatherOn = MotoMidlet.weatherOn;
						MotoMidlet.defaultPlayer = GameCanvas.riders[0].label;
						MotoMidlet.careerClass = MotoMidlet.difficulty;
						MotoMidlet.selectedSlot = 0;

						state = 8;

						GameCanvas.track.setTheme(0);
						break;

					case 2:
						state = 4;
						break;
					}
				}

				GameCanvas.keyDirection = 0;
				GameCanvas.keyPressed = false;
				GameCanvas.softKey = 0;
			}

			// Wrapping is outside the fire block, so it also fixes a cursor left out of range by
			// another screen.
			if (cursor < 0) {
				cursor = 2;
			}
			if (cursor > 2) {
				cursor = 0;
			}
			break;

		case 11:
			for (int index = 0; index < 3; index++) {
				int tint;
				if (cursor == index) {
					tint = 0;
				} else {
					tint = 255;
				}
				GameCanvas.drawText(255, 255, tint, Texts.resultOptions[index], width / 2, 40 + index * 20, 1);
			}

			if (fire) {
				if (key == 1) {
					cursor--;
				}

				if (key == 6) {
					cursor++;
				}

				if (key == 8 || GameCanvas.softKey == -7) {
					switch (cursor) {
					// Options 0 and 1 both advance trackIndex before loading. Only option 0 also
					// stores the new slot and every rider's points in MotoMidlet.
					case 0:
						GameCanvas.resetRace();
						state = 8;

						// The pre-increment moves to the next track before its theme is loaded.
						GameCanvas.track.setTheme(++GameCanvas.trackIndex);

						MotoMidlet.selectedSlot = GameCanvas.trackIndex;

						for (int index = 0; index < 8; index++) {
							MotoMidlet.scores[index] = GameCanvas.riders[index].points;
						}
						break;

					case 2:
						state = 4;
						break;

					case 1:
						GameCanvas.resetRace();

						state = 8;

						GameCanvas.track.setTheme(++GameCanvas.trackIndex);
						break;
					}
				}

				GameCanvas.keyDirection = 0;
				GameCanvas.keyPressed = false;
				GameCanvas.softKey = 0;
			}

			if (cursor < 0) {
				cursor = 2;
			}
			if (cursor > 2) {
				cursor = 0;
			}
			break;

		// Each row of s lists three (start angle, extent) pairs whose extents add up to 360, and
		// each sector starts where the one before it ends, so together they fill the pie chart.
		case 12: // Selección de moto
			// Ángulo inicial y extensión de cada sector del gráfico, por tipo de moto
			short[][] s = {
				{
					45, 120, 165, 120, 285, 120
				}, {
					60, 105, 165, 150, 315, 105
				}, {
					75, 105, 180, 105, 285, 150
				}, {
					90, 80, 170, 140, 310, 140
				}, {
					40, 120, 160, 150, 310, 90
				}, {
					60, 120, 180, 90, 270, 150
				}
			};

			GameCanvas.playMusic(2, 1);

			// Switching runs in two halves. A negative nudge puts bikePanelX below 9, so the
			// panels slide 20 px per frame until it reaches -164 or less. Then the panels jump to
			// the far side and the bike changes, and the branch above slides them back to 9. From
			// -1, this takes 9 frames out and 9 frames back.
			if (switchingBike) {
				if (bikePanelX > 9) {
					bikePanelX -= 20;
					statsPanelX += 20;

					// 176 minus a multiple of 20 never equals 9, so the slide always overshoots
					// and is clamped here, which ends the animation.
					if (bikePanelX < 9) {
						bikePanelX = 9;
						switchingBike = false;
						statsPanelX = 6;
					}
				}

				if (bikePanelX < 9) {
					bikePanelX -= 20;
					statsPanelX += 20;

					if (bikePanelX <= -164) {
						bikePanelX = 176;
						statsPanelX = -164;
						// The pre-increment is reduced modulo 6, so bike 5 wraps to 0.
						GameCanvas.riders[0].bikeType = ++GameCanvas.riders[0].bikeType % 6;
					}
				}
			}

			// From the 23 set on confirm, the panel moves 30 px per frame and passes 176 after 6
			// frames, and then the race info screen opens.
			if (confirmingBike) {
				bikePanelX += 30;

				if (bikePanelX >= 176) {
					state = 8;
					confirmingBike = false;
				}
			}

			GameCanvas.drawRegion(0, 0, 164, 64, statsPanelX, 30, GameCanvas.statsPanel);
			GameCanvas.drawRegion(0, 0, 158, 86, bikePanelX, 100, GameCanvas.bikePanel);
			GameCanvas.drawText(255, 255, 0, Texts.bikeSoftKeys[0], 5, height - 14, 4);
			GameCanvas.drawText(255, 255, 0, Texts.bikeSoftKeys[1], width - 5, height - 14, 8);

			// Percent is extent*10/36, the share of 360 degrees, cut down to a whole number; an
			// extent of 120 shows 33%.
			GameCanvas.drawText(120, 218, 255,
					s[GameCanvas.riders[0].bikeType][1] * 10 / 36 + "%", statsPanelX + 140, 29, 4);
			GameCanvas.drawText(0, 174, 239,
					s[GameCanvas.riders[0].bikeType][5] * 10 / 36 + "%", statsPanelX + 140, 49, 4);
			GameCanvas.drawText(0, 84, 166,
					s[GameCanvas.riders[0].bikeType][3] * 10 / 36 + "%", statsPanelX + 140, 69, 4);

			graphics.setColor(120, 218, 255);
			graphics.fillArc(statsPanelX + 55, 34, 55, 55, s[GameCanvas.riders[0].bikeType][0],
					s[GameCanvas.riders[0].bikeType][1]);
			graphics.fillRect(statsPanelX + 124, 30, 8, 8);

			graphics.setColor(0, 84, 166);
			graphics.fillArc(statsPanelX + 55, 34, 55, 55, s[GameCanvas.riders[0].bikeType][2],
					s[GameCanvas.riders[0].bikeType][3]);
			graphics.fillRect(statsPanelX + 124, 70, 8, 8);

			graphics.setColor(0, 174, 239);
			graphics.fillArc(statsPanelX + 55, 34, 55, 55, s[GameCanvas.riders[0].bikeType][4],
					s[GameCanvas.riders[0].bikeType][5]);
			graphics.fillRect(statsPanelX + 124, 50, 8, 8);

			if (fire) {
				// Input is ignored while either slide runs, so a press cannot start a second
				// animation.
				if (switchingBike || confirmingBike) {
				} else {
					if (key == 8 || GameCanvas.softKey == -7) {
						confirmingBike = true;
						// The nudges move the panel off 9 before the end of the frame; the -10 is
						// what picks the sliding-out branch on the next frame.
						bikePanelX += 14;
					}

					if (GameCanvas.softKey == -6) {
						switchingBike = true;
						bikePanelX -= 10;
					}

					GameCanvas.keyDirection = 0;
					GameCanvas.keyPressed = false;
					GameCanvas.softKey = 0;
				}
			}

			// With no animation running, both panels are held at their home positions.
			if (!switchingBike && !confirmingBike) {
				bikePanelX = 9;
				statsPanelX = 6;
			}
			break;

		case 33: // Selección de cilindrada
			GameCanvas.drawText(205, 255, 69, "Selecciona cilindrada", width / 2, 24, 1);

			for (int index = 0; index < 3; index++) {
				if (index != cursor) {
					GameCanvas.drawText(128, 200, 255, Texts.categoryNames[index], width / 2, 76 + index * 32,
							1);
				} else {
					GameCanvas.drawText(105, 255, 69, Texts.categoryNames[index], width / 2, 76 + index * 32,
							1);
				}
			}

			GameCanvas.drawSoftKeys();

			GameCanvas.drawText(205, 255, 69, "menú", 8, height - 16, 4);

			if (fire && GameCanvas.softKey == -6) {
				state = 4;
				GameCanvas.enterState(4, 1);
			}

			if (GameCanvas.isSelectPressed()) {
				// The category is stored as 1..3, which is why later code subtracts 1 when using
				// it as an index.
				MotoMidlet.difficulty = cursor + 1;
				state = 44;

				GameCanvas.enterState(44, 1);
				// The pilot sheet is loaded here because state 44 draws from pilotImage, which
				// that screen sets back to null when it exits.
				pilotImage = GameCanvas.loadImage("/pi");
			}

			// Category cursor range 0..2.
			updateCursor(2);
			break;

		case 40:
			graphics.setClip(0, 0, width, height);
			graphics.setColor(0, 0, 0);
			graphics.fillRect(0, 0, width, height);

			// Phases by timer: up to -420 the rider is drawn standing; from -400 to -20, step runs
			// 1..20 through the riding frames; from 0 on, three copies of the title slide in, each
			// reaching x 0 at 232, 222 and 212.
			if (introTimer >= 0) {
				GameCanvas.drawRegion(0, 0, 212, 124, Math.min(introTimer - 232, 0), 84, GameCanvas.titleImage);
				GameCanvas.drawRegion(0, 0, 212, 124, Math.min(introTimer - 222, 0), 84, GameCanvas.titleImage);
				GameCanvas.drawRegion(0, 0, 212, 124, Math.min(introTimer - 212, 0), 84, GameCanvas.titleImage);
			} else if (introTimer > -420) {
				int step = ((introTimer + 420) / 20);

				GameCanvas.drawRegion(0, 61 * GameCanvas.riderFrames[step], 30, 61, 80, 120 + GameCanvas.riderOffsets[step], GameCanvas.riderImage);
				GameCanvas.drawRegion(0, 52 * GameCanvas.bikeFrames[step], 39, 52, 80, 120 - GameCanvas.bikeOffsets[step], GameCanvas.bikeImage);
			} else {
				GameCanvas.riders[0].speed = 0;
				GameCanvas.riders[0].frame = 3;
				GameCanvas.riders[0].steering = 0;
				GameCanvas.riders[0].offsetX = 95;
				GameCanvas.riders[0].offsetY = 120;

				GameCanvas.riders[0].draw(graphics);

				// Java's remainder keeps the sign of the negative timer, so the sprite jitters by
				// 0, -1 or -2 px.
				GameCanvas.drawSprite(GameCanvas.spriteImage, 80, 120 + (introTimer % 3), GameCanvas.riders[0].frame, GameCanvas.spriteData);
			}

			introTimer += 20;

			// The test runs after the increment, so the white flash appears in the frame that
			// reaches exactly 280; later frames show the menu background and wait for fire.
			if (introTimer >= 280) {
				if (introTimer == 280) {
					graphics.setColor(255, 255, 255);
					graphics.fillRect(0, 0, width, height);
					GameCanvas.playMusic(0, 1);
				} else {
					GameCanvas.drawRegion(0, 0, 176, 208, 0, 0, GameCanvas.menuBackground);
					GameCanvas.drawRegion(0, 0, 212, 124, Math.min(introTimer - 212, 0), 84, GameCanvas.titleImage);

					GameCanvas.drawRegion(0, 0, 176, 24, 0, height - 24, GameCanvas.bottomBar);

					if (fire) {
						state = 4;
						GameCanvas.keyDirection = 0;
						GameCanvas.keyPressed = false;
						GameCanvas.softKey = 0;
					}
				}
			}
			break;

		case 41:
			String times;
			if (MotoMidlet.soundOn) {
				times = Texts.menuLabels[5];
			} else {
				times = Texts.menuLabels[6];
			}
			String diffText;
			if (MotoMidlet.weatherOn) {
				diffText = Texts.onText;
			} else {
				diffText = Texts.offText;
			}

			// The selected row is drawn without its blue component; the others are drawn with it
			// at 255.
			int sel1;
			if (cursor == 0) {
				sel1 = 0;
			} else {
				sel1 = 255;
			}
			GameCanvas.drawText(255, 255, sel1, Texts.backText, width / 2, 40, 1);

			int sel2;
			if (cursor == 1) {
				sel2 = 0;
			} else {
				sel2 = 255;
			}
			GameCanvas.drawText(255, 255, sel2, Texts.nameLabel + ": " + MotoMidlet.playerName, width / 2, 60, 1);

			int sel3;
			if (cursor == 2) {
				sel3 = 0;
			} else {
				sel3 = 255;
			}
			GameCanvas.drawText(255, 255, sel3, Texts.weatherLabel + ": " + diffText, width / 2, 80, 1);

			int sel4;
			if (cursor == 3) {
				sel4 = 0;
			} else {
				sel4 = 255;
			}
			GameCanvas.drawText(255, 255, sel4, times, width / 2, 100,
					1);

			int sel5;
			if (cursor == 4) {
				sel5 = 0;
			} else {
				sel5 = 255;
			}
			GameCanvas.drawText(255, 255, sel5, Texts.backText, width / 2, 120, 1);

			if (fire) {
				if (key == 1) {
					cursor--;
				}

				if (key == 6) {
					cursor++;
				}

				if (key == 8 || GameCanvas.softKey == -7) {
					switch (cursor) {
					case 1: // Nombre
						MotoMidlet.instance.showNameForm();
						break;
					case 2:
						MotoMidlet.weatherOn = !MotoMidlet.weatherOn;
						break;
					case 3:
						MotoMidlet.soundOn = !MotoMidlet.soundOn;
						break;
					// Both the first and the last rows act as back.
					case 0:
					case 4:
						state = 4;
						break;
					}
				}

				GameCanvas.keyDirection = 0;
				GameCanvas.keyPressed = false;
				GameCanvas.softKey = 0;
			}

			if (cursor < 0) {
				cursor = 4;
			}
			if (cursor > 4) {
				cursor = 0;
			}
			break;

		case 44: // Selección de pilotos
			// Each category has two 80-px frames side by side; with difficulty 2 and cursor 1, the
			// source x is (4+1-2)*80 = 240.
			GameCanvas.drawRegion((MotoMidlet.difficulty * 2 + cursor - 2) * 80, 0, 80, 95,
					width / 2 - 40, 50, pilotImage);

			String[] names = GameCanvas.pilotNames[MotoMidlet.difficulty - 1];

			GameCanvas.drawText(205, 255, 69, "Selecciona piloto", width / 2, 24, 1);

			// The second pilot of a category stays grey and cannot be selected until
			// unlocked[difficulty-1] is set.
			if (cursor == 1 && !MotoMidlet.instance.unlocked[MotoMidlet.difficulty - 1]) {
				GameCanvas.drawText(205, 255, 69, Texts.lockedText, width / 2, height - 32, 1);
				GameCanvas.drawText(128, 128, 128, names[cursor], width / 2, 158, 1);
			} else {
				GameCanvas.drawText(128, 200, 255, names[cursor], width / 2, 158, 1);
			}

			GameCanvas.drawRegion(9, 88, 8, 11, width - width / 8 - 9 + frame / 4 % 8, 100, GameCanvas.uiImage);
			GameCanvas.drawRegion(0, 88, 8, 11, width / 8 - frame / 4 % 8, 100, GameCanvas.uiImage);

			GameCanvas.drawText(205, 255, 69, "menú", 8, height - 16, 4);

			if (fire && GameCanvas.softKey == -6) {
				state = 4;
				GameCanvas.enterState(4, 1);
			}

			GameCanvas.drawSoftKeys();
			if (GameCanvas.isSelectPressed()
					&& (cursor != 1 || MotoMidlet.instance.unlocked[MotoMidlet.difficulty - 1])) {
				// Releases the sheet loaded by state 33, then goes to the screen the main menu
				// chose.
				pilotImage = null;
				GameCanvas.enterState(nextState, 1);
				state = nextState;
				GameCanvas.riders[0].label = names[cursor];

				for (int index = 1; index < 8; index++) {
					GameCanvas.riders[index].label = GameCanvas.rivalNames[MotoMidlet.difficulty - 1][index];
				}

				// Choosing the second pilot gives the first pilot's name to rider 5, so that name
				// still appears among the rivals.
				if (cursor == 1) {
					GameCanvas.riders[5].label = names[0];
				}
			}

			// Pilot cursor range 0..1.
			updateCursor(1);
			break;
		}

		// Leaving the main menu always resets its highlight, so the next visit starts at the first
		// item of the page.
		if (state != 4) {
			menuIndex = 0;
		}
		
		return state;
	}
}
