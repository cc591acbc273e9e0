/*
 * Keeps five high-score tables of nine rows each in record stores named HS0 to HS4, shows them on
 * a full-screen canvas, lets the player type a name with a letter wheel, and sends rows to an HTTP
 * score service. The int state selects what paint draws, how keyPressed reacts and what the worker
 * loop animates. changeState sets the state, prepares the wrapped message lines and starts or
 * drops the worker thread. Parallel arrays indexed [table][row] hold the rows, and tableIndex
 * picks the table that loading, saving, inserting and drawing act on. Request payloads are
 * XOR-chained and then hex-encoded into the query string.
 */
import com.lannonia.droidbridge.crashreporter.CrashReporter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Implements Runnable so that this object is the body of every worker thread started by
 * changeState; run hands control to runLoop.
 */
public final class ScoreCanvas extends Canvas implements Runnable {

	/**
	 * Indices into GameMidlet.menu.labels, the text table used for field captions, soft-key labels
	 * and status messages.
	 */
	private static final int SECOND_LABEL_INDEX = 1;
	private static final int OK_INDEX = 2;
	private static final int CLEAR_INDEX = 3;
	private static final int PASS_PROMPT_INDEX = 5;
	private static final int WAITING_INDEX = 6;
	private static final int CONNECT_ERROR_INDEX = 7;
	private static final int FAILED_INDEX = 8;
	private static final int SAVING_INDEX = 9;
	private static final int BACK_INDEX = 10;
	private static final int DONE_INDEX = 12;

	/**
	 * Base request URL; the hex payload is appended after the a= parameter. The constructor
	 * replaces it with the Score-Service-URL application property when that property is set.
	 */
	private static String scoreServiceUrl = "http://scores.example/scoreservice.php?a=";

	/**
	 * Reply markers. Without allLines, fetchUrl keeps only the first five characters, which is the
	 * length of either marker, so submitScore can compare with equals.
	 */
	private static final String RESPONSE_OK = "ss:OK";
	private static final String RESPONSE_ERROR = "ss:ER";

	/**
	 * Static, so all instances share it. It is persisted after the nine rows of each table and
	 * becomes the default name of a new row in addScore.
	 */
	private static String selectedName = "";

	/**
	 * Row highlighted in the table view and the row that addScore fills; key handling keeps it
	 * within 0..8.
	 */
	public int selectedRow;
	public int firstFieldY;

	private int firstLabelX;

	public int firstBoxY;

	/**
	 * 2 is the table view, 0 and 1 are name entry (1 also shows the second field), 4, 6 and 7 show
	 * a wrapped message, and 3, 5 and 8 show a message over a scrolling bar.
	 */
	public int state;

	/**
	 * Set by left or right input during entry and passed to LetterWheel.scroll on each worker
	 * pass; every key press clears both first.
	 */
	private boolean rightHeld;
	private boolean leftHeld;

	/**
	 * runLoop continues only while this field refers to the running thread, so assigning null or a
	 * new Thread ends the old loop at its next check.
	 */
	private Thread worker = null;

	private Font font = null;
	/**
	 * Message text for the message states, wrapped by changeState and drawn by drawLines.
	 */
	private Vector lines = null;
	private WidgetPainter view = null;

	/**
	 * loadInputs replaces these buffers rather than clearing them, so a buffer obtained from
	 * getFirstInput or getSecondInput stops being live after the next loadInputs call.
	 */
	private StringBuffer firstInput = new StringBuffer();
	private StringBuffer secondInput = new StringBuffer();
	/**
	 * Flipped on every 20 ms worker pass in the entry states to blink the cursor.
	 */
	private boolean cursorVisible = false;
	/**
	 * One-character string that typeChar writes; it is set from LetterWheel or keyLabels just
	 * before each typeChar call.
	 */
	private String pendingChar = null;
	private String gameId = null;
	/**
	 * 0 edits firstInput, 1 edits secondInput.
	 */
	private int activeField = 0;
	/**
	 * Current table, 0..4: the first index of every per-table array and the digit in the record
	 * store name.
	 */
	public int tableIndex = 0;

	/**
	 * Caret position in the active field; typeChar stops advancing it at 8.
	 */
	private int caretPos = 0;
	private int tableCount = 0;
	private int selectKeyCode = 0;
	private int backKeyCode = 0;

	private int rowHeight = 0;

	private int firstBoxX = 0;
	private int firstInputWidth = 0;

	private int secondFieldY = 0;
	private int secondLabelX = 0;
	private int secondBoxY = 0;
	private int secondBoxX = 0;
	private int secondInputWidth = 0;

	private int screenWidth = 0;
	private int screenHeight = 0;

	/**
	 * getWidth()/50*5, a multiple of 5 and the side of each progress-bar square; for example, a
	 * width of 240 gives 240/50 = 4, then 4*5 = 20.
	 */
	private int cellSize = 0;
	private int tableOffsetX = 0;
	private int tableOffsetY = 0;
	private int tableWidth = 0;
	private int tableHeight = 0;

	/**
	 * Letters in keyboard-row order followed by a space, 27 entries, read by pointerReleased
	 * through pressedLabel.
	 */
	private String[] keyLabels = {"Q", "W", "E", "R", "T", "Y", "U", "I", "O", "P", "A", "S", "D", "F", "G", "H", "J", "K", "L", "Z", "X", "C", "V", "B", "N", "M", " " };

	/**
	 * Row arrays of size [5][9]: the first index is tableIndex, the second is the row, and
	 * addScore keeps the rows in descending points order.
	 */
	private int[][] scores = null;
	/**
	 * 1-based rank shown in the table, or -1 for a row that paint draws without a rank number.
	 */
	private int[][] ranks = null;

	private boolean[][] occupied = null;
	private boolean[][] editable = null;
	private String[][] names = null;
	
