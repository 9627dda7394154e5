/*
 * Reads and edits the Android contacts provider, exchanging contacts as flat string arrays.
 * getContactList returns, and updateContact accepts, three entries per contact: display name,
 * contact id and a colon-separated phone list whose fields sit in home, mobile, work, then other
 * order. Both place each number with phoneSlot and count other numbers in cursor order, so an
 * edited list maps back onto the same phone rows. addContact and updateContact split lists with
 * parsePhoneList, and every provider call goes through the MIDlet reached via Ui.getCanvas().
 */
package com.qualatec.j2me.contact;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.qualatec.j2me.core.Api;
import com.qualatec.j2me.ui.core.Ui;

import java.util.Vector;

/**
 * Class for operate contact.
 */
public class PIMInfo {
	
	/**
	 * Compared as strings with the TYPE column, which is read through getString in phoneSlot.
	 */
	private static final String PHONE_TYPE_HOME = "1";
	private static final String PHONE_TYPE_MOBILE = "2";
	private static final String PHONE_TYPE_WORK = "3";
	private static final String PHONE_TYPE_OTHER = "7";
	
	/**
	 * Get full phone book
	 * 
	 * @return string array of name, id and phone numbers per contact, or null if there are no contacts
	 */
	public String[ ] getContactList() {
		
		Cursor cur = Ui.getCanvas().getInitializer().getMIDlet().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
		Ui.getCanvas().getInitializer().getMIDlet().startManagingCursor(cur);
		int count = cur.getCount();
		// An empty phone book gives null rather than an empty array.
		if (count == 0) return null;
		// Three entries per contact: name, id and phone list.
		String[ ] contacts = new String[ count * 3 ];
		int index = 0;

		// Each contact's numbers come from a separate phone query filtered by its contact id.
		while (cur.moveToNext()) {
			long id = cur.getLong(cur.getColumnIndex(ContactsContract.Contacts._ID));
			Cursor pcur = Ui.getCanvas().getInitializer().getMIDlet().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + Long.toString(id), null, null);
			// Four slots hold home, mobile, work and the first other number, and one more per
			// phone row guarantees room even when every row is an other number; empty strings mark
			// unused slots.
			String[] buffer = new String[pcur.getCount() + 4];
			for (int i = 0; i < buffer.length; i++) {
				buffer[i] = "";
			}
			String phoneNumbers = "";
			while (pcur.moveToNext()) {
				// Dashes are removed, so a listed number can differ from the text stored in the
				// provider.
				String strPhoneNumber = pcur.getString(pcur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).replace("-", "");
				int slot = phoneSlot(pcur);
				// Other numbers take the first empty slot from 3 on, a second home, mobile or work
				// row overwrites the first, and a row with no slot is dropped.
				if (slot == 3) {
					for (int i = 3; i < buffer.length; i++) {
						if ("".equals(buffer[i])) {
							buffer[i] = strPhoneNumber;
							break;
						}
					}
				} else if (slot >= 0) {
					buffer[slot] = strPhoneNumber;
				}
			}
			pcur.close();
			// Trailing empty slots are cut while earlier gaps stay as empty fields, keeping
			// positions meaningful. E.g. only work 555 and other 777 give "::555:777"; a contact
			// with no numbers gives "", since end stays 0 and buffer[0] is empty.
			int end = 0;
			for (int i = buffer.length - 1; i >= 0; i--) {
				if (!"".equals(buffer[i])) {
					end = i;
					break;
				}
			}
			for (int i = 0; i <= end; i++) {
				if (i == 0) {
					phoneNumbers += buffer[i];
				} else {
					phoneNumbers += ":" + buffer[i];
				}
			}
			// Index moves by exactly three per contact, matching the size chosen from the cursor
			// count.
			contacts[index++] = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
			contacts[index++] = Long.toString(id);
			contacts[index++] = phoneNumbers;

		}

		cur.close();

