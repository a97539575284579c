// Stand-in for the phone's contacts provider (Robolectric has none), installed by the device
// stand-in and by tests; not part of the app.
package devicestub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * Raw contacts with their data rows, the phone lookup and the data rows of one contact. A
 * contact's id is its raw id.
 */
public class ContactsStandIn extends ContentProvider {
	private final List<ContentValues> m_alData = new ArrayList<>();
	private long m_lNextRawId = 1;

	public static void install() {
		Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (uri.getPathSegments().get(0).equals("raw_contacts"))
			return ContentUris.withAppendedId(uri, m_lNextRawId++);
		m_alData.add(new ContentValues(values));
		return ContentUris.withAppendedId(uri, m_alData.size());
	}

	@Override
	public Cursor query(Uri uri, String[] asProjection, String sSelection, String[] asArgs, String sOrder) {
		MatrixCursor c = new MatrixCursor(asProjection);
		String sTable = uri.getPathSegments().get(0);
		for (ContentValues cv : m_alData) {
			String sRawId = cv.getAsString(ContactsContract.Data.RAW_CONTACT_ID);
			boolean bMatch;
			if (sTable.equals("phone_lookup"))
				bMatch = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(cv.getAsString(ContactsContract.Data.MIMETYPE))
						&& digits(cv.getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER)).equals(digits(uri.getLastPathSegment()));
			else
				bMatch = sTable.equals("data") && sRawId.equals(asArgs[0]);
			if (!bMatch) continue;
			Object[] aoRow = new Object[asProjection.length];
			for (int i = 0; i < aoRow.length; i++)
				aoRow[i] = asProjection[i].equals("_id") ? sRawId : cv.get(asProjection[i]);
			c.addRow(aoRow);
		}
		return c;
	}

	static String digits(String s) {
		return s == null ? "" : s.replaceAll("[^0-9]", "");
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String sSelection, String[] asArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String sSelection, String[] asArgs) {
		return 0;
	}
}
