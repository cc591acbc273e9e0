/*
 * Submits the score screen's two inputs on a separate thread and moves that screen through its
 * state codes as each step succeeds or fails. Any exception thrown during the work goes to the
 * crash reporter.
 */
import com.lannonia.droidbridge.crashreporter.CrashReporter;

final class ScoreSaver extends Thread
{
	// The game canvas which will be attached to.
	private final ScoreCanvas owner;
	
	ScoreSaver(ScoreCanvas score)
	{
		// Initialize the owner. 
		this.owner = score;
	}
	
	public final void save()
	{
		ScoreCanvas.requestState(owner, 3);
		int result = ScoreCanvas.submitScore(this.owner,
												ScoreCanvas.getFirstInput(this.owner).toString(),
												ScoreCanvas.getSecondInput(this.owner).toString());
		
		// A result of 0 means the score was accepted: the inputs are written into the selected
		// table row and the row is sent. A positive result from either call leads to state 7, a
		// negative one to state 6.
		if(result == 0) 
		{
			ScoreCanvas.requestState(this.owner, 5);

			// Put in new value!
			String[][] _names = ScoreCanvas.getNames(this.owner);
			_names[this.owner.tableIndex][this.owner.selectedRow] = ScoreCanvas.getFirstInput(this.owner).toString();

			String[][] _passwords = ScoreCanvas.getPasswords(this.owner);
			_passwords[this.owner.tableIndex][this.owner.selectedRow] = ScoreCanvas.getSecondInput(this.owner).toString();

			result = ScoreCanvas.sendRow(this.owner, this.owner.selectedRow);
			
			if(result == 0) 
				ScoreCanvas.getEditable(this.owner)[this.owner.tableIndex][this.owner.selectedRow] = true;
			
			this.owner.saveRecords();
			
			if(result == 0) 
				ScoreCanvas.requestState(this.owner, 2);
		}
		if(result > 0) 
			ScoreCanvas.requestState(this.owner, 7);
		else if(result < 0) 
			ScoreCanvas.requestState(this.owner, 6);
		
		this.owner.redraw();
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run()
	{
		try
		{
			this.save();
		}
		catch (Throwable t)
		{
			CrashReporter.crashReport(t);
		}
	}
}
