package calvirio;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Best move counts and open levels of the 50 levels, kept in one RMS record so that they last
 * across starts. A level is open while its levelScores entry is non-zero.
 */
final class ScoreStore
{
	private static final String	STORE_NAME = "scores";
	int[]						bestMoves = new int[50];
	int[]						levelScores = new int[50];
	
	ScoreStore()
	{
		// level 1 is open on a first start
		levelScores[0] = 1;
		try
		{
			RecordStore rs = RecordStore.openRecordStore(STORE_NAME, true);
			// An empty store means a first start, so the defaults above stay.
			if (rs.getNumRecords() > 0)
			{
				// Record 1 holds 50 pairs of ints, best moves then the open flag for each level:
				// 400 bytes.
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
				for (int i = 0; i < 50; i++)
				{
					bestMoves[i] = in.readInt();
					levelScores[i] = in.readInt();
				}
			}
			rs.closeRecordStore();
		}
		catch (Exception e) { }
	}
	
	public void save()
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			for (int i = 0; i < 50; i++)
			{
				out.writeInt(bestMoves[i]);
				out.writeInt(levelScores[i]);
			}
			byte[] data = bytes.toByteArray();
			RecordStore rs = RecordStore.openRecordStore(STORE_NAME, true);
			// Once record 1 exists it is overwritten, so the store keeps a single record.
			if (rs.getNumRecords() > 0)
				rs.setRecord(1, data, 0, data.length);
			else
				rs.addRecord(data, 0, data.length);
			rs.closeRecordStore();
		}
		catch (Exception e) { }
	}
}
