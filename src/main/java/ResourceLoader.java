/*
 * Lazily created singleton that reads a whole classpath resource into a byte array, in 100-byte
 * chunks. Any exception, including a missing resource, is printed and makes the method return
 * null.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

public final class ResourceLoader {

    private static ResourceLoader instance;

    public static ResourceLoader getInstance() {
        if (instance == null) {
            instance = new ResourceLoader();
        }
        return instance;
    }

    public byte[] readResource(String resourceName) {
        DataInputStream dis;
        try {
            // getResourceAsStream returns null for a missing resource. The first read then throws,
            // and that exception is caught below.
            InputStream is = getClass().getResourceAsStream(resourceName);
            dis = new DataInputStream(is);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[100];
            while (true) {
                // read returns -1 only at the end of the stream; a shorter count is copied as-is.
                int len = dis.read(buffer);
                if (len == -1) {
                    break;
                }
                baos.write(buffer, 0, len);
            }
            dis.close();
            return baos.toByteArray();
        } catch (Exception e) {
            System.out.println("Err loading " + resourceName + ": "
                    + e.getMessage());
            return null;
        }
    }
}
