package game.util;

import game.GameUtils;
import game.screen.LanguageScreen;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * <p>Singleton class that loads the text for a specific locale and 
 * returns it from a hashtable based on its information.<p>
 * <p>The text strings are stored in properties files, placed in <i>bin</i> folder.<p>
 */
public final class LocalizedText 
{
	// <editor-fold defaultstate="collapsed" desc="Variable declarations">
	
	/**
	 * Reference to the singleton instance
	 * @see #getInstance
	 */
	public static LocalizedText instance;
	
	/**
	 * Hashtable that maps keys to strings
	 */
	private Hashtable strings;
	
	// </editor-fold>
	
	// <editor-fold defaultstate="collapsed" desc="Constructor">
	
	/**
	 * Constructor that loads the text from the corresponding resource file 
	 * based on the current selection of locale
	 */
	private LocalizedText()
	{	
		// The language is read once here. After selectedLanguage changes, loadLocalizedText has to
		// run again to switch the text.
		loadLocalizedText();
	}	
	
	// </editor-fold>
	
	// <editor-fold defaultstate="collapsed" desc="Methods">
	
	/**
	 * Loads the Chinese text from its resource file
	 */
	public final void loadChineseText()
	{
		if(strings != null)
		{
			strings.clear();
		}
		
		// The table is replaced, so text from an earlier load is dropped, not merged.
		strings = new Hashtable(60);
		String propertyFile = "/bin/text_cn.prop";
		DataInputStream input = null;
		
		try
		{
			// The leading '/' makes the path absolute from the classpath root.
			input = new DataInputStream("".getClass().getResourceAsStream(propertyFile));
			String text = new String(GameUtils.readAll(input), "UTF-8");
			
			int length = text.length();
			
			//read properties one by one
			int i = 0;
			while(i < length - 2)
			{
			    String prop = "";
			    String current = text.substring(i,++i);
				
			    // Lines end at '\n' or at the end of the text, and the newline itself is not kept in
			    // prop.
			    while(!current.equals("\n"))
				{	
		    	   prop = prop + current;
			       if(i >= length)
			    		break;
		    	   current = text.substring(i,++i);
			    }
				
			    parseLine(prop);
			}
		}
		catch(IOException ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			try
			{
				if(input != null)
				{
					input.close();
				}
			}
			catch(IOException ex)
			{
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Loads the localized text from the corresponding resource file 
	 * based on the current selection of locale
	 */
	public final void loadLocalizedText()
	{
		if(strings != null)
		{
			strings.clear();
		}
		
		strings = new Hashtable(60);
		
		DataInputStream input = null;
		
		try
		{
			// Only values 0 to 4 open a file. The Chinese file is loaded only by loadChineseText.
			switch (LanguageScreen.selectedLanguage) {

				case 0:
					input = new DataInputStream("".getClass().getResourceAsStream("/bin/text.prop"));
					break;
				case 1:
					input = new DataInputStream("".getClass().getResourceAsStream("/bin/text_fr.prop"));
					break;
				case 2:
					input = new DataInputStream("".getClass().getResourceAsStream("/bin/text_it.prop"));
					break;
				case 3:
					input = new DataInputStream("".getClass().getResourceAsStream("/bin/text_ger.prop"));
					break;
				case 4:
					input = new DataInputStream("".getClass().getResourceAsStream("/bin/text_sp.prop"));
					break;
			};
			String text = new String(GameUtils.readAll(input), "UTF-8");
			
			int length = text.length();
			
			//read properties one by one
			int i = 0;
			while(i < length - 2)
			{
			    String prop = "";
			    String current = text.substring(i,++i);
				
			    while(!current.equals("\n"))
				{	
		    	   prop = prop + current;
			       if(i >= length)
			    		break;
		    	   current = text.substring(i,++i);
			    }
				
			    parseLine(prop);
			}
		}
		catch(IOException ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			try
			{
				if(input != null)
				{
					input.close();
				}
			}
			catch(IOException ex)
			{
				ex.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Parses a line read from properties file and adds the 
	 * key/value pair to the hashtable
	 * @param line specifies the line to be parsed
	 */
	private void parseLine(String line)
	{
		if(line == null || line.equals(""))
			return;
		
		int index;
		// The line is split at the first '=', so a value may itself contain '='. Lines without '='
		// are ignored.
		if((index = line.indexOf("=")) == -1)
			return;
		
			// Trimming also drops a trailing '\r' from CRLF files. A repeated key replaces the
			// earlier value.
			String key = (line.substring(0, index)).trim();
			String value = (line.substring(index + 1, line.length())).trim();
			
			strings.put(key, value);
		
	}
	
	// </editor-fold>
	
	// <editor-fold defaultstate="collapsed" desc="Getter/Setter methods">
	
	/**
	 * Returns the singleton instance
	 */
	public static final LocalizedText getInstance()
	{
		if(instance == null)
			instance = new LocalizedText();
		
		return instance;
	}
	
	/**
	 * Gets the string associated with the specified key
	 * @param key specifies the key of the text
	 * @return the string corresponding to the specified key
	 */
	public final String getText(String key)
	{
		// Returns null for a key that no loaded line defined.
		return (String)strings.get(key);
	}
	// </editor-fold>
}
