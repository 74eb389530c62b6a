// Stand-in for the Web Driver 3D plug-in's event callback, which the applet registers.
package wildtangent.webdriver;

public interface WTEventCallback
{
	void onRenderEvent(WTEvent event);
	void onKeyboardEvent(WTEvent event);
	void onMouseEvent(WTEvent event);
}
