// Stand-in for the Web Driver 3D plug-in's group: a placed object that holds others.
package wildtangent.webdriver;

public class WTGroup extends WTContainer
{
}