	private String[][] passwords = null;
	private int[][] points = null;
	/**
	 * Record id of each table's store, -1 until loadRecords reads one or saveRecords adds one;
	 * saveRecords uses it to choose between addRecord and setRecord.
	 */
	private int[] recordIds = null;
	/**
	 * Width for ten keys across the screen after a 20-pixel margin.
	 */
	private int keyWidth;
	/**
	 * Seeds every table with empty rows, loads the five stores by stepping tableIndex, lays out
	 * the two entry fields and the progress bar, and reads the service URL property. Any exception
	 * in this body is caught and dropped, so a failure leaves the later fields at their defaults.
	 */
	public ScoreCanvas(String gameId, WidgetPainter view, Font font, int selectKeyCode, int backKeyCode, int tableOffsetY, int tableWidth, int tableHeight, int screenWidth, int screenHeight) {
		
		
		setFullScreenMode(true);
		try {
			this.gameId = gameId;
			this.view = view;
			this.font = font;
			state = 2;
			tableCount = 5;
			tableOffsetX = 20;
			this.tableOffsetY = tableOffsetY;
			this.tableWidth = tableWidth;
			this.tableHeight = tableHeight;
			this.screenWidth = screenWidth;
			this.screenHeight = screenHeight;
			keyWidth = (screenWidth - 20) / 10;
			footerIndex = BACK_INDEX;
			// Stored as absolute values, and incoming codes are compared through Math.abs, so soft
			// keys reported as negative codes still match.
			this.selectKeyCode = Math.abs(selectKeyCode);
			this.backKeyCode = Math.abs(backKeyCode);
			pendingChar = "";
			cellSize = getWidth() / 50 * 5;
			recordIds = new int[5];
			scores = new int[5][9];
			ranks = new int[5][9];
			occupied = new boolean[5][9];
			editable = new boolean[5][9];
			names = new String[5][9];
			passwords = new String[5][9];
			points = new int[5][9];
			// Defaults: ranks 1..9, no points, all rows free. They remain when a store is missing,
			// and loadRecords then saves them, which creates that store.
			for (int table = 0; table < 5; table++) {
				recordIds[table] = -1;
				for (int i = 0; i < 9; i++) {
					scores[table][i] = -1;
					ranks[table][i] = i + 1;
					names[table][i] = " ";
					passwords[table][i] = "";
					points[table][i] = 0;
					occupied[table][i] = false;
					editable[table][i] = true;
				}
			}
			// loadRecords acts on tableIndex, so table 0 is loaded while tableIndex is still 0,
			// then the loop walks 1..4, and tableIndex is reset to 0 afterwards.
			loadRecords();
			for (int table = 1; table < 5; table++) {
				tableIndex = table;
				loadRecords();
			}
			tableIndex = 0;
			rowHeight = font.getHeight() + 6;
			setFirstBoxX(10);
			setFirstFieldY(0);
			setSecondBoxX(10);
			setSecondFieldY(firstBoxY + rowHeight);
			// Bottom of the second box in the default stacked layout.
			int formBottom = secondBoxY + rowHeight;
			// spread both fields over the free space
			if (formBottom < tableOffsetY + tableHeight) {
				// One third of the free height above tableOffsetY + tableHeight; for example, an
				// area bottom of 200 and a formBottom of 60 give a gap of 46, so the first field
				// sits at 46 and the second at 92 + rowHeight + the font height.
				int gap = (tableOffsetY + tableHeight - formBottom) / 3;
				setFirstFieldY(gap);
				setSecondFieldY((gap << 1) + rowHeight + font.getHeight());
			}
			// Both boxes span three quarters of the screen width.
			firstInputWidth = screenWidth - (screenWidth >> 2);
			secondInputWidth = screenWidth - (screenWidth >> 2);
			// Progress-bar strip: one cell tall, cellSize + 2 from the left, two cells plus 2
			// pixels above the bottom, and two cells plus 4 pixels narrower than the screen.
			clipX = cellSize + 2;
			clipY = screenHeight - (cellSize << 1) - 2;
			clipWidth = screenWidth - (cellSize << 1) - 4;
			LetterWheel.init(ScreenSize.width, font);
			LetterWheel.setY(ScreenSize.height - 100);
			String url = GameMidlet.instance.getAppProperty("Score-Service-URL");
			if (url != null) scoreServiceUrl = url;
		} catch (Exception e) {
		}
				
}
	/**
	 * Sends a comma-joined request of the word valid, the name and the password. Returns -1 when
	 * fetchUrl fails, 0 when the reply is exactly RESPONSE_OK, and 1 for any other reply.
	 */
	final static int submitScore(ScoreCanvas scoreCanvas, String name, String password) {
	
	
		// toCharArray returns a fresh array, so xorChain's in-place change touches only this
		// payload.
		String ret = fetchUrl(scoreServiceUrl 	
 				+ toHex(xorChain(("valid" + "," + name + ","
 						+ password).toCharArray())), false);
 		if (ret == null) {
 			return -1;
 		} else {
 			if (ret.equals(RESPONSE_OK)) {
 				return 0;
 			}
 		}
 		return 1;
}
	/**
	 * Runs a GET and returns the body, or null on any exception. With allLines false the whole
	 * stream is still read, but only the first five characters are kept. Each byte becomes one
	 * char, so multi-byte text is not decoded.
	 */
	private static String fetchUrl(String url, boolean allLines) {
		
			StringBuffer s = new StringBuffer();
			InputStream is = null;
			Connection conn = null;
			try {

				// A non-HTTP connection fails this cast, and the exception falls into the null
				// result.
				conn = (HttpConnection) Connector.open(url);

				// Sends a null connection down the same null-returning path as the other failures.
				if (conn == null) {
					throw new Exception();
				}

				((HttpConnection) conn).setRequestMethod(HttpConnection.GET);

				is = ((HttpConnection) conn).openInputStream();

				int c = 0;
				while ((c = is.read()) != -1) {
					if (s.length() < 5 || allLines)
						s.append((char) c);
				}
				Thread.yield();
				return s.toString();
			} catch (Exception e) {
				return null;
			} finally {
				// Runs on every path, including after the return, closing the stream before the
				// connection.
				try {
					if (is != null)
						is.close();
					if (conn != null)
						conn.close();
				} catch (IOException e) {
				}
			}
}
	/**
	 * Static accessors that return the live buffer or array, so writes made through them act on
	 * this canvas directly.
	 */
	static StringBuffer getFirstInput(ScoreCanvas scoreCanvas) {
		return scoreCanvas.firstInput;
	}

