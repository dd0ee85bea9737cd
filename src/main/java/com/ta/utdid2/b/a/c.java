package com.ta.utdid2.b.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.ta.utdid2.a.a.f;

import java.io.File;
import java.util.Map;

/**
 * Keeps the same keys in two copies: app SharedPreferences named prefsName, and a store under
 * dirName on external storage, opened through d. Writes go to both copies, and reads prefer the
 * internal one.
 */
public class c
{
  private String a = "";
  private String b = "";
  private boolean c = false;
  private boolean d = false;
  private boolean e = false;
  private SharedPreferences a_5 = null;
  private b a_6 = null;
  private SharedPreferences.Editor a_7 = null;
  private b.a a_8 = null;
  private Context mContext = null;
  private d a_9 = null;
  private boolean f_3 = false;

  public c(Context context, String dirName, String prefsName, boolean primary, boolean useSecondTimestamp)
  {
    this.c = primary;
    this.f_3 = useSecondTimestamp;
    this.a = prefsName;
    this.b = dirName;
    this.mContext = context;
    long internalTime = 0L;
    long externalTime = 0L;
    String state = null;
    if (context != null)
    {
      this.a_5 = context.getSharedPreferences(prefsName, 0);
      internalTime = this.a_5.getLong("t", 0L);
    }
    try
    {
      state = Environment.getExternalStorageState();
    }
    catch (Exception stateException)
    {
      stateException.printStackTrace();
    }
    // "mounted" allows reading and writing the external copy. "mounted_ro" allows reading only,
    // and any other or empty state leaves the external copy unused.
    if (!f.isEmpty(state))
      if (state.equals("mounted"))
      {
        this.e = true;
        this.d = true;
      }
      else if (state.equals("mounted_ro"))
      {
        this.d = true;
        this.e = false;
      }
      else
      {
        this.e = false;
        this.d = false;
      }
    else
    {
      this.e = false;
      this.d = false;
    }
    if (((this.d) || (this.e)) && (context != null) && (!f.isEmpty(dirName)))
    {
      this.a_9 = a(dirName);
      if (this.a_9 != null)
      {
        try
        {
          // Whichever copy wins replaces the other wholesale, and the overwritten copy is then
          // reopened.
          this.a_6 = this.a_9.a(prefsName, 0);
          externalTime = this.a_6.getLong("t", 0L);
          if (!useSecondTimestamp)
          {
            // the copy with the newer "t" wins; on a tie the internal copy is kept
            if (internalTime > externalTime)
            {
              a(this.a_5, this.a_6);
              this.a_6 = this.a_9.a(prefsName, 0);
            }
            else if (internalTime < externalTime)
            {
              a(this.a_6, this.a_5);
              this.a_5 = context.getSharedPreferences(prefsName, 0);
            }
            else
            {
              a(this.a_5, this.a_6);
              this.a_6 = this.a_9.a(prefsName, 0);
            }
          }
          else
          {
            // compare by "t2" instead; the older non-zero value wins
            long internalSecond = this.a_5.getLong("t2", 0L);
            // If reading "t2" from the external copy throws, this fallback value is what the
            // stamping check below compares.
            long externalSecond = internalTime;
            try
            {
              externalSecond = this.a_6.getLong("t2", 0L);
              // Example: internal t2=100 and external t2=200 means the internal copy is older and
              // is copied over the external one. A value of 0 means unset and never wins against a
              // non-zero value.
              if ((internalSecond < externalSecond) && (internalSecond > 0L))
              {
                a(this.a_5, this.a_6);
                this.a_6 = this.a_9.a(prefsName, 0);
              }
              else if ((internalSecond > externalSecond) && (externalSecond > 0L))
              {
                a(this.a_6, this.a_5);
                this.a_5 = context.getSharedPreferences(prefsName, 0);
              }
              else if ((internalSecond == 0L) && (externalSecond > 0L))
              {
                a(this.a_6, this.a_5);
                this.a_5 = context.getSharedPreferences(prefsName, 0);
              }
              else if ((externalSecond == 0L) && (internalSecond > 0L))
              {
                a(this.a_5, this.a_6);
                this.a_6 = this.a_9.a(prefsName, 0);
              }
              else if (internalSecond == externalSecond)
              {
                a(this.a_5, this.a_6);
                this.a_6 = this.a_9.a(prefsName, 0);
              }
            }
            catch (Exception ignored)
            {
            }
            // From here on, the stamping check compares "t2" values instead of "t".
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
      // In second-timestamp mode, "t2" is written only when neither copy has one, so the first
      // recorded value is kept.
      if ((!this.f_3) || ((this.f_3) && (internalTime == 0L) && (externalTime == 0L)))
      {
        if (this.a_5 != null)
        {
          SharedPreferences.Editor internalEditor = this.a_5.edit();
          internalEditor.putLong("t2", now);
          internalEditor.commit();
        }
        try
        {
          if (this.a_6 != null)
          {
            b.a externalEditor = this.a_6.a();
            externalEditor.a("t2", now);
            externalEditor.commit();
          }
        }
        catch (Exception ignored)
        {
        }
      }
    }
  }

  private d a(String dirName)
  {
    File dir = a_5(dirName);
    if (dir != null)
    {
      this.a_9 = new d(dir.getAbsolutePath());
      return this.a_9;
    }
    return null;
  }

  private File a_5(String dirName)
  {
    File localFile = Environment.getExternalStorageDirectory();
    if (localFile != null)
    {
      localFile = new File(String.format("%s%s%s", new Object[] { localFile.getAbsolutePath(), File.separator, dirName }));
      if (!localFile.exists())
        localFile.mkdirs();
      return localFile;
    }
    return null;
  }

  /**
   * Copies String, Integer, Long, Float and Boolean values. Any other value type is skipped.
   */
  private void a(SharedPreferences source, b target)
  {
    if ((source == null) || (target == null))
      return;
    b.a editor = target.a();
    if (editor == null)
      return;
    editor.b();
    for (Map.Entry entry : source.getAll().entrySet())
    {
      String key = (String)entry.getKey();
      Object value = entry.getValue();
      if ((value instanceof String))
        editor.a(key, (String)value);
      else if ((value instanceof Integer))
        editor.a(key, ((Integer)value).intValue());
      else if ((value instanceof Long))
        editor.a(key, ((Long)value).longValue());
      else if ((value instanceof Float))
        editor.a(key, ((Float)value).floatValue());
      else if ((value instanceof Boolean))
        editor.a(key, ((Boolean)value).booleanValue());
    }
    editor.commit();
  }

  private void a(b source, SharedPreferences target)
  {
    if ((source == null) || (target == null))
      return;
    SharedPreferences.Editor editor = target.edit();
    if (editor == null)
      return;
    // The target is cleared first, so keys missing from the source are removed.
    editor.clear();
    for (Map.Entry entry : source.getAll().entrySet())
    {
      String key = (String)entry.getKey();
      Object value = entry.getValue();
      if ((value instanceof String))
        editor.putString(key, (String)value);
      else if ((value instanceof Integer))
        editor.putInt(key, ((Integer)value).intValue());
      else if ((value instanceof Long))
        editor.putLong(key, ((Long)value).longValue());
      else if ((value instanceof Float))
        editor.putFloat(key, ((Float)value).floatValue());
      else if ((value instanceof Boolean))
        editor.putBoolean(key, ((Boolean)value).booleanValue());
    }
    editor.commit();
  }

  private boolean b()
  {
    if (this.a_6 != null)
    {
      boolean bool = this.a_6.a_5();
      if (!bool)
        commit();
      return bool;
    }
    return false;
  }

  private void b_3()
  {
    // Editors are created lazily. The external editor is created only if external storage was
    // writable when this object was built.
    if ((this.a_7 == null) && (this.a_5 != null))
      this.a_7 = this.a_5.edit();
    if ((this.e) && (this.a_8 == null) && (this.a_6 != null))
      this.a_8 = this.a_6.a();
    b();
  }

  public void putString(String paramString1, String paramString2)
  {
    // "t" is reserved for the timestamp written by commit, so callers can neither set nor remove
    // it. Empty keys are ignored.
    if ((f.isEmpty(paramString1)) || (paramString1.equals("t")))
      return;
    b_3();
    if (this.a_7 != null)
      this.a_7.putString(paramString1, paramString2);
    if (this.a_8 != null)
      this.a_8.a(paramString1, paramString2);
  }

  public void remove(String paramString)
  {
    if ((f.isEmpty(paramString)) || (paramString.equals("t")))
      return;
    b_3();
    if (this.a_7 != null)
      this.a_7.remove(paramString);
    if (this.a_8 != null)
      this.a_8.a(paramString);
  }

  public boolean commit()
  {
    long now = System.currentTimeMillis();
    boolean result;
    if (this.a_7 != null)
    {
      // The internal "t" timestamp lets the next construction decide which copy is newer.
      if ((!this.f_3) && (this.a_5 != null))
        this.a_7.putLong("t", now);
      result = this.a_7.commit();
    }
    else
    {
      // With no pending internal edits, the internal part counts as success. The result turns
      // false only if a commit fails.
      result = true;
    }
    if ((this.a_5 != null) && (this.mContext != null))
      this.a_5 = this.mContext.getSharedPreferences(this.a, 0);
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
        // If external storage became writable after construction, the external copy is opened
        // here. By default the internal copy is written over it; in second-timestamp mode the
        // external copy is written over the internal one instead.
        if (this.a_6 == null)
        {
          d store = a(this.b);
          if (store != null)
          {
            this.a_6 = store.a(this.a, 0);
            if (!this.f_3)
              a(this.a_5, this.a_6);
            else
              a(this.a_6, this.a_5);
            this.a_8 = this.a_6.a();
          }
        }
        else if ((this.a_8 != null) && (!this.a_8.commit()))
        {
          result = false;
        }
      }
      if ((state.equals("mounted")) || ((state.equals("mounted_ro")) && (this.a_6 != null)))
      {
        try
        {
          if (this.a_9 != null)
            this.a_6 = this.a_9.a(this.a, 0);
        }
        catch (Exception ignored)
        {
        }
      }
    }
    return result;
  }

  public String getString(String paramString)
  {
    b();
    if (this.a_5 != null)
    {
      // An empty internal value falls through to the external copy. "" is returned when neither
      // copy has the key.
      String value = this.a_5.getString(paramString, "");
      if (!f.isEmpty(value))
        return value;
    }
    if (this.a_6 != null)
      return this.a_6.getString(paramString, "");
    return "";
  }
}
