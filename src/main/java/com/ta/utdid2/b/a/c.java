/*
 * Keeps one set of preferences in two copies, an app-private SharedPreferences file and a second
 * store (externalStore) obtained from storeDir in a directory on external storage, and keeps the
 * copies in step. The constructor compares the timestamps stored in each copy, copies the winning
 * copy over the other in full, and may then stamp both with "t2". putString and remove queue
 * changes in both editors until commit, which stamps "t" and then commits each side. getString
 * reads the internal copy first and falls back to the external one.
 */
package com.ta.utdid2.b.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.ta.utdid2.a.a.f;

import java.io.File;
import java.util.Map;

public class c
{
  private String prefsName = "";
  private String dirName = "";
  private boolean primary = false;
  private boolean externalReadable = false;
  private boolean externalWritable = false;
  /**
   * Each copy is fetched again after a full copy or a commit writes to it.
   */
  private SharedPreferences internalPrefs = null;
  private b externalStore = null;
  /**
   * prepareEditors creates the editors lazily, and they are kept across commits, so pending
   * putString and remove calls collect in them until commit.
   */
  private SharedPreferences.Editor internalEditor = null;
  private b.a externalEditor = null;
  private Context mContext = null;
  private d storeDir = null;
  /**
   * When true, the constructor decides by "t2" instead of "t", and commit stops writing "t".
   */
  private boolean useSecondTimestamp = false;

  public c(Context context, String dirName, String prefsName, boolean primary, boolean useSecondTimestamp)
  {
    this.primary = primary;
    this.useSecondTimestamp = useSecondTimestamp;
    this.prefsName = prefsName;
    this.dirName = dirName;
    this.mContext = context;
    long internalTime = 0L;
    long externalTime = 0L;
    String state = null;
    if (context != null)
    {
      // Mode 0 is Context.MODE_PRIVATE; a missing "t" reads as 0.
      this.internalPrefs = context.getSharedPreferences(prefsName, 0);
      internalTime = this.internalPrefs.getLong("t", 0L);
    }
    try
    {
      state = Environment.getExternalStorageState();
    }
    catch (Exception stateException)
    {
      stateException.printStackTrace();
    }
    // Only "mounted" allows writes. "mounted_ro" gives read-only access, and any other or failed
    // state turns both flags off.
    if (!f.isEmpty(state))
      if (state.equals("mounted"))
      {
        this.externalWritable = true;
        this.externalReadable = true;
      }
      else if (state.equals("mounted_ro"))
      {
        this.externalReadable = true;
        this.externalWritable = false;
      }
      else
      {
        this.externalWritable = false;
        this.externalReadable = false;
      }
    else
    {
      this.externalWritable = false;
      this.externalReadable = false;
    }
    // The external copy is opened only when storage is readable, a context exists and dirName is
    // set. Otherwise externalStore stays null and the class works on the internal copy alone.
    if (((this.externalReadable) || (this.externalWritable)) && (context != null) && (!f.isEmpty(dirName)))
    {
      this.storeDir = openStoreDir(dirName);
      if (this.storeDir != null)
      {
        try
        {
          this.externalStore = this.storeDir.a(prefsName, 0);
          externalTime = this.externalStore.getLong("t", 0L);
          if (!useSecondTimestamp)
          {
            // the copy with the newer "t" wins; on a tie the internal copy is kept
            if (internalTime > externalTime)
            {
              copy(this.internalPrefs, this.externalStore);
              // The target is fetched again after each copy, so the field holds an instance opened
              // after the write.
              this.externalStore = this.storeDir.a(prefsName, 0);
            }
            else if (internalTime < externalTime)
            {
              copy(this.externalStore, this.internalPrefs);
              this.internalPrefs = context.getSharedPreferences(prefsName, 0);
            }
            else
            {
              copy(this.internalPrefs, this.externalStore);
              this.externalStore = this.storeDir.a(prefsName, 0);
            }
          }
          else
          {
            // compare by "t2" instead; the older non-zero value wins
            long internalSecond = this.internalPrefs.getLong("t2", 0L);
            // externalSecond falls back to internalTime if reading "t2" from the external copy
            // throws.
            long externalSecond = internalTime;
            try
            {
              externalSecond = this.externalStore.getLong("t2", 0L);
              // Example: internal t2=1000 and external t2=2000 copies internal over external.
              // Internal 0 and external 2000 copies external over internal. Both 0 reaches the
              // equality branch and copies internal over external.
              if ((internalSecond < externalSecond) && (internalSecond > 0L))
              {
                copy(this.internalPrefs, this.externalStore);
                this.externalStore = this.storeDir.a(prefsName, 0);
              }
              else if ((internalSecond > externalSecond) && (externalSecond > 0L))
              {
                copy(this.externalStore, this.internalPrefs);
                this.internalPrefs = context.getSharedPreferences(prefsName, 0);
              }
              else if ((internalSecond == 0L) && (externalSecond > 0L))
              {
                copy(this.externalStore, this.internalPrefs);
                this.internalPrefs = context.getSharedPreferences(prefsName, 0);
              }
              else if ((externalSecond == 0L) && (internalSecond > 0L))
              {
                copy(this.internalPrefs, this.externalStore);
                this.externalStore = this.storeDir.a(prefsName, 0);
              }
              else if (internalSecond == externalSecond)
              {
                copy(this.internalPrefs, this.externalStore);
                this.externalStore = this.storeDir.a(prefsName, 0);
              }
            }
            catch (Exception ignored)
            {
            }
            // The t2 values replace the t values, so the stamping step below tests t2.
            internalTime = internalSecond;
            externalTime = externalSecond;
          }
        }
        catch (Exception ignored)
        {
        }
      }
    }
    // stamp both copies with "t2" when the compared timestamps differ or are both unset
    if ((internalTime != externalTime) || ((internalTime == 0L) && (externalTime == 0L)))
    {
      long now = System.currentTimeMillis();
      // Without useSecondTimestamp, t2 on both copies is reset to now whenever the t values
      // differed or were both 0. With it, t2 is written only when neither copy had one, so an
      // existing older t2 survives. For example, t2 values 1000 and 2000 pass the outer test but
      // are left unchanged.
      if ((!this.useSecondTimestamp) || ((this.useSecondTimestamp) && (internalTime == 0L) && (externalTime == 0L)))
      {
        // internalPrefs is null when the constructor got a null context.
        if (this.internalPrefs != null)
        {
          SharedPreferences.Editor editor = this.internalPrefs.edit();
          editor.putLong("t2", now);
          editor.commit();
        }
        try
        {
          if (this.externalStore != null)
          {
            b.a editor = this.externalStore.a();
            editor.a("t2", now);
            editor.commit();
          }
        }
        catch (Exception ignored)
        {
        }
      }
    }
  }

