import java.io.IOException;
import java.io.InputStream;

public class ResourceReader {

    public byte[] readResource(String file_name)
    {
        byte[] databuffer=new byte[1024];
        byte[] resultbyte=null;
        int usedBuffer=0;
        InputStream inputStream;
        int totalUsedBuffer=0;

        try {
            inputStream = getClass().getResourceAsStream(file_name);                    //input from the file of file_name
            // The first pass only counts bytes, because the resource size is unknown before
            // reading.
            while ((usedBuffer=inputStream.read(databuffer))>0)       //read to the end .using databuffer to resolve size problem
            {
                totalUsedBuffer+=usedBuffer;
            }
            inputStream.close();

            // The second pass reopens the resource and reads into an array of the exact size.
            resultbyte=new byte[totalUsedBuffer];
            inputStream=getClass().getResourceAsStream(file_name);
            totalUsedBuffer=0;
            // One read may return fewer bytes than asked, so read on until the array is full.
            while (totalUsedBuffer<resultbyte.length && (usedBuffer=inputStream.read(resultbyte,
                    totalUsedBuffer,resultbyte.length-totalUsedBuffer))>0)
            {
                totalUsedBuffer+=usedBuffer;
            }
            inputStream.close();
        } catch (IOException e) {
            System.out.println("Error Nofile"+file_name+e.getMessage());
        }

        // This stays null if an IOException was thrown.
        return resultbyte;   //resultbyte is of byte[] .instance of byte[] has length
    }
}
