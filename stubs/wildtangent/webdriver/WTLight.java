// Stand-in for the Web Driver 3D plug-in's light: a placed object with a colour; it lights nothing.
package wildtangent.webdriver;

public class WTLight extends WTContainer
{
}