  private d openStoreDir(String dirName)
  {
    // Also stores the result in storeDir, and returns null when no external storage directory is
    // reported.
    File dir = getExternalDir(dirName);
    if (dir != null)
    {
      this.storeDir = new d(dir.getAbsolutePath());
      return this.storeDir;
    }
    return null;
  }

  private File getExternalDir(String dirName)
  {
    File dir = Environment.getExternalStorageDirectory();
    if (dir != null)
    {
      // The path is the external storage root, a separator, then dirName; missing directories are
      // created.
      dir = new File(String.format("%s%s%s", dir.getAbsolutePath(), File.separator, dirName));
      if (!dir.exists())
        dir.mkdirs();
      return dir;
    }
    return null;
  }

  /**
   * Copies every String, Integer, Long, Float and Boolean entry from the prefs into the target and
   * commits once. Other value types, such as string sets, are skipped, and a null source, target
   * or editor makes the call a no-op.
   */
  private void copy(SharedPreferences source, b target)
  {
    if ((source == null) || (target == null))
      return;
    b.a editor = target.a();
    if (editor == null)
      return;
    editor.b();
    for (Map.Entry<String, ?> entry : source.getAll().entrySet())
    {
      String key = entry.getKey();
      Object value = entry.getValue();
      if (value instanceof String || value instanceof Integer || value instanceof Long
          || value instanceof Float || value instanceof Boolean)
        editor.a(key, value);
    }
    editor.commit();
  }

  private void copy(b source, SharedPreferences target)
  {
    if ((source == null) || (target == null))
      return;
    SharedPreferences.Editor editor = target.edit();
    if (editor == null)
      return;
    // Clearing first makes the target an exact image of the source's supported entries and drops
    // keys the source lacks.
    editor.clear();
    for (Map.Entry<String, ?> entry : source.getAll().entrySet())
    {
      String key = entry.getKey();
      Object value = entry.getValue();
      if ((value instanceof String))
        editor.putString(key, (String)value);
      else if ((value instanceof Integer))
        editor.putInt(key, (Integer)value);
      else if ((value instanceof Long))
        editor.putLong(key, (Long)value);
      else if ((value instanceof Float))
        editor.putFloat(key, (Float)value);
      else if ((value instanceof Boolean))
        editor.putBoolean(key, (Boolean)value);
    }
    editor.commit();
  }

