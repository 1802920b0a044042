/*
 * Builds a full sudoku solution from one fixed valid pattern by shuffling its numbers, its rows
 * and its columns, moves that keep every row, column and block valid. getGrid returns null until
 * generate has run, and after that the grid from the latest call.
 */
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

// Generates complete, valid sudoku solutions

public class GridGenerator
{
	// Block size, 3 for a 9 x 9 grid of 3 x 3 blocks
	private int size;
	private int[][] grid;
	
	public GridGenerator(int size)
	{
		this.size = size;
	}
	
	// Fill a new random solution, printed a row a line when print is true
	
	public void generate(boolean print)
	{
		int length = this.size * this.size;
		
		// Shuffle the numbers 1 to length
		
		List<Integer> numbers = new ArrayList<Integer>();
		for(int i = 1; i <= length; i++)
			numbers.add(i);
		Collections.shuffle(numbers);
		
		// Shuffle the order of rows, then of columns: the bands and the lines inside each band
		
		int[][] order = new int[2][length];
		for(int[] lines : order)
		{
			List<Integer> bands = new ArrayList<Integer>();
			for(int i = 0; i < this.size; i++)
				bands.add(i);
			Collections.shuffle(bands);
			
			int index = 0;
			for(int band : bands)
			{
				// The inner order only needs the values 0 to size - 1, so lines move only within
				// their own band and blocks stay whole.
				List<Integer> inner = new ArrayList<Integer>(bands);
				Collections.shuffle(inner);
				for(int line : inner)
					lines[index++] = band * this.size + line;
			}
		}
		
		// Fill the grid from a valid pattern, which stays valid with its rows, columns and numbers shuffled
		
		this.grid = new int[length][length];
		for(int i = 0; i < length; i++)
		{
			int row = order[0][i];
			for(int j = 0; j < length; j++)
				this.grid[i][j] = numbers.get((this.size * (row % this.size) + row / this.size + order[1][j]) % length);
			
			// Print the row
			
			if(print)
				System.out.println(Arrays.toString(this.grid[i]));
		}
	}
	
	public int[][] getGrid()
	{
		return this.grid;
	}
}
