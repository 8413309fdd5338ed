/*
 * Converts objects to and from byte arrays with Java object serialization. Neither method throws.
 * An IOException while writing, or a ClassNotFoundException or IOException while reading, is
 * logged and null is returned. Streams are closed in finally blocks, and close failures are only
 * logged.
 */
package ru.pelraro.util.serialization;

import android.support.annotation.Nullable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logCategory = "IO", logTag = "SerializationUtils")
public class SerializationUtils {

    private static final Log log = Log.getLog(SerializationUtils.class);

    @Nullable
    public static byte[] serialize(Object object) {
        byte[] bytes = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutput out = null;
        try {
            out = new ObjectOutputStream(bos);
            out.writeObject(object);
            out.flush();
            // Flushing first moves the object stream's buffered data into bos before its bytes are
            // taken.
            bytes = bos.toByteArray();
        } catch (IOException e) {
            log.e(e.getMessage(), e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    log.e(e.getMessage(), e);
                }
            }
            try {
                bos.close();
            } catch (IOException e) {
                log.e(e.getMessage(), e);
            }
        }

        return bytes;
    }

    @Nullable
    public static <T> T deserialize(@Nullable byte[] bytes) {
        T object = null;
        // A null array skips all stream work and returns null.
        if (bytes != null) {
            ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
            ObjectInput in = null;
            try {
                in = new ObjectInputStream(bis);
                object = castUnchecked(in.readObject());
            } catch (ClassNotFoundException | IOException e) {
                log.e(e.getMessage(), e);
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                    log.e(e.getMessage(), e);
                }
                try {
                    bis.close();
                } catch (IOException e) {
                    log.e(e.getMessage(), e);
                }
            }
        }
        return object;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    private static <T> T castUnchecked(Object object) {
        // No runtime check happens here. A wrong T shows up as a ClassCastException where the
        // caller uses the result.
        return (T) object;
    }
}