		return contacts;
	}

	/**
	 * The slot of a phone row: 0 home, 1 mobile, 2 work, 3 "other" (such numbers take the slots
	 * from 3 on, in order), and -1 for none.
	 */
	private static int phoneSlot(Cursor pcur) {
		String phone_type = pcur.getString(pcur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
		if (PHONE_TYPE_HOME.equals(phone_type)) {
			return 0;
		} else if (PHONE_TYPE_MOBILE.equals(phone_type)) {
			return 1;
		} else if (PHONE_TYPE_WORK.equals(phone_type)) {
			return 2;
		} else if (PHONE_TYPE_OTHER.equals(phone_type)) {
			return 3;
		}
		// Rows of any other type count as mobile when their label is SIM, ignoring case, and
		// otherwise get no slot.
		String phone_sim = pcur.getString(pcur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL));
		return "SIM".equalsIgnoreCase(phone_sim) ? 1 : -1;
	}

	/**
	 * Add one contact to phone book
	 * 
	 * @param s
	 *            contact information
	 */
	public void addContact(String[ ] s) {
		ContentValues values = new ContentValues();
		// An empty raw contact is inserted first to obtain the id that links the name and phone
		// data rows.
		Uri rawContactUri = Ui.getCanvas().getInitializer().getMIDlet().getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, values);
		long rawContactId = ContentUris.parseId(rawContactUri);

		values.clear();
		values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
		values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
		// s needs at least two entries, or reading s[1] throws ArrayIndexOutOfBoundsException.
		values.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, s[0]);
		Ui.getCanvas().getInitializer().getMIDlet().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);

		if (s[1] != null) {
			String phoneList = s[1].trim();
			final int TAG = ':';
			String[ ] list = parsePhoneList(phoneList, TAG);
			String telHome = null, telMobile = null, telWork = null;
			int size = list.length;
			String[ ] telOther = null;
			// Fields map by position as getContactList writes them, e.g. "111::333:444:555" gives
			// home 111, an empty mobile, work 333 and other numbers 444 and 555. Only null is
			// skipped, so an empty field, or an empty s[1], is still inserted as an empty number.
			if (size >= 1) {
				telHome = list[0];
			}
			if (size >= 2) {
				telMobile = list[1];
			}
			if (size >= 3) {
				telWork = list[2];
			}
			if (size >= 4) {
				telOther = new String[ size - 3 ];
				for (int i = 0; i < size - 3; i++) {
					telOther[i] = list[i + 3];
				}
			}
			if (telHome != null) {
				values.clear();
				values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
				values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
				values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, telHome);
				// The type codes match the PHONE_TYPE constants above.
				values.put(ContactsContract.CommonDataKinds.Phone.TYPE, Integer.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_HOME));
				Ui.getCanvas().getInitializer().getMIDlet().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
			}
			if (telMobile != null) {
				values.clear();
				values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
				values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
				values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, telMobile);
				values.put(ContactsContract.CommonDataKinds.Phone.TYPE, Integer.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE));
				Ui.getCanvas().getInitializer().getMIDlet().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
			}
			if (telWork != null) {
				values.clear();
				values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
				values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
				values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, telWork);
				values.put(ContactsContract.CommonDataKinds.Phone.TYPE, Integer.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_WORK));
				Ui.getCanvas().getInitializer().getMIDlet().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
			}
			if (telOther != null) {
				for (int i = 0; i < telOther.length; i++) {
					values.clear();
					values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
					values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
					values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, telOther[i]);
					values.put(ContactsContract.CommonDataKinds.Phone.TYPE, Integer.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_OTHER));
					Ui.getCanvas().getInitializer().getMIDlet().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
				}
			}
		}
	}

	/**
	 * Delete contacts from phone book
	 * 
	 * @param idList
	 *            contact ids
	 */
	public void deleteContact(String[ ] idList) {
		Uri uri;
		// A null idList throws; null ids are skipped, and an id matching no contact only logs a
		// message.
		for (int i = 0; i < idList.length; i++) {
			if (idList[i] != null) {
				uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, idList[i]);
				if (Ui.getCanvas().getInitializer().getMIDlet().getContentResolver().delete(uri, null, null) == 0) {
					Api.info("deletePhoneBook : Record:" + idList[i] + " is not exist");
				}
			} 
		}
	}

	/**
	 * Update contact information in phone book
	 * 
	 * @param infoList
	 *            name, contact id and phone list for each contact to update
	 */
	public void updateContact(String[ ] infoList) {
		ContentValues values = new ContentValues();
		// infoList is read in triples; a length that is not a multiple of three throws
		// ArrayIndexOutOfBoundsException at the last partial triple.
		for (int i = 0; i < infoList.length; i += 3) {
			String name = infoList[i];
			String ID = infoList[i + 1];
			String phoneList = infoList[i + 2];
			// A triple needs both a non-empty id and a non-empty name; otherwise it is only logged
			// and skipped.
			if (ID != null && !ID.equals("") && name != null && !name.equals("")) {
				// Each triple queries all contacts again and scans for the id, stopping at the
				// first match; an id that matches nothing changes nothing.
				Cursor cur = Ui.getCanvas().getInitializer().getMIDlet().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
				Ui.getCanvas().getInitializer().getMIDlet().startManagingCursor(cur);
				while (cur.moveToNext()) {
					long id = cur.getLong(cur.getColumnIndex(ContactsContract.Contacts._ID));
					if (String.valueOf(id).equals(ID)) {
						Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, ID);
						String oldName = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
						// On a different display name, the given name of the contact's
						// structured-name row is replaced.
						if (!name.equals(oldName)) {
							values.clear();
							values.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, name);
							Ui.getCanvas().getInitializer().getMIDlet().getContentResolver().update(ContactsContract.Data.CONTENT_URI, values,
									ContactsContract.CommonDataKinds.StructuredName.CONTACT_ID + "=" + ID + " AND "
											+ ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "'", null);
						}
						Cursor pcur = Ui.getCanvas().getInitializer().getMIDlet().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
								ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + Long.toString(id), null, null);
						final int TAG = ':';
						// Each existing number is overwritten by the list field of its slot, as
						// getContactList places it: home, mobile (or a SIM number), work, then
						// "other" numbers in order. Numbers are never added or removed here, and a
						// number whose slot is past the list's end, or that has no slot, is kept.
						String[ ] list = parsePhoneList(phoneList, TAG);
						// Other numbers are given slots from 3 on in the order this cursor returns
						// them, as getContactList does.
						int other = 3;
						while (pcur.moveToNext()) {
							int j = phoneSlot(pcur);
							if (j == 3) {
								j = other++;
							}
							if (j < 0 || j >= list.length) {
								Api.info("updatePhoneBook error : j=" + j + "list.length=" + list.length);
								continue;
							}
							String oldNumber = pcur.getString(pcur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
							// A number equal to its field is left alone; otherwise the phone row
							// is updated through its own _ID. E.g. list "111:222" with existing
							// home 111 and mobile 999 rewrites only the mobile, to 222.
							if (!oldNumber.equals(list[j])) {
								String _id = pcur.getString(pcur.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
								uri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, _id);
								values.clear();
								values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, list[j]);
								Ui.getCanvas().getInitializer().getMIDlet().getContentResolver().update(uri, values, null, null);
							}
						}
						pcur.close();
						break;
					}
				}
				cur.close();
			} 
			
			else {
				Api.info("updatePhoneBook error : ID is null");
			}
		}
	}

	/**
	 * Splits on each TAG character and keeps empty fields, including leading and trailing ones,
	 * e.g. "1::2:" gives ["1", "", "2", ""]. A string without TAG gives one element, and null
	 * gives an empty array, so updateContact with a null phone list updates no numbers.
	 */
	private String[ ] parsePhoneList(String phoneList, int TAG) {

		String list = phoneList;
		int index;
		Vector<String> vt = new Vector<String>();
		while (list != null) {
			index = list.indexOf(TAG);
			if (index == -1) {
				vt.addElement(list);
				break;
			}
			String element = list.substring(0, index);
			vt.addElement(element);
			list = list.substring(index + 1);
		}
		String[ ] ret = new String[vt.size()];
		for (int i = 0; i < vt.size(); i++) {
			ret[i] = vt.elementAt(i);
		}
		return ret;
	}

}
