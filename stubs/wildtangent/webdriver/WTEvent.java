// Stand-in for the Web Driver 3D plug-in's event: a render, keyboard or mouse event from the host.
package wildtangent.webdriver;

public class WTEvent
{
	private final int interval, key, keyState, x, y, buttons;

	WTEvent(int interval, int key, int keyState, int x, int y, int buttons)
	{
		this.interval = interval;
		this.key = key;
		this.keyState = keyState;
		this.x = x;
		this.y = y;
		this.buttons = buttons;
	}

	public int getInterval()
	{
		return interval;
	}

	public int getKey()
	{
		return key;
	}

	public int getKeyState()
	{
		return keyState;
	}

	public int getX()
	{
		return x;
	}

	public int getY()
	{
		return y;
	}

	public int getButtonState()
	{
		return buttons;
	}
}