	static void requestState(ScoreCanvas scoreCanvas, int nextState) {
		scoreCanvas.changeState(nextState);
	}

	/**
	 * Delegates to submitRow and has the same -1/0/1 result.
	 */
	static int sendRow(ScoreCanvas scoreCanvas, int row) {
		return scoreCanvas.submitRow(row);
	}

	/**
	 * Breaks text into lines narrower than allowedWidth, splitting only at spaces and newlines.
	 * wordEnd marks the start of the current line and chunkEnd the last break that still fit. When
	 * the text up to a break grows too wide, the line up to chunkEnd is emitted and the next line
	 * starts just after it.
	 */
	private static Vector wrapText(char[] text, Font font, int allowedWidth) {
	Vector lines = new Vector();
		int chunkEnd = 0;
		int wordEnd = 0;
		
		int textLength = text.length;
		
		for (int i = 0; i < textLength; i++) {
	
			if(text[i] == ' ' || text[i] == '\n'){
				
				// Width from the current line start up to this break.
				if(font.charsWidth(text, wordEnd , i - wordEnd) < allowedWidth){
					
					if(text[i] =='\n'){
						
						// A newline that fits ends the line at once, and the next line starts
						// after it.
						lines.addElement(new String(text, wordEnd , i - wordEnd));
						chunkEnd = i+1;
						wordEnd = chunkEnd;
						
					}else{
						chunkEnd = i;
					}
					
				}
				else{
					// Too wide: emit up to the last fitting break and start the next line one past
					// it, skipping that space.
					lines.addElement(new String(text, wordEnd , chunkEnd - wordEnd));
					
					
					chunkEnd++;
					
					if(text[i] =='\n'){
						wordEnd = chunkEnd;
						chunkEnd = i;
						// Steps back so the same newline is checked again against the new line
						// start.
						i--;
						
					}else{
						wordEnd = chunkEnd;
						chunkEnd = i;
					}
				}
			}
		}

		// text left after the last break
		if (wordEnd < textLength) {
			// A tail that is too wide is split only once, at the last fitting break.
			if (font.charsWidth(text, wordEnd, text.length - wordEnd) < allowedWidth) {
				lines.addElement(new String(text, wordEnd,
						textLength - wordEnd));
			} else {
				lines.addElement(new String(text, wordEnd,
						chunkEnd - wordEnd));
				lines.addElement(new String(text, chunkEnd + 1,
						text.length - chunkEnd - 1));
			}
		}

		return lines;
	}

	/**
	 * Writes pendingChar into the given field. Below 8 the caret advances and, with caretStay, the
	 * character is appended; at 8 caretStay is forced false and the character before the caret is
	 * overwritten. For example, at caretPos 8, typing X replaces index 7, so the field never grows
	 * past eight characters through this method.
	 */
	private void typeChar(int field, boolean caretStay) {

		if (caretPos < 8) {
			caretPos++;
		}
		else {
			caretStay = false;
		}
		switch (field) {
		case 0:
			if (caretStay) {
				firstInput.append(pendingChar.charAt(0));
			} else {
				// A failed overwrite in field 0 is printed and dropped.
				try {
					firstInput.setCharAt(caretPos - 1, pendingChar
							.charAt(0));
				} catch (Exception e) {
					System.out.println("prepisujeme znak");
					System.out.println("activeCharIndex: "
							+ caretPos);
					System.out.println("charOffsetIndex: "
							+ 0);
				}
			}

			break;
		case 1:
			if (caretStay) {
				secondInput.append(pendingChar.charAt(0));
			} else {
				secondInput.setCharAt(caretPos - 1, pendingChar
						.charAt(0));
			}
			break;
		}

	}

	



	static StringBuffer getSecondInput(ScoreCanvas scoreCanvas) {
		return scoreCanvas.secondInput;
	}

	/**
	 * Number of occupied rows in the current table.
	 */
	private int countOccupied() {
		int j = 0;
		for (int i = 8; i >= 0; i--) {
			if (occupied[tableIndex][i]) {
				j++;
			}
		}
		return j;
	}

	static String[][] getNames(ScoreCanvas scoreCanvas) {
		return scoreCanvas.names;
	}

	/**
	 * Opens HS + tableIndex without creating it, reads the first record's nine rows in field order
	 * and then selectedName. Any failure, a missing store included, saves the in-memory rows
	 * instead, which creates the store and its record. The field order must match saveRecords
	 * exactly.
	 */
	private void loadRecords() {
		RecordStore recordStore = null;

		try {

			
			recordStore = RecordStore.openRecordStore("HS" + tableIndex, false);

			RecordEnumeration recordEnumeration = recordStore
					.enumerateRecords(null, null, false);
			recordIds[tableIndex] = recordEnumeration.nextRecordId();

			byte[] b = recordStore.getRecord(recordIds[tableIndex]);
			DataInputStream s = new DataInputStream(
					new ByteArrayInputStream(b));

			for (int i = 0; i < 9; i++) {
				scores[tableIndex][i] = s.readInt();
				ranks[tableIndex][i] = s.readInt();
				names[tableIndex][i] = s.readUTF();
				passwords[tableIndex][i] = s.readUTF();
				points[tableIndex][i] = s.readInt();
				occupied[tableIndex][i] = s.readBoolean();
				editable[tableIndex][i] = s.readBoolean();
			}
			// Each table load overwrites this static value, so after the constructor's loop it
			// holds the value from HS4.
			selectedName = s.readUTF();

			recordStore.closeRecordStore();

		} catch (Exception e) {

			saveRecords();
		} finally {
			try {
				// Also runs after the close inside the try; the repeated close, or a close on a
				// null store, throws and is swallowed here.
				recordStore.closeRecordStore();
			} catch (Throwable ignored) {
			}
		}
	}

