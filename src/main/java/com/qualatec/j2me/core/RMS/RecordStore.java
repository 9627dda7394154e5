package com.qualatec.j2me.core.RMS;

import com.qualatec.j2me.ui.core.MainMIDlet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * A record store kept as one file per record in files/rms/<name>/<id> of the app, so records
 * survive a restart. Ids are 1, 2, 3, ... in order of addition; an empty record reads back as
 * byte[0].
 */
public class RecordStore {

    private File dir;

    private int lastId = 0;

    private RecordStore(File dir) {
        this.dir = dir;
        String[] names = dir.list();
        for (int i = 0; names != null && i < names.length; i++) {
            try {
                lastId = Math.max(lastId, Integer.parseInt(names[i]));
            } catch (NumberFormatException e) {
            }
        }
    }

    public static RecordStore openRecordStore(String name, boolean createIfNecessary) throws RecordStoreException {
        File dir = new File(MainMIDlet.getDefault().getFilesDir(), "rms/" + name);
        if (!dir.isDirectory() && !(createIfNecessary && dir.mkdirs())) {
            throw new RecordStoreException("no record store " + name);
        }
        return new RecordStore(dir);
    }

    public synchronized byte[] getRecord(int id) throws RecordStoreException {
        File f = new File(dir, String.valueOf(id));
        if (!f.isFile()) {
            throw new InvalidRecordIDException("" + id);
        }
        try {
            FileInputStream in = new FileInputStream(f);
            try {
                byte[] data = new byte[(int) f.length()];
                int n = 0;
                while (n < data.length) {
                    int r = in.read(data, n, data.length - n);
                    if (r < 0) {
                        break;
                    }
                    n += r;
                }
                return data;
            } finally {
                in.close();
            }
        } catch (java.io.IOException e) {
            throw new RecordStoreException(e.getMessage());
        }
    }

    public synchronized int addRecord(byte[] data, int off, int len) throws RecordStoreException {
        write(lastId + 1, data, off, len);
        return ++lastId;
    }

    public synchronized void setRecord(int id, byte[] data, int off, int len) throws RecordStoreException {
        if (!new File(dir, String.valueOf(id)).isFile()) {
            throw new InvalidRecordIDException("" + id);
        }
        write(id, data, off, len);
    }

    public synchronized void deleteRecord(int id) throws RecordStoreException {
        if (!new File(dir, String.valueOf(id)).delete()) {
            throw new InvalidRecordIDException("" + id);
        }
    }

    public void closeRecordStore() {
    }

    private void write(int id, byte[] data, int off, int len) throws RecordStoreException {
        try {
            FileOutputStream out = new FileOutputStream(new File(dir, String.valueOf(id)));
            try {
                out.write(data, off, len);
            } finally {
                out.close();
            }
        } catch (java.io.IOException e) {
            throw new RecordStoreException(e.getMessage());
        }
    }
}
