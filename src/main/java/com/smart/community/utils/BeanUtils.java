/*
 * Deep-copies an object by serializing it into an in-memory byte array and reading a new object
 * graph back from it. Every object reachable from the argument must be Serializable. On null
 * input, or if writing or reading fails, it returns null and prints the stack trace. Callers cast
 * the result to the expected type.
 */
package com.smart.community.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class BeanUtils {

    public static Object deepClone(Serializable obj) {
        if (obj == null) return null;
        Object cloneObj = null;
        try {
            // 写入字节流
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ObjectOutputStream obs = new ObjectOutputStream(out);
            obs.writeObject(obj);

            // 分配内存，写入原始对象，生成新对象
            ByteArrayInputStream ios = new ByteArrayInputStream(out.toByteArray());
            ObjectInputStream ois = new ObjectInputStream(ios);
            // 返回生成的新对象
            cloneObj = ois.readObject();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }
        return cloneObj;
    }
}
