/*
 * Persists one string per key, each key naming its own record store and the string living in
 * record 1. saveString adds the record when the store is empty and overwrites record 1 otherwise.
 * loadString reads record 1 and returns the given default on any record-store error.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class PreferenceStore {

    public static boolean  saveString(String prefKey,String prefString)
    {
        try {
            byte[] bytePrefString = prefString.getBytes();
            RecordStore recordStore=RecordStore.openRecordStore(prefKey,true);  //open the record store, creating it if needed
            if(recordStore.getNumRecords()==0)
            {
                recordStore.addRecord(bytePrefString,0,bytePrefString.length);  //cause record id always to be 1
            }
            else{
                recordStore.setRecord(1,bytePrefString,0,bytePrefString.length);
            }
            recordStore.closeRecordStore();
        } catch (RecordStoreException e) {

                System.out.println(e.getMessage());
                return  false;

        }

    return true;
    }

    public static String loadString(String prefKey,String defValue)
    {
        try {
            // Passing false makes a missing store throw instead of creating one, so a key that was
            // never saved yields defValue.
            RecordStore recordStore=RecordStore.openRecordStore(prefKey,false);
            String prefString= new String(recordStore.getRecord(1));  //cause record id always to be 1
            recordStore.closeRecordStore();
            return  prefString;
        } catch (RecordStoreException e) {
            System.out.println(e.getMessage());
            return defValue;
        }
    }
}
