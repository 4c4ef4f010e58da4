import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The whole archive is held in memory for the lifetime of the object.
 */
class BufferedZip {
    //this is where we store all of the files, the key is the filename, we use String, & the value is byte[], the data of our file
    Hashtable table = new Hashtable();
    /**
     * Reads in the data from the Zip file and stores it in the Hashtable table
     * @param data The bytes of the zip file
     * @throws IOException
     */
    public BufferedZip(byte[] data) throws IOException {
        ByteArrayInputStream src = null;
        ZipInputStream in = null;

        // Zip file from this jar file
        src = new ByteArrayInputStream(data);

        // Open the zip file and iterate through the entries
        in = new ZipInputStream(src);
        // Every entry, directories included, is read fully into memory. If two entries share a
        // name, the later one replaces the earlier.
        for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
            // Get the data
            byte[] entryData = getData(in);

            // Save
            table.put(entry.getName(), entryData);
       }

        // Close the input stream
        in.close(); in = null;

    }

    /**
     * Return the desired file as a byte[].
     * @param in The input stream that this is getting the data from.
     * @return A byte[] that is based on the read of the file.
     * @throws IOException If there was a problem reading in the file we throw an IOException.
     */
    private final byte[] getData(ZipInputStream in) throws IOException {
        //we use this list here to store the data so we can concat the data later on
        ArrayList chunks = new ArrayList();
        //this is just easy to change the chunk size
        byte[] buf = new byte[1024*100];
        // For ZipInputStream, available() stays nonzero until the end of the current entry is
        // reached, so each pass reads at most one 100 KB buffer and the loop ends with the entry.
        while(in.available()!=0) {
            int readlength = 0;
        //capacity of the buffer
            int totallen = buf.length;
            // The inner loop stops either when the buffer is full, because a zero-length read
            // returns 0, or when the entry ends and read returns -1.
            int read = 0;
            //read the buffer
            while((read = in.read(buf, readlength, totallen - readlength)) > 0) {
                //update how much we read
                readlength += read;
            }
            //add the data for later concat
            byte[] chunk = new byte[readlength];
            // The chunk needs its own copy because buf is overwritten on the next pass.
            System.arraycopy(buf, 0, chunk, 0, readlength);
            chunks.add(chunk);
        }

        // This moves the stream past the current entry so the next getNextEntry call in the
        // constructor starts on a fresh entry.
        in.closeEntry();

        //join the chunks into a single array
        //first make sure there is data
        if(chunks.size()==0) { return new byte[0]; }
        //a single chunk is returned as it is
        if(chunks.size()==1) { return (byte[])chunks.get(0); }
        //then get the size of all of the chunks
        int totallen = 0;
        // Sum the chunk sizes first; for example, chunks of 102400, 102400 and 500 bytes give
        // 205300.
        for(int i = 0; i<chunks.size(); i++) {
            byte[] v = (byte[])chunks.get(i);
            totallen += v.length;
        }
        //copy the chunks into the result
        byte[] joined = new byte[totallen];
        int offset = 0;
        // offset is where the next chunk starts in joined; after the example above it ends at
        // 205300.
        for(int i = 0; i<chunks.size(); i++) {
            byte[] v = (byte[])chunks.get(i);
            System.arraycopy(v, 0, joined, offset, v.length);
            offset += v.length;
        }
        return joined;
    }

    /**
     * Return the byte array of the requested file.
     * @param name The filepath of the file you want
     * @return A byte[] of the file's data, null if the file isn't listed in the table
     */
    public final byte[] getEntryData(String name) {
        // This returns the stored array itself, so callers that change it change what later
        // lookups see.
        return (byte[])table.get(name);
    }
}
