import javax.swing.JLabel;
import javax.swing.JPanel;

// Timer in sudoku game

public class Timer extends JPanel implements Runnable
{
	private JLabel timeLabel = new JLabel("Time (Hours : Minutes : Seconds) 0 : 0 : 0", null, JLabel.LEFT);
	private volatile boolean started;
	private Thread thread;
	
	public int hours, seconds, minutes;

	public Timer()
	{
		timeLabel.setLocation(0, 0);
		this.setSize(320, 30);
		hours = 0;
		minutes = 0;
		seconds = 0;
		started = false;
		this.add(timeLabel);
	}
	
	public void run()
	{
	  // Loops until stopTimer clears started; an interrupt cuts the current sleep short and the
	  // exception is swallowed.
	  while(started)
	  {
		// Sleep for one second, exceptions are ignored and the loop checks the started flag again
		
		try
		{
		  Thread.sleep(1000);
		  // Rollover: 59 s becomes 0 s with one more minute, and 60 minutes roll into hours, which
		  // have no limit.
		  ++seconds;
		  
		  // Recalculate time
		  
		  if(seconds == 60)
		  {
		  	seconds = 0;
		  	++minutes;
			
			if(minutes == 60)
			{
				minutes = 0;
				++hours;
			}
		  }
		  
		  // Set time label's text
		  
		  timeLabel.setText("Time (Hours : Minutes : Seconds) " + hours + " : " + minutes + " : " + seconds);
		}
		catch(Exception e) { }
	  }
	}
	
	// Start timer
	
	public void startTimer()
	{
	  started = true;
	  // A Thread cannot be restarted, so each start creates a new one.
	  thread = new Thread(this);
	  thread.start();
	}
	
	// Stop timer
	
	public void stopTimer()
	{
	  if(started)
	  {
		started = false;
		thread.interrupt();
	  }
	}
	
	// Reset timer
	
	public void resetTimer()
	{
	  this.stopTimer();
	  hours = 0;
	  minutes = 0;
	  seconds = 0;
	  timeLabel.setText("Time (Hours : Minutes : Seconds) 0 : 0 : 0");
	}
}
