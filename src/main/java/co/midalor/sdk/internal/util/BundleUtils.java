/*
 * Turns a Bundle into bytes and back with Java object serialization, through a wrapper that writes
 * an entry count, then each key as UTF text and each value as an object. Only values the Bundle
 * returns as Serializable are carried. Read and write errors are mostly swallowed, so the result
 * may hold fewer entries than the source instead of failing.
 */
package co.midalor.sdk.internal.util;

import android.os.Bundle;
import android.util.Pair;

import co.midalor.util.logger.RaveLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BundleUtils {
  private static final String TAG = BundleUtils.class.getSimpleName();

  private static class BundleWrapper implements Externalizable {
    private final Bundle bundle;

    /**
     * Empty bundle that deserializeBundle fills through readExternal.
     */
    public BundleWrapper() {
      bundle = new Bundle();
    }

    public BundleWrapper(Bundle bundle) {
      this.bundle = bundle;
    }

    @Override
    public void writeExternal(ObjectOutput out)
    {
      Set<String> keys = bundle.keySet();

      // Values are collected first so that the count written matches the entries that follow; a
      // null from getSerializable drops the entry.
      List<Pair<String, Serializable>> storedEntries = new ArrayList<Pair<String, Serializable>>(keys.size());
      for (String key : keys) {
        Serializable value = bundle.getSerializable(key);
        if (value != null) {
          Pair<String, Serializable> entry = new Pair<String, Serializable>(key, value);
          storedEntries.add(entry);
        }
      }

      try {
        // For example, a bundle {"a": "x", "b": 5} is written as int 2, then "a" and "x", then "b"
        // and the boxed 5.
        out.writeInt(storedEntries.size());
      } catch (IOException e) {
        // Nothing more is written if the count cannot be.
        return;
      }

      for (Pair<String, Serializable> entry : storedEntries) {
        try {
          out.writeUTF(entry.first);
          out.writeObject(entry.second);
        } catch (IOException e) {
        }
      }
    }

    @Override
    public void readExternal(ObjectInput in)
    {
      int size = 0;
      
      try {
        // If the count can't be read, size stays 0 and the bundle ends up empty.
        size = in.readInt();
      } catch (IOException e) {
      }

      bundle.clear();
      for (int index = 0; index < size; index++) {
        String key = null;
        try {
          key = in.readUTF();
        } catch (IOException e) {
        }

        Object value = null;
        try {
            value = in.readObject();
        } catch (ClassNotFoundException e) {
            RaveLog.e(TAG, e.getMessage(), e);
        } catch (IOException e) {
        }

        // Skips entries whose key failed to read or whose value is null or not Serializable.
        if (!(value instanceof Serializable) || key == null) {
          continue;
        }

        bundle.putSerializable(key, (Serializable) value);
      }
    }
  }

  public static byte[] serializeBundle(Bundle bundle)
  {
    if (bundle == null) {
      return null;
    }

    BundleWrapper bw = new BundleWrapper(bundle);

    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    byte[] result = null;
    try {
      // writeExternal is called directly rather than through writeObject, so the bytes hold the
      // stream header plus the raw entry data, which deserializeBundle reads back the same way.
      ObjectOutputStream oos = new ObjectOutputStream(baos);
      bw.writeExternal(oos);
      // ObjectOutputStream buffers its data, so push it into baos before reading the bytes
      oos.flush();
      result = baos.toByteArray();
    } catch (IOException e) {
    }

    // Null if the stream could not be set up or flushed.
    return result;
  }

  public static Bundle deserializeBundle(byte[] serializedBundle)
  {
    if (serializedBundle == null) {
      return null;
    }

    BundleWrapper bw = new BundleWrapper();
    try {
      ByteArrayInputStream bais = new ByteArrayInputStream(serializedBundle);
      // The constructor reads the stream header, so bytes not made by serializeBundle usually fail
      // here and yield an empty bundle rather than null.
      ObjectInputStream ois = new ObjectInputStream(bais);
      bw.readExternal(ois);
    } catch (IOException e) {
    }

    return bw.bundle;
  }

}
