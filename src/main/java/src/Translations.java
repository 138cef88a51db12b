package src;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

public final class Translations
{
  static final Hashtable strings = new Hashtable();
  
  public static void loadStrings(String lang)
  {
    strings.clear();

    InputStream is = null;

    InputStreamReader isr = null;
    try
    {
      is = new Translations().getClass().getResourceAsStream("/res/ln" + lang);
      
      isr = new InputStreamReader(is, "UTF-8");
      
      int c = isr.read();
      char ch = '^';
      
      StringBuffer sb = new StringBuffer();
      String ident = null;
      
      // Each line is "key~value"; the last character of every value ended by a line break is
      // dropped, on the assumption that it is a carriage return.
      while (c != -1)
      {
        // The first '~' of a line ends the key; later '~' characters stay in the value.
        if ((ch == '\n') || ((ch == '~') && (ident == null)) || (ch == '^'))
        {
          if ((ch == '~') && (ident == null))
          {
            ident = sb.toString();
            
            sb.delete(0, sb.length());
          }
          else if (ch == '\n')
          {
            if (ident != null)
            {
              String str = sb.toString();
              
              // The last character of each value is cut off on the assumption that it is a
              // carriage return; an empty value throws here.
              strings.put(ident, str.substring(0, str.length() - 1));
              
              ident = null;
            }
            
            sb.delete(0, sb.length());
          }
        }
        else
        {
          sb.append(ch);
        }
        
        c = isr.read();
        ch = (char)c;
      }
      
      // Stores a final entry that has no trailing newline; only a carriage return is cut from it.
      if (ident != null)
      {
        String str = sb.toString();
        strings.put(ident, str.endsWith("\r") ? str.substring(0, str.length() - 1) : str);
      }
    }
    catch (Exception e)
    {
      GameUtils.logMessage("ERROR v loadu prekladu");
      e.printStackTrace();
    }
    finally
    {
      if (isr != null)
      {
        try
        {
          isr.close();
        }
        catch (Exception ignored) {}
      }
      
      if (is != null)
      {
        try
        {
          is.close();
        }
        catch (Exception ignored) {}
      }
    }
  }
}
