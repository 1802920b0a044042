import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

// Sudoku game

public class Sudoku extends JFrame
{
	private GridGenerator gridGenerator = new GridGenerator(3);
	private Box[][] boxes; // Boxes for the sudoku
	
	private JPanel boxesPanel;
	
	private boolean gameStarted;
	private Timer timer;
	
	public Sudoku()
	{
		super("Sudoku v1.0");
		
		// Room for nine boxes per side plus padding, the menu bar and the timer row: 9*90+30 = 840
		// wide, 9*50+105 = 555 high.
		this.setSize(Box.WIDTH * 9 + 30, Box.HEIGHT * 9 + 105);
		this.setDefaultCloseOperation(EXIT_ON_CLOSE);
		// With no layout manager, every component needs an explicit location and size; Box sets
		// its own size.
		this.setLayout(null);
		
		gameStarted = false;
		
		JMenuBar menuBar = new JMenuBar();
		this.setJMenuBar(menuBar);
		
		JMenu gameMenu = new JMenu("Game");
		JMenu optionsMenu = new JMenu("Options");
		
		menuBar.add(gameMenu);
		menuBar.add(optionsMenu);
		
		// Game menu
		
		JMenuItem newGameItem = new JMenuItem("New Game"),
				  saveGameItem = new JMenuItem("Save Game"),
				  loadGameItem = new JMenuItem("Load Game"),
				  quitGameItem = new JMenuItem("Quit");
				  
		gameMenu.add(newGameItem);
		gameMenu.add(saveGameItem);
		gameMenu.add(loadGameItem);
		gameMenu.add(quitGameItem);
		
		// New game
		
		newGameItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				startNewGame();
			}
		});
		
		// Save game
		
		saveGameItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				saveGame();
			}
		});
		
		// Load game
		
		loadGameItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				loadGame();
			}
		});
		
		// Quit game
		
		quitGameItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				quitGame();
			}
		});
		
		// Options menu
		
		JMenuItem checkItem = new JMenuItem("Check Answer"),
				  showItem = new JMenuItem("Show Answer");
				
		optionsMenu.add(checkItem);
		optionsMenu.add(showItem);
		
		// Check item
		
		checkItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				checkAnswer();
			}
		});
		
		// Show item
		
		showItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				showAnswer();
			}
		});
		
		boxesPanel = new JPanel();
		boxesPanel.setLayout(null);
		// Starts 35 px down, below the timer, which sits at (5, 5) with a height of 30.
		boxesPanel.setLocation(0, 35);
		boxesPanel.setSize(Box.WIDTH * 9 + 15, Box.HEIGHT * 9 + 15);
		this.add(boxesPanel);
	}
	
	private void startNewGame()
	{
		String[] difficulties = new String[] { "Easy", "Normal", "Hard" };
		// Returns the chosen index 0 to 2, or -1 if the dialog is closed; in that case default
		// returns and the current game and timer stay as they are.
		int result = JOptionPane.showOptionDialog(this, "Choose the difficulty of the game.", "New Game", JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE, null, difficulties, null);
		switch(result)
		{
			case 0:
				goEasy();
				break;
			case 1:
				goNormal();
				break;
			case 2:
				goHard();
				break;
			default: return;
		}
		
		// Remove the last timer and create a new one
		
		if(timer != null)
		{
			// The old timer is taken off the frame before the new one is added at the same spot.
			this.remove(timer);
			timer = null;
		}
		
		timer = new Timer();
		timer.setLocation(5, 5);
		timer.setBorder(LineBorder.createBlackLineBorder());
		this.add(timer);
		timer.startTimer();
	}
	
	// Levels of difficulty
	
	private void goEasy()
	{
		initializeBoxes();
		// Count is the number of hidden boxes per 3x3 block: easy hides 3*9 = 27 of 81, normal 36,
		// hard 45.
		hideBoxNumbers(3);
	}
	
	private void goNormal()
	{
		initializeBoxes();
		hideBoxNumbers(4);
	}
	
	private void goHard()
	{
		initializeBoxes();
		hideBoxNumbers(5);
	}
	
	// Create new boxes
	private void initializeBoxes()
	{
		boxesPanel.removeAll();
		gameStarted = true;
		
		gridGenerator.generate(false);
		boxes = new Box[9][9];
		
		int[][] numbers = gridGenerator.getGrid(); // Get grid generated numbers
		
		// A 5 px gap before every third row and column separates the blocks; row 3 starts at y = 5
		// + 3*50 + 5 = 160.
		int locationY = 0;
		for(int i = 0; i < 9; i++)
		{
			int locationX = 0;
			
			// Add some padding
			
			if(i % 3 == 0)
				locationY += 5;
			
			for(int j = 0; j < 9; j++)
			{
				// Create the box and add it
				
				Box box = new Box();
				
				// Add some padding
				
				if(j % 3 == 0)
					locationX += 5;
				
				// Set box's properties
				
				box.setLocation(locationX, locationY); // Set box's location
				box.setNumber(numbers[i][j]); // Set box's number
				
				// Show its number and add it to the boxes panel
				
				box.showNumber();
				boxesPanel.add(box);
				
				// Increase locationX
				
				locationX += Box.WIDTH;
				
				// Declare box to the boxes array
				
				boxes[i][j] = box;
			}
			
			// Increase locationY
			
			locationY += Box.HEIGHT;
		}
	}
	
	// Hide some of box's numbers
	
	private void hideBoxNumbers(int count)
	{
		for(int i = 0; i < 3; i++)
		{
			int minimumY = i * 3;
			int maximumY = minimumY + 2;
			
			for(int j = 0; j < 3; j++)
			{
				int minimumX = j * 3;
				int maximumX = minimumX + 2;
				
				// k only advances when a still visible box is picked, so picks repeat until count
				// distinct boxes in the block are hidden; a count above 9 would never finish.
				for(int k = 0; k < count;)
				{
					int randomX = minimumX + (int)(Math.random() * (maximumX - minimumX + 1));
					int randomY = minimumY + (int)(Math.random() * (maximumY - minimumY + 1));
					// Non-empty text marks a box not yet hidden; this relies on initializeBoxes
					// having shown every number.
					if(!boxes[randomX][randomY].getText().equals(""))
					{
						Box box = boxes[randomX][randomY];
						
						// Hide the number
						
						box.hideNumber();
						
						// Set color to indicate that user can type a number for this box
						
						box.setBackground(Color.YELLOW);
						// Only hidden boxes get a listener, so only they open the input dialog.
						box.addMouseListener(new MouseListener()
						{
							public void mousePressed(MouseEvent e) { }
							public void mouseReleased(MouseEvent e) { }
							public void mouseEntered(MouseEvent e) { }
							public void mouseExited(MouseEvent e) { }
							
							public void mouseClicked(MouseEvent e)
							{
								addNumberToBox((Box)e.getSource());
							}
						});
						
						++k;
					}
				}
			}
		}
		// Repaint so the new yellow backgrounds appear.
		this.repaint();
	}
	
	// Ask the user for a number to assign to the box
	
	private void addNumberToBox(Box box)
	{
		// Null means the dialog was cancelled; the box is left unchanged.
		String value = JOptionPane.showInputDialog(this, "Enter a number for the box:");
		if(value != null)
		{
			// The text is rebuilt from the parsed value, so "07" is stored as "7"; checkAnswer
			// compares this text with the number.
			try
			{
				// Parse the string to one integer
				
				int number = Integer.parseInt(value);
				
				// Set the box's text to the parsed number
				
				box.setText("" + number);
			}
			catch(Exception error)
			{
				// So the number is not valid
				
				JOptionPane.showMessageDialog(this, "Value is invalid.");
			}
		}
	}
	
	// Save game to a file
	
	private void saveGame()
	{
		if(!gameStarted) // Check if there's started game
		{
			JOptionPane.showMessageDialog(null, "You have to start a new game.");
			return;
		}
		
		// File format: first line "h:m:s", then 81 lines "row,column,number,text,answerable", e.g.
		// "0,4,7,,true" for a hidden box with no answer yet.
		try
		{
			// Initialize the FileWriter class
			
			PrintWriter file = new PrintWriter(new FileWriter("Save.dat"));
			
			// Save timer data
			
			file.println(timer.hours + ":" + timer.minutes + ":" + timer.seconds);
			
			// Loop through all the boxes
			
			for(int i = 0; i < 9; i++)
			{
				for(int j = 0; j < 9; j++)
				{
					Box box = boxes[i][j]; 
					
					// Check if user can interact with this box
					
					String answerable = "false";
					// Any non-white background, whether yellow, green or red, marks a box the user
					// could answer.
					if(box.getBackground() != Color.WHITE)
						answerable = "true"; // Now user can answer in this box
					
					// Save cursor (i = box's y coordinate, j = box's x coordinate), and box's number, user answer, interactive
					
					file.println(i + "," + j + "," + box.getNumber() + "," + box.getText() + "," + answerable);
				}
			}
			
			// Close the file
			
			file.flush();
			file.close();
		}
		catch(Exception error)
		{
			// Something surely went wrong with writing to file
			
			error.printStackTrace();
			// Tell the user, and keep the game running
			JOptionPane.showMessageDialog(this, "The game could not be saved.");
		}
	}
	
	// Load the last game from a file
	
	private void loadGame()
	{
		// Any failure, whether a missing file or a malformed line, ends in the same message.
		// Initialize FileReader class; the try closes it when done
		try(BufferedReader file = new BufferedReader(new FileReader("Save.dat")))
		{
			// Load timer data first
			
			String line = file.readLine();
			// Fields are saved as hours:minutes:seconds, so index 2 is seconds.
			String[] splittedTime = line.split(":");
			int seconds = Integer.parseInt(splittedTime[2]),
				minutes = Integer.parseInt(splittedTime[1]),
				hours = Integer.parseInt(splittedTime[0]);
			
			// Load other data
			
			// Clear the box panel
			
			boxesPanel.removeAll();
			gameStarted = true;
			
			// Create boxes first from zero
			
			boxes = new Box[9][9];
			
			int locationY = 0;
			// The first box line is read before the grid is built; the loop below consumes lines
			// until end of file.
			line = file.readLine();
			for(int i = 0; i < 9; i++)
			{
				int locationX = 0;
				
				// Add padding
				
				if(i % 3 == 0)
					locationY += 5;
				
				for(int j = 0; j < 9; j++)
				{
					// Create the box and add it
					
					Box box = new Box();
					
					// Add padding
					
					if(j % 3 == 0)
						locationX += 5;
					
					// Set box's location
					
					box.setLocation(locationX, locationY);
					
					// Add it to the panel
					
					boxesPanel.add(box);
					
					// Increase locationX to create a grid of boxes
					
					locationX += Box.WIDTH;
					
					// Assign box to the boxes array
					
					boxes[i][j] = box;
				}
				
				// Increase locationY to create a grid of boxes
				
				locationY += Box.HEIGHT;
			}
			
			// Read the rest of data from file
			
			while(line != null)
			{
				// Each line places its box by its own row and column, so line order does not
				// matter; "2,3,5,,false" splits into five fields with an empty text, since split
				// drops only trailing empties.
				String[] splittedLine = line.split(",");
				
				// Extract all the data of the box
				
				int row = Integer.parseInt(splittedLine[0]),
					column = Integer.parseInt(splittedLine[1]);
					
				int realNumber = Integer.parseInt(splittedLine[2]);
				String inputNumber = splittedLine[3];
				
				String answerable = splittedLine[4];
				
				// Assign the real number of box
				
				boxes[row][column].setNumber(realNumber);
				
				// Assign user input of the box
				
				boxes[row][column].setText(inputNumber);
				
				// Check if user can interact with the box
				
				if(answerable.equals("true"))
				{
					boxes[row][column].setBackground(Color.YELLOW);
					// Same listener as in hideBoxNumbers, so loaded answerable boxes open the
					// input dialog.
					boxes[row][column].addMouseListener(new MouseListener()
					{
						public void mousePressed(MouseEvent e) { }
						public void mouseReleased(MouseEvent e) { }
						public void mouseEntered(MouseEvent e) { }
						public void mouseExited(MouseEvent e) { }
						
						public void mouseClicked(MouseEvent e)
						{
							addNumberToBox((Box)e.getSource());
						}
					});
				}
				
				// Read next line
				
				line = file.readLine();
			}
			
			// Now create timer and start it
			
			if(timer != null)
			{
				this.remove(timer);
				timer = null;
			}
			
			timer = new Timer();
			// Counters are restored before startTimer so counting resumes from the saved time; the
			// label still reads 0 : 0 : 0 until the first tick.
			timer.seconds = seconds;
			timer.minutes = minutes;
			timer.hours = hours;
			
			timer.setLocation(5, 5);
			timer.setBorder(LineBorder.createBlackLineBorder());
			this.add(timer);
			timer.startTimer();
		}
		catch(Exception error)
		{
			// Exception will be thrown if there's no saved files
			
			JOptionPane.showMessageDialog(this, "You do not have any last saved game.");
		}
	}
	
	// Check the answer
	
	private void checkAnswer()
	{
		if(!gameStarted) // Check if there's started game
		{
			JOptionPane.showMessageDialog(this, "You have to start a new game.");
			return;
		}
		
		for(int i = 0; i < 9; i++)
		{
			for(int j = 0; j < 9; j++)
			{
				if(boxes[i][j].getBackground() != Color.WHITE) // Check if box is interactive
				{
					// Text is compared as a string with the stored number; an empty box counts as
					// wrong.
					if(boxes[i][j].getText().equals("" + boxes[i][j].getNumber())) // user is right
						boxes[i][j].setBackground(Color.GREEN);
					else // oops, he's wrong
						boxes[i][j].setBackground(Color.RED);
				}
			}
		}
		
		// After checking, the game counts as ended: the timer stops and save, check and show ask
		// for a new game, while the colors stay.
		timer.stopTimer();
		gameStarted = false;
	}
	
	// Show the answers of interactive boxes
	
	private void showAnswer()
	{
		if(!gameStarted)
		{
			JOptionPane.showMessageDialog(this, "You have to start a new game.");
			return;
		}
		
		for(int i = 0; i < 9; i++)
		{
			for(int j = 0; j < 9; j++)
			{
				// If the box is interactive
				
				if(boxes[i][j].getBackground() != Color.WHITE)
				{
					boxes[i][j].setBackground(Color.YELLOW);
					boxes[i][j].showNumber();
				}
			}
		}
		
		timer.stopTimer();
		gameStarted = false;
	}
	
	// End the game
	
	private void quitGame()
	{
		int result = JOptionPane.showConfirmDialog(this, "Are you sure you want to terminate the game?");
		if(result == JOptionPane.YES_OPTION)
			System.exit(0);
	}
	
	public static void main(String[] args)
	{
		Sudoku game = new Sudoku();
		game.setVisible(true);
	}
}
