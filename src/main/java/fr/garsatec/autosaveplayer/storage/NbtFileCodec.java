/*
 * Reads and writes backup files as gzip-compressed NBT. write emits a compound tag with an empty
 * name, then walks the map recursively through writePayload, which asks tagOf for each value's
 * tag. read checks the root tag, drops its name and rebuilds the tree through readPayload. The two
 * walks mirror each other byte for byte, so a tree that write accepts comes back from read with
 * the same shape and value classes. Both use Data streams, whose big-endian numbers and modified
 * UTF-8 strings match NBT's layout.
 */
package fr.garsatec.autosaveplayer.storage;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Backup files are gzip-compressed NBT with one unnamed root compound. Map, List, byte[], String,
 * Integer, Long, Float and Double are written as their own tags and read back as the same Java
 * types, in mutable maps and lists, so BackupStorage can edit what it reads.
 */
final class NbtFileCodec {

    /**
     * NBT tag ids. Only these are written or read; any other id met as a value's type makes
     * readPayload throw.
     */
    private static final byte END = 0;
    private static final byte INT = 3;
    private static final byte LONG = 4;
    private static final byte FLOAT = 5;
    private static final byte DOUBLE = 6;
    private static final byte BYTE_ARRAY = 7;
    private static final byte STRING = 8;
    private static final byte LIST = 9;
    private static final byte COMPOUND = 10;

    private NbtFileCodec() {
    }

    /**
     * The root must be a compound, and its entries are read up to the END that closes it. A file
     * cut short ends in EOFException from the first read past its end. Closing the outer stream
     * closes the gzip and file streams beneath it.
     */
    @SuppressWarnings("unchecked")
    static Map<String, Object> read(Path file) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(Files.newInputStream(file))))) {
            byte type = in.readByte();
            if (type != COMPOUND) {
                throw new IOException("NBT root is not a compound: " + type);
            }
            // The root's name is empty and not kept.
            in.readUTF();
            return (Map<String, Object>) readPayload(in, type);
        }
    }

    /**
     * Creates or truncates the file, then writes the compound tag, an empty name and the root's
     * entries. The gzip trailer is written only when the try block closes the stream chain, so a
     * write that throws midway leaves a partial file.
     */
    static void write(Path file, Map<String, Object> root) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(Files.newOutputStream(file))))) {
            out.writeByte(COMPOUND);
            out.writeUTF("");
            writePayload(out, root);
        }
    }

    /**
     * Maps and lists are tested first, so any Map or List implementation qualifies. Other types,
     * such as Short, Boolean or null, throw IOException, which aborts the whole write.
     */
    private static byte tagOf(Object value) throws IOException {
        if (value instanceof Map) {
            return COMPOUND;
        }
        if (value instanceof List) {
            return LIST;
        }
        if (value instanceof byte[]) {
            return BYTE_ARRAY;
        }
        if (value instanceof String) {
            return STRING;
        }
        if (value instanceof Integer) {
            return INT;
        }
        if (value instanceof Long) {
            return LONG;
        }
        if (value instanceof Float) {
            return FLOAT;
        }
        if (value instanceof Double) {
            return DOUBLE;
        }
        throw new IOException("No NBT tag for " + (value == null ? "null" : value.getClass().getName()));
    }

    /**
     * Writes the payload only; the caller has already written the tag byte and, inside a compound,
     * the name. A compound writes each entry as tag, key via toString, then payload, and closes
     * with one END. For example {"a": 1} becomes 3, 0 1 'a', 0 0 0 1, 0.
     */
    private static void writePayload(DataOutputStream out, Object value) throws IOException {
        switch (tagOf(value)) {
            case COMPOUND -> {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    out.writeByte(tagOf(entry.getValue()));
                    out.writeUTF(entry.getKey().toString());
                    writePayload(out, entry.getValue());
                }
                out.writeByte(END);
            }
            case LIST -> {
                List<?> list = (List<?>) value;
                // An empty list is a list of end tags; otherwise every element has the first one's tag.
                byte elementType = list.isEmpty() ? END : tagOf(list.get(0));
                out.writeByte(elementType);
                out.writeInt(list.size());
                for (Object element : list) {
                    // The check runs as each element is reached, so a mixed list fails after the
                    // earlier elements are already in the stream.
                    if (tagOf(element) != elementType) {
                        throw new IOException("NBT list mixes tags " + elementType + " and " + tagOf(element));
                    }
                    writePayload(out, element);
                }
            }
            case BYTE_ARRAY -> {
                byte[] bytes = (byte[]) value;
                out.writeInt(bytes.length);
                out.write(bytes);
            }
            // writeUTF throws UTFDataFormatException for a string over 65535 encoded bytes, and
            // compound keys have the same limit.
            case STRING -> out.writeUTF((String) value);
            case INT -> out.writeInt((Integer) value);
            case LONG -> out.writeLong((Long) value);
            case FLOAT -> out.writeFloat((Float) value);
            // Only a Double can reach this branch, since tagOf throws for every other type.
            default -> out.writeDouble((Double) value);
        }
    }

    /**
     * Reads the payload of a value whose tag byte was already consumed. Compounds go into a
     * LinkedHashMap, so entry order follows the file and a rewrite keeps it; a repeated name keeps
     * its last value.
     */
    private static Object readPayload(DataInputStream in, byte type) throws IOException {
        switch (type) {
            case COMPOUND -> {
                Map<String, Object> map = new LinkedHashMap<>();
                // A compound ends at its first END byte, because nested compounds consume their
                // own END inside the recursive call.
                for (byte entryType = in.readByte(); entryType != END; entryType = in.readByte()) {
                    String name = in.readUTF();
                    map.put(name, readPayload(in, entryType));
                }
                return map;
            }
            case LIST -> {
                byte elementType = in.readByte();
                // A list written here with element tag END has size 0, so readPayload is never
                // called with END. A negative size runs no iterations and yields an empty list.
                int size = in.readInt();
                List<Object> list = new ArrayList<>();
                for (int index = 0; index < size; index++) {
                    list.add(readPayload(in, elementType));
                }
                return list;
            }
            case BYTE_ARRAY -> {
                byte[] bytes = new byte[in.readInt()];
                // readFully blocks until the whole array is filled, or throws EOFException if the
                // stream ends first.
                in.readFully(bytes);
                return bytes;
            }
            case STRING -> {
                return in.readUTF();
            }
            case INT -> {
                // Numbers come back boxed as Integer, Long, Float and Double, the same classes
                // that tagOf maps to these tags.
                return in.readInt();
            }
            case LONG -> {
                return in.readLong();
            }
            case FLOAT -> {
                return in.readFloat();
            }
            case DOUBLE -> {
                return in.readDouble();
            }
            default -> throw new IOException("Unknown NBT tag: " + type);
        }
    }
}
