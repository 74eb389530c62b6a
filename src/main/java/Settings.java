/*
 * Keeps named string settings in memory and stores them in a browser cookie through page
 * JavaScript. The constructor loads cookie.js through WT, waits for it and evaluates it in the
 * host page window, so it must run before any save or load. setSetting and getSetting work on a
 * Hashtable of Setting pairs. saveSettings writes every pair as alternating name and value lines
 * and passes the text to the page's SetCookie. loadSettings reads it back through GetCookie and
 * fills the table. Any exception from the page calls is swallowed.
 */
import java.util.Enumeration;
import java.util.Hashtable;

import netscape.javascript.JSObject;

import wildtangent.webdriver.WT;
import wildtangent.webdriver.WTFile;

public class Settings
{
    class Setting
    {
        /**
         * The name repeats the hashtable key so saveSettings can write each pair from the values
         * alone.
         */
        String name;
        String value;
        public Setting( String name, String value )
        {
            this.name=name;
            this.value=value;
        }
    }
    Hashtable settings;
    JSObject hostPage;
    /**
     * Holds the last cookie text read; it starts empty, so loadSettings adds nothing if GetCookie
     * fails on the first load.
     */
    String setStr="";
    
    //***********************************************************************************
    // saveSettings()
    //***********************************************************************************
    public void saveSettings()
    {
    	Enumeration    e;
        Setting        s;
        String text="";

        // Hashtable order is unspecified, which is harmless because loading keys each pair by
        // name; e.g. a=1 and b=2 give "a\n1\nb\n2\n" in either order.
        e=settings.elements();
        while( e.hasMoreElements() )
        {
            s=(Setting)e.nextElement();
            text=text+s.name+"\n"+s.value+"\n";
        }
        try
        {
            Object params[] = new Object[2];
            params[0] = "settings";
            params[1] = text;
            // If hostPage was never set or the page call fails, nothing is stored and no error is
            // reported.
            hostPage.call( "SetCookie",  params );
        }
        catch( Exception xe )
        {
        }
    }
    //***********************************************************************************
    // Constructor
    //***********************************************************************************
    public Settings( WT wt )
    {
        String buf;
        WTFile file = wt.readFile("cookie.js");
        // Polls every 100 ms with no limit, so the constructor blocks until the file loads.
        while(!file.isLoaded())  // wait for the plugin to tell us cookie.js is loaded.
            wt.sleep(100);
        buf = file.readString();
        try
        {
            hostPage = JSObject.getWindow(Main.main);
            hostPage.eval(buf);
        }
        catch( Exception e )
        {
        }
        settings = new Hashtable();
    }
    //***********************************************************************************
    // getStringValue()
    //***********************************************************************************
    public float getStringValue( String name, float def )
    {
        float ret=0;
        String a = getSetting( name,""+def );
        try
        {
            // Only a missing setting yields def; a stored text that is not a number gives 0, e.g.
            // "abc" returns 0 while an absent name with def 0.5 returns 0.5.
            ret=Float.valueOf(a).floatValue();
        }
        catch( Exception e )
        {
        }
        return ret;
    }
    //***********************************************************************************
    // getSetting()
    //***********************************************************************************
    public String getSetting( String name, String defVal )
    {
        Setting s = (Setting)settings.get( name );
        if( s!=null )
            return s.value;
        return defVal;
    }
    //***********************************************************************************
    // setSetting()
    //***********************************************************************************
    public void setSetting( String name, String value )
    {
        Setting s = (Setting)settings.get( name );
        if( s==null )
        {
            settings.put( name, new Setting( name, value ) );
        }
        else
        {
            // An existing entry is updated in place under its unchanged key.
            s.name=name;
            s.value=value;
        }
    }
    //***********************************************************************************
    // loadSettings()
    //***********************************************************************************
    public void loadSettings()
    {
        int loop,mode;
        char ch;
        String name="";
        String value="";
        final int VALUE=0;
        final int NAME=1;
    
        try
        {
            Object params[] = new Object[1];
            params[0] = "settings";
            setStr = (String)hostPage.call( "GetCookie",  params );
        }
        catch( Exception xe )
        {
        }
        mode=NAME;
        loop=0;
        // Lines alternate name then value, so a name or value holding '\n' would shift every later
        // pair. A pair is added only when its value line ends with '\n', so a trailing unfinished
        // pair is dropped, and a repeated name keeps its last value.
        while( loop<setStr.length() )
        {
            ch = setStr.charAt(loop++);
            switch( mode )
            {
                case VALUE:
                    if( ch=='\n' )
                    {
                        mode=NAME;
                        settings.put( name, new Setting(name, value) );
                        name="";
                        value="";
                    }
                    else
                        value=value+ch;
                    break;
                case NAME:
                    if( ch=='\n' )
                    {
                        mode=VALUE;
                    }
                    else
                        name=name+ch;
                    break;
            }
        }
    }
}
