/*
 * Keeps a rolling history of battery level plus a second short value, one TimedRange per change,
 * stored in a binary file in the app's files directory. It also keeps an in-memory list of power
 * samples taken while charging. The file is read once, on the first recordChargeEvent or
 * getChartPoints call. New records are appended to the file; once the oldest entry is over eight
 * days old, the list is trimmed to seven days and the whole file is rewritten through a temporary
 * file.
 */
package app.notch;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public final class ChargingHistoryStore {
   public static ChargingHistoryStore instance;
   public final ArrayList chargeEntries = new ArrayList<>();
   public final File file;
   public boolean historyLoaded;
   public long lastSampleTime = -1L;
   public final ArrayList powerSamples = new ArrayList<>();

   public ChargingHistoryStore(File file) {
      this.file = file;
   }

   public void trimOldEntries(long now) {
      // The cutoff is seven days (604800000 ms) before now, so with now at day 8, entries before
      // day 1 go. Only the leading run of older entries is removed, so this depends on entries
      // being in time order.
      long cutoff = now - 604800000L;
      int count = 0;

      while(count < this.chargeEntries.size() && ((TimedRange)this.chargeEntries.get(count)).timeMillis < cutoff) {
         ++count;
      }

      if (count > 0) {
         this.chargeEntries.subList(0, count).clear();
      }

   }

   public void loadFromFile(long now) {
      ArrayList entries = this.chargeEntries;
      if (!this.historyLoaded) {
         // The flag is set before reading, so a missing or unreadable file is not tried again.
         this.historyLoaded = true;
         File historyFile = this.file;
         if (historyFile.exists()) {
            try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(historyFile)))) {
               // Each record is 11 bytes: a long timestamp, a byte value and a short value.
               long recordCount = historyFile.length() / 11L;

               for(long i = 0L; i < recordCount; ++i) {
                  long time = in.readLong();
                  byte level = in.readByte();
                  short temperature = in.readShort();
                  // Records with a level outside 0 to 100 are skipped instead of ending the load.
                  if (level >= 0 && level <= 100) {
                     entries.add(new TimedRange(level, temperature, time));
                  }
               }
            } catch (IOException e) {
               // A read error discards everything read so far, leaving an empty history.
               entries.clear();
            }

            this.trimOldEntries(now);
            return;
         }
      }

   }

   public static synchronized ChargingHistoryStore getInstance(Context context) {
      if (instance == null) {
         if (context.getApplicationContext() != null) {
            context = context.getApplicationContext();
         }

         // The singleton is created once under the class lock, using the application context when
         // there is one.
         instance = new ChargingHistoryStore(new File(context.getFilesDir(), "cook_charging_history_v1.bin"));
      }

      return instance;
   }

   public void saveToFile() {
      // Writing to a .tmp file and then renaming it leaves the existing file untouched if writing
      // fails. The temp file is deleted after either a write failure or a failed rename.
      File tempFile = new File(this.file.getPath() + ".tmp");

      try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(tempFile)))) {
         ArrayList entries = this.chargeEntries;
         int size = entries.size();
         for (int i = 0; i < size; i++) {
            TimedRange entry = (TimedRange)entries.get(i);
            out.writeLong(entry.timeMillis);
            out.writeByte(entry.index);
            out.writeShort(entry.count);
         }
      } catch (IOException e) {
         tempFile.delete();
         return;
      }

      if (!tempFile.renameTo(this.file)) {
         tempFile.delete();
      }
   }

   public synchronized void recordChargeEvent(BatterySnapshot state, long now) {
      if (state.level < 0) {
         return;
      }

      this.loadFromFile(now);
      int temperature = state.temperature;
      // Integer.MIN_VALUE is stored as -32768, the no-value marker that getChartPoints skips.
      if (temperature == Integer.MIN_VALUE) {
         temperature = -32768;
      }

      TimedRange last;
      if (this.chargeEntries.isEmpty()) {
         last = null;
      } else {
         last = (TimedRange)this.chargeEntries.get(this.chargeEntries.size() - 1);
      }

      // Within ten minutes of the last entry, only a level change or a clear value change is recorded.
      if (last == null || now < last.timeMillis || now - last.timeMillis >= 600000L || last.index != state.level || temperature != -32768 && last.count != -32768 && Math.abs(last.count - temperature) >= 5) {
         int level = state.level;
         this.chargeEntries.add(new TimedRange(level, temperature, now));
         // Once the oldest entry is over eight days (691200000 ms) old, the list is trimmed and
         // the file rewritten; otherwise only the new 11-byte record is appended.
         if (!this.chargeEntries.isEmpty() && now - ((TimedRange)this.chargeEntries.get(0)).timeMillis > 691200000L) {
            this.trimOldEntries(now);
            this.saveToFile();
         } else {
            try (DataOutputStream out = new DataOutputStream(new FileOutputStream(this.file, true))) {
               out.writeLong(now);
               out.writeByte(level);
               out.writeShort(temperature);
            } catch (IOException e) {
               // Appending is best effort.
            }
         }
      }

   }

   public synchronized void recordPowerSample(BatterySnapshot state, long now) {
      if (state != null && state.valid) {
         if (!Float.isNaN(state.power) && state.charging) {
            // Takes at most one sample per ten seconds, unless the clock moved back. The
            // 2000-sample cap drops the oldest sample and covers at least 20000 seconds of
            // charging.
            if (this.lastSampleTime < 0L || now - this.lastSampleTime >= 10000L || now < this.lastSampleTime) {
               this.lastSampleTime = now;
               this.powerSamples.add(new AnimationFrame(now, state.power));
               if (this.powerSamples.size() > 2000) {
                  this.powerSamples.remove(0);
               }
            }
         }
         return;
      }

      // A null or invalid snapshot clears all samples and resets the timer, so the next valid
      // reading is taken at once.
      this.powerSamples.clear();
      this.lastSampleTime = -1L;
   }

   public synchronized ArrayList getChartPoints(int mode, long spanMillis, long now) {
      this.loadFromFile(now);
      ArrayList points = new ArrayList();
      ArrayList entries = this.chargeEntries;
      int size = entries.size();

      for (int i = 0; i < size; i++) {
         TimedRange entry = (TimedRange)entries.get(i);
         if (entry.timeMillis < now - spanMillis || entry.timeMillis > now) {
            continue;
         }

         // Mode 1 charts the level, any other mode the stored value divided by ten.
         if (mode == 1) {
            points.add(new AnimationFrame(entry.timeMillis, (float)entry.index));
         } else if (entry.count != -32768) {
            // Example: a stored value of 312 becomes 31.2.
            points.add(new AnimationFrame(entry.timeMillis, (float)entry.count / 10.0F));
         }
      }

      return points;
   }
}