	static String[][] getPasswords(ScoreCanvas scoreCanvas) {
		return scoreCanvas.passwords;
	}

	static boolean[][] getEditable(ScoreCanvas scoreCanvas) {
		return scoreCanvas.editable;
	}

	/**
	 * Sets state, then prepares it. Message states get their label wrapped to three quarters of
	 * the width minus 10. States 0, 1, 3, 5 and 8 start a new worker and return, and every other
	 * state falls through to clear worker, which ends any running loop.
	 */
	private void changeState(int nextState) {

		state = nextState;

		switch (state) {
		case 2:
			break;
		case 4:
			lines = wrapText(GameMidlet.menu.labels[PASS_PROMPT_INDEX].toCharArray(), font,
					screenWidth - (screenWidth >> 2) - 10);
			break;
		case 1:
		case 0:
			// The new thread replaces worker, so any older loop exits at its next check.
			worker = new Thread(this);
			worker.start();
			return;
		case 6:
			lines = wrapText(GameMidlet.menu.labels[CONNECT_ERROR_INDEX].toCharArray(), font,
					screenWidth - (screenWidth >> 2) - 10);
			break;
		case 7:
			lines = wrapText(GameMidlet.menu.labels[FAILED_INDEX].toCharArray(), font,
					screenWidth - (screenWidth >> 2) - 10);
			break;
		case 8:
			// The done message is a single line and is not wrapped.
			lines = new Vector();
			lines.addElement(GameMidlet.menu.labels[DONE_INDEX]);

			worker = new Thread(this);
			worker.start();

			return;
		case 3:

			lines = wrapText(GameMidlet.menu.labels[WAITING_INDEX].toCharArray(), font,
					screenWidth - (screenWidth >> 2) - 10);

			worker = new Thread(this);
			worker.start();
			return;

		case 5:

			lines = wrapText(GameMidlet.menu.labels[SAVING_INDEX].toCharArray(), font,
					screenWidth - (screenWidth >> 2) - 10);

			worker = new Thread(this);
			worker.start();

			return;
		}

		// Reached by states 2, 4, 6, 7 and unknown values; no animation runs in them.
		worker = null;
		
	}

	/**
	 * Sends add with the row's name, password, the gameId, and points. For tables after the first,
	 * tableIndex+1 is appended to the id, so table 2 sends the id followed by 3. Returns -1 on
	 * failure or an error reply; on an OK reply it stores the number after the marker in scores at
	 * selectedRow and returns 0; any other reply gives 1.
	 */
	private int submitRow(int row) {
	
		String ret = fetchUrl(scoreServiceUrl
				+ toHex(xorChain(("add" + "," + names[tableIndex][row]
						+ "," + passwords[tableIndex][row] + ","
						+ gameId + ((tableIndex>0) ? String.valueOf(tableIndex+1) : "") + ","
						+ String.valueOf((points[tableIndex][row])))
						.toCharArray())), true);

		if (ret == null || ret.startsWith(RESPONSE_ERROR)) {
			return -1;
		} else if (ret.startsWith(RESPONSE_OK)) {
			try {
				// A reply without a number after the marker leaves scores unchanged.
				scores[tableIndex][selectedRow] = Integer.parseInt(ret
						.substring(RESPONSE_OK.length()));
			} catch (Exception ignored) {
			}
			return 0;
		}

		return 1;
	}

	/**
	 * XORs each char in place with the previous original char, and the first char with the array
	 * length; for abc that gives a^3, b^a, c^b.
	 */
	private static char[] xorChain(char[] cs) {
		int l = cs.length;
		char key = (char) l;
		for (int i = 0; i < l; i++) {
			char c = cs[i];
			cs[i] ^= key;
			key = c;
		}
		return cs;
	}

	/**
	 * First row whose points are strictly lower than the new value, or -1, so ties go below
	 * existing rows; for example, with 50, 40, 30 a new 40 lands at index 2.
	 */
	private int findInsertIndex(int points) {
		final int count = 9;
		for (int i = 0; i < count; i++) {
			if (points > this.points[tableIndex][i])
				return i;
		}
		return -1;
	}

	/**
	 * Two uppercase hex digits per char, taken from its low 8 bits, after a 0x prefix; higher bits
	 * of a char are dropped.
	 */
	private static String toHex(char[] ba) {

		String str = "0x";
		for (int i = 0; i < ba.length; i++) {
			int x = (ba[i] >> 4) & 0x0f;
			if (x < 10)
				str = str + ((char) ('0' + x));
			else
				str = str + ((char) ('A' + (x - 10)));
			x = ba[i] & 0x0f;
			if (x < 10)
				str = str + ((char) ('0' + x));
			else
				str = str + ((char) ('A' + (x - 10)));
		}
		return str;
	}

	/**
	 * Each pass yields and repaints. The entry states then sleep 20 ms to blink the cursor, states
	 * 3, 5 and 8 sleep 100 ms and advance the bar, and any other state only yields. Every pass
	 * also scrolls LetterWheel with the held flags.
	 */
	public final void runLoop() {

		while (worker == Thread.currentThread()) {
			Thread.yield();
			redraw();
			switch (state) {
			case 2:
				break;
			case 4:
				break;
			case 1:
			case 0:
				cursorVisible = !cursorVisible;
				try {
					Thread.sleep(20);
				} catch (Exception ignored) {
				}
				
				break;
			case 6:
				break;
			case 7:
				break;
			case 8:
			case 5:
			case 3:
				scrollOffset++;
				// Cells alternate between filled and empty, so the pattern repeats every two cells
				// and the offset wraps at 2 * cellSize.
				if (scrollOffset == cellSize << 1) {
					scrollOffset = 0;
				}
				try {
					Thread.sleep(100);
				} catch (Exception ignored) {
				}
				break;
			}
			LetterWheel.scroll(leftHeld,rightHeld);
		}
	}

