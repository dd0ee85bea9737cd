package com.ta.utdid2.b.a;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * A key-value store kept in one file; values keep their types (String, int, long, float, boolean).
 */
public class b
{
  private final File a;
  private final HashMap<String, Object> b = new HashMap<String, Object>();

  b(File file)
  {
    this.a = file;
    if (!file.exists())
      return;
    try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file)))
    {
      this.b.putAll((Map<String, Object>)in.readObject());
    }
    catch (IOException | ClassNotFoundException e)
    {
      e.printStackTrace();
    }
  }

  public long getLong(String key, long defValue)
  {
    Object value = this.b.get(key);
    return (value instanceof Long) ? (Long)value : defValue;
  }

  public String getString(String key, String defValue)
  {
    Object value = this.b.get(key);
    return (value instanceof String) ? (String)value : defValue;
  }

  public Map<String, ?> getAll()
  {
    return new HashMap<String, Object>(this.b);
  }

  public a a()
  {
    return new a();
  }

  /**
   * true while the store's file is still on disk
   */
  public boolean fileExists()
  {
    return this.a.exists();
  }

  public class a
  {
    /**
     * Puts a String, int, long, float or boolean; the value keeps its type.
     */
    public a a(String key, Object value)
    {
      b.this.b.put(key, value);
      return this;
    }

    public a a(String key)
    {
      b.this.b.remove(key);
      return this;
    }

    public a b()
    {
      b.this.b.clear();
      return this;
    }

    /**
     * Writes the whole store to its file.
     */
    public boolean commit()
    {
      try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(b.this.a)))
      {
        out.writeObject(b.this.b);
        return true;
      }
      catch (IOException e)
      {
        e.printStackTrace();
        return false;
      }
    }
  }
}
