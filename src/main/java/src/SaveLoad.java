/*
 * Saves and loads four groups of game settings, each in an RMS record store named "1" to "4" that
 * holds a single record. The record is written with a DataOutputStream and must be read back in
 * the same field order. saveRecord deletes and recreates the store, so the data always sits in
 * record 1, the ID a fresh store gives its first record. loadRecord reads into local defaults and
 * only then copies them into CareerWorld, SplashScreen and Bonus. So a missing store keeps the
 * defaults, and a short record keeps whatever was read before the failure. resetStores deletes
 * stores 1 and 2 and resets career progress in memory.
 */
package src;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class SaveLoad {
   /**
    * Slot numbers outside 1 to 4 write an empty record.
    */
   public static final void saveRecord(int slot) {
      try {
         // Deleting first lets the next addRecord get ID 1; on the first save the store does not
         // exist yet, and that exception is printed and ignored.
         RecordStore.deleteRecordStore(Integer.toString(slot));
      } catch (Exception e) {
         System.out.println("SaveLoad 1: " + e);
      }

      RecordStore store = null;
      try {
         store = RecordStore.openRecordStore(Integer.toString(slot), true);
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         int i;
         switch(slot) {
         case 1:
            // Slot 1 layout is nodeCount ints then 14 booleans; loading with a different nodeCount
            // would shift every later field.
            for(i = 0; i < CareerWorld.nodeCount; ++i) {
               out.writeInt(CareerWorld.unlockState[i]);
            }

            for(i = 0; i < 14; ++i) {
               out.writeBoolean(CareerWorld.achieved[i]);
            }
            break;
         case 2:
            out.writeInt(SplashScreen.secretCode);
            out.writeBoolean(SplashScreen.active);
            break;
         case 3:
            // Slot 3 layout is four booleans followed by three ints.
            out.writeBoolean(CareerWorld.option133On);
            out.writeBoolean(CareerWorld.option134On);
            out.writeBoolean(CareerWorld.option135On);
            out.writeBoolean(CareerWorld.option136On);
            out.writeInt(CareerWorld.option137Value);
            out.writeInt(CareerWorld.option122Value);
            out.writeInt(CareerWorld.option123Value);
            break;
         case 4:
            // Slot 4 layout is 32 booleans followed by nine hint booleans.
            for(i = 0; i <= 31; ++i) {
               out.writeBoolean(Bonus.bonusSeen[i]);
            }

            out.writeBoolean(CareerWorld.firstHintShown);
            out.writeBoolean(CareerWorld.hintShownMenu11);
            out.writeBoolean(CareerWorld.hintShownMenu12);
            out.writeBoolean(CareerWorld.hintShownMenu13);
            out.writeBoolean(CareerWorld.fifthHintShown);
            out.writeBoolean(CareerWorld.sixthHintShown);
            out.writeBoolean(CareerWorld.seventhHintShown);
            out.writeBoolean(CareerWorld.eighthHintShown);
            out.writeBoolean(CareerWorld.ninthHintShown);
            break;
         default:
            break;
         }

         byte[] data = bytes.toByteArray();
         store.addRecord(data, 0, data.length);
      } catch (Exception e) {
         System.out.println("SaveLoad 2: " + e);
      }

      try {
         // Closed even when writing failed, so the next save can still delete this store.
         store.closeRecordStore();
      } catch (Exception e) {
         System.out.println("SaveLoad 4: " + e);
      }

   }

   /**
    * Defaults are filled first so that any read failure still leaves sensible values to install.
    */
   public static final void loadRecord(int slot) {
      RecordStore store = null;
      int nodeCount = CareerWorld.nodeCount;
      int[] unlockState = new int[nodeCount];

      int i;
      for(i = 0; i < nodeCount; ++i) {
         unlockState[i] = -1;
      }

      boolean[] achieved = new boolean[14];

      for(i = 0; i < 14; ++i) {
         achieved[i] = false;
      }

      int selectedIndex = 0;
      boolean enabled = true;
      boolean option133On = false;
      boolean option134On = false;
      boolean option135On = false;
      boolean option136On = false;
      // These defaults are what a player with no slot 3 store gets.
      int option137Value = 100;
      int option122Value = 0;
      int option123Value = 2;
      boolean[] bonusSeen = new boolean[32];

      for(i = 0; i <= 31; ++i) {
         bonusSeen[i] = false;
      }

      boolean firstHintShown = false;
      boolean hintShownMenu11 = false;
      boolean hintShownMenu12 = false;
      boolean hintShownMenu13 = false;
      boolean fifthHintShown = false;
      boolean sixthHintShown = false;
      boolean seventhHintShown = false;
      boolean eighthHintShown = false;
      boolean ninthHintShown = false;

      try {
         // false stops the store being created; if it is missing this throws, store stays null and
         // the close below fails with a printed message.
         store = RecordStore.openRecordStore(Integer.toString(slot), false);
         byte[] record = store.getRecord(1);
         DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
         switch(slot) {
         case 1:
            for(i = 0; i < nodeCount; ++i) {
               unlockState[i] = in.readInt();
            }

            for(i = 0; i < 14; ++i) {
               achieved[i] = in.readBoolean();
            }
            break;
         case 2:
            selectedIndex = in.readInt();
            enabled = in.readBoolean();
            break;
         case 3:
            option133On = in.readBoolean();
            option134On = in.readBoolean();
            option135On = in.readBoolean();
            option136On = in.readBoolean();
            option137Value = in.readInt();
            option122Value = in.readInt();
            option123Value = in.readInt();
            break;
         case 4:
            for(i = 0; i <= 31; ++i) {
               bonusSeen[i] = in.readBoolean();
            }

            firstHintShown = in.readBoolean();
            hintShownMenu11 = in.readBoolean();
            hintShownMenu12 = in.readBoolean();
            hintShownMenu13 = in.readBoolean();
            fifthHintShown = in.readBoolean();
            sixthHintShown = in.readBoolean();
            seventhHintShown = in.readBoolean();
            eighthHintShown = in.readBoolean();
            ninthHintShown = in.readBoolean();
         }
      } catch (Exception e) {
         System.out.println("SaveLoad 3: " + e);
      }

      try {
         store.closeRecordStore();
      } catch (Exception e) {
         System.out.println("SaveLoad 4: " + e);
      }

      switch(slot) {
      case 1:
         // Node 0 is never left at -1, even when no save exists.
         if (unlockState[0] == -1) {
            unlockState[0] = 0;
         }

         // The arrays are replaced outright rather than copied into.
         CareerWorld.unlockState = unlockState;
         CareerWorld.achieved = achieved;
         break;
      case 2:
         SplashScreen.secretCode = selectedIndex;
         SplashScreen.active = enabled;
         break;
      case 3:
         CareerWorld.option133On = option133On;
         CareerWorld.option134On = option134On;
         CareerWorld.option135On = option135On;
         CareerWorld.option136On = option136On;
         CareerWorld.option137Value = option137Value;
         CareerWorld.option122Value = option122Value;
         CareerWorld.option123Value = option123Value;
         break;
      case 4:
         // Copied element by element into the existing array, so Bonus.bonusSeen must hold at
         // least 32 entries.
         for(i = 0; i <= 31; ++i) {
            Bonus.bonusSeen[i] = bonusSeen[i];
         }

         CareerWorld.firstHintShown = firstHintShown;
         CareerWorld.hintShownMenu11 = hintShownMenu11;
         CareerWorld.hintShownMenu12 = hintShownMenu12;
         CareerWorld.hintShownMenu13 = hintShownMenu13;
         CareerWorld.fifthHintShown = fifthHintShown;
         CareerWorld.sixthHintShown = sixthHintShown;
         CareerWorld.seventhHintShown = seventhHintShown;
         CareerWorld.eighthHintShown = eighthHintShown;
         CareerWorld.ninthHintShown = ninthHintShown;
         break;
      default:
         break;
      }

   }

   /**
    * Stores 3 and 4 are left alone, so settings, seen bonuses and hint flags survive a reset.
    */
   public static final void resetStores() {
      try {
         RecordStore.deleteRecordStore(Integer.toString(1));
         RecordStore.deleteRecordStore(Integer.toString(2));
      } catch (Exception e) {
         System.out.println("SaveLoad 1: " + e);
      }

      int nodeCount = CareerWorld.nodeCount;
      int[] unlockState = new int[nodeCount];

      int i;
      // Same state as loading with no slot 1 store: every node -1 except node 0, which is 0.
      for(i = 1; i < nodeCount; ++i) {
         unlockState[i] = -1;
      }

      unlockState[0] = 0;
      boolean[] achieved = new boolean[14];

      for(i = 0; i < 14; ++i) {
         achieved[i] = false;
      }

      CareerWorld.unlockState = unlockState;
      CareerWorld.achieved = achieved;
   }
}