	/**
	 * serviceRepaints makes the pending paint finish before this returns, on the worker thread or
	 * a key thread alike.
	 */
	public final void redraw() {
		repaint();
		serviceRepaints();
	}

	/**
	 * True for positive points that beat the last row, or for any positive points when no row is
	 * occupied; with 0 points in row 8, any positive value qualifies.
	 */
	public final boolean qualifies(int points) {
		return (this.points[tableIndex][8] < points || countOccupied() < 1)
				&& points > 0;
	}

	/**
	 * Writes the current table in the loadRecords format to HS + tableIndex, creating the store if
	 * needed. The first save adds a record and keeps its id, and later saves overwrite that
	 * record. Errors are dropped.
	 */
	public final void saveRecords() {
		RecordStore recordStore = null;

		try {
			recordStore = RecordStore.openRecordStore("HS" + tableIndex, true);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream os = new DataOutputStream(baos);

			for (int i = 0; i < 9; i++) {
				os.writeInt(scores[tableIndex][i]);
				os.writeInt(ranks[tableIndex][i]);
				os.writeUTF(names[tableIndex][i]);
				os.writeUTF(passwords[tableIndex][i]);
				os.writeInt(points[tableIndex][i]);
				os.writeBoolean(occupied[tableIndex][i]);
				os.writeBoolean(editable[tableIndex][i]);
			}
			os.writeUTF(selectedName);

			if (recordIds[tableIndex] == -1) {
				recordIds[tableIndex] = recordStore.addRecord(baos.toByteArray(), 0, baos
						.toByteArray().length);
			} else {
				recordStore.setRecord(recordIds[tableIndex], baos.toByteArray(), 0, baos
						.toByteArray().length);
			}

			recordStore.closeRecordStore();
		} catch (Exception ex) {

		} finally {
			try {
				recordStore.closeRecordStore();
			} catch (Throwable ignored) {
			}

		}
	}

	/**
	 * For qualifying points: switches to name entry, inserts a row named selectedName, recomputes
	 * ranks, loads the new row's name into the first field and shows OK on the footer. Points that
	 * do not qualify change nothing.
	 */
	public final void addScore(int points) {
		if (qualifies(points)) {
			changeState(0);

			String name = selectedName;
  
			int insertIndex = findInsertIndex(points);

			if (countOccupied() < 1) {
				int i;

				// With no occupied rows, this scan stops at row 8 at once, the copy loop does not
				// run, and only row 8's points are reset before the index is found again.
				for (i = 8; occupied[tableIndex][i]; i--) {
				}
				for (; i < 8; i++) {
					scores[tableIndex][i] = scores[tableIndex][i + 1];
					ranks[tableIndex][i] = -1;
					names[tableIndex][i] = names[tableIndex][i + 1];
					passwords[tableIndex][i] = passwords[tableIndex][i + 1];
					this.points[tableIndex][i] = this.points[tableIndex][i + 1];
					occupied[tableIndex][i] = occupied[tableIndex][i + 1];
					editable[tableIndex][i] = editable[tableIndex][i + 1];
				}
				this.points[tableIndex][8] = 0;
				insertIndex = findInsertIndex(points);
			}

			if (insertIndex != -1) {
				// Rows insertIndex..7 move down one, and row 8's old contents are overwritten.
				for (int i = 7; i >= insertIndex; i--) {
					scores[tableIndex][i + 1] = scores[tableIndex][i];
					ranks[tableIndex][i + 1] = ranks[tableIndex][i];
					names[tableIndex][i + 1] = names[tableIndex][i];
					passwords[tableIndex][i + 1] = passwords[tableIndex][i];
					this.points[tableIndex][i + 1] = this.points[tableIndex][i];
					occupied[tableIndex][i + 1] = occupied[tableIndex][i];
					editable[tableIndex][i + 1] = editable[tableIndex][i];
				}
				// A score of -1 marks a row with no server result yet; the new row is marked
				// non-editable.
				scores[tableIndex][insertIndex] = -1;
				ranks[tableIndex][insertIndex] = insertIndex + 1;
				names[tableIndex][insertIndex] = name;
				passwords[tableIndex][insertIndex] = "";
				this.points[tableIndex][insertIndex] = points;
				occupied[tableIndex][insertIndex] = true;
				editable[tableIndex][insertIndex] = false;

				selectedRow = insertIndex;

				boolean jumps = false;

				// Rows 0..7 get rank i+1; row 8 gets 9 when free and -1 when occupied, because
				// jumps is still false on the first pass.
				for (int i = 8; i >= 0; i--) {
					if (!(i >= 8) || jumps || !occupied[tableIndex][i]) {
						ranks[tableIndex][i] = (i + 1);
					} else {
						ranks[tableIndex][i] = -1;
					}

					if (!occupied[tableIndex][i]) {
						jumps = true;
					}
				}
			}

			// Puts the caret at the end of the name, in the first field.
			loadInputs(names[tableIndex][selectedRow], passwords[tableIndex][selectedRow],
					0);
			footerIndex = OK_INDEX;
		}
	}

	/**
	 * The setters derive each box y as field y + font height and each label x as box x + 3; use
	 * them so each pair stays in step.
	 */
	public final void setFirstFieldY(int firstFieldY) {
		this.firstFieldY = firstFieldY;
		firstBoxY = this.firstFieldY + font.getHeight();
	}

	public final void setFirstBoxX(int firstBoxX) {
		this.firstBoxX = firstBoxX;
		firstLabelX = this.firstBoxX + 3;
	}

