/*
 * Keeps two record stores. RECORDS holds the unlocked map count as record 1 and the five-row
 * high-score table as record 2; SAVE holds one saved game in six records. The constructor loads
 * RECORDS or, on first run, creates it with the defaults; addScore then saveName insert a score
 * and rewrite record 2, and persist rewrites record 1. A save starts with writeLevel, which
 * creates six placeholder records so the later setRecord calls have ids to overwrite, and each
 * read method expects the layout its matching write method produced.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/* The font tables, the high scores, the unlocked maps and the saved game. */
public final class GameData {

	/* every font strip holds these characters, glyph k as wide as widths[k] */
	public static final String titleFontChars = " !\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{|}~\u2019";
	/**
	 * All five fonts share one character string and one width array.
	 */
	public static final String menuFontChars = titleFontChars, smallFontChars = titleFontChars,
			textFontChars = titleFontChars, labelFontChars = titleFontChars;
	public static final byte[] titleFontWidths = { 3, 2, 4, 6, 5, 6, 6, 2, 3, 3, 4, 4, 2, 4, 2, 4,
			4, 3, 4, 4, 4, 4, 4, 4, 4, 4, 2, 2, 4, 4, 4, 4, 6,
			4, 4, 4, 4, 4, 4, 4, 4, 2, 4, 4, 4, 6, 5, 4, 4, 4, 4, 4, 4, 4, 4, 6, 4, 4, 4,
			3, 4, 3, 4, 4, 3,
			4, 4, 4, 4, 4, 3, 4, 4, 2, 3, 4, 2, 6, 4, 4, 4, 4, 3, 4, 3, 4, 4, 6, 4, 4, 4,
			3, 2, 3, 5, 2 };
	public static final byte[] menuFontWidths = titleFontWidths, smallFontWidths = titleFontWidths,
			textFontWidths = titleFontWidths, labelFontWidths = titleFontWidths;

	private static final String RECORDS = "Records";
	private static final String SAVE = "Characters";

	/* how many maps are open, 1 to 3 */
	public int unlockedLevels = 1;

	/**
	 * Kept in descending order, which addScore and saveName rely on to find and shift rows.
	 */
	private String[] highScoreNames = { "AAA", "BBB", "CCC", "DDD", "EEE" };
	private short[] highScores = { 10000, 8000, 6000, 4000, 2000 };
	/* row that the last added score reaches, -1 when it is too low */
	private int newRecordRow = -1;
	private short newScore;

	/* filled by readState */
	public byte[] owners, unitLevels;

	public GameData() {
		if (DeviceInfo.recordStoreExists(RECORDS)) {
			// The first record added is id 1 (the unlocked count) and the second is id 2 (the
			// score table). A score record shorter than five rows ends in an IOException that
			// leaves the remaining default rows in place.
			unlockedLevels = DeviceInfo.readRecord(RECORDS, 1)[0];
			try {
				DataInputStream in = open(DeviceInfo.readRecord(RECORDS, 2));
				for (int i = 0; i < highScores.length; i++) {
					highScoreNames[i] = in.readUTF();
					highScores[i] = in.readShort();
				}
			} catch (IOException e) {
			}
		} else {
			DeviceInfo.createRecordStore(RECORDS);
			// The order of these two addRecord calls fixes the ids 1 and 2 that the rest of the
			// class reads and writes.
			DeviceInfo.addRecord(RECORDS, new byte[] { (byte) unlockedLevels });
			DeviceInfo.addRecord(RECORDS, scoreTable());
		}
	}

	private static DataInputStream open(byte[] record) {
		return new DataInputStream(new ByteArrayInputStream(record));
	}

