/*
 * Runs the game as a MIDlet, holding the settings, best times, names and scores in static fields
 * that the rest of the game reads and changes. On the first start, startApp loads those fields
 * from the record store, builds the name-entry form and shows the game canvas. showNameForm and
 * commandAction switch between the canvas and the form, copying the name each way. On exit,
 * destroyApp writes the fields back through savePrefs in the same fixed byte order that loadPrefs
 * reads.
 */
package Moto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import unnamed.GameCanvas;
import unnamed.Texts;

public class MotoMidlet extends MIDlet implements CommandListener {
  public static Display display;
  public GameCanvas gameScreen;
  public static MotoMidlet instance = null;
  public static boolean firstRun = true;
  public static boolean soundOn = false, weatherOn = true, careerWeatherOn = true;
  /**
   * The four eight-entry arrays line up by index, so entry i of each belongs to the same slot;
   * loading and saving loop over bestTimes.length for all four.
   */
  public static long[] bestTimes = new long[8], bestSplits = new long[8];
  public static String[] bestNames = new String[8], splitNames = new String[8];
  public static int[] scores = new int[8];
  public static int selectedSlot, difficulty, careerClass;
  public static String playerName = "ZNR";
  public Command okCommand;
  public Form nameForm;
  public static TextField nameField;

  /**
   * Loading and saving use a literal count of 3 here, not the array length.
   */
  public boolean[] unlocked = new boolean[3];
  public static String defaultPlayer;

  /**
   * Needs nameField and nameForm, which exist only after startApp has run.
   */
  public void showNameForm() {
    nameField.setString(playerName);
    display.getDisplay(this).setCurrent(nameForm);
  }

  /**
   * Only okCommand is handled, and it stores whatever the player typed, even if it is empty,
   * before returning to the game.
   */
  public void commandAction(Command c, Displayable d) {
    if(c == okCommand) {
      playerName = nameField.getString();
      display.getDisplay(this).setCurrent(gameScreen);
    }
  }

  /**
   * Saving comes before notifyDestroyed, so settings changed during play reach the record store.
   */
  public void destroyApp(boolean b) {
    savePrefs();
    display.setCurrent(null);
    notifyDestroyed();
  }

  public void pauseApp() {}

  public void startApp() {
    // startApp runs again when the phone resumes the MIDlet after a pause (a call, say): the game
    // and its settings go on as they were.
    if(gameScreen != null) {
      return;
    }
    System.gc();
    instance = this;
    loadPrefs();
    display = Display.getDisplay(this);

    okCommand = new Command(Texts.texts[0], Command.SCREEN, 1);
    nameForm = new Form(Texts.texts[1]);
    // The field accepts at most 3 characters, like the "AAA" default names.
    nameField = new TextField(Texts.texts[2], "", 3, TextField.ANY);
    nameForm.append(nameField);
    nameForm.addCommand(okCommand);
    nameForm.setCommandListener(this);

    gameScreen = new GameCanvas();
    display.setCurrent(gameScreen);
  }

  public void loadPrefs() {
    // Any exception ends loading where it happens, so fields already read keep their new values
    // and the rest keep their old ones.
    try {
      RecordStore rs = RecordStore.openRecordStore("MRagePrefs", true);
      // An empty store means nothing was saved yet, so defaults are set. weatherOn,
      // careerWeatherOn and the scores keep their field values here.
      if(rs.getNumRecords() == 0) {
        firstRun = true;
        soundOn = true;
        selectedSlot = 0;
        difficulty = 2;
        careerClass = 2;
        for(int i = 0 ; i < bestTimes.length ; i++) {
          // 59:59.999 in milliseconds
          bestTimes[i] = bestSplits[i] = 59 * 60000 + 59999;
          splitNames[i] = bestNames[i] = "AAA";
        }
        unlocked[1] = true;
        defaultPlayer = "Toni Elias";
      } else {
        // Settings live in record 1, and the reads must follow the exact order and types of the
        // writes in savePrefs, or every later field is misread.
        byte[] data = rs.getRecord(1);
        ByteArrayInputStream bIn = new ByteArrayInputStream(data);
        DataInputStream in = new DataInputStream(bIn);
        firstRun = in.readBoolean();
        soundOn = in.readBoolean();
        weatherOn = in.readBoolean();
        careerWeatherOn = in.readBoolean();
        selectedSlot = in.readInt();
        difficulty = in.readInt();
        careerClass = in.readInt();
        for(int i = 0 ; i < bestTimes.length ; i++) {
          bestTimes[i] = in.readLong();
          bestSplits[i] = in.readLong();
          bestNames[i] = in.readUTF();
          splitNames[i] = in.readUTF();
          scores[i] = in.readInt();
        }
        for(int i = 0 ; i < 3 ; i++) {
          unlocked[i] = in.readBoolean();
        }
        defaultPlayer = in.readUTF();
        playerName = in.readUTF();
        in.close();
      }
      rs.closeRecordStore();
    } catch(Exception e) {
    }
  }

  public void savePrefs() {
    try {
      RecordStore rs = RecordStore.openRecordStore("MRagePrefs", true);
      ByteArrayOutputStream bOut = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bOut);
      out.writeBoolean(firstRun);
      out.writeBoolean(soundOn);
      out.writeBoolean(weatherOn);
      out.writeBoolean(careerWeatherOn);
      out.writeInt(selectedSlot);
      out.writeInt(difficulty);
      out.writeInt(careerClass);
      for(int i = 0 ; i < bestTimes.length ; i++) {
        out.writeLong(bestTimes[i]);
        out.writeLong(bestSplits[i]);
        out.writeUTF(bestNames[i]);
        out.writeUTF(splitNames[i]);
        out.writeInt(scores[i]);
      }
      for(int i = 0 ; i < 3 ; i++) {
        out.writeBoolean(unlocked[i]);
      }
      out.writeUTF(defaultPlayer);
      out.writeUTF(playerName);
      out.flush();
      out.close();
      byte[] data = bOut.toByteArray();
      // In a new store, addRecord gives the first record ID 1, which is the ID that later
      // setRecord calls and loadPrefs use.
      if(rs.getNumRecords() == 0) {
        rs.addRecord(data, 0, data.length);
      } else {
        rs.setRecord(1, data, 0, data.length);
      }
      bOut.close();
      rs.closeRecordStore();
    } catch(Exception e) {}
  }

}
