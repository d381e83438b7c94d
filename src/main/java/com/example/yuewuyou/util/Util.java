/*
 * Reads the system build.prop file and returns the integer value of ro.build.hw_emui_api_level, or
 * 0 when the file, the key or a parsable number is missing. A positive result is kept in a static
 * field and returned on later calls without reading the file again.
 */
package com.example.yuewuyou.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

public class Util
{
  /**
   * Only a positive level counts as cached, so a device without the key rereads build.prop on
   * every call.
   */
  static int level = 0;

  public static int getEmuiLeval()
  {
    if(level > 0) return level;
    Properties props = new Properties();
    File file = new File(Environment.getRootDirectory(), "build.prop");
    FileInputStream fileInputStream = null;
    if(file != null && file.exists())
    {
      try
      {
        fileInputStream = new FileInputStream(file);
        props.load(fileInputStream);
        // Nulling the stream after closing keeps the finally block from closing it a second time.
        fileInputStream.close();
        fileInputStream = null;

      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      finally
      {
        if(fileInputStream != null)
        {
          try
          {
            fileInputStream.close();
            fileInputStream = null;
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
        }
      }
    }
    // If loading failed, props is empty and the method returns the current level, 0.
    if(props.containsKey("ro.build.hw_emui_api_level"))
    {
      String value = props.getProperty("ro.build.hw_emui_api_level");
      try
      {
        // A non-numeric value is caught below and leaves level at 0.
        level = Integer.parseInt(value);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    return level;
  }
}
