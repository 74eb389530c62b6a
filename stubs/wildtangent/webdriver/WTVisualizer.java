// Stand-in for the Web Driver 3D plug-in's audio visualizer, which reads the visitor's music
// player: its bins are the levels that the host last set on the plug-in.
package wildtangent.webdriver;

public class WTVisualizer extends WTObject
{
	private final WT wt;
	public final String name, player;
	public final int bins;

	WTVisualizer(WT wt, String name, String player, int bins)
	{
		this.wt = wt;
		this.name = name;
		this.player = player;
		this.bins = bins;
	}

	// Asks the player for new data; the host's levels are always current.
	public void updateData(int command, int value, String text)
	{
	}

	public int getBinData(int i)
	{
		return i < wt.music.length ? wt.music[i] : 0;
	}
}
