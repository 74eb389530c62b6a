// Stand-in for the Web Driver 3D plug-in's file, read from the applet's codebase: a reader over
// the file's bytes.
package wildtangent.webdriver;

import java.nio.charset.StandardCharsets;

public class WTFile extends WTObject
{
	private final byte[] data;
	private int pos;

	WTFile(byte[] data)
	{
		this.data = data;
	}

	public boolean eof()
	{
		return pos >= data.length;
	}

	// The next byte, 0..255, or -1 past the end.
	public int readByte()
	{
		return eof() ? -1 : data[pos++] & 0xff;
	}

	public String readString()
	{
		String rest = new String(data, pos, data.length - pos, StandardCharsets.ISO_8859_1);
		pos = data.length;
		return rest;
	}
}