	public final void setSecondFieldY(int secondFieldY) {
		this.secondFieldY = secondFieldY;
		secondBoxY = this.secondFieldY + font.getHeight();
	}

	public final void setSecondBoxX(int secondBoxX) {
		this.secondBoxX = secondBoxX;
		secondLabelX = this.secondBoxX + 3;
	}

	/**
	 * Stops the worker while hidden, except in state 3, whose thread keeps running.
	 */
	@Override
	protected final void hideNotify() {
		if (state != 3) {
			worker = null;
		}
	}

	/**
	 * Every press clears the held flags first. The table view moves the selection or the table,
	 * entry states edit text or steer the wheel, and the message states react only to back.
	 */
	@Override
	protected final void keyPressed(int keyCode) {

		
		rightHeld = false;
		leftHeld = false;
		
		switch (state) {
		case 2:
	//zobrazene tabulky score
			int action = ( Math.abs(keyCode) == selectKeyCode || Math.abs(keyCode) == backKeyCode) ? 9999 : 
									getGameAction(keyCode);
			
			
			// Back in the table view opens the prompt of state 4, and select opens the menu.
			if (Math.abs(keyCode) == backKeyCode) {
				changeState(4);
				redraw();
			}
			else if (Math.abs(keyCode) == selectKeyCode) {
			System.out.println("BEHEHEHEHEHEHEHE");
			view.showMenu();
			
			}
				else if (action == Canvas.DOWN ||keyCode == '8') {
					
		 		if (selectedRow < 8) {
					selectedRow++;
					redraw();
				}
		 		
				
			} else if (action == Canvas.UP || keyCode== '2' ) {
				
				
				if (selectedRow > 0) {
					selectedRow--;
					redraw();
				}
			}
			else if (action == Canvas.LEFT) {
				if (tableIndex > 0) {
					tableIndex--;
					redraw();
				}
			} else if (action == Canvas.RIGHT) {
				if (tableIndex < tableCount - 1) {
					tableIndex++;
					redraw();
				}
			}
			
			break;
		case 4:
			if (Math.abs(keyCode) == backKeyCode) {
				// Continuing from the prompt enters state 1 with the selected row's name and
				// password loaded and the second field active.
				changeState(1);
				loadInputs(names[tableIndex][selectedRow], passwords[tableIndex][selectedRow],
						1);
				redraw();
			}
			break;
		case 0:
		case 1:
//nove skore name note system	
		
			
			lastKeyTime = 0;
			if (lastKeyTime + 500 < System.currentTimeMillis()) {
				
				
				
					action = ( Math.abs(keyCode) == selectKeyCode || Math.abs(keyCode) == backKeyCode) ? 9999 :
									getGameAction(keyCode);
								
			// Back with the caret at 0 leaves entry for the table view; otherwise it deletes the
			// character before the caret in the active field.
			if (caretPos == 0 && Math.abs(keyCode) == backKeyCode) {
				changeState(2);
				redraw();
			}
			
			else if( Math.abs(keyCode) == backKeyCode){

				switch(activeField){
				case 0:
					if(caretPos>0){
						caretPos--;
						firstInput.deleteCharAt(caretPos);
					
					
					}
					break;
				case 1:

					if(caretPos>0){
						caretPos--;
						secondInput.deleteCharAt(caretPos);
						
						
					}
						
					
				}
			
			
			
			}
			//RIGHT
			else if(action == Canvas.RIGHT || Math.abs(keyCode) == Canvas.KEY_NUM6){
				// The wheel itself moves in runLoop while this flag stays set, until the next key
				// press clears it.
				rightHeld = true;
	
				
			}
			
			//LEFT
			else if(action == Canvas.LEFT || Math.abs(keyCode) == '4'){
				leftHeld = true;
			}
			
			//FIRE
			else if (action == Canvas.FIRE || Math.abs(keyCode) == Canvas.KEY_NUM5) {
					
				// FIRE types the wheel's current letter into the active field.
				pendingChar = LetterWheel.currentLetter();
				typeChar(activeField,true);
				
			}
			//DOWN
			else if( action == Canvas.DOWN || Math.abs(keyCode) == Canvas.KEY_NUM8){
				
				// Down and up switch fields only in state 1; loadInputs rebuilds both buffers from
				// the current text and moves the caret to the end of the newly active field.
				if(state == 1){
					if(activeField == 0){
					loadInputs(firstInput.toString(), secondInput.toString(),1);
					}
				}
			}
			//UP
			else if( action == Canvas.UP || Math.abs(keyCode) == '2'){
			
				
				if(state ==1){
					if(activeField == 1){
					loadInputs(firstInput.toString(), secondInput.toString(),0);
					}
				}
				
			}
			
			else if (Math.abs(keyCode) == selectKeyCode) {
				if (state == 1) {
					
					// In state 1 a ScoreSaver thread is started with this canvas.
					selectedName = names[tableIndex][selectedRow];

					(new ScoreSaver(this)).start();
				} else {
					final int TEMP_STATE = -1;
					// While the name is stored and saved, state -1 matches no case in paint,
					// runLoop or keyPressed; changeState(2) then returns to the table view.
					state = TEMP_STATE;
					names[tableIndex][selectedRow] = firstInput.toString();
					
					selectedName = names[tableIndex][selectedRow];

					saveRecords();
					changeState(2);
					redraw();
				}
			}
			}
		
			redraw();
			lastKeyTime = System.currentTimeMillis();
			
			
			// Snap stays off from any press in entry until keyReleased or pointerReleased turns it
			// back on.
			LetterWheel.disableSnap();
			
		
				
			
			redraw();
			lastKeyTime = System.currentTimeMillis();
			
			break;
		case 3:
			break;
		case 5:
			break;
		case 6:
			if (Math.abs(keyCode) == backKeyCode) {
				changeState(2);
				redraw();
			}
			break;
		case 7:
			if (Math.abs(keyCode) == backKeyCode) {
				changeState(4);
				redraw();
			}
			break;
		case 8:
			break;
		}
	}

