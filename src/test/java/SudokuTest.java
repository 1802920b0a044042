/*
 * Drives the Sudoku window as a user would: menu clicks and box clicks are queued on the event
 * thread, the option dialogs they open are found among the showing windows and answered from the
 * test thread, and private state such as boxes, timer and gameStarted is read by reflection.
 * Queuing with invokeLater matters, because waiting on a click that opens a modal dialog would
 * hold the test thread until the dialog closed, and nothing would be left to answer it. Each test
 * starts from a fresh window with no Save.dat and disposes of it afterwards.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// Plays the game through the window that Sudoku.main opens, under Xvfb

public class SudokuTest
{
	/**
	 * The window main opened, found in start; every test and helper reaches the game through it.
	 */
	private Sudoku game;
	
	@Before
	public void start() throws Exception
	{
		// Deleting Save.dat first makes the no-saved-game message in the load test come from this
		// run.
		new File("Save.dat").delete();
		// getFrames can still list windows from earlier tests, so only a showing Sudoku frame is
		// taken.
		Sudoku.main(new String[0]);
		// Find the window main opened
		for(Frame frame : Frame.getFrames())
			if(frame instanceof Sudoku && frame.isShowing())
				this.game = (Sudoku)frame;
	}
	
	@After
	public void close() throws Exception
	{
		// The timer is stopped before dispose, and the null check covers a window whose timer was
		// never made.
		Timer timer = (Timer)this.field(this.game, "timer");
		if(timer != null)
			timer.stopTimer();
		// Dispose runs on the event thread while the test thread waits, so the next test starts
		// with this window gone.
		SwingUtilities.invokeAndWait(() -> this.game.dispose());
	}
	
	// Job 1: the window and its menus
	@Test
	public void startOpensWindowWithMenus()
	{
		assertEquals("Sudoku v1.0", this.game.getTitle());
		assertEquals(840, this.game.getWidth());
		assertEquals(555, this.game.getHeight());
		JMenuBar bar = this.game.getJMenuBar();
		assertEquals("Game", bar.getMenu(0).getText());
		assertEquals("Options", bar.getMenu(1).getText());
		// Items are checked by position as well as text, so a reordered or added item fails.
		String[][] items = { { "New Game", "Save Game", "Load Game", "Quit" }, { "Check Answer", "Show Answer" } };
		for(int m = 0; m < 2; m++)
		{
			assertEquals(items[m].length, bar.getMenu(m).getItemCount());
			for(int i = 0; i < items[m].length; i++)
				assertEquals(items[m][i], bar.getMenu(m).getItem(i).getText());
		}
	}
	
	// Job 2: each difficulty hides its count of boxes in every block of a valid solution; closing keeps the game
	@Test
	public void newGameFillsBoardAndHidesBoxesPerBlock() throws Exception
	{
		String[] difficulties = { "Easy", "Normal", "Hard" };
		for(int level = 0; level < 3; level++)
		{
			this.newGame(difficulties[level]);
			Box[][] boxes = this.boxes();
			int[][] numbers = new int[9][9];
			// Yellow boxes counted per 3 x 3 block by band and stack, so hidden[1][2] covers rows
			// 3 to 5, columns 6 to 8.
			int[][] hidden = new int[3][3];
			for(int i = 0; i < 9; i++)
			{
				for(int j = 0; j < 9; j++)
				{
					numbers[i][j] = boxes[i][j].getNumber();
					// == compares Color instances, so the game must use the Color.YELLOW constant
					// itself; a yellow box shows no text and every other box shows its number.
					if(boxes[i][j].getBackground() == Color.YELLOW)
					{
						assertEquals("", boxes[i][j].getText());
						hidden[i / 3][j / 3]++;
					}
					else
						assertEquals("" + numbers[i][j], boxes[i][j].getText());
				}
			}
			assertValid(numbers);
			// Easy, Normal and Hard are levels 0, 1 and 2, so each block hides 3, 4 or 5 boxes,
			// 27, 36 or 45 in all.
			for(int[] band : hidden)
				for(int count : band)
					assertEquals(3 + level, count);
			// The timer row shows and its whole text fits inside it
			Timer timer = (Timer)this.field(this.game, "timer");
			JLabel label = (JLabel)this.field(timer, "timeLabel");
			// Laying out the timer on the event thread first makes the label bounds read below
			// current.
			SwingUtilities.invokeAndWait(timer::validate);
			assertTrue(timer.isShowing());
			assertTrue(label.getX() >= 0 && label.getX() + label.getWidth() <= timer.getWidth());
		}
		
		// Closing the dialog keeps the board
		Box[][] boxes = this.boxes();
		this.menu("New Game");
		// A null button sends WINDOW_CLOSING, and assertSame then demands the very same boxes
		// array, not a new board.
		this.answer(null, null);
		assertSame(boxes, this.boxes());
	}
	
	// Job 3: a number is shown, other text is refused, Cancel leaves the box
	@Test
	public void fillBoxTakesNumbersOnly() throws Exception
	{
		this.newGame("Easy");
		Box box = this.yellowBoxes().get(0);
		assertEquals("Enter a number for the box:", this.fill(box, "7", "OK"));
		assertEquals("7", box.getText());
		
		this.fill(box, "seven", "OK");
		// The refusal comes as a second dialog, opened after the input dialog closes.
		assertEquals("Value is invalid.", this.answer(null, "OK"));
		assertEquals("7", box.getText());
		
		this.fill(box, "3", "Cancel");
		assertEquals("7", box.getText());
	}
	
	// Job 4: the whole text shows and the seconds roll into minutes and hours
	@Test
	public void timerCountsAndRollsOver() throws Exception
	{
		this.newGame("Easy");
		Timer timer = (Timer)this.field(this.game, "timer");
		JLabel label = (JLabel)this.field(timer, "timeLabel");
		// With minutes and seconds at 59, one tick must carry twice, into minutes and then hours;
		// the sleep gives room for exactly one tick if the timer ticks each second.
		timer.minutes = 59;
		timer.seconds = 59;
		Thread.sleep(1500);
		// The empty invokeAndWait lets label updates already queued on the event thread run before
		// the text is read.
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals("Time (Hours : Minutes : Seconds) 1 : 0 : 0", label.getText());
	}
	
	// Job 5: Save.dat holds the time, then every box; with no game or a failed write a message
	@Test
	public void saveWritesTimeAndBoxes() throws Exception
	{
		this.menu("Save Game");
		assertEquals("You have to start a new game.", this.answer(null, "OK"));
		// A refused save must create no file.
		assertFalse(new File("Save.dat").exists());
		
		this.newGame("Normal");
		this.fill(this.yellowBoxes().get(0), "4", "OK");
		Timer timer = (Timer)this.field(this.game, "timer");
		this.menu("Save Game");
		
		List<String> lines = Files.readAllLines(Paths.get("Save.dat"));
		// One time line followed by 81 box lines.
		assertEquals(82, lines.size());
		// Hours and minutes come from the live timer after the save, while seconds are matched
		// loosely because a tick may land in between.
		assertTrue(lines.get(0).matches(timer.hours + ":" + timer.minutes + ":\\d+"));
		Box[][] boxes = this.boxes();
		for(int i = 0; i < 9; i++)
			for(int j = 0; j < 9; j++)
				assertEquals(i + "," + j + "," + boxes[i][j].getNumber() + "," + boxes[i][j].getText() + "," + (boxes[i][j].getBackground() == Color.YELLOW), lines.get(1 + i * 9 + j));
		
		// A file that cannot be written gives a message and the game goes on
		new File("Save.dat").delete();
		// A directory named Save.dat makes the write fail.
		new File("Save.dat").mkdir();
		this.menu("Save Game");
		assertEquals("The game could not be saved.", this.answer(null, "OK"));
		assertSame(boxes, this.boxes());
		assertTrue((Boolean)this.field(this.game, "gameStarted"));
		// File.delete removes the directory here only because it is empty.
		new File("Save.dat").delete();
	}
	
	// Job 6: loading restores every box and the time, and its yellow boxes still take input; with no file a message
	@Test
	public void loadRestoresSavedGame() throws Exception
	{
		this.menu("Load Game");
		assertEquals("You do not have any last saved game.", this.answer(null, "OK"));
		
		this.newGame("Hard");
		this.fill(this.yellowBoxes().get(0), "9", "OK");
		((Timer)this.field(this.game, "timer")).hours = 5;
		this.menu("Save Game");
		String[] saved = this.describeBoxes();
		
		// A fresh Easy board replaces the Hard one first, so the comparison only passes if loading
		// rewrites every box.
		this.newGame("Easy");
		this.menu("Load Game");
		assertEquals(String.join("\n", saved), String.join("\n", this.describeBoxes()));
		assertEquals(5, ((Timer)this.field(this.game, "timer")).hours);
		
		// The second yellow box is still untouched and must still open the input dialog after
		// loading.
		Box box = this.yellowBoxes().get(1);
		this.fill(box, "2", "OK");
		assertEquals("2", box.getText());
	}
	
	// Job 7: right answers turn green, wrong and empty ones red, and the game ends
	@Test
	public void checkAnswerColorsBoxesAndEndsGame() throws Exception
	{
		this.newGame("Easy");
		List<Box> yellow = this.yellowBoxes();
		this.fill(yellow.get(0), "" + yellow.get(0).getNumber(), "OK");
		// n % 9 + 1 always gives a different digit from 1 to 9: 9 becomes 1, 4 becomes 5.
		this.fill(yellow.get(1), "" + (yellow.get(1).getNumber() % 9 + 1), "OK");
		this.menu("Check Answer");
		
		assertEquals(Color.GREEN, yellow.get(0).getBackground());
		assertEquals(Color.RED, yellow.get(1).getBackground());
		// The third yellow box was left empty, which counts as wrong.
		assertEquals(Color.RED, yellow.get(2).getBackground());
		// Easy hides 27 boxes, all recolored, so only the other 54 stay white.
		assertEquals(81 - 27, this.boxesColored(Color.WHITE).size());
		this.assertEnded();
	}
	
	// Job 8: every hidden box shows its number and the game ends
	@Test
	public void showAnswerRevealsNumbersAndEndsGame() throws Exception
	{
		this.newGame("Hard");
		List<Box> yellow = this.yellowBoxes();
		this.menu("Show Answer");
		
		for(Box box : yellow)
		{
			// Showing the answer fills the hidden boxes but leaves them yellow.
			assertEquals(Color.YELLOW, box.getBackground());
			assertEquals("" + box.getNumber(), box.getText());
		}
		this.assertEnded();
	}
	
	// Job 9: No keeps the window and the game
	@Test
	public void quitAnsweredNoKeepsGame() throws Exception
	{
		this.newGame("Easy");
		Box[][] boxes = this.boxes();
		this.menu("Quit");
		assertEquals("Are you sure you want to terminate the game?", this.answer(null, "No"));
		assertTrue(this.game.isShowing());
		assertSame(boxes, this.boxes());
		assertTrue((Boolean)this.field(this.game, "gameStarted"));
	}
	
	// Each generated grid is a complete solution, and a new one differs
	@Test
	public void gridGeneratorGivesValidNewGrids()
	{
		GridGenerator generator = new GridGenerator(3);
		generator.generate(false);
		int[][] first = generator.getGrid();
		assertValid(first);
		generator.generate(false);
		assertValid(generator.getGrid());
		assertFalse(Arrays.deepEquals(first, generator.getGrid()));
	}
	
	// Every row, column and block holds 1 to 9 once
	private static void assertValid(int[][] grid)
	{
		assertEquals(9, grid.length);
		for(int i = 0; i < 9; i++)
		{
			// Each set is compared to exactly 1 to 9, so both a repeated digit and an out-of-range
			// one fail.
			Set<Integer> row = new HashSet<Integer>(), column = new HashSet<Integer>(), block = new HashSet<Integer>();
			for(int j = 0; j < 9; j++)
			{
				row.add(grid[i][j]);
				column.add(grid[j][i]);
				// Block i starts at row i / 3 * 3 and column i % 3 * 3, and j walks its cells;
				// block 5 starts at row 3, column 6.
				block.add(grid[i / 3 * 3 + j / 3][i % 3 * 3 + j % 3]);
			}
			for(Set<Integer> numbers : List.of(row, column, block))
				assertEquals(Set.of(1, 2, 3, 4, 5, 6, 7, 8, 9), numbers);
		}
	}
	
	// The timer has stopped and save, check and show ask for a new game
	private void assertEnded() throws Exception
	{
		// gameStarted false is what makes save, check and show ask for a new game.
		assertFalse((Boolean)this.field(this.field(this.game, "timer"), "started"));
		assertFalse((Boolean)this.field(this.game, "gameStarted"));
	}
	
	private void newGame(String difficulty) throws Exception
	{
		this.menu("New Game");
		assertEquals("Choose the difficulty of the game.", this.answer(null, difficulty));
	}
	
	// Click a menu item as the user does, then let the window handle it
	private void menu(String item) throws Exception
	{
		JMenuBar bar = this.game.getJMenuBar();
		for(int m = 0; m < bar.getMenuCount(); m++)
		{
			JMenu menu = bar.getMenu(m);
			for(int i = 0; i < menu.getItemCount(); i++)
				if(menu.getItem(i).getText().equals(item))
					SwingUtilities.invokeLater(menu.getItem(i)::doClick);
		}
		// Returns once events queued ahead of it have run, so items that open no dialog have
		// finished when menu returns.
		SwingUtilities.invokeAndWait(() -> { });
	}
	
	// Click a box as the user does and answer the dialog it opens
	private String fill(Box box, String text, String button) throws Exception
	{
		// One MOUSE_CLICKED at (5, 5) inside the box; invokeLater leaves the test thread free to
		// answer the dialog it opens.
		SwingUtilities.invokeLater(() -> box.dispatchEvent(new MouseEvent(box, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false)));
		return this.answer(text, button);
	}
	
	// Answer the showing dialog: type the text if any, click the button, or close it when button is null; returns its message
	private String answer(String text, String button) throws Exception
	{
		// Polls up to 100 times, 50 ms apart, about five seconds, because the dialog appears some
		// time after the click was queued.
		for(int tries = 0; tries < 100; tries++)
		{
			for(Window window : Window.getWindows())
			{
				if(window instanceof JDialog && window.isShowing())
				{
					JOptionPane pane = this.find((Container)window, JOptionPane.class, null);
					SwingUtilities.invokeAndWait(() ->
					{
						if(text != null)
							this.find(pane, JTextField.class, null).setText(text);
						if(button == null)
							window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
						else
							this.find(pane, JButton.class, button).doClick();
					});
					SwingUtilities.invokeAndWait(() -> { });
					// The message is read after the dialog closes; concatenating with "" turns a
					// null message into "null" instead of throwing.
					return "" + pane.getMessage();
				}
			}
			Thread.sleep(50);
		}
		fail("No dialog showed");
		return null;
	}
	
	// The first component of the type, with the text when it is a button
	private <T extends Component> T find(Container container, Class<T> type, String text)
	{
		for(Component component : container.getComponents())
		{
			// The JButton cast runs only when text is given, so text must be passed only with
			// JButton as the type.
			if(type.isInstance(component) && (text == null || text.equals(((JButton)component).getText())))
				return type.cast(component);
			if(component instanceof Container)
			{
				T found = this.find((Container)component, type, text);
				if(found != null)
					return found;
			}
		}
		return null;
	}
	
	private Object field(Object owner, String name) throws Exception
	{
		// getDeclaredField looks only at the owner's own class, not at fields its superclasses
		// declare.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}
	
	private Box[][] boxes() throws Exception
	{
		return (Box[][])this.field(this.game, "boxes");
	}
	
	private List<Box> yellowBoxes() throws Exception
	{
		return this.boxesColored(Color.YELLOW);
	}
	
	private List<Box> boxesColored(Color color) throws Exception
	{
		List<Box> found = new ArrayList<Box>();
		for(Box[] row : this.boxes())
			for(Box box : row)
				if(box.getBackground() == color)
					found.add(box);
		return found;
	}
	
	// Number, text and yellowness of each box, a line each
	private String[] describeBoxes() throws Exception
	{
		String[] lines = new String[81];
		Box[][] boxes = this.boxes();
		// Index i maps to row i / 9 and column i % 9; row and column are left out because the line
		// position already gives them.
		for(int i = 0; i < 81; i++)
			lines[i] = boxes[i / 9][i % 9].getNumber() + "," + boxes[i / 9][i % 9].getText() + "," + (boxes[i / 9][i % 9].getBackground() == Color.YELLOW);
		return lines;
	}
}