	/**
	 * Each row is a writeUTF name followed by a writeShort score, the same order the constructor
	 * reads back.
	 */
	private byte[] scoreTable() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			for (int i = 0; i < highScores.length; i++) {
				out.writeUTF(highScoreNames[i]);
				out.writeShort(highScores[i]);
			}
		} catch (IOException e) {
		}
		return bytes.toByteArray();
	}

	public final void persist() {
		DeviceInfo.setRecord(RECORDS, 1, new byte[] { (byte) unlockedLevels });
	}

	public final String[] getHighScoreNames() {
		return highScoreNames;
	}

	public final short[] getHighScores() {
		return highScores;
	}

	/* finds the row the score reaches; saveName puts it there */
	public final void addScore(int score) {
		// Scores are stored as shorts, so larger values are clamped: 40000 becomes 32767.
		newScore = (short) Math.min(score, Short.MAX_VALUE);
		newRecordRow = -1;
		// Walks up from the bottom row while the new score beats that row. With the defaults and
		// 7000: rows 4, 3 and 2 are beaten, 8000 in row 1 is not, so the result is row 2. A score
		// equal to a row does not beat it.
		for (int i = highScores.length - 1; i >= 0 && newScore > highScores[i]; i--) {
			newRecordRow = i;
		}
	}

	public final boolean isNewRecord() {
		return newRecordRow != -1;
	}

	public final void saveName(String name) {
		// Needs newRecordRow from addScore to be 0 to 4, so call it only when isNewRecord is true.
		// Rows below the new one move down one place and the last row drops out.
		for (int i = highScores.length - 1; i > newRecordRow; i--) {
			highScoreNames[i] = highScoreNames[i - 1];
			highScores[i] = highScores[i - 1];
		}
		highScoreNames[newRecordRow] = name;
		highScores[newRecordRow] = newScore;
		// Reset so that isNewRecord is false until the next addScore.
		newRecordRow = -1;
		DeviceInfo.setRecord(RECORDS, 2, scoreTable());
	}

	/* the saved game: records 1 level, 2 header, 3 owners, 4 levels, 5 players, 6 targets */
	public final void writeLevel(byte levelId) {
		// hasRecord is false for a missing or empty store; six one-byte records added to a fresh
		// store get ids 1 to 6.
		if (!DeviceInfo.hasRecord(SAVE)) {
			DeviceInfo.createRecordStore(SAVE);
			for (int i = 0; i < 6; i++) {
				DeviceInfo.addRecord(SAVE, new byte[] { 0 });
			}
		}
		DeviceInfo.setRecord(SAVE, 1, new byte[] { levelId });
	}

	public final void writeHeader() {
		// playerCount is a static of GameScreen, stored as a single byte.
		DeviceInfo.setRecord(SAVE, 2, new byte[] { (byte) GameScreen.playerCount });
	}

	public final void writeOwners(byte[] owners) {
		DeviceInfo.setRecord(SAVE, 3, owners);
	}

	public final void writeUnitLevels(byte[] unitLevels) {
		DeviceInfo.setRecord(SAVE, 4, unitLevels);
	}

	/**
	 * Per player: byte owner, int money, byte mood, int timer, byte anim state, ints cell,
	 * landCount, destination, jailRounds, posX and posY, then a byte card count and each card's
	 * toString as UTF. readPlayers reads the same order.
	 */
	public final void writePlayers(Player2[] players) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			for (int i = 0; i < players.length; i++) {
				Player2 p = players[i];
				out.writeByte(p.owner);
				out.writeInt(p.money);
				out.writeByte(p.getMood());
				out.writeInt(p.timer);
				out.writeByte(p.getAnimState());
				out.writeInt(p.cell);
				out.writeInt(p.landCount);
				out.writeInt(p.destination);
				out.writeInt(p.jailRounds);
				out.writeInt(p.posX);
				out.writeInt(p.posY);
				out.writeByte(p.cards.size());
				for (int j = 0; j < p.cards.size(); j++) {
					out.writeUTF(p.cards.elementAt(j).toString());
				}
			}
		} catch (IOException e) {
		}
		DeviceInfo.setRecord(SAVE, 5, bytes.toByteArray());
	}

	/**
	 * Four ints in the order targetA[0], targetA[1], targetB[0], targetB[1], matched by
	 * readTargets.
	 */
	public final void writeTargets(int[] targetA, int[] targetB) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			out.writeInt(targetA[0]);
			out.writeInt(targetA[1]);
			out.writeInt(targetB[0]);
			out.writeInt(targetB[1]);
		} catch (IOException e) {
		}
		DeviceInfo.setRecord(SAVE, 6, bytes.toByteArray());
	}

	public final int getLevelId() {
		return DeviceInfo.readRecord(SAVE, 1)[0];
	}

	public final void readHeader() {
		// Restores the static playerCount from the one byte that writeHeader stored.
		GameScreen.playerCount = DeviceInfo.readRecord(SAVE, 2)[0];
	}

	public final void readState() {
		owners = DeviceInfo.readRecord(SAVE, 3);
		unitLevels = DeviceInfo.readRecord(SAVE, 4);
	}

	public final void readTargets(int[] targetA, int[] targetB) {
		try {
			DataInputStream in = open(DeviceInfo.readRecord(SAVE, 6));
			targetA[0] = in.readInt();
			targetA[1] = in.readInt();
			targetB[0] = in.readInt();
			targetB[1] = in.readInt();
		} catch (IOException e) {
		}
	}

	public final Player2[] readPlayers(LevelMap map) {
		// Always four entries; if the record ends early the IOException leaves the unread entries
		// null.
		Player2[] players = new Player2[4];
		try {
			DataInputStream in = open(DeviceInfo.readRecord(SAVE, 5));
			for (int i = 0; i < players.length; i++) {
				Player2 p = players[i] = new Player2(in.readByte(), map);
				p.money = in.readInt();
				p.setMood(in.readByte());
				p.timer = in.readInt();
				p.setAnimState(in.readByte());
				p.cell = in.readInt();
				p.landCount = in.readInt();
				p.destination = in.readInt();
				p.jailRounds = in.readInt();
				p.posX = in.readInt();
				p.posY = in.readInt();
				for (int j = in.readByte(); j > 0; j--) {
					// Cards come back as Strings because they were written with toString.
					p.cards.addElement(in.readUTF());
				}
			}
		} catch (IOException e) {
		}
		return players;
	}
}