	@Override
	protected final void keyReleased(int keyCode) {
		LetterWheel.enableSnap();
		
	}

	/**
	 * Draws the current state: the table with a soft key, the entry fields with the letter wheel,
	 * or a centered message, plus a scrolling bar in states 3, 5 and 8.
	 */
	@Override
	public final void paint(Graphics g) {

		int fieldFocused;

		switch (state) {
		case 2:
			view.paintBackground(g);
			
		
			
		System.out.println("kreslim score table");
			
			int rowWidth = tableWidth;
			int rowHeight = font.getHeight() + 6;
			int rankWidth = font.stringWidth("999") + 3 + 3;

			int viewOffsetY = 0;

			// zmensenie z tabulky a zobrazenie sipky
			if ((selectedRow + 1) * rowHeight > tableHeight) {
				viewOffsetY = (tableHeight - ((selectedRow + 1) * rowHeight) + 0);
			} else
				viewOffsetY = 0;
			if (viewOffsetY > 0) {
				
				
				System.out.println("sipkaaa");
				
			}

			g.translate(tableOffsetX, tableOffsetY + viewOffsetY);
			g.setFont(font);
			// The clip is offset by -viewOffsetY in translated space, so on screen it stays on the
			// table area.
			g.setClip(0, -viewOffsetY, tableWidth, tableHeight);

			int elipsis = 0;
			int pivotX = tableWidth - 3 - 3;

			for (int i = 0; i < 9; i++) {

				final int rowY = rowHeight * i;

				// The first row before the last whose next row has no rank, or a rank that jumps
				// by more than one, is drawn as an ellipsis; the flag then makes every later row
				// draw normally.
				if ((!(elipsis == 0 && i < 8 && (ranks[tableIndex][i + 1] == -1 || ranks[tableIndex][i + 1] > ranks[tableIndex][i] + 1))))
				{
					view.drawHighlight(g, rowY, rowWidth, rowHeight, (i == selectedRow) );
					String points = String.valueOf(this.points[tableIndex][i]);
					int pointsLength = font.stringWidth(points);

					if (ranks[tableIndex][i] != -1) {
						g.drawString(String.valueOf(ranks[tableIndex][i]), rankWidth - 3, 3 + rowY,
								Graphics.RIGHT | Graphics.TOP);
					}

					String name = names[tableIndex][i];

					int allowedNameSpace = pivotX - pointsLength - rankWidth;

					String substring;
					// Each pass drops one more trailing character and appends ... once shortened,
					// until the text fits. If nothing fits, at most the first three characters are
					// shown. For example, a name that is too wide tries name minus 1 + ..., then
					// name minus 2 + ..., and so on.
					extraGlyphsCheck: {

						int nameLength = name.length();
						int cut = 0;

						do {
							if (cut >= nameLength) {
								if (nameLength >= 3) {
									nameLength = 3;
								}
								substring = name.substring(0, nameLength);
								break extraGlyphsCheck;
							}

							substring = name.substring(0, nameLength - cut);

							if (cut > 0) {
								substring = substring.concat("...");
							}
							cut++;
						} while (font.stringWidth(substring) >= allowedNameSpace);
					}
					g.drawString(substring, rankWidth, 3 + rowY, Graphics.LEFT | Graphics.TOP);
					g.drawString(points, pivotX, (3 + rowY), Graphics.RIGHT | Graphics.TOP);
				}
				else {
					view.drawHighlight(g, rowY, rowWidth, rowHeight, (i == selectedRow));
					g.drawString("...", rankWidth, (3 + rowY), Graphics.LEFT | Graphics.TOP);
					elipsis = 1;
				}
			}

			

			g.translate(-tableOffsetX, -tableOffsetY - viewOffsetY);
			g.setClip(0, 0, screenWidth, screenHeight);

			view.drawLeftSoftKey(g,GameMidlet.menu.labels[footerIndex]);

			break;
		case 1:
		case 0:	

			view.paintBackground(g);
			
			g.setFont(font);

			

			if (activeField == 0) {
				fieldFocused = 1;
			} else {
				fieldFocused = 0;
			}

			
			g.setColor(GameMidlet.highlightColor);
			g.drawString(GameMidlet.menu.labels[0], firstLabelX, firstFieldY,
					Graphics.LEFT | Graphics.TOP);

			view.drawPanel(g, firstBoxX, firstBoxY, firstInputWidth, this.rowHeight);
			g.drawString(firstInput.toString(), firstBoxX + 3, firstBoxY + 3, Graphics.LEFT
					| Graphics.TOP);
			// The cursor line is drawn after the whole text, not at caretPos.
			if (fieldFocused != 0 && cursorVisible) {
				int offset = firstBoxX + 3 + font.stringWidth(firstInput.toString());
				g.drawLine(offset, firstBoxY + 3, offset, firstBoxY + 3 + font.getHeight());
			}

			if (state == 1) {
				g.setFont(font);
				if (activeField == 1) {
					fieldFocused = 1;
				} else {
					fieldFocused = 0;
				}

				
				g.setColor(GameMidlet.highlightColor);
				g.drawString(GameMidlet.menu.labels[SECOND_LABEL_INDEX], secondLabelX,
						secondFieldY, Graphics.LEFT | Graphics.TOP);
								
				view.drawPanel(g, secondBoxX, secondBoxY, secondInputWidth, this.rowHeight);
				g.drawString(secondInput.toString(), secondBoxX + 3, secondBoxY + 3,
						Graphics.LEFT | Graphics.TOP);
				if (fieldFocused != 0 && cursorVisible) {
					int offset = secondBoxX + 3 + font.stringWidth(secondInput.toString());
					g.drawLine(offset, secondBoxY + 3, offset, secondBoxY + 3
							+ font.getHeight());
				}
			}
			// footer
					view.drawLeftSoftKey(g, GameMidlet.menu.labels[OK_INDEX]);
			

			// Back while the caret is at 0, otherwise Clear, matching what the back key does in
			// keyPressed.
			view.drawRightSoftKey(g, GameMidlet.menu.labels[(caretPos == 0) ? BACK_INDEX : CLEAR_INDEX]);
			LetterWheel.draw(g);
			break;

		case 6:
			view.paintBackground(g);
			

			drawLines(g);

			break;
		case 7:
			view.paintBackground(g);

			drawLines(g);

			break;

		case 4:

			view.paintBackground(g);

			drawLines(g);

			break;
		case 8:
		case 5:
		case 3:

			view.paintBackground(g);
			
			drawLines(g);

			g.setClip(clipX, clipY, clipWidth, cellSize);

			g.setColor(fillColor);

			boolean drawCell = true;

			// Fills every other cell, shifted right by scrollOffset and cut to the strip by the
			// clip; the loop runs one cell past the width.
			for (int x = 0; x <= screenWidth / cellSize; x++) {
				if (drawCell) {
					g.fillRect(cellSize * x + scrollOffset, clipY, cellSize, cellSize);
				}

				drawCell = !drawCell;
			}

			break;
		}
	}

