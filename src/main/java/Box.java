/*
 * A bordered, white, opaque label cell that stores a number separately from its text, so the
 * number can be shown or hidden without being lost.
 */
import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.border.LineBorder;

// Box for the sudoku

public class Box extends JLabel
{
	// Width and Height of a box
	public static int WIDTH = 90, HEIGHT = 50;
	private int number = 0;
	
	public Box()
	{
		super("", null, JLabel.CENTER);
		
		this.setBorder(LineBorder.createBlackLineBorder());
		this.setSize(WIDTH, HEIGHT);
		this.setBackground(Color.WHITE);
		this.setOpaque(true);
	}
	
	public void showNumber()
	{
		this.setText("" + number);
	}
	
	public void hideNumber()
	{
		// Clears only the displayed text; getNumber still returns the stored value, so showNumber
		// can show it again.
		this.setText("");
	}
	
	public void setNumber(int number)
	{
		this.number = number;
	}
	
	public int getNumber()
	{
		return this.number;
	}
}
