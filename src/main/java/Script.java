import wildtangent.webdriver.WT;
import wildtangent.webdriver.WTFile;

public class Script
{
    final boolean DEBUG=false;  // switch off debug messages
    class ScriptElement
    {
        private String m_name;
        private String m_data;
        private int m_childCount;
        public ScriptElement root;
        public ScriptElement current;
        public ScriptElement next;
        public ScriptElement prev;
        public ScriptElement parent;

        /************************************************************************/
//**********************************************************
// getElement()
// path: a string path of the form "path/to/data..."
//**********************************************************
        public ScriptElement getElement( String path )
        {
            String browse="";
            int qq,q;
            q=path.length();
            // Only the first path segment is compared at this level, and the rest after the '/' is
            // handed to the matching child. For "a/b", the child named "a" is then searched for
            // "b".
            for( qq=0; (qq<q)&&(path.charAt(qq)!='/'); qq++ )
                browse+=path.charAt(qq);
            // An empty first segment returns this element. So "" and any path starting with '/'
            // both stop here without descending.
            if( browse.length()>0 )
            {
                ScriptElement e = root;
                while( e!=null )
                {
                    // When several children share a name, the first one added wins.
                    if( browse.equals( e.m_name ) )
                    {
                        String n = "";
                        // A path holding only the name, or the name plus a trailing '/', leaves
                        // "", and the recursive call then returns the match itself.
                        if( path.length()>e.m_name.length() )
                            n = path.substring(e.m_name.length()+1);
                        return e.getElement(n);
                    }
                    e = e.next;
                }
                return null;
            }
            else 
                return this;
        }
        /************************************************************************/
//**********************************************************
// constructor
// make a new ScriptElement
//**********************************************************
        public ScriptElement( String name, String data )
        {
            // A name read through '$' from a missing setting is null; it is kept as "".
            m_name = (name!=null) ? name : "";
            m_data = data;
            m_childCount=0;
            if( DEBUG )
                System.out.println("SCRIPT: new ["+m_name+"]["+m_data+"]");
            current=null;
            next=null;
            prev=null;
            root=null;
            parent=null;
        }
        /************************************************************************/
//**********************************************************
// getChildAt()
// basic interface, returns the n'th child of this element
//**********************************************************
        public ScriptElement getChildAt( int n )
        {
            // n counts from 0. A negative or too large n gives null.
            ScriptElement e = root;
            int pos=0;
            while( e!=null )
            {
                if( pos==n )
                    return e;
                pos++;
                e=e.next;
            }
            return null;
        }
        /************************************************************************/
//**********************************************************
// getChildName()
//**********************************************************
        public String getChildName( int n )
        {
            ScriptElement e = getChildAt(n);
            if( e!=null )
                return e.getName();
            return null;
        }
        /************************************************************************/
//**********************************************************
// containsSpace( String )
// returns true if supplied string contains a space or another
// character that the parser reads specially outside quotes
//**********************************************************
        private boolean containsSpace( String a )
        {
            int q = a.length();
            int n;
            for( n=0; n<q; n++ )
                if( " \t\r\n#$;={}\"".indexOf(a.charAt(n))>=0 )
                    return true;
            return false;
        }
        /************************************************************************/
//**********************************************************
// getData()
// returns a reference to the current data string.
//**********************************************************
        public String getData()
        {
            return m_data;
        }
        /************************************************************************/
//**********************************************************
// addElement()
// appends a child element to this element.
//**********************************************************
        public void addElement( ScriptElement n )
        {
            // root is the first child and current the last. Children form a list linked through
            // prev and next, and m_childCount counts every element added.
            if( current==null )
            {
                root=n;
                n.prev=null;
            }
            else
            {
                n.prev=current;
                n.next=null;
                current.next=n;
            }
            current=n;
            current.parent=this;
            m_childCount++;
        }
        /************************************************************************/
//**********************************************************
// getChildCount()
// returns the number of children
//**********************************************************
        public int getChildCount()
        {
            return m_childCount;
        }
        /************************************************************************/
//**********************************************************
// getFVal()
// returns the data as a float, 0 if it is not a number.
//**********************************************************
        public float getFVal()
        {
            float f;
            try
            {
                // Any parse failure, including null data, gives 0. For example, "2.5" gives 2.5
                // but "abc" gives 0.
                f=Float.valueOf(m_data);
            }
            catch( Exception e)
            {
                f=0;
            }
            return f;
        }
        /************************************************************************/
//**********************************************************
// setData()
// sets the data for this element
//**********************************************************
        public void setData( String s )
        {
            m_data = new String( s );
        }
        /************************************************************************/
//**********************************************************
// getSetting()
//**********************************************************
        public String getSetting( String name )
        {
            ScriptElement s = getElement( name );
            if( s!=null )
                return s.getData();
            return null;
        }
        /************************************************************************/
//**********************************************************
// getSettingValue()
// return the value of a setting as a float. Functions using
// this should check the value of a setting using getSetting
// first, otherwise, we have no way of knowing if the setting
// doesn't exist or the data is just informing us that the 
// setting is 0
//**********************************************************
        public float getSettingValue( String name )
        {
            ScriptElement s = getElement( name );
            if( s!=null )
                return s.getFVal();
            return 0;
        }
        /************************************************************************/
//**********************************************************
// getFileDesc()
// returns this node and all child nodes as a string in script format
//**********************************************************
        public String getFileDesc()
        {
            // Indents four spaces per level of the shared m_tabstops counter, raised for the
            // children and lowered again after them. Example: child "a = 1" inside block "b"
            // prints as b, a newline, "{", then "    a = 1;", then "}".
            String a = "";
            int loop;
            for( loop=0; loop<m_tabstops; loop++ )
                a=a+"    ";
            // The main root prints neither its name, its data nor braces, so its children appear
            // at the top level.
            if( this!=m_mainRoot )
            {
                // Text containing a space, '#', '$', ';', '=', a brace or a quote is written in
                // double quotes, because outside quotes the parser drops or acts on them. Inside,
                // a quote or backslash is escaped with a backslash, as the parser reads it.
                if( containsSpace( m_name ) )
                    a=a+"\""+m_name.replace("\\","\\\\").replace("\"","\\\"")+"\"";
                else
                    a=a+m_name;
                // Null or empty data leaves out " = " entirely.
                if( (m_data!=null)&&(m_data.length()>0) )
                {
                    if( containsSpace( m_data ) )
                        a=a+" = \""+m_data.replace("\\","\\\\").replace("\"","\\\"")+"\"";
                    else
                        a=a+" = "+m_data;
                }
            }
            // An element without children ends with ';', and one with children gets a braced block
            // instead. A main root with no children prints just ";".
            if( m_childCount>0 )
            {
                if( this!=m_mainRoot )
                {
                    a=a+"\n";
                    for( loop=0; loop<m_tabstops; loop++ )
                        a=a+"    ";
                    a=a+"{\n";
                    m_tabstops++;
                }
                ScriptElement s = root;
                while( s!=null )
                {
                    a=a+s.getFileDesc();
                    s = s.next;
                }
                if( this!=m_mainRoot )
                {
                    m_tabstops--;
                    for( loop=0; loop<m_tabstops; loop++ )
                        a=a+"    ";
                    a=a+"}\n";
                }
            }
            else
                a=a+";\n";
            return a;
        }
        /************************************************************************/
//**********************************************************
// name accessor
//**********************************************************
        public String getName()
        {
            return m_name;
        }
    }
    /**
     * Holds the elements of every loaded file. addScriptFile appends under it and nothing here
     * ever clears it.
     */
    ScriptElement m_mainRoot;
    /**
     * Shared indentation depth used by getFileDesc on every element.
     */
    int m_tabstops;
    private String lastError;
//**********************************************************
// setScriptElementData()
//**********************************************************
    public String setScriptElementData( String name, String data )
    {
        String m = "";
        // Every lookup in Script drops the first character of name, so callers pass paths such as
        // "/a/b". An empty name throws StringIndexOutOfBoundsException.
        ScriptElement n = m_mainRoot.getElement(name.substring(1));
        if( n!=null )
        {
            m = n.getData();
            n.setData( data );
        }
        // Returns the previous data, or "" when the path is not found.
        return m;
    }
//**********************************************************
// getScriptChildCount()
//**********************************************************
    public int getScriptChildCount( String name )
    {
        ScriptElement n = m_mainRoot.getElement(name.substring(1));
        if( n!=null )
            return n.getChildCount();
        // -1 tells a missing path apart from an element with no children.
        return -1;
    }
//**********************************************************
// getScriptChildCount()
//**********************************************************
    public int getScriptChildCount( String name, int pos )
    {
        ScriptElement e = m_mainRoot.getElement(name.substring(1));
        if( e!=null )
            e=e.getChildAt(pos);
        if( e!=null )
            return e.getChildCount();
        return -1;
    }
//**********************************************************
// addScriptElement()
//**********************************************************
    public void addScriptElement( String name, String token, String data )
    {
        ScriptElement n = m_mainRoot.getElement(name.substring(1));
        if( n!=null )
            n.addElement( (new ScriptElement(token,data)) );
    }
//**********************************************************
// getScriptSetting()
//**********************************************************
    public String getScriptSetting( String name )
    {
        ScriptElement n = m_mainRoot.getElement(name.substring(1));
        if( n!=null )
            return n.getData();
            return null;
    }
//**********************************************************
// constructor
//**********************************************************
    public Script()
    {
        // The main root's name is "", so "/" resolves to it and returns the data "root".
        // getFileDesc never writes it out.
        m_mainRoot = new ScriptElement( "","root" );
        lastError = "no error";
    }
//**********************************************************
// getScriptSettingInt()
// returns the setting as an int, 0 if it is not a number
//**********************************************************
    public int getScriptSettingInt( String name )
    {
        int i;
        try
        {
            // A missing setting or text that is not a whole number, such as "2.5", gives 0.
            i = Integer.valueOf(getScriptSetting(name)).intValue();
        }
        catch( Exception e )
        {
            i=0;
        }
        return i;
    }
//**********************************************************
// getScriptSetting()
//**********************************************************
    public String getScriptSetting( String name, int pos )
    {
        ScriptElement n = m_mainRoot.getElement(name.substring(1));
        if( n!=null )
            n=n.getChildAt(pos);
        if( n!=null )
            return n.getData();
        return null;
    }
//**********************************************************
// getScriptText()
// returns a string containing the entire script text
//**********************************************************
    public String getScriptText()
    {
        // getFileDesc indents from this shared counter, so it must start at 0 for top-level
        // elements to get no indent.
        m_tabstops=0;
        return m_mainRoot.getFileDesc();
    }
//**********************************************************
// getScriptSettingChildName()
//**********************************************************
    public String getScriptSettingChildName( String name, int pos )
    {
        ScriptElement n = m_mainRoot.getElement(name.substring(1));
        if( n!=null )
            n=n.getChildAt(pos);
        if( n!=null )
            return n.getName();
        return null;
    }
//**********************************************************
// getScriptElement()
// return the script element given
//**********************************************************
    public ScriptElement getScriptElement( String name )
    {
        ScriptElement e = m_mainRoot.getElement(name.substring(1));
        if( e!=null )
            return e;
        return null;
    }
//**********************************************************
// getScriptElement()
// return the script element given
//**********************************************************
    public ScriptElement getScriptElement( String name, int pos )
    {
        ScriptElement e = m_mainRoot.getElement(name.substring(1));
        if( e!=null )
            e=e.getChildAt(pos);
        if( e!=null )
            return e;
        return null;
    }
//**********************************************************
// getScriptValue()
//**********************************************************
    public float getScriptValue( String name )
    {
        ScriptElement e = m_mainRoot.getElement(name.substring(1));
        if( e!=null )
            return e.getFVal();
        return 0.0f;
    }
//**********************************************************
// getScriptValue()
//**********************************************************
    public float getScriptValue( String name, int pos )
    {
        ScriptElement e = m_mainRoot.getElement(name.substring(1));
        if( e!=null )
            e=e.getChildAt(pos);
        if( e!=null )
            return e.getFVal();
        return 0.0f;
    }
//**********************************************************
// getLastError()
// returns a string containing details of the last error 
// thrown from the script function
//**********************************************************
    public String getLastError()
    {
        return lastError;
    }
//**********************************************************
// addScriptFile()
// load a script file, adding its elements under the main root.
//**********************************************************
    public boolean addScriptFile( WT wt, String filename )
    {
        // local cursor into the tree; the field keeps pointing at the main root
        ScriptElement cursor = m_mainRoot;
        ScriptElement root;
        char ch;
        // 1=token
        // 2=data
        final int TOKEN=1;
        final int DATA=2;
        String token="";
        String val="";
        int mode = TOKEN;
        boolean isInQuote=false;
        boolean isVariableVal=false; // set after a '$', the text is replaced by the script setting of that name

        // A file that cannot be read fails before anything is added to the tree.
        WTFile file = wt.readFile( filename );
        if( file==null )
        {
            lastError = "Couldn't load script file!";
            return false;
        }
        try
        {
            // Polls every half second with no time limit. If the wait is interrupted, reading
            // starts anyway.
            while(!file.isLoaded())
            {
                Thread.sleep(500); // wait for the plugin to tell us init is complete.
            }
        }
        catch( Exception e )
        {
        }
        while( !file.eof() )
        {
            // Each byte read becomes one character.
            ch = (char)file.readByte();
            if( isInQuote )
            {
                // Inside quotes every character, including spaces, '#', ';', '=' and braces, goes
                // into the current token or value.
                switch( ch )
                {
                    case '\"':
                        isInQuote=false;
                        break;
                    case '\\': // skip slash, read next character so that a quote ends up in the token even though we don't know it.
                        ch = (char)file.readByte();
                    // Also reached from a backslash, so the escaped character is stored as it is.
                    default:
                        switch( mode )
                        {
                            case TOKEN:
                                token=token+ch;
                                break;
                            case DATA:
                                val=val+ch;
                                break;
                    }
                }
            }
            else
            {
                switch( ch )
                {
                    case '#': // a hash indicates a comment, skip up to the next new line
                        while( (ch!='\n')&&!file.eof() )
                            ch = (char)file.readByte();
                        break;
                    case '$':  // indicates that we want a script value copied in place of the next token or value.
                        isVariableVal = true;
                        break;
                    // Whitespace outside quotes is discarded, so "a b = c d;" reads as name "ab"
                    // with value "cd".
                    case ' ':
                    case '\r':
                    case '\t':
                    case '\n':
                        break;
                    case '=':
                        // A '$' before '=' replaces the token with the data of the setting it
                        // names. The text's first character is dropped as in every lookup, so
                        // "$/a/b" looks up "a/b", a name not found gives null (an element keeps
                        // it as ""), and an empty text throws. Only elements already read, from
                        // this file or an earlier one, can be named.
                        if( isVariableVal )
                        {
                            isVariableVal=false;
                            token=getScriptSetting(token);
                        }
                        // In DATA mode a further '=' is dropped and the value keeps growing, so "a
                        // = b = c;" stores "bc".
                        switch( mode )
                        {
                            case TOKEN:
                                mode=DATA;
                                break;
                        }
                        break;
                    case ';':
                        switch( mode )
                        {
                            case TOKEN:
                                if( isVariableVal )
                                {
                                    isVariableVal = false;
                                    token = getScriptSetting( token );
                                }
                                // A name ended by ';' with no '=' becomes a child with empty data.
                                cursor.addElement( new ScriptElement(token,""));
                                token="";
                                val="";
                                mode=TOKEN;
                                break;
                            case DATA:
                                if( isVariableVal )
                                {
                                    isVariableVal=false;
                                    val = getScriptSetting( val );
                                }
                                mode=TOKEN;
                                cursor.addElement( new ScriptElement(token,val));
                                token="";
                                val="";
                                break;
                        }
                        break;
                    case '{':
                        switch( mode )
                        {
                            case TOKEN:
                                if( isVariableVal )
                                {
                                    isVariableVal=false;
                                    token=getScriptSetting(token);
                                }
                                root = new ScriptElement(token,"");
                                cursor.addElement( root );
                                token="";
                                val="";
                                mode=TOKEN;
                                // The new element becomes the cursor, so everything up to the
                                // matching '}' is added under it.
                                cursor=root;
                                break;
                            case DATA:
                                if( isVariableVal )
                                {
                                    isVariableVal=false;
                                    val=getScriptSetting(val);
                                }
                                // A block may also carry data: "a = b { ... }" makes element a
                                // with data b and children.
                                root = new ScriptElement(token,val);
                                cursor.addElement( root ); 
                                token="";
                                val="";
                                mode=TOKEN;
                                cursor=root;
                                break;
                        }
                        break;
                    case '}':
                        switch( mode )
                        {
                            case TOKEN:
                                // Climbing stops at the main root, so a surplus '}' is ignored.
                                // Pending token or value text and the mode are kept across a '}'.
                                if( cursor.parent!=null )
                                    cursor=cursor.parent;
                                break;
                            case DATA:
                                if( cursor.parent!=null )
                                    cursor=cursor.parent;
                                break;
                        }
                        break;
                    case '\"':
                        isInQuote=true;
                        break;
                    default:
                        switch( mode )
                        {
                            case TOKEN:
                                token=token+ch;
                                break;
                            case DATA:
                                val=val+ch;
                                break;
                        }
                        break;
                }
            }
        }
        // A missing closing quote fails, but elements read before it stay in the tree. Text left
        // without ';' at the end of the file is dropped, and unclosed blocks are accepted.
        if( isInQuote )
        {
            lastError = "error reading the file, the file has unmatched \"\"'s";
            return false;
        }
        return true;
    }
}