  /**
   * Returns whether the external file exists. When externalStore is set but its file is gone,
   * commit() runs to commit pending external edits, and false is still returned. commit never
   * calls back here, so there is no recursion.
   */
  private boolean checkExternalFile()
  {
    if (this.externalStore != null)
    {
      boolean present = this.externalStore.fileExists();
      if (!present)
        commit();
      return present;
    }
    return false;
  }

  private void prepareEditors()
  {
    if ((this.internalEditor == null) && (this.internalPrefs != null))
      this.internalEditor = this.internalPrefs.edit();
    // The external editor is made only when storage was writable at construction.
    if ((this.externalWritable) && (this.externalEditor == null) && (this.externalStore != null))
      this.externalEditor = this.externalStore.a();
    checkExternalFile();
  }

  public void putString(String key, String value)
  {
    // "t" is refused because commit uses it for the last-write timestamp; empty keys are ignored
    // as well.
    if ((f.isEmpty(key)) || (key.equals("t")))
      return;
    // Changes stay in the editors until commit() is called.
    prepareEditors();
    if (this.internalEditor != null)
      this.internalEditor.putString(key, value);
    if (this.externalEditor != null)
      this.externalEditor.a(key, value);
  }

  public void remove(String key)
  {
    if ((f.isEmpty(key)) || (key.equals("t")))
      return;
    prepareEditors();
    if (this.internalEditor != null)
      this.internalEditor.remove(key);
    if (this.externalEditor != null)
      this.externalEditor.a(key);
  }

  public boolean commit()
  {
    long now = System.currentTimeMillis();
    boolean result;
    if (this.internalEditor != null)
    {
      // Without useSecondTimestamp, each commit stamps "t" with the current time, and the
      // constructor later compares it to pick the newer copy.
      if ((!this.useSecondTimestamp) && (this.internalPrefs != null))
        this.internalEditor.putLong("t", now);
      result = this.internalEditor.commit();
    }
    else
    {
      // No internal editor means nothing is pending internally, which counts as success.
      result = true;
    }
    if ((this.internalPrefs != null) && (this.mContext != null))
      this.internalPrefs = this.mContext.getSharedPreferences(this.prefsName, 0);
    String state = null;
    try
    {
      state = Environment.getExternalStorageState();
    }
    catch (Exception stateException)
    {
      stateException.printStackTrace();
    }
    if (!f.isEmpty(state))
    {
      if (state.equals("mounted"))
      {
        // If external storage became mounted after construction, the external copy is opened now
        // and synced by a full copy instead of committing edits: internal to external normally,
        // external to internal with useSecondTimestamp. Its editor is then created for later
        // writes.
        if (this.externalStore == null)
        {
          d store = openStoreDir(this.dirName);
          if (store != null)
          {
            this.externalStore = store.a(this.prefsName, 0);
            if (!this.useSecondTimestamp)
              copy(this.internalPrefs, this.externalStore);
            else
              copy(this.externalStore, this.internalPrefs);
            this.externalEditor = this.externalStore.a();
          }
        }
        else if ((this.externalEditor != null) && (!this.externalEditor.commit()))
        {
          // The result is true only if both the internal and the external commits succeed; for
          // example, internal true and external false returns false.
          result = false;
        }
      }
      // externalStore is fetched again from storeDir after a commit on mounted storage, or on
      // read-only storage when a store was already open.
      if ((state.equals("mounted")) || ((state.equals("mounted_ro")) && (this.externalStore != null)))
      {
        try
        {
          if (this.storeDir != null)
            this.externalStore = this.storeDir.a(this.prefsName, 0);
        }
        catch (Exception ignored)
        {
        }
      }
    }
    return result;
  }

  public String getString(String key)
  {
    // May trigger commit() if the external file was removed.
    checkExternalFile();
    if (this.internalPrefs != null)
    {
      // A non-empty internal value wins. An empty or missing one falls through to the external
      // copy, and "" is returned when neither copy has the key.
      String value = this.internalPrefs.getString(key, "");
      if (!f.isEmpty(value))
        return value;
    }
    if (this.externalStore != null)
      return this.externalStore.getString(key, "");
    return "";
  }
}
