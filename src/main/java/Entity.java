/*
 * Mutable record of per-entity state with public fields and no methods; next lets instances chain
 * into a singly linked list.
 */
import javax.microedition.lcdui.Image;

/**
 * Structure that holds an entity.
 */

public class Entity
{
	public Entity next;
	public int    phase = 0;
	public int     mode;
	public int    level;
	public int    value;
	public int    count;
	public int      gap;
	public int    delay;
	public int    flags;
	public int    speed;
	public int    health;
	public int    kills;

	public int[] frames;
	
	/**
	 * Each instance gets its own five timers and five two-int cells, so neither array starts null.
	 */
	public int[] timers = new int[5];		
	public int[][] cells = new int[5][2];

	public Image     image;
	public String    label;
	public int index;
	public int elapsed;
}
