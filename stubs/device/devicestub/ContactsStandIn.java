// Stand-in for the phone's contacts provider (Robolectric has none), installed by the device
// stand-in and by tests; not part of the app.
package devicestub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

/**
 * Raw contacts with their data rows (data1..data15), in a database of its own; query, update and
 * delete apply their selection and its arguments. The phone lookup finds a contact by its number's
 * digits. A contact's id is its raw id.
 */
public class ContactsStandIn extends ContentProvider {
	private SQLiteDatabase m_db;

	public static void install() {
		Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
	}

	@Override
	public boolean onCreate() {
		m_db = SQLiteDatabase.create(null);
		m_db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_type, account_name)");
		StringBuilder sb = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype");
		for (int i = 1; i <= 15; i++)
			sb.append(", data").append(i);
		m_db.execSQL(sb.append(')').toString());
		m_db.execSQL("CREATE VIEW data_view AS SELECT *, raw_contact_id AS contact_id FROM data");
		return true;
	}

	/** raw_contacts or data, from the URI's first segment; null for any other. */
	static String table(Uri uri) {
		String s = uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0);
		return s.equals("raw_contacts") || s.equals("data") ? s : null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, m_db.insertOrThrow(table(uri), null, values));
	}

	@Override
	public Cursor query(Uri uri, String[] asProjection, String sSelection, String[] asArgs, String sOrder) {
		if (!uri.getPathSegments().get(0).equals("phone_lookup"))
			return m_db.query("data".equals(table(uri)) ? "data_view" : table(uri), asProjection, sSelection, asArgs, null, null, sOrder);
		MatrixCursor mc = new MatrixCursor(asProjection);
		try (Cursor c = m_db.rawQuery("SELECT d.raw_contact_id AS _id, d.data1 AS number, d.data2 AS type, d.data3 AS label,"
				+ " n.data1 AS display_name FROM data d LEFT JOIN data n ON n.raw_contact_id = d.raw_contact_id AND n.mimetype = ?"
				+ " WHERE d.mimetype = ?", new String[] { ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
						ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE })) {
			while (c.moveToNext()) {
				if (!digits(c.getString(1)).equals(digits(uri.getLastPathSegment())))
					continue;
				Object[] aoRow = new Object[asProjection.length];
				for (int i = 0; i < aoRow.length; i++)
					aoRow[i] = c.getColumnIndex(asProjection[i]) < 0 ? null : c.getString(c.getColumnIndex(asProjection[i]));
				mc.addRow(aoRow);
			}
		}
		return mc;
	}

	static String digits(String s) {
		return s == null ? "" : s.replaceAll("[^0-9]", "");
	}

	/** The data rows that the selection (which may name contact_id) picks. */
	static String rows(Uri uri, String sSelection) {
		return "data".equals(table(uri)) && sSelection != null ? "_id IN (SELECT _id FROM data_view WHERE " + sSelection + ")" : sSelection;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String sSelection, String[] asArgs) {
		return m_db.delete(table(uri), rows(uri, sSelection), asArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String sSelection, String[] asArgs) {
		return m_db.update(table(uri), values, rows(uri, sSelection), asArgs);
	}
}
