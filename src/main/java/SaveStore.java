/*
 * Keeps a single string in an RMS record store and reads or rewrites it as the record whose ID is
 * one below getNextRecordID, the ID the latest addRecord received. Strings go in through
 * DataOutputStream.writeUTF and come back through readUTF. RecordStoreException and IOException
 * are caught and printed rather than rethrown to the caller.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class SaveStore
{

    private RecordStore store;
    
    public SaveStore(String name)
    {
        store = null;
        try
        {
            // true creates the store on first use; if opening fails, store stays null.
            store = RecordStore.openRecordStore(name, true);
        }
        catch (RecordStoreException recordstoreexception)
        {
            System.out.println("[RMS] " + recordstoreexception);
            recordstoreexception.printStackTrace();
        }
    }

    public void closeStore()
    {
        try
        {
            store.closeRecordStore();
        }
        catch (RecordStoreException recordstoreexception)
        {
            System.out.println("[RMS] " + recordstoreexception);
            recordstoreexception.printStackTrace();
        }
    }

    public void writeNewRecord(String text)
    {
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
        try
        {
            // writeUTF puts a two-byte length before the modified UTF-8 bytes, which readUTF
            // expects.
            dataoutputstream.writeUTF(text);
        }
        catch (IOException ioexception)
        {
            System.out.println(ioexception);
            ioexception.printStackTrace();
        }
        byte data[] = bytearrayoutputstream.toByteArray();
        try
        {
            // Each call adds a record with a new ID, which then becomes the one read and
            // overwritten.
            store.addRecord(data, 0, data.length);
        }
        catch (RecordStoreException recordstoreexception)
        {
            System.out.println(recordstoreexception);
            recordstoreexception.printStackTrace();
        }
    }

    public String readLastRecord()
    {
        byte data[] = null;
        try
        {
            // Record IDs start at 1, so an empty store gives 0 here, which getRecord rejects as an
            // invalid ID.
            int lastId = store.getNextRecordID() - 1;
            data = store.getRecord(lastId);
        }
        catch (RecordStoreException recordstoreexception)
        {
            System.out.println(recordstoreexception);
            recordstoreexception.printStackTrace();
        }
        ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(data);
        DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
        String text = "";
        try
        {
            text = datainputstream.readUTF();
        }
        catch (Exception exception)
        {
            System.out.println(exception);
            exception.printStackTrace();
        }
        return text;
    }

    public void overwriteLastRecord(String text)
    {
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
        try
        {
            dataoutputstream.writeUTF(text);
        }
        catch (IOException ioexception)
        {
            System.out.println(ioexception);
            ioexception.printStackTrace();
        }
        byte data[] = bytearrayoutputstream.toByteArray();
        try
        {
            int lastId = store.getNextRecordID() - 1;
            // setRecord replaces that record's bytes in place, so the record count does not grow.
            store.setRecord(lastId, data, 0, data.length);
        }
        catch (RecordStoreException recordstoreexception)
        {
            System.out.println(recordstoreexception);
            recordstoreexception.printStackTrace();
        }
    }

    public int getRecordCount()
    {
        int count = 0;
        try
        {
            // The broad catch also covers a null store, so a store that failed to open reports 0
            // records.
            count = store.getNumRecords();
        }
        catch (Exception exception)
        { }
        return count;
    }

}