	/**
	 * Draws lines as a block centered vertically, each line centered horizontally; for example,
	 * three lines of height 16 on a 320-pixel screen start at y 160 - 24 = 136.
	 */
	private void drawLines(Graphics g) {

		System.out.println(",pppsls"+state);
		
		
		int effectiveY = (screenHeight >> 1) - (lines.size() * font.getHeight() >> 1);


		g.setColor(GameMidlet.highlightColor);
		
		for (int i = 0; i < lines.size(); i++) {
			g.drawString((String) lines.elementAt(i), screenWidth >> 1, effectiveY,
					Graphics.TOP | Graphics.HCENTER);
			
			
			effectiveY += font.getHeight();
		}

	}

	/**
	 * -99 means no on-screen key is pressed; otherwise it indexes keyLabels in pointerReleased.
	 */
	private int pressedLabel = -99;

	

	private long lastKeyTime = 0;
	private int scrollOffset = 0;
	private int clipX = 0;
	private int clipY = 0;
	
	private int clipWidth = 0;
	private int fillColor = 0xffffff;
	/**
	 * Label index for the table view's left soft key: Back after the constructor, OK after
	 * addScore.
	 */
	private int footerIndex = 0;

	

	/**
	 * Taps in the bottom strip, two font heights tall, act as soft keys: select on the left, back
	 * on the right. Elsewhere, entry and prompt states map the left, middle and right thirds to
	 * '4', '5' and '6', and the table view maps the upper and lower halves to '2' and '8'.
	 */
	@Override
	protected final void pointerPressed(int x, int y) {

		if (y > ScreenSize.height - (GameCanvas.font.getHeight()<<1)){
			
				String btnNazovSend = GameCanvas.strings.getString("SEND");
				String btnNazovSynch = GameCanvas.strings.getString("SYNCH");

				if(btnNazovSend!=null &&y > (ScreenSize.height - (GameCanvas.font.getHeight()<<1)) && x<(GameCanvas.font.stringWidth(btnNazovSend) + GameCanvas.cameraOffsetX))
				{
					// Passes the stored absolute code, which keyPressed matches through Math.abs.
					keyPressed(selectKeyCode);	
					
				}
				if(btnNazovSynch!=null && y > ScreenSize.height - (GameCanvas.font.getHeight()<<1) && x>(ScreenSize.width - (GameCanvas.font.stringWidth(btnNazovSynch) + GameCanvas.textPadding)) ){
					keyPressed(backKeyCode);
				}
			}
			else{

		
		switch(state){
		
		
		case 0 :
		case 1 : 		
	 	case 4:
			if(x<(ScreenSize.width/3)){
			keyPressed('4');	
			}
		else{
			if(x>(((ScreenSize.width/3)<<1))){
				keyPressed('6');	
			}
			else{
			keyPressed('5');	
			}
		}
		//rozhodnut podla xovej suradnice
		//LEFT
		//RIGHT
		//FIRE
			break;
		case 2: //UP DOWN
					if(y<(ScreenSize.height/2)){
						keyPressed('2');
					}
					else{
						keyPressed('8');
						
					}
			break;
			
		case 6 :
		case 7 :
			break;
		
			
		}
			}
	}

	@Override
	protected final void pointerReleased(int x, int y) {
		
		// Types the tapped on-screen key into the active field, then clears the marker.
		if (pressedLabel != -99) {
			pendingChar = keyLabels[pressedLabel];
			typeChar(activeField,true);
			pressedLabel = -99;
			
		}
		LetterWheel.enableSnap();
	}

	/**
	 * Reports anything thrown by the loop to CrashReporter, so the worker ends without propagating
	 * the error.
	 */
	@Override
	public final void run() {
		try {
			runLoop();
		} catch (Throwable e) {
		
			CrashReporter.crashReport(e);
		}
	}

	@Override
	protected final void showNotify() {
		// Runs changeState again for the current state to restart the worker that hideNotify
		// dropped; state 3 is skipped because its worker was kept.
		if (state != 3) {
			changeState(state);
		}
	}

	@Override
	protected final void sizeChanged(int w, int h) {

		// Only repaints; the layout computed in the constructor stays as it is.
		redraw();
	}

	/**
	 * Replaces both buffers with copies of the given text, sets the active field and puts the
	 * caret at the end of that field's text.
	 */
	private void loadInputs(String firstInput, String secondInput, int activeField) {

		this.firstInput =  new StringBuffer(firstInput);
		this.secondInput = new StringBuffer(secondInput);
		this.activeField = activeField;
		if(this.activeField==0)
		{
			caretPos = this.firstInput.length();
		}
		else
		{
			caretPos = this.secondInput.length();
		}
		
	}

}
