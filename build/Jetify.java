/*
 * Rewrites class files in place under the folder given as the first argument, which must be
 * present. main walks the tree and passes each .class file's bytes to rewrite. rewrite copies the
 * header, runs every UTF-8 constant through MAP, and copies the rest of the file unchanged. A file
 * is written back only when some constant changed.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;

/** Rewrites support-library class names in the constant pools of the class files under a folder to their androidx names. */
public class Jetify {
    /**
     * Each from/to pair is applied in this order to every UTF-8 constant with String.replace, so
     * each match anywhere in a name or descriptor is replaced. The ViewPager pair must come before
     * the general v4/view pair. android/support/v4/view/ViewPager becomes
     * androidx/viewpager/widget/ViewPager first, and the later pair then no longer matches it.
     */
    static final String[][] MAP = {
        {"android/support/annotation/", "androidx/annotation/"},
        {"android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout"},
        {"android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout"},
        {"android/support/v4/app/", "androidx/fragment/app/"},
        {"android/support/v4/content/ContextCompat", "androidx/core/content/ContextCompat"},
        {"android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"},
        {"android/support/v4/view/", "androidx/core/view/"},
        {"android/support/v4/widget/NestedScrollView", "androidx/core/widget/NestedScrollView"},
        {"android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"},
    };

    public static void main(String[] args) throws IOException {
        try (var files = Files.walk(Paths.get(args[0]))) {
            // Casting the stream's iterator method to Iterable lets a for-each loop run over the
            // filtered walk while try-with-resources still closes it.
            for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                byte[] in = Files.readAllBytes(p);
                byte[] out = rewrite(in);
                if (out != null) Files.write(p, out);
            }
        }
    }

    static byte[] rewrite(byte[] b) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buf);
        // The magic number, then the minor and major version, are copied as two 4-byte ints.
        out.writeInt(in.readInt());
        out.writeInt(in.readInt());
        int count = in.readUnsignedShort();
        out.writeShort(count);
        boolean changed = false;
        // Pool indices run from 1 to count - 1, as the class file format numbers them.
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                case 1:
                    String s = in.readUTF(), t = s;
                    for (String[] m : MAP) t = t.replace(m[0], m[1]);
                    changed |= !t.equals(s);
                    out.writeUTF(t);
                    break;
                case 7: case 8: case 16: case 19: case 20:
                    out.writeShort(in.readUnsignedShort());
                    break;
                case 15:
                    out.writeByte(in.readUnsignedByte());
                    out.writeShort(in.readUnsignedShort());
                    break;
                // Long and double entries take two pool slots, so the index skips one.
                case 5: case 6:
                    out.writeLong(in.readLong());
                    i++;
                    break;
                // Every other tag here holds 4 bytes, such as field and method references,
                // name-and-type, integer and float.
                default:
                    out.writeInt(in.readInt());
            }
        }
        // Null tells main to leave the file as it is.
        if (!changed) return null;
        // Everything after the pool refers to entries by index, not by byte offset, so it is
        // copied as is even when UTF-8 lengths changed.
        in.transferTo(out);
        return buf.toByteArray();
    }
}
